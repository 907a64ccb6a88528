/*
 * Binds the popup_find_game_filter layout: a LinearLayout root holding a LineWrapLayout under
 * lwl_classify. Both inflate overloads lead into bind, which looks up that single child and builds
 * the binding. When the child is absent, bind throws NullPointerException carrying the resource
 * name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.LineWrapLayout;
import com.xiawaninstall.tool.R;

public final class PopupFindGameFilterBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LineWrapLayout lwlClassify;

  public PopupFindGameFilterBinding(@NonNull LinearLayout rootView,
      @NonNull LineWrapLayout lwlClassify) {
    this.rootView = rootView;
    this.lwlClassify = lwlClassify;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupFindGameFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the popup content is created standing
    // alone for a caller that places it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupFindGameFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params; the addView below does
    // any attaching.
    View root = inflater.inflate(R.layout.popup_find_game_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupFindGameFilterBinding bind(@NonNull View rootView) {
    // On a missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.lwl_classify;
      LineWrapLayout lwlClassify = rootView.findViewById(id);
      if (lwlClassify == null) {
        break missingId;
      }

      // The cast expects the layout's top element to be a LinearLayout; any other type throws
      // ClassCastException here, even after the child lookup succeeded.
      return new PopupFindGameFilterBinding((LinearLayout) rootView, lwlClassify);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
