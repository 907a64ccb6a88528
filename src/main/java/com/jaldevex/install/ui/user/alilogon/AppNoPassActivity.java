/*
 * Runs a forgot-password screen where the user asks for an SMS code for a phone number, then
 * submits a new password together with that code. Each button press checks the input on the UI
 * thread, then starts a worker thread that builds a token string, hashes it with md5 into a sign,
 * and sends a gzip GET to a URL from ApiUrls. The worker never touches views; it posts the decoded
 * body or an error text to handler with what 0, 11 or 12, and handler shows toasts and closes the
 * screen on success. The timestamp and password fields are shared between the click code and the
 * worker threads.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiawaninstall.tool.R;

import app.network.ApiUrls;

import e.a.a.account.widget.VerifyCodeTimer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNoPassActivity extends Activity {

    /**
     * Built in onCreate around the code button with 60000 ms and 1000 ms, started once the phone
     * number passes checks, and cancelled in onBackPressed.
     */
    public VerifyCodeTimer codeTimer;
    public String mobile = "";
    public String email = "";
    public String sign = "";
    public String actionSign = "";
    public String token = "";
    /**
     * Set from the password box on submit and read by the submit thread when building both the
     * token and the URL.
     */
    public String password = "";
    /**
     * Rewritten by each request thread with the current Unix time in seconds, so two quick
     * requests overwrite each other's value.
     */
    public String timestamp = "";
    /**
     * Appended to the end of both token strings before hashing, so the sign depends on it as well
     * as on the request fields.
     */
    public String secretKey = "YOUR_SIGN_SECRET";
    /**
     * Track whether each password box currently shows plain text; each eye click flips its flag.
     */
    public boolean passVisible = false;
    public boolean rePassVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_nopass_layout);

       ImageView back= findViewById(R.id.left);
       back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v)
            {
                // onBackPressed also cancels codeTimer, and finish then closes the activity.
                onBackPressed();
                finish();
            }
        });

        final TextView codeButton = findViewById(R.id.iv_actioncode);
        // 60000 ms total with a 1000 ms step, bound to the same TextView that is clicked to
        // request a code.
        codeTimer = new VerifyCodeTimer(codeButton, 60000L, 1000L);
        codeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    final EditText appUserName=findViewById(R.id.appUserName);
                    String mobile=appUserName.getText().toString();
                    // Toast text says the phone number must not be empty.
                    if(mobile == null || "".equals(mobile)){
                        Toast.makeText(AppNoPassActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Length is measured after trimming and must be exactly 11, else a
                    // wrong-number toast is shown and no request is made.
                    if(mobile.trim().length()!=11){
                        Toast.makeText(AppNoPassActivity.this, "错误的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The countdown starts before the request is sent, so it runs even if the
                    // request later fails.
                    codeTimer.start();
                    codeButton.setTextColor(getResources().getColor(R.color.bg_color));
                    // Request an SMS verification code
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            HttpURLConnection huc = null;
                            long time = System.currentTimeMillis() / 1000;
                            timestamp = String.valueOf(time);
                            // The values 1, 2, "create" and the source string match the arguments
                            // passed to mobileEmailUrl. With time 1000 the token begins
                            // "way-1-type-2-time-1000-operate-create-identity-" followed by the
                            // phone number, the action suffix and secretKey.
                            String token = "way-1-type-2-time-" + timestamp + "-operate-create-identity-" + mobile + "-from-feedearn-action-mobileEmailInterface" + secretKey;
                            String sign = md5(token);
                            String urlString = ApiUrls.mobileEmailUrl(timestamp, mobile, 1, "create", "feedearn", 2, sign);
                            try {
                                URL url = new URL(urlString);
                                huc = (HttpURLConnection) url.openConnection();
                                // The body is always read through GZIPInputStream below, so a
                                // reply that is not gzip makes the constructor throw and ends in
                                // the catch branch.
                                huc.addRequestProperty("Accept-Encoding", "gzip");
                                huc.setConnectTimeout(5000);
                                huc.setRequestMethod("GET");
                                huc.connect();
                                // Any status other than 200 posts what 0 with a "network is weak,
                                // check your connection" toast.
                                if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    GZIPInputStream gis = new GZIPInputStream(huc.getInputStream());
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    byte[] data = new byte[1024];
                                    int len = 0;
                                    // Copies the unzipped stream in 1024-byte chunks until read
                                    // returns -1.
                                    while ((len = gis.read(data)) != -1) {
                                        bos.write(data, 0, len);
                                    }
                                    gis.close();
                                    bos.close();
                                    String json = new String(bos.toByteArray(), "utf-8");
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json", json);
                                    bundle.putInt("type", 1);
                                    msg.setData(bundle);
                                    // what 11 routes the JSON to showResult on the handler's
                                    // thread.
                                    msg.what = 11;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json", "网络不给力，请检查网络环境");
                                    msg.setData(bundle);
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                Message msg = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("json", "网络不给力，请检查网络环境");
                                msg.setData(bundle);
                                msg.what = 0;
                                handler.sendMessage(msg);
                            } finally {
                                // Runs on every path, so the connection is released after success,
                                // error status or exception.
                                if (huc != null)
                                    huc.disconnect();
                            }
                        }
                    }).start();
                }
            });
        ImageView passEye= findViewById(R.id.pass_eys);

        passEye.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
					// HideReturnsTransformationMethod shows the text plainly;
					// PasswordTransformationMethod masks it again.
					if(!passVisible){
						EditText pass=findViewById(R.id.appPassword);
						pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						passVisible=true;
					}else{
						EditText pass=findViewById(R.id.appPassword);
						pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
						passVisible=false;
					}
                }
            });

        ImageView rePassEye= findViewById(R.id.repass_eye);

        rePassEye.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
					// Same toggle as the first eye, applied to the confirmation box with its own
					// flag.
					if(!rePassVisible){
						EditText pass=findViewById(R.id.apprePassword);
						pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						rePassVisible=true;
					}else{
						EditText pass=findViewById(R.id.apprePassword);
						pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
						rePassVisible=false;
					}
                }
            });

        Button appLogin= findViewById(R.id.appLogin);

        appLogin.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
					final EditText appUserName=findViewById(R.id.appUserName);
					EditText appPassword =findViewById(R.id.appPassword);
					EditText apprePassword =findViewById(R.id.apprePassword);
					EditText actionCode=findViewById(R.id.actionCode);
					final String mobile=appUserName.getText().toString();
					String pass=appPassword.getText().toString();
					String repass=apprePassword.getText().toString();
					final String code=actionCode.getText().toString();
					// Checks run in order: phone, password, confirmation, then equality; the first
					// failure shows its toast and stops.
					if(mobile == null || "".equals(mobile)){
						Toast.makeText(AppNoPassActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					if(pass == null || "".equals(pass)){
						Toast.makeText(AppNoPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					if(repass == null || "".equals(repass)){
						Toast.makeText(AppNoPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
						return ;
					}
					
					if(!repass.equals(pass)){
						Toast.makeText(AppNoPassActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
						return ;
					}
					// Stored in the field because the worker thread reads password from there.
					password=pass;
					// Submit the new password with the verification code
					new Thread(new Runnable() {

							@Override
							public void run() {
								HttpURLConnection huc = null;
								long time = System.currentTimeMillis() / 1000;
								timestamp = String.valueOf(time);
								// Field order differs from the code request: yzm code, time,
								// passwd, identity, source, action forgotpasswd, then secretKey.
								// For code 1234 and time 1000 it starts
								// "yzm-1234-time-1000-passwd-".
								String token = "yzm-" + code + "-time-" + timestamp + "-passwd-" + password + "-identity-" + mobile + "-from-feedearn-action-forgotpasswd" + secretKey;
								String sign = md5(token);
								String urlString = ApiUrls.forgotPasswordUrl(timestamp, mobile, password, code, "feedearn", sign);
								try {
									URL url = new URL(urlString);
									huc = (HttpURLConnection) url.openConnection();
									huc.addRequestProperty("Accept-Encoding", "gzip");
									// Unlike the code request, this one also sends a fixed
									// User-agent header.
									huc.setRequestProperty("User-agent","ali213app");
									huc.setConnectTimeout(5000);
									huc.setRequestMethod("GET");
									huc.connect();
									if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
										GZIPInputStream gis = new GZIPInputStream(huc.getInputStream());
										ByteArrayOutputStream bos = new ByteArrayOutputStream();
										byte[] data = new byte[1024];
										int len = 0;
										while ((len = gis.read(data)) != -1) {
											bos.write(data, 0, len);
										}
										gis.close();
										bos.close();
										String json = new String(bos.toByteArray(), "utf-8");
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("json", json);
										bundle.putInt("type", 1);
										msg.setData(bundle);
										// what 12 is handled by parsing an integer status and
										// closing the screen on 1.
										msg.what = 12;
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putString("json", "网络不给力，请检查网络环境");
										msg.setData(bundle);
										msg.what = 0;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("json", "网络不给力，请检查网络环境");
									msg.setData(bundle);
									msg.what = 0;
									handler.sendMessage(msg);
								} finally {
									if (huc != null)
										huc.disconnect();
								}
							}
						}).start();
                }
            });
			
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters, or null if either
     * checked exception is thrown.
     */
    public final String md5(String pass) {
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(pass.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(2 * digest.length);
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns a signed byte like -1 into 255 before hex conversion.
                int b = digest[i] & 0xFF;
                // Pads single-digit values so 0x0a becomes "0a", keeping every byte at two
                // characters.
                if (b < 0x10) {
                    hexString.append('0');
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
    }


    /*Json解析验证码发送结果*/
    public final void showResult(String json) {
        // Expects a boolean status and a string msg; only a false status shows msg, so success is
        // silent. Bad JSON or a missing key is swallowed with no toast.
        try {
            JSONObject jobj = new JSONObject(json);
            boolean result = jobj.getBoolean("status");
            String msg = jobj.getString("msg");
            if (!result) {
                Toast.makeText(AppNoPassActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException err) {
        }
    }
    /**
     * Created while the activity is built on the main thread, so messages from the worker threads
     * are handled there, where toasts and finish may run.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The string under "json" is shown as is; for what 0 it is always the network
                // error text.
                case 0:
                    String js = msg.getData().getString("json");
                    Toast.makeText(AppNoPassActivity.this, js, Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    String json = msg.getData().getString("json");
					showResult(json);
                    break;
                case 12:
                    String jsons = msg.getData().getString("json");
                    try {
                        JSONObject jobj = new JSONObject(jsons);
                        // Here status is read as an int, unlike the boolean read in showResult;
                        // msg is always shown, as a long toast.
                        int status = jobj.getInt("status");
                        String message = jobj.getString("msg");
                        Toast.makeText(AppNoPassActivity.this, message, Toast.LENGTH_LONG).show();
						// Only status 1 leaves the screen, going through onBackPressed so the
						// countdown is cancelled.
						if(status==1){
							onBackPressed();
							finish();
						}
                    } catch (JSONException err) {
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Empty body with no super call, so nothing is put into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {

        // The timer is cancelled after the default back handling has run.
        super.onBackPressed();
		codeTimer.cancel();
    }

}
