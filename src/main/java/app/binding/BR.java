package app.binding;

/**
 * Binding variable ids, passed by the binding classes and screens.
 */
public final class BR {
    public static final int _all = 0;
    public static final int item = 23;
    public static final int openWebsite = 30;
    public static final int isSelected = 43;
    public static final int viewModel = 58;

    private BR() {
    }
}
