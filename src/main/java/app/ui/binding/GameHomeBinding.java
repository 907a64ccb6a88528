/*
 * Wraps a layout whose root is itself a FragmentContainerView, so the binding holds that single
 * view twice, as rootView and as rootContainer. inflate builds fragment_game_home and passes it to
 * bind, which does no id lookups and only casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import com.xiawaninstall.tool.R;

public final class GameHomeBinding {
  @NonNull
  public final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView rootContainer;

  public GameHomeBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView rootContainer) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
  }

  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static GameHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_game_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameHomeBinding bind(@NonNull View rootView) {
    // The explicit check gives a message naming the parameter. Without it, the cast below would
    // let null through and both fields would hold null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView rootContainer = (FragmentContainerView) rootView;

    return new GameHomeBinding(rootContainer, rootContainer);
  }
}
