// Plain stand-in for the Weibo SDK's Oauth2AccessToken (Weibo sign-in is not rebuilt here): only what this app calls.
package com.sina.weibo.sdk.auth;

/** The token a completed Weibo sign-in would hand over; the stand-in never makes one. */
public class Oauth2AccessToken {
}
