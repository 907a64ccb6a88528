package com.jaldevex.install.ui.user.alilogon.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.feature.user.widget.wheel.OnWheelChangedListener;
import app.ui.base.feature.user.widget.wheel.OnWheelScrollListener;
import app.ui.base.feature.user.widget.wheel.adapter.WheelAdapter;

/**
 * A vertical wheel of the adapter's items, visibleItems rows tall, with the current item in the
 * middle row. A drag turns it, a fling keeps it turning, and it then settles on the item nearest
 * the middle. The item views are kept in a column of their own that the wheel draws shifted.
 */
public class WheelView extends View {
    private static final int SETTLE_DURATION = 200;

    private final LinearLayout itemsLayout;
    private final Scroller scroller;
    private final int minFlingVelocity;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private WheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /** How far, in px, the items are moved down from resting on the current item. */
    private int offset;
    private int itemHeight;
    private VelocityTracker velocityTracker;
    private float lastY;
    private int lastScrollerY;
    private boolean touching;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    /**
     * Makes the views of all items; the current item is kept if the new adapter still has it.
     */
    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        itemsLayout.removeAllViews();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            // Every item gets its view up front; rows are not recycled while scrolling.
            itemsLayout.addView(adapter.getItemView(i, null, itemsLayout));
        }
        // Clamps into the new range; with no items this gives 0.
        currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index out of range is taken as the nearest item; the changing listeners hear of it if it
     * differs from the current one.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Drops any part-way drag so the new item rests exactly in the middle row.
        offset = 0;
        moveTo(Math.max(0, Math.min(index, adapter.getItemsCount() - 1)));
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void moveTo(int item) {
        // Setting the same item again tells no listener.
        if (item == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, item);
        }
    }

    private void measureItems(int widthMeasureSpec) {
        itemsLayout.measure(
                ViewGroup.getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), ViewGroup.LayoutParams.MATCH_PARENT),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The column is no child of this view; it is laid out at the origin and drawn by
        // translation in onDraw.
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        // Every row is taken to be as tall as the first; with no items this is 0 and touches are
        // ignored.
        itemHeight = itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureItems(widthMeasureSpec);
        setMeasuredDimension(
                resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Listeners may have resized item text since the last layout.
        if (itemsLayout.isLayoutRequested()) {
            measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        }
        int count = canvas.save();
        // visibleItems / 2 is the middle row (2 of 5). With 40 px rows, current item 7 moves by (2
        // − 7) × 40 = −200, putting item 7's top at 80, then offset is added.
        canvas.translate(getPaddingLeft(), getPaddingTop() + (visibleItems / 2 - currentItem) * itemHeight + offset);
        itemsLayout.draw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A touch stops any fling still running.
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The started callback fires once per scroll, on the first move.
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Only the whole pixels used are added to lastY, so the fractions left over carry
                // into the next move.
                int dy = (int) (event.getY() - lastY);
                lastY += dy;
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Units of 1000 give px per second, the unit of minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A tap without a move leaves scrolling false and does nothing.
                if (scrolling && Math.abs(velocity) > minFlingVelocity) {
                    // The fling starts at 0; computeScroll feeds the change since lastScrollerY
                    // into scrollBy.
                    lastScrollerY = 0;
                    // The fling has no y bounds; scrollBy stops it at the first or last item.
                    scroller.fling(0, 0, 0, (int) velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    invalidate();
                } else if (scrolling) {
                    settle();
                }
                break;
        }
        return true;
    }

    /**
     * Moves the items by dy px (down if positive); the item that comes nearest the middle becomes
     * the current one. Nothing moves past the first or the last item.
     */
    private void scrollBy(int dy) {
        int count = adapter.getItemsCount();
        offset += dy;
        // With 40 px rows, current 5 and offset 50: round(1.25) = 1, so item 4 becomes current and
        // offset becomes 50 − 40 = 10.
        int item = currentItem - Math.round((float) offset / itemHeight);
        item = Math.max(0, Math.min(item, count - 1));
        offset -= (currentItem - item) * itemHeight;
        // At either end the drag is held at rest and any fling is stopped.
        if ((item == 0 && offset > 0) || (item == count - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        moveTo(item);
        invalidate();
    }

    private void settle() {
        lastScrollerY = 0;
        // Scrolls by −offset over 200 ms so offset ends at exactly 0.
        scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the finger is down the touch moves the wheel, and with no scroll running there is
        // nothing to animate.
        if (touching || !scrolling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollBy(scroller.getCurrY() - lastScrollerY);
            lastScrollerY = scroller.getCurrY();
        } else if (offset != 0) {
            settle();
        } else {
            // Finished is only reported once the items rest exactly on the current one.
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
