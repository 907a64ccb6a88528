/*
 * Turns the activity_daily_find layout into typed fields. inflate always inflates without
 * attaching and hands the root to bind. bind looks up the required views in order and stops at the
 * first one it cannot find. It then throws with that view's resource name, so a binding is only
 * built when all three views exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiawaninstall.tool.R;

/**
 * Binds activity_daily_find: a back button, the thumbnail strip and the pager of daily finds.
 */
public final class ActivityDailyFindBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView bannerRecyclerView;

  @NonNull
  public final ViewPager2 viewPager;

  public ActivityDailyFindBinding(@NonNull LinearLayout rootView, @NonNull ImageView backButton,
      @NonNull RecyclerView bannerRecyclerView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerRecyclerView = bannerRecyclerView;
    this.viewPager = viewPager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument inflate with no parent and no attaching.
   */
  @NonNull
  public static ActivityDailyFindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDailyFindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, and the root is added by hand only when asked.
    // attachToParent set to true therefore needs a non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.activity_daily_find, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDailyFindBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the throw below, with id still holding the view that was
    // not found.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.banner_recycler_view;
      RecyclerView bannerRecyclerView = rootView.findViewById(id);
      if (bannerRecyclerView == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new ActivityDailyFindBinding((LinearLayout) rootView, backButton, bannerRecyclerView,
          viewPager);
    }
    // getResourceName gives the full "package:type/entry" name, so the message says which id was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
