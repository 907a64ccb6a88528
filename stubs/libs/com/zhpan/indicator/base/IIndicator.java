// Small replacement for the viewpagerindicator library's IIndicator (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.base;

import com.zhpan.indicator.option.IndicatorOptions;

/**
 * An indicator a banner drives: it is given the options (page count included) and the page events.
 */
public interface IIndicator {
    void notifyDataChanged();

    void setIndicatorOptions(IndicatorOptions options);

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);
}
