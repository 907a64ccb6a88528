package app.launcher;

import android.content.Context;
import android.content.res.Resources;

public class StatusBarHelper {

    /**
     * Height of the status bar in px from the system dimen status_bar_height, or 0 if the system
     * has none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name because the dimen is not in the public R; id 0 means none.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : resources.getDimensionPixelSize(id);
    }
}
