/*
 * A screen where a user asks for a verification code for a phone number and then submits a new
 * password with that code. Each button checks its input on the UI thread. It then starts a worker
 * thread that sends a GET request accepting gzip, reads the body as UTF-8 and posts it to the
 * shared handler. The message carries what=11 for a code request, 12 for a password save, or 0
 * with a fixed error text. The handler shows toasts on the main thread and closes the screen after
 * a successful save.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiawaninstall.tool.R;

import app.ui.base.AppApplication;
import app.network.ApiUrls;
import app.user.LoginManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModifyPassActivity extends Activity {
	
	/**
	 * Set by the save click before its worker starts, then read by that worker when it builds the
	 * URL.
	 */
	public String encodedUserName="";
	public String reserved="";
	public String reservedText="";
	public String reservedTwo="";
	public String reservedThree="";
	public String password="";
	/**
	 * Written by the code-request worker and used in both the signed string and the URL, so both
	 * carry the same seconds value.
	 */
	public String timestamp="";
	/**
	 * Appended directly after the action segment of the signed string, with no separator.
	 */
	public String signKey="YOUR_SIGN_KEY";
	public AppApplication app=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_modifypass_layout);
		// The cast requires the application class to be AppApplication, or it throws
		// ClassCastException.
		app=(AppApplication)getApplication();
		
		ImageView back=findViewById(R.id.left);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				AppModifyPassActivity.this.onBackPressed();
				AppModifyPassActivity.this.finish();
			}
			
		});
		
		
		final TextView actionCodeView=findViewById(R.id.iv_actioncode);
		actionCodeView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText userNameEdit=findViewById(R.id.appUserName);
				String userName=userNameEdit.getText().toString();
				if(userName==null||"".equals(userName)){
					Toast.makeText(AppModifyPassActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The length check uses the trimmed text, but the untrimmed text is what gets
				// signed and sent, so " 12345678901" passes with its leading space.
				if(userName.trim().length()!=11){
					Toast.makeText(AppModifyPassActivity.this, "错误的手机号", Toast.LENGTH_SHORT).show();
					return;
				}
				actionCodeView.setTextColor(getResources().getColor(R.color.bg_color));
				final String _userName=userName;
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Seconds since the epoch, not milliseconds.
						long time=System.currentTimeMillis()/1000;

						timestamp=String.valueOf(time);
						//加密规则：way-1-type-1-time-timestamp-operate-create-identity-username-from-feedearn-action-mobileEmailInterface+signKey
						String md5=md5Hex("way-1-type-1-time-"+timestamp+"-operate-create-identity-"+_userName+"-from-feedearn-action-mobileEmailInterface"+signKey);
						// The timestamp, user name and digest passed here are the same values that
						// went into the signature.
						String urlStr=ApiUrls.mobileEmailUrl(timestamp,_userName, 1, "create","feedearn",1,md5);
						HttpURLConnection conn = null;
						try {
							URL url=new URL(urlStr);
							conn = (HttpURLConnection) url.openConnection();
						    conn.addRequestProperty("Accept-Encoding", "gzip");
							conn.setConnectTimeout(5000);
						    conn.setRequestMethod("GET");
						    conn.connect();
						    int responseCode=conn.getResponseCode();
						    if(responseCode==HttpURLConnection.HTTP_OK){
						    	// The body is always unwrapped as gzip, so an uncompressed body
						    	// throws and lands in the catch below as a what=0 message.
						    	InputStream is=new GZIPInputStream(conn.getInputStream());
							    ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
							    byte[] buffer=new byte[1024];
							    int len;
							    while ((len=is.read(buffer)) != -1) {
							    	byteArrayOutputStream.write(buffer,0,len);
							    }
							    is.close();
							    byteArrayOutputStream.close();
							    String responseTxt=new String(byteArrayOutputStream.toByteArray(),"utf-8");
							    Message msg=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("json", responseTxt);
								bundle.putInt("type", 1);
								msg.setData(bundle);
								msg.what=11;
								handler.sendMessage(msg);
						    }else{
						    	Message msg=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("json", "网络不给力，请检查网络环境");
								msg.setData(bundle);
								msg.what=0;
								handler.sendMessage(msg);
						    }
						    
						} catch (Exception e) {
							Message msg=new Message();
							Bundle bundle=new Bundle();
							bundle.putString("json", "网络不给力，请检查网络环境");
							msg.setData(bundle);
							msg.what=0;
							handler.sendMessage(msg);
						} finally{
						    // conn stays null if the URL or openConnection fails, so disconnect
						    // runs only on a connection that was actually created.
						    if(conn!=null){
						    	conn.disconnect();
						    }
						}
					}
				}).start();
			}
		});
		
		
		
		Button btnLogin=findViewById(R.id.appLogin);
		btnLogin.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText userNameEdit=findViewById(R.id.appUserName);
				EditText passwordEdit=findViewById(R.id.appPassword);
				EditText actionCode=findViewById(R.id.actionCode);
				String userName=userNameEdit.getText().toString();
				String password=passwordEdit.getText().toString();
				String code=actionCode.getText().toString();
				// Unlike the code request, there is no length check here, and an empty
				// verification code is still sent.
				if(userName==null||"".equals(userName)){
					Toast.makeText(AppModifyPassActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(password==null||"".equals(password)){
					Toast.makeText(AppModifyPassActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// If encoding throws, encodedUserName keeps whatever value it held before.
				try {
					encodedUserName=URLEncoder.encode(userName,"utf-8");
				} catch (UnsupportedEncodingException e) {
				}
				// The worker reads this field, not the local variable, when it builds the URL.
				AppModifyPassActivity.this.password=password;
				final String _actionCode=code;
				
				new Thread(new Runnable(){
					@Override
					public void run() {
						// The login token is fetched on the worker thread at request time, not
						// when the button was clicked.
						String urlStr=ApiUrls.updateInfoUrl(AppModifyPassActivity.this.password, _actionCode, encodedUserName, LoginManager.INSTANCE.getLoginInfo().getToken());
						HttpURLConnection conn = null;
						try {
							URL url=new URL(urlStr);
							conn = (HttpURLConnection) url.openConnection();
						    conn.addRequestProperty("Accept-Encoding", "gzip");
							conn.setConnectTimeout(5000);
						    conn.setRequestMethod("GET");
						    conn.connect();
						    int responseCode=conn.getResponseCode();
						    if(responseCode==HttpURLConnection.HTTP_OK){
						    	InputStream is=new GZIPInputStream(conn.getInputStream());
							    ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
							    byte[] buffer=new byte[1024];
							    int len;
							    while ((len=is.read(buffer)) != -1) {
							    	byteArrayOutputStream.write(buffer,0,len);
							    }
							    is.close();
							    byteArrayOutputStream.close();
							    String responseTxt=new String(byteArrayOutputStream.toByteArray(),"utf-8");
							    
								Message msg=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("json", responseTxt);
								bundle.putInt("type", 1);
								msg.setData(bundle);
								msg.what=12;
								handler.sendMessage(msg);
						    }else{
						    	Message msg=new Message();
								Bundle bundle=new Bundle();
								bundle.putString("json", "网络不给力，请检查网络环境");
								msg.setData(bundle);
								msg.what=0;
								handler.sendMessage(msg);
						    }
						    
						} catch (Exception e) {
							Message msg=new Message();
							Bundle bundle=new Bundle();
							bundle.putString("json", "网络不给力，请检查网络环境");
							msg.setData(bundle);
							msg.what=0;
							handler.sendMessage(msg);
						} finally{
						    if(conn!=null){
						    	conn.disconnect();
						    }
						}
					}
				}).start();
			}
			
		});
	}
	
	/**
	 * super is not called, so the framework saves no view state for this activity.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}



	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Masks each digest byte to 0..255 and zero-pads values below 0x10, so 0x0A becomes "0a". The
	 * 16 MD5 bytes give 32 lowercase hex characters. Returns null if MD5 or UTF-8 is unavailable.
	 */
	public final String md5Hex(String content){
        MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] btInput = content.getBytes("UTF-8");
	        byte[] digest = md.digest(btInput);
	        StringBuilder sb = new StringBuilder(2 * digest.length);
            for(byte b : digest) {
                if((b&0xff) < 0x10) sb.append("0");
                sb.append(Integer.toHexString(b&0xff));
            }
            return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Expects a boolean "status" and a string "msg". On success it shows a fixed text; otherwise
	 * it shows the server's msg. Bad JSON or a missing key shows nothing.
	 */
	public final void showJsonResult(String jsonResult) {
		try {
			JSONObject json=new JSONObject(jsonResult);
			boolean status=json.getBoolean("status");
			String msg=json.getString("msg");
			if(status){
				Toast.makeText(AppModifyPassActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(AppModifyPassActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {

		}
	}
	
	/**
	 * Created with no explicit looper while the activity is built on the main thread, so messages
	 * from the workers are handled there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 11:
				String rsp=msg.getData().getString("json");
				AppModifyPassActivity.this.showJsonResult(rsp);
				break;
				
			case 12://保存修改的密码
				String rspJson=msg.getData().getString("json");
				try {
					JSONObject json=new JSONObject(rspJson);
					// Here status is read as an int, with 1 meaning success, whereas case 11 reads
					// it as a boolean.
					final boolean status=json.getInt("status")==1?true:false;
					String msg2=json.getString("msg");
					// The server message is shown whether or not the save succeeded.
					Toast.makeText(AppModifyPassActivity.this, msg2, Toast.LENGTH_LONG).show();
					if(status==true){
						AppModifyPassActivity.this.onBackPressed();
						AppModifyPassActivity.this.finish();
					}
				} catch (JSONException e1) {
				}
				break;
				
			// Shows the error text the worker put in the bundle.
			case 0:
				String result=msg.getData().getString("json");
				Toast.makeText(AppModifyPassActivity.this, result, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			super.handleMessage(msg);
		}

	};

}
