/*
 * The app's binding-adapter component, which androidx.databinding's runtime refers to by this
 * name. The data-binding compiler generates it in the app with a getter per instance binding
 * adapter; this app's layouts use none, so it is empty.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
