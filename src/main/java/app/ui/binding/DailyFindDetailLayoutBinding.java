/*
 * Wraps one inflated copy of the layout_daily_find_detail layout and exposes its root plus twelve
 * child views as public final fields, so callers reach views through fields rather than repeated
 * lookups. inflate builds the view tree, optionally attaches it to a parent and hands it to bind.
 * bind resolves each child by ID and passes them all to the constructor. The binding keeps only
 * these references and no other state, so one instance belongs to exactly one view tree.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.ParentNotInterceptRecyclerView;
import com.jaldevex.install.widget.ProjectionConstraintLayout;
import com.xiawaninstall.tool.R;

public final class DailyFindDetailLayoutBinding {
    /**
     * Top of the view tree. bind casts the given view to ProjectionConstraintLayout, so a root of
     * any other class ends in a ClassCastException instead of a binding.
     */
    public final ProjectionConstraintLayout rootView;

    public final ImageView ivBg;

    public final ImageView ivDescriptionMask;

    public final CornerImageView ivIcon;

    public final ImageView ivTitleBg;

    public final ParentNotInterceptRecyclerView rvScreenshot;

    public final TextView tvDate;

    public final TextView tvDescription;

    public final TextView tvDownload;

    public final TextView tvScoreDecimal;

    public final TextView tvScoreInteger;

    public final TextView tvTitle;

    public final TextView tvTypeAndSize;

    /**
     * Only stores the references and checks nothing, so a binding built here directly instead of
     * through bind can hold nulls.
     */
    public DailyFindDetailLayoutBinding(ProjectionConstraintLayout rootView,  ImageView ivBg,  ImageView ivDescriptionMask,  CornerImageView ivIcon,  ImageView ivTitleBg,  ParentNotInterceptRecyclerView rvScreenshot,  TextView tvDate,  TextView tvDescription,  TextView tvDownload,  TextView tvScoreDecimal,  TextView tvScoreInteger,  TextView tvTitle,  TextView tvTypeAndSize) {
        this.rootView = rootView;
        this.ivBg = ivBg;
        this.ivDescriptionMask = ivDescriptionMask;
        this.ivIcon = ivIcon;
        this.ivTitleBg = ivTitleBg;
        this.rvScreenshot = rvScreenshot;
        this.tvDate = tvDate;
        this.tvDescription = tvDescription;
        this.tvDownload = tvDownload;
        this.tvScoreDecimal = tvScoreDecimal;
        this.tvScoreInteger = tvScoreInteger;
        this.tvTitle = tvTitle;
        this.tvTypeAndSize = tvTypeAndSize;
    }

    public ProjectionConstraintLayout getRoot() {
        return rootView;
    }

    public static DailyFindDetailLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater gets parent but is told not to attach, so it can build the root's layout
        // params from parent without adding the view; the lines below make the attach decision.
        View root = inflater.inflate(R.layout.layout_daily_find_detail, parent, false);
        if (attachToParent) {
            // With attachToParent true, parent must be non-null or this call throws a
            // NullPointerException. The view is added before bind runs, so if bind fails the view
            // stays attached.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the twelve children in alphabetical order of their resource names and stops at the
     * first lookup that returns null. When several views are missing, only the first one in that
     * order is reported.
     */
    public static DailyFindDetailLayoutBinding bind(View rootView) {
        // Set before each lookup, so after a break it still holds the ID that failed.
        int id;
        missingId: {
            id = R.id.iv_bg;
            // findViewById takes its target type from the variable, so a view with this ID but an
            // incompatible class throws ClassCastException here rather than yielding null.
            ImageView ivBg = rootView.findViewById(id);
            if (ivBg == null) {
                break missingId;
            }

            id = R.id.iv_description_mask;
            ImageView ivDescriptionMask = rootView.findViewById(id);
            if (ivDescriptionMask == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            CornerImageView ivIcon = rootView.findViewById(id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.iv_title_bg;
            ImageView ivTitleBg = rootView.findViewById(id);
            if (ivTitleBg == null) {
                break missingId;
            }

            id = R.id.rv_screenshot;
            ParentNotInterceptRecyclerView rvScreenshot = rootView.findViewById(id);
            if (rvScreenshot == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView tvDate = rootView.findViewById(id);
            if (tvDate == null) {
                break missingId;
            }

            id = R.id.tv_description;
            TextView tvDescription = rootView.findViewById(id);
            if (tvDescription == null) {
                break missingId;
            }

            id = R.id.tv_download;
            TextView tvDownload = rootView.findViewById(id);
            if (tvDownload == null) {
                break missingId;
            }

            id = R.id.tv_score_decimal;
            TextView tvScoreDecimal = rootView.findViewById(id);
            if (tvScoreDecimal == null) {
                break missingId;
            }

            id = R.id.tv_score_integer;
            TextView tvScoreInteger = rootView.findViewById(id);
            if (tvScoreInteger == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.tv_type_and_size;
            TextView tvTypeAndSize = rootView.findViewById(id);
            if (tvTypeAndSize == null) {
                break missingId;
            }

            return new DailyFindDetailLayoutBinding((ProjectionConstraintLayout) rootView, ivBg, ivDescriptionMask, ivIcon, ivTitleBg, rvScreenshot, tvDate, tvDescription, tvDownload, tvScoreDecimal, tvScoreInteger, tvTitle, tvTypeAndSize);
        }
        // getResourceName turns the numeric ID into its package:type/entry form. For example, a
        // missing tv_date gives a name ending in id/tv_date, which is appended to the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
