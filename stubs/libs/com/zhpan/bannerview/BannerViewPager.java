// Small replacement for the BannerViewPager library (com.zhpan.bannerview): only what this app calls.
package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.indicator.base.IIndicator;
import com.zhpan.indicator.option.IndicatorOptions;

import java.util.List;

/**
 * A paging banner: {@link #create} shows one page per item through the adapter, turns to the next
 * page every interval while auto-play is on (after the last page it starts again from the first),
 * and drives the indicator view given to {@link #setIndicatorView} with the page count and the
 * selected page. The indicator settings are passed to that view in its options.
 */
public class BannerViewPager<T> extends RelativeLayout {
    private final ViewPager2 viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IndicatorOptions indicatorOptions = new IndicatorOptions();
    private BaseBannerAdapter<T> adapter;
    private IIndicator indicatorView;
    private int indicatorVisibility = VISIBLE;
    private boolean autoPlay;
    private int interval = 3000;
    private int scrollDuration = 500;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // After the last page this jumps back to the first page without animation; the
                // library loops by default and scrolls on forward to it.
                viewPager.setCurrentItem(next, next != 0 && scrollDuration > 0);
                handler.postDelayed(this, interval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (indicatorView != null) {
                    indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (indicatorView != null) {
                    indicatorView.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (indicatorView != null) {
                    indicatorView.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Milliseconds between page turns while auto-playing. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /** 0 turns pages without animation; any other value animates at ViewPager2's own speed. */
    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Auto-play runs while the lifecycle is resumed. */
    public void setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                startLoop();
            } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
                stopLoop();
            }
        });
    }

    /** Space between neighbouring pages, in pixels. */
    public void setPageMargin(int pageMargin) {
        viewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
    }

    /** How much of the neighbouring pages shows at each side, in pixels. */
    public void setRevealWidth(int revealWidth) {
        RecyclerView pages = (RecyclerView) viewPager.getChildAt(0);
        pages.setPadding(revealWidth, 0, revealWidth, 0);
        pages.setClipToPadding(false);
    }

    /** The indicator views of this app sit outside the banner, so there is nothing to place. */
    public void setIndicatorGravity(int gravity) {
    }

    public void setIndicatorStyle(int indicatorStyle) {
        indicatorOptions.setIndicatorStyle(indicatorStyle);
    }

    public void setIndicatorSliderGap(int sliderGap) {
        indicatorOptions.setSliderGap(sliderGap);
    }

    /** The selected slider always jumps to the selected page (mode 0, the one this app sets). */
    public void setIndicatorSlideMode(int slideMode) {
    }

    public void setIndicatorHeight(int indicatorHeight) {
        indicatorOptions.setSliderHeight(indicatorHeight);
    }

    public void setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicatorOptions.setNormalSliderColor(normalColor);
        indicatorOptions.setSelectedSliderColor(checkedColor);
    }

    public void setIndicatorSliderWidth(int normalWidth, int checkedWidth) {
        indicatorOptions.setNormalSliderWidth(normalWidth);
        indicatorOptions.setSelectedSliderWidth(checkedWidth);
    }

    public void setIndicatorView(IIndicator indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void setIndicatorVisibility(int visibility) {
        indicatorVisibility = visibility;
        if (indicatorView instanceof View) {
            ((View) indicatorView).setVisibility(visibility);
        }
    }

    /** Shows one page per item, from the first, and starts auto-play if it is on. */
    public void create(List<T> data) {
        adapter.setData(data);
        viewPager.setAdapter(adapter);
        if (indicatorView != null) {
            indicatorOptions.setPageSize(data.size());
            indicatorOptions.setCurrentPosition(0);
            indicatorView.setIndicatorOptions(indicatorOptions);
            indicatorView.notifyDataChanged();
            if (indicatorView instanceof View) {
                ((View) indicatorView).setVisibility(indicatorVisibility);
            }
        }
        startLoop();
    }

    private void startLoop() {
        stopLoop();
        if (autoPlay) {
            handler.postDelayed(turnPage, interval);
        }
    }

    private void stopLoop() {
        handler.removeCallbacks(turnPage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
