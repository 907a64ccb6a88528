/*
 * Wraps the popup_h5_small_game_filter layout, whose root is itself a LineWrapLayout with no child
 * views bound, so the binding holds only that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.LineWrapLayout;
import com.xiawaninstall.tool.R;

public final class PopupH5SmallGameFilterBinding {
  @NonNull
  public final LineWrapLayout rootView;

  public PopupH5SmallGameFilterBinding(@NonNull LineWrapLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LineWrapLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupH5SmallGameFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupH5SmallGameFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_h5_small_game_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupH5SmallGameFilterBinding bind(@NonNull View rootView) {
    // With no lookups that can fail, this check is the only validation; it throws
    // NullPointerException with the message rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type fails this cast with ClassCastException.
    return new PopupH5SmallGameFilterBinding((LineWrapLayout) rootView);
  }
}
