/*
 * Stand-in for the data-binding runtime's DataBindingUtil (androidx.databinding; the runtime is
 * not served as a library here). inflate inflates a layout and hands back its binding: the
 * binding class of layout "list_item_x" is ListItemXBinding in the "databinding" package beside
 * the app's Application class, where the bindings of the app's layouts are written; its static
 * bind(View) binds the inflated views.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        StringBuilder name = new StringBuilder();
        for (String word : inflater.getContext().getResources().getResourceEntryName(layoutId).split("_")) {
            if (!word.isEmpty()) {
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        String bindingClass = inflater.getContext().getApplicationContext().getClass().getPackage().getName()
                + ".databinding." + name + "Binding";
        try {
            return (T) Class.forName(bindingClass).getMethod("bind", View.class).invoke(null, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no binding " + bindingClass + " for the layout", e);
        }
    }
}
