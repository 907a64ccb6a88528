// Small replacement for the viewpagerindicator library's BaseIndicatorView (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

/**
 * Base of the indicator views: keeps the options and moves the selected slider to the selected
 * page. Subclasses measure and draw.
 */
public class BaseIndicatorView extends View implements IIndicator {
    protected IndicatorOptions mIndicatorOptions;

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndicatorOptions = new IndicatorOptions();
    }

    @Override
    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setIndicatorOptions(IndicatorOptions options) {
        mIndicatorOptions = options;
    }

    public void setPageSize(int pageSize) {
        mIndicatorOptions.setPageSize(pageSize);
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mIndicatorOptions.setCurrentPosition(position);
        invalidate();
    }

    /** The selected slider jumps on page selection, so scrolling changes nothing. */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
