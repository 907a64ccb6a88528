/*
 * Binds a phone number to the logged-in account, or unbinds the saved one, chosen by whether the
 * session's mobile is empty when the screen opens. The code button checks the number, starts a
 * 60-second countdown and requests a verification code on a new thread; the submit button sends
 * number and code to the bind or unbind URL on another thread. Both threads post the reply JSON or
 * a network error text to messageHandler, whose case 12 on success rewrites the session's mobile,
 * sets the result, cancels the timer and finishes.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevex.install.data.LoginInfo;
import com.xiawaninstall.tool.R;

import app.user.LoginManager;
import e.a.a.account.widget.VerifyCodeTimer;
import app.network.ApiUrls;
import app.ui.base.AppApplication;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBindPhoneActivity extends Activity {

  /**
   * Created in onCreate; onBackPressed and the success path cancel it, so both rely on onCreate
   * having run.
   */
  public VerifyCodeTimer countDownTimer;
  /**
   * phone holds the URL-encoded number set on submit; getPhone returns it for the bind and unbind
   * URLs and for the saved session, and it stays empty until submit.
   */
  public String phone = "", key = "";
  public String code = "";
  public String ts = "";
  public String sign = "";
  public String phoneStr = "";
  public String codeStr = "";
  public String signKey = "SIGN_KEY_PLACEHOLDER";
  public AppApplication app = null;
  /**
   * Session mobile read once in onCreate; empty selects bind mode, anything else unbind mode, and
   * each later branch tests it through getMobile.
   */
  public String mobile;


  /**
   * Built with the no-argument Handler constructor during activity creation, so it runs on the
   * main looper and lets the worker threads hand results to the UI; each message carries its text
   * under the json key and what selects the case.
   */
  public Handler messageHandler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // The json entry here is a plain error text, not JSON, and is shown as is.
        case 0: // 错误信息
          Bundle bundle = msg.getData();
          Toast.makeText(AppBindPhoneActivity.this, bundle.getString("json"), Toast.LENGTH_SHORT).show();
          break;
        // A code-request reply is only shown; no state changes.
        case 11:// 获得验证码信息
          Bundle b1 = msg.getData();
          showJsonMessage(b1.getString("json"));
          break;
        case 12:// 绑定或解绑结果
          Bundle b2 = msg.getData();
          String json = b2.getString("json");
          JSONObject jsonObject;
          try {
            jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("msg");

            // Status 0 counts as failure: only the message is shown and the screen stays open; any
            // other value takes the success path.
            if (status == 0) {
              Toast.makeText(AppBindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(AppBindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();

              // In bind mode the caller gets result code 1 with the reply bundle's json and type
              // entries as extras.
              if(AppBindPhoneActivity.this.getMobile().equals("")) {
                Intent intent = new Intent();
                Bundle bu = new Bundle();
                if (jsonObject.has("coin")) {
                  bu.putString("coins", jsonObject.getString("coin"));
                }
                intent.putExtras(b2);
                setResult(1, intent);
              }

              // The saved session takes the bound number, or an empty one after an unbind, so later
              // screens see it; result code 2 tells the caller of an unbind.
              LoginManager loginManager = LoginManager.INSTANCE;
              LoginInfo loginInfo = loginManager.getLoginInfo();

              LoginInfo.UserInfo userInfo = loginInfo.getUserInfo();
              // The user info is rebuilt with every field but the mobile kept.
              userInfo = userInfo.copy(userInfo.getUsername(),
                userInfo.getNickname(),
                userInfo.getUid(),
                userInfo.getAvatar(),
                AppBindPhoneActivity.this.getMobile().equals("") ? getPhone(AppBindPhoneActivity.this) : "",
                userInfo.getBirth(),
                userInfo.getSex(),
                userInfo.getCouldRename());

              // The copy keeps script and token; the mobile put into userInfo is the URL-encoded
              // number from phone, which for a digits-only entry equals the typed text.
              loginInfo = loginInfo.copy(loginInfo.getScript(), loginInfo.getToken(), userInfo);

              loginManager.saveSession(AppBindPhoneActivity.this, loginInfo);
              if(!AppBindPhoneActivity.this.getMobile().equals("")) {
                setResult(2);
              }

              // The countdown is stopped before finishing, as on the back path.
              countDownTimer.cancel();
              AppBindPhoneActivity.this.finish();
            }
          } catch (JSONException e) {

          }
          // Also reached when the reply lacks status or msg or is not JSON; then no toast appears
          // and the screen stays open.
          break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Toasts the msg field of a code-request reply; both status branches show the same text, and a
   * reply without status or msg shows nothing.
   */
  public final void showJsonMessage(String json) {
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(json);
      int status = jsonObject.getInt("status");
      String message = jsonObject.getString("msg");

      if (status == 0) {
        Toast.makeText(AppBindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(AppBindPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {

    }
  }




  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.app_bindphone_layout);

    // The mode is fixed here for the screen's life; a successful bind or unbind finishes the
    // screen rather than refreshing mobile.
    mobile = LoginManager.INSTANCE.getLoginInfo().getUserInfo().getMobile();
    TextView titleView = findViewById(R.id.titleinfo);
    if(mobile.equals("")){
      titleView.setText("手机绑定");
    }
    else {
      titleView.setText("解绑手机号");
    }

    app = (AppApplication) this.getApplication();

    ImageView back = findViewById(R.id.left);
    back.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Goes through the overridden onBackPressed so the countdown is cancelled too.
        AppBindPhoneActivity.this.onBackPressed();
        AppBindPhoneActivity.this.finish();
      }
    });

    final TextView codeButton = findViewById(R.id.iv_actioncode);

    // A 60000 ms span in 1000 ms steps gives 60 one-second ticks on the code button.
    countDownTimer = new VerifyCodeTimer(codeButton, 60000, 1000);

    // 获取验证码
    codeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Final local so the worker thread can capture it; the field of the same name is left as
        // it is.
        final String phoneStr = ((EditText) findViewById(R.id.appUserName)).getText().toString();
        if (phoneStr == null || "".equals(phoneStr)) {
          Toast.makeText(AppBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
          return;
        }

        // Only the trimmed length is checked, so a 10-character entry is refused while surrounding
        // spaces pass; the untrimmed text is what the request carries.
        if (phoneStr.trim().length() != 11) {
          Toast.makeText(AppBindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
          return;
        }

        // The countdown starts before the request is sent, so it runs even when the request fails.
        countDownTimer.start();
        codeButton.setTextColor(getResources().getColor(R.color.bg_color));
        (new Thread(new Runnable() {
          public void run() {
            HttpURLConnection conn = null;
            try {
              // mobileCodeUrl gets type 3 in bind mode and 6 in unbind mode, with the session
              // token and the typed number.
              String urls = "";
              if(AppBindPhoneActivity.this.getMobile().equals("")) {
                urls = ApiUrls.mobileCodeUrl(LoginManager.INSTANCE.getLoginInfo().getToken(),
                  phoneStr,
                  3);
              }
              else {
                urls = ApiUrls.mobileCodeUrl(LoginManager.INSTANCE.getLoginInfo().getToken(),
                  phoneStr,
                  6);
              }
              URL url = new URL(urls);
              conn = (HttpURLConnection) url.openConnection();
              // Setting Accept-Encoding by hand means HttpURLConnection does not decompress, so
              // the body is read through GZIPInputStream; a body that is not gzip throws and ends
              // in the error text.
              conn.addRequestProperty("Accept-Encoding", "gzip");
              conn.setConnectTimeout(5000);
              conn.setRequestMethod("GET");
              conn.connect();
              int code = conn.getResponseCode();
              // Any status other than 200 yields the generic network error text with what 0.
              if (code == HttpURLConnection.HTTP_OK) {
                // 读取服务器端返回的内容
                GZIPInputStream gis = new GZIPInputStream(conn.getInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = gis.read(buffer)) != -1) {
                  bos.write(buffer, 0, length);
                }

                gis.close();
                bos.close();

                // The decompressed bytes are decoded as UTF-8 before being handed on.
                String json = new String(bos.toByteArray(), "utf-8");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("json", json);
                bundle.putInt("type", 1);
                message.setData(bundle);
                message.what = 11;
                // sendMessage queues the message on the handler's main looper, so the toast is
                // shown on the UI thread.
                messageHandler.sendMessage(message);
              } else {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("json", "网络不给力，请检查网络环境");
                message.setData(bundle);
                message.what = 0;// 失败
                messageHandler.sendMessage(message);
              }
            } catch (Exception e) {
              // Any exception, such as a bad URL, a timeout or a gzip error, maps to the same what
              // 0 text.
              Message message = new Message();
              Bundle bundle = new Bundle();
              bundle.putString("json", "网络不给力，请检查网络环境");
              message.setData(bundle);
              message.what = 0;// 失败
              messageHandler.sendMessage(message);
            } finally {
              // Runs on every path once a connection was opened, including errors.
              if (conn != null) {
                conn.disconnect();
              }
            }
          }
        })).start();
        return;
      }
    });

    Button submitButton = this.findViewById(R.id.appLogin);
    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        final EditText phoneInput = AppBindPhoneActivity.this.findViewById(R.id.appUserName);
        final EditText codeInput = AppBindPhoneActivity.this.findViewById(R.id.actionCode);

        // Only an empty number stops the submit; the code text is sent as typed.
        String phoneText = phoneInput.getText().toString();
        String codeText = codeInput.getText().toString();


        if (phoneText == null || "".equals(phoneText)) {
          Toast.makeText(AppBindPhoneActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
          return;
        }

        try {
          // Encoded before the thread starts, so getPhone already returns it inside run; UTF-8 is
          // always supported, so the catch is not reached.
          phone = URLEncoder.encode(phoneText, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }

        (new Thread(new Runnable() {
          public void run() {
            HttpURLConnection conn = null;
            try {
              String urls = "";

              // Bind or untie URL from the token, the encoded number and the code text, chosen by
              // the mode set in onCreate.
              if(AppBindPhoneActivity.this.getMobile().equals("")) {
                urls = ApiUrls.bindMobileUrl(LoginManager.INSTANCE.getLoginInfo().getToken(),
                  getPhone(AppBindPhoneActivity.this),
                  codeText);
              }
              else {
                urls = ApiUrls.untieMobileUrl(LoginManager.INSTANCE.getLoginInfo().getToken(),
                  getPhone(AppBindPhoneActivity.this),
                  codeText);
              }

              // Same request and reading steps as the code request; only the URL and what 12
              // differ.
              URL url = new URL(urls);
              conn = (HttpURLConnection) url.openConnection();
              conn.addRequestProperty("Accept-Encoding", "gzip");
              conn.setConnectTimeout(5000);
              conn.setRequestMethod("GET");
              conn.connect();
              int code = conn.getResponseCode();
              if (code == HttpURLConnection.HTTP_OK) {
                // 读取服务器端返回的内容
                GZIPInputStream gis = new GZIPInputStream(conn.getInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = gis.read(buffer)) != -1) {
                  bos.write(buffer, 0, length);
                }

                gis.close();
                bos.close();

                String json = new String(bos.toByteArray(), "utf-8");
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("json", json);
                bundle.putInt("type", 1);
                message.setData(bundle);
                // what 12 routes the reply to the bind or unbind result handling, which can save
                // the session and finish.
                message.what = 12;
                messageHandler.sendMessage(message);
              } else {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("json", "网络不给力，请检查网络环境");
                message.setData(bundle);
                message.what = 0;// 失败
                messageHandler.sendMessage(message);
              }
            } catch (Exception e) {
              Message message = new Message();
              Bundle bundle = new Bundle();
              bundle.putString("json", "网络不给力，请检查网络环境");
              message.setData(bundle);
              message.what = 0;// 失败
              messageHandler.sendMessage(message);
            } finally {
              if (conn != null) {
                conn.disconnect();
              }
            }
          }
        })).start();
      }
    });
  }

  /**
   * Static accessor so the anonymous classes read the encoded number through one path.
   */
  private static String getPhone(AppBindPhoneActivity appBindPhoneActivity) {
    return appBindPhoneActivity.phone;
  }

  /**
   * Does not call super, so no view state is written to the bundle; onCreate does not read
   * savedInstanceState either.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * super ends the activity; the countdown is then cancelled so it stops updating the button.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    countDownTimer.cancel();
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  /**
   * Returns the mobile captured in onCreate, which picks bind or unbind in every branch.
   */
  private String getMobile() {
    return this.mobile;
  }
}
