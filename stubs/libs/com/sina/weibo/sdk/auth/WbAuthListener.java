// Plain stand-in for the Weibo SDK's WbAuthListener (Weibo sign-in is not rebuilt here): only what this app calls.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
