/*
 * Binds a section layout's title, count and list views to typed fields so callers reach them
 * without repeated lookups. Callers either inflate the layout through an inflate method, which
 * then binds it, or pass an already inflated root to bind. Both paths return one holder whose
 * views are found once.
 */
package site.cydedor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import site.cydedor.app.R;

public final class ViewSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionCount;

  @NonNull
  public final RecyclerView sectionList;

  @NonNull
  public final TextView sectionTitle;

  private ViewSectionBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionCount,
      @NonNull RecyclerView sectionList, @NonNull TextView sectionTitle) {
    this.rootView = rootView;
    this.sectionCount = sectionCount;
    this.sectionList = sectionList;
    this.sectionTitle = sectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching, then adding separately, keeps the returned view the layout's
    // own root rather than the parent, which bind needs for its cast; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.view_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSectionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so the first absent view breaks out with id still
    // naming it, and the exception reports that resource name.
    missingId: {
      id = R.id.sectionCount;
      TextView sectionCount = ViewBindings.findChildViewById(rootView, id);
      if (sectionCount == null) {
        break missingId;
      }

      id = R.id.sectionList;
      RecyclerView sectionList = ViewBindings.findChildViewById(rootView, id);
      if (sectionList == null) {
        break missingId;
      }

      id = R.id.sectionTitle;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new ViewSectionBinding((LinearLayout) rootView, sectionCount, sectionList,
          sectionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
