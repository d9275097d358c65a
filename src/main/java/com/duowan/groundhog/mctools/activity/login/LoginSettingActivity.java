/*
 * Lets a newly signed-in user choose a nickname and profile picture before login finishes. The
 * starting avatar comes from intent extras: a third-party URL is downloaded, saved, cut to a
 * circle and shown, and then the handler triggers loadUserProfile; otherwise a plain head URL is
 * displayed. Picking a photo runs a chain of request codes through onActivityResult: an album pick
 * (1) or a camera shot (2) leads to cropPhoto, and the crop result (3) triggers loadUserProfile.
 * The complete button checks the nickname's characters and weighted length, then submitNickname
 * sends it and, on success, stores the user and starts the activity for the login-success action.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.widget.actionsheet.ActionSheet;
import com.selbezo.app.widget.actionsheet.ActionSheetCallbacks;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.StatisticsUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginSettingActivity extends BaseActionBarActivity {
	EditText nicknameEdit;
	String nickname;
	ImageView profileImage;
	Button completeButton;
	/**
	 * Avatar last shown; it is replaced by its circular version before display.
	 */
	Bitmap profileBitmap;
	/**
	 * Crop result decoded under request code 3.
	 */
	Bitmap pendingBitmap;
	ActionSheet actionSheet;
	/**
	 * Text before the latest edit, saved by beforeTextChanged so afterTextChanged can revert an
	 * over-long nickname.
	 */
	CharSequence previousText;
	/**
	 * Avatar URL from the intent; loadUserProfile overwrites it with the server's avatar URL after
	 * a successful refresh.
	 */
	String headUrl;
	/**
	 * Name passed in by the intent; it prefills the field, and submitting it unchanged just
	 * finishes the activity.
	 */
	String username;
	String thirdPartyHeadUrl;
	/**
	 * Built on the thread that creates the activity, so message 5 runs loadUserProfile on that
	 * thread's looper; the third-party avatar callback sends it once the picture is in place.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				loadUserProfile();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_next);
		setTitleText(getString(R.string.user_login_setting));
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		profileImage = (ImageView) findViewById(R.id.user_profile);
		headUrl = getIntent().getStringExtra("headurl");
		username = getIntent().getStringExtra("username");
		thirdPartyHeadUrl = getIntent().getStringExtra("thirdHeadUrl");
		nicknameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Weighted length, in which CJK ideographs count double; for example 13 ideographs
				// weigh 26, over the limit of 24, so the edit is undone. The setText below
				// re-enters this watcher with the restored text.
				int length = countNicknameLength(s);
				if (length > 24) {
					nicknameEdit.setText(previousText);
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip_more),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (!StringUtil.isEmpty(thirdPartyHeadUrl)) {
			// The third-party URL wins over headurl when both are given, and the bitmap goes to
			// saveBitmapAsJpeg under the name "profile" before it is cut to a circle.
			ImageLoader.displayIntoTarget(this, thirdPartyHeadUrl, new ImageLoader.BitmapTarget() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					if (bitmap != null) {
						LogBuffer.getInstance().append("loginbyqq", "get qq profile -onBitmapLoaded bitmap != null");
						LogBuffer.getInstance().flush();
						profileBitmap = bitmap;
						McLauncherUtil.saveBitmapAsJpeg(profileBitmap, "profile");
						profileBitmap = McLauncherUtil.toCircleBitmap(profileBitmap);
						McLauncherUtil.setImageBitmap(profileImage, profileBitmap);
						// The account is refreshed only after the new picture has been saved and
						// shown.
						handler.sendEmptyMessage(5);
					} else {
						LogBuffer.getInstance().append("loginbyqq",
								"get qq profile -onBitmapLoaded bitmap == null");
						LogBuffer.getInstance().flush();
						Toast.makeText(getApplicationContext(), R.string.user_setting_get_qq_profile_fail, Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onBitmapFailed(Drawable drawable) {
				}

				@Override
				public void onPrepareLoad(Drawable drawable) {
				}
			});
		} else if (!StringUtil.isEmpty(headUrl)) {
			// Used only when no third-party URL was given.
			ImageLoader.displayImage(this, headUrl, profileImage,null);
		}
		if (!StringUtil.isEmpty(username)) {
			nicknameEdit.setText(username);
		}
		profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoPicker();
			}
		});
		findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoPicker();
			}
		});
		completeButton = (Button) findViewById(R.id.login_setting_complete);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCompleteClick();
			}
		});
	}

	/**
	 * Treats null or empty as valid and leaves the emptiness check to the caller. Otherwise the
	 * whole text must be ASCII letters, digits or CJK ideographs in U+4E00 to U+9FA5, so "ab 12"
	 * fails on its space. On failure it shows the rule toast itself.
	 */
	protected boolean validateNickname(CharSequence charSequence) {
		if (charSequence != null && !"".equals(charSequence)) {
			String chinesePatten = "^[a-zA-Z0-9\u4E00-\u9FA5]+$";
			Pattern p = Pattern.compile(chinesePatten);
			Matcher m = p.matcher(charSequence);
			if (m.matches()) {
				return true;
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_input_rule),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			return true;
		}
	}

	/**
	 * Tests one char at a time and counts each CJK ideograph as 2 and every other char as 1; for
	 * example two letters plus two ideographs give 1+1+2+2 = 6, the minimum onCompleteClick
	 * accepts. Null or empty gives 0.
	 */
	protected int countNicknameLength(CharSequence charSequence) {
		if (charSequence != null && !"".equals(charSequence)) {
			int length = 0;
			String chinesePatten = "[\u4E00-\u9FA5]";
			Pattern p = Pattern.compile(chinesePatten);
			for (int i = 0; i < charSequence.length(); i++) {
				CharSequence charChar = "" + charSequence.charAt(i);
				Matcher m = p.matcher(charChar);
				if (m.matches()) {
					length += 2;
				} else {
					length++;
				}
			}
			return length;
		} else {
			return 0;
		}
	}

	/**
	 * Item 0 starts the camera, which writes to mctools/user/mc_box_tmp, under request code 2;
	 * item 1 opens the image picker under request code 1. Both results are read in
	 * onActivityResult. If no app can handle the intent, the error is ignored, and the sheet is
	 * dismissed either way.
	 */
	protected void showPhotoPicker() {
		actionSheet = new ActionSheet(this);
		actionSheet.showItems(new String[] { getResources().getString(R.string.take_picture),
				getResources().getString(R.string.pick_from_album) }, new ActionSheetCallbacks.ItemSelectListener<Integer>() {
			@Override
			public void onItemSelected(Integer index) {
				if (index.intValue() == 0) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File savePath = new File(android.os.Environment.getExternalStorageDirectory(), "mctools/user");
					// Creates the folder so the camera has a place to write the full image.
					if (!savePath.exists()) {
						savePath.mkdirs();
					}
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(savePath, "mc_box_tmp")));
					try {
						startActivityForResult(cameraIntent, 2);
					} catch (ActivityNotFoundException anf) {

					}
				} else if (index.intValue() == 1) {
					Intent albumIntent = new Intent("android.intent.action.PICK", null);
					albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					try {
						startActivityForResult(albumIntent, 1);
					} catch (ActivityNotFoundException anf) {

					}
				}
				actionSheet.dismiss();
			}
		});
	}

	/**
	 * Sends the nickname as a key/value pair in params. The callback is dropped once the activity
	 * is finishing, through isCancelled and the check at the start of each handler.
	 */
	private void submitNickname(String nickname) {
		if (!NetToolUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
			return;
		}
		Object[] params = { "nickName", nickname };
		ServiceRegistry.getAccountService().loginWithFlag(false, new ValueCallback2<LoginRespone>() {
					@Override
					public boolean isCancelled() {
						return isFinishing();
					}

					@Override
					public void onSuccess2(LoginRespone respone) {
						if (isFinishing()) {
							return;
						}
						try {
							if (respone == null) {
								Toast.makeText(getApplicationContext(),
										getResources().getString(R.string.user_login_setting_fail), Toast.LENGTH_SHORT).show();
								return;
							}
							// Any non-null response re-enables the button before its code is
							// checked, so a name the server rejects can be sent again.
							completeButton.setClickable(true);
							completeButton.setText(getString(R.string.online_regist_finish_btn));
							// Code 200 with a user present counts as success; any other code shows
							// the server's message.
							if (respone.getCode() == 200) {
								if (respone != null && respone.getResult() != null && respone.getResult().getUserSimple() != null) {
									com.selbezo.model.entity.loginentity.UserInfo userSimple = respone.getResult().getUserSimple();
									saveUserInfo(userSimple);
									Map<String, String> map = new HashMap<String, String>();
									map.put("loginType", MyApplication.getInstance().getLoginType());
									StatisticsUtil.onEvent(LoginSettingActivity.this, "user_login_sucess", map);
									Intent intent = new Intent("com.duowan.groundhog.mctools.loginsuc");
									intent.putExtra("loginRespone", respone);
									// Hands the full response to whichever activity handles the
									// login-success action, then closes this screen.
									startActivity(intent);
									finish();
								}
							} else {
								Toast.makeText(getApplicationContext(), respone.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int i, String s) {
						if (isFinishing()) {
							return;
						}
						// On a transport failure only the button is restored; no message is shown.
						completeButton.setClickable(true);
						completeButton.setText(getResources().getString(R.string.online_regist_finish_btn));
					}
				},
				params);

	}

	/**
	 * Refreshes the logged-in account with no parameters. On code 200 it shows the server message,
	 * loads the returned avatar URL as a circle and stores the user. It runs after a third-party
	 * avatar is saved and after a crop finishes.
	 */
	private void loadUserProfile() {
		if (!NetToolUtil.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
			return;
		}
		ServiceRegistry.getAccountService().refreshLoginWithFlag(false, new ValueCallback2<LoginRespone>() {
					@Override
					public boolean isCancelled() {
						return isFinishing();
					}

					@Override
					public void onSuccess2(LoginRespone respone) {
						if (isFinishing()) {
							return;
						}
						if (respone == null) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_fail),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (respone.getCode() == 200) {
							Toast.makeText(getApplicationContext(), respone.getMsg(), Toast.LENGTH_SHORT).show();
							headUrl = respone.getResult().getUserSimple().getAvatarUrl();
							ImageLoader.displayIntoTarget(LoginSettingActivity.this, headUrl, new ImageLoader.BitmapTarget() {
								@Override
								public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
									if (bitmap != null) {
										profileBitmap = bitmap;
										profileBitmap = McLauncherUtil.toCircleBitmap(profileBitmap);
										McLauncherUtil.setImageBitmap(profileImage, profileBitmap);
									}
								}

								@Override
								public void onBitmapFailed(Drawable drawable) {
								}

								@Override
								public void onPrepareLoad(Drawable drawable) {
								}
							});
							// The user is stored at once; the avatar load above finishes later in
							// its own callback.
							saveUserInfo(respone.getResult().getUserSimple());
						} else {
							Toast.makeText(getApplicationContext(), respone.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int i, String s) {
						if (isFinishing()) {
							return;
						}
						Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
					}
				}, new Object[0]);
	}

	/**
	 * Checks run in this order: blank text, a name unchanged from the intent's username, allowed
	 * characters, then a weighted length of the trimmed text from 6 to 24. For example, four
	 * letters weigh 4, which is below 6, so only a toast appears. Only a name that passes every
	 * check is submitted.
	 */
	protected void onCompleteClick() {
		nickname = nicknameEdit.getText().toString();
		if (nickname == null || nickname.trim().length() < 1) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_input_nickname),
					Toast.LENGTH_SHORT).show();
			nicknameEdit.setFocusable(true);
			nicknameEdit.requestFocus();
		} else {// correct input
			// An unchanged name skips validation and the server call.
			if (nickname.equals(username)) {
				this.finish();
				return;
			}
			// Runs on the untrimmed text, so surrounding spaces fail the character rule.
			boolean validate = validateNickname(nickname);
			if (!validate) {
				nicknameEdit.setFocusable(true);
				nicknameEdit.requestFocus();
				return;
			}
			int length = countNicknameLength(nickname.trim());
			if (length < 6) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip_less),
						Toast.LENGTH_SHORT).show();
			} else if (length > 24) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip_more),
						Toast.LENGTH_SHORT).show();
			} else if (length >= 6 && length <= 24) {
				// The button stays disabled until a callback re-enables it, so a second tap cannot
				// send again while the request runs.
				completeButton.setText(getResources().getString(R.string.user_registering));
				completeButton.setClickable(false);
				submitNickname(nickname.trim());
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The request codes come from this class: 1 is an album pick, 2 a camera shot and 3 a crop.
	 */
	@Override
	public void onActivityResult(int mode, int resultCode, Intent data) {
		// 0 is RESULT_CANCELED, so a cancelled picker, camera or crop does nothing.
		if (resultCode == 0) {
			return;
		}
		switch (mode) {
			case 1:
				if (data != null && data.getData() != null) {
					cropPhoto(data.getData());
				}
				break;
			case 2:
				// The camera wrote to the path set in showPhotoPicker. The image is added to the
				// media store so the crop activity receives a content URI.
				File fileSource = new File(Environment.getExternalStorageDirectory(), "mctools/user/mc_box_tmp");
				if (!fileSource.exists()) {
					return;
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(fileSource.getAbsolutePath());
					if (bitmap == null) {
						return;
					}
					String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
					if (!StringUtil.isEmpty(url)) {
						cropPhoto(Uri.parse(url));
					}
				}
				break;
			case 3:
				// cropPhoto told the crop activity to write its output here.
				File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/profile");
				if (!file.exists()) {
					ToastUtil.showToast(getApplicationContext(), "头像设置失败");
					return;
				} else {
					pendingBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (pendingBitmap == null) {
						return;
					}
					// The account is refreshed only once a readable crop result exists.
					loadUserProfile();
				}
				break;
		}
		super.onActivityResult(mode, resultCode, data);
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 150 by 150 and written to
	 * mctools/user/profile. Because return-data is false, the image arrives as that file and not
	 * in the result intent. Request code 3 brings control back to onActivityResult.
	 */
	public void cropPhoto(Uri uri) {
		File savePath = new File(android.os.Environment.getExternalStorageDirectory(), "mctools/user");
		// The output folder must exist before the crop app writes the file.
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/profile")));
		intent.putExtra("return-data", false);
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			// no app can handle the crop intent; ignored
		}
	}

	/**
	 * Stores the user on the MyApplication singleton.
	 */
	protected void saveUserInfo(UserInfo userInfo) {
		MyApplication application = MyApplication.getInstance();
		application.setUserInfo(userInfo);
		application.setUserInfo(application.getUserData());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
