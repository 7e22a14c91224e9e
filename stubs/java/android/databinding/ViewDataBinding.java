package android.databinding;

import android.view.View;

/**
 * Stand-in for the Android data binding library's ViewDataBinding (its runtime AAR is not served
 * by Maven Central): the base of the app's binding classes (com.pritevik.student.databinding),
 * which are written by hand. A binding finds its views in the constructor; a variable setter
 * stores the value and calls requestRebind(), and executeBindings() writes the variables into
 * the views, on the next frame or at once through executePendingBindings().
 */
public abstract class ViewDataBinding {

    private final View root;
    private boolean pending;
    private final Runnable rebind = this::executePendingBindings;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    protected void requestRebind() {
        if (!pending) {
            pending = true;
            root.post(rebind);
        }
    }

    public void executePendingBindings() {
        if (pending) {
            pending = false;
            root.removeCallbacks(rebind);
            executeBindings();
        }
    }

    /** Writes the variables into the views; a binding without variables has nothing to write. */
    protected void executeBindings() {
    }
}
