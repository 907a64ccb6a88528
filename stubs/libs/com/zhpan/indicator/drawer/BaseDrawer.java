// Small replacement for the viewpagerindicator library's BaseDrawer (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zhpan.indicator.option.IndicatorOptions;

/**
 * Measures and draws the sliders the options describe.
 */
public abstract class BaseDrawer {
    protected IndicatorOptions mIndicatorOptions;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseDrawer(IndicatorOptions indicatorOptions) {
        mIndicatorOptions = indicatorOptions;
    }

    void setIndicatorOptions(IndicatorOptions indicatorOptions) {
        mIndicatorOptions = indicatorOptions;
    }

    /** The row of sliders and gaps plus the padding on each side; the specs are not consulted. */
    public MeasureResult onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IndicatorOptions options = mIndicatorOptions;
        int pages = options.getPageSize();
        float width = pages == 0 ? 0 : (pages - 1) * (options.getNormalSliderWidth() + options.getSliderGap())
                + options.getSelectedSliderWidth();
        return new MeasureResult(
                (int) Math.ceil(width + 2 * options.getSliderHorizontalPadding()),
                (int) Math.ceil(options.getSliderHeight() + 2 * options.getSliderVerticalPadding()));
    }

    public abstract void onDraw(Canvas canvas);

    public static class MeasureResult {
        private final int measureWidth;
        private final int measureHeight;

        MeasureResult(int measureWidth, int measureHeight) {
            this.measureWidth = measureWidth;
            this.measureHeight = measureHeight;
        }

        public int getMeasureWidth() {
            return measureWidth;
        }

        public int getMeasureHeight() {
            return measureHeight;
        }
    }
}
