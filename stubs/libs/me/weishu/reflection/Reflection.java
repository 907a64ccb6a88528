// Small replacement for the FreeReflection library (me.weishu.reflection): only what this app calls.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    /**
     * Would lift the hidden-API restrictions for this process and return 0 on success. Off a device
     * (the JVM, Robolectric) no restriction applies, so there is nothing to do: returns 0.
     */
    public static int unseal(Context context) {
        return 0;
    }
}
