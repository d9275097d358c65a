/*
 * Settings screen for one community circle, whose Forum object arrives in the launching intent. It
 * shows the circle's avatar, background, name, fan nickname, subject code and description, and
 * lets the user change them. Text fields go from showInputDialog through a save method to
 * submitForumChange. Images go from a picker to the camera or gallery, then through
 * onActivityResult to cropImage, back to onActivityResult, and on to uploadAvatar or
 * uploadBackground and then submitForumChange. Each change uses a numeric type code (1 avatar, 2
 * name, 3 background, 4 nickname, 5 subject code, 6 description) on its way through the server
 * permission check, the optional image upload, updateForum and applyForumField.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.actionsheet.ActionSheet;
import com.selbezo.app.widget.actionsheet.ActionSheetCallbacks;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.community.Forum;
import com.selbezo.model.entity.community.ForumResult;
import com.selbezo.model.entity.community.PostCanComment;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for every settings row, so all row taps arrive in onClick and are
 * told apart by view id.
 */
public class VFansSettingsActivity extends BaseActionBarActivity implements OnClickListener {

    private ImageView avatarView;

    private ImageView backgroundView;

    private TextView nameView;

    private TextView nicknameView;

    private TextView codeView;

    private TextView descriptionView;

    /**
     * Circle being edited, read from the "forum" extra; bindForum reads it, applyForumField
     * changes it after each successful edit, and onClick and the network calls read its id and
     * current values.
     */
    private Forum forum;

