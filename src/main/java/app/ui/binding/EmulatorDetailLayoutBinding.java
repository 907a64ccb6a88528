/*
 * Holds references to the views of the activity_home_emulator_game_detail layout: the root
 * ConstraintLayout and twenty children, each required. The inflate overloads create the tree and
 * delegate to bind, which finds every child by ID, fails fast on the first absent one and
 * otherwise builds the binding through the constructor. Callers then work with the fields
 * directly; no method here changes any view. Getting a binding through inflate or bind is what
 * guarantees that no field is null.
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
import androidx.fragment.app.FragmentContainerView;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class EmulatorDetailLayoutBinding {
    public final ConstraintLayout rootView;
    
    /**
     * Same object as rootView: bind casts the root once and passes it for both parameters, so the
     * two fields are interchangeable.
     */
    public final ConstraintLayout rootLayout;

    public final FrameLayout flLateInitProgressA;

    public final FragmentContainerView fragmentContainer;

    public final HorizontalScrollView hsvTags;

    public final ImageView ivBack;

    public final ImageView ivDivider;

    public final ImageView ivDivider2;

    public final ImageView ivDownload;

    public final CornerImageView ivIcon;

    public final ImageView ivSearch;

    public final LinearLayout llTags;

    public final ProgressBar pbLateInitProgressA;

    public final NestedScrollView svBody;

    public final TextView tvDownloadNumber;

    public final TextView tvInstall;

    public final TextView tvLateInitRetryA;

    public final TextView tvName;

    public final TextView tvSize;

    public final TextView tvSizeTitle;

    public final TextView tvType;

    public final TextView tvTypeTitle;

    /**
     * Plain assignment of all twenty-two references with no validation. Only bind ensures that
     * they are non-null and come from one tree.
     */
    public EmulatorDetailLayoutBinding(ConstraintLayout rootView,  ConstraintLayout rootLayout,  FrameLayout flLateInitProgressA,  FragmentContainerView fragmentContainer,  HorizontalScrollView hsvTags,  ImageView ivBack,  ImageView ivDivider,  ImageView ivDivider2,  ImageView ivDownload,  CornerImageView ivIcon,  ImageView ivSearch,  LinearLayout llTags,  ProgressBar pbLateInitProgressA,  NestedScrollView svBody,  TextView tvDownloadNumber,  TextView tvInstall,  TextView tvLateInitRetryA,  TextView tvName,  TextView tvSize,  TextView tvSizeTitle,  TextView tvType,  TextView tvTypeTitle) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.flLateInitProgressA = flLateInitProgressA;
        this.fragmentContainer = fragmentContainer;
        this.hsvTags = hsvTags;
        this.ivBack = ivBack;
        this.ivDivider = ivDivider;
        this.ivDivider2 = ivDivider2;
        this.ivDownload = ivDownload;
        this.ivIcon = ivIcon;
        this.ivSearch = ivSearch;
        this.llTags = llTags;
        this.pbLateInitProgressA = pbLateInitProgressA;
        this.svBody = svBody;
        this.tvDownloadNumber = tvDownloadNumber;
        this.tvInstall = tvInstall;
        this.tvLateInitRetryA = tvLateInitRetryA;
        this.tvName = tvName;
        this.tvSize = tvSize;
        this.tvSizeTitle = tvSizeTitle;
        this.tvType = tvType;
        this.tvTypeTitle = tvTypeTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Passes a null parent and no attach, so the root gets no parent-derived layout params and
     * comes back detached for the caller to place.
     */
    public static EmulatorDetailLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EmulatorDetailLayoutBinding inflate(LayoutInflater inflater,  ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach; a non-null parent only supplies layout params
        // here, and attaching happens just below.
        View root = inflater.inflate(R.layout.activity_home_emulator_game_detail, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true; a null parent with true
            // throws a NullPointerException from this call.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the twenty child IDs in alphabetical order of resource name and leaves the labeled
     * block on the first null. A complete tree reaches the return; a tree with any gap reaches the
     * throw.
     */
    public static EmulatorDetailLayoutBinding bind(View rootView) {
        int id;
        missingId: {
            // This cast runs before any lookup, so a root that is not a ConstraintLayout fails
            // with ClassCastException before any missing-ID check.
            final ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.fl_late_init_progress_a;
            // A view found under this ID must be assignable to FrameLayout; otherwise the implicit
            // cast in the assignment throws.
            FrameLayout flLateInitProgressA = rootView.findViewById(id);
            if (flLateInitProgressA == null) {
                break missingId;
            }

            id = R.id.fragment_container;
            FragmentContainerView fragmentContainer = rootView.findViewById(id);
            if (fragmentContainer == null) {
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

            id = R.id.ll_tags;
            LinearLayout llTags = rootView.findViewById(id);
            if (llTags == null) {
                break missingId;
            }

            id = R.id.pb_late_init_progress_a;
            ProgressBar pbLateInitProgressA = rootView.findViewById(id);
            if (pbLateInitProgressA == null) {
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

            // Casting rootView again cannot fail here, because the cast at the top of the block
            // already succeeded on the same object.
            return new EmulatorDetailLayoutBinding((ConstraintLayout) rootView, rootLayout, flLateInitProgressA, fragmentContainer, hsvTags, ivBack, ivDivider, ivDivider2, ivDownload, ivIcon, ivSearch, llTags, pbLateInitProgressA, svBody, tvDownloadNumber, tvInstall, tvLateInitRetryA, tvName, tvSize, tvSizeTitle, tvType, tvTypeTitle);
        }
        // Example: if fl_late_init_progress_a exists but fragment_container does not, the second
        // lookup breaks with id equal to R.id.fragment_container, and the message ends in
        // id/fragment_container.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so a caller never receives a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
