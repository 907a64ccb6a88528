/*
 * Binds the activity_more layout, a RelativeLayout root with four required children: two images,
 * an XRecyclerView and a title. inflate produces the tree and bind verifies each child by ID
 * before building the immutable holder, or throws on the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.xiawaninstall.tool.R;

public final class MoreBinding {
    /**
     * bind casts the root to RelativeLayout, so the layout's top element must be that class.
     */
    public final RelativeLayout rootView;

    public final ImageView ivBack;

    public final ImageView ivDivider;

    public final XRecyclerView rvList;

    public final TextView tvTitle;
    
    public MoreBinding(RelativeLayout rootView,  ImageView ivBack,  ImageView ivDivider,  XRecyclerView rvList,  TextView tvTitle) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.ivDivider = ivDivider;
        this.rvList = rvList;
        this.tvTitle = tvTitle;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach, returning a detached root.
     */
    public static MoreBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MoreBinding inflate(LayoutInflater inflater,  ViewGroup parent, boolean attachToParent) {
        // Attaching is never delegated to the inflater; a non-null parent only supplies layout
        // params, and attachToParent true with a null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up iv_back, iv_divider, rv_list and tv_title in that order. For example, if rv_list is
     * absent, id holds R.id.rv_list when the loop breaks and the message names it.
     */
    public static MoreBinding bind(View rootView) {
        int id;
        missingId: {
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

            id = R.id.rv_list;
            XRecyclerView rvList = rootView.findViewById(id);
            if (rvList == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = rootView.findViewById(id);
            if (tvTitle == null) {
                break missingId;
            }

            return new MoreBinding((RelativeLayout) rootView, ivBack, ivDivider, rvList, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
