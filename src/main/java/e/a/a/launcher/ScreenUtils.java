package e.a.a.launcher;

import android.content.Context;

/**
 * Screen sizes in px, read from the context's display metrics.
 */
public class ScreenUtils {

    /**
     * Width of the display in px, as the context's resources report it.
     */
    public static int screenWidth(Context context) {
        // The value follows the current orientation, so it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
