// Small replacement for the XRecyclerView library's XRecyclerAdapter: only what this app calls.
package cn.droidlover.xrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Wraps the adapter given to {@link XRecyclerView}: header views first, then the wrapped adapter's
 * items, then the load-more footer if there is one. Changes the wrapped adapter announces are passed
 * on with the header offset.
 */
public class XRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter adapter;
    private final List<View> headerViews;
    private View footerView;

    @SuppressWarnings("rawtypes")
    XRecyclerAdapter(RecyclerView.Adapter adapter, List<View> headerViews, View footerView) {
        this.adapter = adapter;
        this.headerViews = headerViews;
        this.footerView = footerView;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /** The adapter given to {@link XRecyclerView#setAdapter}. */
    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    void addHeaderView(View view) {
        headerViews.add(view);
        notifyItemInserted(headerViews.size() - 1);
    }

    void setFooterView(View view) {
        boolean had = footerView != null;
        footerView = view;
        if (!had) {
            notifyItemInserted(getItemCount() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + adapter.getItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        int inner = position - headerViews.size();
        if (inner >= adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(inner);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(footerView);
        }
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        adapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        adapter.onBindViewHolder(holder, position - headerViews.size());
    }

    /** Holder of a header or the footer: a view the list does not bind. */
    static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
