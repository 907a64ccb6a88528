/*
 * Binds the layout_game_detail_gift_pack layout: a ConstraintLayout root with a gift icon, a
 * ProgressBar and four TextViews for content, progress, receive and title. Only the three-argument
 * inflate exists, so every caller states the parent and whether to attach. inflate builds the tree
 * and calls bind. bind resolves the six children in a fixed order and either constructs the
 * binding or throws naming the first one it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class GameDetailGiftPackBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CornerImageView giftIcon;

  @NonNull
  public final ProgressBar giftProgressBar;

  @NonNull
  public final TextView giftContent;

  @NonNull
  public final TextView giftProgressText;

  @NonNull
  public final TextView giftReceive;

  @NonNull
  public final TextView giftTitle;

  /**
   * Parameters are taken in bind's lookup order. The four TextViews share a type, so reordering
   * them compiles but mislabels which text each field refers to.
   */
  public GameDetailGiftPackBinding(@NonNull ConstraintLayout rootView,
      @NonNull CornerImageView giftIcon, @NonNull ProgressBar giftProgressBar,
      @NonNull TextView giftContent, @NonNull TextView giftProgressText,
      @NonNull TextView giftReceive, @NonNull TextView giftTitle) {
    this.rootView = rootView;
    this.giftIcon = giftIcon;
    this.giftProgressBar = giftProgressBar;
    this.giftContent = giftContent;
    this.giftProgressText = giftProgressText;
    this.giftReceive = giftReceive;
    this.giftTitle = giftTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameDetailGiftPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. The parent only supplies layout params for the root, so a null
    // parent is acceptable when attachToParent is false.
    View root = inflater.inflate(R.layout.layout_game_detail_gift_pack, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true. The caller must then pass a non-null parent, or
      // this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameDetailGiftPackBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each step assigns id before its lookup, so a break leaves the missing view's id in id. If
    // pb_gift_progress is absent, for example, the message names pb_gift_progress and none of the
    // four TextViews are searched.
    missingId: {
      id = R.id.iv_gift_icon;
      CornerImageView giftIcon = rootView.findViewById(id);
      if (giftIcon == null) {
        break missingId;
      }

      id = R.id.pb_gift_progress;
      ProgressBar giftProgressBar = rootView.findViewById(id);
      if (giftProgressBar == null) {
        break missingId;
      }

      id = R.id.tv_gift_content;
      TextView giftContent = rootView.findViewById(id);
      if (giftContent == null) {
        break missingId;
      }

      id = R.id.tv_gift_progress;
      TextView giftProgressText = rootView.findViewById(id);
      if (giftProgressText == null) {
        break missingId;
      }

      id = R.id.tv_gift_receive;
      TextView giftReceive = rootView.findViewById(id);
      if (giftReceive == null) {
        break missingId;
      }

      id = R.id.tv_gift_title;
      TextView giftTitle = rootView.findViewById(id);
      if (giftTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new GameDetailGiftPackBinding((ConstraintLayout) rootView, giftIcon, giftProgressBar,
          giftContent, giftProgressText, giftReceive, giftTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
