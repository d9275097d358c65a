/*
 * Drives a form for publishing a local map archive as a contribution: picking a .zip file, a map
 * type, a short brief, a longer description and five screenshots, then uploading them and
 * submitting the entry. On start it fetches the edit state from the download manager, fills the
 * type list and permission flags, then restores a saved draft. Publishing runs as a chain of
 * callbacks: validateForm, then validateThemeUpload for a token, then uploadFile once per
 * screenshot and once for the archive, each started from the previous transfer's completion event,
 * and finally submitContribute. The form is kept as a draft in ContributeHelper storage and
 * written back when the fragment is destroyed. The screenshot strip is a RecyclerView whose
 * adapter reads the shared imagePaths list, with "-1" and "-2" entries as placeholder slots.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.PreviewImageContributeActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.YYCloudBs2Util;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.pesdk.archive.Level;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.BitmapUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ImageCompressUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the click listener for the form's buttons, so one onClick dispatches by view id;
 * most state is held in fields that the async callbacks below read and change.
 */
public class PublishMapFragment extends BaseLoadingFragment implements OnClickListener {
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; UPDATE_UPLOAD is used
     * only as a Handler message code for progressHandler, so its value overlapping PREVIEW does
     * not collide.
     */
    private static final int INIT_LOCAL_FILE = 0;
    private static final int MAP_COVER = 1;
    private static final int MAP_FILE = 3;
    /**
     * Limit in megabytes; validateForm compares against 30 * 1024 * 1024 = 31,457,280 bytes.
     */
    private static final int MAX_FILE_SIZE = 30;
    private static final int PREVIEW = 4;
    private static final int UPDATE_UPLOAD = 4;
    private static final int UPLOAD_FILES = 2;
    /**
     * Metadata for every uploaded screenshot after the first; created or cleared at the start of
     * each publish attempt and sent with the submission.
     */
    private List<ContributeImageItem> uploadedImages;
    private boolean copyrightChecked = true; //默认版权关系勾选
    private RecyclerView imageRecyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Scroll offset saved in onPause and restored in onResume.
     */
    private int savedScrollY;
    /**
     * Token returned by validateThemeUpload; still encrypted here, it is decrypted with XorCipher
     * only inside submitContribute.
     */
    private String selbezoToken;
    private ImageView coverAddIv;
    private TextView fileNameView;
    private TextView mapTypeView;
    private ImageView copyrightIv;
    private ImageView ruleCheckIv;
    private View officialRuleLayout;
    private View detailsTipsLayout;
    private TextView detailsTipsView;
    private TextView screenshotCountView;
    private TextView descLengthView;
    private TextView briefLengthView;
    private EditText mapDescEdit;
    private EditText briefEdit;
    private Context context;
    private boolean ruleChecked = false;
    private Dialog loadingDialog;
    private TextView mapNameView;
    private ArrayList<MapTypeDataItem> mapTypes = new ArrayList<MapTypeDataItem>();
    /**
     * Always padded to five entries by padImageList: real file paths or URLs, plus "-1" (the slot
     * that opens the picker) and "-2" (an inert placeholder). Index 0 is shown with the cover flag
     * and uploaded as the cover.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Id of the chosen MapTypeDataItem; -1 means none chosen, which blocks validation and shows
     * the prompt text.
     */
    private int mapTypeId = -1;
    /**
     * Decides what the c_file_add button does: true means a file is attached and a tap removes it,
     * false means a tap opens the folder picker.
     */
    private boolean hasLocalFile;

    /**
     * Created lazily on the first publish and reused; onDestroy cancels any upload running on it.
     */
    private YYCloudBs2Util uploader;

    /**
     * Lets setUserVisibleHint skip the first time the page becomes visible, since
     * onActivityCreated already loads everything.
     */
    private boolean isFirstVisible = true;
    /**
     * Size and remote path of the first screenshot, filled while it uploads; its URL becomes
     * maxImageUrl in the submission.
     */
    private ContributeImageItem coverImageItem;
    /**
     * Set when the map archive upload starts and holds the archive's remote path, not an image
     * path; it is passed to submitContribution.
     */
    private String coverUrl;
    private String filePath;
    /**
     * Comes from the folder picker result; an addon id is sent only when this and canAddon are
     * both true.
     */
    private boolean isAddon;

    private LinearLayout connectLayout;
    private TextView connectDescView;

    private boolean canPublish = true;

    private ScrollView scrollView;
    private View feedbackLayout;

    private TextView uploadProgressView;

    private boolean pickedFromResource;//是否由文件夹选择返回

    public PublishMapFragment() {
    }

