/*
 * Wraps the item_daily_find_nav layout, whose root is a FrameLayout, and exposes its single
 * CornerImageView found under iv_icon. The one inflate overload builds the tree without attaching,
 * optionally adds it to the parent by hand, and passes the root to bind. bind throws
 * NullPointerException naming the id if iv_icon is absent, and otherwise casts the root and builds
 * the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class ItemDailyFindNavBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final CornerImageView ivIcon;

  public ItemDailyFindNavBinding(@NonNull FrameLayout rootView,
      @NonNull CornerImageView ivIcon) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDailyFindNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this three-argument form exists here; parent may be null as long as attachToParent is
    // false.
    View root = inflater.inflate(R.layout.item_daily_find_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDailyFindNavBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.iv_icon;
      CornerImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      return new ItemDailyFindNavBinding((FrameLayout) rootView, ivIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
