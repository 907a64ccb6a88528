/*
 * Draws indicator sliders as rounded rectangles, filling each one whose paint color differs from
 * the normal slider color with a horizontal gradient from startColor to endColor.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.zhpan.indicator.drawer.RectDrawer;

import e.a.a.launcher.ReflectUtils;
import com.zhpan.indicator.option.IndicatorOptions;

public class GradientRectDrawer extends RectDrawer {
    public final RectF rectF;
    public final Paint paint;
    public final IndicatorOptions config;
    public final int startColor;
    public final int endColor;

    public GradientRectDrawer(IndicatorOptions config, int startColor, int endColor) {
        super(config);
        // Reflection reads the parent's own rectangle and paint, so drawRoundRect uses the bounds
        // and color the parent set just before calling it.
        this.rectF = (RectF) ReflectUtils.getInheritedFieldValue(this, "mRectF");
        this.paint = (Paint) ReflectUtils.getInheritedFieldValue(this, "mPaint");
        this.config = config;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void drawRoundRect(Canvas canvas, float radius, float y) {
        if (paint.getColor() != config.getNormalSliderColor()) {
            paint.setShader(new LinearGradient(rectF.left, 0, rectF.right, 0,
                    startColor, endColor, Shader.TileMode.MIRROR));
        }
        canvas.drawRoundRect(rectF, radius, y, paint);
        // Clearing the shader keeps the next slider drawn in its plain color.
        paint.setShader(null);
    }
}
