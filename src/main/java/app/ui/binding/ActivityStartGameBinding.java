/*
 * Binds the activity_start_game layout: a ConstraintLayout root holding an icon and its background
 * image, a recommendation RecyclerView, and quit, start and title TextViews. inflate builds the
 * tree and calls bind. bind looks up the six children in a fixed order and fails fast with the
 * name of the first absent one. The resulting object only exposes final references to those views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class ActivityStartGameBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CornerImageView icon;

  @NonNull
  public final CornerImageView iconBg;

  @NonNull
  public final RecyclerView recommendList;

  @NonNull
  public final TextView quitGame;

  @NonNull
  public final TextView startGame;

  @NonNull
  public final TextView title;

  /**
   * Arguments arrive in bind's lookup order. icon and iconBg share a type, as do the three
   * TextViews, so reordering arguments compiles yet swaps which view each field names.
   */
  public ActivityStartGameBinding(@NonNull ConstraintLayout rootView,
      @NonNull CornerImageView icon, @NonNull CornerImageView iconBg,
      @NonNull RecyclerView recommendList, @NonNull TextView quitGame,
      @NonNull TextView startGame, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.iconBg = iconBg;
    this.recommendList = recommendList;
    this.quitGame = quitGame;
    this.startGame = startGame;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartGameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent reaches addView on null and throws. The inflater
    // itself is never asked to attach.
    View root = inflater.inflate(R.layout.activity_start_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartGameBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each step first stores the id it is about to look up. A break therefore leaves the missing
    // view's id in id, for example R.id.rv_recommend when only the two icons were found.
    missingId: {
      id = R.id.iv_icon;
      CornerImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.iv_icon_bg;
      CornerImageView iconBg = rootView.findViewById(id);
      if (iconBg == null) {
        break missingId;
      }

      id = R.id.rv_recommend;
      RecyclerView recommendList = rootView.findViewById(id);
      if (recommendList == null) {
        break missingId;
      }

      id = R.id.tv_quit_game;
      TextView quitGame = rootView.findViewById(id);
      if (quitGame == null) {
        break missingId;
      }

      id = R.id.tv_start_game;
      TextView startGame = rootView.findViewById(id);
      if (startGame == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound view is not a ConstraintLayout, even after all six
      // lookups pass.
      return new ActivityStartGameBinding((ConstraintLayout) rootView, icon, iconBg, recommendList,
          quitGame, startGame, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
