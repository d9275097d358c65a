/*
 * Hosts a form for publishing an addon: the user picks an addon file, a type, a name, a short
 * brief, a description and five screenshots, and the form is then checked, uploaded and submitted.
 * On start it fetches the allowed types from the download manager and then restores the last saved
 * draft; onDestroy writes the draft back. Screenshots live in filePaths as five slots, where "-1"
 * marks the add tile and "-2" an inert tile, and PhotoAdapter renders that list. Publishing runs
 * validateForm, then a server name and hash check, then uploads each screenshot in turn and the
 * addon file last, and finally calls submitContribute. canSubmit, uploadIndex, coverItem,
 * imageItems and remoteFilePath carry state across these asynchronous steps, so the steps must run
 * in that order.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.YYCloudBs2Util;
import com.selbezo.apiutil.MD5;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.ModVersionDataItem;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeSubmitResult;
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
 * Serves as the single click listener for the form's static controls; onClick dispatches on the
 * view id.
 */
public class PublishAddonFragment extends BaseLoadingFragment implements OnClickListener {
    /**
     * Remote key of the uploaded addon file with a leading slash, set when the type-1 upload
     * starts and sent by submitContribute.
     */
    private String remoteFilePath;
    /**
     * Uploaded screenshot entries other than the cover, in upload order; it is recreated or
     * cleared before each upload run, so a retry starts empty.
     */
    private List<ContributeImageItem> imageItems;

    /**
     * Created on the first upload and reused for later runs; its current upload supplies the
     * progress percentage.
     */
    private YYCloudBs2Util ossUploader;
    /**
     * Never reassigned in the code shown, so submitContribute always sends 1 for the originality
     * flag.
     */
    private boolean isOriginal = true;
    /**
     * Built in the instance initializer; it receives progress messages from the upload listener
     * and writes them to uploadProgressText.
     */
    private Handler uploadHandler;
    /**
     * Index of the slot in filePaths being uploaded. 0 marks the cover upload, and it reaches
     * filePaths.size() just before the addon file goes up.
     */
    private int uploadIndex = 0;
    /**
     * Used in the shown code only as the container for the type list in showMapTypeDialog.
     */
    private Dialog loadingDialog;
    private boolean canSubmit = true;

    private RecyclerView selectedPicList;
    /**
     * Screenshot slots shown by PhotoAdapter: real paths first, then one "-1" add tile and "-2"
     * filler tiles, padded to five by fillPlaceholders; index 0 is the cover.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private EditText descEdit;
    private EditText nameEdit;
    private TextView mapTypeText;
    /**
     * Local path of the chosen addon. Null or empty means none is chosen, and showCoverFileName
     * sets it to an empty string when the file name fails its pattern check.
     */
    private String addonFilePath;
    private String pendingFileKey;
    private ImageView copyrightCheckIv;
    private boolean copyrightAgreed = true;
    private ScrollView scrollView;

    private View officialRuleLayout;
    private ImageView ruleIcon;
    private LinearLayout connectLayout;
    private TextView connectDescText;
    private View feedbackLayout;
    private TextView fileNameText;
    /**
     * Type choices from the server; each entry's checked flag drives the list dialog.
     */
    private ArrayList<ModVersionDataItem> modVersions = new ArrayList<ModVersionDataItem>();
    private EditText briefEdit;
    private PhotoAdapter photoAdapter;
    private Context activityContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.mycontribute_publish_addon_fragment_include, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached for toasts, dialogs and intents; onDestroy sets it to null.
        activityContext = getActivity();
        bindViews();

