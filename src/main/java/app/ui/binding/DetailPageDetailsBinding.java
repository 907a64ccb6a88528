/*
 * Binds the detail page's content layout: a ConstraintLayout holding an ad container, introduction
 * text with an expand control and shadow, dividers, a gift pack row, three RecommendLine sections
 * and a screenshot RecyclerView. inflate builds the layout from fragment_detail_page_details and
 * hands the root to bind. bind resolves all fourteen child views by id in declaration order and
 * throws naming the first id it cannot find. Only after every lookup succeeds is the constructor
 * called; the result exposes the views as public final fields, with getRoot returning the layout
 * root. Only the three-argument inflate is declared here, so callers always supply a parent,
 * possibly null, and an attach flag.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.widget.RecommendLine;
import com.xiawaninstall.tool.R;

public final class DetailPageDetailsBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flAdContainer;

  @NonNull
  public final ImageView detailedIntroductionShadow;

  @NonNull
  public final ImageView divider;

  @NonNull
  public final ImageView divider2;

  @NonNull
  public final ImageView divider3;

  @NonNull
  public final ImageView giftDivider;

  @NonNull
  public final LinearLayout giftPackInfo;

  @NonNull
  public final RecommendLine everyonePlayingLine;

  @NonNull
  public final RecommendLine mayAlsoLikeLine;

  @NonNull
  public final RecommendLine recommendLine;

  @NonNull
  public final RecyclerView screenshotList;

  @NonNull
  public final TextView detailedIntroduction;

  @NonNull
  public final TextView detailedIntroductionExpand;

  @NonNull
  public final TextView detailedIntroductionTitle;

  /**
   * Only assigns fields. The constructor does not verify that the views are non-null or
   * descendants of rootView; bind is what guarantees both.
   */
  public DetailPageDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flAdContainer, @NonNull ImageView detailedIntroductionShadow,
      @NonNull ImageView divider, @NonNull ImageView divider2, @NonNull ImageView divider3,
      @NonNull ImageView giftDivider, @NonNull LinearLayout giftPackInfo,
      @NonNull RecommendLine everyonePlayingLine, @NonNull RecommendLine mayAlsoLikeLine,
      @NonNull RecommendLine recommendLine, @NonNull RecyclerView screenshotList,
      @NonNull TextView detailedIntroduction, @NonNull TextView detailedIntroductionExpand,
      @NonNull TextView detailedIntroductionTitle) {
    this.rootView = rootView;
    this.flAdContainer = flAdContainer;
    this.detailedIntroductionShadow = detailedIntroductionShadow;
    this.divider = divider;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.giftDivider = giftDivider;
    this.giftPackInfo = giftPackInfo;
    this.everyonePlayingLine = everyonePlayingLine;
    this.mayAlsoLikeLine = mayAlsoLikeLine;
    this.recommendLine = recommendLine;
    this.screenshotList = screenshotList;
    this.detailedIntroduction = detailedIntroduction;
    this.detailedIntroductionExpand = detailedIntroductionExpand;
    this.detailedIntroductionTitle = detailedIntroductionTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailPageDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout parameters for
    // the root, while the actual attach is left to the explicit addView below. With a null parent
    // the root gets no layout parameters from a container.
    View root = inflater.inflate(R.layout.fragment_detail_page_details, parent, false);
    // The attach runs before bind, so if binding then throws for a missing id, the root has
    // already been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailPageDetailsBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // The fourteen lookups run in the same order as the constructor parameters. The first null
    // breaks out with id set to that view's resource id, so only one missing view is reported even
    // when several are absent.
    missingId: {
      id = R.id.fl_ad_container;
      FrameLayout flAdContainer = rootView.findViewById(id);
      if (flAdContainer == null) {
        break missingId;
      }

      id = R.id.iv_detailed_introduction_shadow;
      ImageView detailedIntroductionShadow = rootView.findViewById(id);
      if (detailedIntroductionShadow == null) {
        break missingId;
      }

      id = R.id.iv_divider;
      ImageView divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iv_divider_2;
      ImageView divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.iv_divider_3;
      ImageView divider3 = rootView.findViewById(id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.iv_divider_gift;
      ImageView giftDivider = rootView.findViewById(id);
      if (giftDivider == null) {
        break missingId;
      }

      id = R.id.ll_gift_pack_info;
      LinearLayout giftPackInfo = rootView.findViewById(id);
      if (giftPackInfo == null) {
        break missingId;
      }

      id = R.id.rl_everyone_playing;
      RecommendLine everyonePlayingLine = rootView.findViewById(id);
      if (everyonePlayingLine == null) {
        break missingId;
      }

      id = R.id.rl_may_also_like;
      RecommendLine mayAlsoLikeLine = rootView.findViewById(id);
      if (mayAlsoLikeLine == null) {
        break missingId;
      }

      id = R.id.rl_recommend;
      RecommendLine recommendLine = rootView.findViewById(id);
      if (recommendLine == null) {
        break missingId;
      }

      id = R.id.rv_screenshot;
      RecyclerView screenshotList = rootView.findViewById(id);
      if (screenshotList == null) {
        break missingId;
      }

      id = R.id.tv_detailed_introduction;
      TextView detailedIntroduction = rootView.findViewById(id);
      if (detailedIntroduction == null) {
        break missingId;
      }

      id = R.id.tv_detailed_introduction_expand;
      TextView detailedIntroductionExpand = rootView.findViewById(id);
      if (detailedIntroductionExpand == null) {
        break missingId;
      }

      id = R.id.tv_detailed_introduction_title;
      TextView detailedIntroductionTitle = rootView.findViewById(id);
      if (detailedIntroductionTitle == null) {
        break missingId;
      }

      // bind accepts any View, but this cast requires the root to be a ConstraintLayout. The three
      // RecommendLine children are stored as found, without binding their own contents.
      return new DetailPageDetailsBinding((ConstraintLayout) rootView, flAdContainer,
          detailedIntroductionShadow, divider, divider2, divider3, giftDivider, giftPackInfo,
          everyonePlayingLine, mayAlsoLikeLine, recommendLine, screenshotList, detailedIntroduction,
          detailedIntroductionExpand, detailedIntroductionTitle);
    }
    // getResourceName converts the int id into its full resource name for the message. The id
    // always comes from R, so the lookup has an entry to resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
