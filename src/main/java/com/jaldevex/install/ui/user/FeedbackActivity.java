/*
 * Shows a remote page in the feedback screen's WebView; onCreate inflates the layout, then
 * initWebView enables JavaScript and loads the page.
 */
package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.xiawaninstall.tool.R;

import app.ui.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    public WebView webView;

    public final void initWebView() {
        webView = this.findViewById(R.id.feedback_wbv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl("https://m.appservice.example/appabout.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        // Must follow setContentView, because initWebView looks up the WebView in the inflated
        // layout.
        initWebView();
    }
}