    /**
     * Builds the same empty fragment as the no-argument constructor; the argument is not read.
     */
    public PublishMapFragment(ContributeTheme resource) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; all lookups happen later in onActivityCreated through
        // getView().
        View view = inflater.inflate(R.layout.mycontribute_publish_fragment_include, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached so callbacks can use it; onDestroy sets it to null, and progressHandler and
        // submitContribute return early when it is.
        context = getActivity();
        initViews();
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button: without a network it only shows the error, otherwise it hides the offline
        // panel and reloads the edit state.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                } else {
                    connectLayout.setVisibility(View.GONE);
                    showLoading();
                    loadPublishInfo();
                }

            }
        });
        // Loads at once when online; offline it shows the connect panel with the no-network text
        // and waits for the retry button.
        if (NetToolUtil.isNetworkAvailable(context)) {
            showLoading();
            loadPublishInfo();
        } else {
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescView != null)
                connectDescView.setText(context.getResources().getString(R.string.no_wifi_map));
        }
    }

    /**
     * Produces [-1, -2, -2, -2, -2]: one add slot followed by four inert placeholders, which is
     * also the empty state padImageList converges to.
     */
    private void resetImageList() {
        imagePaths.clear();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                imagePaths.add("-1");
            } else {
                imagePaths.add("-2");
            }
        }
    }

    /**
     * Fetches the server-side edit state for the map resource type. On success it stores the type
     * list and flags, sets the visibility of the official-rule and cooldown views, then restores
     * the draft; on failure it shows the message in a toast and in the connect panel.
     */
    private void loadPublishInfo() {
        ServiceRegistry.getDownloadManager().fetchEditState(McResourceBaseTypeEnums.Map.getCode(), new ValueCallback2<ContributeEditResult>() {

            @Override
            public boolean isCancelled() {
                // Lets the callback be dropped once the fragment is detached; each handler checks
                // isAdded again before touching views.
                return !isAdded();
            }

            @Override
            public void onFailure(int code, String message) {
                if (!isAdded())
                    return;
                hideLoading();
                ToastUtil.showToast(context, message);
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescView != null) {
                    connectDescView.setText(message);
                }
            }

            @Override
            public void onSuccess2(ContributeEditResult contributeEditResult) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (contributeEditResult != null) {
                    // Types are copied only when the list is still empty, so a retry does not
                    // replace the list the dialog adapter already holds.
                    if(contributeEditResult.types!=null && mapTypes.size()==0)
                        setMapTypes(contributeEditResult.types);
                    if (contributeEditResult.canAddOns == 1) {//如果能发布附加包，true  //是否能发布附加包，1：能，0：不能
                        canAddon = true;
                    } else {
                        canAddon = false;
                    }
                    addonId = contributeEditResult.addonsId; //附加包id
                    attrNeteaseId = contributeEditResult.attrNeteaseId; //地图目标服务器
                    if (contributeEditResult.canContribute == 1) {  // 能投稿
                        officialRuleLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.tips_disable).setVisibility(View.GONE);
                        contributeDisabled = false;
                    } else if(contributeEditResult.canContribute == 0){ //不能投稿，
                        officialRuleLayout.setVisibility(View.GONE);
                        getView().findViewById(R.id.tips_disable).setVisibility(View.GONE);
                        contributeDisabled = false;
                    }else if (contributeEditResult.canContribute == 2){ // 冷却期
                        officialRuleLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.tips_disable).setVisibility(View.VISIBLE);
                        ((TextView) getView().findViewById(R.id.tips_disable)).setText(contributeEditResult.contributeInfo);
                        contributeDisabled = true;
                    }
                    // Runs after the type list is filled so a saved mapTypeId can be resolved to
                    // its name and marked as checked.
                    restoreDraft();
                    refreshMapType();
                }
            }

        });

    }

    /**
     * Must run before any other method touches the view fields; it is called from
     * onActivityCreated, where getView() is already available.
     */
    private void initViews() {
        getView().findViewById(R.id.contribute_rule).setOnClickListener(this);
        officialRuleLayout = getView().findViewById(R.id.official_rule_layout);
        ruleCheckIv = (ImageView) getView().findViewById(R.id.rule_iv);
        ruleCheckIv.setOnClickListener(this);
        briefEdit =(EditText)getView().findViewById(R.id.edit_sub_desc);
        // The same focus listener serves both edit boxes; it swaps each box's hint in and out
        // through the view tag.
        briefEdit.setOnFocusChangeListener(focusListener);
        briefLengthView =(TextView)getView().findViewById(R.id.subdesc_length_tips);
        briefEdit.addTextChangedListener(briefWatcher);
        screenshotCountView =(TextView)getView().findViewById(R.id.cover_image_num);
        descLengthView = ((TextView) getView().findViewById(R.id.length_tips));
        imageRecyclerView = (RecyclerView)getView().findViewById(R.id.selected_pic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter();
        imageRecyclerView.setAdapter(imageAdapter);
        detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTipsView = (TextView)getView().findViewById(R.id.details_tips);
        copyrightIv = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightIv.setOnClickListener(this);

        getView().findViewById(R.id.publish_bt).setOnClickListener(this);
        mapNameView = (TextView) getView().findViewById(R.id.edit_map_name);
        mapDescEdit = (EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeView = (TextView) getView().findViewById(R.id.map_type_tv);
        uploadProgressView = (TextView) getView().findViewById(R.id.upload_progress);
        mapTypeView.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);

        mapDescEdit.addTextChangedListener(descWatcher);
        mapDescEdit.setOnFocusChangeListener(focusListener);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        feedbackLayout.setVisibility(View.GONE);
        coverAddIv = (ImageView) getView().findViewById(R.id.c_file_add);
        fileNameView = (TextView) getView().findViewById(R.id.c_file_name);
        coverAddIv.setOnClickListener(this);
    }


    /**
     * Draft fields are reused for other meanings: count holds mapTypeId, path the description,
     * title the brief, text the archive path and image a ";"-joined list of imagePaths entries,
     * matching saveDraft. It always returns true.
     */
    private boolean restoreDraft() {
        ContributeItem contributeItem = ContributeHelper.loadContributeInfo(context);
        mapTypeId = contributeItem.getCount();
        if (StringUtil.isEmpty(contributeItem.getName())) {
            updateTitleViews(null, null);
        }

        if (mapTypeId == -1) {
            updateMapTypeText(null);
        } else {
            updateMapTypeText(findMapTypeName(mapTypeId));
            checkMapType(mapTypeId);
        }
        mapDescEdit.setText(contributeItem.getPath());
        briefEdit.setText(contributeItem.title);
        filePath = contributeItem.getText();
        // A null path also enters this branch; showPickedFile ignores null, empty or non-.zip
        // paths.
        if (!"".equals(filePath)) {
            showPickedFile();
        }
        imagePaths.clear();
        String image = contributeItem.getImage();
        if (!image.equals("")) {
            // saveDraft writes a trailing ";" and split drops the empty tail, so "a.jpg;-1;-2;"
            // gives three entries. Real paths whose files no longer exist are skipped.
            String[] imageNames = image.split(";");
            for (String str : imageNames) {
                if (str.equals("-1") || str.equals("-2")) {
                    imagePaths.add(str);
                } else {
                    try {
                        File file = new File(str);
                        if (file.exists()) {
                            imagePaths.add(str);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            // Tops the list back up to five entries when deleted files were skipped.
            padImageList();
        } else {
            resetImageList();
        }
        updateScreenshotCount();

        return true;
    }

    /**
     * Clears the form and the stored draft after a successful submission and returns the scroll
     * view to the top.
     */
    private void resetForm() {
        scrollView.scrollTo(0, 0);
        updateTitleViews(null, null);
        mapDescEdit.setText("");
        briefEdit.setText("");
        coverAddIv.setImageResource(R.drawable.contribute_file_add);
        hasLocalFile = false;
        filePath = null;
        // Without this the next restoreDraft or refreshDraftState would bring the published entry
        // back.
        ContributeHelper.clearContributeInfo(context);
        resetImageList();
        imageAdapter.notifyDataSetChanged();
        mapTypeId = -1;
        updateMapTypeText(null);
        updateScreenshotCount();
    }

    /**
     * Shows the type list inside loadingDialog, which is reused as the container; choosing a row
     * marks only that row as checked, stores its id and closes the dialog.
     */
    private void showMapTypeDialog() {
        View layout = LayoutInflater.from(context).inflate(R.layout.contribute_map_type_list, null);
        final ListView listview = (ListView) layout.findViewById(R.id.listview);
        listview.setAdapter(new MapTypeAdapter2(context, mapTypes));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                for (MapTypeDataItem data : mapTypes) {
                    data.setChecked(false);
                }
                mapTypes.get(position).setChecked(true);
                loadingDialog.dismiss();
                mapTypeId = mapTypes.get(position).getId();
                updateMapTypeText(mapTypes.get(position).getTypeName());
            }

        });
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout,
                new LayoutParams(LayoutParams.MATCH_PARENT, ContributeHelper.dpToPx(context, 450.0F)));
        loadingDialog.show();

    }

    /**
     * Opens FolderSelectActivity, passing canAddon so the picker knows whether addon packages may
     * be chosen; its result arrives as MAP_FILE with "path" and "isAddon" extras.
     */
    private void openFolderSelect() {
        StatisticsUtil.onEvent(context, "publish_map_from_my_resource", null);
        Intent intent = new Intent(context, FolderSelectActivity.class);
        intent.putExtra("canAddon", canAddon);
        // When nested, the request is started through the parent fragment, otherwise through this
        // fragment; both use MAP_FILE as the request code.
        if (getParentFragment() != null)
            getParentFragment().startActivityForResult(intent, MAP_FILE);
        else
            startActivityForResult(intent, MAP_FILE);
    }


    /**
     * Reapplies the type label and check mark for mapTypeId once types exist; with an empty list
     * it changes nothing.
     */
    private void refreshMapType() {
        if (mapTypes != null && mapTypes.size() > 0) {
            if (mapTypeId == -1) {
                updateMapTypeText(null);
            } else {
                updateMapTypeText(findMapTypeName(mapTypeId));
                checkMapType(mapTypeId);
            }
        }
    }

    /**
     * Replaces the contents rather than the list object, so an adapter built on mapTypes keeps
     * seeing the current data.
     */
    private void setMapTypes(List<MapTypeDataItem> cancontributeResults) {
        mapTypes.clear();
        mapTypes.addAll(cancontributeResults);
    }

    /**
     * Each time the page becomes visible after the first, it reloads the draft's title and type,
     * which may have changed while another page was shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
            } else {
                refreshDraftState();
            }

        }

    }

    /**
     * On focus it saves the hint in the view tag, clears the hint and asks for the soft keyboard;
     * on blur it puts the saved hint back.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            final EditText et = (EditText) v;
            if (hasFocus) {
                et.setTag(et.getHint().toString());
                et.setHint("");
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard request is delayed 200 ms on a Timer thread, after the focus change
                // has been applied.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        imm.showSoftInput(et, 0);
                    }
                }, 200);
            } else {
                // Relies on the tag set when focus was gained; a box that loses focus without ever
                // having gained it through this listener has no tag.
                et.setHint(et.getTag().toString());
            }
        }
    };

    /**
     * Reloads only the title and map type from the stored draft, clearing every type's check mark
     * first so at most the stored type ends up checked.
     */
    public void refreshDraftState() {
        for (MapTypeDataItem dataItem : mapTypes) {
            dataItem.setChecked(false);
        }

        ContributeItem contributeItem = ContributeHelper.loadContributeInfo(context);
        if (contributeItem == null)
            return;
        mapTypeId = contributeItem.getCount();
        if (StringUtil.isEmpty(contributeItem.getName())) {
            updateTitleViews(null, null);
        } else if (contributeItem.getName().equals(getString(R.string.contribute_map_name_tips))) {
            updateTitleViews(null, null);
        } else {
            updateTitleViews(null, contributeItem.getName());
        }

        if (mapTypeId == -1) {
            updateMapTypeText(null);
        } else {
            updateMapTypeText(findMapTypeName(mapTypeId));
            checkMapType(mapTypeId);
        }

    }


    /**
     * Sends the picked image to the system crop action with a fixed 430:242 ratio and 430x242
     * output, written to mctools/user/contribute_map_cover.jpg on external storage; the result
     * returns under UPLOAD_FILES.
     */
    private void cropCover(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);
        // The output directory is created first so the crop action has somewhere to write the
        // file.
        File dir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg")));// 输出路径
        intent.putExtra("return-data", false);

        ContributeHelper.startCrop(this, intent, UPLOAD_FILES);

    }

    /**
     * Accepts only paths ending in ".zip". For "/sdcard/maps/World1.zip" the file label becomes
     * "World1.zip" and the title "World1". A name that fails StringUtil.matchesPattern is rejected
     * with a toast and filePath is set to "".
     */
    private void showPickedFile() {
        if (filePath != null && !filePath.equals("") && filePath.endsWith(".zip")) {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!StringUtil.matchesPattern(fileName)) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
                filePath = "";
                return;
            }
            coverAddIv.setImageResource(R.drawable.contribute_file_delect);
            fileNameView.setVisibility(View.VISIBLE);
            hasLocalFile = true;
            // Title is the text between the last "/" and the last "."; the ".zip" check above
            // guarantees a "." exists.
            updateTitleViews(fileName, filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
        }
    }

    private boolean validateForm() {
        if (filePath == null || "".equals(filePath)) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_map_resource_toast));
            return false;
        }
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_has_delete_toast));
            return false;
        }
        long size = localFile.length();
        // The int product 31,457,280 fits easily; a 31,500,000-byte archive is rejected, one of
        // 30,000,000 bytes passes.
        if (size > MAX_FILE_SIZE * 1024 * 1024) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast, MAX_FILE_SIZE));
            return false;
        }
        if (mapTypeId == -1) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_map_toast));
            return false;
        }
        if (briefEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_desc_brief_toast));
            return false;
        }
        if (mapDescEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_desc_toast));
            return false;
        }

        // Measures the untrimmed text, so surrounding spaces count toward the 20-character minimum
        // once the trimmed check above has passed.
        if (mapDescEdit.getText().toString().length() < 20) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_desc_less_toast));
            return false;
        }
        if (!copyrightChecked) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        }

        // Counts only real entries, so placeholder slots do not satisfy the requirement.
        if (getSelectedImages().size() < 5) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_image_toast));
            return false;
        }
        return true;
    }

    /**
     * Writes the form into the draft store only while the feedback layout is hidden. imagePaths is
     * joined with a ";" after every entry, placeholders included, so restoreDraft can rebuild the
     * same slot order.
     */
    private void saveDraft() {
        if (feedbackLayout.getVisibility() == View.GONE) {
            ContributeItem contributeItem = new ContributeItem();
            contributeItem.setName(mapNameView.getText().toString());
            contributeItem.setCount(mapTypeId);
            contributeItem.setPath(mapDescEdit.getText().toString());
            contributeItem.title = briefEdit.getText().toString();
            if (imagePaths.size() > 0) {
                StringBuilder temp = new StringBuilder();
                for (String s : imagePaths) {
                    temp.append(s + ";");
                }
                contributeItem.setImage(temp.toString());
            }

            contributeItem.setText(filePath);
            ContributeHelper.saveContributeInfo(context, contributeItem);
        }
    }

    /**
     * Returns null when the id is not in the current list, which updateMapTypeText shows as the
     * "choose type" prompt.
     */
    private String findMapTypeName(int mapTypeId) {
        for (MapTypeDataItem data : mapTypes) {
            if (data.getId() == mapTypeId)
                return data.getTypeName();
        }
        return null;
    }

    /**
     * Marks exactly the items whose id matches and clears all the others.
     */
    private void checkMapType(int mapTypeId) {
        for (MapTypeDataItem data : mapTypes) {
            if (data.getId() == mapTypeId) {
                data.setChecked(true);
            } else {
                data.setChecked(false);
            }
        }
    }

    @Override
    public void onPause() {
        // The scroll position is saved here and restored in onResume, after the picker or preview
        // activities return.
        savedScrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Also drops screenshots whose files were deleted while the fragment was paused.
        scrollView.scrollTo(0, savedScrollY);
        refreshImageList();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // The draft is saved before the upload is cancelled, so the form contents persist even
        // when publishing is cut off.
        saveDraft();
        if (uploader != null) {
            uploader.cancelUpload();
        }
        // A visible progress view means an upload or submission was still running when the
        // fragment was destroyed.
        if (uploadProgressView.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(context, "上传中断，请重新投稿");

        }
        // Nulled last; pending handler messages and a late submitContribute check for null and
        // stop.
        context = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive after the fragment is detached are ignored.
        if (!isAdded())
            return;
        switch (requestCode) {
            case INIT_LOCAL_FILE:
                if (data != null) {
                    // The image picker returns its selection in a "filelist" bundle; it replaces
                    // imagePaths wholesale before padding back to five.
                    Bundle bundles = data.getBundleExtra("filelist");
                    imagePaths.clear();
                    imagePaths.addAll(bundles.getStringArrayList("filelist"));
                    padImageList();
                    imageAdapter.notifyDataSetChanged();
                    updateScreenshotCount();
                }
                break;

            case MAP_COVER:
                if (data != null) {
                    Uri uri = data.getData();
                    cropCover(uri);
                }
                break;
            case UPLOAD_FILES:

                // Cancelling the crop leaves the form unchanged; otherwise the cropped file must
                // exist and decode as a bitmap.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                File f = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg");
                if (!f.exists()) {
                    ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                    return;
                }
                String filename = f.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(filename);
                if (bitmap == null) {
                    return;
                }

                break;
            case MAP_FILE:
                if (data != null) {
                    // The folder picker returns the archive path and whether it is an addon;
                    // pickedFromResource lets deleteTempFile remove that file later.
                    filePath = data.getStringExtra("path");
                    isAddon = data.getBooleanExtra("isAddon", false);
                    pickedFromResource = true;
                    showPickedFile();

                }
                break;
            case PREVIEW:
                if (data != null) {
                    // The preview reports the chosen index, and that entry is moved to the front
                    // so it becomes the cover slot and is uploaded first.
                    int pos = data.getIntExtra("pos", -1);
                    if (pos >= imagePaths.size() || pos < 0)
                        return;
                    String item = imagePaths.remove(pos);
                    imagePaths.add(0, item);
                    imageAdapter.notifyDataSetChanged();
                    updateScreenshotCount();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.c_file_add:
                // With a file attached the button removes it: icon back to "add", temp file
                // removed, path and title cleared. Otherwise it opens the folder picker.
                if (hasLocalFile) {
                    coverAddIv.setImageResource(R.drawable.contribute_file_add);
                    hasLocalFile = false;
                    // Must come before filePath is cleared, because deleteTempFile reads filePath
                    // to find the file.
                    deleteTempFile();
                    filePath = null;
                    updateTitleViews(null, null);
                    return;
                }
                openFolderSelect();

                break;
            case R.id.rule_iv:
                // contributeDisabled is set when the edit state reports canContribute == 2; the
                // official-rule box cannot be toggled then.
                if (contributeDisabled) {
                    ToastUtil.showToast(context, "冷却期不能选择官方投稿");
                    return;
                }
                if (ruleChecked) {
                    ruleChecked = false;
                    ruleCheckIv.setImageResource(R.drawable.check_off);
                } else {
                    ruleChecked = true;
                    ruleCheckIv.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.contribute_rule:
                // Both rule links open WebNormalActivity with a page URL built by
                // ContributeHelper.buildServerUrl.
                Intent intent = new Intent(context, WebNormalActivity.class);
                String url = ContributeHelper.buildServerUrl("/box/article/app/s/111886.html");
                intent.putExtra("contribute_url", url);
                startActivity(intent);
                break;
            case R.id.click_look:
                Intent intent2 = new Intent(context, WebNormalActivity.class);
                String url2 = ContributeHelper.buildServerUrl("/box/article/app/72949.html");
                intent2.putExtra("contribute_url", url2);
                startActivity(intent2);
                break;
            // Defaults to checked; unchecking makes validateForm refuse to publish.
            case R.id.copyright_iv:
                if (copyrightChecked) {
                    copyrightChecked = false;
                    copyrightIv.setImageResource(R.drawable.check_off);
                } else {
                    copyrightChecked = true;
                    copyrightIv.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();
                break;
            case R.id.publish_bt:

                if (!validateForm()) {
                    return;

                }
                // canPublish blocks double submission. It is set false once the request is sent
                // and set true again on a validation failure, a failed or cancelled upload, or when
                // the final submit finishes.
                if (canPublish) {
                    // The file label holds the archive name with its extension, which is sent as
                    // the title to validateThemeUpload.
                    String title = fileNameView.getText().toString();
                    int len = title.length();
                    submitPublish(title);
                    canPublish = false;
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_waiting_server));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Computes the archive's MD5, or "" when there is no path, and asks the server to validate the
     * upload. On success it keeps the token, shows the progress view and starts uploading the
     * screenshots; on failure it shows the message and allows publishing again.
     */
    private void submitPublish(String title) {
        String md5Str = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            File file = new File(filePath);
            md5Str = md5.getMD5(file);
        }
        ServiceRegistry.getDownloadManager().validateThemeUpload(McResourceBaseTypeEnums.Map.getCode(),"",title,md5Str, new ValueCallback2<ContributeThemeValidateResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeValidateResult contributeThemeValidateResult) {
                if (!isAdded()) {
                    return;
                }
                // A null result leaves the token null; submitContribute still decrypts and submits
                // with it.
                if(contributeThemeValidateResult!=null)
                    selbezoToken = contributeThemeValidateResult.selbezoToken;
                else
                    selbezoToken = null;
                // The visible progress view also marks an upload as in progress for onDestroy.
                uploadProgressView.setVisibility(View.VISIBLE);
                if (uploadedImages == null) {
                    uploadedImages = new ArrayList<ContributeImageItem>();
                } else {
                    uploadedImages.clear();
                }
                uploadImages();
            }

            @Override
            public void onFailure(int code, String debugInfo) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(context, debugInfo);
                canPublish=true;
            }
        });

    }

    /**
     * Starts the transfer chain at index 0; later files are started from the completion callback
     * in uploadFile, so only one transfer runs at a time.
     */
    private void uploadImages() {
        if (uploader == null) {
            uploader = new YYCloudBs2Util(context);
        }
        uploadIndex = 0;
        String imageFilePath = imagePaths.get(uploadIndex);
        String imageName = ContributeHelper.resolveFileName(true, imageFilePath);
        uploadFile(0, imageName, imageFilePath);


    }

    /**
     * Position of the next entry in imagePaths to upload; index 0 is treated as the cover.
     */
    private int uploadIndex = 0;//上传到第几张

    /**
     * type 0 uploads a compressed screenshot under the images prefix, type 1 uploads the archive
     * unchanged under the common prefix. Each completion starts the next entry, then the archive,
     * then submitContribute.
     */
    private void uploadFile(int type, String imageName, String filePath) {
        // Remote keys contain the current time in milliseconds, so repeated publishes of files
        // with the same name get different keys.
        String des = "mcresource/common/contribute/map/" + System.currentTimeMillis() + "/" + imageName;
        String images = "mcresource/images/contribute/map/" + System.currentTimeMillis() + "/" + imageName;
        File fileTmp=null;
        if (type == 0) {
            // The first screenshot fills coverImageItem; the rest are added to uploadedImages.
            // Both record "/" plus the remote path and the compressed file's size.
            if (uploadIndex == 0) {
                fileTmp = ImageCompressUtil.compressImageFile(filePath, ContributeHelper.extractFileName(images), 1024);
                coverImageItem = new ContributeImageItem();
                coverImageItem.setBigImageUrl("/" + images);
                BitmapUtils.readImageSize(fileTmp, coverImageItem);
            } else {
                fileTmp = ImageCompressUtil.compressImageFile(filePath, ContributeHelper.extractFileName(images), 1024);
                ContributeImageItem item = new ContributeImageItem();
                item.setBigImageUrl("/" + images);
                BitmapUtils.readImageSize(fileTmp, item);
                uploadedImages.add(item);
            }
        } else if (type == 1) {
            // For the archive the remote key switches to the common path and coverUrl keeps it
            // with a leading "/".
            coverUrl = "/" + des;
            fileTmp = new File(filePath);
            images = des;
        }

        uploader.upload(fileTmp,images,filePath, new UiProgressListener() {

            @Override
            public void HandleProgressChanged(ProgressEvent progressEvent) {
                // Progress is sent as "name,percent", the fraction transferred times 100 truncated
                // to an int, for progressHandler to parse and show.
                Message msg = new Message();
                msg.what = UPDATE_UPLOAD;
                String bytes = imageName + "," + ((int) (uploader.getUpload().getProgress().getPercentTransferred() * 100));
                msg.obj = bytes;
                progressHandler.sendMessage(msg);

                // On completion the index advances; while screenshots remain the next one is
                // uploaded, after the last screenshot the archive goes up, and after the archive
                // the contribution is submitted.
                if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                    uploadIndex++;
                    if (type == 0) {
                        if (uploadIndex < imagePaths.size()) {
                            String imagePath = imagePaths.get(uploadIndex);
                            String imageName = ContributeHelper.resolveFileName(true, imagePath);
                            uploadFile(0, imageName, imagePath);
                            return;
                        } else {
                            // Reads the fragment's archive path explicitly, because this
                            // callback's filePath parameter holds the current screenshot path.
                            String filePath = PublishMapFragment.this.filePath;
                            String fileName = ContributeHelper.resolveFileName(false, filePath);
                            uploadFile(1, fileName, filePath);
                        }
                    } else {
                        // Reset so a later publish attempt starts again from the first screenshot.
                        uploadIndex = 0;
                        //图片和地图文件都上传完后进行投稿
                        submitContribute();
                    }
                } else if (progressEvent.getEventType() == ProgressEventType.TRANSFER_FAILED_EVENT
                        || progressEvent.getEventType() == ProgressEventType.TRANSFER_CANCELED_EVENT) {
                    if (!isAdded()) return;
                    uploadProgressView.setVisibility(View.GONE);
                    ToastUtil.showToast(context, "上传中断，请重新投稿");
                    canPublish = true;
                }

            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

            }

        });

    }

    /**
     * Gathers the form and upload results into one submitContribution call; the success callback
     * resets the form and shows the review dialog.
     */
    private void submitContribute() {
        if(context==null)
            return ;
        // The cover screenshot's remote path, or "" if none was uploaded.
        String maxImageUrl = coverImageItem == null ? "" : coverImageItem.getBigImageUrl();
        String appVersionCode = "";

        // Any failure reading the package info leaves the version code as "".
        try {
            PackageInfo pkInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appVersionCode = String.valueOf(pkInfo.versionCode);
        } catch (Exception e) {
        }
        String title = mapNameView.getText().toString();
        // The title sent is the archive name without extension, e.g. "/sdcard/maps/World1.zip"
        // gives "World1"; the title view text is used only when filePath is null.
        if(filePath!=null){
            title = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf("."));
        }
        String mcVersion = McInstallInfoUtil.getMCVersion(context);
        String description = ContributeHelper.collapseNewlines(mapDescEdit.getText().toString());
        String briefDesc = ContributeHelper.collapseNewlines(briefEdit.getText().toString());
        // Looks for "<worlds path>/World1/level.dat" under the game's worlds folder; when that
        // level can be read, its network version is sent, otherwise "".
        String archiveFilePath = ToolUtils.getWorldsPath()+ File.separator + title+ File.separator+"level.dat";
        String networkVersion = "";
        Level level = GameInstallUtil.readLevel(new File(archiveFilePath));
        if (level!=null)
            networkVersion = String.valueOf(level.getNetworkVersion());
        int officialContribute = ruleChecked ? 1 : 0;
        File localFile = new File(filePath);
        long resourceSize = 0;
        if (localFile.exists())
            resourceSize = localFile.length();
        // The token from validation is decrypted with the key from XorTextUtil before submission.
        String decodeKey = XorTextUtil.getDecodedText();
        String token = XorCipher.decrypt(selbezoToken, decodeKey);
        String md5Str = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            File file = new File(filePath);
            md5Str = md5.getMD5(file);
        }
        // -1 is sent unless the server allows addons and the picked file is an addon, in which
        // case the server's addonsId is used.
        int addonsId =-1;
        if (canAddon && isAddon) {
            addonsId = addonId;
        }
        // attrNeteaseId is sent only when GameInstallUtil reports install type 2; otherwise -1.
        long netEaseId = -1;
        if (GameInstallUtil.getInstallGameType() == 2)
            netEaseId=attrNeteaseId;
        // Arguments are positional; the type id and the map resource code are sent as strings and
        // the archive size as a decimal string.
        ServiceRegistry.getDownloadManager().submitContribution(
                netEaseId,
                addonsId,
                "",
                briefDesc,
                officialContribute,
                networkVersion,
                token,
                mcVersion==null?"":mcVersion,
                appVersionCode,
                md5Str,
                String.valueOf(mapTypeId),
                String.valueOf(McResourceBaseTypeEnums.Map.getCode()),
                "",
                "",
                title,
                description,
                maxImageUrl,
                Long.toString(resourceSize),
                coverUrl,
                uploadedImages, new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult contributeSubmitResult) {
                        if (!isAdded()) {
                            return;
                        }
                        // Success hides the progress view, re-enables publishing and clears the
                        // form and draft before showing the review dialog.
                        uploadProgressView.setVisibility(View.GONE);
                        canPublish = true;
                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_success));
                        resetForm();
                        ContributeHelper.showSubmitReviewDialog(context);
                        deleteTempFile();
                    }

                    @Override
                    public void onFailure(int code, String debugInfo) {
                        if (!isAdded()) {
                            return;
                        }
                        // Failure keeps the form so the user can retry after reading the message.
                        uploadProgressView.setVisibility(View.GONE);
                        ToastUtil.showToast(context, debugInfo);
                        canPublish = true;
                    }

                });
    }

    /**
     * Filled from the edit-state response in loadPublishInfo; until then addons are disallowed and
     * the ids are -1.
     */
    private boolean contributeDisabled = false;
    private boolean canAddon = false;
    private int addonId = -1;
    private long attrNeteaseId = -1;

    /**
     * 删除临时文件
     */
    private void deleteTempFile() {
        // Removes the archive at filePath from disk, but only when the path came from the folder
        // picker; any exception is printed and ignored.
        if (pickedFromResource) {
            try {
                if (!StringUtil.isEmpty(filePath)) {
                    File fileTmp = new File(filePath);
                    if (fileTmp.exists()) {
                        fileTmp.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Receives "name,percent" strings from the upload callback and writes the progress text; it
     * does nothing once onDestroy has cleared the context.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context == null)
                return;
            switch (msg.what) {
                case UPDATE_UPLOAD:
                    String pregressStr = (String) msg.obj;
                    // The first part is the item name, the second the integer percent, e.g.
                    // "shot1.jpg,45" shows the running text for shot1.jpg followed by "45%".
                    String[] arry = pregressStr.split(",");
                    String itemName = arry[0];
                    int currentValue = Integer.parseInt(arry[1]);
                    String progressText = getResources().getString(R.string.contribute_upload_running, itemName) + currentValue + "%";
                    uploadProgressView.setText(progressText);
                    break;

            }
        }

    };

    /**
     * 查看大图
     */
    private void previewImage(int i) {
        // Opens the full-size preview over the real images only, starting at index i; the chosen
        // index comes back under PREVIEW.
        ArrayList<String> paths = getSelectedImages();
        if (i < 0 || i > paths.size())
            return;
        Intent intent = new Intent(context, PreviewImageContributeActivity.class);
        Bundle bundles = new Bundle();
        bundles.putStringArrayList("allfilelist", paths);
        intent.putExtra("pickNum", paths.size());
        intent.putExtra("filelist", bundles);
        intent.putExtra("pos", i);
        startActivityForResult(intent, PREVIEW);
    }

    /**
     * The picker receives the current real selection and a limit of 5; its result replaces
     * imagePaths under INIT_LOCAL_FILE.
     */
    private void openImagePicker() {
        Intent intent = new Intent(context, ImgFileListActivity.class);
        Bundle bundles = new Bundle();
        bundles.putStringArrayList("filelist", getSelectedImages());
        intent.putExtra("filelist", bundles);
        intent.putExtra("pickNum", 5);
        startActivityForResult(intent, INIT_LOCAL_FILE);
    }

    /**
     * Returns a new list of the real entries only, in order, leaving out the "-1" and "-2"
     * placeholders.
     */
    private ArrayList<String> getSelectedImages() {
        ArrayList<String> paths = new ArrayList<String>();
        for (String s : imagePaths) {
            if (!s.equals("-2") && !s.equals("-1"))
                paths.add(s);
        }
        return paths;
    }

    /**
     * Appends one "-1" if none is present, then "-2" until there are five entries. [a, b] becomes
     * [a, b, -1, -2, -2]; a list already at five or more is left as is.
     */
    private void padImageList() {
        int needImagePlaceholders = 5 - imagePaths.size();
        while (needImagePlaceholders > 0) {
            if (imagePaths.contains("-1")) {
                imagePaths.add("-2");
            } else {
                imagePaths.add("-1");
            }
            needImagePlaceholders = 5 - imagePaths.size();
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the number of real screenshots out of five, e.g. "(3/5)".
     */
    public void updateScreenshotCount() {
        int screenShotCount = getSelectedImages().size();
        screenshotCountView.setText(getString(R.string.contribute_map_screenshot, "(" + screenShotCount + "/5)"));
    }

    /**
     * 根据是否有文件名设置标题显示类容
     *
     * @param fileName 文件名
     * @param title    标题内容
     */
    private void updateTitleViews(String fileName, String title) {
        // A null file name shows the prompt in the pale colour; a null title shows the name
        // prompt. Otherwise the given text is shown in the darker colours.
        if (fileName == null) {
            fileNameView.setText(getString(R.string.contribute_map_file_tips));
            fileNameView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            fileNameView.setText(fileName);
            fileNameView.setTextColor(Color.parseColor("#e99e29"));
        }
        if (title == null) {
            mapNameView.setText(this.getResources().getString(R.string.contribute_map_name_tips));
            mapNameView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            // The title is shown after a fixed label; saveDraft stores this full text, label
            // included.
            mapNameView.setText("标题：" + title);
            mapNameView.setTextColor(Color.parseColor("#724719"));
        }

    }

    /**
     * 更新投稿资源的类型
     */
    private void updateMapTypeText(String type) {
        // Null shows the "choose type" prompt in the pale colour; any name is shown in the darker
        // colour.
        if (type == null) {
            mapTypeView.setText(getResources().getString(R.string.contribute_choose_map_type));
            mapTypeView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeView.setText(type);
            mapTypeView.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**检测投稿图片是否存在,如果不存在,剔除列表
     *
     */
    private void refreshImageList() {
        // Walks backwards so removing an entry does not shift the entries still to be visited;
        // placeholders are kept, and padding refills the list afterwards.
        for (int i = imagePaths.size()-1; i >=0; i--) {
            String str  = imagePaths.get(i);
            if (!str.equals("-1") && !str.equals("-2")) {
                try {
                    File file = new File(str);
                    if (!file.exists()) {
                        imagePaths.remove(str);
                    }
                } catch (Exception e) {
                }
            }
        }
        padImageList();
        imageAdapter.notifyDataSetChanged();
    }

    //投稿描述
    TextWatcher descWatcher =new TextWatcher() {
        // Set in onTextChanged and read in afterTextChanged, which always follows it for the same
        // edit.
        private CharSequence input;

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, final int count) {
            input =s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The counter turns red only when the length is exactly 300; at any other length it
            // uses the default colour.
            if(input.toString().length()==300){
                descLengthView.setTextColor(Color.parseColor("#ec4f44")); //红色
            }else{
                descLengthView.setTextColor(Color.parseColor("#ddc4a2")); //默认
            }
            descLengthView.setText(mapDescEdit.getText().toString().length() +"/"+300);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
    };

    //投稿简介
    TextWatcher briefWatcher =new TextWatcher() {
        // Same pattern as the description watcher, with a limit of 20 characters.
        private CharSequence input;

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, final int count) {
            input =s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Red only at exactly 20 characters; the label shows "n/20".
            if(input.toString().length()==20){
                briefLengthView.setTextColor(Color.parseColor("#ec4f44")); //红色
            }else{
                briefLengthView.setTextColor(Color.parseColor("#ddc4a2")); //默认
            }
            briefLengthView.setText(briefEdit.getText().toString().length() +"/"+20);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
    };

    /**
     * Holds the image, remove button and cover flag views of one screenshot slot.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public ImageButton removeButton;
        public ImageView coverFlag;

        public ImageViewHolder(View itemView) {
            super(itemView);
            if(itemView!=null){
                coverImage = (ImageView) itemView.findViewById(R.id.image);
                removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
                coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
            }
        }
    }

    /**
     * Has no data of its own: it binds straight from imagePaths, so every change to that list must
     * be followed by notifyDataSetChanged.
     */
    private class ImageAdapter extends RecyclerView.Adapter {


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ImageViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, viewGroup, false);
            return new ImageViewHolder(view);
        }

        /**
         * Renders one slot by its imagePaths value: "-2" is an inert placeholder, "-1" opens the
         * image picker, and any other value is shown as an image with a remove button.
         */
        public void bindItem(ImageViewHolder holder, final int position) {
            String item = imagePaths.get(position);
            // Only position 0 gets the cover flag, matching the upload order in which index 0
            // becomes the cover.
            if (position == 0)
                holder.coverFlag.setVisibility(View.VISIBLE);
            else
                holder.coverFlag.setVisibility(View.GONE);
            // Inert slot: only the placeholder drawable is set and the remove button is hidden.
            if (item.equals("-2")) {
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.coverImage.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeButton.setVisibility(View.GONE);
            } else if (item.equals("-1")) {
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.coverImage.setImageResource(R.drawable.contribute_cover_line);
                holder.coverImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImagePicker();
                    }
                });
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Values starting with "http" are loaded as remote images; all others are treated
                // as local file paths.
                if(item.startsWith("http")){
                    com.selbezo.app.util.ImageLoader.displayImage(getActivity(), item, holder.coverImage);
                }else{
                    // Reads only the image bounds so the thumbnail size can be computed without
                    // decoding the whole bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(item,options);
                    int outWidth = options.outWidth;
                    int outHeight = options.outHeight;
                    if(outWidth > 0 && outHeight > 0) {
                        int itemHeight = DisplayUtil.dip2px(context, 100);
                        float widthScale = (float) outWidth / (float) outHeight;
                        // The width keeps the image's aspect ratio at a 100dp height: a 1600x900
                        // image at 300px per 100dp gives 1.777 * 300 = 533px wide.
                        int itemWidth = (int) (widthScale * itemHeight);

                        com.selbezo.app.util.ImageLoader.displayFileFlagged(getActivity(), new File(item), holder.coverImage, itemWidth, itemHeight, true, null);
                        // Preview opens only when the bounds could be read; an unreadable file
                        // still shows its remove button.
                        holder.coverImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewImage(position);
                            }
                        });
                    }
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry at the bound position, then pads the list back to
                            // five and refreshes the strip and the counter.
                            imagePaths.remove(position);
                            padImageList();
                            imageAdapter.notifyDataSetChanged();
                            updateScreenshotCount();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Normally five, since imagePaths is padded to at least five entries.
            return imagePaths == null ? 0 : imagePaths.size();
        }


    }
}
