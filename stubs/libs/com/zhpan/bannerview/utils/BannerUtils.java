// Small replacement for the BannerViewPager library's BannerUtils (com.zhpan.bannerview): only what this app calls.
package com.zhpan.bannerview.utils;

import android.content.res.Resources;

public class BannerUtils {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
