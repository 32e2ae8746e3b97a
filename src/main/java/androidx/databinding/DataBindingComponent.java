package androidx.databinding;

/** The app's binding-adapter component (the binding compiler writes it); the app's layouts use no instance adapters. */
public interface DataBindingComponent {
}
