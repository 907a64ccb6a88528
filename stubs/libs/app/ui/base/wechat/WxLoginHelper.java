// Plain stand-in for the WeChat sign-in helper (WeChat sign-in is not rebuilt here): only what this app calls.
package app.ui.base.wechat;

import android.content.Context;
import android.widget.Toast;

/** WeChat sign-in is not available: login only says so. */
public class WxLoginHelper {
    private static final WxLoginHelper INSTANCE = new WxLoginHelper();
    private Context context;

    public static WxLoginHelper getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Would sign in with WeChat and return to the given activity; shows that it is unavailable. */
    public void login(Class<?> callbackActivity) {
        if (context != null) {
            Toast.makeText(context, "微信登录不可用", Toast.LENGTH_SHORT).show();
        }
    }

    public void release() {
        context = null;
    }
}
