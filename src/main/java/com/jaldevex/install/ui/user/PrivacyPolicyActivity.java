/*
 * Shows the privacy policy as formatted text. onCreate wires the back button and title, then
 * requests the policy HTML asynchronously through ApiClient. onResponse parses the body into a
 * Spanned and posts showText to the main executor, which puts it into the message view.
 */
package com.jaldevex.install.ui.user;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.xiawaninstall.tool.R;

import app.network.ApiClient;
import e.a.a.executor.AppExecutors;
import app.ui.base.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 隐私政策
 */
public class PrivacyPolicyActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_policy);

    findViewById(R.id.back).setOnClickListener(this::closeActivity);

    TextView titleTv = findViewById(R.id.tv_title);
    titleTv.setText("隐私政策");

    ApiClient.getInstance().getAsync("https://api.appservice.example/feedearn/yinsi", new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        final String policyHtml = response.body().string();

        Spanned policyText;
        // The flagged form of Html.fromHtml exists only from API 24 (N); it uses compact mode with
        // line breaks after headings, list items and paragraphs, while older devices get the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          policyText = Html.fromHtml(policyHtml, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
            Html.FROM_HTML_MODE_COMPACT |
            Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
            Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH);
        } else {
          policyText = Html.fromHtml(policyHtml);
        }

        // The views are touched only on the main executor, so parsing happens here and display is
        // posted.
        AppExecutors.getInstance().getMainExecutor().execute(() -> showText(policyText));
      }

      private void showText(Spanned policyText) {
        // The reply can arrive after the user has left; a finishing activity is not updated.
        if (isFinishing()) {
          return;
        }

        TextView tv = findViewById(R.id.tv_message);
        tv.setText(policyText);
      }
    });
  }

  private void closeActivity(View view) {
    finish();
  }
}
