/*
 * Wraps the ConstraintLayout root of activity_recommend_scroll_detail and nine of its descendants:
 * back and divider images, a rounded background image, a body LinearLayout, the custom scroll
 * views, a RecyclerView and two title TextViews. The inflate overloads build the tree and delegate
 * to bind. bind resolves each child by id in a fixed order and passes them to the constructor.
 * Because all fields are final and non-null, a built binding always refers to one complete view
 * tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.NestedCeilingScrollView;
import com.jaldevex.install.widget.RecommendScrollView;
import com.xiawaninstall.tool.R;

public final class ActivityRecommendScrollDetailBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final RecyclerView containerList;

  @NonNull
  public final NestedCeilingScrollView nestedScroll;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivDivider;

  @NonNull
  public final CornerImageView scrollBackground;

  @NonNull
  public final RecommendScrollView scrollDetail;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleAnimStub;

  /**
   * Parameters follow bind's lookup order. ivBack and ivDivider are both ImageView, and title and
   * titleAnimStub are both TextView. Swapping either pair at a call site compiles silently but
   * binds the wrong view to each field.
   */
  public ActivityRecommendScrollDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBack, @NonNull ImageView ivDivider,
      @NonNull CornerImageView scrollBackground, @NonNull LinearLayout bodyLayout,
      @NonNull RecommendScrollView scrollDetail, @NonNull RecyclerView containerList,
      @NonNull NestedCeilingScrollView nestedScroll, @NonNull TextView title,
      @NonNull TextView titleAnimStub) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivDivider = ivDivider;
    this.scrollBackground = scrollBackground;
    this.bodyLayout = bodyLayout;
    this.scrollDetail = scrollDetail;
    this.containerList = containerList;
    this.nestedScroll = nestedScroll;
    this.title = title;
    this.titleAnimStub = titleAnimStub;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecommendScrollDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The returned root is detached until the
    // caller adds it somewhere, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecommendScrollDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching the view. The parent, when given, only
    // shapes the root's layout params, and the explicit addView below attaches it only on request.
    View root = inflater.inflate(R.layout.activity_recommend_scroll_detail, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so a null parent at this point throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecommendScrollDetailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id always holds the last id tried, so a break leaves it pointing at the missing view. For
    // example, if the first six views are found but tv_title is absent, id equals R.id.tv_title
    // when control jumps to the throw below.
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

      id = R.id.iv_recommend_scroll_detail_bg;
      CornerImageView scrollBackground = rootView.findViewById(id);
      if (scrollBackground == null) {
        break missingId;
      }

      id = R.id.ll_body;
      LinearLayout bodyLayout = rootView.findViewById(id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = R.id.rsv_recommend_scroll_detail;
      RecommendScrollView scrollDetail = rootView.findViewById(id);
      if (scrollDetail == null) {
        break missingId;
      }

      id = R.id.rv_recommend_scroll_container;
      RecyclerView containerList = rootView.findViewById(id);
      if (containerList == null) {
        break missingId;
      }

      id = R.id.sv_recommend_scroll_detail;
      NestedCeilingScrollView nestedScroll = rootView.findViewById(id);
      if (nestedScroll == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_title_anim_stub;
      TextView titleAnimStub = rootView.findViewById(id);
      if (titleAnimStub == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout. Otherwise ClassCastException is
      // thrown after every child lookup has succeeded.
      return new ActivityRecommendScrollDetailBinding((ConstraintLayout) rootView, ivBack, ivDivider,
          scrollBackground, bodyLayout, scrollDetail, containerList, nestedScroll, title,
          titleAnimStub);
    }
    // getResourceName expands the numeric id into its full package:type/entry resource name, so
    // the exception says which view is absent rather than giving a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
