/*
 * Shows and edits the logged-in user's profile: avatar, nickname, signature, sex, an account entry
 * and a QR card. When a UserInfo extra is passed in, it shows that user's profile read-only
 * instead. onCreate reads the intent extras, fills the screen through refreshUserInfo and
 * refreshes the cached account through syncUserSimple. In a gift mode it then opens the nickname
 * editor or avatar picker straight away. An avatar change runs as a chain of activity results: the
 * camera (request 2) or gallery (request 1) result goes to cropAvatar, and the crop result
 * (request 3) is decoded and sent by uploadAvatar. Each successful edit stores the returned user
 * in MyApplication through saveUserInfo, while nicknameMode, profileMode and giftId carry a gift
 * ticket into the request parameters.
 */
package com.duowan.groundhog.mctools.activity.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.comment.RoundedCornerTransform;
import com.duowan.groundhog.mctools.activity.mine.MyCardActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.vip.EnumsCardStatus;
import com.duowan.groundhog.mctools.activity.vip.VipPayActivity;
import com.google.zxing.WriterException;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.QrCodeUtil;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.actionsheet.ActionSheet;
import com.selbezo.app.widget.actionsheet.ActionSheetCallbacks;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.loginentity.LoginRespone;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.loginentity.UserSimple;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Row clicks reach onClick only on the own-profile path, because refreshUserInfo registers this
 * activity as the listener in that branch alone.
 */
