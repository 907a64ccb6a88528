package com.jaldevex.install.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.CornerClipper;

/**
 * An ImageView with rounded corners, radii in px; its background is rounded too. With an aspect
 * ratio above 0 its height, unless fixed by the layout, is its width divided by the ratio.
 */
public class CornerImageView extends AppCompatImageView {
    /**
     * All radii start at 0, so draw takes the plain path until a radius is set.
     */
    private final CornerClipper clipper = new CornerClipper(0f, 0f, 0f, 0f);
    private float aspectRatio;

    public CornerImageView(Context context) {
        super(context);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCorners(int radius) {
        setCorners((float) radius);
    }

    public void setCorners(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    /**
     * Clockwise from top-left, the order getCorners returns.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        clipper.setTopLeftRadius(topLeft);
        clipper.setTopRightRadius(topRight);
        clipper.setBottomRightRadius(bottomRight);
        clipper.setBottomLeftRadius(bottomLeft);
        // Before layout the width and height are 0; onSizeChanged rebuilds the path once the size
        // is known.
        clipper.updatePath(getWidth(), getHeight());
        invalidate();
    }

    /**
     * A new array {topLeft, topRight, bottomRight, bottomLeft}.
     */
    public float[] getCorners() {
        // Each call returns a new array, so writing to it does not change the radii.
        return new float[]{clipper.getTopLeftRadius(), clipper.getTopRightRadius(),
                clipper.getBottomRightRadius(), clipper.getBottomLeftRadius()};
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Width to height, e.g. 2 makes a 400px wide view 200px tall.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // A new ratio changes the measured height, so a new measure is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of 0 or below, or a height fixed by the layout, keeps super's height.
        if (aspectRatio > 0f && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The result is rounded: 401px wide at ratio 2 gives 200.5, which becomes 201px.
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() / aspectRatio));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipper.updatePath(w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        // Without any radius, the offscreen layer and its cost are skipped.
        if (!clipper.getHasRadius()) {
            super.draw(canvas);
            return;
        }
        // The clipper erases what lies outside the rounded outline, so the view is drawn into a
        // layer of its own first.
        int count = canvas.saveLayer(0f, 0f, getWidth(), getHeight(), null);
        super.draw(canvas);
        clipper.draw(canvas);
        canvas.restoreToCount(count);
    }
}
