// Small replacement for the viewpagerindicator library's RectDrawer (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zhpan.indicator.option.IndicatorOptions;

/**
 * Draws each slider as a rounded rectangle: for each page it sets {@code mRectF} and the colour of
 * {@code mPaint}, then calls {@link #drawRoundRect}.
 */
public class RectDrawer extends BaseDrawer {
    protected final RectF mRectF = new RectF();

    public RectDrawer(IndicatorOptions indicatorOptions) {
        super(indicatorOptions);
    }

    /**
     * Only the settled position is drawn; the library also draws sliders moving between pages.
     */
    @Override
    public void onDraw(Canvas canvas) {
        IndicatorOptions options = mIndicatorOptions;
        float height = options.getSliderHeight();
        float radius = options.getLeftAndRightRadius() >= 0 ? options.getLeftAndRightRadius()
                : options.getIndicatorStyle() == 2 ? 0 : height / 2;
        float left = options.getSliderHorizontalPadding();
        float top = options.getSliderVerticalPadding();
        for (int i = 0; i < options.getPageSize(); i++) {
            boolean selected = i == options.getCurrentPosition();
            float width = selected ? options.getSelectedSliderWidth() : options.getNormalSliderWidth();
            mPaint.setColor(selected ? options.getSelectedSliderColor() : options.getNormalSliderColor());
            mRectF.set(left, top, left + width, top + height);
            drawRoundRect(canvas, radius, radius);
            left += width + options.getSliderGap();
        }
    }

    protected void drawRoundRect(Canvas canvas, float rx, float ry) {
        canvas.drawRoundRect(mRectF, rx, ry, mPaint);
    }
}
