/*
 * Wraps an already inflated banner view tree whose root is a ConstraintLayout. The class offers no
 * inflate, so callers inflate the layout themselves and pass the root to bind. bind looks up eight
 * children in order (an icon frame, a guideline, three rounded images and three TextViews) and
 * builds the binding. If any is absent it stops and throws, naming that child's resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class GameBannerBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout iconFrame;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final CornerImageView bannerItem;

  @NonNull
  public final CornerImageView background;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final TextView score;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final TextView title;

  /**
   * Arguments follow bind's lookup order. bannerItem, background and icon are all CornerImageView,
   * and score, secondTitle and title are all TextView, so a swap within either group compiles but
   * binds wrong views.
   */
  public GameBannerBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout iconFrame,
      @NonNull Guideline guideline, @NonNull CornerImageView bannerItem,
      @NonNull CornerImageView background, @NonNull CornerImageView icon, @NonNull TextView score,
      @NonNull TextView secondTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.iconFrame = iconFrame;
    this.guideline = guideline;
    this.bannerItem = bannerItem;
    this.background = background;
    this.icon = icon;
    this.score = score;
    this.secondTitle = secondTitle;
    this.title = title;
  }

  @NonNull
  public static GameBannerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // id records the id being looked up at each step. If fl_icon, guideline and iv_banner_item are
    // found but iv_bg is not, id equals R.id.iv_bg at the break and the message names it.
    missingId: {
      id = R.id.fl_icon;
      FrameLayout iconFrame = rootView.findViewById(id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.guideline;
      // The Guideline is a constraint helper rather than visible content, but it is still
      // required. Its absence aborts binding like any other view.
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.iv_banner_item;
      CornerImageView bannerItem = rootView.findViewById(id);
      if (bannerItem == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      CornerImageView background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      CornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView score = rootView.findViewById(id);
      if (score == null) {
        break missingId;
      }

      id = R.id.tv_second_title;
      TextView secondTitle = rootView.findViewById(id);
      if (secondTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight lookups succeed. A root of
      // another type throws ClassCastException at this point.
      return new GameBannerBinding((ConstraintLayout) rootView, iconFrame, guideline, bannerItem,
          background, icon, score, secondTitle, title);
    }
    // getResourceName turns the last attempted id into its readable resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
