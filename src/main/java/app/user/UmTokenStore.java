/*
 * Holds one shared instance with a weakly referenced context and a token. verifyToken returns
 * early unless the context reference, the held token and the given token are all present and the
 * context is still alive. It then reads the stored token from private preferences and compares it
 * with the held one.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class UmTokenStore {
    public static UmTokenStore INSTANCE = new UmTokenStore();
    /**
     * Held weakly so the static instance does not keep a context alive; get() returns null once
     * the context is collected.
     */
    public WeakReference<Context> contextRef;
    public String token;

    public static UmTokenStore getInstance() {
        return INSTANCE;
    }

    public void verifyToken(String checkToken) {
        if (this.contextRef == null || TextUtils.isEmpty(this.token) || TextUtils.isEmpty(checkToken)) {
            return;
        }
        Context context = this.contextRef.get();
        if (context == null) {
            return;
        }
        // A missing stored token reads as null, and equals on null gives false.
        SharedPreferences sp = context.getSharedPreferences("SP_NAME_UM_TOKEN", Context.MODE_PRIVATE);
        String storedToken = sp.getString("SP_KEY_UM_TOKEN", null);
        if (this.token.equals(storedToken)) {
        }
    }
}
