/*
 * Runs the form for publishing a texture pack. It loads the type and definition options from the
 * server, restores a locally saved draft, and lets the user pick a .zip file and five screenshots.
 * The screenshots live in selectedImages, where "-1" marks the add-image cell and "-2" marks an
 * empty placeholder. Publishing is a chain of calls: validateInput, then validateAndPublish for an
 * upload token, then startUpload, then one uploadFile per screenshot and one for the file, each
 * started from the previous transfer's completion event, and finally submitContribution. The form
 * is written back to the draft store in onDestroy.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.YYCloudBs2Util;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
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
 * Implements View.OnClickListener itself, so every clickable view wired in initViews routes
 * through the single onClick switch on view id.
 */
public class PublishTextureFragment extends BaseLoadingFragment implements View.OnClickListener {

    private RecyclerView selectedPicList;
    private EditText nameEdit;
    private EditText descEdit;
    private TextView mapTypeText;
    private TextView definitionTypeText;
    private TextView nameLengthText;
    private TextView descLengthText;
    private Dialog loadingDialog;
    /**
     * Nothing in this class changes it; submitContribution sends it as 1 when true and 0 when
     * false.
     */
    private boolean isPublic = true;
    private boolean copyrightChecked = true;
    private ImageView copyrightIcon;
    private View officialRuleLayout;
    /**
     * Token returned by the validation call; submitContribution decrypts it before sending, and it
     * is null when validation returned no value.
     */
    private String uploadToken;
    private YYCloudBs2Util uploadManager;
    private TextView uploadProgressText;
    /**
     * Filled in place by setMapTypes; its items' checked flags drive which row the picker dialog
     * shows as selected.
     */
    private ArrayList<ModVersionDataItem> mapTypes = new ArrayList<ModVersionDataItem>();
    private ArrayList<ModVersionDataItem> definitionTypes = new ArrayList<ModVersionDataItem>();
    /**
     * Screenshot cells shown by ImageAdapter, one per entry: real file paths (or http URLs) first,
     * then at most one "-1" add cell and "-2" placeholders, padded to five entries by
     * padImageSlots.
     */
    private ArrayList<String> selectedImages = new ArrayList<String>();
    private ImageAdapter imageAdapter;
    private ScrollView scrollView;
    private TextView coverImageCountText;
    /**
     * Scroll offset captured in onPause and reapplied in onResume.
     */
    private int savedScrollY;
    private View feedbackLayout;
    private ImageView resourceStateIcon;
    private TextView resourceIdText;
    private TextView resourceOpinionText;
    private Context context;
    /**
     * -1 means no type chosen; otherwise it holds the attributeId of an entry in mapTypes, and
     * selectedDefinitionId follows the same rule for definitionTypes.
     */
    private int selectedMapTypeId = -1;
    private int selectedDefinitionId = -1;
    private TextView fileNameText;
    private TextView fileTipsText;
    private View detailsTipsLayout;
    private TextView detailsTipsText;
    /**
     * Path of the chosen .zip; null or "" means none, and showFileName resets it to "" when the
     * file name fails the pattern check.
     */
    private String selectedFilePath;
    private EditText briefDescEdit;
    private TextView briefLengthText;
    private ImageView ruleIcon;
    /**
     * Guards against double submission; starts true, cleared by the publish click and restored by
     * every failure path and by a successful submit.
     */
    private boolean canSubmit = true;

