package app.binding.callbacks;

/**
 * A Runnable that hands the call to its binding with the id of the bound expression.
 */
public final class BuddyProfileRefreshTask implements Runnable {

    public interface BuddyProfileChangeHandler {
        void onChange(int id);
    }

    private final BuddyProfileChangeHandler handler;
    private final int sourceId;

    public BuddyProfileRefreshTask(BuddyProfileChangeHandler handler, int sourceId) {
        this.handler = handler;
        this.sourceId = sourceId;
    }

    @Override
    public void run() {
        handler.onChange(sourceId);
    }
}
