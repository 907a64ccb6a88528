// Plain stand-in for the Weibo SDK's WBAPIFactory (Weibo sign-in is not rebuilt here): only what this app calls.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WBAPIFactory {
    /** An API whose sign-in always fails: there is no Weibo SDK behind it. */
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            // Does nothing here, unlike the Weibo SDK, which registers the app.
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorize(WbAuthListener listener) {
                listener.onError(new UiError(-1, "Weibo sign-in is not available"));
            }
        };
    }
}
