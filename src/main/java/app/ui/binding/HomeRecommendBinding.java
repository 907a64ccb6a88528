/*
 * Holds direct references to the views of the fragment_home_recommend layout, so callers reach
 * them through fields instead of repeated lookups. Both inflate overloads build the view tree and
 * hand its root to bind. bind resolves each required id in a fixed order and wraps the two
 * included preview blocks in their own RecommendScrollPreviewBinding. It then passes everything to
 * the constructor, and the first id that cannot be found stops the lookup and raises
 * NullPointerException naming that resource. Once built, the object only stores references: every
 * field is final and is set only by the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.FigureIndicatorView;
import com.jaldevex.install.widget.NestedCeilingScrollView;
import com.jaldevex.install.widget.ProjectionLinearLayout;
import com.jaldevex.install.widget.RecommendLine;
import com.jaldevex.install.widget.RecommendRank;
import com.jaldevex.install.widget.RecommendScorePager;
import com.jaldevex.install.widget.RecommendTimeline;
import com.xiawaninstall.tool.R;
import com.zhpan.bannerview.BannerViewPager;

/**
 * Every field is final and marked non-null; bind calls the constructor only after all lookups
 * succeed, so an instance built through bind never holds a missing view.
 */
public final class HomeRecommendBinding {
  /**
   * The top-level view of the inflated layout; bind casts the view it is given to RelativeLayout,
   * so this field and getRoot return that same object.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final BannerViewPager bvTop;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final RelativeLayout headerSearch;

  /**
   * Not a View but a nested binding over the included block found under ic_editor_recommend; its
   * views are reached through that binding's own fields.
   */
  @NonNull
  public final RecommendScrollPreviewBinding icEditorRecommend;

  /**
   * A second nested binding of the same class, over the block found under ic_overseas, so both
   * blocks expose one set of field names.
   */
  @NonNull
  public final RecommendScrollPreviewBinding icOverseas;

  @NonNull
  public final FigureIndicatorView indicatorBelow;

  @NonNull
  public final CornerImageView ivBgNewsDown;

  @NonNull
  public final CornerImageView ivBgNewsUp;

  @NonNull
  public final CornerImageView ivDailyFind;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final CornerImageView ivImageNewsDown;

  @NonNull
  public final CornerImageView ivImageNewsUp;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final ProjectionLinearLayout llBody;

  @NonNull
  public final LinearLayout llNavigation;

  @NonNull
  public final RelativeLayout lvSearch;

  @NonNull
  public final RecommendScorePager recommendHotPro;

  @NonNull
  public final RecommendRank recommendRank;

  @NonNull
  public final RecommendLine recommendSteam;

  @NonNull
  public final RecommendTimeline recommendTimeline;

  @NonNull
  public final RecyclerView rvEvaluation;

  @NonNull
  public final SwipeRefreshLayout srlBody;

  @NonNull
  public final NestedCeilingScrollView svBody;

  @NonNull
  public final TextView tvDownloadNumber;

  @NonNull
  public final TextView tvEvaluationTitle;

  @NonNull
  public final TextView tvNewsSubtitleDown;

  @NonNull
  public final TextView tvNewsSubtitleUp;

  @NonNull
  public final TextView tvNewsTitleDown;

  @NonNull
  public final TextView tvNewsTitleUp;

