// Small replacement for the XRecyclerView library: only what this app calls.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with paging: {@link #setPage} records the last loaded page and the page count, and
 * when the list is scrolled to its end while pages remain, the listener's onLoadMore gets the next
 * page number, which becomes the current page; any change to the adapter's data ends that load as
 * {@link #setPage} does. {@link #onRefresh} and {@link #refreshData} start over from page 1 through onRefresh.
 * The adapter given to {@link #setAdapter} is wrapped in an {@link XRecyclerAdapter}, which adds the
 * header views and the load-more footer.
 */
public class XRecyclerView extends RecyclerView {
    private OnRefreshAndLoadMoreListener onRefreshAndLoadMoreListener;
    private int currentPage = 1;
    private int totalPage = 1;
    private boolean loadingMore;
    private final List<View> headerViews = new ArrayList<>();
    private FrameLayout loadMoreView;
    private TextView loadMoreText;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        return this;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter != null) {
            // any change to the data (a new data set, a page appended) ends a load-more in progress,
            // as a setPage call does
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    loadingMore = false;
                    updateLoadMoreView();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    onChanged();
                }
            });
        }
        super.setAdapter(adapter == null ? null : new XRecyclerAdapter(adapter, headerViews, loadMoreView));
    }

    @Override
    public XRecyclerAdapter getAdapter() {
        return (XRecyclerAdapter) super.getAdapter();
    }

    public void addHeaderView(View view) {
        if (getAdapter() != null) {
            getAdapter().addHeaderView(view);
        } else {
            headerViews.add(view);
        }
    }

    /** Adds the default footer, which shows while a page loads and once no pages remain. */
    public void useDefLoadMoreView() {
        if (loadMoreView != null) {
            return;
        }
        loadMoreText = new TextView(getContext());
        loadMoreText.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        loadMoreText.setPadding(0, padding, 0, padding);
        loadMoreView = new FrameLayout(getContext());
        loadMoreView.addView(loadMoreText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateLoadMoreView();
        if (getAdapter() != null) {
            getAdapter().setFooterView(loadMoreView);
        }
    }

    /** Draws a line of the given colour and thickness below every row. */
    public void horizontalDivider(int colorRes, int dimenRes) {
        final int size = getResources().getDimensionPixelSize(dimenRes);
        final Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull State state) {
                outRect.set(0, 0, 0, size);
            }

            @Override
            public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                }
            }
        });
    }

    public void setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        onRefreshAndLoadMoreListener = listener;
    }

    /**
     * Records that page {@code currentPage} of {@code totalPage} is loaded, which also ends a
     * load-more in progress; no more pages are asked for once currentPage reaches totalPage.
     */
    public void setPage(int currentPage, int totalPage) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
        loadingMore = false;
        updateLoadMoreView();
    }

    /** Starts over: back to page 1, then the listener's onRefresh. */
    public void onRefresh() {
        currentPage = 1;
        loadingMore = false;
        updateLoadMoreView();
        if (onRefreshAndLoadMoreListener != null) {
            onRefreshAndLoadMoreListener.onRefresh();
        }
    }

    /** Reloads the list through the listener's onRefresh, as {@link #onRefresh} does. */
    public void refreshData() {
        onRefresh();
    }

    private void checkLoadMore() {
        if (onRefreshAndLoadMoreListener == null || loadingMore || currentPage >= totalPage
                || getAdapter() == null || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // the end is reached when the last row before the footer is on screen
        int lastRow = getAdapter().getItemCount() - (loadMoreView == null ? 1 : 2);
        if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() < lastRow) {
            return;
        }
        loadingMore = true;
        updateLoadMoreView();
        // the page moves on as it is asked for; a setPage call of the listener may set it back
        onRefreshAndLoadMoreListener.onLoadMore(++currentPage);
    }

    private void updateLoadMoreView() {
        if (loadMoreText == null) {
            return;
        }
        if (loadingMore) {
            loadMoreText.setText("正在加载…");
            loadMoreText.setVisibility(VISIBLE);
        } else if (currentPage >= totalPage) {
            loadMoreText.setText("没有更多了");
            loadMoreText.setVisibility(VISIBLE);
        } else {
            loadMoreText.setVisibility(GONE);
        }
    }

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore(int page);
    }
}
