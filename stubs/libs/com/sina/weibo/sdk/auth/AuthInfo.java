// Plain stand-in for the Weibo SDK's AuthInfo (Weibo sign-in is not rebuilt here): only what this app calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo registration (app key, redirect URL, scope); the stand-in has no use for it. */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
