/*
 * Holds the RelativeLayout root of the activity_my_emulator layout plus its back image, divider
 * image and emulator RecyclerView in final fields, so callers reach them without repeated lookups.
 * The inflate overloads build the view tree from the layout resource and pass it to bind. bind
 * finds each child by id and builds the binding. A caller that already holds the tree calls bind
 * directly. Each field is set once in the constructor and never reassigned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.xiawaninstall.tool.R;

public final class ActivityMyEmulatorBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final RecyclerView emulatorList;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDivider;

  /**
   * The arguments come in the order bind looks the views up, not the order the fields are
   * declared. ivBack and ivDivider share a type, so swapping them still compiles but binds the
   * wrong views.
   */
  public ActivityMyEmulatorBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivBack, @NonNull ImageView ivDivider, @NonNull RecyclerView emulatorList) {
    this.rootView = rootView;
    this.emulatorList = emulatorList;
    this.ivBack = ivBack;
    this.ivDivider = ivDivider;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyEmulatorBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params generated from a parent and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyEmulatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false so that any parent only supplies layout params. The addView
    // below does the attaching, and it throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.activity_my_emulator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyEmulatorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_divider;
      ImageView ivDivider = rootView.findViewById(id);
      if (ivDivider == null) {
        break missingId;
      }

      id = R.id.rv_emulator;
      RecyclerView emulatorList = rootView.findViewById(id);
      if (emulatorList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed to bind is not a RelativeLayout,
      // even when all three children were found.
      return new ActivityMyEmulatorBinding((RelativeLayout) rootView, ivBack, ivDivider,
          emulatorList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
