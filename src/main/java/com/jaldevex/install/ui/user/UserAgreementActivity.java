/*
 * Shows the user agreement from a bundled asset, reusing the privacy-policy layout and its title
 * and message views. onCreate wires the back button and title, then loadAgreement reads and parses
 * the asset on the IO executor and posts showAgreementText to the main executor.
 */
package com.jaldevex.install.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.xiawaninstall.tool.R;

import e.a.a.executor.AppExecutors;
import app.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementActivity extends BaseActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_privacy_policy);

    findViewById(R.id.back).setOnClickListener(this::closeActivity);

    TextView titleTv = findViewById(R.id.tv_title);
    titleTv.setText("用户协议");

    // The asset is read off the main thread; the message view stays empty until the post arrives.
    AppExecutors.getInstance().getIoExecutor().execute(this::loadAgreement);
  }

  private void loadAgreement() {
    try (final BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("UserAgreement.txt")))) {
      StringBuilder buffer = new StringBuilder();

      String line;
      while ((line = reader.readLine()) != null) {
        // readLine drops line ends and nothing is put between lines, so breaks must come from HTML
        // tags.
        buffer.append(line);
      }

      final Spanned spanned = Html.fromHtml(buffer.toString());
      AppExecutors.getInstance().getMainExecutor().execute(() -> showAgreementText(spanned));
    } catch (IOException e) {
      // On a read failure nothing is posted and the view stays empty.
      e.printStackTrace();
    }
  }

  private void showAgreementText(Spanned spanned) {
    TextView tv = findViewById(R.id.tv_message);
    tv.setText(spanned);
  }

  private void closeActivity(View view) {
    finish();
  }
}
