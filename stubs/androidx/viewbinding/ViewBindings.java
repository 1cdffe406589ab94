/*
 * Stand-in for androidx.viewbinding.ViewBindings, which no registry here serves: only the member
 * that the project's bindings call.
 */
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public final class ViewBindings
{
    private ViewBindings() {
    }

    /**
     * Finds the view with the given id among the root's children and their descendants. The root
     * itself is not a candidate, so a root that carries the id does not hide a missing child.
     */
    @Nullable
    public static <T extends View> T findChildViewById(View rootView, int id)
    {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
