package androidx.databinding;

/**
 * The component interface the data-binding compiler would generate; the app's binding adapters are all static, so
 * it declares nothing.
 */
public interface DataBindingComponent {
}
