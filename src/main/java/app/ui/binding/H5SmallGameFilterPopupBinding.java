/*
 * Holds the small-game filter popup row, whose layout root is a single TextView. inflate creates
 * that view and hands it to bind, which stores the cast root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

public final class H5SmallGameFilterPopupBinding {
  @NonNull
  public final TextView rootView;

  public H5SmallGameFilterPopupBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static H5SmallGameFilterPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view the row. If attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_popup_h5_small_game_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static H5SmallGameFilterPopupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new H5SmallGameFilterPopupBinding((TextView) rootView);
  }
}