public class UserSettings extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Besides showing the avatar, its current drawable supplies the logo that showShareQrCode puts
     * into the QR code and passes to the card screen.
     */
    ImageView avatarView;
    TextView nicknameView;
    TextView signatureView;
    TextView sexView;
    /**
     * Bitmap shown after a local avatar change; applyNewAvatar recycles it when a newer bitmap has
     * been set successfully.
     */
    Bitmap avatarBitmap;
    /**
     * Cropped avatar decoded in the request 3 result and waiting for upload; applyNewAvatar rounds
     * it and turns it into avatarBitmap.
     */
    Bitmap newAvatarBitmap;
    /**
     * Last sheet opened by showLogoutSheet or showAvatarPicker, held so the item listeners and
     * onDestroy can dismiss it.
     */
    ActionSheet actionSheet;
    /**
     * Raw nickname dialog text captured at confirm, before trimming; updateNickname receives the
     * trimmed form.
     */
    String nickname;
    /**
     * Snapshot written by beforeTextChanged in every edit-dialog watcher and restored by
     * afterTextChanged when an edit goes over the width limit, which undoes the last keystroke or
     * paste.
     */
    CharSequence previousText;
    /**
     * EditText of the most recently opened edit dialog, shared by that dialog's watcher and its
     * confirm handler.
     */
    EditText inputEdit;
    /**
     * Set by startForNicknameGift: it bypasses the nickname time limit in onClick and adds the
     * ticket to the request. The first success callback of updateNickname clears it.
     */
    boolean nicknameMode;
    /**
     * Set by startForProfileGift: it bypasses the avatar time limit and sends the ticket through
     * profileTicketParams. The first success callback of uploadAvatar clears it.
     */
    boolean profileMode;
    /**
     * Ticket id from the gift entry points, -1 when none was given. It is sent as ticketId and
     * reported as used on success.
     */
    long giftId;

    /***
     * 入口
     *
     * @param context
     * @param id
     * @param name
     * @param boxSourceImageUrl
     */
    public static void startForNicknameGift(Context context, long id, String name, String boxSourceImageUrl) {
        // No userInfo extra is added, so the screen opens on the editable own profile, and
        // onCreate sees nickname_prop and opens the nickname dialog at once.
        Intent intent = new Intent(context, UserSettings.class);
        intent.putExtra("giftId", id);
        intent.putExtra("giftName", name);
        intent.putExtra("giftIconUrl", boxSourceImageUrl);
        intent.putExtra("nickname_prop", true);
        context.startActivity(intent);
    }



    /**
     * 入口
     *
     * @param context
     * @param id
     * @param name
     * @param boxSourceImageUrl
     */
    public static void startForProfileGift(Context context, long id, String name, String boxSourceImageUrl) {
        // Same as the nickname entry, but profile_prop makes onCreate open the avatar picker
        // directly, and the avatar upload carries giftId as its ticket.
        Intent intent = new Intent(context, UserSettings.class);
        intent.putExtra("giftId", id);
        intent.putExtra("giftName", name);
        intent.putExtra("giftIconUrl", boxSourceImageUrl);
        intent.putExtra("profile_prop", true);
        context.startActivity(intent);
    }



    /**
     * 用户信息
     */
    UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_setting);
        // A non-null value means another user's profile, shown read-only; null means the logged-in
        // user's own editable profile.
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        nicknameMode = getIntent().getBooleanExtra("nickname_prop", false);
        profileMode = getIntent().getBooleanExtra("profile_prop", false);
        giftId = getIntent().getLongExtra("giftId", -1);
        avatarView = (ImageView) findViewById(R.id.profile);
        nicknameView = (TextView) findViewById(R.id.user_setting_nickname);
        signatureView = (TextView) findViewById(R.id.user_setting_signature);
        sexView = (TextView) findViewById(R.id.user_setting_sex);
        // Must run after the views above are looked up, since it writes into them and wires their
        // click listeners.
        refreshUserInfo();
        syncUserSimple();
        // Gift modes skip the row tap and open the editor directly. If both flags were set, only
        // the nickname editor opens.
        if (nicknameMode){
            showEditDialog("nickname");
        }else if(profileMode){
            showAvatarPicker();
        }
    }

    /**
     * This only refreshes the logged-in user's own data, when no other profile was passed in and
     * there is a network connection. On success it stores the fetched user data.
     */
    private void syncUserSimple() {
        final MyApplication app = MyApplication.getInstance();
        // Runs for the own profile, and also when the passed-in user is the logged-in one; another
        // user's profile never triggers a fetch.
        if (userInfo == null || userInfo.getUserId() == app.getSsoUserId()) {
            if(app.isLoggedIn() && NetToolUtil.isNetworkAvailable(this)){
                // Always fetches the SSO user's own data, never userInfo's, so only the cached
                // account in MyApplication is refreshed.
                ServiceRegistry.getAccountService().fetchUserSimple(app.getSsoUserId(), new ValueCallback2<UserSimple>() {
                    @Override
                    public boolean isCancelled() {
                        // Lets the service drop the callback once the activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(UserSimple result) {
                        if (isFinishing()) {
                            return;
                        }
                        // The reply and its nested user are both checked before caching, so an
                        // empty reply leaves the cache unchanged.
                        if (app != null && result != null && result.getUserSimple() != null) {
                            try {
                                // Only the application-level cache is updated; the views already
                                // on screen are not redrawn from this reply.
                                app.setUserInfo(result.getUserSimple());
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
            }


        }

    }

    /**
     * Picks one data source, either the passed userInfo or MyApplication's cached account, and
     * then runs shared display code. The userInfo path hides the arrows, makes the rows
     * unclickable and hides the QR row. The MyApplication path wires every editable row to
     * onClick.
     */
    protected void refreshUserInfo() {
        //logo
        String logoUrl = null;
        String nickname = null;
        String selbeZoId = null;
        long registDateInMillis = 0;
        String authTypeImgUrl = null;
        String userAuth = null;
        boolean isAuthed = false;
        long gender = 0;
        long birthday = 0;
        String school = null;
        String grade = null;
        String signature = null;
        if (userInfo != null) {
            setTitleText(getResources().getString(R.string.user_details));
            logoUrl = userInfo.getAvatarUrl();
            nickname = userInfo.getNickName();
            selbeZoId = String.valueOf(userInfo.selbezoId);
            registDateInMillis = userInfo.getCreateTime();
            isAuthed = userInfo.isAuthed();
            if (isAuthed) {
                authTypeImgUrl = userInfo.authTypeImgUrl;
                userAuth = userInfo.getUserAuth();
            }
            gender = userInfo.getSex();
            birthday = userInfo.getBirthday();
            formatBirthday(birthday);
            school = userInfo.school;
            grade = userInfo.grade;
            signature = userInfo.getSignature();
            // Arrows are hidden and rows made unclickable so another user's profile offers no edit
            // entry.
            findViewById(R.id.profile_enter).setVisibility(View.GONE);
            findViewById(R.id.nickname_enter).setVisibility(View.GONE);
            findViewById(R.id.box_id_enter).setVisibility(View.GONE);
            findViewById(R.id.sex_enter).setVisibility(View.GONE);
            findViewById(R.id.qrcode_enter).setVisibility(View.GONE);
            findViewById(R.id.signature_enter).setVisibility(View.GONE);

            findViewById(R.id.user_profile_layout).setClickable(false);
            findViewById(R.id.user_nickname_layout).setClickable(false);
            findViewById(R.id.user_boxid_layout).setClickable(false);
            findViewById(R.id.user_sex_layout).setClickable(false);
            findViewById(R.id.user_qrcode_layout).setVisibility(View.GONE);
            findViewById(R.id.qrcode_sep).setVisibility(View.GONE);
            findViewById(R.id.user_signature_layout).setClickable(false);
        } else {
            setTitleText(getResources().getString(R.string.user_details_modify));
            MyApplication myApplication = (MyApplication) getApplication();
            logoUrl = myApplication.getAvatarUrl();
            nickname = myApplication.getNickName();
            selbeZoId = String.valueOf(myApplication.getSsoUserId());
            registDateInMillis = myApplication.getCreateTime();
            isAuthed = myApplication.isAuthed();
            if (isAuthed) {
                authTypeImgUrl = myApplication.authTypeImgUrl;
                userAuth = myApplication.getUserAuth();
            }
            gender = myApplication.getSex();
            birthday = myApplication.getBirthday();
            school = myApplication.school;
            grade = myApplication.grade;
            signature = myApplication.getSignature();

            // Registering this activity here is what routes the row taps into onClick's switch.
            findViewById(R.id.user_profile_layout).setOnClickListener(this);
            findViewById(R.id.user_nickname_layout).setOnClickListener(this);
            findViewById(R.id.box_id_enter).setVisibility(View.VISIBLE);
            findViewById(R.id.user_boxid_layout).setClickable(true);
            findViewById(R.id.user_boxid_layout).setOnClickListener(this);
            findViewById(R.id.user_sex_layout).setOnClickListener(this);
            findViewById(R.id.user_qrcode_layout).setOnClickListener(this);
            findViewById(R.id.user_signature_layout).setOnClickListener(this);
        }
        // With no avatar URL the layout's own image stays. Otherwise the default drawable shows
        // while the image loads.
        if (logoUrl != null)
            ImageLoader.displayWithPlaceholder(this, logoUrl, avatarView, null, new RoundedCornerTransform(0), getResources().getDrawable(R.drawable.user_profile_default), null);
        if (nickname != null)
            nicknameView.setText(nickname);
        ((TextView) findViewById(R.id.box_id)).setText(selbeZoId);
        ((TextView) findViewById(R.id.regist_date)).setText(formatRegisterDate(registDateInMillis));
        // Badge and label are adjusted only when they have content, so an authed user without an
        // image URL or label text keeps the layout's sizes.
        if (isAuthed) {
            if (!StringUtil.isEmpty(authTypeImgUrl)) {
                ImageView auth_type_image = (ImageView) findViewById(R.id.auth_type_image);
                RelativeLayout.LayoutParams offerLayout = (RelativeLayout.LayoutParams) auth_type_image.getLayoutParams();
                // The badge is made an 18dp square, converted to pixels for the current screen
                // density.
                offerLayout.width = DisplayUtil.dip2px(this, 18);
                offerLayout.height = offerLayout.width;
                auth_type_image.setLayoutParams(offerLayout);
                ImageLoader.displayWithPlaceholder(this, authTypeImgUrl, auth_type_image, null, new RoundedCornerTransform(0), null, null);
            }

            if (!StringUtil.isEmpty(userAuth)) {
                TextView auth_type_name = (TextView) findViewById(R.id.auth_type_name);
                RelativeLayout.LayoutParams labelName = (RelativeLayout.LayoutParams) auth_type_name.getLayoutParams();
                labelName.leftMargin = DisplayUtil.dip2px(this, 5);
                auth_type_name.setLayoutParams(labelName);
                auth_type_name.setText(userAuth);
            }
        }

        // Only the value 1 is shown as male; 0 and every other value show the female text.
        String sexStr = gender==1?getResources().getString(R.string.sex_male):getResources().getString(R.string.sex_female);
        sexView.setText(sexStr);
        if(signature!=null)
            signatureView.setText(signature);
    }


    /**
     * Returns the part of DateFormatUtils.formatDateTime's output before the first space, so a
     * result shaped like "D T" gives "D". A non-positive date gives the data_exception text, and
     * an empty or null formatted value gives an empty string.
     */
    String formatRegisterDate(long date) {
        String retValue = "";
        if (date <= 0)
            return getString(R.string.data_exception);

        String tempDate = DateFormatUtils.formatDateTime(date);

        if (tempDate != null && !"".equals(tempDate)) {
            int index = tempDate.indexOf(" ");
            return tempDate.substring(0, index);
        }
        return retValue;
    }

    /**
     * Uses the same first-space cut as formatRegisterDate, but returns null for a non-positive
     * date and an empty string when formatting yields nothing.
     */
    String formatBirthday(long date) {
        String retValue = null;
        if (date <= 0)
            return retValue;

        String tempDate = DateFormatUtils.formatDateTime(date);

        if (tempDate != null && !"".equals(tempDate)) {
            int index = tempDate.indexOf(" ");
            return tempDate.substring(0, index);
        }
        return "";
    }

    /**
     * 处理相册、拍照与裁切的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop returns here before any file is read.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            // Gallery pick: the chosen image URI goes straight to cropping, and a result without a
            // URI is dropped.
            case 1:
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    cropAvatar(uri);
                }
                break;
            // Camera: the photo was written to the temp file given as EXTRA_OUTPUT in
            // showAvatarPicker. It is decoded and inserted into the media store so the cropper
            // receives a content URI.
            case 2:
                File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/mc_box_tmp");
                if (!file.exists()) {
                    return;
                }
                Bitmap tempBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (tempBitmap == null) {
                    return;
                }
                // insertImage returns the new item's URI string, or null when insertion fails, in
                // which case no crop is started.
                String capturedBitMapUri = MediaStore.Images.Media.insertImage(getContentResolver(), tempBitmap, "", "");
                if (!StringUtil.isEmpty(capturedBitMapUri)) {
                    cropAvatar(Uri.parse(capturedBitMapUri));
                }
                break;
            // Crop result: the cropper wrote the file named in cropAvatar. A missing file shows a
            // failure toast, while a file that does not decode is dropped without a message.
            case 3:
                File avatarFile = new File(Environment.getExternalStorageDirectory(), "mctools/user/profile");
                if (!avatarFile.exists()) {
                    ToastUtil.showToast(getApplicationContext(), "头像设置失败");
                    return;
                }
                newAvatarBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                if (newAvatarBitmap == null) {
                    return;
                }
                // Runs only after a decoded bitmap sits in newAvatarBitmap, which applyNewAvatar
                // later displays.
                uploadAvatar();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_logout_btn:
                showLogoutSheet();
                break;
            case R.id.user_profile_layout:
                // Gift mode overrides the time limit. Otherwise a VIP gets a toast with the
                // remaining time, and a non-VIP gets the left-time dialog, where type 1 selects
                // the avatar wording.
                if(MyApplication.getInstance().canModifyAvatar() || profileMode){
                    showAvatarPicker();
                }else{
                    if(MyApplication.getInstance().isVip()){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.set_profile_left_time,MyApplication.getInstance().getAvatarLeftTime()),Toast.LENGTH_SHORT).show();
                    }else {
                        showLeftTimeDialog(1);
                    }
                }
                break;
            case R.id.user_nickname_layout:
                // Same rule as the avatar row, using the nickname limit and type 2 for the
                // nickname wording in the left-time dialog.
                if(MyApplication.getInstance().canModifyNickname() || nicknameMode){
                    showEditDialog("nickname");
                }else{
                    if(MyApplication.getInstance().isVip()){
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.set_nickname_left_time,MyApplication.getInstance().getNicknameLeftTime()),Toast.LENGTH_SHORT).show();
                    }else {
                        showLeftTimeDialog(2);
                    }
                }
                break;
            case R.id.user_boxid_layout:
                // The account row opens a separate screen and is wired only on the own-profile
                // path.
                Intent accountItent = new Intent(this, UserAccountActivity.class);
                startActivity(accountItent);
                break;
            case R.id.user_sex_layout:
                showSexPicker();
                break;
            case R.id.user_qrcode_layout:
                showShareQrCode();
                break;
            case R.id.user_signature_layout:
                showEditDialog("signature");
                break;
            default:
                break;
        }

    }

    /**
     * 显示退出框
     */
    protected void showLogoutSheet() {
        actionSheet = new ActionSheet(this);
        actionSheet.showConfirm(getResources().getString(R.string.user_logout_tip), getResources().getString(R.string.confirm), new ActionSheetCallbacks.ItemSelectListener<Integer>() {

            @Override
            public void onItemSelected(Integer t) {
                // Index 0 is the confirm item; any other choice only closes the sheet.
                if (t == 0) {
                    logout2();
                }
                actionSheet.dismiss();
            }
        });

    }

    /**
     * 退出登陆
     */
    protected void logout2() {
        // The QQ session is signed out only when a QQ open id is stored. Then the app-level user
        // data is cleared and this screen closes.
        if (!StringUtil.isEmpty(((MyApplication) getApplication()).getQqOpenId())) {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
            mTencent.logout(this);
        }
        ((MyApplication) getApplication()).clearUserInfo(this);
        finish();
    }


    /**
     * 选择头像
     */
    protected void showAvatarPicker() {
        actionSheet = new ActionSheet(this);
        String tips = "30天可修改一次，涉黄等非法头像永久封禁";
        // Review status 1 prepends a notice that the new avatar appears only after approval, and
        // uploadAvatar checks the same flag to skip showing it locally.
        if(MyApplication.getInstance().avatarReviewStatus==1){
            tips = "已开启头像审核，审核通过后才能显示修改后的头像\n"+tips;
        }
        // The VIP state is the first argument to the sheet. Item 0 is the camera and item 1 the
        // album, matching the branches below.
        actionSheet.showItems(MyApplication.getInstance().isVip(),tips,new String[]{getResources().getString(R.string.take_picture),
                getResources().getString(R.string.pick_from_album)}, new ActionSheetCallbacks.ItemSelectListener<Integer>() {

            @Override
            public void onItemSelected(Integer t) {
                if (t == 0) {

                    //调用android自带的照相机
                    if (!McLauncherUtil.checkAndRequestPermission(UserSettings.this, Manifest.permission.CAMERA, new int[]{204})) {
                        return;
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The directory must exist so the camera can write the temp file that the
                    // request 2 result reads back.
                    File dir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
                    if (!dir.exists())
                        dir.mkdirs();
                    File tmpfile = new File(dir, "mc_box_tmp");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpfile));
                    try {
                        // Without a camera app the exception is swallowed, and the sheet still
                        // closes below.
                        startActivityForResult(intent, 2);
                    } catch (ActivityNotFoundException anfe) {
                    }
                } else if (t == 1) {

                    //调用android的图库
                    if (!McLauncherUtil.checkAndRequestPermission(UserSettings.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new int[]{})) {
                        // Also returns before the dismiss, keeping the sheet open when the storage
                        // check fails.
                        return;
                    }
                    final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
                    photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    try {
                        startActivityForResult(photoPickerIntent, 1);
                    } catch (ActivityNotFoundException anfe) {
                    }
                }
                actionSheet.dismiss();
            }
        });

    }

    /**
     * Skips the request when the value equals the cached sex, and needs a network connection. It
     * sends the pair sex/value, and on code 200 caches the reply's user and redraws the label from
     * the server's value, not from the requested one.
     */
    private void updateSex(final int sex) {
        if (MyApplication.getInstance().getSex() == sex){
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
            return;
        }
        Object[] params = {"sex", String.valueOf(sex)};
        ServiceRegistry.getAccountService().verifyLogin(new ValueCallback2<LoginRespone>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(LoginRespone result) {

                if (isFinishing()) {
                    return;
                }
                // A null reply shows a generic failure toast, and a non-200 code shows the
                // server's message.
                if (result == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_fail), Toast.LENGTH_SHORT).show();
                } else if (result.getCode() == 200) {
                    // The catch covers a reply whose result or nested user is missing, so such a
                    // reply changes nothing on screen.
                    try {
                        saveUserInfo(result.getResult().getUserSimple());
                        sexView.setText(result.getResult().getUserSimple().getSex()==1?getResources().getString(R.string.sex_male):getResources().getString(R.string.sex_female));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            }
        }, params);

    }

    /**
     * Returns early only when the cached nickname is non-null and equal to the new one; with no
     * cached name the request is always sent.
     */
    private void updateNickname(final String newnickname) {
        if (MyApplication.getInstance().getNickName()!=null && MyApplication.getInstance().getNickName().equals(newnickname))
            return;
        if (!NetToolUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // The nicknameMode flag and nicknameParams tell the service whether a gift ticket is being
        // used for this change.
        ServiceRegistry.getAccountService().loginWithFlag(nicknameMode,new ValueCallback2<LoginRespone>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(LoginRespone result) {
                // The ticket is reported as used and the mode cleared before the finishing check,
                // so this happens even after the user has left. onFailure leaves the mode set, so
                // a later confirm sends the ticket again.
                if(nicknameMode){
                    McLauncherUtil.notifyListeners(giftId,EnumsCardStatus.used.getCode());
                }
                nicknameMode = false;
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_fail), Toast.LENGTH_SHORT).show();
                } else if (result.getCode() == 200) {
                    try {
                        saveUserInfo(result.getResult().getUserSimple());
                        // After the reply is cached, syncUserSimple refetches the full account so
                        // the cache holds the server's complete record.
                        syncUserSimple();
                        nicknameView.setText(result.getResult().getUserSimple().getNickName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            }
        }, nicknameParams(newnickname));
    }

    /**
     * Gives ticketId with giftId only in profile-gift mode, and null otherwise, so a normal avatar
     * upload sends no extra parameters.
     */
    private Object[] profileTicketParams(){
        return profileMode ? new Object[]{"ticketId", giftId } : null;
    }

    /**
     * Builds key/value pairs in order. With a ticket, giftId 42 and name "abc" give ticketId, 42,
     * nickName, "abc"; without one, only the nickName pair is sent.
     */
    private Object[] nicknameParams(String newnickname) {
        return nicknameMode ? new Object[]{"ticketId", giftId, "nickName", newnickname}:new String[]{"nickName", newnickname};
    }

    /**
     * Mirrors updateNickname for the avatar: it needs a network connection, sends profileMode with
     * the ticket parameters, and reports the ticket used and clears the mode on any success
     * callback.
     */
    private void uploadAvatar() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceRegistry.getAccountService().refreshLoginWithFlag(profileMode,new ValueCallback2<LoginRespone>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(LoginRespone result) {
                if(profileMode){
                    McLauncherUtil.notifyListeners(giftId,EnumsCardStatus.used.getCode());
                }
                profileMode = false;
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_fail), Toast.LENGTH_SHORT).show();
                } else if (result.getCode() == 200) {
                    try {
                        saveUserInfo(result.getResult().getUserSimple());
                        syncUserSimple();
                        Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                        // 开启头像审核时不立即显示新头像
                        if(MyApplication.avatarReviewStatus != 1){
                            // Shown locally only after an accepted reply, so a rejected upload
                            // keeps the old avatar on screen.
                            applyNewAvatar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            }
        },profileTicketParams());
    }

    /**
     * Uses the same early-return and network checks as updateNickname, sending the signature pair.
     * On code 200 it caches the reply's user and shows the server's signature.
     */
    protected void updateSignature(final String signature) {
        if (MyApplication.getInstance().getSignature()!=null && MyApplication.getInstance().getSignature().equals(signature))
            return;
        if (!NetToolUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
            return;
        }
        Object[] params = {"signature", signature};
        ServiceRegistry.getAccountService().clearLogin(new ValueCallback2<LoginRespone>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(LoginRespone result) {
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_fail), Toast.LENGTH_SHORT).show();
                } else if (result.getCode() == 200) {
                        saveUserInfo(result.getResult().getUserSimple());
                        signatureView.setText(result.getResult().getUserSimple().getSignature());
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * Generic update keyed by an int field code, the SSO user id and the value; the school dialog
     * calls it with 2. A successful reply is only cached, and no view is redrawn here.
     */
    protected void updateField(final int field, final String value) {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceRegistry.getAccountService().loginWithToken(field, MyApplication.getInstance().getSsoUserId(), value,new ValueCallback2<LoginRespone>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(LoginRespone result) {
                if (isFinishing()) {
                    return;
                }
                if (result == null) {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                } else if (result.getCode() == 200) {
                    saveUserInfo(result.getResult().getUserSimple());
                    switch (field) {
                        case 3:
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                // Falls back to a fixed failure text when the service gives no message.
                if (msg != null) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 150 by 150 pixels. The result is written to
     * the profile file instead of being returned in the intent, so the request 3 result reads it
     * from disk. The directory is created first so the cropper can write there. If no app handles
     * the crop action, nothing happens and no result arrives.
     */
    public void cropAvatar(Uri mImageCaptureUri) {
        File dir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!dir.exists())
            dir.mkdirs();
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(mImageCaptureUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 150);
        cropIntent.putExtra("outputY", 150);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/profile")));
        cropIntent.putExtra("return-data", false);
        try {
            startActivityForResult(cropIntent, 3);
        } catch (ActivityNotFoundException e) {
            // no app can handle the crop intent; ignored
        }
    }

    /**
     * Rounds the new bitmap and shows it. Only when showing succeeds is the old bitmap recycled
     * and the new one adopted; otherwise the old avatar stays and newAvatarBitmap keeps the
     * rounded copy.
     */
    private void applyNewAvatar() {
        newAvatarBitmap = McLauncherUtil.toCircleBitmap(newAvatarBitmap);
        if (McLauncherUtil.setImageBitmap(avatarView, newAvatarBitmap)) {
            McLauncherUtil.recycleBitmap(avatarBitmap);
            avatarBitmap = newAvatarBitmap;
            newAvatarBitmap = null;
        }
    }

    /**
     * Each successful edit stores the reply's user here, and the own-profile branch of
     * refreshUserInfo reads these values back.
     */
    protected void saveUserInfo(UserInfo userInfo) {
        ((MyApplication) getApplication()).setUserInfo(userInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionSheet != null) {
            actionSheet.dismiss();
        }
    }


    /**
     * Preselects male when the cached sex is 1 and female otherwise. Every radio change calls
     * updateSex at once, and confirm sends the checked value again before closing.
     */
    public void showSexPicker() {
        final LayoutInflater mInflater = LayoutInflater.from(this);// 获取LayoutInflater对象
        final View mTwiceLoginView = mInflater.inflate(R.layout.sexpicker, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(mTwiceLoginView).show();
        dialog.setCanceledOnTouchOutside(true);

        final RadioGroup radioGroup = (RadioGroup) mTwiceLoginView.findViewById(R.id.radio_group);
        if (((MyApplication) getApplication()).getSex()==1) {
            radioGroup.check(R.id.radio_male);
        } else {
            radioGroup.check(R.id.radio_female);
        }

        mTwiceLoginView.findViewById(R.id.twice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any choice other than the male button sends 2.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radio_male)
                    updateSex(1);
                else
                    updateSex(2);
                dialog.dismiss();

            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_male)
                    updateSex(1);
                else
                    updateSex(2);

            }
        });
    }


    /**
     * Builds one input dialog for the signature, school or nickname field; any other field value
     * falls into the nickname branch. Each branch adds a watcher that undoes an edit once
     * countCharWidth passes the limit, which is 60 for signature and school and 24 for nickname.
     * Confirm routes to updateSignature, updateField or updateNickname.
     */
    public void showEditDialog(final String field) {
        final LayoutInflater mInflater;// 获取LayoutInflater对象
        mInflater = LayoutInflater.from(this);
        int resId = R.layout.input_layout;
        // VIP users get a different layout for the nickname dialog only.
        if ("nickname".equals(field) && MyApplication.getInstance().isVip()){
            resId = R.layout.input_layout_vip;
        }
        final View mTwiceLoginView = mInflater.inflate(resId, null);
        TextView instructionText = (TextView) mTwiceLoginView.findViewById(R.id.instruction_txt);
        TextView instructionText1 = (TextView) mTwiceLoginView.findViewById(R.id.instruction_txt1);
        TextView instructionText2 = (TextView) mTwiceLoginView.findViewById(R.id.instruction_txt2);
        View tipView = mTwiceLoginView.findViewById(R.id.limited_tip_view);
        inputEdit = (EditText) mTwiceLoginView.findViewById(R.id.input_str);
        if ("signature".equals(field)) {
            instructionText.setText("请输入你的签名");
            instructionText2.setText("（不超过30汉字、2个字母或数字算一个汉字）");
            tipView.setVisibility(View.GONE);
            instructionText1.setVisibility(View.GONE);
            final String tmpSignature = signatureView.getText().toString();
            // The prefilled signature is shortened from the end until it fits 60 width units, so
            // 31 Chinese characters (62 units) become 30 (60 units) and never trip the watcher.
            int i = tmpSignature.length();
            while (i > 0 && countCharWidth(tmpSignature.substring(0, i)) > 60) {
                --i;
            }
            inputEdit.setText(tmpSignature.substring(0, i));
            inputEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (countCharWidth(s) > 60) {
                        // Restoring the text re-enters the watcher, but the restored text is
                        // within the limit, so it stops there.
                        inputEdit.setText(previousText);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_setting_signature_more_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if ("school".equals(field)) {
            instructionText.setText(getResources().getString(R.string.user_setting_school_tip));
            tipView.setVisibility(View.GONE);
            instructionText2.setVisibility(View.GONE);
            instructionText1.setVisibility(View.GONE);
            inputEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (countCharWidth(s) > 60) {
                        inputEdit.setText(previousText);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_setting_school_more_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Nickname branch: the input is set to 35dp high and starts with the nickname
            // currently shown.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputEdit.getLayoutParams();
            params.height=DisplayUtil.dip2px(this,35);
            inputEdit.setText(nicknameView.getText());
            inputEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The limit of 24 units allows, for example, 12 Chinese characters or 24
                    // letters and digits.
                    if (countCharWidth(s) > 24) {
                        inputEdit.setText(previousText);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip_more), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Puts the cursor at the end of the prefilled text.
        inputEdit.setSelection(inputEdit.getText().length());
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        mTwiceLoginView.findViewById(R.id.twice_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mTwiceLoginView.findViewById(R.id.twice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The line-break-free value is used only for the signature; the school and
                // nickname branches read the raw text again.
                String value = ContributeHelper.removeLineBreaks(inputEdit.getText().toString());
                if ("signature".equals(field)) {
                    updateSignature(value);
                } else if ("school".equals(field)) {
                    String last = inputEdit.getText().toString();
                    updateField(2, last);
                } else if ("nickname".equals(field)) {
                    nickname = inputEdit.getText().toString();
                    // Blank or whitespace-only names are rejected, and the dialog stays open with
                    // focus on the input.
                    if (nickname.trim().length()<1) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_input_nickname), Toast.LENGTH_SHORT).show();
                        inputEdit.setFocusable(true);
                        //取得焦点
                        inputEdit.requestFocus();
                        return;
                    } else if (isValidInput(nickname) == false) {
                        inputEdit.setFocusable(true);
                        //取得焦点
                        inputEdit.requestFocus();
                        return;
                    }
                    // Width is measured on the trimmed name. "ab中" counts 1+1+2 = 4 and is too
                    // short, while three Chinese characters count 6 and pass.
                    int valueCount = countCharWidth(nickname.trim());
                    if (valueCount < 6) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip_less), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (valueCount > 24) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip_more), Toast.LENGTH_SHORT).show();
                        return;
                    } else if (valueCount < 6 || valueCount > 24) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_nickname_tip), Toast.LENGTH_LONG).show();
                        return;
                    }
                    updateNickname(nickname.trim());
                }
                // Reached only when the input was accepted, because nickname rejections return
                // above and keep the dialog open.
                dialog.dismiss();

            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(mTwiceLoginView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Type 1 fills in the avatar's remaining time and wording, and any other type the nickname's.
     * An error while building the HTML is printed and leaves the text as it was.
     */
    private void setLeftTimeHint(TextView tv,int type) {
        try {
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(String.format("你还需要<font color=\"#f83f1a\">%s</font>才能修改%s，开通盒子会员可以一天修改一次昵称，享有更多会员特权",type==1?MyApplication.getInstance().getAvatarLeftTime():MyApplication.getInstance().getNicknameLeftTime(),type==1?"头像":"昵称")));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Cancel only closes the dialog. Confirm opens VipPayActivity with the current VIP state and a
     * source extra of 4, closes the dialog, and logs an event whose type is 1 for VIP and 0
     * otherwise.
     */
    public void showLeftTimeDialog(final int type) {
        final LayoutInflater mInflater;// 获取LayoutInflater对象
        mInflater = LayoutInflater.from(this);
        final View mTwiceLoginView = mInflater.inflate(R.layout.left_time_dialog, null);
        setLeftTimeHint((TextView)mTwiceLoginView.findViewById(R.id.instruction_txt1),type);
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        mTwiceLoginView.findViewById(R.id.twice_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mTwiceLoginView.findViewById(R.id.twice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettings.this, VipPayActivity.class);
                intent.putExtra("EXTRA_BOOL_KEEP_VIP",MyApplication.getInstance().isVip());
                intent.putExtra("EXTRA_INT_VIP_FROM", 4);
                startActivity(intent);
                dialog.dismiss();
                int activeStatus = MyApplication.getInstance().isVip()?1:0;
                StatisticsUtil.onEvent(getApplicationContext(), "vip_from_personalization_click/@type:"+activeStatus, "");
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(mTwiceLoginView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Accepts only ASCII letters, digits and ideographs from U+4E00 to U+9FA5, so spaces and
     * punctuation fail. Null or empty input passes, which is why showEditDialog rejects blank
     * names first. On failure it also shows the rule toast itself.
     */
    protected boolean isValidInput(CharSequence key) {
        if (key == null || "".equals(key))
            return true;
        String prefix = "^[a-zA-Z0-9\u4e00-\u9fa5]+$";
        Pattern pattern = Pattern.compile(prefix);
        Matcher matcher = pattern.matcher(key);
        boolean check = matcher.matches();
        if (!check) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_login_setting_input_rule), Toast.LENGTH_SHORT).show();
        }
        return check;
    }

    /**
     * Counts each ideograph from U+4E00 to U+9FA5 as 2 and every other char as 1, so "ab中文" gives
     * 1+1+2+2 = 6. Null or empty gives 0, and a character stored as a surrogate pair counts as 2.
     */
    protected int countCharWidth(CharSequence key) {
        int count = 0;
        if (key == null || "".equals(key))
            return count;
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        for (int i = 0; i < key.length(); i++) {
            String keyword = key.charAt(i) + "";
            Matcher matcher = pattern.matcher(keyword);
            boolean ischina = matcher.matches();
            if (ischina) {
                count = count + 2;
            } else
                count += 1;
        }
        return count;
    }


    /**
     * Builds a share-page address from the SSO user id and encodes it as a 600-pixel QR code with
     * the current avatar as its logo. If encoding throws, the bitmap stays null.
     */
    private void showShareQrCode() {

        String url = "http://share.example/box/user/shareV2/1/" + MyApplication.getInstance().getSsoUserId() + ".html";
        Bitmap logo = null;
        Drawable logoDrawable = avatarView.getDrawable();
        if (logoDrawable != null) {
            logo = ((BitmapDrawable) avatarView.getDrawable()).getBitmap();
        }
        Bitmap bitmap = null;
        try {
            bitmap = QrCodeUtil.createQrCode(url, 600, logo);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, MyCardActivity.class);
        // Handed over through MyCardActivity's static field rather than the intent, and set before
        // startActivity so the card screen finds it when it starts.
        MyCardActivity.cardBitmap = bitmap;
        intent.putExtra("logo", logo);
        intent.putExtra("name", MyApplication.getInstance().getNickName());
        intent.putExtra("userId", MyApplication.getInstance().getSsoUserId());
        startActivity(intent);
    }



}
