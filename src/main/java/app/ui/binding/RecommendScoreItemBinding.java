/*
 * Makes one included score item into typed views. The page binding calls bind with each item's
 * root view. bind looks for background, icon, name and score in that order. The first one missing
 * causes a throw that names its resource.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

/**
 * Binds one recommend_score_item included in a recommend_score page. There is no inflate, so the
 * included item's root is passed to bind.
 */
public final class RecommendScoreItemBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView background;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView score;

  public RecommendScoreItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView background,
      @NonNull CornerImageView icon, @NonNull TextView name, @NonNull TextView score) {
    this.rootView = rootView;
    this.background = background;
    this.icon = icon;
    this.name = name;
    this.score = score;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendScoreItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Searches go through the item's root, so ids that repeat across the four included items
      // resolve within this item only.
      id = R.id.background;
      ImageView background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.icon;
      // findViewById infers the target type here; if the id is on a view that isn't a
      // CornerImageView, the assignment throws ClassCastException.
      CornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.score;
      TextView score = rootView.findViewById(id);
      if (score == null) {
        break missingId;
      }

      // The item's root must be a FrameLayout, or this cast throws.
      return new RecommendScoreItemBinding((FrameLayout) rootView, background, icon, name, score);
    }
    // id holds whichever of the four lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
