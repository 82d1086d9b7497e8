package app.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that shows a plain view and binds nothing, such as a list's header spacer.
 */
public class GenericViewHolder extends RecyclerView.ViewHolder {

    public GenericViewHolder(View itemView) {
        super(itemView);
    }
}
