package e.a.a.launcher;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp and sp to px with the display metrics of the given context.
 */
public class DensityUtil {

    /**
     * At density 3, 10dp gives 30px.
     */
    public static float dpToPx(Context context, float dp) {
        // The result is a float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Follows the user's font scale as well as the density.
     */
    public static float spToPx(Context context, float sp) {
        // At density 3 and font scale 1.2, 10sp gives 36px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
