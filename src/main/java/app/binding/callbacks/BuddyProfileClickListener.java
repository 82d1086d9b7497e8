package app.binding.callbacks;

import android.view.View;

/**
 * A click listener that hands the click to its binding with the id of the bound expression.
 */
public final class BuddyProfileClickListener implements View.OnClickListener {

    public interface ClickHandler {
        void onClick(int sourceId, View v);
    }

    private final ClickHandler handler;
    private final int sourceId;

    public BuddyProfileClickListener(ClickHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View v) {
        handler.onClick(sourceId, v);
    }
}