        loadingDialog = new Dialog(activityContext, R.style.loading_dialog);
        connectDescText = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button: it checks connectivity again before hiding the connection panel and
        // reloading.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(activityContext)) {
                    showNetError();
                } else {
                    connectLayout.setVisibility(View.GONE);
                    showLoading();
                    loadContributeData();
                }
            }
        });
        // With a network the types load at once; without one, the connection panel shows the
        // no-network text and waits for the retry button.
        if (NetToolUtil.isNetworkAvailable(activityContext)) {
            showLoading();
            loadContributeData();
        } else {
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null) {
                connectDescText.setText(activityContext.getResources().getString(R.string.no_wifi_map));
            }
        }
    }

    /**
     * Resets the slots to the empty layout of one add tile followed by four inert tiles:
     * ["-1","-2","-2","-2","-2"].
     */
    private void resetFileSlots() {
        filePaths.clear();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                filePaths.add("-1");
            } else {
                filePaths.add("-2");
            }
        }
    }

    /**
     * Fetches the edit state for the addon type. On success it stores the type list, shows or
     * hides the official rule row, and only then restores the draft, so the saved type id can be
     * matched to a name.
     */
    private void loadContributeData() {
        ServiceRegistry.getDownloadManager().fetchEditState(McResourceBaseTypeEnums.Addon.getCode(), new ValueCallback2<ContributeEditResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeEditResult cer) {
                // Checked again because the answer may arrive after the fragment is detached, when
                // its views and resources are no longer usable.
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (cer != null) {
                    if (cer.attrBb != null) {
                        setModVersions(cer.attrBb);
                    }
                    // Only the values 1 and 0 change the rule row; any other value leaves its
                    // current visibility.
                    if (cer.canContribute == 1) {
                        officialRuleLayout.setVisibility(View.VISIBLE);
                    } else if (cer.canContribute == 0) {
                        officialRuleLayout.setVisibility(View.GONE);
                    }
                    // Runs only for a non-null result, so a null response leaves the form
                    // unrestored.
                    restoreDraft();
                    refreshMapTypeText();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(activityContext, error);
                // On failure the server's message is shown both as a toast and in the connection
                // panel, whose button retries.
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescText != null) {
                    connectDescText.setText(error);
                }
            }
        });

    }

    /**
     * Skips the first visible call of setUserVisibleHint, since the initial load already restores
     * the draft.
     */
    private boolean skipNextRefresh = true;

    /**
     * Finds the form views and wires their listeners; it must run before any draft restore,
     * because restoreDraft and the watchers write to these views.
     */
    private void bindViews() {
        getView().findViewById(R.id.contribute_rule).setOnClickListener(this);
        officialRuleLayout = getView().findViewById(R.id.official_rule_layout);
        ruleIcon = (ImageView) getView().findViewById(R.id.rule_iv);
        ruleIcon.setOnClickListener(this);

        briefEdit = (EditText) getView().findViewById(R.id.edit_sub_desc);
        briefEdit.setOnFocusChangeListener(focusHintListener);
        briefLengthTips = (TextView) getView().findViewById(R.id.subdesc_length_tips);
        // The watchers also fire when restoreDraft calls setText, so the counters match the
        // restored text.
        briefEdit.addTextChangedListener(briefWatcher);

        imageCountText = (TextView) getView().findViewById(R.id.cover_image_num);
        descLengthTips = (TextView) getView().findViewById(R.id.length_tips);
        nameLengthTips = (TextView) getView().findViewById(R.id.name_length_tips);

        selectedPicList = (RecyclerView) getView().findViewById(R.id.selected_pic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedPicList.setLayoutManager(linearLayoutManager);
        photoAdapter = new PhotoAdapter();
        selectedPicList.setAdapter(photoAdapter);

        copyrightCheckIv = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightCheckIv.setOnClickListener(this);
        getView().findViewById(R.id.publish_bt).setOnClickListener(this);
        nameEdit = (EditText) getView().findViewById(R.id.edit_mode_name);
        descEdit = (EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeText = (TextView) getView().findViewById(R.id.map_type_tv);
        uploadProgressText = (TextView) getView().findViewById(R.id.upload_progress);
        mapTypeText.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);
        nameEdit.addTextChangedListener(nameWatcher);
        descEdit.addTextChangedListener(descWatcher);
        nameEdit.setOnFocusChangeListener(focusHintListener);
        descEdit.setOnFocusChangeListener(focusHintListener);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        feedbackLayout.setVisibility(View.GONE);
        getView().findViewById(R.id.c_file_add).setOnClickListener(this);
        fileNameText = (TextView) getView().findViewById(R.id.c_file_name);
        fileTipsText = (TextView) getView().findViewById(R.id.c_file_tips);
    }

    private TextView fileTipsText;

    /**
     * Fills the form from the saved draft. The draft's count holds the type id, path the
     * description, title the brief, text the addon path, and image the semicolon-joined slots.
     * Always returns true.
     */
    private boolean restoreDraft() {
        ContributeItem item = ContributeHelper.loadAddonInfo(activityContext);
        selectedAttributeId = item.getCount();
        nameEdit.setText(item.getName());
        // -1 means no type was saved; otherwise the name is looked up in modVersions, which
        // loadContributeData filled just before.
        if (selectedAttributeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(findAttributeName(selectedAttributeId));
            markSelectedType(selectedAttributeId);
        }
        descEdit.setText(item.getPath());
        briefEdit.setText(item.title);
        addonFilePath = item.getText();
        // A null path also passes this test; showCoverFileName then does nothing for null.
        if (!"".equals(addonFilePath)) {
            showCoverFileName();
        }
        filePaths.clear();
        String strPath = item.getImage();
        // Example: "a.jpg;-1;-2;-2;-2;" splits into five entries, because split drops the trailing
        // empty part. a.jpg is kept only if the file still exists, and the markers are copied as
        // they are.
        if (!strPath.equals("")) {
            String[] pathArray = strPath.split(";");
            for (String path : pathArray) {
                if (!path.equals("-1") && !path.equals("-2")) {
                    try {
                        File fi = new File(path);
                        if (fi.exists()){
                            filePaths.add(path);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    filePaths.add(path);
                }
            }
            // Pads back to five slots if missing files were dropped, and notifies the adapter.
            fillPlaceholders();
        } else {
            // An empty image string restores the empty slot layout.
            resetFileSlots();
        }
        refreshImageCount();
        return true;
    }

    /**
     * Resets every field and deletes the saved draft. The image list is reset to its add slot.
     */
    private void clearForm() {
        scrollView.scrollTo(0, 0);
        nameEdit.setText("");
        descEdit.setText("");
        briefEdit.setText("");
        fileNameText.setVisibility(View.GONE);
        fileTipsText.setVisibility(View.VISIBLE);
        addonFilePath = null;
        // Clears the stored draft so the next restoreDraft does not bring back the published
        // entry.
        ContributeHelper.clearAddonInfo(activityContext);
        pendingFileKey = null;
        resetFileSlots();
        photoAdapter.notifyDataSetChanged();
        // Resetting the id to -1 makes validateForm ask for a type again on the next publish.
        selectedAttributeId = -1;
        setMapTypeText(null);
        refreshImageCount();
    }

    /**
     * Hides an edit field's hint while it has focus, keeps the hint text in the view's tag, and
     * shows the soft keyboard after a 200 ms delay.
     */
    View.OnFocusChangeListener focusHintListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText edittext = ((EditText) v);
            if (hasFocus) {
                // The tag holds the hint so the focus-lost branch can put it back.
                edittext.setTag(edittext.getHint().toString());
                edittext.setHint("");
                final InputMethodManager imm = (InputMethodManager) activityContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // A new Timer is made for each focus gain; the keyboard request runs on the
                // timer's thread after 200 ms.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        imm.showSoftInput(edittext, 0);
                    }
                }, 200);

            } else {
                edittext.setHint(edittext.getTag().toString());
            }
        }
    };

    /**
     * The chosen type's attribute id; -1 means none is chosen. It is saved in the draft's count
     * field.
     */
    private int selectedAttributeId = -1;

    /**
     * Shows the type list in a 450 dp tall dialog. Picking an item clears every checked flag,
     * marks that item, stores its id and name, and closes the dialog; the adapter reads the
     * checked flags from modVersions.
     */
    private void showMapTypeDialog() {
        LayoutInflater inflater = LayoutInflater.from(activityContext);
        View view = inflater.inflate(R.layout.contribute_map_type_list, null);
        ListView list = (ListView) view.findViewById(R.id.listview);
        MapTypeAdapter adapter = new MapTypeAdapter(activityContext, modVersions);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (ModVersionDataItem dataItem : modVersions) {
                    dataItem.checked = false;
                }
                modVersions.get(position).checked = true;
                loadingDialog.dismiss();
                selectedAttributeId = modVersions.get(position).attributeId;
                setMapTypeText(modVersions.get(position).attributeName);
            }
        });

        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        // dpToPx turns 450 dp into pixels for the dialog height.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContributeHelper.dpToPx(activityContext, 450.0f));
        loadingDialog.setContentView(view, params);
        loadingDialog.show();
    }

    /**
     * Opens FolderSelectActivity with request code 3 and the current path; the chosen path comes
     * back through onActivityResult case 3.
     */
    private void pickFromMyResource() {
        StatisticsUtil.onEvent(activityContext, "publish_addon_from_my_resource", (String) null);
        Intent intent = new Intent(activityContext, FolderSelectActivity.class);
        intent.putExtra("type", 77);
        intent.putExtra("path", addonFilePath);
        // When this fragment is nested, the parent fragment starts the activity, so the result is
        // delivered to the parent fragment.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 3);
        } else {
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Re-applies the type label after the list loads; with an empty list nothing changes.
     */
    private void refreshMapTypeText() {
        if (modVersions != null && modVersions.size() > 0) {
            if (selectedAttributeId == -1) {
                setMapTypeText(null);
            } else {
                setMapTypeText(findAttributeName(selectedAttributeId));
                markSelectedType(selectedAttributeId);
            }
        }
    }

    /**
     * Replaces the list's contents rather than the list itself, so the same object stays in use
     * for the dialog adapter and the lookups.
     */
    private void setModVersions(List<ModVersionDataItem> data) {
        modVersions.clear();
        modVersions.addAll(data);
    }

    /**
     * Each time the fragment becomes visible after the first time, it reloads the name and type
     * from the stored draft.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (skipNextRefresh) {
                skipNextRefresh = false;
            } else {
                refreshFromDraft();
            }
        }
    }

    /**
     * Reloads only the name and type from the draft; unlike restoreDraft it leaves the
     * description, brief, file and screenshots as they are. All checked flags are cleared first,
     * so a draft with no type leaves none marked.
     */
    public void refreshFromDraft() {
        for (ModVersionDataItem dataItem : modVersions) {
            dataItem.checked = false;
        }
        ContributeItem item = ContributeHelper.loadAddonInfo(activityContext);
        // Returns early on a null draft, after the flags have already been cleared.
        if (item == null) {
            return;
        }
        selectedAttributeId = item.getCount();
        nameEdit.setText(item.getName());
        if (selectedAttributeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(findAttributeName(selectedAttributeId));
            markSelectedType(selectedAttributeId);
        }
    }

    /**
     * Launches the system crop action on the picked image with a 430:242 aspect and a 430 x 242
     * output, written to a fixed file under external storage; the result comes back with request
     * code 2.
     */
    private void startCropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);

        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);

        // The output directory is created first so the crop activity can write the file.
        File dir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/" + "contribute_map_cover.jpg");
        intent.putExtra("output", Uri.fromFile(file));
        // return-data false asks for the image through the output file rather than inside the
        // result intent.
        intent.putExtra("return-data", false);
        ContributeHelper.startCrop(this, intent, 2);
    }

    private TextView imageCountText;
    private TextView descLengthTips;
    private TextView nameLengthTips;
    private TextView briefLengthTips;

    /**
     * Shows the addon file's name, taken after the last '/'; for example "/sdcard/a/pack.mcaddon"
     * gives "pack.mcaddon". A name that fails StringUtil.matchesPattern is rejected with a toast
     * and the path is set to "", which validateForm treats as no file.
     */
    private void showCoverFileName() {
        if (addonFilePath != null && !addonFilePath.equals("")) {
            String fileName = addonFilePath.substring(addonFilePath.lastIndexOf("/") + 1);
            if (!StringUtil.matchesPattern(fileName)) {
                ToastUtil.showToast(activityContext, activityContext.getResources().getString(R.string.contribute_filename_contains_other));
                addonFilePath = "";
            } else {
                fileTipsText.setVisibility(View.GONE);
                fileNameText.setText(fileName);
                fileNameText.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean validateForm() {
        if (addonFilePath == null || "".equals(addonFilePath)) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_no_choose_addon_resource_toast));
            return false;
        }
        File file = new File(addonFilePath);
        if (!file.exists()) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_file_has_delete_toast));
            return false;
        }
        // 50 * 1024 * 1024 is 52,428,800 bytes; a file one byte larger is refused.
        if (file.length() > 50 * 1024 * 1024) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_file_large_toast, 50));
            return false;
        }
        if (selectedAttributeId == -1) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_no_choose_mode_toast));
            return false;
        } else if (nameEdit.getText().toString().length() < 2) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_char_less_toast));
            return false;
        } else if (briefEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_no_desc_brief_toast));
            return false;
        } else if (descEdit.getText().toString().length() < 20) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_addon_desc_less_toast));
            return false;
        } else if (!copyrightAgreed) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        } else if (getSelectedPaths().size() < 5) {
            ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_no_choose_image_toast));
            return false;
        }
        return true;
    }

    /**
     * Writes the form to the stored draft, using the same field mapping as restoreDraft; it is
     * skipped while the feedback layout is showing.
     */
    private void saveDraft() {
        if (feedbackLayout.getVisibility() != View.GONE) {
            return;
        }
        ContributeItem item = new ContributeItem();
        item.setName(nameEdit.getText().toString());
        item.setCount(selectedAttributeId);
        item.setPath(descEdit.getText().toString());
        item.title = briefEdit.getText().toString();
        // Each slot, markers included, is followed by ';'; for example ["a.jpg","-1","-2"] becomes
        // "a.jpg;-1;-2;". With no slots the image field is left unset.
        if (filePaths.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String path : filePaths) {
                sb.append(path + ";");
            }
            item.setImage(sb.toString());
        }
        item.setText(addonFilePath);
        ContributeHelper.saveAddonInfo(activityContext, item);
    }

    /**
     * Linear search. It returns null when the id is not in the list, which setMapTypeText shows as
     * the choose-a-type prompt.
     */
    private String findAttributeName(int attributeId) {
        for (ModVersionDataItem item : modVersions) {
            if (item.attributeId == attributeId) {
                return item.attributeName;
            }
        }
        return null;
    }

    /**
     * Sets checked on every entry whose id matches and clears it on all others.
     */
    private void markSelectedType(int attributeId) {
        for (ModVersionDataItem item : modVersions) {
            if (item.attributeId == attributeId) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
    }

    @Override
    public void onPause() {
        // The scroll offset is kept across pause and resume.
        savedScrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, savedScrollY);
        // Files may be deleted while the screen is away, so missing screenshots are dropped before
        // the form is shown again.
        removeMissingFiles();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The draft is saved here, so leaving the screen keeps the form for restoreDraft next
        // time.
        saveDraft();
        // A visible progress label means an upload run was still going, so the user is told it was
        // interrupted.
        if (uploadProgressText.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(activityContext, "上传中断，请重新投稿");
        }
        // The upload handler and submitContribute check for this null and stop once it is set.
        activityContext = null;
        super.onDestroy();
    }

    private int savedScrollY;

    /**
     * Handles results by request code: 0 is the image picker, 1 a gallery image to crop, 2 the
     * crop result, 3 the addon file choice, and 4 the cover chosen in preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 0: // result of ImgFileListActivity
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("filelist");
                    filePaths.clear();
                    // The picker's list replaces all slots; fillPlaceholders then pads them to
                    // five.
                    filePaths.addAll(bundle.getStringArrayList("filelist"));
                    fillPlaceholders();
                    photoAdapter.notifyDataSetChanged();
                    refreshImageCount();
                }
                break;
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    startCropImage(uri);
                }
                break;
            case 2:
                // 0 is the cancelled result code.
                if (resultCode == 0) {
                    return;
                }
                File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/" + "contribute_map_cover.jpg");
                if (!file.exists()) {
                    ToastUtil.showToast(activityContext.getApplicationContext(), "图片裁剪失败");
                    return;
                }
                Bitmap map = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (map == null) {
                    return;
                }
                break;
            case 3:
                if (data != null) {
                    addonFilePath = data.getStringExtra("path");
                    showCoverFileName();
                    // showCoverFileName may already have cleared an invalid path to "", which
                    // fails this test. Otherwise the name is filled with the base name; for
                    // example "/sdcard/x/cool.mcaddon" gives "cool". A path with no '.' after its
                    // last '/' leaves the name alone.
                    if (!addonFilePath.contains("/") || !addonFilePath.contains(".") || addonFilePath.lastIndexOf(".") <= addonFilePath.lastIndexOf("/")) {
                        return;
                    }
                    String fileName = addonFilePath.substring(addonFilePath.lastIndexOf("/") + 1, addonFilePath.lastIndexOf("."));
                    nameEdit.setText(fileName);
                }
                break;
            case 4:
                if (data != null) {
                    int removeIndex = data.getIntExtra("pos", -1);
                    // Moves the chosen image to index 0, the cover slot; for example, pos 2 in
                    // [a,b,c,d,e] gives [c,a,b,d,e]. Positions out of range or missing are
                    // ignored.
                    if (removeIndex < filePaths.size() && removeIndex >= 0) {
                        String selectPath = filePaths.remove(removeIndex);
                        filePaths.add(0, selectPath);
                        photoAdapter.notifyDataSetChanged();
                        refreshImageCount();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyright_iv:
                // Toggles agreement and swaps the check icon to match.
                if (copyrightAgreed) {
                    copyrightAgreed = false;
                    copyrightCheckIv.setImageResource(R.drawable.check_off);
                } else {
                    copyrightAgreed = true;
                    copyrightCheckIv.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.click_look:
                // Both rule links open a server article in WebNormalActivity, with its URL built
                // by ContributeHelper.buildServerUrl.
                Intent intent1 = new Intent(activityContext, WebNormalActivity.class);
                intent1.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent1);
                break;
            case R.id.c_file_add:
                pickFromMyResource();
                break;
            case R.id.rule_iv:
                ToastUtil.showToast(activityContext, "Add-Ons只能投稿到官方资源库");
                break;
            case R.id.contribute_rule:
                Intent intent = new Intent(activityContext, WebNormalActivity.class);
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/s/111886.html"));
                startActivity(intent);
                break;
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();
                break;
            case R.id.publish_bt:
                // validateForm runs before the in-flight check, so an invalid form shows its toast
                // even while an upload is running.
                if (validateForm()) {
                    // canSubmit blocks a second tap while validation, uploads and submit are in
                    // flight. It is set back to true only on validation failure, on a failed or
                    // cancelled upload, or on submit failure or success.
                    if (canSubmit) {
                        // Sends the text of the file name label as the name to check.
                        validateAddonName(fileNameText.getText().toString());
                        canSubmit = false;
                    } else {
                        ToastUtil.showToast(activityContext, activityContext.getResources().getString(R.string.contribute_waiting_server));
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Token returned by validateAddonName; submitContribute decodes it and sends it with the
     * contribution.
     */
    private String selbezoToken;

    /**
     * Asks the server to validate the addon before upload, sending the name and the MD5 of the
     * file (empty when there is no path). On success it keeps the returned token, shows progress,
     * empties imageItems and starts uploading; on failure it re-enables publishing.
     */
    private void validateAddonName(String aName) {
        String md5 = "";
        if (!StringUtil.isEmpty(addonFilePath)) {
            MD5 MD5 = new MD5();
            md5 = MD5.getMD5(new File(addonFilePath));
        }
        ServiceRegistry.getDownloadManager().validateThemeUpload(McResourceBaseTypeEnums.Addon.getCode(), "", aName, md5, new ValueCallback2<ContributeThemeValidateResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeValidateResult data) {
                if (!isAdded()) {
                    return;
                }
                if (data != null) {
                    selbezoToken = data.selbezoToken;
                } else {
                    // A null result leaves no token.
                    selbezoToken = null;
                }
                uploadProgressText.setVisibility(View.VISIBLE);
                if (imageItems == null) {
                    imageItems = new ArrayList<ContributeImageItem>();
                } else {
                    imageItems.clear();
                }
                startUploadFiles();
            }

            @Override
            public void onFailure(int code, String error) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(activityContext, error);
                canSubmit = true;
            }
        });
    }

    /**
     * Starts the upload chain at slot 0, the cover. validateForm requires five real paths, so when
     * the list holds exactly five slots none of them is a placeholder.
     */
    private void startUploadFiles() {
        if (ossUploader == null) {
            ossUploader = new YYCloudBs2Util(activityContext);
        }
        uploadIndex = 0;
        String filePath = filePaths.get(uploadIndex);
        // resolveFileName is called with true for screenshots and with false for the addon file.
        String fileName = ContributeHelper.resolveFileName(true, filePath);
        uploadFile(0, fileName, filePath);
    }

    /**
     * Upload entry for slot 0, kept apart from imageItems; its URL is sent as the cover image.
     */
    private ContributeImageItem coverItem;
    private TextView uploadProgressText;

    /**
     * Uploads the screenshots one after another (type 0), then the addon file (type 1),
     * and submits the contribution once the file upload completes.
     */
    private void uploadFile(final int type, final String fileName, String originContributeFilePath) {
        // Addon files go under a common path and screenshots under an images path, each in a
        // folder named by the current time in ms; the stored URLs keep a leading '/'.
        final String bigImageName = "mcresource/common/contribute/addons/" + System.currentTimeMillis() + "/" + fileName;
        final String smallImageName = "mcresource/images/contribute/addons/" + System.currentTimeMillis() + "/" + fileName;
        final File file;
        // Screenshots are compressed with the 1024 limit before upload, and their size is read
        // from the compressed file.
        if (type == 0) {
            // Slot 0 becomes coverItem; later slots are appended to imageItems.
            if (uploadIndex == 0) {
                file = ImageCompressUtil.compressImageFile(originContributeFilePath, ContributeHelper.extractFileName(smallImageName), 1024);
                coverItem = new ContributeImageItem();
                coverItem.setBigImageUrl("/" + smallImageName);
                BitmapUtils.readImageSize(file, coverItem);
            } else {
                file = ImageCompressUtil.compressImageFile(originContributeFilePath, ContributeHelper.extractFileName(smallImageName), 1024);
                ContributeImageItem item = new ContributeImageItem();
                item.setBigImageUrl("/" + smallImageName);
                BitmapUtils.readImageSize(file, item);
                imageItems.add(item);
            }
        } else if (type == 1) {
            remoteFilePath = "/" + bigImageName;
            file = new File(originContributeFilePath);

        } else {
            file = null;
        }
        // Type 1 uploads the original file under the addon path; other types upload the compressed
        // file under the images path.
        ossUploader.upload(file, type == 1 ? bigImageName : smallImageName, originContributeFilePath, new UiProgressListener() {

            @Override
            public void HandleProgressChanged(ProgressEvent arg0) {
                // Each progress event posts what=4 with "name,percent"; a value of 0.375 from
                // getPercentTransferred becomes "shot.jpg,37" after the int cast.
                Message msg = new Message();
                msg.what = 4;
                msg.obj = fileName + "," + (int) (ossUploader.getUpload().getProgress().getPercentTransferred() * 100.0);
                uploadHandler.sendMessage(msg);
                // On completion the next step starts from this callback: the next screenshot, or
                // the addon file after the last one. With five slots, the completion at index 4
                // raises uploadIndex to 5 and the addon file goes next.
                if (arg0.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                    uploadIndex += 1;
                    if (type == 0) {
                        if (uploadIndex < filePaths.size()) {
                            String filepath = filePaths.get(uploadIndex);
                            String fileName = ContributeHelper.resolveFileName(true, filepath);
                            uploadFile(0, fileName, filepath);
                        } else {
                            String fileName1 = ContributeHelper.resolveFileName(false, addonFilePath);
                            uploadFile(1, fileName1, addonFilePath);
                        }
                    } else {
                        // After the addon file finishes, the contribution is submitted.
                        uploadIndex = 0;
                        submitContribute();
                    }
                } else if (arg0.getEventType() == ProgressEventType.TRANSFER_FAILED_EVENT
                        || arg0.getEventType() == ProgressEventType.TRANSFER_CANCELED_EVENT) {
                    // Failure or cancellation hides progress and re-enables publishing; a retry
                    // goes through validateAddonName again and restarts from slot 0.
                    if (!isAdded()) return;
                    uploadProgressText.setVisibility(View.GONE);
                    ToastUtil.showToast(activityContext, "上传中断，请重新投稿");
                    canSubmit = true;
                }
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
            }
        });
    }

    {
        // Created in the instance initializer, so it binds to the looper of the thread that builds
        // the fragment; it formats progress into the upload label.
        uploadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Stops once onDestroy has set the context to null.
                if (activityContext == null) {
                    return;
                }
                int count = msg.what;
                String msgStr = (String) msg.obj;
                // Example: "shot.jpg,37" splits into the name and 37, shown as the running-upload
                // text followed by "37%".
                String[] split = msgStr.split(",");
                if (count == 4) {
                    uploadProgressText.setText(getResources().getString(com.duowan.groundhog.mctools.R.string.contribute_upload_running, split[0]) + split[1] + "%");
                }
            }
        };
    }

    /**
     * Sends the contribution once all uploads are done: cover URL, app version code, file MD5 and
     * size, game version, cleaned description and brief, name, type id and the uploaded screenshot
     * list. On success it clears the form and draft and shows the review dialog; either result
     * re-enables publishing.
     */
    private void submitContribute() {
        if (activityContext == null) {
            return;
        }
        // Empty when no cover upload ran.
        String image = "";
        if (coverItem != null) {
            image = coverItem.getBigImageUrl();
        }
        String versionCodeStr = "";
        // The version code is left empty if the package lookup fails.
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCodeStr = String.valueOf(info.versionCode);
        } catch (Exception e) {
        }
        String md5 = "";
        if (!StringUtil.isEmpty(addonFilePath)) {
            MD5 MD5 = new MD5();
            md5 = MD5.getMD5(new File(addonFilePath));
        }
        String version = McInstallInfoUtil.getMCVersion(activityContext);
        // collapseNewlines is applied to both the description and the brief before sending.
        String content = ContributeHelper.collapseNewlines(descEdit.getText().toString());
        String title = ContributeHelper.collapseNewlines(briefEdit.getText().toString());

        int isoriginal = 0;
        if (isOriginal) {
            isoriginal = 1;
        }
        // Size is 0 if the file is already gone.
        File file = new File(addonFilePath);
        long contentSize = 0;
        if (file.exists()) {
            contentSize = file.length();
        }
        // The token from validation is decoded with the text from XorTextUtil before it is sent.
        String tk = XorCipher.decrypt(selbezoToken, XorTextUtil.getDecodedText());
        ServiceRegistry
                .getDownloadManager()
                .submitContribution(-1L, -1, "", title, isoriginal, "", tk, version == null ? "" : version, versionCodeStr, md5, String.valueOf(selectedAttributeId),
                        String.valueOf(McResourceBaseTypeEnums.Addon.getCode()), String.valueOf(selectedAttributeId), "", nameEdit.getText().toString(), content,
                        image, Long.toString(contentSize), remoteFilePath, imageItems, new ValueCallback2<ContributeSubmitResult>() {

                            @Override
                            public boolean isCancelled() {
                                return !isAdded();
                            }

                            @Override
                            public void onFailure(int code, String result) {
                                if (!isAdded()) {
                                    return;
                                }
                                uploadProgressText.setVisibility(View.GONE);
                                ToastUtil.showToast(activityContext, result);
                                canSubmit = true;
                            }

                            @Override
                            public void onSuccess2(ContributeSubmitResult data) {
                                if (!isAdded()) {
                                    return;
                                }
                                uploadProgressText.setVisibility(View.GONE);
                                canSubmit = true;
                                ToastUtil.showToast(activityContext, getResources().getString(R.string.contribute_publish_addon_success));
                                clearForm();
                                ContributeHelper.showSubmitReviewDialog(activityContext);
                            }
                        });
    }

    /**
     * Opens the preview of the real screenshots at index with request code 4; the chosen position
     * returns in "pos", and onActivityResult case 4 moves it to the cover slot.
     */
    private void previewImage(int index) {
        ArrayList<String> allFilePaths = getSelectedPaths();
        // Negative indexes are ignored.
        if (index < 0 || index > allFilePaths.size()) {
            return;
        }
        Intent intent = new Intent(activityContext, PreviewImageContributeActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("allfilelist", allFilePaths);
        intent.putExtra("pickNum", allFilePaths.size());
        intent.putExtra("filelist", extras);
        intent.putExtra("pos", index);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 4);
        } else {
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Opens the image picker with the current real paths and a limit of 5, request code 0; its
     * list replaces the slots on return.
     */
    private void openImagePicker() {
        Intent intent = new Intent(activityContext, ImgFileListActivity.class);
        Bundle extras = new Bundle();
        extras.putStringArrayList("filelist", getSelectedPaths());
        intent.putExtra("filelist", extras);
        intent.putExtra("pickNum", 5);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 0);
        } else {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Returns the slots without the "-1" and "-2" markers, in the same order, as a new list.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> realPaths = new ArrayList<>();
        for (String path : filePaths) {
            if (!path.equals("-2") && !path.equals("-1")) {
                realPaths.add(path);
            }
        }
        return realPaths;
    }

    /**
     * Pads to five: the first added slot is "-1" unless one is already present, and the rest are
     * "-2". For example [a,b] becomes [a,b,-1,-2,-2]; a list of five or more is left as it is.
     */
    private void fillPlaceholders() {
        while (filePaths.size() < 5) {
            if (filePaths.contains("-1")) {
                filePaths.add("-2");
            } else {
                filePaths.add("-1");
            }
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the real image count out of five, for example "(3/5)".
     */
    public void refreshImageCount() {
        String countStr = "(" + getSelectedPaths().size() + "/5)";
        imageCountText.setText(getString(com.duowan.groundhog.mctools.R.string.contribute_map_screenshot, countStr));
    }

    /**
     * null shows the choose-type prompt in the lighter color; a name shows in the darker color.
     */
    private void setMapTypeText(String typeName) {
        if (typeName == null) {
            mapTypeText.setText(getResources().getString(com.duowan.groundhog.mctools.R.string.contribute_choose_addon_type));
            mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeText.setText(typeName);
            mapTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Updates the brief counter as "n/20"; the counter turns red only when the length is exactly
     * 20.
     */
    TextWatcher briefWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the latest text for afterTextChanged.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.toString().length() == 20) {
                briefLengthTips.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                briefLengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            briefLengthTips.setText(briefEdit.getText().toString().length() + "/" + 20);
        }
    };

    /**
     * Updates the name counter as "n/20"; the counter turns red only when the length is exactly
     * 20.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.toString().length() == 20) {
                nameLengthTips.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                nameLengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            nameLengthTips.setText(nameEdit.getText().toString().length() + "/" + 20);
        }
    };

    /**
     * Updates the description counter as "n/300"; the counter turns red only when the length is
     * exactly 300.
     */
    TextWatcher descWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.toString().length() == 300) {
                descLengthTips.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                descLengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            descLengthTips.setText(descEdit.getText().toString().length() + "/" + 300);
        }
    };

    /**
     * Renders each slot of filePaths as a tile; bindItem chooses the tile by the slot's marker or
     * path.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindItem((PhotoViewHolder) holder, position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View InflaterView = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);
            return new PhotoViewHolder(InflaterView);
        }

        /**
         * Slot 0 carries the cover flag. "-2" is an inert tile and "-1" the add tile that opens
         * the picker; any other value is an image. HTTP URLs load through ImageLoader, and local
         * files are scaled to a 100 dp tall thumbnail with a remove button.
         */
        public void bindItem(PhotoViewHolder holder, final int pos) {
            final String filepath = filePaths.get(pos);
            if (pos == 0) {
                holder.coverFlag.setVisibility(View.VISIBLE);
            } else {
                holder.coverFlag.setVisibility(View.GONE);
            }
            if (filepath.equals("-2")) {
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.coverImage.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeButton.setVisibility(View.GONE);
                return;
            } else if (filepath.equals("-1")) {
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
                if (filepath.startsWith("http")) {
                    ImageLoader.displayImage(getActivity(), filepath, holder.coverImage);
                } else {
                    // Only the bounds are decoded, to get the aspect ratio without loading pixels;
                    // 1600 x 900 with 100 dp as 300 px gives a 533 x 300 thumbnail.
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filepath, opt);
                    int bmpWidth = opt.outWidth;
                    int bmpHeight = opt.outHeight;
                    // A file whose bounds cannot be read gets no thumbnail and no preview click,
                    // but it still gets the remove button.
                    if (bmpWidth > 0 && bmpHeight > 0) {
                        int bmpSize = DisplayUtil.dip2px(activityContext, 100);
                        float widthRatioToHeight = (float) bmpWidth / bmpHeight;
                        ImageLoader.displayFileFlagged(getActivity(), new File(filepath), holder.coverImage, (int) (bmpSize * widthRatioToHeight), bmpSize, true, null);

                        holder.coverImage.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                previewImage(pos);
                            }
                        });
                    }
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Removing a slot shifts the rest left, pads back to five and updates
                            // the count.
                            filePaths.remove(pos);
                            fillPlaceholders();
                            photoAdapter.notifyDataSetChanged();
                            refreshImageCount();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // Slot count, which is five after padding.
            return filePaths == null ? 0 : filePaths.size();
        }
    }

    /**
     * Holds the tile views: the cover flag, the image and the remove button.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverFlag;
        public ImageView coverImage;
        public ImageButton removeButton;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                coverImage = (ImageView) itemView.findViewById(R.id.image);
                removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
                coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
            }
        }
    }

    /**
     * Drops screenshot paths whose files no longer exist, skipping markers, and then pads to five.
     * It walks from the end so that removals do not shift entries still to be checked.
     */
    private void removeMissingFiles() {
        for (int i = filePaths.size() - 1; i >= 0; i--) {
            String filePath = filePaths.get(i);
            if (filePath.equals("-1") || filePath.equals("-2")) {
                continue;
            }
            try {
                File fi = new File(filePath);
                if (!fi.exists()) {
                    filePaths.remove(filePath);
                }
            } catch (Exception e) {
            }
        }
        fillPlaceholders();
        photoAdapter.notifyDataSetChanged();
    }

}
