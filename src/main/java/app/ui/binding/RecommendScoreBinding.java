/*
 * Makes the recommend_score page layout into four typed item bindings. The page is inflated
 * unattached and passed to bind. bind finds each included item's root by id in the order first,
 * second, third, fourth. It binds each one with RecommendScoreItemBinding.bind as soon as it is
 * found. A missing outer id ends the block and throws with that id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiawaninstall.tool.R;

/**
 * Binds recommend_score, one pager page of four included score items, first to fourth.
 */
public final class RecommendScoreBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecommendScoreItemBinding first;

  @NonNull
  public final RecommendScoreItemBinding second;

  @NonNull
  public final RecommendScoreItemBinding third;

  @NonNull
  public final RecommendScoreItemBinding fourth;

  public RecommendScoreBinding(@NonNull LinearLayout rootView,
      @NonNull RecommendScoreItemBinding first, @NonNull RecommendScoreItemBinding second,
      @NonNull RecommendScoreItemBinding third, @NonNull RecommendScoreItemBinding fourth) {
    this.rootView = rootView;
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendScoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecommendScoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflating, so a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.recommend_score, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendScoreBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.first;
      View first = rootView.findViewById(id);
      if (first == null) {
        break missingId;
      }
      // Binding right away means a missing inner view throws from RecommendScoreItemBinding.bind,
      // naming the inner id, before the later outer ids are checked.
      RecommendScoreItemBinding binding_first = RecommendScoreItemBinding.bind(first);

      id = R.id.second;
      View second = rootView.findViewById(id);
      if (second == null) {
        break missingId;
      }
      RecommendScoreItemBinding binding_second = RecommendScoreItemBinding.bind(second);

      id = R.id.third;
      View third = rootView.findViewById(id);
      if (third == null) {
        break missingId;
      }
      RecommendScoreItemBinding binding_third = RecommendScoreItemBinding.bind(third);

      id = R.id.fourth;
      View fourth = rootView.findViewById(id);
      if (fourth == null) {
        break missingId;
      }
      RecommendScoreItemBinding binding_fourth = RecommendScoreItemBinding.bind(fourth);

      // The page root must be a LinearLayout or the cast throws; the four bindings keep the
      // layout's order.
      return new RecommendScoreBinding((LinearLayout) rootView, binding_first, binding_second,
          binding_third, binding_fourth);
    }
    // Reached only through a break; id is the outer item id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
