/*
 * Holds the filter popup row, whose layout root is itself a TextView, so the binding keeps only
 * that one view. inflate creates the view and hands it to bind, which casts it and stores it as
 * rootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

public final class FindGameFilterPopupBinding {
  @NonNull
  public final TextView rootView;

  public FindGameFilterPopupBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FindGameFilterPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the inflated row is what gets returned. If attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_popup_find_game_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindGameFilterPopupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    return new FindGameFilterPopupBinding((TextView) rootView);
  }
}
