// Plain stand-in for the Weibo SDK's UiError (Weibo sign-in is not rebuilt here): only what this app calls.
package com.sina.weibo.sdk.common;

/** Why a Weibo request failed. */
public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
