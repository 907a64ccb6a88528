/*
 * Shows and edits the signed-in user's profile. fillUserInfo copies the session held by
 * LoginManager into the form, and the save button's saveUserInfo sends the edited fields through
 * RequestThread workers. The avatar moves through a chain of activity results keyed by request
 * code: a gallery pick (0) or camera capture (1) goes to cropImage, and its crop (2) goes to
 * uploadAvatar, which posts the image as Base64 from its own thread. Every reply reaches
 * messageHandler on the main thread, which shows the server message and, on success, has
 * saveLocalUserInfo write the on-screen values back into the session. The phone binding screen (3)
 * reports back through onActivityResult so the form can refresh, and a back press returns the
 * stored username and avatar URL to the caller.
 */
package com.jaldevex.install.ui.user.alilogon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jaldevex.install.data.LoginInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.xiawaninstall.tool.R;

import app.network.RequestThread;
import app.user.LoginManager;
import e.a.a.account.widget.AppFileUtil;
import e.a.a.account.widget.BirthdayPickerPopup;
import e.a.a.account.widget.BitmapBase64Encoder;
import e.a.a.account.widget.GenderPopup;
import e.a.a.account.widget.SharedPrefsManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUserInfoActivity extends Activity implements View.OnClickListener,
		GenderPopup.OnGenderSelectedListener {
	/**
	 * 1 when the stored user info allows renaming and 0 otherwise, set by fillUserInfo.
	 * saveUserInfo sends a username request only while it is 1.
	 */
	int renameFlag = 0;

	private EditText nameInput;
	private TextView phoneText;
	private ImageView phoneArrow;
	private TextView birthText;
	private RoundImageView avatarView;
	private RelativeLayout passLayout;
	private EditText nickInput;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	/**
	 * The avatar bottom sheet, rebuilt on each showAvatarSheet call. onRequestPermissionsResult
	 * dismisses it, which works because the permission requests 200 and 300 only come from this
	 * sheet's buttons.
	 */
	private BottomSheetDialog dialog;
	private GenderPopup genderPopup;
	String placeholder="";
	/**
	 * Handed unchanged to the GenderPopup constructor in onCreate.
	 */
	int pickerType = 0;

	/**
	 * Builds and shows a bottom sheet with gallery, camera and cancel actions. Each action either
	 * starts the picture flow at once or asks for permissions first, and
	 * onRequestPermissionsResult resumes the flow under the same request code.
	 */
	private void showAvatarSheet() {
		dialog = new BottomSheetDialog(this,R.style.BottomSheetEdit);

		// AppFileUtil is initialised here, before any sheet action reaches
		// AppFileUtil.getImageDir() through launchCamera, cropImage or onActivityResult.
		AppFileUtil.init();
		View sheetView = LayoutInflater.from(this).inflate(
				R.layout.popimg_dialog_layout, null);
		TextView galleryButton = sheetView.findViewById(R.id.dialog_comment_copy);
		TextView cameraButton = sheetView.findViewById(R.id.dialog_comment_jubao);
		TextView cancel = sheetView
				.findViewById(R.id.dialog_comment_cancel);
		dialog.setContentView(sheetView);
		// Clears the background of the sheet's container, so only the inflated layout's own
		// background shows.
		dialog.getWindow()
				.findViewById(R.id.design_bottom_sheet)
				.setBackgroundResource(android.R.color.transparent);
		BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
		// Measuring with 0, 0 uses unspecified specs and gives the layout its natural height.
		// Making that the peek height opens the sheet with all of its content visible.
		sheetView.measure(0, 0);
		sheetBehavior.setPeekHeight(sheetView.getMeasuredHeight());
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager mClipboardManager = (ClipboardManager) getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// The gallery pick is gated on storage permission. Without it, request 200 is
				// raised and the pick happens later in onRequestPermissionsResult. The sheet is
				// dismissed in both branches.
				if (ContextCompat.checkSelfPermission(AppUserInfoActivity.this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(AppUserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
				} else {
					Intent pickIntent = new Intent(Intent.ACTION_PICK);
					pickIntent.setType("image/*");
					// Checks that some app handles ACTION_PICK for images before starting it.
					// Starting an intent nothing resolves would throw ActivityNotFoundException,
					// so a toast is shown instead.
					if (pickIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(pickIntent, 0);
					} else {
						Toast.makeText(AppUserInfoActivity.this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
					}
				}
				dialog.dismiss();

			}
		});

		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The camera needs both camera and storage permission. If either is missing, both
				// are requested under 300, and the sheet stays open until
				// onRequestPermissionsResult dismisses it.
				if (ContextCompat.checkSelfPermission(AppUserInfoActivity.this, Manifest.permission.CAMERA)
						== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(AppUserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					dialog.dismiss();
					// 调用摄像头
					launchCamera();
				} else {
					ActivityCompat.requestPermissions(AppUserInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
				}

			}
		});

		// 取消
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * The body is empty, so nothing is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void launchCamera() {
		Uri imageUri;
		// onActivityResult case 1 rebuilds this same path to find the photo, so the two names must
		// stay equal.
		File file = new File(AppFileUtil.getImageDir(), "user_head_icon.jpg");
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			imageUri = FileProvider.getUriForFile(AppUserInfoActivity.this, getPackageName() + ".xwFileProvider"
					, file);
		} else {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imageUri = Uri.fromFile(file);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Binds the views and wires their listeners. fillUserInfo runs last because it writes into
	 * every field bound here.
	 */
	private void initViews() {

		avatarView = findViewById(R.id.iv_image);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvatarSheet();
			}
		});

		phoneArrow = findViewById(R.id.iv_phone_right);
		phoneArrow.setOnClickListener(this);
		RelativeLayout phoneRow = findViewById(R.id.iv_line_user_phone);
		phoneRow.setOnClickListener(this);
		passLayout = findViewById(R.id.iv_line_user_pass);
		passLayout.setOnClickListener(this);
		nameInput = findViewById(R.id.iv_user_name);
		nickInput = findViewById(R.id.iv_user_name2);
		birthText = findViewById(R.id.iv_user_date);
		phoneText = findViewById(R.id.iv_user_phone);
		maleRadio = findViewById(R.id.radiomale);
		femaleRadio = findViewById(R.id.radioremale);

		// The two radio buttons are kept exclusive by hand: checking one clears the other, and
		// unchecking leaves both clear, which saveUserInfo sends as sex 0.
		maleRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (maleRadio.isChecked()) {
					femaleRadio.setChecked(false);
				}
			}
		});

		// Logging out clears the stored session, then finishes with RESULT_OK so the caller can
		// tell it apart from a back press, which returns result 1.
		findViewById(R.id.esc_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.INSTANCE.clearSession(AppUserInfoActivity.this);
				setResult(RESULT_OK);
				finish();
			}
		});

		femaleRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (femaleRadio.isChecked()) {
					maleRadio.setChecked(false);
				}
			}
		});

		birthText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A final array lets the listener below store into it from inside the anonymous
				// class. Only indexes 0 and 1 are written.
				final String[] birthday = new String[10];
				String birthTextString =birthText.getText().toString();
				String year = "1985";
				String month = "1";
				String day = "1";
				String[] birth;
				// An empty date or 0000-00-00 keeps the picker's start at 1985-1-1. Otherwise text
				// such as 1990-07-15 splits into year 1990, month 07 and day 15.
				if (!birthTextString.equals("") && !birthTextString.equals("0000-00-00")
						&& (birth = birthTextString.split("-")).length != 0){
					year = birth[0];
					month = birth[1];
					day = birth[2];
				}

				BirthdayPickerPopup birthdayTimePickerPopup
						= new BirthdayPickerPopup(AppUserInfoActivity.this,
						year,month,day);
				//设置弹出窗体动画效果
				birthdayTimePickerPopup.setAnimationStyle(R.style.popWindow_anim_style);
				birthdayTimePickerPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				//显示窗口
				birthdayTimePickerPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0); //设置layout在PopupWindow中显示的位置

				// The listener is attached after showAtLocation, which still works because it is
				// only called when the user confirms a date.
				birthdayTimePickerPopup.setOnBirthdayChangeListener(new BirthdayPickerPopup.OnBirthdayChangeListener() {
					@Override
					public void onBirthdayChanged(String year,String month,String day) {
						Toast.makeText(AppUserInfoActivity.this,year+"-"+month+"-"+day,Toast.LENGTH_LONG).show();
						// Each picker value loses its last character before display, so a
						// five-character value keeps its first four. birthday[0] holds the raw
						// values and birthday[1] the trimmed ones. The trimmed text in birthText
						// is what saveUserInfo sends and saveLocalUserInfo stores.
						String shownYear = year.substring(0, year.length() - 1);
						String shownMonth = month.substring(0, month.length() - 1);
						String shownDay = day.substring(0, day.length() - 1);
						birthday[0] = year+"-"+month+"-"+day;
						birthday[1] = shownYear+"-"+shownMonth+"-"+shownDay;
						birthText.setText(birthday[1]);
					}
				});
			}
		});
		findViewById(R.id.line9);
		fillUserInfo();

	}

	/**
	 * Copies the stored session into the form. It runs from initViews and again after the phone
	 * binding screen answers 1 or 2, so a changed mobile number shows.
	 */
	public void fillUserInfo() {
		LoginInfo user = LoginManager.INSTANCE.getLoginInfo();

		nameInput.setText(user.getUserInfo().getUsername());
		nickInput.setText(user.getUserInfo().getNickname());
		// Both Glide caches are skipped, so each load fetches the avatar afresh instead of reusing
		// an image cached under the same URL.
		Glide.with(this).load(user.getUserInfo().getAvatar())
				.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)).into(avatarView);
		// Sex is coded 1 for male and 2 for female; any other value leaves both buttons clear.
		// saveUserInfo and saveLocalUserInfo use the same coding.
		if(user.getUserInfo().getSex()==1){
			maleRadio.setChecked(true);
		}else if(user.getUserInfo().getSex()==2){
			femaleRadio.setChecked(true);
		}
		else{
			maleRadio.setChecked(false);
			femaleRadio.setChecked(false);
		}
		birthText.setText(user.getUserInfo().getBirth());
		phoneText.setText(user.getUserInfo().getMobile());
		// When renaming is not allowed, the name field is made unfocusable, takes no input and
		// turns grey. The else branch of this check is the only place the field changes.
		if (user.getUserInfo().getCouldRename()) {
			renameFlag = 1;
		} else {
			renameFlag = 0;
			// 不能修改用户名
			nameInput.setCursorVisible(false);
			nameInput.setFocusable(false);
			nameInput.setFocusableInTouchMode(false);
			nameInput.setInputType(InputType.TYPE_NULL);
			nameInput.setTextColor(Color.GRAY);

		}
	}

	/**
	 * Always sends the profile fields as request 1. While renaming is allowed and the name differs
	 * from the stored one, it also sends the name as request 3. Both threads report to
	 * messageHandler, so the two replies can arrive in either order, and each is saved separately
	 * under its own code.
	 */
	public void saveUserInfo() {
		String username = ((EditText) findViewById(R.id.iv_user_name)).getText()
				.toString();
		String nickname = nickInput.getText().toString();
		String birth = birthText.getText().toString();
		// Sex stays 0 when neither radio button is checked.
		int sex = 0;
		if (maleRadio.isChecked()) {
			sex = 1;
		} else if (femaleRadio.isChecked()) {
			sex = 2;
		}
		RequestThread infoRequest = new RequestThread(messageHandler);
		if (renameFlag == 1) {
			LoginManager loginManager = LoginManager.INSTANCE;
			infoRequest.prepareUserInfo(1, loginManager.getLoginInfo().getToken(), nickname, sex, birth);

			// An unchanged name sends no request 3, so the server is only asked to rename when
			// there is something to rename.
			if (!username.equals(loginManager.getLoginInfo().getUserInfo().getUsername()))
			{
				// 重名
				RequestThread usernameRequest = new RequestThread(messageHandler);
				usernameRequest.prepareUsername(3, loginManager.getLoginInfo().getToken(), username);
				usernameRequest.start();
			}

		} else {
			LoginManager loginManager = LoginManager.INSTANCE;
			infoRequest.prepareUserInfo(1, loginManager.getLoginInfo().getToken(), nickname, sex, birth);
		}
		infoRequest.start();

	}

	/**
	 * Builds a new session from the stored one, with the values on screen that the accepted request
	 * sent (what: 1 the profile fields, 3 the username; the avatar upload, 2, sends none), then
	 * saves it.
	 */
	public void saveLocalUserInfo(int what) {
		LoginManager loginManager = LoginManager.INSTANCE;
		LoginInfo info = loginManager.getLoginInfo();
		String username = ((EditText) findViewById(R.id.iv_user_name)).getText()
				.toString();
		String nickname = nickInput.getText().toString();
		String birth = birthText.getText().toString();
		int sex = 0;
		if (maleRadio.isChecked()) {
			sex = 1;
		} else if (femaleRadio.isChecked()) {
			sex = 2;
		}

		// The values are read from the screen when the reply arrives, not when the request was
		// sent. Edits made while a request is in flight are therefore the ones stored.
		LoginInfo.UserInfo userInfoObj = info.getUserInfo();
		// Only the fields the accepted request sent are replaced. For example, what 3 changes just
		// the username, and what 2 copies every field unchanged, the avatar included.
		LoginInfo.UserInfo updatedUserInfo = userInfoObj
				.copy(what == 3 ? username : userInfoObj.getUsername(), what == 1 ? nickname : userInfoObj.getNickname(), userInfoObj.getUid(), userInfoObj.getAvatar(),
						userInfoObj.getMobile(), what == 1 ? birth : userInfoObj.getBirth(), what == 1 ? sex : userInfoObj.getSex(), userInfoObj.getCouldRename());
		// Script and token are carried over unchanged; only the user part is replaced.
		LoginInfo updatedInfo = info.copy(info.getScript(), info.getToken(), updatedUserInfo);
		loginManager.saveSession(AppUserInfoActivity.this, updatedInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// the phone binding screen (3) answers with its own result codes, 1 and 2
		if (resultCode == RESULT_OK || requestCode == 3) {

			// Request codes chain into each other. A gallery pick (0) or camera photo (1) goes to
			// cropImage, whose result (2) goes to uploadAvatar.
			switch (requestCode) {
				// For a gallery pick, AppFileUtil resolves the returned intent to a URI, which is
				// handed to the cropper.
				case 0:
					// 调用方法裁剪图片
					cropImage(AppFileUtil.getUriFromIntent(this, data));
					break;

				case 1:
					// The capture wrote to the file given in launchCamera, so its URI is rebuilt
					// the same way here rather than read from the result intent.
					File photoFile = new File(AppFileUtil.getImageDir(), "user_head_icon.jpg");
					// 调用方法裁剪图片
					Uri uri;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uri = FileProvider.getUriForFile(AppUserInfoActivity.this, getPackageName() + ".xwFileProvider"
								, photoFile);
					} else {
						uri = Uri.fromFile(photoFile);
					}
					cropImage(uri);
					break;

				case 2:
					// The cropper wrote to crop.jpg through the file URI set in cropImage, so that
					// same file is read back.
					File cropFile = new File(AppFileUtil.getImageDir(), "crop.jpg");
					// 图片上传
					uploadAvatar(Uri.fromFile(cropFile));
					break;

				case 3:
					// 绑定或解绑手机后返回刷新
					if (resultCode == 1 || resultCode == 2) {
						fillUserInfo();
					}

					// After refreshing, an answer of 2 reopens the binding screen with the same
					// request code. The cycle repeats until that screen answers something else.
					if (resultCode == 2) {
						Intent bindphone = new Intent();
						bindphone.setClass(AppUserInfoActivity.this, AppBindPhoneActivity.class);
						startActivityForResult(bindphone, 3);
					}

			}

		}
	}

	/**
	 * Returns result 1 with the stored username and avatar URL. Values saved by saveLocalUserInfo
	 * therefore reach the caller, whereas the title bar's left button only finishes and sets no
	 * result.
	 */
	@Override
	public void onBackPressed() {
		Intent exit = new Intent();
		Bundle extras = new Bundle();
		extras.putString("username", LoginManager.INSTANCE.getLoginInfo().getUserInfo().getUsername());
		extras.putString("url", LoginManager.INSTANCE.getLoginInfo().getUserInfo().getAvatar());
		exit.putExtras(extras);
		setResult(1, exit);
		super.onBackPressed();
		finish();
	}

	/**
	 * Deletes any earlier crop.jpg, then asks a crop activity for a square 150 by 150 JPEG written
	 * to that file rather than returned in the intent. The result comes back as request 2.
	 */
	public void cropImage(Uri uri) {
		// 设置图片的保存路径
		File cropFile = new File(AppFileUtil.getImageDir(), "crop.jpg");
		try {
			if (cropFile.exists()) {
				cropFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Uri outputUri = Uri.fromFile(cropFile);

		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		// From Android N the input can be a FileProvider content URI, as in the camera case, so
		// the cropper is granted read and write access to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 150);
		cropIntent.putExtra("outputY", 150);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("return-data", false);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropIntent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(cropIntent, 2);
	}

	/**
	 * The body is empty, so a choice made in genderPopup changes nothing. The radio buttons alone
	 * set the sex that is saved.
	 */
	@Override
	public void onGenderSelected(int selectGender) {

	}

	/**
	 * Whether or not a phone number is shown, the phone row and its arrow open the binding screen
	 * under request 3, whose answers onActivityResult handles. The password row opens its screen
	 * without expecting a result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_phone_right:
			case R.id.iv_line_user_phone:
				if (!phoneText.getText().toString().equals("")) {
					Intent bindphone = new Intent();
					bindphone.setClass(AppUserInfoActivity.this, AppBindPhoneActivity.class);
					startActivityForResult(bindphone, 3);
				} else {
					Intent bindphone = new Intent();
					bindphone.setClass(AppUserInfoActivity.this, AppBindPhoneActivity.class);
					startActivityForResult(bindphone, 3);
				}
				break;

			case R.id.iv_line_user_pass:
				Intent modifyPass = new Intent();
				modifyPass.setClass(AppUserInfoActivity.this, AppModifyPassActivity.class);
				startActivity(modifyPass);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_userinfo_layout);
		// The user_info store is opened first because uploadAvatar writes and reads the avatar
		// file path there.
		SharedPrefsManager.openStore("user_info");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveUserInfo();
			}


		});
		// The popup is created before initViews, and its selections come back through
		// onGenderSelected.
		genderPopup = new GenderPopup(this, pickerType);
		genderPopup.setOnGenderSelectedListener(this);
		initViews();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, the
	 * main thread. Toasts and view updates are therefore allowed here. Replies to request 1 and
	 * request 3 report success as status 1, and replies to request 2 as boolean true. A message
	 * with what 0, which uploadAvatar sends on failure, matches no case and shows nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String json;
			JSONObject jsonObject;
			switch (msg.what) {
				case 1:
					json = msg.getData().getString("json");
					try {
						// A reply that is not valid JSON, or lacks status or msg, lands in the
						// empty catch, so no toast is shown and nothing is saved.
						jsonObject = new JSONObject(json);
						int state = jsonObject.getInt("status");
						String message = jsonObject.getString("msg");

						Toast.makeText(AppUserInfoActivity.this, message,
								Toast.LENGTH_LONG).show();
						if (state == 1) {
							// ok
							// 更新本地缓存信息
							saveLocalUserInfo(1);

						}
					} catch (JSONException e) {
					}
					break;
				case 2:
					json = msg.getData().getString("json");
					try {
						jsonObject = new JSONObject(json);
						boolean state = jsonObject.getBoolean("status");
						String message = jsonObject.getString("msg");

						Toast.makeText(AppUserInfoActivity.this, message,
								Toast.LENGTH_LONG).show();
						if (state == true) {
							// 更新本地缓存信息
							saveLocalUserInfo(2);
							// Reloads the avatar URL from the session after a 1000 ms delay,
							// skipping both Glide caches so the image is fetched again.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Glide.with(AppUserInfoActivity.this).load(LoginManager.INSTANCE.getLoginInfo().getUserInfo().getAvatar())
													.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
															.skipMemoryCache(true)).into(avatarView);
										}
									}
									,1000);
						}
					} catch (JSONException e) {
					}
					break;

				// The username reply follows the same rules as request 1. On success only the
				// stored username changes.
				case 3:
					json = msg.getData().getString("json");
					try {
						jsonObject = new JSONObject(json);
						int state = jsonObject.getInt("status");
						String message = jsonObject.getString("msg");

						Toast.makeText(AppUserInfoActivity.this, message,
								Toast.LENGTH_LONG).show();
						if (state == 1) {
							// ok
							// 更新本地缓存信息
							saveLocalUserInfo(3);

						}
					} catch (JSONException e) {
					}
					break;

			}
		}
	};

	// 头像上传函数
	public void uploadAvatar(Uri imageUri) {
		// Steps in order: decode the crop, save it as Icon/user_head_icon.jpg and record that path
		// in the store, then decode the recorded file again, Base64-encode it, and post it as a
		// form from a background thread.
		if (imageUri == null) {
			return;
		}

		// 解析
		Bitmap bitmap = null;
		try {
			// If the stream cannot be opened, bitmap stays null and compress below throws inside
			// the try, which the catch absorbs, so no file is written.
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(imageUri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 写文件到内存卡
		String sdStatus = Environment.getExternalStorageState();
		// The image is written only while external storage is mounted; otherwise the second
		// mounted check also fails and nothing is uploaded.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			String path = AppFileUtil.getImageDir();
			File dirs = new File(path, "Icon");
			String fileName = "user_head_icon.jpg";
			if (!dirs.exists()) {
				dirs.mkdirs();
			} // 文件夹处理完了

			// 文件处理
			FileOutputStream out = null;
			File file = new File(dirs, fileName);

			// The path is recorded before the write. The existence check further down is what
			// stops an upload when the write failed.
			SharedPrefsManager.putValue("user_head_uri", file.getPath());

			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// 上传文件
		String status2 = Environment.getExternalStorageState();
		if (status2.equals(Environment.MEDIA_MOUNTED)) {
			String path = SharedPrefsManager.getValue("user_head_uri");
			File file2 = new File(path);
			// Without the saved file there is nothing to encode, so the upload is skipped
			// silently.
			if (!file2.exists()) {
				return;
			}

			bitmap = BitmapFactory.decodeFile(path);
			final String avatarBase64 = BitmapBase64Encoder.encode(bitmap);

			// The HTTP call blocks, so it runs off the main thread, and its outcome reaches the UI
			// only through messageHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {

					HttpClient httpclient = new DefaultHttpClient();
					String userToken = LoginManager.INSTANCE.getLoginInfo().getToken();
					try {
						URLEncoder.encode(userToken, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}

					BasicNameValuePair token = new BasicNameValuePair("token",
							userToken);

					BasicNameValuePair file = new BasicNameValuePair("img", avatarBase64);

					BasicNameValuePair from = new BasicNameValuePair("from",
							"feedearn");

					BasicNameValuePair action = new BasicNameValuePair("action",
							"avatar");

					// The form sends the token, the Base64 image under img, and two fixed fields,
					// from and action, that mark the request as an avatar upload.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(token);
					params.add(file);
					params.add(from);
					params.add(action);
					HttpEntity entity = null;
					try {
						entity = new UrlEncodedFormEntity(params);
						HttpPost httpPost = new HttpPost("https://i.userapi.example/api.html");

						httpPost.setEntity(entity);
						HttpResponse response = httpclient.execute(httpPost);

						// A null response is reported as what 0, the same code used for
						// exceptions, which messageHandler leaves unhandled.
						if (response == null) {
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("json", "发送失败，请检查网络");
							msg.setData(data);
							msg.what = 0;
							messageHandler.sendMessage(msg);
						} else {
							// An HTTP 200 reply is passed on to the handler; any other status is
							// reported as a failure, like an exception below.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String json = EntityUtils.toString(
										response.getEntity(), "utf-8");

								Message msg = new Message();
								Bundle data = new Bundle();
								data.putString("json", json);
								msg.setData(data);
								msg.what = 2;
								messageHandler.sendMessage(msg);
							} else {
								throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
							}
						}

					} catch (Exception e1) {
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("json", "发送失败，请检查网络");
						msg.setData(data);
						msg.what = 0;
						messageHandler.sendMessage(msg);
					}

				}

			}).start();
		}

	}

	/**
	 * Resumes the sheet action that requested permission: 200 starts the gallery pick and 300
	 * starts the camera. Only grantResults[0] is checked, so for 300 the camera grant alone
	 * decides, and the sheet is dismissed either way.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 200: {
				// 通过requestCode来识别是否同一个请求
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 用户同意授权
					dialog.dismiss();
					Intent pickIntent = new Intent(Intent.ACTION_PICK);
					pickIntent.setType("image/*");
					if (pickIntent.resolveActivity(getPackageManager()) != null) {
						startActivityForResult(pickIntent, 0);
					} else {
						Toast.makeText(AppUserInfoActivity.this, "未找到图片查看器", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 用户拒绝授权
					dialog.dismiss();
				}
				return;

			}
			case 300: {
				// 通过requestCode来识别是否同一个请求
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// 用户同意授权
					dialog.dismiss();
					// 调用摄像头
					launchCamera();
				} else {
					// 用户拒绝授权
					dialog.dismiss();
				}
				return;

			}
		}
	}

}
