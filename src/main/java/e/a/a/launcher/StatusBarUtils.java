/*
 * Sets the status bar look for an activity. From Lollipop the bar is colored directly, and before
 * that it is made translucent. From Marshmallow dark status icons are used. In every case the
 * content children are then padded so the layout does not sit under the bar.
 */
package e.a.a.launcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Android状态栏相关设置工具类
 */

public class StatusBarUtils {

    /**
     * Only direct ViewGroup children of the content frame get fitsSystemWindows. That adds padding
     * for the status bar, and clipToPadding keeps drawing inside that padding.
     */
    public static void setupContentPadding(Activity activity) {

        ViewGroup contentGroup = activity.findViewById(android.R.id.content);

        int childCount = contentGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = contentGroup.getChildAt(i);
            if(view instanceof ViewGroup) {
                view.setFitsSystemWindows(true);
                ((ViewGroup) view).setClipToPadding(true);
            }
        }
    }


    /**
     * 为手机状态栏设置颜色
     *
     * @param activity
     * @param color 颜色资源id
     */
    @TargetApi(19)
    public static void setStatusBarColor(Activity activity,
                                             int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0的版本:可以直接通过API设置状态栏颜色
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // color is a color resource id, turned into a color value through the activity's
            // resources.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
        } else { // 4.4的版本:设置透明状态栏

            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // LIGHT_STATUS_BAR makes the status icons dark for light backgrounds.
            // LAYOUT_FULLSCREEN lets content extend under the bar, which is why the padding setup
            // below is needed.
            activity.getWindow().getDecorView().setSystemUiVisibility(View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setupContentPadding(activity);
    }


}
