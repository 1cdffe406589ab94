/*
 * Stand-in for androidx.viewbinding.ViewBinding, which no registry here serves: only the member
 * that the project's bindings call.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding
{
    /** The root view of the bound layout. */
    @NonNull
    View getRoot();
}
