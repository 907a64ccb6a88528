// Plain stand-in for the Weibo SDK's IWBAPI (Weibo sign-in is not rebuilt here): only what this app calls.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public interface IWBAPI {
    void registerApp(Context context, AuthInfo authInfo);

    /** Signs the user in with Weibo; the outcome goes to the listener. */
    void authorize(WbAuthListener listener);
}
