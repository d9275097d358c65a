/*
 * Runs a form for publishing a texture pack: a .zip file, a version and a definition attribute, a
 * name, a description and five images, the first being the cover. New uploads save and restore a
 * draft through ContributeHelper; edit mode fills the form from server details, for a contributed
 * resource or, when fromCollection is set, a theme resource. imagePaths backs the image strip,
 * with "-1" marking the add entry and "-2" a blank slot. Publishing is a callback chain:
 * pre-check, four screenshots, cover, file, then submit. Each step shares results through fields,
 * and a non-null theme switches the chain to collection endpoints.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.PreviewImageContributeActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.apiutil.MD5;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeFileItem;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeResource;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.DataImages;
import com.selbezo.model.entity.DataResource;
import com.selbezo.model.entity.ModVersionDataItem;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeCheckAuthResult;
import com.selbezo.model.result.ContributeDetailsResult;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.model.result.ContributeThemeDetailsResult;
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 贴图发布页面
 */
public class TexturePublishFragment extends BaseLoadingFragment implements OnClickListener,
        ValueCallback2<ContributeDetailsResult> {
    /**
     * Receives the submit count when a loaded resource has status 1; only set by the edit-mode
     * constructor, so it may be null.
     */
    private ContributeCallback callback;
    private RecyclerView imageList;
    private ImageAdapter imageAdapter;
    private Context context;
    private Dialog loadingDialog;
    /**
     * Server id of the resource being edited; showResource and showThemeResource overwrite it with
     * the loaded id, resetForm clears it, and submitTexture sends it as is, so a new upload sends
     * null.
     */
    private String resourceId;
    private EditText nameEdit;
    private EditText descEdit;
    private TextView mapTypeText;
    private TextView definitionTypeText;

    private TextView descLengthText;
    private TextView nameLengthText;
    private TextView screenshotCountText;
    private View detailsTipsLayout;
    private TextView detailsTipsText;
    private ScrollView scrollView;
    private TextView resourceIdText;
    private TextView resourceOpinionText;
    private ImageView resourceStateImage;
    private View feedbackLayout;
    private LinearLayout connectLayout;
    private TextView uploadProgressText;
    /**
     * Queue position shown in the waiting text for statuses 10 and 1, formatted through
     * FileSizeFormatUtil.roundUpSize.
     */
    private int queuePosition;
    private TextView connectDescText;
    private TextView fileNameText;
    private TextView fileTipsText;
    private ImageView copyrightIcon;
    private boolean copyrightChecked = true;
    private boolean editMode;
    private boolean fromCollection;
    /**
     * Absolute path of the chosen .zip; null or "" means no file, which validateForm rejects
     * first. Stored in the draft's text field.
     */
    private String filePath;
    /**
     * Version attribute options, filled by the first constructor or by checkAuth; the checked flag
     * on each item marks the current choice for the picker list.
     */
    private ArrayList<ModVersionDataItem> versionItems = new ArrayList<ModVersionDataItem>();
    private ArrayList<ModVersionDataItem> definitionItems = new ArrayList<ModVersionDataItem>();
    /**
     * Image slots shown in the strip. Index 0 is the cover; the values "-1" and "-2" are markers,
     * not paths, and getSelectedImages filters them out.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Results of the upload chain: screenshots from uploadImages, the cover from uploadCover and
     * the file from uploadFile. clearUploadState nulls all three.
     */
    private List<ContributeImageItem> uploadedImages;
    private ContributeImageItem bigImageItem;
    private ContributeFileItem fileItem;
    /**
     * Written only by submitCollect and read only by submitCollectedTexture; the local variables
     * with this name in other methods shadow it and come from MyApplication instead.
     */
    private String selbezoToken;
    /**
     * -1 means no version chosen; validateForm blocks publishing while it is -1. Stored in the
     * draft's count field.
     */
    private int versionId = -1;
    /**
     * -1 means no definition chosen; validateForm blocks publishing while it is -1. Stored in the
     * draft's position field.
     */
    private int definitionId = -1;
    /**
     * Cleared when a publish starts and set again on any failure in the chain or on final success,
     * so a second tap meanwhile only shows a wait message.
     */
    private boolean submitReady = true;
    private int savedScrollY;
    /**
     * Starts true so the first visible call to setUserVisibleHint is consumed without reloading
     * the draft.
     */
    private boolean skipNextVisibleRefresh = true;
    /**
     * Non-null only through the first constructor; it makes publish run submitCollect, upload into
     * the collect folder and finish with submitCollectedTexture.
     */
    private ContributeTheme theme;

    /**
     * Builds the collection form: editMode stays false, so initViews restores the draft, and the
     * given attribute lists are copied in before the views look up names from them.
     */
    public TexturePublishFragment(ContributeTheme mods, List<ModVersionDataItem> versionItems, List<ModVersionDataItem> definitionItems) {
        this.theme = mods;
        if (versionItems != null)
            setVersionItems(versionItems);
        if (definitionItems != null)
            setDefinitionItems(definitionItems);
    }

    /**
     * Builds the edit form for an existing resource; onActivityCreated then loads its details by
     * resourceId, from the theme endpoint when fromCollection is true.
     */
    public TexturePublishFragment(ContributeCallback callback, String resourceId, int position, boolean editMode,
                                  boolean fromCollection) {
        this.callback = callback;
        this.resourceId = resourceId;
        this.editMode = editMode;
        this.queuePosition = position;
        this.fromCollection = fromCollection;
    }

    public TexturePublishFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout parameters are not taken
        // from the container.
        return inflater.inflate(R.layout.mycontribute_publish_texture_fragment_include, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // context must be set before initViews, because restoreDraft and the length watchers use
        // it; onDestroy sets it back to null, which the upload methods and progressHandler check.
        context = getActivity();
        initViews();
        // This dialog is not shown as a loading indicator here; showPicker reuses it as the host
        // of the attribute picker list.
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        connectDescText = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button on the connection error panel. Without network it only reports the error;
        // with network it hides the panel and, in edit mode, repeats the detail load done at
        // startup.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                } else {
                    connectLayout.setVisibility(View.GONE);
                    if (editMode) {
                        showLoading();
                        if (fromCollection) {
                            loadThemeDetails();
                        } else {
                            loadResourceDetails();
                            // On retry checkAuth runs only when no version options have arrived
                            // yet, so a successful earlier auth is not repeated.
                            if (versionItems.size() == 0) {
                                checkAuth();
                            }
                        }
                    }
                }

            }
        });
        // New-upload mode needs no server call here; the form was already filled from the draft
        // inside initViews.
        if (editMode) {
            if (NetToolUtil.isNetworkAvailable(context)) {
                showLoading();
                if (fromCollection) {
                    loadThemeDetails();
                } else {
                    // checkAuth fetches the attribute lists while loadResourceDetails fetches the
                    // resource; both answer asynchronously and in any order.
                    checkAuth();
                    loadResourceDetails();
                }
            } else {
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescText != null) {
                    connectDescText.setText(context.getResources().getString(R.string.no_wifi_map));
                }
            }
        }
    }

    /**
     * 第一个位置为添加入口，其余为占位
     */
    private void initPlaceholders() {
        // Resets the strip to five slots: the add entry first, then four blank slots, giving
        // ["-1","-2","-2","-2","-2"].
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
     * Asks the server whether the user may contribute textures and, on success, takes the version
     * and definition option lists from the reply. The app versionCode stays "" if the package
     * lookup throws.
     */
    private void checkAuth() {
        showLoading();
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String version = "";
        try {
            version = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        ServiceRegistry.getDownloadManager().checkAuth(params, selbezoToken, watchUserId, McResourceBaseTypeEnums.Texture.getCode(), version, new ValueCallback2<ContributeCheckAuthResult>() {

            // Reports cancellation once the fragment is detached; each handler below also returns
            // early in that case, since it touches views.
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(context, errorMessage);
                // A failed auth shows the connection panel with the server message, which lets the
                // user retry through the button set up in onActivityCreated.
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescText != null) {
                    connectDescText.setText(errorMessage);
                }
            }

            @Override
            public void onSuccess2(ContributeCheckAuthResult response) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // Both lists are taken only when both are present and no version options exist
                // yet, so options passed to the constructor are never replaced.
                if (response.attrBb != null && response.attrPeqingxidu != null) {
                    if (versionItems.size() == 0) {
                        setVersionItems(response.attrBb);
                        setDefinitionItems(response.attrPeqingxidu);
                    }
                }
            }
        });

    }

    /**
     * Fetches the contributed resource's details; this fragment is the callback, so the reply
     * lands in onSuccess2 or onFailure below.
     */
    private void loadResourceDetails() {
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().fetchDetails(params, selbezoToken, watchUserId, resourceId, this);
    }

    /**
     * Fetches a theme resource by resourceId and fills the form from its resources field; a null
     * reply only hides loading.
     */
    private void loadThemeDetails() {
        ServiceRegistry.getDownloadManager().fetchThemeDetails(resourceId, new ValueCallback2<ContributeThemeDetailsResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(context, errorMessage);
            }

            @Override
            public void onSuccess2(ContributeThemeDetailsResult response) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                if (response != null) {
                    showThemeResource(response.resources);
                }
            }
        });
    }

    /**
     * Finds the views and wires listeners, then fills the form: from the draft when not editing,
     * and in every case refreshSelections shows the chosen attributes.
     */
    private void initViews() {
        screenshotCountText = (TextView) getView().findViewById(R.id.cover_image_num);
        descLengthText = (TextView) getView().findViewById(R.id.length_tips);
        nameLengthText = (TextView) getView().findViewById(R.id.name_length_tips);
        imageList = (RecyclerView) getView().findViewById(R.id.selected_pic);
        // The image strip scrolls horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);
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
        // The watchers update the length counters; the focus listener swaps the hint out while the
        // field is focused.
        nameEdit.addTextChangedListener(nameWatcher);
        nameEdit.setOnFocusChangeListener(focusListener);
        descEdit.addTextChangedListener(descWatcher);
        descEdit.setOnFocusChangeListener(focusListener);


        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        resourceIdText = (TextView) getView().findViewById(R.id.resource_id);
        resourceOpinionText = (TextView) getView().findViewById(R.id.resource_opinion);
        resourceStateImage = (ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        // The feedback panel stays hidden until server details arrive; saveDraft relies on that to
        // tell a new upload from a loaded resource.
        feedbackLayout.setVisibility(View.GONE);

        getView().findViewById(R.id.c_file_add).setOnClickListener(this);
        fileNameText = (TextView) getView().findViewById(R.id.c_file_name);
        fileTipsText = (TextView) getView().findViewById(R.id.c_file_tips);

        if (!editMode) {
            restoreDraft();
        }
        refreshSelections();
    }

    /**
     * Rebuilds the form from the saved draft, using the same field mapping as saveDraft: count
     * holds versionId, position holds definitionId, path the description, text the file path and
     * image the ";"-joined slot list. Always returns true.
     */
    private boolean restoreDraft() {
        ContributeItem contributeItem = ContributeHelper.loadTextureInfo(context);
        versionId = contributeItem.getCount();
        nameEdit.setText(contributeItem.getName());
        // An id with no match in the options, for example because the lists are still empty, makes
        // findAttributeName return null, so the prompt text is shown instead of a name.
        if (versionId == -1) {
            showVersionName(null);
        } else {
            showVersionName(findAttributeName(versionId, versionItems));
            checkAttribute(versionId, versionItems);
        }

        definitionId = contributeItem.position;
        if (definitionId == -1) {
            showDefinitionName(null);
        } else {
            showDefinitionName(findAttributeName(definitionId, definitionItems));
            checkAttribute(definitionId, definitionItems);
        }
        descEdit.setText(contributeItem.getPath());

        filePath = contributeItem.getText();
        // A null file path skips this check too; showFileName itself ignores values that are not
        // .zip paths.
        if (!"".equals(filePath)) {
            showFileName();
        }


        imagePaths.clear();
        String images = contributeItem.getImage();
        // Saved markers are kept as they are, and local images that no longer exist on disk are
        // dropped. For example "a.jpg;gone.jpg;-1;-2;-2;" with gone.jpg deleted becomes
        // [a.jpg,-1,-2,-2], then fillPlaceholders pads it to five slots.
        if (!images.equals("")) {
            String allImagePath[] = images.split(";");
            for (String s : allImagePath) {
                if (s.equals("-1") || s.equals("-2")) {
                    imagePaths.add(s);
                    continue;
                }
                try {
                    File file = new File(s);
                    if (file.exists()) {
                        imagePaths.add(s);
                    }
                } catch (Exception e) {
                }
            }
            fillPlaceholders();
        } else {
            initPlaceholders();
        }
        updateImageCount();
        return true;
    }

    /**
     * Fills the form from a contributed resource's details and shows the review feedback panel.
     * The verify status picks the state icon, the image base URL and whether the old images and
     * file are kept.
     */
    private void showResource(DataResource response) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String reason = response.getVerifyOpinion();
        // An empty or blank review opinion falls back to a generic status tip.
        if (reason == null || reason.trim().equals(""))
            reason = getResources().getString(R.string.contribute_auth_state_tips);
        resourceOpinionText.setText(reason);
        resourceIdText.setText(getResources().getString(R.string.contribute_id) + response.getId());
        // Adopting the server id means a later submit updates this resource.
        resourceId = String.valueOf(response.getId());

        int verifyResourceId = R.drawable.contribute_preview;
        int submitCount = response.submitCount;
        int status = response.getVerifyStatus();
        switch (status) {
        case 8:
            // 通过
            applyResourceImages(response, false, "http://img.example");
            verifyResourceId = R.drawable.contribute_result_pass;
            break;
        case 9:
            // 屏蔽
            applyResourceImages(response, false, "http://res.example/temp");
            verifyResourceId = R.drawable.contribute_result_lock;
            break;
        case 10:
            // 待审
            verifyResourceId = R.drawable.contribute_review;
            applyResourceImages(response, false, "http://res.example/temp");
            TextView waitingPos = (TextView) getView().findViewById(R.id.waiting_pos);
            waitingPos.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                    FileSizeFormatUtil.roundUpSize(queuePosition), getResources().getString(R.string.label_texture)));
            waitingPos.setVisibility(fromCollection ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.last_line).setVisibility(fromCollection ? View.GONE : View.VISIBLE);
            break;
        case -1:
            // 不通过
            verifyResourceId = R.drawable.contribute_result_nopass;
            // Only this status passes true, which discards the server images and file and returns
            // the strip to empty slots so the user must pick new ones.
            applyResourceImages(response, true, "http://res.example/temp");
            break;
        case 1:
            verifyResourceId = R.drawable.contribute_preview;
            // Status 1 is the only case that reports the submit count to the callback.
            if (callback != null) {
                callback.onSubmitCount(submitCount);
            }
            applyResourceImages(response, false, "http://res.example/temp");
            TextView waitingPos2 = (TextView) getView().findViewById(R.id.waiting_pos);
            waitingPos2.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                    FileSizeFormatUtil.roundUpSize(queuePosition), getResources().getString(R.string.label_texture)));
            waitingPos2.setVisibility(fromCollection ? View.GONE : View.VISIBLE);
            getView().findViewById(R.id.last_line).setVisibility(fromCollection ? View.GONE : View.VISIBLE);
            break;
        default:
            // 预览
            break;
        }
        resourceStateImage.setImageResource(verifyResourceId);
        // The state icon is chosen above but the view is then set hidden.
        resourceStateImage.setVisibility(View.GONE);
        nameEdit.setText(response.getTitle());
        // Only the first version and first definition entries are used; each sets the id, shows
        // the server's name and marks the matching option as checked.
        if (response.versions != null && response.versions.size() > 0) {
            versionId = response.versions.get(0).attributeId;
            showVersionName(response.versions.get(0).attributeName);
            checkAttribute(response.versions.get(0).attributeId, versionItems);
        }
        if (response.definitions != null && response.definitions.size() > 0) {
            definitionId = response.definitions.get(0).attributeId;
            showDefinitionName(response.definitions.get(0).attributeName);
            checkAttribute(response.definitions.get(0).attributeId, definitionItems);
        }



        descEdit.setText(response.getDescription());
        updateImageCount();
    }

    /**
     * Same filling as showResource but for a theme resource: the waiting-position line is always
     * hidden, and every listed status keeps the server images.
     */
    private void showThemeResource(ContributeThemeResource response) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String reason = response.verifyOpinion;
        if (reason == null || reason.trim().equals("")) {
            reason = getResources().getString(R.string.contribute_auth_state_tips);
        }
        resourceOpinionText.setText(reason);
        resourceIdText.setText(getResources().getString(R.string.contribute_id) + response.id);
        resourceId = String.valueOf(response.id);

        int type = response.verifyStatus;
        int verifiedId = R.drawable.contribute_preview;
        // Theme resources never show a queue position, unlike statuses 10 and 1 in showResource.
        getView().findViewById(R.id.waiting_pos).setVisibility(View.GONE);
        getView().findViewById(R.id.last_line).setVisibility(View.GONE);
        switch (type) {
        case 8:
            applyThemeImages(response, "http://img.example");
            verifiedId = R.drawable.contribute_result_pass;
            break;
        case 1:
            applyThemeImages(response, "http://upload.example/temp");
            break;
        case 10:
            verifiedId = R.drawable.contribute_review;
            applyThemeImages(response, "http://upload.example/temp");
            break;
        case -1:
            applyThemeImages(response, "http://upload.example/temp");
            verifiedId = R.drawable.contribute_result_nopass;
            break;
        case 9:
            applyThemeImages(response, "http://upload.example/temp");
            verifiedId = R.drawable.contribute_result_lock;
            break;
        default:
            break;
        }
        resourceStateImage.setImageResource(verifiedId);
        resourceStateImage.setVisibility(View.GONE);
        nameEdit.setText(response.title);
        if (response.versions != null && response.versions.size() > 0) {
            versionId = response.versions.get(0).attributeId;
            showVersionName(response.versions.get(0).attributeName);
            checkAttribute(response.versions.get(0).attributeId, versionItems);
        }
        if (response.definitions != null && response.definitions.size() > 0) {
            definitionId = response.definitions.get(0).attributeId;
            showDefinitionName(response.definitions.get(0).attributeName);
            checkAttribute(response.definitions.get(0).attributeId, definitionItems);
        }


        descEdit.setText(response.description);
        updateImageCount();
    }

    /**
     * Replaces the slot list with the resource's server images and shows the read-only tip. Small
     * image URLs already starting with "http" are kept; others are prefixed with baseUrl. A
     * non-empty cover is inserted at index 0 so it fills the cover slot, and the file label shows
     * the address after its last "/", so ".../packs/a.zip" displays "a.zip".
     */
    private void applyThemeImages(ContributeThemeResource response, String baseUrl) {
        detailsTipsText.setText(R.string.contribute_theme_can_not_edit_tips);
        detailsTipsLayout.setEnabled(true);
        detailsTipsLayout.setVisibility(View.VISIBLE);
        imagePaths.clear();
        List<DataImages> images = response.resourcesImages;
        if (images != null) {
            for (DataImages dataImage : images) {
                if (dataImage.getSmallImageUrl() != null
                        && dataImage.getSmallImageUrl().startsWith("http")) {
                    imagePaths.add(dataImage.getSmallImageUrl());
                } else {
                    imagePaths.add(baseUrl + dataImage.getSmallImageUrl());
                }
            }
        }
        String coverImage = response.coverImage;
        if (!StringUtil.isEmpty(coverImage)) {
            imagePaths.add(0, coverImage);
        }
        imageAdapter.notifyDataSetChanged();
        fileTipsText.setVisibility(View.GONE);
        String url = response.address;
        if (url != null && !url.trim().equals(""))
            fileNameText.setText(url.substring(url.lastIndexOf("/") + 1));
        fileNameText.setVisibility(View.VISIBLE);
    }

    /**
     * With noEditable the server images and file are discarded and the strip is reset to empty
     * slots; otherwise it builds the slot list from server URLs exactly as applyThemeImages does.
     */
    private void applyResourceImages(DataResource response, boolean noEditable, String baseUrl) {
        if (noEditable) {
            detailsTipsLayout.setVisibility(View.GONE);
            imagePaths.clear();
            fileNameText.setVisibility(View.GONE);
            fileTipsText.setVisibility(View.VISIBLE);
            filePath = null;
            initPlaceholders();
            this.imageAdapter.notifyDataSetChanged();
        } else {
            detailsTipsText.setText(R.string.contribute_can_not_edit_tips);
            detailsTipsLayout.setEnabled(true);
            detailsTipsLayout.setVisibility(View.VISIBLE);
            imagePaths.clear();
            List<DataImages> images = response.getDataItems();
            if (images != null) {
                for (DataImages dataImage : images) {
                    if (dataImage.getSmallImageUrl() != null
                            && dataImage.getSmallImageUrl().startsWith("http")) {
                        imagePaths.add(dataImage.getSmallImageUrl());
                    } else {
                        imagePaths.add(baseUrl + dataImage.getSmallImageUrl());
                    }
                }
            }
            String coverImage = response.getCoverImage();
            if (!StringUtil.isEmpty(coverImage)) {
                imagePaths.add(0, coverImage);
            }
            imageAdapter.notifyDataSetChanged();
            fileTipsText.setVisibility(View.GONE);
            String url = response.getAddress();
            if (url != null && !url.trim().equals("")) {
                fileNameText.setText(url.substring(url.lastIndexOf("/") + 1));
            }
            fileNameText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the name counter. The counter turns red exactly at 20 characters and uses the normal
     * color at any other length; the text shows the current length, for example "7/20".
     */
    TextWatcher nameWatcher = new TextWatcher() {

        private CharSequence currentText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the sequence saved in onTextChanged, which runs before afterTextChanged for the
            // same edit.
            if (currentText.toString().length() == 20) {
                nameLengthText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                nameLengthText.setTextColor(Color.parseColor("#ddc4a2"));
            }
            nameLengthText.setText(nameEdit.getText().toString().length() + "/20");
        }
    };

    /**
     * Same counter logic as the name watcher, for the description with a limit of 300 characters.
     */
    TextWatcher descWatcher = new TextWatcher() {

        private CharSequence currentText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (currentText.toString().length() == 300) {
                descLengthText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                descLengthText.setTextColor(Color.parseColor("#ddc4a2"));
            }
            descLengthText.setText(descEdit.getText().toString().length() + "/300");
        }

    };

    /**
     * Clears the form after a successful new upload: fields, file, draft and resource id.
     * definitionId is not reset here.
     */
    private void resetForm() {
        scrollView.scrollTo(0, 0);
        nameEdit.setText("");
        descEdit.setText("");
        fileNameText.setVisibility(View.GONE);
        fileTipsText.setVisibility(View.VISIBLE);
        filePath = null;
        ContributeHelper.clearTextureInfo(context);
        resourceId = null;
        initPlaceholders();
        imageAdapter.notifyDataSetChanged();

        versionId = -1;
        showVersionName(null);
        updateImageCount();
    }

    /**
     * Shows the options in the reused dialog. A tap unchecks every item, then checks the tapped
     * one and stores its id and name. type 0 means version, any other value means definition, and
     * position indexes the list chosen by type, not the items parameter.
     */
    private void showPicker(final int type, final ArrayList<ModVersionDataItem> items) {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.contribute_map_type_list, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new MapTypeAdapter(context, items));
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (ModVersionDataItem item : items) {
                    item.checked = false;
                }
                if (type == 0) {
                    versionItems.get(position).checked = true;
                    versionId = versionItems.get(position).attributeId;
                    showVersionName(versionItems.get(position).attributeName);
                } else {
                    definitionItems.get(position).checked = true;
                    definitionId = definitionItems.get(position).attributeId;
                    showDefinitionName(definitionItems.get(position).attributeName);
                }
                loadingDialog.dismiss();
            }
        });

        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        // The dialog content is given a fixed height of 450 dp, converted through
        // ContributeHelper.dpToPx.
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ContributeHelper.dpToPx(context, 450)));
        loadingDialog.show();
    }

    /**
     * Opens the file picker with type 4 and the current path; the chosen path returns as the
     * "path" extra to onActivityResult with request code 3.
     */
    private void openFolderSelect() {
        StatisticsUtil.onEvent(context, "publish_texture_from_my_resource", (String) null);
        Intent i = new Intent(context, FolderSelectActivity.class);
        i.putExtra("type", 4);
        i.putExtra("path", filePath);
        // When nested, the parent fragment launches the activity, so the result goes to the parent
        // first; otherwise this fragment receives it directly.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(i, 3);
        } else {
            startActivityForResult(i, 3);
        }
    }

    /**
     * @param mapVersionItems the mapVersionItems to set
     */
    private void setVersionItems(List<ModVersionDataItem> mapVersionItems) {
        // Copies into the existing list instead of replacing it, so code holding this list keeps
        // seeing the current options.
        this.versionItems.clear();
        this.versionItems.addAll(mapVersionItems);
    }

    private void setDefinitionItems(List<ModVersionDataItem> items) {
        this.definitionItems.clear();
        this.definitionItems.addAll(items);
    }

    /**
     * 补足到 5 个位置：缺少添加入口时补入口，否则补占位
     */
    private void fillPlaceholders() {
        // The first missing slot becomes the add entry if none exists, and blank slots fill the
        // rest. For example [a,b] becomes [a,b,-1,-2,-2]. Lists of five or more are left
        // untouched, so a full list has no add entry.
        while (imagePaths.size() < 5) {
            if (imagePaths.contains("-1")) {
                imagePaths.add("-2");
            } else {
                imagePaths.add("-1");
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (skipNextVisibleRefresh) {
                skipNextVisibleRefresh = false;
            } else {
                reloadDraft();
            }
        }
    }

    /**
     * Re-reads the draft's name and version when the fragment becomes visible again. The
     * definition label is refreshed from the current definitionId field, not from the draft, and
     * the description, file and images are not reloaded.
     */
    public void reloadDraft() {
        // Version checks are cleared first so a draft with versionId -1 leaves no option marked.
        for (ModVersionDataItem item : versionItems) {
            item.checked = false;
        }
        ContributeItem contributeItem = ContributeHelper.loadTextureInfo(context);
        if (contributeItem == null) {
            return;
        }
        versionId = contributeItem.getCount();
        nameEdit.setText(contributeItem.getName());
        if (versionId == -1) {
            showVersionName(null);
        } else {
            showVersionName(findAttributeName(versionId, versionItems));
            checkAttribute(versionId, versionItems);
        }
        if (definitionId == -1) {
            showDefinitionName(null);
        } else {
            showDefinitionName(findAttributeName(definitionId, definitionItems));
            checkAttribute(definitionId, definitionItems);
        }
    }

    /**
     * @param oldUri 旧文件Uri
     */
    private void cropCover(Uri oldUri) {
        // Asks a crop activity for a 430 by 242 image in the same ratio, written to
        // mctools/user/contribute_map_cover.jpg on external storage. "return-data" false means the
        // result is read from that file, not from the Intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(oldUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);
        File f = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        // The output folder is created first, since the crop activity writes into it.
        if (!f.exists()) {
            f.mkdirs();
        }
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "mctools/user/contribute_map_cover.jpg")));
        intent.putExtra("return-data", false);
        // The result comes back with request code 2, which onActivityResult checks by looking for
        // the output file.
        ContributeHelper.startCrop(this, intent, 2);
    }

    private void showFileName() {
        // Only .zip paths are shown. A file name that fails StringUtil.isValidFileName clears
        // filePath to "", so validateForm later asks for a file again.
        if (filePath != null && !filePath.equals("") && filePath.endsWith(".zip")) {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!StringUtil.isValidFileName(fileName)) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
                filePath = "";
            } else {
                fileTipsText.setVisibility(View.GONE);
                fileNameText.setText(fileName);
                fileNameText.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean validateForm() {
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
                return false;
            }
            if (file.length() > 50 * 1024 * 1024) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
                return false;
            }

            if (versionId == -1) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_texture_toast));
                return false;
            }
            if (definitionId == -1) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_texture_definition_toast));
                return false;
            }
            if (nameEdit.getText().toString().length() < 2) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_char_less_toast));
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
            // Exactly five real images are needed; four images plus the add entry fail this rule.
            if (getSelectedImages().size() < 5) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_image_toast));
                return false;
            }

            return true;
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_texture_resource_toast));
            return false;
        }
    }

    /**
     * 保存草稿
     *
     */
    private void saveDraft() {
        // Saving is skipped when the feedback panel is visible, that is when server details have
        // been shown, so a loaded resource never overwrites the draft.
        if (feedbackLayout.getVisibility() == View.GONE) {
            ContributeItem contributeItem = new ContributeItem();
            contributeItem.setName(nameEdit.getText().toString());
            contributeItem.setCount(versionId);
            contributeItem.position = definitionId;
            contributeItem.setPath(descEdit.getText().toString());

            // Markers are saved too, each followed by ";", for example "a.jpg;b.jpg;-1;-2;-2;".
            // The trailing empty piece is dropped by String.split in restoreDraft.
            if (imagePaths.size() > 0) {
                StringBuilder allpath = new StringBuilder();
                for (String path : imagePaths) {
                    allpath.append(path + ";");
                }
                contributeItem.setImage(allpath.toString());
            }
            contributeItem.setText(filePath);
            ContributeHelper.saveTextureInfo(context, contributeItem);
        }
    }

    /**
     * Returns the name of the first option with the given id, or null when none matches or the
     * list is empty.
     */
    private String findAttributeName(int id, ArrayList<ModVersionDataItem> items) {
        for (ModVersionDataItem item : items) {
            if (item.attributeId == id) {
                return item.attributeName;
            }
        }
        return null;
    }

    /**
     * Marks the option with the given id as checked and unchecks every other one, so the picker
     * shows a single choice.
     */
    private void checkAttribute(int id, ArrayList<ModVersionDataItem> items) {
        for (ModVersionDataItem item : items) {
            if (item.attributeId == id) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
    }

    @Override
    public void onPause() {
        // Saves the scroll offset so onResume can return to it after another activity, such as a
        // picker, has covered the form.
        savedScrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, savedScrollY);
        // Local images deleted while the fragment was paused are removed from the strip.
        refreshImageList();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // New uploads keep their state as a draft when the fragment is destroyed.
        if (!editMode) {
            saveDraft();
        }
        // A visible progress label means an upload was still running; it is cut off, so the user
        // is told to submit again.
        if (uploadProgressText.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(context, "上传中断，请重新投稿");
        }
        // After this, the upload methods and progressHandler return early, because they check for
        // a null context.
        context = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment may have been detached while the other activity was open; every case
        // touches views or context.
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
        // Image picker result: the returned "filelist" array replaces all slots and is then padded
        // back to five.
        case 0:
            if (data != null) {
                Bundle preBundle = data.getBundleExtra("filelist");
                imagePaths.clear();
                imagePaths.addAll(preBundle.getStringArrayList("filelist"));
                fillPlaceholders();
                imageAdapter.notifyDataSetChanged();
                updateImageCount();

            }
            break;
        // Preview result: the entry at "pos" moves to index 0 and becomes the cover. For example
        // [a,b,c,d,e] with pos 2 becomes [c,a,b,d,e]. Out-of-range or missing positions (-1) are
        // ignored.
        case 4:
            if (data != null) {
                int pos = data.getIntExtra("pos", -1);
                if (pos >= imagePaths.size() || pos < 0) {
                    return;
                }
                String s = imagePaths.remove(pos);
                imagePaths.add(0, s);
                imageAdapter.notifyDataSetChanged();
                updateImageCount();
            }
            break;
        case 2:
            // Result code 0 is RESULT_CANCELED, so a cancelled crop changes nothing.
            if (resultCode == 0) {
                return;
            }

            File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg");
            if (!file.exists()) {
                ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                return;
            }
            String coverPath = file.getAbsolutePath();
            Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
            if (bitmap == null) {
                return;
            }
            break;
        // File picker result: the name field is set to the file name without its extension when
        // the path has a "." after its last "/", for example ".../packs/Soft.zip" gives "Soft".
        case 3:
            if (data != null) {
                filePath = data.getStringExtra("path");
                if (filePath.contains("/") && filePath.contains(".")
                        && filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
                    nameEdit.setText(filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
                    showFileName();
                }
            }
            break;
        // An image chosen from another app arrives as a Uri and is passed straight to the crop
        // step.
        case 1:
            if (data != null) {
                Uri newUri = data.getData();
                cropCover(newUri);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.definition_type_tv:
        case R.id.definition_type_click_iv:
            showPicker(1, definitionItems);
            break;
        case R.id.map_type_tv:
        case R.id.map_type_click_iv:
            showPicker(0, versionItems);
            break;
        // Publishing needs a valid form and no publish already running. A non-null theme picks the
        // collection flow; submitReady stays false until a callback sets it back.
        case R.id.publish_bt:
            if (validateForm()) {
                if (submitReady) {
                    // The name sent to the pre-check is the label under the file button, which
                    // holds the file name after its last "/".
                    String fileName = fileNameText.getText().toString();
                    long fileSize = fileName.length();
                    if (theme != null) {
                        submitCollect(fileName);
                    } else {
                        submitPublish(fileName);
                    }
                    submitReady = false;
                } else {
                    ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_waiting_server));
                }
            }
            break;
        case R.id.c_file_add:
            openFolderSelect();
            break;
        case R.id.click_look:
            Intent intent = new Intent(context, WebNormalActivity.class);
            intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
            startActivity(intent);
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
        default:
            break;
        }

    }

    /**
     * Failure of the detail request started by loadResourceDetails; only a toast is shown here.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage) {
        if (!isAdded()) {
            return;
        }
        ToastUtil.showToast(context, errorMessage);
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    /**
     * Success of the detail request; a null reply only hides loading, otherwise the form is filled
     * from the resource.
     */
    @Override
    public void onSuccess2(ContributeDetailsResult response) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        if (response != null) {
            showResource(response.getResources());
        }
    }

    /**
     * Pre-check for a normal upload: sends the file name and the MD5 of the chosen file. On
     * success it shows the progress label and starts the upload chain against its domain. On
     * failure it only toasts and re-enables publishing, because no upload has started.
     */
    private void submitPublish(final String fileName) {
        if (context == null) {
            return;
        }
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String fileMd5 = "";
        // MD5 stays "" when no file is set.
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            fileMd5 = md5.getMD5(new File(filePath));
        }
        ServiceRegistry.getDownloadManager().queryContributeJson(params, selbezoToken, watchUserId, fileName, fileMd5, McResourceBaseTypeEnums.Texture.getCode(), new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(context, errorMessage);
                submitReady = true;
            }

            @Override
            public void onSuccess2(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                uploadProgressText.setVisibility(View.VISIBLE);
                uploadImages("http://res.example");
                // Clears uploadedImages, bigImageItem and fileItem, which the upload callbacks
                // fill.
                clearUploadState();
            }
        });
    }

    /**
     * Pre-check for a collection upload: validates the file name and MD5 for the theme, keeps the
     * returned token for the final submit and starts the uploads on the collection domain.
     */
    private void submitCollect(String fileName) {
        final String fileMd5;
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            fileMd5 = md5.getMD5(new File(filePath));
        } else {
            fileMd5 = "";
        }

        ServiceRegistry.getDownloadManager().validateThemeTitle(fileName, fileMd5,
                McResourceBaseTypeEnums.Texture.getCode(), new ValueCallback2<ContributeThemeValidateResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeThemeValidateResult response) {
                        if (!isAdded()) {
                            return;
                        }
                        if (response != null) {
                            // A null response leaves selbezoToken null. submitCollectedTexture later
                            // passes that value to XorCipher.encrypt.
                            selbezoToken = response.selbezoToken;
                        } else {
                            selbezoToken = null;
                        }
                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadImages("http://upload.example");
                        clearUploadState();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, errorMessage);
                        submitReady = true;
                    }
                });
    }

    /**
     * Nulls the three fields that the chain fills before the final submit reads them.
     */
    private void clearUploadState() {
        uploadedImages = null;
        bigImageItem = null;
        fileItem = null;
    }

    /**
     * Final step of a normal upload, run from uploadFile's success. It sends the form values, the
     * uploaded screenshots, the cover URL and the file's size and URL. fileItem must already be
     * set, while a missing cover sends "".
     */
    private void submitTexture() {
        if (context == null) {
            return;
        }
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // bigImageItem stays null when the cover upload was skipped, and then the cover URL is "".
        String coverImageUrl = bigImageItem != null ? bigImageItem.getBigImageUrl() : "";
        String version = "";
        try {
            version = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        String mcVersion = McInstallInfoUtil.getMCVersion(context);
        String dollartMsg = descEdit.getText().toString();
        // The description is passed through ContributeHelper.collapseNewlines before sending.
        dollartMsg = ContributeHelper.collapseNewlines(dollartMsg);

        String fileMd5 = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            fileMd5 = md5.getMD5(new File(filePath));
        }
        ServiceRegistry.getDownloadManager().submitWithImages("", params, selbezoToken, watchUserId, mcVersion == null ? "" : mcVersion,
                version, fileMd5, resourceId, "",
                String.valueOf(McResourceBaseTypeEnums.Texture.getCode()), String.valueOf(versionId), String.valueOf(definitionId),
                nameEdit.getText().toString(), dollartMsg,
                coverImageUrl, Long.toString(fileItem.getObjectSize()), fileItem.getUrl(), uploadedImages, new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, errorMessage);
                        submitReady = true;
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult response) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        // Success re-enables publishing. In edit mode the hosting activity, cast
                        // to ActivityDetailsActivity, is finished; otherwise the form and draft
                        // are cleared and a review dialog appears.
                        submitReady = true;
                        ToastUtil.showToast(context,
                                getResources().getString(R.string.contribute_publish_texture_success));
                        if (editMode) {
                            ((ActivityDetailsActivity) context).finish();

                        } else {
                            resetForm();
                            ContributeHelper.showSubmitReviewDialog(context);
                        }

                    }
                });

    }

    /**
     * Final step of a collection upload. It sends the same form values as submitTexture, but uses
     * the theme's id parsed as a long and a password built from the token that submitCollect
     * stored. No context check is made here.
     */
    private void submitCollectedTexture() {
        String coverImageUrl = bigImageItem != null ? bigImageItem.getBigImageUrl() : "";
        String version = "";
        try {
            version = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        String mcVersion = McInstallInfoUtil.getMCVersion(context);
        String dollartMsg = descEdit.getText().toString();
        dollartMsg = ContributeHelper.collapseNewlines(dollartMsg);
        String fileMd5 = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            fileMd5 = md5.getMD5(new File(filePath));
        }
        // The password is XorCipher.encrypt applied to the stored token and the text from
        // XorTextUtil.getDecodedText.
        String password = XorCipher.encrypt(selbezoToken, XorTextUtil.getDecodedText());
        ServiceRegistry.getDownloadManager().updateContribution(-1L, -1, "", password, mcVersion == null ? "" : mcVersion,
                version, fileMd5, Long.parseLong(theme.id), "",
                String.valueOf(McResourceBaseTypeEnums.Texture.getCode()), String.valueOf(versionId), String.valueOf(definitionId),
                nameEdit.getText().toString(), dollartMsg,
                coverImageUrl, Long.toString(fileItem.getObjectSize()), fileItem.getUrl(), uploadedImages, new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult response) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        submitReady = true;
                        ToastUtil.showToast(context,
                                getResources().getString(R.string.contribute_publish_texture_success));
                        // RESULT_OK tells the hosting activity's caller that a contribution was
                        // made, before either finishing or resetting.
                        getActivity().setResult(Activity.RESULT_OK);
                        if (editMode) {
                            ((ActivityDetailsActivity) context).finish();
                        } else {
                            resetForm();
                            ContributeHelper.showThanksDialog(context, theme.themeName);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, errorMessage);
                        submitReady = true;
                    }
                }
        );
    }


    /**
     * 上传封面以外的四张截图
     */
    private void uploadImages(final String apiDomain) {
        // First upload step. It sends slots 1 to 4, the four non-cover images; validateForm has
        // already required five real images, and fillPlaceholders keeps the list at least five
        // long. Progress goes to progressHandler.
        if (context == null) {
            return;
        }
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().uploadImageBatch(apiDomain, params, selbezoToken, watchUserId, "2", "2",
                imagePaths.get(1), imagePaths.get(2),
                imagePaths.get(3), imagePaths.get(4), progressHandler, new ValueCallback2<ContributeUploadImagesResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, errorMessage);
                        submitReady = true;
                    }
                    @Override
                    public void onSuccess2(ContributeUploadImagesResult response) {
                        if (!isAdded()) {
                            return;
                        }
                        // The cover upload runs only if some real image remains; otherwise the
                        // chain skips straight to the file.
                        uploadedImages = response.getDataItems();
                        if (getSelectedImages().size() > 0) {
                            uploadCover(apiDomain);
                        } else {
                            uploadFile(apiDomain);
                        }
                    }
                });
    }

    /**
     * Uploads slot 0, the cover, through the temporary-images path, keeps the first returned item
     * as bigImageItem and then starts the file upload.
     */
    private void uploadCover(final String apiDomain) {

        if (context == null) {
            return;
        }
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().uploadImages(apiDomain, params, selbezoToken, watchUserId, "700", "2", imagePaths.get(0), progressHandler, "/pub/app/uploadImagesTemporary",
                new ValueCallback2<ContributeUploadImagesResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, errorMessage);
                        submitReady = true;
                    }
                    @Override
                    public void onSuccess2(ContributeUploadImagesResult response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Only the first returned item is used.
                        bigImageItem = response.getDataItems().get(0);
                        uploadFile(apiDomain);
                    }
                });
    }

    /**
     * Uploads the chosen file into the contribute or collect folder, depending on theme, keeps the
     * first returned item as fileItem, and starts the matching final submit.
     */
    private void uploadFile(String apiDomain) {

        if (context == null) {
            return;
        }
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long watchUserId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String contributeFolder = (theme == null ? "mc/contribute/texture" : "mc/collect/texture");
        ServiceRegistry.getDownloadManager().uploadFile(apiDomain, params, selbezoToken, watchUserId, contributeFolder, filePath, progressHandler, new ValueCallback2<ContributeUploadFileResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (!isAdded()) {
                    return;
                }
                uploadProgressText.setVisibility(View.GONE);
                ToastUtil.showToast(context, errorMessage);
                submitReady = true;
            }
            @Override
            public void onSuccess2(ContributeUploadFileResult response) {
                if (!isAdded()) {
                    return;
                }
                fileItem = response.getDataItems().get(0);
                if (theme != null) {
                    submitCollectedTexture();
                } else {
                    submitTexture();
                }
            }
        });
    }

    /**
     * Shows the number of real images out of five, for example "(3/5)" when two slots still hold
     * markers.
     */
    public void updateImageCount() {
        screenshotCountText.setText(getString(R.string.contribute_map_screenshot, "(" + getSelectedImages().size() + "/5)"));
    }

    /**
     * Opens the preview with only the real images and the tapped position; a position chosen there
     * returns with request code 4 and becomes the cover.
     */
    private void previewImage(int pos) {
        ArrayList<String> selectedImages = getSelectedImages();
        if (pos < 0 || pos > selectedImages.size()) {
            return;
        }
        Intent imageFileListIntent = new Intent(context, PreviewImageContributeActivity.class);
        Bundle filelistBundle = new Bundle();
        filelistBundle.putStringArrayList("allfilelist", selectedImages);
        imageFileListIntent.putExtra("pickNum", selectedImages.size());
        imageFileListIntent.putExtra("filelist", filelistBundle);
        imageFileListIntent.putExtra("pos", pos);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(imageFileListIntent, 4);
        } else {
            startActivityForResult(imageFileListIntent, 4);
        }
    }

    /**
     * Opens the gallery picker with the current real images preselected and a limit of five; the
     * result returns with request code 0.
     */
    private void openImagePicker() {
        Intent imageFileListIntent = new Intent(context, ImgFileListActivity.class);
        Bundle filelistBundle = new Bundle();
        filelistBundle.putStringArrayList("filelist", getSelectedImages());
        imageFileListIntent.putExtra("filelist", filelistBundle);
        imageFileListIntent.putExtra("pickNum", 5);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(imageFileListIntent, 0);
        } else {
            startActivityForResult(imageFileListIntent, 0);
        }
    }

    /**
     * Returns a new list of the real paths and URLs in slot order, without the "-1" and "-2"
     * markers, so changing it does not change imagePaths.
     */
    private ArrayList<String> getSelectedImages() {
        ArrayList<String> selectedImages = new ArrayList<String>();
        for (String image : imagePaths) {
            if (image.equals("-2") || image.equals("-1")) {
                continue;
            }
            selectedImages.add(image);
        }
        return selectedImages;
    }

    /**
     * Holds one strip cell's image, remove button and cover badge; the views stay null if no item
     * view is given.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageButton removeButton;
        public ImageView coverFlag;

        public ImageViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {
                image = (ImageView) itemView.findViewById(R.id.image);
                removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
                coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
            }
        }
    }

    /**
     * Adapter over imagePaths; callers run notifyDataSetChanged after each change to the list, so
     * cells are always rebound from the current slots.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        public ImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);
            return new ImageViewHolder(view);
        }


        /**
         * Binds one slot. Index 0 gets the cover badge. "-2" draws an empty frame, "-1" draws the
         * add frame and opens the picker, and anything else is shown as an image, loaded from the
         * network when it starts with "http" and from a file otherwise.
         */
        public void bindItem(ImageViewHolder holder, final int position) {
            String url = imagePaths.get(position);
            if (position == 0) {
                holder.coverFlag.setVisibility(View.VISIBLE);
            } else {
                holder.coverFlag.setVisibility(View.GONE);
            }
            if (url.equals("-2")) {
                holder.image.setScaleType(ScaleType.FIT_XY);
                holder.image.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeButton.setVisibility(View.GONE);
            } else if (url.equals("-1")) {
                holder.image.setScaleType(ScaleType.FIT_XY);
                holder.image.setImageResource(R.drawable.contribute_cover_line);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImagePicker();
                    }
                });
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.image.setScaleType(ScaleType.CENTER_CROP);
                if (url.startsWith("http")) {
                    ImageLoader.displayImage(getActivity(), url, holder.image);
                } else {
                    // inJustDecodeBounds reads only the file's width and height without decoding
                    // pixels; unreadable files give 0 or -1 and skip the display and preview
                    // steps.
                    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
                    bitmapFactoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(url, bitmapFactoryOptions);
                    int imageWidthSrc = bitmapFactoryOptions.outWidth;
                    int imageHeight = bitmapFactoryOptions.outHeight;
                    if (imageWidthSrc > 0 && imageHeight > 0) {
                        // The width is 100 dp in pixels and the second value is that width times
                        // the source width over height. For example, if dip2px returns 300 for a
                        // 1920 by 1080 file, 300 * 1.777... gives 533.
                        int imageWidth = DisplayUtil.dip2px(context, 100);
                        int realImageHeight = (int) (imageWidth
                                * ((float) imageWidthSrc / imageHeight));

                        ImageLoader.displayFileFlagged(getActivity(), new File(url), holder.image, realImageHeight, imageWidth, true, null);
                        holder.image.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewImage(position);
                            }
                        });
                    }
                    // Only local files get a remove button; server images in edit mode cannot be
                    // removed here.
                    holder.removeButton.setVisibility(View.VISIBLE);

                    holder.removeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing an image shifts the later slots left and pads the end, so a
                            // full list of five gets the add entry back as its last slot.
                            imagePaths.remove(position);
                            fillPlaceholders();
                            imageAdapter.notifyDataSetChanged();
                            updateImageCount();
                        }
                    });

                }
            }
        }
    }

    /**
     * Reapplies the chosen version and definition to the labels and option checks, but only for a
     * list that already has options.
     */
    private void refreshSelections() {
        if (versionItems != null && versionItems.size() > 0) {
            if (versionId == -1) {
                showVersionName(null);
            } else {
                showVersionName(findAttributeName(versionId, versionItems));
                checkAttribute(versionId, versionItems);
            }
        }
        if (definitionItems != null && definitionItems.size() > 0) {
            if (definitionId == -1) {
                showDefinitionName(null);
            } else {
                showDefinitionName(findAttributeName(definitionId, definitionItems));
                checkAttribute(definitionId, definitionItems);
            }
        }
    }

    /**
     * null shows the prompt in the light color; a name is shown in the darker color used for
     * chosen values.
     */
    private void showVersionName(String name) {
        if (name == null) {
            mapTypeText.setText(getResources().getString(R.string.contribute_choose_texture_type));
            mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeText.setText(name);
            mapTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Same as showVersionName, for the definition label.
     */
    private void showDefinitionName(String name) {
        if (name == null) {
            definitionTypeText.setText(getResources().getString(R.string.contribute_choose_definition_type));
            definitionTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            definitionTypeText.setText(name);
            definitionTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Drops local paths whose files no longer exist, keeping markers and URLs, then pads and
     * redraws. The loop runs from the end so removals do not shift entries it has not checked yet.
     */
    private void refreshImageList() {
        for (int i = imagePaths.size() - 1; i >= 0; i--) {
            String url = imagePaths.get(i);
            if (url.equals("-1") || url.equals("-2") || url.startsWith("http")) {
                continue;
            }
            try {
                File file = new File(url);
                if (!file.exists()) {
                    imagePaths.remove(url);
                }
            } catch (Exception e) {
            }
        }
        fillPlaceholders();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the name and description fields. On focus the hint is moved into the view's tag
     * and cleared; on blur it is restored from that tag, so each field's hint must be non-null.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText editText = (EditText) v;
            if (hasFocus) {
                editText.setTag(editText.getHint().toString());
                editText.setHint("");
                final InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
                // The keyboard is requested 200 ms after focus on a Timer thread, not in the focus
                // callback.
                new Timer().schedule(new TimerTask() {
                    public void run() {
                        imm.showSoftInput(editText, 0);
                    }
                }, 200);
            } else {
                editText.setHint(editText.getTag().toString());
            }
        }
    };

    /**
     * Shows upload progress while the chain runs. msg.obj is a comma-separated string, and only
     * messages with what == 4 update the label. For example "2,45" fills the running text with "2"
     * and appends "45%".
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages arriving after onDestroy are ignored.
            if (context == null) {
                return;
            }
            int utId = msg.what;
            String progress = (String) msg.obj;
            String[] pa = progress.split(",");
            if (utId == 4) {
                uploadProgressText.setText(getResources().getString(R.string.contribute_upload_running, pa[0]) + pa[1]
                        + "%");
            }
        }
    };

}
