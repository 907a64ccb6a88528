/*
 * Binds search results from the base adapter's items list into rows inflated from item_game_list.
 * The ViewHolder looks up each row's views once. onBindViewHolder then fills those views from one
 * GameSearchData and turns its download status into the button label. Both click listeners go
 * through onItemClick, which passes the position, the data, an action code and the holder to the
 * listener from getRecItemClick, if one is set. cornerRadius is worked out once in the constructor
 * and used again on every bind.
 */
package app.install.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.data.GameSearchData;
import com.jaldevex.install.widget.CornerImageView;
import com.xiawaninstall.tool.R;

import app.network.ApiUrls;
import app.ui.base.UnsupportedFlag;
import cn.droidlover.xrecyclerview.RecyclerAdapter;
import e.a.a.launcher.DensityUtil;
import com.bumptech.glide.Glide;

/**
 * Search result rows: icon, title, type, size and a download button labelled from the result's
 * download status. The button reports action 0 and the rest of the row action 2; ids are the
 * results' ids.
 */
public class SearchResultAdapter extends RecyclerAdapter<GameSearchData, SearchResultAdapter.ViewHolder> {

    /**
     * Corner radius in px for the icons, from 10dp; at density 3 that is 30.
     */
    public final int cornerRadius;

    public SearchResultAdapter(Context context) {
        super(context);
        // Worked out once here, so each bind only applies the stored pixel value.
        cornerRadius = (int) DensityUtil.dpToPx(this.context, 10);
    }

    /**
     * Holds the row's views so a recycled row is not searched again on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CornerImageView icon;
        public TextView nameView, typeView, sizeView, downloadView;

        public ViewHolder(View itemView) {
            super(itemView);
            // the row layout is shared with the ranking lists; search shows no rank
            itemView.findViewById(R.id.tv_rank).setVisibility(View.GONE);
            icon = itemView.findViewById(R.id.iv_game_icon);
            nameView = itemView.findViewById(R.id.tv_game_name);
            typeView = itemView.findViewById(R.id.tv_game_type);
            sizeView = itemView.findViewById(R.id.tv_game_size);
            downloadView = itemView.findViewById(R.id.tv_game_download);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the result's own id, not from the position, so one game keeps the same
        // id wherever it sits in the list.
        return items.get(position).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GameSearchData data = items.get(position);
        // Glide is tied to the icon view, so a load for a recycled row is bound to that view; the
        // corners are set again on every bind because holders are reused.
        Glide.with(holder.icon).load(data.getImg()).into(holder.icon);
        holder.icon.setCorners(cornerRadius);
        holder.nameView.setText(data.getTitle());
        holder.typeView.setText(data.getType());
        // H5 games come without a size
        holder.sizeView.setText(data.getSize() > 0 ? ApiUrls.formatSize(data.getSize()) : "");
        // Status codes as GameSearchActivity keeps them: 1 downloading, 2 paused, 3 and 4
        // downloaded, 5 installed.
        switch (data.getDownloadStatus()) {
            // Downloading, so the button offers to pause.
            case 1:
                holder.downloadView.setText("暂停");
                break;
            case 2:
                holder.downloadView.setText("继续");
                break;
            // Both downloaded states show the same install label.
            case 3:
            case 4:
                holder.downloadView.setText("安装");
                break;
            case 5:
                holder.downloadView.setText("已安装");
                break;
            // Any status not listed, including 0, falls back to the plain download label.
            default:
                holder.downloadView.setText("下载");
        }
        // Listeners are set again on every bind, so a recycled row reports its current item. Both
        // capture the same position and data and differ only in the action code, 0 or 2.
        holder.downloadView.setOnClickListener(v -> onItemClick(position, data, 0, holder));
        holder.itemView.setOnClickListener(v -> onItemClick(position, data, 2, holder));
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when the flag is set.
        if (UnsupportedFlag.INSTANCE.isDisabled()) {
            holder.downloadView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With no listener from getRecItemClick the click is dropped.
     */
    private void onItemClick(int position, GameSearchData data, int action, ViewHolder holder) {
        if (getRecItemClick() != null) {
            getRecItemClick().onItemClick(position, data, action, holder);
        }
    }
}
