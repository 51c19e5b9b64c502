/*
 * Stand-in for the data-binding runtime's ViewDataBinding (androidx.databinding; the runtime is
 * not served as a library here). The base of the bindings that the layouts get: a binding holds
 * its layout's views and variables; a variable set through a binding's setter is written into
 * the views on the next frame (the root view's next message), or at once by
 * executePendingBindings.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    private final View root;
    private boolean pendingRebind;
    private final Runnable rebind = this::executePendingBindings;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    /** A binding's setters call this: the views are brought up to date on the next frame. */
    protected void requestRebind() {
        if (!pendingRebind) {
            pendingRebind = true;
            root.post(rebind);
        }
    }

    public void executePendingBindings() {
        if (pendingRebind) {
            pendingRebind = false;
            root.removeCallbacks(rebind);
            executeBindings();
        }
    }

    /** Writes the variables into the views. */
    protected abstract void executeBindings();
}