    /**
     * Holds the picker sheet shown most recently, so that onDestroy can dismiss it; each picker
     * call replaces it.
     */
    private ActionSheet actionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vfans_settings);
        // Screen title text meaning "Settings".
        setTitleText("设置");
        // 获取参数
        forum = (Forum) getIntent().getSerializableExtra("forum");
        // 设置控制
        avatarView = (ImageView) findViewById(R.id.img_vfans_avatars);
        backgroundView = (ImageView) findViewById(R.id.img_vfans_background);
        nameView = (TextView) findViewById(R.id.tv_vfans_name);
        nicknameView = (TextView) findViewById(R.id.tv_vfans_nickname);
        codeView = (TextView) findViewById(R.id.tv_vfans_code);
        descriptionView = (TextView) findViewById(R.id.tv_vfans_description);
        // Every row uses this activity as its listener, so adding a row means adding both a
        // listener line here and a case in onClick.
        findViewById(R.id.vfans_avatars_layout).setOnClickListener(this);
        findViewById(R.id.vfans_name_layout).setOnClickListener(this);
        findViewById(R.id.vfans_background_layout).setOnClickListener(this);
        findViewById(R.id.vfans_nickname_layout).setOnClickListener(this);
        findViewById(R.id.vfans_code_layout).setOnClickListener(this);
        findViewById(R.id.vfans_description_layout).setOnClickListener(this);
        findViewById(R.id.vfans_admin_list_layout).setOnClickListener(this);
        findViewById(R.id.vfans_black_list_layout).setOnClickListener(this);
        // 绑定圈子
        bindForum();
    }

    /**
     * Copies the forum's values into the views; with no forum extra the views keep their layout
     * defaults.
     */
    private void bindForum() {
        if (forum != null) {
            // An empty URL clears the image, a value starting with "http" is loaded as given, and
            // any other value is treated as a path on the image host: "/a.png" becomes the host
            // prefix followed by "/a.png".
            if (StringUtil.isEmpty(forum.iconUrl)) {
                avatarView.setImageBitmap(null);
            } else if (forum.iconUrl.startsWith("http")) {
                ImageLoader.displayImageFlagged(this, forum.iconUrl, avatarView, true);
            } else {
                ImageLoader.displayImageFlagged(this, "http://img.imagehost.example" + forum.iconUrl, avatarView,
                        true);
            }
            // Background image follows the same three cases as the avatar above.
            if (StringUtil.isEmpty(forum.borderImage)) {
                backgroundView.setImageBitmap(null);
            } else if (forum.borderImage.startsWith("http")) {
                ImageLoader.displayImageFlagged(this, forum.borderImage, backgroundView, true);
            } else {
                ImageLoader.displayImageFlagged(this, "http://img.imagehost.example" + forum.borderImage, backgroundView,
                        true);
            }
            // Maps the Forum fields to the rows: name, memberName as fan nickname, subjectName as
            // subject code, brief as description.
            nameView.setText(forum.name);
            nicknameView.setText(forum.memberName);
            codeView.setText(forum.subjectName);
            descriptionView.setText(forum.brief);
        }
    }

    /**
     * Dismisses a picker sheet that may still be showing, so its window does not outlive the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionSheet != null) {
            actionSheet.dismiss();
        }
    }

    /**
     * Request codes: 1 and 3 are camera shots and 2 and 4 are gallery picks (avatar and
     * background). 5 and 6 are finished crops, so the crop type also serves as the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result stops here, and the early return also skips the super call below.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
        // 拍照获取头像
            case 1:
                // The camera was told to write into this temp file through EXTRA_OUTPUT, so the
                // photo is read back from disk rather than from the intent.
                File temp = new File(Environment.getExternalStorageDirectory(), "mctools/user/vfans_avatars_tmp");
                if (!temp.exists()) {
                    return;
                }
                Bitmap tmpBitmap = BitmapFactory.decodeFile(temp.getAbsolutePath());
                if (tmpBitmap == null) {
                    return;
                }
                // Inserting the decoded photo into the media store gives a content URI string,
                // which the crop activity can open; an empty or null result ends the flow without
                // cropping.
                String path = MediaStore.Images.Media
                        .insertImage(getContentResolver(), tmpBitmap, "", "");
                if (!StringUtil.isEmpty(path)) {
                    // Crop type 5 means a square avatar crop.
                    this.cropImage(5, Uri.parse(path));
                }
                break;
            // 使用本地照片获取头像
            case 2:
                if (null != data) {
                    if (data.getData() != null) {
                        // A gallery pick delivers its content URI in the result data, which goes
                        // straight to the avatar crop.
                        this.cropImage(5, data.getData());
                    }
                }
                break;
            // 拍照获取封面
            case 3:
                // Same steps as case 1, but for the background temp file, ending in crop type 6.
                File tempb = new File(Environment.getExternalStorageDirectory(), "mctools/user/vfans_background_tmp");
                if (!tempb.exists()) {
                    return;
                }
                Bitmap tmpBitmapb = BitmapFactory.decodeFile(tempb.getAbsolutePath());
                if (tmpBitmapb == null) {
                    return;
                }
                String pathb = MediaStore.Images.Media
                        .insertImage(getContentResolver(), tmpBitmapb, "", "");
                if (!StringUtil.isEmpty(pathb)) {
                    this.cropImage(6, Uri.parse(pathb));
                }
                break;
            // 使用本地照片获取封面
            case 4:
                if (null != data) {
                    if (data.getData() != null) {
                        // A gallery pick for the background goes straight to the wide crop.
                        this.cropImage(6, data.getData());
                    }
                }
                break;
            // The crop wrote its output to a fixed file because return-data is false, so the
            // intent data is not used here.
            case 5:
                uploadAvatar();
                break;
            case 6:
                uploadBackground();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each text row opens the input dialog with its type code, current value and maximum
        // length: name 8, nickname 6, subject code 6, description 100.
        switch (v.getId()) {
        // 头像设置
            case R.id.vfans_avatars_layout:
                showAvatarPicker();
                break;
            case R.id.vfans_name_layout:
                showInputDialog(2, "设置圈子名称", "", forum.name, 8);
                break;
            case R.id.vfans_background_layout:
                showBackgroundPicker();
                break;
            case R.id.vfans_nickname_layout:
                showInputDialog(4, "设置粉丝昵称", "", forum.memberName, 6);
                break;
            case R.id.vfans_code_layout:
                showInputDialog(5, "设置动态代号", "", forum.subjectName, 6);
                break;
            case R.id.vfans_description_layout:
                showInputDialog(6, "设置圈子说明", "", forum.brief, 100);
                break;
            case R.id.vfans_admin_list_layout:
                // The two member rows open the same member screen for this forum id, with
                // memberType 1 from the admin row and 2 from the black-list row.
                Intent adminIntent = new Intent(this, VFansMemberActivity.class);
                adminIntent.putExtra("forumId", forum.id);
                adminIntent.putExtra("memberType", 1);
                startActivity(adminIntent);
                break;
            case R.id.vfans_black_list_layout:
                Intent blackIntent = new Intent(this, VFansMemberActivity.class);
                blackIntent.putExtra("forumId", forum.id);
                blackIntent.putExtra("memberType", 2);
                startActivity(blackIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Display image bottom picker.
     */
    private void showAvatarPicker() {
        // Shows a two-item sheet where index 0 takes a photo and index 1 picks from the album;
        // results return to onActivityResult as request 1 or 2.
        actionSheet = new ActionSheet(this);
        actionSheet.show("",
                new String[] {getResources().getString(R.string.take_picture),
                    getResources().getString(R.string.pick_from_album)}, new ActionSheetCallbacks.ItemSelectListener<Integer>() {
                    @Override
                    public void onItemSelected(Integer selectedIndex) {
                        if (selectedIndex == 0) {
                            // check if system have camera permission
                            if (!McLauncherUtil.checkAndRequestPermission(VFansSettingsActivity.this,
                                    Manifest.permission.CAMERA, new int[] {204})) {
                                return;
                            }
                            // The camera writes the full photo to vfans_avatars_tmp under
                            // mctools/user, the same path request 1 reads back; the folder is
                            // created first so the camera has somewhere to write.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            File dirPic = new File(Environment.getExternalStorageDirectory(), "mctools/user");
                            if (!dirPic.exists()) {
                                dirPic.mkdirs();
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(dirPic, "vfans_avatars_tmp")));
                            VFansSettingsActivity.this.startActivityForResult(intent, 1);
                        } else if (selectedIndex == 1) {
                            // check if system have storage permission
                            if (!McLauncherUtil.checkAndRequestPermission(VFansSettingsActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, new int[] {})) {
                                return;
                            }
                            // The gallery picker is limited to images, and its chosen URI comes
                            // back as request 2.
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            VFansSettingsActivity.this.startActivityForResult(intent, 2);
                        }
                        // The sheet is dismissed only after a launch was attempted; the permission
                        // branches return before this line.
                        VFansSettingsActivity.this.actionSheet.dismiss();
                    }
                });
    }

    /**
     * Display image bottom picker.
     */
    private void showBackgroundPicker() {
        // Same picker as the avatar one, but it uses request codes 3 and 4 and the
        // vfans_background_tmp file.
        actionSheet = new ActionSheet(this);
        actionSheet.show("",
                new String[] {getResources().getString(R.string.take_picture),
                    getResources().getString(R.string.pick_from_album)}, new ActionSheetCallbacks.ItemSelectListener<Integer>() {
                    @Override
                    public void onItemSelected(Integer selectedIndex) {
                        if (selectedIndex == 0) {
                            // check if system have camera permission
                            if (!McLauncherUtil.checkAndRequestPermission(VFansSettingsActivity.this,
                                    Manifest.permission.CAMERA, new int[] {204})) {
                                return;
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File dirPic = new File(Environment.getExternalStorageDirectory(), "mctools/user");
                            if (!dirPic.exists()) {
                                dirPic.mkdirs();
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(dirPic, "vfans_background_tmp")));
                            // If no app handles the intent, ActivityNotFoundException is caught
                            // and the tap does nothing, so the activity does not crash.
                            try {
                                VFansSettingsActivity.this.startActivityForResult(intent, 3);
                            } catch (ActivityNotFoundException e) {
                                // no app can handle the intent; ignored
                            }
                        } else if (selectedIndex == 1) {
                            // check if system have storage permission.
                            if (!McLauncherUtil.checkAndRequestPermission(VFansSettingsActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, new int[] {})) {
                                return;
                            }
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            try {
                                VFansSettingsActivity.this.startActivityForResult(intent, 4);
                            } catch (ActivityNotFoundException e) {
                                // no app can handle the intent; ignored
                            }
                        }
                        VFansSettingsActivity.this.actionSheet.dismiss();
                    }
                });
    }

    /**
     * Starts the image crop activity.
     */
    private void cropImage(int type, Uri uri) {
        // The crop writes its result into this folder, so the folder must exist before the crop
        // starts.
        File dirPic = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!dirPic.exists()) {
            dirPic.mkdirs();
        }
        // Uses the generic crop action; when no installed app answers it, the catch below drops
        // the request.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Type 5 gives a square avatar of 150x150 pixels written to vfans_avatars. Any other type
        // gives a 1080x570 background (about 1.9:1) written to vfans_background; the upload
        // methods read these same paths.
        if (type == 5) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/vfans_avatars")));
        } else {
            intent.putExtra("aspectX", 1080);
            intent.putExtra("aspectY", 570);
            intent.putExtra("outputX", 1080);
            intent.putExtra("outputY", 570);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "mctools/user/vfans_background")));
        }
        // With return-data false the cropped image arrives only as the output file, which keeps a
        // large bitmap out of the result intent.
        intent.putExtra("return-data", false);
        try {
            // The type doubles as the request code, so crop results come back to onActivityResult
            // as 5 or 6.
            this.startActivityForResult(intent, type);
        } catch (ActivityNotFoundException e) {
            // no app can handle the intent; ignored
        }
    }

    /**
     * 显示输入弹出框
     */
    private void showInputDialog(int type, String title, String desc, String content, int maxLength) {
        // 装载
        View viewDlg = LayoutInflater.from(this).inflate(R.layout.input_layout, null);
        // 标题
        TextView tvTitle = (TextView) viewDlg.findViewById(R.id.instruction_txt);
        // Builds a custom dialog from input_layout with a title, an optional description line and
        // an edit box pre-filled with the current value.
        tvTitle.setText(title);
        // 内容
        TextView tvDesc1 = (TextView) viewDlg.findViewById(R.id.instruction_txt1);
        // Every caller in this class passes an empty description, so this line is hidden in
        // practice.
        if (!StringUtil.isEmpty(desc)) {
            tvDesc1.setText(desc);
            tvDesc1.setVisibility(android.view.View.VISIBLE);
        } else {
            tvDesc1.setVisibility(android.view.View.GONE);
        }
        // 输入
        final EditText input = (EditText) viewDlg.findViewById(R.id.input_str);
        input.setText(content);
        // Name, nickname and subject code are single-line; the description (type 6) allows several
        // lines and shows a Done key.
        if (type == 2 || type == 4 || type == 5) {
            input.setSingleLine();
        } else {
            input.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.setSingleLine(false);
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Short field label used only in the too-long toast.
        String dlgTitle = "";
        if (type == 2) {
            dlgTitle = "圈子名称";
        } else if (type == 4) {
            dlgTitle = "粉丝昵称";
        } else if (type == 5) {
            dlgTitle = "动态代号";
        } else if (type == 6) {
            dlgTitle = "圈子说明";
        }
        // Every caller passes a positive length, so the limit watcher is always installed.
        if (maxLength > 0) {
            final String dlgtip = dlgTitle;
            input.addTextChangedListener(new TextWatcher() {
                // Copy of the text taken just before each edit, used to undo an edit that goes
                // over the limit.
                String before;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    before = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An edit that goes over the limit is undone as a whole. With a limit of 8 and
                    // 7 characters present, pasting 3 more gives 10, so the earlier 7 are restored
                    // and a toast names the field and the limit. The restoring setText calls this
                    // watcher again, which stops there when the restored text fits.
                    if (s.length() > maxLength) {
                        input.setText(before);
                        ToastUtil.showToast(VFansSettingsActivity.this, String.format("%s不能超过%d个字符", dlgtip, maxLength));
                    }
                }
            });
        }
        // Dialog with the shared loading_dialog style; it is local to this call, so each tap
        // builds a new one.
        final Dialog dialog = new Dialog(this, R.style.loading_dialog);
        // 取消
        viewDlg.findViewById(R.id.twice_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 确定
        viewDlg.findViewById(R.id.twice_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed to the save method exactly as typed.
                String inputStr = input.getText().toString();
                // Sends the text to the save method for its field; each one forwards the same type
                // code to submitForumChange.
                switch (type) {
                    case 2:
                        VFansSettingsActivity.this.saveForumName(inputStr);
                        break;
                    case 4:
                        VFansSettingsActivity.this.saveNickname(inputStr);
                        break;
                    case 5:
                        VFansSettingsActivity.this.saveSubjectCode(inputStr);
                        break;
                    case 6:
                        VFansSettingsActivity.this.saveBrief(inputStr);
                        break;
                    default:
                        break;
                }

                dialog.dismiss();
            }
        });
        // Tapping outside or pressing back closes the dialog without saving.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(viewDlg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * 头像处理
     */
    private void uploadAvatar() {
        // Reads the file the square crop wrote; if it is missing or cannot be decoded, a toast
        // says setting the circle avatar failed.
        File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/vfans_avatars");
        if (!file.exists()) {
            ToastUtil.showToast(getApplicationContext(), "圈子头像设置失败");
            return;
        }
        // The bitmap only proves the file is a readable image and is not used afterwards; the file
        // path is what gets submitted.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            ToastUtil.showToast(getApplicationContext(), "圈子头像设置失败");
            return;
        }
        // Network is checked here and again in submitForumChange.
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }
        // Type 1 with a local path: submitForumChange will upload the file before saving.
        this.submitForumChange(1, file.toString());
    }

    /**
     * 背景处理
     */
    private void uploadBackground() {
        // Same checks as uploadAvatar for the wide crop output, with a toast saying the background
        // image failed; the network check happens inside submitForumChange.
        File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/vfans_background");
        if (!file.exists()) {
            ToastUtil.showToast(getApplicationContext(), "圈子背景图片设置失败");
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            ToastUtil.showToast(getApplicationContext(), "圈子背景图片设置失败");
            return;
        }
        // Type 3 marks a background whose value is a local path to upload.
        this.submitForumChange(3, file.toString());
    }

    /**
     * 圈子名称保存
     */
    private void saveForumName(String value) {
        // Type 2: circle name.
        this.submitForumChange(2, value);
    }

    /**
     * 粉丝昵称保存
     */
    private void saveNickname(String value) {
        // Type 4: fan nickname.
        this.submitForumChange(4, value);
    }

    /**
     * 动态代号保存
     */
    private void saveSubjectCode(String value) {
        // Type 5: subject code.
        this.submitForumChange(5, value);
    }

    /**
     * 圈子说明保存
     */
    private void saveBrief(String value) {
        // Type 6: circle description.
        this.submitForumChange(6, value);
    }

    /**
     * 圈子变更
     * 
     * @param value
     */
    private void submitForumChange(final int type, final String value) {
        // Without a network a toast appears and nothing is sent.
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }
        // Asks the cache store whether this forum may change this field. The answer carries a
        // token that the edit call needs, so this check must come before any upload or edit.
        ServiceRegistry.getCacheStore().canEditGroup(forum.id, type, new ValueCallback2<PostCanComment>() {

            @Override
            public boolean isCancelled() {
                // Callbacks stop once the activity is finishing, so a late response does not touch
                // the views.
                return VFansSettingsActivity.this.isFinishing();
            }

            @Override
            public void onSuccess2(PostCanComment result) {
                if (VFansSettingsActivity.this.isFinishing()) {
                    return;
                }
                if (result != null) {
                    // A canSubmitCode of 1 allows the change. Image types 1 and 3 must be uploaded
                    // first so a remote URL replaces the local path; text types go straight to the
                    // edit.
                    if (result.canSubmitCode == 1) { // 允许变更
                        if (type == 1 || type == 3) { // 头像图片上传处理
                            uploadImageThenSave(result.selbezoToken, type, value);
                        } else {
                            updateForum(result.selbezoToken, type, value);
                        }
                    } else if (result.canSubmitMsg != null) { // 禁止变更
                        ToastUtil.showToast(VFansSettingsActivity.this, result.canSubmitMsg);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (VFansSettingsActivity.this.isFinishing()) {
                    return;
                }
                ToastUtil.showToast(VFansSettingsActivity.this, msg);
            }
        });
    }

    /**
     * 圈子头像/背景图片上传
     * 
     * @param localPath 本地图片路径
     */
    private void uploadImageThenSave(final String token, final int type, final String localPath) {
        // The value received here is a local file path, not a URL.
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }
        // The upload API takes a list; here it always holds this single file.
        ArrayList<String> files = new ArrayList<String>();
        files.add(localPath);
        // Fixed numeric arguments are passed as the cache store's upload call expects them.
        ServiceRegistry.getCacheStore().uploadImages(0, 800, 4, files, null,
                new ValueCallback2<ContributeUploadImagesResult>() {

                    @Override
                    public boolean isCancelled() {
                        return VFansSettingsActivity.this.isFinishing();
                    }

                    @Override
                    public void onSuccess2(final ContributeUploadImagesResult result) {
                        if (VFansSettingsActivity.this.isFinishing()) {
                            return;
                        }
                        // Only the first uploaded item is used, and its big-image URL becomes the
                        // new field value; an empty result ends without a message.
                        if (result != null && result.getDataItems() != null && result.getDataItems().size() > 0) {
                            ContributeImageItem o = result.getDataItems().get(0);
                            updateForum(token, type, o.getBigImageUrl());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (VFansSettingsActivity.this.isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(VFansSettingsActivity.this, msg);
                    }
                });
    }

    /**
     * 圈子修改
     */
    private void updateForum(String token, final int type, String value) {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }
        // The permission token is transformed by XorCipher with a key from XorTextUtil before it
        // is sent; editGroup receives only this transformed form.
        String postToken = XorCipher.encrypt(token, XorTextUtil.getDecodedText());
        // Sends the change for this forum id, with the type code and the new value (text, or an
        // image URL after upload).
        ServiceRegistry.getCacheStore().editGroup(forum.id, postToken, type, value,
                new ValueCallback2<ApiResponse<ForumResult>>() {
                    @Override
                    public boolean isCancelled() {
                        return VFansSettingsActivity.this.isFinishing();
                    }

                    @Override
                    public void onSuccess2(final ApiResponse<ForumResult> response) {
                        if (VFansSettingsActivity.this.isFinishing()) {
                            return;
                        }
                        // On success the local forum and views are updated from the value sent,
                        // since the response body is not read. RESULT_OK tells the caller the
                        // circle changed, and the activity stays open for more edits.
                        VFansSettingsActivity.this.applyForumField(type, value);
                        ToastUtil.showToast(VFansSettingsActivity.this, "修改成功");
                        VFansSettingsActivity.this.setResult(RESULT_OK);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (VFansSettingsActivity.this.isFinishing()) {
                            return;
                        }
                        ToastUtil.showToast(VFansSettingsActivity.this, msg);
                    }
                });
    }

    /**
     * 更新圈子字段并刷新界面
     */
    private void applyForumField(final int type, final String value) {
        // Writes the value into the matching forum field and refreshes its view, using the same
        // type codes as submitForumChange.
        if (type == 1) { // 圈子头像
            forum.iconUrl = value;
            // Image URLs use the same "http" check and host prefix as bindForum, so an uploaded
            // relative path and a full URL both display.
            if (value.startsWith("http")) {
                ImageLoader.displayImageFlagged(this, value, avatarView, true);
            } else {
                ImageLoader.displayImageFlagged(this, "http://img.imagehost.example" + value, avatarView, true);
            }
        } else if (type == 2) { // 圈子名称
            // Text fields update both the forum and the label, so a later dialog opens pre-filled
            // with the new value.
            forum.name = value;
            nameView.setText(value);
        } else if (type == 3) { // 圈子背景图片
            // Background URL is handled like the avatar above.
            forum.borderImage = value;
            if (value.startsWith("http")) {
                ImageLoader.displayImageFlagged(this, value, backgroundView, true);
            } else {
                ImageLoader.displayImageFlagged(this, "http://img.imagehost.example" + value, backgroundView, true);
            }
        } else if (type == 4) { // 圈子粉丝昵称
            forum.memberName = value;
            nicknameView.setText(value);
        } else if (type == 5) { // 圈子动态代号
            forum.subjectName = value;
            codeView.setText(value);
        } else if (type == 6) { // 圈子说明
            // Description (type 6) is the last code; any other type changes nothing.
            forum.brief = value;
            descriptionView.setText(value);
        }
    }

}
