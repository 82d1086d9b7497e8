package app.binding.callbacks;

import android.view.View;

/**
 * A long-click listener that hands the long click to its binding with the id of the bound expression.
 */
public final class OnLongClickListenerImpl implements View.OnLongClickListener {

    public interface LongClickHandler {
        boolean onLongClick(int sourceId, View v);
    }

    private final LongClickHandler handler;
    private final int sourceId;

    public OnLongClickListenerImpl(LongClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public boolean onLongClick(View v) {
        return handler.onLongClick(sourceId, v);
    }
}
