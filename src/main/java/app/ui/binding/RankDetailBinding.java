/*
 * Binds the fragment_rank_detail layout: a ConstraintLayout root with three included item blocks,
 * a background image and an XRecyclerView under rv_rank. inflate builds the tree and passes its
 * root to bind. bind checks ic_first, ic_second, ic_third, iv_bg and rv_rank in that order and
 * wraps each included block with AppItemBinding.bind. It stops at the first missing id with a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.xiawaninstall.tool.R;

public final class RankDetailBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The three item slots are nested AppItemBinding objects, one for each included block, not raw
   * views.
   */
  @NonNull
  public final AppItemBinding icFirst;

  @NonNull
  public final AppItemBinding icSecond;

  @NonNull
  public final AppItemBinding icThird;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final XRecyclerView rvRank;

  public RankDetailBinding(@NonNull ConstraintLayout rootView, @NonNull AppItemBinding icFirst,
      @NonNull AppItemBinding icSecond, @NonNull AppItemBinding icThird,
      @NonNull ImageView ivBg, @NonNull XRecyclerView rvRank) {
    this.rootView = rootView;
    this.icFirst = icFirst;
    this.icSecond = icSecond;
    this.icThird = icThird;
    this.ivBg = ivBg;
    this.rvRank = rvRank;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RankDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, with the parent used only as a source of layout params; the
    // optional addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_rank_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RankDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.ic_first;
      View icFirst = rootView.findViewById(id);
      if (icFirst == null) {
        break missingId;
      }
      // Each included block is bound right after its own lookup, so an exception from
      // AppItemBinding.bind for the first block is raised before ic_second is checked.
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

      id = R.id.rv_rank;
      XRecyclerView rvRank = rootView.findViewById(id);
      if (rvRank == null) {
        break missingId;
      }

      // The three item bindings share a type, so swapping them here would still compile; the order
      // must stay first, second, third, then background and list.
      return new RankDetailBinding((ConstraintLayout) rootView, binding_icFirst, binding_icSecond,
          binding_icThird, ivBg, rvRank);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