  /**
   * Only stores its arguments and performs no lookup or check itself; callers that construct it
   * directly must supply views that bind would otherwise have verified.
   */
  public HomeRecommendBinding(@NonNull RelativeLayout rootView, @NonNull BannerViewPager bvTop,
      @NonNull EditText etSearch, @NonNull RelativeLayout headerSearch,
      @NonNull RecommendScrollPreviewBinding icEditorRecommend,
      @NonNull RecommendScrollPreviewBinding icOverseas,
      @NonNull FigureIndicatorView indicatorBelow, @NonNull CornerImageView ivBgNewsDown,
      @NonNull CornerImageView ivBgNewsUp, @NonNull CornerImageView ivDailyFind,
      @NonNull ImageView ivDownload, @NonNull CornerImageView ivImageNewsDown,
      @NonNull CornerImageView ivImageNewsUp, @NonNull ImageView ivSearch,
      @NonNull ProjectionLinearLayout llBody, @NonNull LinearLayout llNavigation,
      @NonNull RelativeLayout lvSearch, @NonNull RecommendScorePager recommendHotPro,
      @NonNull RecommendRank recommendRank, @NonNull RecommendLine recommendSteam,
      @NonNull RecommendTimeline recommendTimeline, @NonNull RecyclerView rvEvaluation,
      @NonNull SwipeRefreshLayout srlBody, @NonNull NestedCeilingScrollView svBody,
      @NonNull TextView tvDownloadNumber, @NonNull TextView tvEvaluationTitle,
      @NonNull TextView tvNewsSubtitleDown, @NonNull TextView tvNewsSubtitleUp,
      @NonNull TextView tvNewsTitleDown, @NonNull TextView tvNewsTitleUp) {
    this.rootView = rootView;
    this.bvTop = bvTop;
    this.etSearch = etSearch;
    this.headerSearch = headerSearch;
    this.icEditorRecommend = icEditorRecommend;
    this.icOverseas = icOverseas;
    this.indicatorBelow = indicatorBelow;
    this.ivBgNewsDown = ivBgNewsDown;
    this.ivBgNewsUp = ivBgNewsUp;
    this.ivDailyFind = ivDailyFind;
    this.ivDownload = ivDownload;
    this.ivImageNewsDown = ivImageNewsDown;
    this.ivImageNewsUp = ivImageNewsUp;
    this.ivSearch = ivSearch;
    this.llBody = llBody;
    this.llNavigation = llNavigation;
    this.lvSearch = lvSearch;
    this.recommendHotPro = recommendHotPro;
    this.recommendRank = recommendRank;
    this.recommendSteam = recommendSteam;
    this.recommendTimeline = recommendTimeline;
    this.rvEvaluation = rvEvaluation;
    this.srlBody = srlBody;
    this.svBody = svBody;
    this.tvDownloadNumber = tvDownloadNumber;
    this.tvEvaluationTitle = tvEvaluationTitle;
    this.tvNewsSubtitleDown = tvNewsSubtitleDown;
    this.tvNewsSubtitleUp = tvNewsSubtitleUp;
    this.tvNewsTitleDown = tvNewsTitleDown;
    this.tvNewsTitleUp = tvNewsTitleUp;
  }

