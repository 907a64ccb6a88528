/*
 * Clips the image to the largest circle centred in the view.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture inside the largest circle centred in the view.
 */
public class RoundImageView extends AppCompatImageView {
    private final Path circle = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        // Rebuilt on each draw so that size changes apply; a 200×120 view gets radius 60 at (100,
        // 60).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        // Restoring removes the clip from the canvas before it is handed back to the caller.
        canvas.restoreToCount(count);
    }
}
