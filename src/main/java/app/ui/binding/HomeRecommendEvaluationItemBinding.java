/*
 * Binds a recommended-evaluation card: a RelativeLayout root with an image, a title and a score
 * text. inflate creates the card from its layout and calls bind, which finds the three children
 * and throws, naming the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class HomeRecommendEvaluationItemBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final CornerImageView ivImage;

  @NonNull
  public final TextView tvScore;

  @NonNull
  public final TextView tvTitle;

  public HomeRecommendEvaluationItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CornerImageView ivImage, @NonNull TextView tvScore, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.tvScore = tvScore;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeRecommendEvaluationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the inflated card is what gets returned. When attachToParent is true
    // the card is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_home_recommend_evaluation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeRecommendEvaluationItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its resource name.
    int id;
    // Lookups run image, score, title. If only tv_title is missing, the first two succeed and the
    // message names <package>:id/tv_title.
    missingId: {
      id = R.id.iv_image;
      CornerImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.tv_score;
      TextView tvScore = rootView.findViewById(id);
      if (tvScore == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the card root is a RelativeLayout.
      return new HomeRecommendEvaluationItemBinding((RelativeLayout) rootView, ivImage, tvScore,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
