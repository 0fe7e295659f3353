// Stand-in for the interface that the data-binding compiler generates into an app (this build has
// no data-binding compiler); ViewDataBinding's constructors name it.
package androidx.databinding;

public interface DataBindingComponent {
}
