// Small replacement for the viewpagerindicator library's DrawerProxy (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;

import com.zhpan.indicator.option.IndicatorOptions;

/**
 * The drawer of an indicator view. Every style is drawn by {@link RectDrawer} (a round slider is a
 * rounded rectangle as wide as it is high).
 */
public class DrawerProxy {
    private final BaseDrawer drawer;

    public DrawerProxy(IndicatorOptions indicatorOptions) {
        drawer = new RectDrawer(indicatorOptions);
    }

    public void setIndicatorOptions(IndicatorOptions indicatorOptions) {
        drawer.setIndicatorOptions(indicatorOptions);
    }

    public BaseDrawer.MeasureResult onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        return drawer.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The sliders are placed when drawn, so there is nothing to lay out. */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void onDraw(Canvas canvas) {
        drawer.onDraw(canvas);
    }
}
