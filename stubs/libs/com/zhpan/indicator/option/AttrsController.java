// Small replacement for the viewpagerindicator library's AttrsController (com.zhpan.indicator): only what this app calls.
package com.zhpan.indicator.option;

import android.content.Context;
import android.util.AttributeSet;

public class AttrsController {
    /**
     * Would copy the indicator's XML attributes into the options. This app's resources declare no
     * indicator attributes, so there is nothing to read and the options keep their values.
     */
    public static void initAttrs(Context context, AttributeSet attrs, IndicatorOptions options) {
    }
}
