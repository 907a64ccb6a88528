/*
 * Binds one item of the item_start_game_recommend layout: a RelativeLayout root with two
 * CornerImageView children and a name TextView. inflate creates the item view, attaches it only if
 * asked, and passes it to bind, which checks the three IDs in turn and builds the binding or
 * throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

public final class StartGameRecommendItemBinding {
    public final RelativeLayout rootView;

    public final CornerImageView ivBg;

    public final CornerImageView ivIcon;

    public final TextView tvName;
    
    public StartGameRecommendItemBinding(RelativeLayout rootView,  CornerImageView ivBg,  CornerImageView ivIcon,  TextView tvName) {
        this.rootView = rootView;
        this.ivBg = ivBg;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * The only inflate overload takes a parent; parent may be null only when attachToParent is
     * false, since attaching calls parent.addView.
     */
    public static StartGameRecommendItemBinding inflate(LayoutInflater inflater,  ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_start_game_recommend, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }


    /**
     * Checks iv_bg, iv_icon and tv_name in that order; the first one that is null ends the block,
     * with id naming it.
     */
    public static StartGameRecommendItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.iv_bg;
            CornerImageView ivBg = rootView.findViewById(id);
            if (ivBg == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            CornerImageView ivIcon = rootView.findViewById(id);
            if (ivIcon == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView tvName = rootView.findViewById(id);
            if (tvName == null) {
                break missingId;
            }

            // Casting to RelativeLayout throws ClassCastException if the item's root is any other
            // class.
            return new StartGameRecommendItemBinding((RelativeLayout) rootView, ivBg, ivIcon, tvName);
        }
        // Converts the failed ID to its resource name, for example one ending in id/tv_name, for
        // the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
