/*
 * Binds the layout_recommend_rank content into a parent supplied by the caller rather than owning
 * a root of its own. inflate adds the layout's views to parent, and bind then searches parent
 * itself. bind resolves cl_top3, the three included item blocks, iv_bg, ll_rank_list, tv_more and
 * tv_title in that order, wrapping the item blocks with AppItemBinding.bind. It throws
 * NullPointerException naming the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.xiawaninstall.tool.R;

import java.util.Objects;

public final class RecommendRankBinding {
  /**
   * Holds whatever view bind was given; after inflate this is the parent container itself, so it
   * can be any view type.
   */
  @NonNull
  public final View rootView;

  @NonNull
  public final ConstraintLayout clTop3;

  @NonNull
  public final AppItemBinding icFirst;

  @NonNull
  public final AppItemBinding icSecond;

  @NonNull
  public final AppItemBinding icThird;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final LinearLayout llRankList;

  @NonNull
  public final TextView tvMore;

  @NonNull
  public final TextView tvTitle;

  public RecommendRankBinding(@NonNull View rootView, @NonNull ConstraintLayout clTop3,
      @NonNull AppItemBinding icFirst, @NonNull AppItemBinding icSecond,
      @NonNull AppItemBinding icThird, @NonNull ImageView ivBg, @NonNull LinearLayout llRankList,
      @NonNull TextView tvMore, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clTop3 = clTop3;
    this.icFirst = icFirst;
    this.icSecond = icSecond;
    this.icThird = icThird;
    this.ivBg = ivBg;
    this.llRankList = llRankList;
    this.tvMore = tvMore;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static RecommendRankBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails at once with the message parent, because the two-argument inflate attaches only when
    // given a non-null root, and bind below searches that parent.
    Objects.requireNonNull(parent, "parent");
    // This overload attaches the inflated views to parent at once, so calling inflate twice on one
    // parent adds the content twice, and each lookup then returns the first matching view it
    // finds.
    inflater.inflate(R.layout.layout_recommend_rank, parent);
    // When attaching, inflate returns parent anyway, so binding parent covers the freshly added
    // views.
    return bind(parent);
  }

  @NonNull
  public static RecommendRankBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.cl_top3;
      // Lookups search the whole parent, so a view elsewhere in that container that carries one of
      // these ids can be matched as well.
      ConstraintLayout clTop3 = rootView.findViewById(id);
      if (clTop3 == null) {
        break missingId;
      }

      id = R.id.ic_first;
      View icFirst = rootView.findViewById(id);
      if (icFirst == null) {
        break missingId;
      }
      AppItemBinding binding_icFirst = AppItemBinding.bind(icFirst);

      id = R.id.ic_second;
      View icSecond = rootView.findViewById(id);
      if (icSecond == null) {
        break missingId;
      }
      AppItemBinding binding_icSecond = AppItemBinding.bind(icSecond);

      id = R.id.ic_third;
      View icThird = rootView.findViewById(id);
      if (icThird == null) {
        break missingId;
      }
      AppItemBinding binding_icThird = AppItemBinding.bind(icThird);

      id = R.id.iv_bg;
      ImageView ivBg = rootView.findViewById(id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ll_rank_list;
      LinearLayout llRankList = rootView.findViewById(id);
      if (llRankList == null) {
        break missingId;
      }

      id = R.id.tv_more;
      TextView tvMore = rootView.findViewById(id);
      if (tvMore == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is passed through with no cast, so any View that holds these ids is accepted as
      // the root.
      return new RecommendRankBinding(rootView, clTop3, binding_icFirst, binding_icSecond,
          binding_icThird, ivBg, llRankList, tvMore, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
