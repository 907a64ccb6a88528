/*
 * Binds the activity_home_game_detail layout: a root ConstraintLayout and twenty-four required
 * children, including a MagicIndicator and an AutoHeightViewPager, held in public final fields.
 * Two inflate overloads produce the view tree and pass it to bind. bind looks up each child by ID
 * and either constructs the binding or throws a NullPointerException naming the first ID it could
 * not find. The class keeps no state beyond the view references it received.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.jaldevex.install.widget.AutoHeightViewPager;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.ProjectionConstraintLayout;
import com.xiawaninstall.tool.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public final class GameDetailLayoutBinding {
    public final ConstraintLayout rootView;
    
    /**
     * Refers to the same view as rootView; bind derives both from a single cast of the root.
     */
    public final ConstraintLayout rootLayout;

    public final FrameLayout flLateInitProgressA;

    public final HorizontalScrollView hsvTags;

    public final ImageView ivBack;

    public final ImageView ivCollection;

    public final ImageView ivDivider;

    public final ImageView ivDivider2;

    public final ImageView ivDownload;

    public final CornerImageView ivIcon;

    public final ImageView ivSearch;

    public final ImageView ivShare;

    public final LinearLayout llTags;

    public final MagicIndicator miSwitchDetailsComment;

    public final ProgressBar pbLateInitProgressA;

    public final ProjectionConstraintLayout rvComment;

    public final NestedScrollView svBody;

    public final TextView tvDownloadNumber;

    public final TextView tvInstall;

    public final TextView tvLateInitRetryA;

    public final TextView tvName;

    public final TextView tvSize;

    public final TextView tvSizeTitle;

    public final TextView tvType;

    public final TextView tvTypeTitle;

    public final AutoHeightViewPager vpDetail;

    /**
     * Copies twenty-six references without checks. bind is the path that verifies they exist, so
     * building this directly skips that guarantee.
     */
    public GameDetailLayoutBinding(ConstraintLayout rootView,  ConstraintLayout rootLayout,  FrameLayout flLateInitProgressA,  HorizontalScrollView hsvTags,  ImageView ivBack,  ImageView ivCollection,  ImageView ivDivider,  ImageView ivDivider2,  ImageView ivDownload,  CornerImageView ivIcon,  ImageView ivSearch,  ImageView ivShare,  LinearLayout llTags,  MagicIndicator miSwitchDetailsComment,  ProgressBar pbLateInitProgressA,  ProjectionConstraintLayout rvComment,  NestedScrollView svBody,  TextView tvDownloadNumber,  TextView tvInstall,  TextView tvLateInitRetryA,  TextView tvName,  TextView tvSize,  TextView tvSizeTitle,  TextView tvType,  TextView tvTypeTitle,  AutoHeightViewPager vpDetail) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.flLateInitProgressA = flLateInitProgressA;
        this.hsvTags = hsvTags;
        this.ivBack = ivBack;
        this.ivCollection = ivCollection;
        this.ivDivider = ivDivider;
        this.ivDivider2 = ivDivider2;
        this.ivDownload = ivDownload;
        this.ivIcon = ivIcon;
        this.ivSearch = ivSearch;
        this.ivShare = ivShare;
        this.llTags = llTags;
        this.miSwitchDetailsComment = miSwitchDetailsComment;
        this.pbLateInitProgressA = pbLateInitProgressA;
        this.rvComment = rvComment;
        this.svBody = svBody;
        this.tvDownloadNumber = tvDownloadNumber;
        this.tvInstall = tvInstall;
        this.tvLateInitRetryA = tvLateInitRetryA;
        this.tvName = tvName;
        this.tvSize = tvSize;
        this.tvSizeTitle = tvSizeTitle;
        this.tvType = tvType;
        this.tvTypeTitle = tvTypeTitle;
        this.vpDetail = vpDetail;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflating without a parent or attachment; the returned root has no layout
     * params from a parent.
     */
    public static GameDetailLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates activity_home_game_detail, attaches it to parent only when asked, then binds it. A
     * bind failure after attaching leaves the view in parent.
     */
    public static GameDetailLayoutBinding inflate(LayoutInflater inflater,  ViewGroup parent, boolean attachToParent) {
        // Giving parent with attachToParent false lets the inflater generate the root's layout
        // params from parent while leaving the attach decision to this method.
        View root = inflater.inflate(R.layout.activity_home_game_detail, parent, false);
        if (attachToParent) {
            // addView is called on parent, so attachToParent true with a null parent throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Runs twenty-four lookups in alphabetical order of resource name. A break jumps past the
     * return to the throw below, carrying the failing ID in id.
     */
    public static GameDetailLayoutBinding bind(View rootView) {
        int id;
        missingId: {
            // Done first, so a root of the wrong class fails with ClassCastException even when
            // every child is present.
            final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.fl_late_init_progress_a;
            FrameLayout flLateInitProgressA = rootView.findViewById(id);
            if (flLateInitProgressA == null) {
                break missingId;
            }

            id = R.id.hsv_tags;
            HorizontalScrollView hsvTags = rootView.findViewById(id);
            if (hsvTags == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = rootView.findViewById(id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_collection;
            ImageView ivCollection = rootView.findViewById(id);
            if (ivCollection == null) {
                break missingId;
            }

            id = R.id.iv_divider;
            ImageView ivDivider = rootView.findViewById(id);
            if (ivDivider == null) {
                break missingId;
            }

            id = R.id.iv_divider_2;
            ImageView ivDivider2 = rootView.findViewById(id);
            if (ivDivider2 == null) {
                break missingId;
            }

            id = R.id.iv_download;
            ImageView ivDownload = rootView.findViewById(id);
            if (ivDownload == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            CornerImageView ivIcon = rootView.findViewById(id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.iv_search;
            ImageView ivSearch = rootView.findViewById(id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.iv_share;
            ImageView ivShare = rootView.findViewById(id);
            if (ivShare == null) {
                break missingId;
            }

            id = R.id.ll_tags;
            LinearLayout llTags = rootView.findViewById(id);
            if (llTags == null) {
                break missingId;
            }

            id = R.id.mi_switch_details_comment;
            MagicIndicator miSwitchDetailsComment = rootView.findViewById(id);
            if (miSwitchDetailsComment == null) {
                break missingId;
            }

            id = R.id.pb_late_init_progress_a;
            ProgressBar pbLateInitProgressA = rootView.findViewById(id);
            if (pbLateInitProgressA == null) {
                break missingId;
            }

            id = R.id.rv_comment;
            // The view under rv_comment must be assignable to ProjectionConstraintLayout, or the
            // assignment throws ClassCastException.
            ProjectionConstraintLayout rvComment = rootView.findViewById(id);
            if (rvComment == null) {
                break missingId;
            }

            id = R.id.sv_body;
            NestedScrollView svBody = rootView.findViewById(id);
            if (svBody == null) {
                break missingId;
            }

            id = R.id.tv_download_number;
            TextView tvDownloadNumber = rootView.findViewById(id);
            if (tvDownloadNumber == null) {
                break missingId;
            }

            id = R.id.tv_install;
            TextView tvInstall = rootView.findViewById(id);
            if (tvInstall == null) {
                break missingId;
            }

            id = R.id.tv_late_init_retry_a;
            TextView tvLateInitRetryA = rootView.findViewById(id);
            if (tvLateInitRetryA == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = rootView.findViewById(id);
            if (tvName == null) {
                break missingId;
            }

            id = R.id.tv_size;
            TextView tvSize = rootView.findViewById(id);
            if (tvSize == null) {
                break missingId;
            }

            id = R.id.tv_size_title;
            TextView tvSizeTitle = rootView.findViewById(id);
            if (tvSizeTitle == null) {
                break missingId;
            }

            id = R.id.tv_type;
            TextView tvType = rootView.findViewById(id);
            if (tvType == null) {
                break missingId;
            }

            id = R.id.tv_type_title;
            TextView tvTypeTitle = rootView.findViewById(id);
            if (tvTypeTitle == null) {
                break missingId;
            }

            id = R.id.vp_detail;
            // Last lookup; if only vp_detail is absent, every earlier check has passed and the
            // error names vp_detail.
            AutoHeightViewPager vpDetail = rootView.findViewById(id);
            if (vpDetail == null) {
                break missingId;
            }

            // The second cast of rootView repeats the one at the start of the block on the same
            // object, so it cannot fail at this point.
            return new GameDetailLayoutBinding((ConstraintLayout) rootView, rootLayout, flLateInitProgressA, hsvTags, ivBack, ivCollection, ivDivider, ivDivider2, ivDownload, ivIcon, ivSearch, ivShare, llTags, miSwitchDetailsComment, pbLateInitProgressA, rvComment, svBody, tvDownloadNumber, tvInstall, tvLateInitRetryA, tvName, tvSize, tvSizeTitle, tvType, tvTypeTitle, vpDetail);
        }
        // Resolved only on failure, turning the stored int ID into a readable package:type/entry
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view becomes an exception rather than a null field, so code using the binding
        // can read any field without null checks.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
