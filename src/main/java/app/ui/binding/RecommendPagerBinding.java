/*
 * Binds the recommendation pager layout: an indicator shown below, more and title texts, and an
 * AutoHeightViewPager. inflate attaches the views of layout_recommend_pager to the given parent
 * and binds against that parent, so parent becomes rootView. bind resolves the four children in
 * order and throws naming the first id that is missing. rootView is a public field, and no getRoot
 * is declared.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaldevex.install.widget.AutoHeightViewPager;
import com.jaldevex.install.widget.GradientRoundRectIndicator;
import com.xiawaninstall.tool.R;

public final class RecommendPagerBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final GradientRoundRectIndicator belowIndicator;

  @NonNull
  public final TextView more;

  @NonNull
  public final TextView title;

  @NonNull
  public final AutoHeightViewPager recommendPager;

  public RecommendPagerBinding(@NonNull View rootView,
      @NonNull GradientRoundRectIndicator belowIndicator, @NonNull TextView more,
      @NonNull TextView title, @NonNull AutoHeightViewPager recommendPager) {
    this.rootView = rootView;
    this.belowIndicator = belowIndicator;
    this.more = more;
    this.title = title;
    this.recommendPager = recommendPager;
  }

  @NonNull
  public static RecommendPagerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is both the attach target and the view that bind searches, so a null parent is
    // rejected up front with a message naming it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_recommend_pager, parent);
    return bind(parent);
  }

  @NonNull
  public static RecommendPagerBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be named in the exception.
    int id;
    // findViewById searches everything under the view passed in, which here may be a larger
    // parent. These ids must be unique within it for the binding to get this layout's own views.
    missingId: {
      id = R.id.indicator_below;
      GradientRoundRectIndicator belowIndicator = rootView.findViewById(id);
      if (belowIndicator == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView more = rootView.findViewById(id);
      if (more == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.vp_recommend;
      AutoHeightViewPager recommendPager = rootView.findViewById(id);
      if (recommendPager == null) {
        break missingId;
      }

      return new RecommendPagerBinding(rootView, belowIndicator, more, title, recommendPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
