/*
 * Runs the form for contributing an addon. It either restores a locally saved draft or loads an
 * existing submission from the server and shows it read-only, then on publish checks the inputs
 * and runs a chain of uploads. imagePaths backs ImageAdapter and is padded to five slots: "-1"
 * marks the tappable add slot, "-2" marks inert placeholders, and any other entry is a local path
 * or an http URL. The publish chain runs validateAddon, uploadImages, uploadCoverImage (only when
 * an image is selected), uploadFile and submitAddon, each starting the next from its success
 * callback. Each server callback drops its result through isAdded once the fragment has detached.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own ValueCallback2 for fetchDetails, so onSuccess2, onFailure and isCancelled at
 * the end of the class receive the details of an existing submission.
 */
public class AddonContributeFragment extends BaseLoadingFragment implements
        OnClickListener,ValueCallback2<ContributeDetailsResult> {

    /**
     * Heading that shows how many real images are chosen, rewritten by updateImageCount after
     * every change to imagePaths.
     */
    private TextView imageCountText;

    /**
     * Server id of the submission being viewed; bindResource and bindThemeResource overwrite it
     * with the id the server returns, and clearForm sets it back to null.
     */
    private String resourceId;
    private ImageView copyrightIcon;
    private boolean copyrightChecked = true;
    private EditText descEdit;
    /**
     * Version choices shown in the type dialog; the checked flag on each item marks the current
     * choice, and checkVersion and the dialog keep at most one item checked.
     */
    private ArrayList<ModVersionDataItem> mapVersions = new ArrayList<>();
    private TextView mapTypeText;//设置类型
    private TextView descCounter;
    private ImageView stateIcon;
    private TextView detailsTips;
    /**
     * Theme the addon is contributed to; only the theme constructor sets it, and onClick and
     * uploadFile start their next step only when it is non-null because submitAddon reads theme.id
     * and theme.themeName.
     */
    private ContributeTheme theme;

    /**
     * Host activity captured in onActivityCreated and cleared in onDestroy; the upload methods and
     * uploadHandler test it for null to stop work after teardown.
     */
    private Context context;

    private View detailsLayout;
    private TextView resourceIdText;
    private EditText nameEdit;
    private TextView fileNameText;
    private TextView fileTipsText;
    private TextView nameCounter;
    private TextView opinionText;
    /**
     * Visible only while a server submission is shown, so saveDraft uses its GONE state to tell
     * that the form holds a local draft.
     */
    private View feedbackLayout;
    private RecyclerView picRecycler;
    private ImageAdapter imageAdapter;
    /**
     * Five-slot image model shared by the adapter, the pickers, draft storage and the upload
     * chain; slot 0 is the cover and carries the cover flag in the adapter.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Selected version's attributeId, where -1 means no type is chosen; it is saved in the draft's
     * count field.
     */
    private int attributeId = -1;
    private ScrollView scrollView;
    /**
     * Scroll offset saved in onPause and restored in onResume.
     */
    private int scrollY;
    /**
     * True when the form shows an existing submission fetched by resourceId; it disables draft
     * saving and restoring and makes a successful submit finish the host activity.
     */
    private boolean loadFromServer;
    private LinearLayout connectLayout;
    /**
     * Shared Dialog that showMapTypeDialog fills with the version list each time it opens.
     */
    private Dialog loadingDialog;
    private TextView connectDesc;
    /**
     * Chooses theme details over resource details when loading, and hides the queue position rows
     * when true.
     */
    private boolean isDetailView;

    /**
     * Guard against starting a second publish chain: onClick clears it, and each failure callback
     * and the final submit success set it back to true.
     */
    private boolean canSubmit = true;
    /**
     * Token returned by validateThemeTitle; submitAddon decrypts it with XorCipher before sending
     * it with the submission.
     */
    private String selbezoToken;
    /**
     * Upload progress line; it is visible only while an upload chain is running, which onDestroy
     * uses to warn about an interrupted upload.
     */
    private TextView progressText;
    /**
     * Swallows the first visible-hint event, because initViews has already restored the draft by
     * then.
     */
    private boolean skipFirstReload = true;
    private ContributeCallback callback;
    /**
     * Queue position passed by the caller and shown through FileSizeFormatUtil.roundUpSize in the
     * waiting text for statuses 10 and 1.
     */
    private int queuePosition;
    /**
     * Absolute path of the chosen addon file; it is null or empty when no file is chosen, and
     * showFileName sets it to "" when the file name is rejected.
     */
    private String filePath;

    /**
     * Public no-argument constructor that Android needs to recreate a fragment; an instance made
     * this way has loadFromServer false and no theme, so it behaves as a local draft form.
     */
    public AddonContributeFragment(){
    }

    /**
     * Opens an existing submission: the detailview argument sets loadFromServer and teams sets
     * isDetailView, which chooses between the theme and resource detail requests.
     */
    public AddonContributeFragment(ContributeCallback callback, String id, int result, boolean detailview, boolean teams){
        this.callback = callback;
        resourceId = id;
        loadFromServer = detailview;
        queuePosition = result;
        isDetailView = teams;
    }

    /**
     * Starts a new contribution to a theme; the supplied versions are copied into mapVersions,
     * which makes checkAddonAuth leave them in place.
     */
    public AddonContributeFragment(ContributeTheme theme,
                                   List<ModVersionDataItem> mVersions) {
        this.theme = theme;
        if (mVersions != null)
            setVersions(mVersions);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycontribute_publish_addon_fragment_include, null);
    }


    /**
     * Wires the views and the retry button, then starts loading when the form shows a server
     * submission. Without a network connection it shows the connect layout, and the retry button
     * repeats the load once the network is back.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initViews();
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.btn_conect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry does nothing but report the error while the network is still down, so
                // the connect layout stays on screen.
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                    return;
                }
                connectLayout.setVisibility(View.GONE);
                if (loadFromServer) {
                    showLoading();
                    if (isDetailView){
                        loadThemeDetails();
                    }else {
                        loadResourceDetails();
                        // On retry the version list is requested only if an earlier attempt did
                        // not already fill it.
                        if (mapVersions.size() == 0){
                            checkAddonAuth();
                        }
                    }
                }
            }
        });

        if (loadFromServer) {
            if (NetToolUtil.isNetworkAvailable(context)) {
                showLoading();
                if (isDetailView){
                    loadThemeDetails();
                }else {
                    checkAddonAuth();
                    loadResourceDetails();
                }
            } else {
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDesc != null) {
                    connectDesc.setText(context.getResources().getString(R.string.no_wifi_map));
                }
            }

        }
    }


    /**
     * Builds the empty image layout: one add slot followed by four placeholders, giving [-1, -2,
     * -2, -2, -2].
     */
    private void resetImagePaths() {
        imagePaths.clear();
        for (int i = 0; i < 5; ++i) {
            if (i == 0){
                imagePaths.add("-1");
            }else {
                imagePaths.add("-2");
            }
        }
    }

    /**
     * Fetches the addon version list from the server for the type picker, sending the app's
     * versionCode as a string; if the package lookup fails, the version stays empty.
     */
    private void checkAddonAuth() {
        showLoading();
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String session = ((MyApplication) context.getApplicationContext()).getToken();
        long uid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String version="";
        try {
            version = String.valueOf(getActivity().getPackageManager().getPackageInfo((getActivity()).getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        ServiceRegistry.getDownloadManager().checkAuth(header, session, uid, McResourceBaseTypeEnums.Addon.getCode(), version, new ValueCallback2<ContributeCheckAuthResult>() {

            @Override
            public boolean isCancelled() {
                return !AddonContributeFragment.this.isAdded();
            }

            @Override
            public void onSuccess2(ContributeCheckAuthResult result) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                hideLoading();
                // Versions passed to the constructor or loaded by an earlier call take priority;
                // the server list is applied only while mapVersions is empty.
                if (result.attrBb != null && mapVersions.size() == 0)
                    setVersions(result.attrBb);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                hideLoading();
                ToastUtil.showToast(context,strMsg);
                // A failure shows the connect layout with the server message, so the user can
                // retry through the button wired in onActivityCreated.
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDesc != null) {
                    connectDesc.setText(strMsg);
                }
            }
        });
    }

    /**
     * Requests the details of resourceId with this fragment as the callback, so the result arrives
     * in onSuccess2 or onFailure further down.
     */
    private void loadResourceDetails() {
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String session = ((MyApplication) context.getApplicationContext()).getToken();
        long uid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().fetchDetails(header, session, uid, resourceId, this);
    }

    /**
     * Loads theme contribution details by resourceId and binds them read-only through
     * bindThemeResource.
     */
    private void loadThemeDetails() {
        ServiceRegistry.getDownloadManager().fetchThemeDetails(resourceId, new ValueCallback2<ContributeThemeDetailsResult>() {

            @Override
            public boolean isCancelled() {
                return !AddonContributeFragment.this.isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeDetailsResult result) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                hideLoading();
                if (result != null){
                    bindThemeResource(result.resources);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                ToastUtil.showToast(context,strMsg);
                hideLoading();
                connectLayout.setVisibility(View.VISIBLE);
            }

        });
    }


    /**
     * Looks up and wires every view the form uses; it has to run before restoreDraft, because
     * restoreDraft writes into these views.
     */
    private void initViews() {
        imageCountText = (TextView) getView().findViewById(R.id.cover_image_num);
        descCounter = (TextView) getView().findViewById(R.id.length_tips);
        nameCounter = (TextView) getView().findViewById(R.id.name_length_tips);
        picRecycler = (RecyclerView) getView().findViewById(R.id.selected_pic);
        LinearLayoutManager permutLayout = new LinearLayoutManager(getActivity());
        permutLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecycler.setLayoutManager(permutLayout);
        imageAdapter = new ImageAdapter();
        picRecycler.setAdapter(imageAdapter);
        detailsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTips = (TextView) getView().findViewById(R.id.details_tips);
        copyrightIcon = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightIcon.setOnClickListener(this);
        getView().findViewById(R.id.publish_bt).setOnClickListener(this);
        nameEdit = (EditText) getView().findViewById(R.id.edit_mode_name);
        descEdit = (EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeText = (TextView) getView().findViewById(R.id.map_type_tv);
        progressText = (TextView) getView().findViewById(R.id.upload_progress);
        mapTypeText.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);
        nameEdit.addTextChangedListener(nameWatcher);
        descEdit.addTextChangedListener(descWatcher);
        nameEdit.setOnFocusChangeListener(focusChangeListener);
        descEdit.setOnFocusChangeListener(focusChangeListener);
        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        resourceIdText = (TextView) getView().findViewById(R.id.resource_id);
        opinionText = (TextView) getView().findViewById(R.id.resource_opinion);
        stateIcon = (ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        feedbackLayout.setVisibility(View.GONE);
        getView().findViewById(R.id.c_file_add).setOnClickListener(this);
        fileNameText = (TextView) getView().findViewById(R.id.c_file_name);
        fileTipsText = (TextView) getView().findViewById(R.id.c_file_tips);
        // Only a local draft is restored from storage; a server submission is filled in later by
        // bindResource or bindThemeResource.
        if (!loadFromServer) {
            restoreDraft();
        }
        // Re-applies attributeId to the version list; this does nothing when no versions are known
        // yet.
        restoreSelectedVersion();
    }


    /**
     * Loads the saved draft into the form. ContributeItem fields hold other values here, mirroring
     * saveDraft: count holds attributeId, path holds the description, text holds filePath and
     * image holds the ";"-joined imagePaths.
     */
    private boolean restoreDraft() {
        ContributeItem info = ContributeHelper.loadModeInfo(context);
        attributeId = info.getCount();
        nameEdit.setText(info.getName());
        if (attributeId == -1){
            setMapTypeText(null);
        }else {
            setMapTypeText(findVersionName(attributeId));
            checkVersion(attributeId);
        }
        descEdit.setText(info.getPath());
        filePath = info.getText();
        // An empty saved path means no file was chosen, so the file name row stays hidden.
        if (!"".equals(filePath)){
            showFileName();
        }
        imagePaths.clear();
        String images = info.getImage();
        if (!images.equals("")) {
            // For example "a.jpg;-1;-2;-2;-2;" splits into five entries, because String.split
            // drops the trailing empty string.
            String[] imagePathsArray = images.split(";");
            for (String path : imagePathsArray) {
                // Placeholders are kept as saved, and local images are kept only if the file still
                // exists, so an image deleted since the draft was saved drops out.
                if (!path.equals("-1") && !path.equals("-2")) {
                    try {
                        File targetFile = new File(path);
                        if (targetFile.exists()) {
                            imagePaths.add(path);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    imagePaths.add(path);
                }
            }
            // Refills the slots lost to deleted files; for example [a.jpg, -2, -2, -2] becomes
            // [a.jpg, -2, -2, -2, -1], adding "-1" because none was present.
            padImagePaths();
        } else {
            resetImagePaths();
        }
        updateImageCount();
        return true;
    }


    /**
     * Shows an existing addon submission: it writes the review opinion and id, picks how images
     * are shown from the verify status, then fills the name, type and description.
     */
    private void bindResource(DataResource root) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String opinion = root.getVerifyOpinion();
        // An empty or blank opinion is replaced by the default state tip, so the feedback row is
        // never shown empty.
        if (opinion == null || opinion.trim().equals("")){
            opinion = getResources().getString(R.string.contribute_auth_state_tips);
        }
        opinionText.setText(opinion);
        resourceIdText.setText(getResources().getString(R.string.contribute_id) + root.getId());
        resourceId = String.valueOf(root.getId());//获得ID
        int re = root.submitCount;
        int imgStateId = R.drawable.contribute_preview;
        switch (root.getVerifyStatus()) {
            // Status -1 is the only case that passes true to bindResourceImages, which clears the
            // images and the file so the user can choose them again.
            case -1:
                imgStateId = R.drawable.contribute_result_nopass;
                bindResourceImages(root, true, "http://resources.example/temp");
                break;
            case 10:  //重新审核
                imgStateId = R.drawable.contribute_review;
                bindResourceImages(root, false, "http://resources.example/temp");
                TextView waitingText = (TextView) getView().findViewById(R.id.waiting_pos);
                waitingText.setText(context.getResources()
                        .getString(R.string.contribute_waiting_pos, FileSizeFormatUtil.roundUpSize(queuePosition),
                                getResources().getString(R.string.label_plugin)));
                waitingText.setVisibility(isDetailView ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(isDetailView ? View.GONE : View.VISIBLE);
                break;
            case 1:
                // Status 1 reports submitCount to the caller before binding the images read-only.
                if (callback != null){
                    callback.onSubmitCount(re);
                }
                bindResourceImages(root, false, "http://resources.example/temp");
                TextView waitingText2 = (TextView) getView().findViewById(R.id.waiting_pos);
                waitingText2.setText(context.getResources()
                        .getString(R.string.contribute_waiting_pos, FileSizeFormatUtil.roundUpSize(queuePosition),
                                getResources().getString(R.string.label_plugin)));
                waitingText2.setVisibility(isDetailView ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(isDetailView ? View.GONE : View.VISIBLE);
                break;
            case 9:  //报考结果，锁定
                imgStateId = R.drawable.contribute_result_lock;
                bindResourceImages(root, false, "http://resources.example/temp");
                break;
            case 8: //审核结果，不锁定
                imgStateId = R.drawable.contribute_result_pass;
                // Status 8 differs from the other read-only statuses only in the base URL placed
                // before relative image paths.
                bindResourceImages(root, false, "http://images.example");
                break;
        }
        stateIcon.setImageResource(imgStateId);
        // The state icon gets a drawable but is then hidden, so no state image is visible
        // whichever case ran.
        stateIcon.setVisibility(View.GONE);
        nameEdit.setText(root.getTitle());
        // Only the first version of the submission selects the type, and it also marks that entry
        // as checked in mapVersions.
        if (root.versions != null && root.versions.size() > 0) {
            attributeId = root.versions.get(0).attributeId;
            setMapTypeText(root.versions.get(0).attributeName);
            checkVersion(root.versions.get(0).attributeId);
        }

        descEdit.setText(root.getDescription());
        updateImageCount();
    }


    /**
     * Theme counterpart of bindResource: it always hides the queue position rows, and every listed
     * status shows the images read-only through bindThemeImages, including status -1.
     */
    private void bindThemeResource(ContributeThemeResource root) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String opinion = root.verifyOpinion;
        if (opinion == null || opinion.trim().equals("")){
            opinion = getResources().getString(R.string.contribute_auth_state_tips);
        }
        opinionText.setText(opinion);
        resourceIdText.setText(getResources().getString(R.string.contribute_id) + root.id);
        resourceId = String.valueOf(root.id);//获得ID
        getView().findViewById(R.id.waiting_pos).setVisibility(View.GONE);
        getView().findViewById(R.id.last_line).setVisibility(View.GONE);
        int imgStateId = R.drawable.contribute_preview;
        switch (root.verifyStatus) {
            case -1:
                imgStateId = R.drawable.contribute_result_nopass;
                bindThemeImages(root, "http://uploads.example/temp");
                break;
            case 10:  //重新审核
                imgStateId = R.drawable.contribute_review;
                bindThemeImages(root, "http://uploads.example/temp");
                break;
            case 1:
                bindThemeImages(root, "http://uploads.example/temp");
                break;
            case 9:  //报考结果，锁定
                imgStateId = R.drawable.contribute_result_lock;
                bindThemeImages(root, "http://uploads.example/temp");
                break;
            case 8: //审核结果，不锁定
                imgStateId = R.drawable.contribute_result_pass;
                bindThemeImages(root, "http://images.example");
                break;
        }
        stateIcon.setImageResource(imgStateId);
        stateIcon.setVisibility(View.GONE);
        nameEdit.setText(root.title);
        if (root.versions != null && root.versions.size() > 0) {
            attributeId = root.versions.get(0).attributeId;
            setMapTypeText(root.versions.get(0).attributeName);
            checkVersion(root.versions.get(0).attributeId);
        }
        descEdit.setText(root.description);
        updateImageCount();
    }

    /**
     * With enableContribute true, it clears the images, the file and the read-only tip so the form
     * can be filled again. Otherwise it rebuilds imagePaths from the server images and shows the
     * read-only tip.
     */
    private void bindResourceImages(DataResource root, boolean enableContribute, String imgUrl) {
        if (enableContribute) {
            detailsLayout.setVisibility(View.GONE);
            imagePaths.clear();
            fileNameText.setVisibility(View.GONE);
            fileTipsText.setVisibility(View.VISIBLE);
            filePath = null;
            resetImagePaths();
            imageAdapter.notifyDataSetChanged();
        } else {
            detailsTips.setText(R.string.contribute_can_not_edit_tips);
            detailsLayout.setEnabled(true);
            detailsLayout.setVisibility(View.VISIBLE);
            imagePaths.clear();
            List<DataImages> infoImages = root.getDataItems();
            if (infoImages != null) {
                // Absolute URLs are used as they are, and relative paths get imgUrl in front; for
                // example "/a.png" becomes imgUrl + "/a.png".
                for (DataImages item : infoImages) {
                    if (item.getSmallImageUrl() != null && item.getSmallImageUrl().startsWith("http")) {
                        imagePaths.add(item.getSmallImageUrl());
                    }else {
                        imagePaths.add(imgUrl + item.getSmallImageUrl());
                    }
                }
            }
            String cover = root.getCoverImage();
            if (!StringUtil.isEmpty(cover)) {
                // The cover goes to index 0, which ImageAdapter flags as the cover; this list is
                // not padded with placeholders here.
                imagePaths.add(0, cover);
            }
            imageAdapter.notifyDataSetChanged();
            fileTipsText.setVisibility(View.GONE);
            String filePath = root.getAddress();
            if (filePath != null && !filePath.trim().equals("")) {
                // Only the last path segment of the stored address is shown; for example
                // ".../x/y.zip" shows "y.zip".
                fileNameText.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
            }
            fileNameText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills the read-only view of a theme submission in the same way as the read-only branch of
     * bindResourceImages, using the theme resource's images, cover and address.
     */
    private void bindThemeImages(ContributeThemeResource root, String imgUrl) {
            detailsTips.setText(R.string.contribute_theme_can_not_edit_tips);
            detailsLayout.setEnabled(true);
            detailsLayout.setVisibility(View.VISIBLE);
            imagePaths.clear();
            List<DataImages> infoImages = root.resourcesImages;
            if (infoImages != null) {
                for (DataImages item : infoImages) {
                    if (item.getSmallImageUrl() != null && item.getSmallImageUrl().startsWith("http")) {
                        imagePaths.add(item.getSmallImageUrl());
                    }else {
                        imagePaths.add(imgUrl + item.getSmallImageUrl());
                    }
                }
            }
            String cover = root.coverImage;
            if (!StringUtil.isEmpty(cover)) {
                imagePaths.add(0, cover);
            }
            imageAdapter.notifyDataSetChanged();
            fileTipsText.setVisibility(View.GONE);
            String filePath = root.address;
            if (filePath != null && !filePath.trim().equals("")) {
                fileNameText.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
            }
            fileNameText.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the form after a successful submit and deletes the saved draft. imagePaths is reset
     * to the 5-slot layout with one add slot.
     */
    private void clearForm() {
        // Clearing the saved draft here keeps onDestroy and the next restoreDraft from bringing
        // back the submitted values.
        scrollView.scrollTo(0, 0);
        nameEdit.setText("");
        descEdit.setText("");
        fileNameText.setVisibility(View.GONE);
        fileTipsText.setVisibility(View.VISIBLE);
        filePath = null;
        ContributeHelper.clearModeInfo(context);
        resourceId = null;
        imagePaths.clear();
        resetImagePaths();
        imageAdapter.notifyDataSetChanged();
        attributeId = -1;
        setMapTypeText(null);
        updateImageCount();
    }


    /**
     * Shows mapVersions in loadingDialog as a list 450dp tall; tapping an entry marks only that
     * entry as checked, stores its attributeId, updates the type text and closes the dialog.
     */
    private void showMapTypeDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.contribute_map_type_list, null);
        ListView listview = (ListView) view.findViewById(R.id.listview);
        MapTypeAdapter adapter = new MapTypeAdapter(context, mapVersions);
        listview.setAdapter(adapter);
        OnItemClickListener listener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Every entry is unchecked first, so exactly one stays checked after the tap.
                for (ModVersionDataItem tempModeInfo : mapVersions) {
                    tempModeInfo.checked = false;
                }
                mapVersions.get(arg2).checked = true;
                loadingDialog.dismiss();
                attributeId = mapVersions.get(arg2).attributeId;
                setMapTypeText(mapVersions.get(arg2).attributeName);
            }
        };
        listview.setOnItemClickListener(listener);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        final int WIDTH = LinearLayout.LayoutParams.MATCH_PARENT;
        final int HEIGHT = ContributeHelper.dpToPx(context, 450.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WIDTH, HEIGHT);
        loadingDialog.setContentView(view, params);
        loadingDialog.show();
    }

    /**
     * Opens FolderSelectActivity, passing the current filePath; the chosen path comes back under
     * request code 3 in onActivityResult.
     */
    private void pickAddonFile() {
        StatisticsUtil.onEvent(context, "publish_addon_from_my_resource",
                (String) null);
        Intent intent = new Intent(context, FolderSelectActivity.class);
        intent.putExtra("type", 77);
        intent.putExtra("path", filePath);
        // The activity is started through the parent fragment when this fragment is nested.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 3);
        } else {
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Re-applies attributeId after the views exist; with no versions loaded it returns early and
     * leaves the type text as it is.
     */
    private void restoreSelectedVersion(){
        if (mapVersions == null || mapVersions.size() <= 0) return;
        if(attributeId == -1){
            setMapTypeText(null);
        }else{
            setMapTypeText(findVersionName(attributeId));
            checkVersion(attributeId);
        }
    }

    /**
     * Replaces the version list in place, so adapters that hold mapVersions see the new content.
     */
    private void setVersions(List<ModVersionDataItem> modversion) {
        mapVersions.clear();
        mapVersions.addAll(modversion);

    }

    /**
     * For a local draft, saves the form when the page is hidden and reloads the draft name and type
     * each time the page becomes visible again, for example after switching tabs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The null checks guard calls that arrive before onActivityCreated has set context and the
        // views.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (skipFirstReload) {
                skipFirstReload = false;
            } else if (!loadFromServer) {
                reloadDraft();
            }
        } else if (!loadFromServer && context != null && feedbackLayout != null) {
            saveDraft();
        }
    }

    /**
     * Reloads only the name and type from the draft, leaving images, description and file as they
     * are. Every version is unchecked first, so with attributeId -1 none stays marked.
     */
    public void reloadDraft() {
        for (ModVersionDataItem tempModeInfo : mapVersions) {
            tempModeInfo.checked = false;
        }
        ContributeItem temp = ContributeHelper.loadModeInfo(context);
        if (temp == null) return;
        attributeId = temp.getCount();
        nameEdit.setText(temp.getName());
        if(attributeId == -1){
            setMapTypeText(null);
        }else{
            setMapTypeText(findVersionName(attributeId));
            checkVersion(attributeId);
        }
    }

    /**
     * Asks the system crop action for a 430 by 242 image written to a fixed file under external
     * storage. return-data false makes the result come back through that file, which case 2 of
     * onActivityResult reads.
     */
    private void cropCover(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);
        File saveDir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        // The directory must exist before the crop activity can write the output file into it.
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        intent.putExtra("output",
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg")));
        intent.putExtra("return-data", false);
        ContributeHelper.startCrop(this, intent, 2);
    }

    /**
     * Shows the last path segment of filePath. A name that fails StringUtil.matchesPattern raises
     * a toast and sets filePath to "", which makes validateSubmit later report that no file was
     * chosen.
     */
    private void showFileName() {
        if (filePath != null && !filePath.equals("")) {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!StringUtil.matchesPattern(fileName)) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
                filePath = "";
            } else {
                fileTipsText.setVisibility(View.GONE);
                fileNameText.setText(fileName);
                fileNameText.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean validateSubmit() {
        if (filePath != null && !"".equals(filePath)) {
            File file = new File(filePath);
            if (!file.exists()) {
                ToastUtil.showToast(context,getResources().getString(R.string.skin_import_tips_not_exist));
                return false;
            }
            if (file.length() > (50 * 1024 * 1024)) {
                ToastUtil.showToast(context,getResources().getString(R.string.contribute_file_large_toast));
                return false;
            }
            if(attributeId == -1){
                ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_choose_mode_toast));
                return false;
            }
            if (nameEdit.getText().toString().length() < 2){
                ToastUtil.showToast(context,getResources().getString(R.string.contribute_char_less_toast));
                return false;
            }
            if (descEdit.getText().toString().length() < 20){
                ToastUtil.showToast(context,getResources().getString(R.string.contribute_addon_desc_less_toast));
                return false;
            }
            if (!copyrightChecked) {
                ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_check_auth_toast));
                return false;
            }
            if (getSelectedImages().size() < 5) {
                ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_choose_image_toast));
                return false;
            }
            return true;
        } else {
            ToastUtil.showToast(context,getResources().getString(R.string.contribute_no_choose_addon_resource_toast));
            return false;
        }
    }

    /**
     * Saves the form to the draft only while feedbackLayout is GONE, so a server submission shown
     * in the form never overwrites the local draft.
     */
    private void saveDraft() {
        if (feedbackLayout.getVisibility() == View.GONE) {
            ContributeItem info = new ContributeItem();
            info.setName(nameEdit.getText().toString());
            info.setCount(attributeId);
            info.setPath(descEdit.getText().toString());
            // Each entry, placeholders included, is followed by ";"; for example [a.jpg, -1, -2,
            // -2, -2] becomes "a.jpg;-1;-2;-2;-2;", the format restoreDraft splits.
            if (imagePaths.size() > 0) {
                StringBuilder sb = new StringBuilder();
                Iterator<String> iter = imagePaths.iterator();
                while (iter.hasNext()) {
                    sb.append(iter.next() + ";");
                }
                info.setImage(sb.toString());
            }
            info.setText(filePath);
            ContributeHelper.saveModeInfo(context, info);
        }
    }


    /**
     * Updates the name counter as "length/20" after each edit, switching its color when the text
     * is exactly 20 characters long. onTextChanged stores the sequence that afterTextChanged
     * reads.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.toString().length() == 20) {
                nameCounter.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                nameCounter.setTextColor(Color.parseColor("#ddc4a2"));
            }
            nameCounter.setText(nameEdit.getText().toString().length() + "/20");
        }
    };

    /**
     * Counterpart of nameWatcher for the description, with a limit of 300: for example 57
     * characters shows "57/300".
     */
    TextWatcher descWatcher = new TextWatcher() {
        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            text = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.toString().length() == 300) {
                descCounter.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                descCounter.setTextColor(Color.parseColor("#ddc4a2"));
            }
            descCounter.setText(descEdit.getText().toString().length() + "/300");
        }
    };



    /**
     * Moves each field's hint into its tag while it has focus and puts it back when focus leaves,
     * so the hint is hidden during typing; this needs the field to have a hint before its first
     * focus.
     */
    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText edit = (EditText) v;
            if (hasFocus) {
                edit.setTag(edit.getHint().toString());
                edit.setHint("");
                final InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard 200 ms after focus is gained, on a Timer rather than at
                // once.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        imm.showSoftInput(edit, 0);
                    }
                }, 200);
            } else {
                edit.setHint(edit.getTag().toString());
            }
        }
    };


    /**
     * Returns the display name of the version with this attributeId, or null when none matches,
     * which makes setMapTypeText show the choose prompt.
     */
    private String findVersionName(int versionId) {
        for (ModVersionDataItem tempModeInfo : mapVersions) {
            if (tempModeInfo.attributeId == versionId) {
                return tempModeInfo.attributeName;
            }
        }
        return null;
    }

    /**
     * Marks as checked only the versions whose attributeId equals versionId and unchecks all
     * others.
     */
    private void checkVersion(int versionId) {
        for (ModVersionDataItem tempModeInfo : mapVersions) {
            if (tempModeInfo.attributeId == versionId) {
                tempModeInfo.checked = true;
            } else {
                tempModeInfo.checked = false;
            }
        }

    }


    /**
     * Saves the scroll position so onResume can return to the same place.
     */
    @Override
    public void onPause() {
        scrollY = scrollView.getScrollY();
        super.onPause();

    }

    /**
     * Restores the scroll position and drops any local image whose file was deleted while the
     * fragment was paused.
     */
    @Override
    public void onResume() {
        scrollView.scrollTo(0, scrollY);
        refreshImagePaths();
        super.onResume();
    }

    /**
     * A local draft is saved on destroy as well as when the page is hidden. A visible progress
     * line means an upload chain was still running, which triggers the interrupted-upload toast.
     * Clearing context stops later upload steps and progress messages.
     */
    @Override
    public void onDestroy() {
        if (!loadFromServer) {
            saveDraft();
        }
        if (progressText.getVisibility() == View.VISIBLE){
            ToastUtil.showToast(context, "上传中断，请重新投稿");
        }
        context = null;
        super.onDestroy();
    }

    /**
     * Handles results by request code: 0 image picker, 1 picked image to crop, 2 crop output, 3
     * addon file, 4 preview reorder. Results that arrive after the fragment has detached are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()){
            return;
        }
        switch (requestCode) {
            case 0:
                if (data != null) {
                    Bundle selectImges = data.getBundleExtra("filelist");
                    imagePaths.clear();
                    // The picker's list replaces every slot, and padImagePaths then restores the
                    // add slot and placeholders.
                    imagePaths.addAll(selectImges.getStringArrayList("filelist"));
                    padImagePaths();
                    imageAdapter.notifyDataSetChanged();
                    updateImageCount();
                }
                break;
            case 1:
                if(data != null){
                    cropCover(data.getData());
                }
                break;
            case 2:
                // A cancelled crop, a missing output file or an undecodable bitmap each end the
                // handling with no change to the form.
                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                File coverFile = new File(Environment.getExternalStorageDirectory(),
                        "mctools/user/contribute_map_cover.jpg");
                if (!coverFile.exists()) {
                    ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                    return;
                }
                Bitmap mBitmap = BitmapFactory.decodeFile(coverFile.getAbsolutePath());
                if(mBitmap == null){
                    return;
                }
              break;
            case 3:
                if (data != null) {
                    filePath = data.getStringExtra("path");
                    showFileName();
                    // The file name without its extension becomes the title; for example
                    // "/sdcard/a/My.mcaddon" gives "My". A path that showFileName cleared to ""
                    // has no "/", so the title is left unchanged.
                    if(filePath.contains("/") && filePath.contains(".") &&filePath.lastIndexOf(".") > filePath.lastIndexOf("/")){
                        nameEdit.setText(filePath.substring(
                                filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
                    }else{
                        return ;
                    }
                }
                break;
            case 4:
                if (data != null) {
                    int pos = data.getIntExtra("pos", -1);
                    // An index outside imagePaths, including the -1 default, is ignored.
                    if(pos >= imagePaths.size() || pos < 0)return;
                    String path = imagePaths.remove(pos);
                    // The previewed image moves to the front and becomes the cover; for example
                    // pos 2 in [a, b, c, -1, -2] gives [c, a, b, -1, -2].
                    imagePaths.add(0,path);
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
        switch (v.getId()) {
            case R.id.copyright_iv:
                if (copyrightChecked) {
                    copyrightChecked = false;
                    copyrightIcon.setImageResource(R.drawable.check_off);
                } else {
                    copyrightChecked = true;
                    copyrightIcon.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.click_look:
                Intent intent = new Intent(context, WebNormalActivity.class);
                // Opens a fixed help article in WebNormalActivity, using the server URL built by
                // ContributeHelper.buildServerUrl.
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent);
                break;
            case R.id.c_file_add:
                pickAddonFile();
                break;
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();
                break;
            case R.id.publish_bt:
                if (validateSubmit()) {
                    // While a chain is already running, canSubmit is false and publishing only
                    // shows the waiting toast.
                    if (canSubmit) {
                        String name = fileNameText.getText().toString();
                        if (theme != null)
                            validateAddon(name);
                        canSubmit = false;
                    } else {
                        ToastUtil.showToast(context,context.getResources().getString(R.string.contribute_waiting_server));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failure callback of fetchDetails: it only shows the message, and only while the fragment is
     * still attached.
     */
    @Override
    public void onFailure(int errorNo, String strMsg) {
        if (!isAdded()){
            return;
        }
        ToastUtil.showToast(context,strMsg);
    }

    /**
     * Tells the network layer to drop the fetchDetails result once the fragment is no longer
     * attached.
     */
    @Override
    public boolean isCancelled() {
        return !isAdded();
    }


    /**
     * Success callback of fetchDetails: it hides the loading view and binds the returned resource
     * read-only or editable according to its status.
     */
    @Override
    public void onSuccess2(ContributeDetailsResult data) {
        if (!isAdded()){
            return;
        }
        hideLoading();
        if (data != null){
            bindResource(data.getResources());
        }
    }

    /**
     * Asks the server to validate the file and obtains selbezoToken, then starts the upload chain:
     * images 1-4, then cover slot 0, then the addon file, then submitAddon.
     */
    private void validateAddon(String md5){
        // The MD5 of the chosen file is sent alongside the md5 argument, which onClick fills with
        // the displayed file name.
        String skinMd5 = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 mMD5 = new MD5();
            skinMd5 = mMD5.getMD5(new File(filePath));
        }
        ServiceRegistry.getDownloadManager().validateThemeTitle(md5,skinMd5, McResourceBaseTypeEnums.Addon.getCode(), new ValueCallback2<ContributeThemeValidateResult>(){

            @Override
            public boolean isCancelled() {
                return !AddonContributeFragment.this.isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeValidateResult result) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                if (result != null){
                    // A null result leaves selbezoToken null, and the upload chain still starts.
                    selbezoToken = result.selbezoToken;
                }else {
                    selbezoToken = null;
                }
                progressText.setVisibility(View.VISIBLE);
                // Upload progress becomes visible here and is hidden again by the next failure
                // callback or by a successful submit.
                uploadImages("http://uploads.example");
                clearUploadState();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                ToastUtil.showToast(context,strMsg);
                canSubmit = true;
            }

        });
    }


    /**
     * Drops the results of a previous run of the upload chain: image list, cover and file.
     */
    private void clearUploadState(){
        uploadedImages = null;
        coverImageItem = null;
        fileItem = null;
    }

    /**
     * Final step of the chain: it sends the form, the cover URL, the uploaded file's size and URL,
     * and the uploaded image list. The description goes through collapseNewlines first, and the
     * app's versionCode and the installed game version are sent as strings.
     */
    private void submitAddon(){
        String cover ="";
        if (coverImageItem != null){
            cover = coverImageItem.getBigImageUrl();
        }
        String version="";
        try {
            version = String.valueOf(getActivity().getPackageManager().getPackageInfo((getActivity()).getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        String clientVersion = McInstallInfoUtil.getMCVersion(context);
        String rootDesc = descEdit.getText().toString();
        rootDesc = ContributeHelper.collapseNewlines(rootDesc);
        String md5 ="";
        if(!StringUtil.isEmpty(filePath)) {
            MD5 mMD5 = new MD5();
            md5 = mMD5.getMD5(new File(filePath));
        }
        // The validation token is decrypted with XorCipher using the key text from XorTextUtil
        // before it is sent.
        String token = XorCipher.decrypt(selbezoToken, XorTextUtil.getDecodedText());
        ServiceRegistry.getDownloadManager().updateContribution(-1L, -1, "", token, clientVersion == null ?"":clientVersion, version,md5,
                Long.parseLong(theme.id), "", String.valueOf(McResourceBaseTypeEnums.Addon.getCode()),attributeId+"","", nameEdit.getText().toString(),rootDesc,
                cover,Long.toString(fileItem.getObjectSize()),fileItem.getUrl(),uploadedImages, new ValueCallback2<ContributeSubmitResult>(){
                    @Override
                    public boolean isCancelled() {
                        return !AddonContributeFragment.this.isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult result) {
                        if (!AddonContributeFragment.this.isAdded()){
                            return;
                        }
                        progressText.setVisibility(View.GONE);
                        canSubmit = true;
                        ToastUtil.showToast(context,getResources().getString(R.string.contribute_publish_addon_success));
                        // A successful submit reports RESULT_OK to the host activity. A server
                        // submission then finishes that activity, while a local draft is cleared
                        // and the theme's thanks dialog is shown.
                        getActivity().setResult(Activity.RESULT_OK);
                        if (loadFromServer){
                            ((ActivityDetailsActivity)context).finish();
                        }else {
                            clearForm();
                            ContributeHelper.showThanksDialog(context,theme.themeName);
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (!AddonContributeFragment.this.isAdded()){
                            return;
                        }
                        progressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context,strMsg);
                        canSubmit = true;
                    }

                });
    }


    /**
     * Results collected by the upload chain and read by submitAddon; clearUploadState resets all
     * three.
     */
    private List<ContributeImageItem> uploadedImages;
    private ContributeImageItem coverImageItem;
    private ContributeFileItem fileItem;

    /**
     * Receives upload progress messages. For what == 4, obj is a comma-separated string: the first
     * field is inserted into the progress string resource and the second is shown as a percentage;
     * for example "x,42" ends with "42%".
     */
    private Handler uploadHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (context == null) return;
            int type = msg.what;
            String arg1 = (String) msg.obj;
            String[] json = arg1.split(",");
            switch (type) {
                case 4:
                    String temp = getResources().getString(R.string.contribute_upload_running, json[0]) + json[1] + "%";
                    progressText.setText(temp);
                    break;
            }
        }
    };

    /**
     * Uploads the images in slots 1 to 4 as one batch. On success it stores their results and goes
     * on to the cover upload when any real image is selected, otherwise straight to the file
     * upload.
     */
    private void uploadImages(final String remoteUrl){
        if (context == null) return;
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String session = ((MyApplication) context.getApplicationContext()).getToken();
        long uid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().uploadImageBatch(remoteUrl,header,session,uid,"2","2",imagePaths.get(1),imagePaths.get(2),imagePaths.get(3),
                imagePaths.get(4), uploadHandler,new ValueCallback2<ContributeUploadImagesResult>(){

                    @Override
                    public boolean isCancelled() {
                        return !AddonContributeFragment.this.isAdded();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (!AddonContributeFragment.this.isAdded()){
                            return;
                        }
                        progressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context,strMsg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult result) {
                        if (!AddonContributeFragment.this.isAdded()){
                            return;
                        }
                        uploadedImages = result.getDataItems();
                        if (getSelectedImages().size() > 0)
                            uploadCoverImage(remoteUrl);
                        else
                            uploadFile(remoteUrl);
                    }

                });
    }

    /**
     * Uploads slot 0 alone to the temporary image endpoint; the first returned item becomes the
     * cover, and the file upload follows.
     */
    private void uploadCoverImage(final String remoteUrl){
        if (context == null) return;
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String session = ((MyApplication) context.getApplicationContext()).getToken();
        long uid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().uploadImages(remoteUrl,header,session,uid,"700","2",imagePaths.get(0), uploadHandler,
                "/pub/app/uploadImagesTemporary",new ValueCallback2<ContributeUploadImagesResult>(){

                    @Override
                    public boolean isCancelled() {
                        return !AddonContributeFragment.this.isAdded();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        if (!AddonContributeFragment.this.isAdded()){
                            return;
                        }
                        progressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context,strMsg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult result) {
                        if (!AddonContributeFragment.this.isAdded()){
                            return;
                        }
                        coverImageItem = result.getDataItems().get(0);
                        uploadFile(remoteUrl);
                    }

                });
    }

    /**
     * Uploads the addon file at filePath under the addOns collection path; the first returned item
     * provides the size and URL that submitAddon sends.
     */
    private void uploadFile(final String remoteUrl){
        if (context == null) return;
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String session = ((MyApplication) context.getApplicationContext()).getToken();
        long uid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().uploadFile(remoteUrl,header,session,uid,"mc/collect/addOns",filePath,uploadHandler,new ValueCallback2<ContributeUploadFileResult>(){

            @Override
            public boolean isCancelled() {
                return !AddonContributeFragment.this.isAdded();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                progressText.setVisibility(View.GONE);
                ToastUtil.showToast(context,strMsg);
                canSubmit = true;
            }

            @Override
            public void onSuccess2(ContributeUploadFileResult result) {
                if (!AddonContributeFragment.this.isAdded()){
                    return;
                }
                fileItem = result.getDataItems().get(0);
                if (theme != null)
                    submitAddon();
            }

        });
    }


    /**
     * Holds the image, the remove button and the cover flag of one slot.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageButton removeButton;
        public ImageView coverFlag;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // With a null item view the fields stay null.
            if(itemView==null)return;
            imageView = (ImageView) itemView.findViewById(R.id.image);
            removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
            coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
        }
    }

    /**
     * Shows imagePaths as a horizontal strip, with one item per slot, placeholders included.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        @Override
        public void onBindViewHolder(ImageViewHolder holder, final int position) {
            String filePath = imagePaths.get(position);

            // Only position 0 shows the cover flag, which matches the upload chain sending slot 0
            // as the cover.
            if (position == 0){
                holder.coverFlag.setVisibility(View.VISIBLE);
            }else {
                holder.coverFlag.setVisibility(View.GONE);
            }

            // "-2" is an inert placeholder and "-1" is the add slot that opens the picker; neither
            // shows a remove button.
            if (filePath.equals("-2")) {
                //如果为占位符
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeButton.setVisibility(View.GONE);
            } else if (filePath.equals("-1")) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line);
                holder.imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openImagePicker();
                    }
                });
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (filePath.startsWith("http")) {
                    ImageLoader.displayImage(getActivity(), filePath, holder.imageView);
                } else {
                    // Reads only the image bounds, without decoding pixels, so the thumbnail width
                    // can keep the aspect ratio at a height of 100dp. For example a 1600 by 900
                    // image with a 300px height gives a width of (int)(300 * 1.777...) = 533.
                    BitmapFactory.Options mBitmapOpions = new BitmapFactory.Options();
                    mBitmapOpions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, mBitmapOpions);
                    int width = mBitmapOpions.outWidth;
                    int height = mBitmapOpions.outHeight;
                    // A file whose bounds cannot be read gets neither a thumbnail nor a preview
                    // listener, but it still gets the remove button.
                    if (width > 0 && height > 0){
                        int defaultHeight = DisplayUtil.dip2px(context, 100);
                        float scale = (float)width / (float)height;
                        int w = (int) (defaultHeight * scale);

                        ImageLoader.displayFileFlagged(getActivity(), new File(filePath), holder.imageView, w, defaultHeight, true, null);
                        holder.imageView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                previewImage(position);
                            }
                        });
                    }
                    holder.removeButton.setVisibility(View.VISIBLE);
                    // Removing an image pads the list back to five and rebinds every item, so the
                    // positions captured by the listeners are refreshed.
                    holder.removeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imagePaths.remove(position);
                            padImagePaths();
                            imageAdapter.notifyDataSetChanged();
                            updateImageCount();
                        }
                    });
                }
            }
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

    }

    /**
     * Opens PreviewImageContributeActivity with the real images and the tapped index. Real images
     * stay at the front of imagePaths because padding is only appended, so an index into
     * imagePaths points at the same image in the selected list. The result comes back as request
     * code 4.
     */
    private void previewImage(int pos) {
        ArrayList<String> selectedImages = getSelectedImages();
        if (pos < 0 || pos > selectedImages.size()) {
            return;
        }
        Intent intent = new Intent(context, PreviewImageContributeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allfilelist", selectedImages);
        intent.putExtra("pickNum", selectedImages.size());
        intent.putExtra("filelist", bundle);
        intent.putExtra("pos", pos);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 4);
        } else {
            startActivityForResult(intent, 4);
        }

    }

    /**
     * Opens ImgFileListActivity with the current selection and a limit of 5; the result comes back
     * as request code 0 and replaces imagePaths.
     */
    private void openImagePicker() {
        Intent intent = new Intent(context, ImgFileListActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> selectImages = getSelectedImages();
        bundle.putStringArrayList("filelist", selectImages);
        intent.putExtra("filelist", bundle);
        intent.putExtra("pickNum", 5);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 0);
        } else {
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Returns the real entries of imagePaths, local paths or URLs, in order and without the "-1"
     * and "-2" markers.
     */
    private ArrayList<String> getSelectedImages() {
        ArrayList<String> selectImages = new ArrayList<>();
        for (String item : imagePaths) {
            if (!item.equals("-2") && !item.equals("-1")) {
                selectImages.add(item);
            }
        }
        return selectImages;
    }

    /**
     * Appends slots until the list has five: the first missing slot becomes the add slot "-1" if
     * none is present, and the rest become "-2". A list with five or more entries is left
     * unchanged, so a full strip has no add slot.
     */
    private void padImagePaths() {
        int diffSize = 5 - imagePaths.size();
        for (int i = 0; i < diffSize; ++i) {
            if (imagePaths.contains("-1")) {
                imagePaths.add("-2");
            } else {
                imagePaths.add("-1");
            }
        }
    }

    /**
     * Writes the real-image count into the heading; for example three images give "(3/5)".
     */
    public void updateImageCount() {
        ArrayList<String> images = getSelectedImages();
        String img = "(" + images.size() + "/5)";
        imageCountText.setText(getString(R.string.contribute_map_screenshot, img));
    }

    /**
     * A null name shows the prompt to choose a type in the lighter color, and any other name is
     * shown in the darker color.
     */
    private void setMapTypeText(String version) {
        if(version == null){
            mapTypeText.setText(getResources().getString(R.string.contribute_choose_addon_type));
            mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        }else{
            mapTypeText.setText(version);
            mapTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Drops local images whose files no longer exist, then pads and rebinds. It walks backwards so
     * a removal never shifts entries not yet visited; URLs and placeholders are kept.
     */
    private void refreshImagePaths() {
        for (int i = imagePaths.size() - 1; i >= 0; --i) {
            String path = imagePaths.get(i);
            if (!path.equals("-1") && !path.equals("-2") && !path.startsWith("http")) {
                try {
                    File targetFile = new File(path);
                    if (!targetFile.exists()) {
                        imagePaths.remove(path);
                    }
                } catch (Exception e) {

                }
            }
        }
        padImagePaths();
        imageAdapter.notifyDataSetChanged();
    }
}
