package androidx.databinding;

/**
 * The component interface the data-binding compiler generates for an app. None of the app's
 * binding adapters is an instance method, so it declares nothing.
 */
public interface DataBindingComponent {
}