    /**
     * On focus the hint is moved into the view's tag and cleared, so it does not sit behind typed
     * text; on blur it is copied back from the tag, so the blur branch depends on an earlier focus
     * gain having set that tag.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText edit = (EditText) v;
            if (hasFocus) {
                edit.setTag(edit.getHint().toString());
                edit.setHint("");
                final InputMethodManager inputMgr = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is requested 200 ms later on a Timer thread instead of immediately,
                // after the focus change has been handled.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        inputMgr.showSoftInput(edit, 0);
                    }
                }, 200);
            } else {
                edit.setHint(edit.getTag().toString());
            }

        }
    };

    public PublishTextureFragment() {
    }

    public PublishTextureFragment(ContributeTheme theme) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment's root is attached by the fragment machinery
        // rather than here.
        return inflater.inflate(R.layout.mycontribute_publish_texture_fragment_include, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must be set before initViews and before any callback, because the toasts,
        // dialogs and helpers below read it.
        context = getActivity();
        initViews();
        // This one dialog is reused by showAttributePicker for both the type list and the
        // definition list.
        loadingDialog = new Dialog(context, R.style.loading_dialog);

        connectDescText = (TextView)getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout)getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button: it shows the network error again while offline, otherwise it hides the
        // retry bar and reloads the edit info.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                } else {
                    connectLayout.setVisibility(View.GONE);
                    connectLayout.setVisibility(View.GONE);
                    showLoading();
                    loadEditInfo();
                }
            }
        });
        // Initial load: the edit info is fetched only with a network; otherwise the retry bar is
        // shown with the offline message.
        if (NetToolUtil.isNetworkAvailable(context)) {
            showLoading();
            loadEditInfo();
        } else {
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if (connectDescText != null) {
                connectDescText.setText(context.getResources().getString(R.string.no_wifi_map));
            }
        }

    }

    /**
     * Rebuilds the empty state, which with five slots is ["-1","-2","-2","-2","-2"]: the add cell
     * first and four placeholders.
     */
    private void resetImageSlots() {
        selectedImages.clear();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                selectedImages.add("-1");
            } else {
                selectedImages.add("-2");
            }
        }
    }

    private void loadEditInfo() {
        // Fetches the texture form's edit state. isCancelled ties the request to isAdded, and both
        // callbacks check isAdded again before touching views.
        ServiceRegistry.getDownloadManager().fetchEditState(McResourceBaseTypeEnums.Texture.getCode(),
                new ValueCallback2<ContributeEditResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeEditResult value) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        if (value != null) {
                            // The lists are replaced only when both are present; otherwise the
                            // previous contents, possibly empty, are kept.
                            if (value.attrBb != null && value.attrPeqingxidu != null) {
                                setMapTypes(value.attrBb);
                                setDefinitionTypes(value.attrPeqingxidu);
                            }

                            // canContribute 1 shows the official-rule layout, 0 hides it, and any
                            // other value leaves its visibility unchanged.
                            if (value.canContribute == 1) {
                                officialRuleLayout.setVisibility(View.VISIBLE);
                            } else if (value.canContribute == 0) {
                                officialRuleLayout.setVisibility(View.GONE);
                            }
                            // The draft is restored only after the lists are filled, so
                            // findAttributeName can turn the saved ids into names.
                            restoreDraft();
                            refreshAttributeSelection();
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // On failure the server message is shown both as a toast and in the retry
                        // bar, and the retry button is made visible.
                        ToastUtil.showToast(context, errorMessage);
                        connectLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                        if (connectDescText != null) {
                            connectDescText.setText(errorMessage);
                        }
                    }
                });
    }

    /**
     * Looks up every view from getView(), so it can only run once the view exists, as it does from
     * onActivityCreated.
     */
    private void initViews() {
        getView().findViewById(R.id.contribute_rule).setOnClickListener(this);
        officialRuleLayout = getView().findViewById(R.id.official_rule_layout);
        ruleIcon = (ImageView) getView().findViewById(R.id.rule_iv);
        ruleIcon.setOnClickListener(this);
        briefDescEdit = (EditText) getView().findViewById(R.id.edit_sub_desc);
        briefDescEdit.setOnFocusChangeListener(focusListener);
        briefLengthText = (TextView) getView().findViewById(R.id.subdesc_length_tips);
        briefDescEdit.addTextChangedListener(briefWatcher);

        coverImageCountText = (TextView) getView().findViewById(R.id.cover_image_num);
        descLengthText = (TextView) getView().findViewById(R.id.length_tips);
        nameLengthText = (TextView) getView().findViewById(R.id.name_length_tips);
        selectedPicList = (RecyclerView) getView().findViewById(R.id.selected_pic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedPicList.setLayoutManager(linearLayoutManager);

        imageAdapter = new ImageAdapter();
        selectedPicList.setAdapter(imageAdapter);

        detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTipsText = (TextView) getView().findViewById(R.id.details_tips);

        copyrightIcon = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightIcon.setOnClickListener(this);
        getView().findViewById(R.id.publish_bt).setOnClickListener(this);

        nameEdit = (EditText) getView().findViewById(R.id.edit_texture_name);
        descEdit = (EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeText = (TextView) getView().findViewById(R.id.map_type_tv);
        definitionTypeText = (TextView) getView().findViewById(R.id.definition_type_tv);
        uploadProgressText = (TextView) getView().findViewById(R.id.upload_progress);

        mapTypeText.setOnClickListener(this);
        definitionTypeText.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.definition_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);
        nameEdit.addTextChangedListener(nameWatcher);
        nameEdit.setOnFocusChangeListener(focusListener);

        descEdit.addTextChangedListener(descWatcher);
        descEdit.setOnFocusChangeListener(focusListener);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        resourceIdText = (TextView) getView().findViewById(R.id.resource_id);

        resourceOpinionText = (TextView) getView().findViewById(R.id.resource_opinion);
        resourceStateIcon = (ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        feedbackLayout.setVisibility(View.GONE);
        getView().findViewById(R.id.c_file_add).setOnClickListener(this);
        fileNameText = (TextView) getView().findViewById(R.id.c_file_name);
        fileTipsText = (TextView) getView().findViewById(R.id.c_file_tips);

    }

    private LinearLayout connectLayout;
    private TextView connectDescText;

    /**
     * The first visible hint is skipped because onActivityCreated already restores the draft;
     * later ones call reloadSelections.
     */
    private boolean skipNextVisibleRefresh = true;

    /**
     * Copies the saved draft into the form. The draft fields are used as follows: count is the
     * type id, position the definition id, path the description, title the brief text, text the
     * file path, and image the semicolon-joined slot list. The method always returns true.
     */
    private boolean restoreDraft() {

        ContributeItem contributeItem = ContributeHelper.loadTextureInfo(this.context);

        // Names are resolved against whatever mapTypes and definitionTypes hold at this point; an
        // id with no match gives null, and the setter then shows the prompt text.
        selectedMapTypeId = contributeItem.getCount();
        nameEdit.setText(contributeItem.getName());
        if (selectedMapTypeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(findAttributeName(selectedMapTypeId, mapTypes));
            markChecked(selectedMapTypeId, mapTypes);
        }
        selectedDefinitionId = contributeItem.position;
        if (selectedDefinitionId == -1) {
            setDefinitionText(null);
        } else {
            setDefinitionText(findAttributeName(selectedDefinitionId, definitionTypes));
            markChecked(selectedDefinitionId, definitionTypes);
        }

        descEdit.setText(contributeItem.getPath());
        briefDescEdit.setText(contributeItem.title);
        selectedFilePath = contributeItem.getText();
        // Only a non-empty path is displayed; showFileName then checks the .zip suffix and the
        // file name pattern.
        if (!"".equals(selectedFilePath)) {
            showFileName();
        }
        selectedImages.clear();
        String imageStr = contributeItem.getImage();
        // Example: "a.png;-1;-2;" splits to ["a.png","-1","-2"], because split drops the trailing
        // empty piece. Markers are kept, paths whose file no longer exists are dropped, and
        // padImageSlots then appends two "-2" entries to reach five.
        if (!imageStr.equals("")) {
            String[] images = imageStr.split(";");
            for (String string : images) {
                if (!string.equals("-1") && !string.equals("-2")) {
                    try {
                        File file = new File(string);
                        if (file.exists()) {
                            selectedImages.add(string);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    selectedImages.add(string);
                }
            }
            padImageSlots();
        } else {
            resetImageSlots();
        }

        updateImageCount();

        return true;
    }

    /**
     * Clears the form and the saved texture draft after a successful publish. The image list is
     * reset to its add slot, and the definition selection is not reset here.
     */
    private void clearForm() {
        scrollView.scrollTo(0, 0);

        nameEdit.setText("");
        descEdit.setText("");
        briefDescEdit.setText("");
        fileNameText.setVisibility(View.GONE);
        fileTipsText.setVisibility(View.VISIBLE);
        selectedFilePath = null;
        // The stored draft is cleared as well, so the onDestroy save later writes this emptied
        // form rather than the published one.
        ContributeHelper.clearTextureInfo(context);
        resultPath = null;
        resetImageSlots();
        imageAdapter.notifyDataSetChanged();

        selectedMapTypeId = -1;
        setMapTypeText(null);
        updateImageCount();
    }

    /**
     * Shows one attribute list in the shared dialog. request 0 updates the type selection and any
     * other value updates the definition selection. The caller must pass mapTypes with 0 and
     * definitionTypes with 1, because the click handler indexes those fields by the clicked
     * position, not the items argument.
     */
    private void showAttributePicker(final int request, final ArrayList<ModVersionDataItem> items) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.contribute_map_type_list, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        MapTypeAdapter adapter = new MapTypeAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every item in the shown list is unchecked first, so at most the clicked row
                // stays checked.
                for (ModVersionDataItem modVersionDataItem : items) {
                    modVersionDataItem.checked = false;
                }
                if (request == 0) {
                    mapTypes.get(position).checked = true;
                    selectedMapTypeId = mapTypes.get(position).attributeId;
                    setMapTypeText(mapTypes.get(position).attributeName);
                } else {
                    definitionTypes.get(position).checked = true;
                    selectedDefinitionId = definitionTypes.get(position).attributeId;
                    setDefinitionText(definitionTypes.get(position).attributeName);
                }
                loadingDialog.dismiss();
            }
        });
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        // The dialog content is given a fixed height of 450 dp, converted to pixels by
        // ContributeHelper.dpToPx.
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ContributeHelper.dpToPx(context, 450.0F)));
        loadingDialog.show();
    }

    /**
     * Opens the file chooser with request code 3, whose result onActivityResult handles. Passing
     * the current path lets the chooser start from the existing choice.
     */
    private void openFolderSelect() {
        StatisticsUtil.onEvent(context, "publish_texture_from_my_resource", (String) null);
        Intent intent = new Intent(context, FolderSelectActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("path", selectedFilePath);
        // When nested, the parent fragment starts the activity, so the result is delivered to the
        // parent's onActivityResult first.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 3);
        } else {
            startActivityForResult(intent, 3);
        }
    }

    /**
     * The list is refilled in place instead of replaced, so references already held elsewhere stay
     * valid.
     */
    private void setMapTypes(List<ModVersionDataItem> modVersionDataItems) {
        mapTypes.clear();
        mapTypes.addAll(modVersionDataItems);
    }

    /**
     * Re-applies the saved ids to the lists; a list that is null or empty is skipped and its text
     * is left as it is.
     */
    private void refreshAttributeSelection() {

        if (mapTypes != null && mapTypes.size() > 0) {
            if (selectedMapTypeId == -1) {
                setMapTypeText(null);
            } else {
                setMapTypeText(findAttributeName(selectedMapTypeId, mapTypes));
                markChecked(selectedMapTypeId, mapTypes);
            }

        }
        if (definitionTypes != null && definitionTypes.size() > 0) {
            if (selectedDefinitionId == -1) {
                setDefinitionText(null);
            } else {
                setDefinitionText(findAttributeName(selectedDefinitionId, definitionTypes));
                markChecked(selectedDefinitionId, definitionTypes);
            }
        }

    }

    private void setDefinitionTypes(List<ModVersionDataItem> modVersionDataItems) {
        definitionTypes.clear();
        definitionTypes.addAll(modVersionDataItems);
    }

    /**
     * Called by a pager host when this page's visibility changes; only changes to visible are
     * acted on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (skipNextVisibleRefresh) {
                skipNextVisibleRefresh = false;
            } else {
                reloadSelections();
            }
        }
    }

    /**
     * Re-reads the draft and shows it again. Type checks are cleared first, so a draft with no
     * type leaves nothing checked. A null draft returns after that clearing. The definition text
     * is rebuilt from the current selectedDefinitionId field.
     */
    public void reloadSelections() {
        for (ModVersionDataItem itemData : mapTypes) {
            itemData.checked = false;
        }
        ContributeItem contributeItem = ContributeHelper.loadTextureInfo(context);
        if (contributeItem == null) {
            return;
        }
        selectedMapTypeId = contributeItem.getCount();
        nameEdit.setText(contributeItem.getName());
        if (selectedMapTypeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(findAttributeName(selectedMapTypeId, mapTypes));
            markChecked(selectedMapTypeId, mapTypes);
        }
        if (selectedDefinitionId == -1) {
            setDefinitionText(null);
        } else {
            setDefinitionText(findAttributeName(selectedDefinitionId, definitionTypes));
            markChecked(selectedDefinitionId, definitionTypes);
        }
    }

    private String resultPath;

    /**
     * Launches the system crop action on the picked image with request code 2. It asks for a
     * 430:242 aspect ratio and a 430×242 output written to a fixed file under external storage.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);
        // The output directory is created first, so the crop activity has somewhere to write the
        // file.
        File file2 = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!file2.exists()) {
            file2.mkdirs();
        }
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg")));
        // return-data false means the cropped image comes back through the output file, not inside
        // the result intent.
        intent.putExtra("return-data", false);
        ContributeHelper.startCrop(this, intent, 2);
    }

    /**
     * Acts only on paths ending in ".zip". Example: "/sdcard/packs/my.zip" gives "my.zip". A name
     * that fails StringUtil.matchesPattern shows a toast and clears the path, so validateInput
     * rejects it later.
     */
    private void showFileName() {
        if (selectedFilePath != null && !selectedFilePath.equals("") && selectedFilePath.endsWith(".zip")) {
            String fileName = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);
            if (!StringUtil.matchesPattern(fileName)) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
                selectedFilePath = "";
            } else {
                fileTipsText.setVisibility(View.GONE);
                fileNameText.setText(fileName);
                fileNameText.setVisibility(View.VISIBLE);
            }

        }
    }

    private boolean validateInput() {

        if (selectedFilePath == null || "".equals(selectedFilePath)) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_texture_resource_toast));
            return false;
        } else {
            File file = new File(selectedFilePath);
            if (!file.exists()) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_has_delete_toast));
                return false;
            } else {
                // The limit is 50 × 1024 × 1024 = 52,428,800 bytes; a file of exactly that size
                // passes.
                if (file.length() > 50 * 1024 * 1024) {
                    ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast, 50));
                    return false;
                }
            }
        }

        if (selectedMapTypeId == -1) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_texture_toast));
            return false;
        }
        if (selectedDefinitionId == -1) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_texture_definition_toast));
            return false;
        }

        // The name needs at least 2 characters and the description at least 20. The brief text
        // only has to contain something other than whitespace.
        if (nameEdit.getText().toString().length() < 2) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_char_less_toast));
            return false;
        }
        if (briefDescEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_desc_brief_toast));
            return false;
        }
        if (descEdit.getText().toString().length() < 20) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_texture_desc_less_toast));
            return false;
        }
        if (!copyrightChecked) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        }

        // getRealImages ignores the markers, so five real screenshots are required; the picker is
        // opened with a limit of 5.
        if (getRealImages().size() < 5) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_image_toast));
            return false;
        }
        return true;
    }

    /**
     * Writes the form to the texture draft store with the same field mapping restoreDraft reads;
     * nothing is saved while the feedback layout is visible.
     */
    private void saveDraft() {
        if (feedbackLayout.getVisibility() == View.GONE) {
            ContributeItem contributeItem = new ContributeItem();
            contributeItem.setName(nameEdit.getText().toString());
            contributeItem.setCount(selectedMapTypeId);
            contributeItem.position = selectedDefinitionId;
            contributeItem.setPath(descEdit.getText().toString());
            contributeItem.title = briefDescEdit.getText().toString();
            // Each slot is followed by ";". For example ["a.png","-1","-2","-2","-2"] gives
            // "a.png;-1;-2;-2;-2;", which restoreDraft splits back into the same entries. An empty
            // list leaves the image field unset.
            if (selectedImages.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String string : selectedImages) {
                    sb.append(string + ";");
                }
                contributeItem.setImage(sb.toString());
            }
            contributeItem.setText(selectedFilePath);
            ContributeHelper.saveTextureInfo(context, contributeItem);
        }
    }

    /**
     * Linear scan returning the first name whose attributeId equals myId, or null when none
     * matches or the list is empty.
     */
    private String findAttributeName(int myId, ArrayList<ModVersionDataItem> alists) {
        for (ModVersionDataItem me : alists) {
            int equipedId = me.attributeId;
            if (equipedId == myId) {
                return me.attributeName;
            }
        }
        return null;

    }

    /**
     * Marks every item with a matching id as checked and all others as unchecked, so the picker
     * reflects the restored selection.
     */
    private void markChecked(int myId, ArrayList<ModVersionDataItem> alists) {
        for (ModVersionDataItem me : alists) {
            int equipedId = me.attributeId;
            if (equipedId == myId) {
                me.checked = true;
            } else {
                me.checked = false;
            }
        }

    }

    @Override
    public void onPause() {
        // The scroll position is saved before the pause and reapplied in onResume.
        savedScrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, savedScrollY);
        // Screenshots deleted from storage while the fragment was in the background are dropped,
        // and the list is padded again.
        removeMissingFiles();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The draft is saved before context is cleared, because saveDraft passes context to
        // ContributeHelper.
        saveDraft();

        // A visible progress text means an upload chain was still running, so the user is told the
        // upload was interrupted.
        if (uploadProgressText.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(context, "上传中断，请重新投稿");
        }

        // With context null, progressHandler and submitContribution return early if late upload
        // events arrive.
        context = null;
        super.onDestroy();
    }

    /**
     * Keeps the "n/20" counter under the name field up to date. The sequence captured in
     * onTextChanged is read in afterTextChanged, and the counter turns the highlight color at
     * exactly 20 characters.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        private CharSequence s;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.s = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable et) {
            if (s.toString().length() == 20) {
                nameLengthText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                nameLengthText.setTextColor(Color.parseColor("#ddc4a2"));
            }
            nameLengthText.setText((nameEdit.getText().toString().length() + "") + "/20");
        }
    };
    /**
     * Same counter logic for the description, with the threshold and the displayed maximum at 300.
     */
    TextWatcher descWatcher = new TextWatcher() {
        private CharSequence s;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.s = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable et) {
            if (s.toString().length() == 300) {
                descLengthText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                descLengthText.setTextColor(Color.parseColor("#ddc4a2"));
            }
            descLengthText.setText((descEdit.getText().toString().length() + "") + "/300");
        }
    };

    /**
     * Same counter logic for the brief text, with a maximum of 20.
     */
    TextWatcher briefWatcher = new TextWatcher() {
        private CharSequence s;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.s = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable et) {
            if (s.toString().length() == 20) {
                briefLengthText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                briefLengthText.setTextColor(Color.parseColor("#ddc4a2"));
            }
            briefLengthText.setText((briefDescEdit.getText().toString().length() + "") + "/20");
        }
    };

    /**
     * Dispatches results by request code: 0 image picker, 1 picked image sent to the crop screen,
     * 2 crop output, 3 file chooser, 4 preview choosing a cover. Results that arrive after the
     * fragment is detached are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    startCrop(uri);
                }
                break;
            // Result code 0 is Activity.RESULT_CANCELED. A missing crop file shows a toast, and a
            // file that cannot be decoded returns early.
            case 2:
                // 系统裁切图片返回
                if (resultCode == 0) {
                    return;
                }
                File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg");
                if (!file.exists()) {
                    ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                } else {
                    if (BitmapFactory.decodeFile(file.getAbsolutePath()) == null) {
                        return;
                    }
                }
                break;

            case 3:
                if (data != null) {
                    selectedFilePath = data.getStringExtra("path");
                    // The path needs a "/" and a "." after the last "/". The name field is then
                    // filled with the text between them, so "/sdcard/x/my.pack.zip" gives
                    // "my.pack".
                    if (selectedFilePath.contains("/") && selectedFilePath.contains(".")
                            && selectedFilePath.lastIndexOf(".") > selectedFilePath.lastIndexOf("/")) {
                        nameEdit.setText(selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1,
                                selectedFilePath.lastIndexOf(".")));
                        showFileName();
                    } else {
                        return;
                    }
                }
                break;
            // The picker's list replaces all slots; padImageSlots then restores the add cell and
            // placeholders up to five entries.
            case 0:
                if (data != null) {
                    Bundle bundle = data.getBundleExtra("filelist");
                    selectedImages.clear();
                    selectedImages.addAll(bundle.getStringArrayList("filelist"));
                    padImageSlots();
                    imageAdapter.notifyDataSetChanged();
                    updateImageCount();
                }
                break;
            case 4:
                if (data != null) {

                    // pos is an index into the real-image list sent to the preview. It matches
                    // selectedImages because real paths always precede the markers that
                    // padImageSlots appends. Example: ["a","b","c",…] with pos 2 becomes
                    // ["c","a","b",…], and position 0 is uploaded as the cover.
                    int pos = data.getIntExtra("pos", -1);
                    if (pos >= selectedImages.size() || pos < 0) {
                        return;
                    }
                    // 把选中的图片移到第一位作为封面
                    String coverImage = selectedImages.remove(pos);
                    selectedImages.add(0, coverImage);
                    imageAdapter.notifyDataSetChanged();
                    updateImageCount();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showAttributePicker(0, mapTypes);
                break;
            case R.id.definition_type_tv:
            case R.id.definition_type_click_iv:
                showAttributePicker(1, definitionTypes);
                break;
            case R.id.copyright_iv:
                if (copyrightChecked) {
                    copyrightChecked = false;
                    copyrightIcon.setImageResource(R.drawable.check_off);
                } else {
                    copyrightChecked = true;
                    copyrightIcon.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.rule_iv:
                ToastUtil.showToast(context, "材质只能投稿到官方资源库");
                break;
            case R.id.contribute_rule:
                intent = new Intent(context, WebNormalActivity.class);
                // Both help pages are opened in WebNormalActivity with a server URL built by
                // ContributeHelper.buildServerUrl.
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/s/111886.html"));
                startActivity(intent);
                break;
            case R.id.c_file_add:
                openFolderSelect();
                break;
            case R.id.click_look:
                intent = new Intent(context, WebNormalActivity.class);
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent);
                break;
            case R.id.publish_bt:
                // canSubmit blocks a second submit while validation and upload are running. It is
                // set back to true only when validation fails, when an upload fails or is
                // cancelled, or when the final submit succeeds or fails.
                if (validateInput()) {
                    // validateAndPublish returns before the server answers, so canSubmit is
                    // cleared right after the request starts; a second tap in that window gets the
                    // waiting toast.
                    if (canSubmit) {
                        String fileName = fileNameText.getText().toString();
                        fileName.length();
                        validateAndPublish(fileName);
                        canSubmit = false;
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_waiting_server));
                    }

                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the texture type code, the displayed file name and the file's MD5 to the server for
     * validation. The checksum is "" when no path is set.
     */
    private void validateAndPublish(String resourceName) {
        String fileSum = "";
        if (!StringUtil.isEmpty(selectedFilePath)) {
            MD5 md5 = new MD5();
            fileSum = md5.getMD5(new File(selectedFilePath));
        }
        ServiceRegistry.getDownloadManager().validateThemeUpload(McResourceBaseTypeEnums.Texture.getCode(),
                "", resourceName, fileSum, new ValueCallback2<ContributeThemeValidateResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeThemeValidateResult value) {
                        if (!isAdded()) {
                            return;
                        }
                        // A null value still starts the upload, with a null token that
                        // submitContribution later decrypts.
                        if (value != null) {
                            uploadToken = value.selbezoToken;
                        } else {
                            uploadToken = null;
                        }

                        // The progress text stays visible for the whole chain; onDestroy relies on
                        // this to detect an interrupted upload.
                        uploadProgressText.setVisibility(View.VISIBLE);
                        // imageItems is emptied here so entries from an earlier attempt are not
                        // sent again.
                        if (imageItems == null) {
                            imageItems = new ArrayList<ContributeImageItem>();
                        } else {
                            imageItems.clear();
                        }
                        startUpload();
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, errorMessage);
                        canSubmit = true;
                    }
                });

    }

    /**
     * Starts the chain at slot 0, which is uploaded as the cover. The uploader is created on first
     * use and then reused.
     */
    private void startUpload() {
        if (uploadManager == null) {
            uploadManager = new YYCloudBs2Util(context);
        }
        // uploadIndex is shared by the whole chain; uploadFile reads it to tell the cover from the
        // other screenshots, and each completion event advances it.
        uploadIndex = 0;
        String fileName = selectedImages.get(uploadIndex);
        uploadFile(0, ContributeHelper.resolveFileName(true, fileName), fileName);
    }

    /**
     * Position of the slot being uploaded; it is reset to 0 when the chain starts and when the
     * file upload completes.
     */
    private int uploadIndex = 0;

    // type 0 上传截图（第一张为封面），type 1 上传材质包文件
    private void uploadFile(final int type, final String fileName, String path) {

        // The two keys differ only in prefix, each with a millisecond timestamp and the resolved
        // file name. Screenshots are uploaded under the images key, and the pack file reuses the
        // common key by copying it into imgKey.
        String key = "mcresource/common/contribute/texture/" + System.currentTimeMillis() + "/" + fileName;
        String imgKey = "mcresource/images/contribute/texture/" + System.currentTimeMillis() + "/" + fileName;

        File file = null;
        // Screenshots are compressed through ImageCompressUtil with a limit argument of 1024
        // before upload, and their size is read into an item. Slot 0 becomes coverImageItem and
        // every later slot is appended to imageItems.
        if (type == 0) {
            // 上传图片
            if (uploadIndex == 0) {
                file = ImageCompressUtil.compressImageFile(path, ContributeHelper.extractFileName(imgKey), 1024);
                coverImageItem = new ContributeImageItem();
                coverImageItem.setBigImageUrl("/" + imgKey);
                BitmapUtils.readImageSize(file, coverImageItem);
            } else {
                file = ImageCompressUtil.compressImageFile(path, ContributeHelper.extractFileName(imgKey), 1024);
                ContributeImageItem item = new ContributeImageItem();
                item.setBigImageUrl("/" + imgKey);
                BitmapUtils.readImageSize(file, item);
                imageItems.add(item);
            }
        } else if (type == 1) {
            // The uploaded file's key is kept in coverImageUrl, which submitContribution passes in
            // the submit call's file-URL position.
            coverImageUrl = "/" + key;
            file = new File(path);
            imgKey = key;
        }

        // Each transfer's listener starts the next transfer, so uploads run one at a time in slot
        // order and end with the pack file.
        uploadManager.upload(file, imgKey, path, new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent progressEvent) {

                // Progress is sent to progressHandler as "name,percent", with percent taken as
                // getPercentTransferred() times 100 and cast to int.
                Message msg = new Message();
                msg.what = 4;
                msg.obj = fileName + "," + (int) (uploadManager.getUpload().getProgress().getPercentTransferred() * 100);
                progressHandler.sendMessage(msg);

                ProgressEventType progressEventType = progressEvent.getEventType();
                if (progressEventType == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
                    // Index advances only on completion. With five real screenshots, indexes 0–4
                    // are images, and reaching 5 switches to the file upload (type 1).
                    uploadIndex++;
                    if (type == 0) {
                        if (uploadIndex < selectedImages.size()) {
                            String fileName = selectedImages.get(uploadIndex);
                            uploadFile(0, ContributeHelper.resolveFileName(true, fileName), fileName);
                        } else {
                            // 图片上传完成，开始上传附件
                            uploadFile(1, ContributeHelper.resolveFileName(false, selectedFilePath), selectedFilePath);
                        }

                    } else {
                        // 附件上传完成
                        uploadIndex = 0;
                        // The submit runs only after the pack file's transfer completes, so every
                        // key it sends has already been uploaded.
                        submitContribution();
                    }
                } else if (progressEventType == ProgressEventType.TRANSFER_FAILED_EVENT
                        || progressEventType == ProgressEventType.TRANSFER_CANCELED_EVENT) {
                    // On failure or cancel the progress text is hidden and canSubmit is restored
                    // so the user can publish again; nothing already uploaded is reused on the
                    // next attempt.
                    if (!isAdded()) return;
                    uploadProgressText.setVisibility(View.GONE);
                    ToastUtil.showToast(context, "上传中断，请重新投稿");
                    canSubmit = true;
                }
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

            }
        });
    }

    /**
     * Set while uploading slot 0; its big-image URL becomes the cover URL sent with the submit.
     */
    private ContributeImageItem coverImageItem;
    /**
     * Items for slots after the cover, built during the upload chain and sent with the submit.
     */
    private List<ContributeImageItem> imageItems;
    private String coverImageUrl;

    /**
     * Sends the form data and the uploaded keys as the final contribution. It returns immediately
     * when context was cleared by onDestroy.
     */
    private void submitContribution() {
        if (context == null){
            return;
        }
        String imgUrl = "";
        if (coverImageItem != null) {
            imgUrl = coverImageItem.getBigImageUrl();
        }
        // appVersion is the app's versionCode as text; any lookup failure leaves it as "".
        String appVersion = "";
        try {
            appVersion = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }

        String mcVersion = McInstallInfoUtil.getMCVersion(context);
        // Both texts go through collapseNewlines before sending, while the name is sent as typed.
        String mapDescription = ContributeHelper.collapseNewlines(descEdit.getText().toString());
        String mapBriefDescription = ContributeHelper.collapseNewlines(briefDescEdit.getText().toString());
        // The checksum and file size are recomputed at submit time; a file deleted since
        // validation is sent with size 0.
        String fileSum = "";
        if (!StringUtil.isEmpty(selectedFilePath)) {
            MD5 md5 = new MD5();
            fileSum = md5.getMD5(new File(selectedFilePath));
        }
        int isPublicInt = isPublic ? 1 : 0;
        File file = new File(selectedFilePath);
        long fileSize = 0;
        if (file.exists()) {
            fileSize = file.length();
        }

        String decodeToken = XorCipher.decrypt(uploadToken, XorTextUtil.getDecodedText());
        // The selected type id fills two string parameters and the definition id a third; the
        // texture type code is sent as text as well.
        ServiceRegistry.getDownloadManager().submitContribution(-1L, -1, "", mapBriefDescription, isPublicInt, "", decodeToken,
                mcVersion == null ? "" : mcVersion, appVersion, fileSum, String.valueOf(selectedMapTypeId),
                String.valueOf(McResourceBaseTypeEnums.Texture.getCode()), String.valueOf(selectedMapTypeId), String.valueOf(selectedDefinitionId),
                nameEdit.getText().toString(), mapDescription, imgUrl, Long.toString(fileSize), coverImageUrl,
                imageItems, new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int code, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, errorMessage);
                        canSubmit = true;
                    }

                    // On success the form and the texture draft are cleared, and
                    // ContributeHelper's general contribute info is cleared too.
                    @Override
                    public void onSuccess2(ContributeSubmitResult value) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        canSubmit = true;
                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_success));
                        clearForm();
                        ContributeHelper.clearContributeInfo(context);
                    }
                });

    }

    /**
     * Created when the fragment is constructed. It applies progress messages with what == 4 to the
     * progress text and ignores them once context is null.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            int flag = msg.what;
            // msgs[0] is the file name shown in the progress string and msgs[1] the percentage
            // appended with "%".
            String[] msgs = ((String) msg.obj).split(",");
            if (flag == 4) {
                uploadProgressText.setText(getResources().getString(R.string.contribute_upload_running, msgs[0]) + msgs[1] + "%");
            }
        }
    };

    /**
     * Opens the preview on the real screenshots at the given index with request code 4. The chosen
     * position comes back in the "pos" extra and is moved to the front as the cover.
     */
    private void openPreview(int index) {

        ArrayList<String> currentImages = getRealImages();
        if (index < 0 || index > currentImages.size()) {
            return;
        }
        Intent intent = new Intent(context, PreviewImageContributeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allfilelist", currentImages);
        intent.putExtra("pickNum", currentImages.size());
        intent.putExtra("filelist", bundle);
        intent.putExtra("pos", index);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 4);
        } else {
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Opens the picker with the current real screenshots preselected and a limit of 5; the
     * returned list arrives under request code 0.
     */
    private void openImageList() {
        Intent intent = new Intent(context, ImgFileListActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> filelist = getRealImages();
        bundle.putStringArrayList("filelist", filelist);
        intent.putExtra("filelist", bundle);
        intent.putExtra("pickNum", 5);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 0);
        } else {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Binds one cell per selectedImages entry, and position 0 always shows the cover flag. "-2"
     * draws a placeholder with no click action and "-1" opens the picker. Any other entry is
     * loaded as an http URL or a local file and gets a remove button.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);
            return new ImageViewHolder(view);
        }

        public void bindHolder(final ImageViewHolder holder, final int position) {
            String path = selectedImages.get(position);
            if (position == 0) {
                holder.coverFlag.setVisibility(View.VISIBLE);
            } else {
                holder.coverFlag.setVisibility(View.GONE);
            }
            if (path.equals("-2")) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeButton.setVisibility(View.GONE);
            } else if (path.equals("-1")) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImageList();
                    }
                });
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                if (path.startsWith("http")) {
                    ImageLoader.displayImage(getActivity(), path, holder.imageView);
                } else {
                    // inJustDecodeBounds reads only the image size without decoding pixels. A file
                    // with no readable size gets no image and no preview click, but still gets the
                    // remove button.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int imgWidth = options.outWidth;
                    int imgHeight = options.outHeight;
                    if (imgWidth > 0 && imgHeight > 0) {
                        // The thumbnail is 100 dp high and keeps the aspect ratio. For example a
                        // 1920×1080 image at 300 px high is loaded at 533×300.
                        int size = DisplayUtil.dip2px(context, 100);
                        int width = (int) (size * ((imgWidth * 1.0f) / imgHeight));
                        int height = size;
                        ImageLoader.displayFileFlagged(getActivity(), new File(path), holder.imageView, width, height, true, null);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openPreview(position);
                            }
                        });
                    }
                    holder.removeButton.setVisibility(View.VISIBLE);
                    holder.removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is removed by position; padImageSlots then adds a marker
                            // at the end, so the count stays at five.
                            selectedImages.remove(position);
                            padImageSlots();
                            imageAdapter.notifyDataSetChanged();
                            updateImageCount();
                        }
                    });
                }
            }
        }

        /**
         * Returns 0 when the list is null; otherwise one cell per entry, markers included.
         */
        @Override
        public int getItemCount() {
            if (selectedImages == null) {
                return 0;
            } else {
                return selectedImages.size();
            }

        }

    }

    /**
     * Caches the three child views of a cell; they stay null when the holder is built without a
     * view.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageButton removeButton;
        public ImageView coverFlag; // 封面的标志

        public ImageViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                this.imageView = (ImageView) itemView.findViewById(R.id.image);
                this.removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
                this.coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
            }
        }
    }

    /**
     * Returns a new list of only the real paths in their current order, so callers can hand it to
     * intents without changing selectedImages.
     */
    private ArrayList<String> getRealImages() {
        ArrayList<String> currentImages = new ArrayList<String>();
        for (String imagepath : selectedImages) {
            if (!imagepath.equals("-2") && !imagepath.equals("-1")) {
                currentImages.add(imagepath);
            }
        }
        return currentImages;
    }

    /**
     * Appends entries until the list holds five. The first added is "-1" if no add cell exists,
     * and the rest are "-2": ["a","b"] becomes ["a","b","-1","-2","-2"]. A list of five or more is
     * left unchanged.
     */
    private void padImageSlots() {
        int num = selectedImages.size();
        while (num < 5) {
            // "-1" 为添加图片的入口，其余空位用 "-2" 占位
            if (selectedImages.contains("-1")) {
                selectedImages.add("-2");
            } else {
                selectedImages.add("-1");
            }
            num = selectedImages.size();
        }
        // Notifies the adapter itself, so callers that notify again only repeat the refresh.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the real-image count inside the screenshot label, for example "(3/5)" for three chosen
     * images.
     */
    public void updateImageCount() {
        ArrayList<String> filelist = getRealImages();
        coverImageCountText.setText(getString(R.string.contribute_map_screenshot, "(" + filelist.size() + "/5)"));
    }

    /**
     * null means no selection: the prompt string is shown in the hint color; otherwise the name is
     * shown in the selected color.
     */
    private void setMapTypeText(String text) {
        if (text == null) {
            mapTypeText.setText(getResources().getString(R.string.contribute_choose_texture_type));
            mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeText.setText(text);
            mapTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Same null-means-prompt rule as setMapTypeText, applied to the definition field.
     */
    private void setDefinitionText(String text) {
        if (text == null) {
            definitionTypeText.setText(getResources().getString(R.string.contribute_choose_definition_type));
            definitionTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            definitionTypeText.setText(text);
            definitionTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Walks the list from the end so removals do not shift entries still to be visited. Markers
     * are never removed, and padImageSlots refills the list afterwards.
     */
    private void removeMissingFiles() {
        for (int i = selectedImages.size() - 1; i >= 0; i--) {
            String imagepath = selectedImages.get(i);
            if (!imagepath.equals("-1") && !imagepath.equals("-2")) {
                try {
                    File f = new File(imagepath);
                    if (!f.exists()) {
                        // remove(Object) drops the first entry equal to this path.
                        selectedImages.remove(imagepath);
                    }
                } catch (Exception e) {
                }

            }
        }
        padImageSlots();
        imageAdapter.notifyDataSetChanged();
    }
}
