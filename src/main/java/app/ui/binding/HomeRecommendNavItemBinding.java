/*
 * Binds a navigation label row whose layout is one TextView. inflate builds the view and calls
 * bind, which rejects a null root and then casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

/**
 * The layout consists of a single TextView, so the root and navText are the same object.
 */
public final class HomeRecommendNavItemBinding {
  @NonNull
  public final TextView rootView;

  @NonNull
  public final TextView navText;

  public HomeRecommendNavItemBinding(@NonNull TextView rootView, @NonNull TextView navText) {
    this.rootView = rootView;
    this.navText = navText;
  }

  @NonNull
  public static HomeRecommendNavItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_recommend_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeRecommendNavItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a TextView. No child lookup is done
    // because the label is the root itself.
    TextView navText = (TextView) rootView;

    return new HomeRecommendNavItemBinding(navText, navText);
  }
}