  /**
   * Returns the stored rootView unchanged, the view a screen hands on as its content.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout attributes on the root element have
   * no container to build params from, and the caller attaches the result itself.
   */
  @NonNull
  public static HomeRecommendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeRecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a non-null parent is still passed so the inflater builds
    // suitable layout params from the root element's layout attributes.
    View root = inflater.inflate(R.layout.fragment_home_recommend, parent, false);
    // Attaching is done by hand after inflation, so the value passed to bind is the inflated
    // layout root rather than the parent; with attachToParent true, a null parent throws
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind works on the fresh root whether or not it was attached, because its lookups search only
    // the root and its descendants.
    return bind(root);
  }

  /**
   * Can also be used on a view inflated elsewhere, as long as that view holds every required id
   * and is a RelativeLayout.
   */
  @NonNull
  public static HomeRecommendBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    // Any break jumps past the return to the throw below, and the return is the block's only
    // normal exit.
    missingId: {
      id = R.id.bv_top;
      // findViewById searches rootView and its descendants and is generic, so its result is cast
      // to the declared type; a view of another class under this id fails with ClassCastException
      // rather than the missing-view error.
      BannerViewPager bvTop = rootView.findViewById(id);
      if (bvTop == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = rootView.findViewById(id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.header_search;
      RelativeLayout headerSearch = rootView.findViewById(id);
      if (headerSearch == null) {
        break missingId;
      }

      id = R.id.ic_editor_recommend;
      // Looked up as a plain View because it is only the root of an included block, which is
      // handed to the nested binding next.
      View icEditorRecommend = rootView.findViewById(id);
      if (icEditorRecommend == null) {
        break missingId;
      }
      // Any exception from the nested bind propagates from here, so a failure inside the editor
      // block surfaces before ic_overseas and later ids are checked.
      RecommendScrollPreviewBinding binding_icEditorRecommend = RecommendScrollPreviewBinding.bind(icEditorRecommend);

      id = R.id.ic_overseas;
      View icOverseas = rootView.findViewById(id);
      if (icOverseas == null) {
        break missingId;
      }
      // Same pattern for the second included block; the result fills the icOverseas slot of the
      // constructor.
      RecommendScrollPreviewBinding binding_icOverseas = RecommendScrollPreviewBinding.bind(icOverseas);

      id = R.id.indicator_below;
      FigureIndicatorView indicatorBelow = rootView.findViewById(id);
      if (indicatorBelow == null) {
        break missingId;
      }

      id = R.id.iv_bg_news_down;
      CornerImageView ivBgNewsDown = rootView.findViewById(id);
      if (ivBgNewsDown == null) {
        break missingId;
      }

      id = R.id.iv_bg_news_up;
      CornerImageView ivBgNewsUp = rootView.findViewById(id);
      if (ivBgNewsUp == null) {
        break missingId;
      }

      id = R.id.iv_daily_find;
      CornerImageView ivDailyFind = rootView.findViewById(id);
      if (ivDailyFind == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView ivDownload = rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_image_news_down;
      CornerImageView ivImageNewsDown = rootView.findViewById(id);
      if (ivImageNewsDown == null) {
        break missingId;
      }

      id = R.id.iv_image_news_up;
      CornerImageView ivImageNewsUp = rootView.findViewById(id);
      if (ivImageNewsUp == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        break missingId;
      }

      // Worked case: if ll_body is absent, the thirteen earlier lookups have already succeeded,
      // the break leaves id equal to R.id.ll_body, and the message ends with a name of the form
      // package:id/ll_body.
      id = R.id.ll_body;
      ProjectionLinearLayout llBody = rootView.findViewById(id);
      if (llBody == null) {
        break missingId;
      }

      id = R.id.ll_navigation;
      LinearLayout llNavigation = rootView.findViewById(id);
      if (llNavigation == null) {
        break missingId;
      }

      id = R.id.lv_search;
      RelativeLayout lvSearch = rootView.findViewById(id);
      if (lvSearch == null) {
        break missingId;
      }

      id = R.id.recommend_hotPro;
      RecommendScorePager recommendHotPro = rootView.findViewById(id);
      if (recommendHotPro == null) {
        break missingId;
      }

      id = R.id.recommend_rank;
      RecommendRank recommendRank = rootView.findViewById(id);
      if (recommendRank == null) {
        break missingId;
      }

      id = R.id.recommend_steam;
      RecommendLine recommendSteam = rootView.findViewById(id);
      if (recommendSteam == null) {
        break missingId;
      }

      id = R.id.recommend_timeline;
      RecommendTimeline recommendTimeline = rootView.findViewById(id);
      if (recommendTimeline == null) {
        break missingId;
      }

      id = R.id.rv_evaluation;
      RecyclerView rvEvaluation = rootView.findViewById(id);
      if (rvEvaluation == null) {
        break missingId;
      }

      id = R.id.srl_body;
      SwipeRefreshLayout srlBody = rootView.findViewById(id);
      if (srlBody == null) {
        break missingId;
      }

      id = R.id.sv_body;
      NestedCeilingScrollView svBody = rootView.findViewById(id);
      if (svBody == null) {
        break missingId;
      }

      id = R.id.tv_download_number;
      TextView tvDownloadNumber = rootView.findViewById(id);
      if (tvDownloadNumber == null) {
        break missingId;
      }

      id = R.id.tv_evaluation_title;
      TextView tvEvaluationTitle = rootView.findViewById(id);
      if (tvEvaluationTitle == null) {
        break missingId;
      }

      id = R.id.tv_news_subtitle_down;
      TextView tvNewsSubtitleDown = rootView.findViewById(id);
      if (tvNewsSubtitleDown == null) {
        break missingId;
      }

      id = R.id.tv_news_subtitle_up;
      TextView tvNewsSubtitleUp = rootView.findViewById(id);
      if (tvNewsSubtitleUp == null) {
        break missingId;
      }

      id = R.id.tv_news_title_down;
      TextView tvNewsTitleDown = rootView.findViewById(id);
      if (tvNewsTitleDown == null) {
        break missingId;
      }

      id = R.id.tv_news_title_up;
      TextView tvNewsTitleUp = rootView.findViewById(id);
      if (tvNewsTitleUp == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly; many neighbours share
      // a type, so a swap would still compile but would wire a field to the wrong view. The cast
      // makes a root that is not a RelativeLayout fail with ClassCastException.
      return new HomeRecommendBinding((RelativeLayout) rootView, bvTop, etSearch, headerSearch,
          binding_icEditorRecommend, binding_icOverseas, indicatorBelow, ivBgNewsDown, ivBgNewsUp,
          ivDailyFind, ivDownload, ivImageNewsDown, ivImageNewsUp, ivSearch, llBody, llNavigation,
          lvSearch, recommendHotPro, recommendRank, recommendSteam, recommendTimeline, rvEvaluation,
          srlBody, svBody, tvDownloadNumber, tvEvaluationTitle, tvNewsSubtitleDown, tvNewsSubtitleUp,
          tvNewsTitleDown, tvNewsTitleUp);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException reports the absent view even though no null was dereferenced.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
