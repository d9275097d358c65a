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

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.PreviewImageContributeActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.ContributeFileItem;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeResource;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.DataImages;
import com.selbezo.model.entity.DataResource;
import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeCheckAuthResult;
import com.selbezo.model.result.ContributeDetailsResult;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.model.result.ContributeThemeDetailsResult;
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.pesdk.archive.Level;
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
 * Acts as its own callback for the record-details request, so the isCancelled, onFailure and
 * onSuccess2 overrides near the end of the class serve requestDetails only.
 */
public class ContributePublishFragment extends BaseLoadingFragment implements View.OnClickListener,
        ValueCallback2<ContributeDetailsResult> {

    /**
     * Local path of the chosen zip archive; null or empty means no file, and validateForm,
     * uploadFile, submitMap and deleteTempFile all read it.
     */
    private String filePath;
    private String selbezoToken;
    /**
     * Both flags are set only from the folder-selection result (request code 3); tempFileCopied
     * lets deleteTempFile remove the chosen file later.
     */
    private boolean isAddon, tempFileCopied;

    /**
     * Non-null only through the theme constructor; it switches publishing to publishTheme and is
     * the only case in which uploadFile goes on to submitMap.
     */
    private ContributeTheme theme;
    private RecyclerView picRecycler;
    private ImageAdapter imageAdapter;
    private LinearLayout connectLayout;
    private TextView connectDesc, detailsTips, lengthTips, uploadProgress, coverNumView, mapTypeView, mapNameView, resourceIdView, resourceOpinion;
    private EditText descEdit;
    private ScrollView scrollView;
    private View feedbackLayout, detailsTipsLayout;
    private ContributeCallback callback;

    private boolean copyrightChecked = true;
    private Context context;
    private Dialog loadingDialog;
    private ImageView resourceState, copyrightIv, fileAddIv;
    private String resourceId;
    private TextView fileNameView;
    /**
     * Scroll offset saved in onPause and restored in onResume.
     */
    private int scrollY;
    private boolean hasFile;
    /**
     * Options for the map-type dialog; filled by the theme constructor or by checkAuth, and the
     * checked flag on each item marks the current choice.
     */
    private ArrayList<MapTypeDataItem> mapTypes = new ArrayList<>();
    /**
     * Backing list for the screenshot strip: real entries are local paths or http URLs, "-1" is
     * the add slot and "-2" an empty slot, and index 0 is treated as the cover.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Selected map type id, with -1 meaning none chosen; validateForm rejects -1.
     */
    private int mapTypeId = -1;
    /**
     * True when showing an existing record; it turns off draft loading and saving and makes a
     * successful submit finish the activity.
     */
    private boolean fromServer;
    /**
     * Shown as the queue position in the waiting text for statuses 1 and 10.
     */
    private int queueId;
    /**
     * Chooses the theme-details request instead of details plus auth, and hides the queue-position
     * line.
     */
    private boolean hideWaiting;
    /**
     * True only when pageType is 1; passed to the folder picker and required, together with
     * isAddon, before sourceId is sent.
     */
    private boolean canAddon;


    private Bitmap coverBitmap;

    /**
     * Cleared when publishing starts and set back by every failure callback in the chain and by
     * submit success, so a second tap meanwhile only shows a waiting toast.
     */
    private boolean canSubmit = true;

    /**
     * Results of the upload chain, read by submitMap: the screenshot batch, the cover and the
     * archive file.
     */
    private List<ContributeImageItem> uploadedImages;
    private ContributeImageItem coverImageItem;
    private ContributeFileItem fileItem;
    /**
     * The first visible hint is ignored, and every later one reloads the draft through
     * refreshDraft.
     */
    private boolean skipFirstVisible = true;
    /**
     * Sent to the server only for addon uploads; -1 otherwise.
     */
    private int sourceId = -1;
    private long parentId = -1;

    /**
     * Used to show an existing record: resourceId selects it, and the boolean flags pick which
     * requests run and whether the queue line is shown.
     */
    public ContributePublishFragment(ContributeCallback callback, String resourceId, int queueId, boolean fromServer, boolean hideWaiting) {
        this.callback = callback;
        this.resourceId = resourceId;
        this.fromServer = fromServer;
        this.queueId = queueId;
        this.hideWaiting = hideWaiting;
    }

    /**
     * Used for a new contribution under a theme; a null types list leaves mapTypes empty so
     * checkAuth can fill it later.
     */
    public ContributePublishFragment(ContributeTheme theme, List<MapTypeDataItem> types, int pageType, int sourceId, long parentId) {
        this.theme = theme;
        if (types != null)
            setMapTypes(types);
        canAddon = pageType == 1;
        this.sourceId = sourceId;
        this.parentId = parentId;
    }

    /**
     * No-argument constructor the framework needs to recreate the fragment; every field keeps its
     * default, so fromServer is false and a draft is loaded.
     */
    public ContributePublishFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycontribute_publish_fragment_include, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initViews();
        loadingDialog = new Dialog(context, R.style.loading_dialog);
        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button: while offline it shows the network error again, otherwise it hides the
        // connect layout and repeats the server-mode requests, fetching auth only if no map types
        // are known yet.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                } else {
                    connectLayout.setVisibility(View.GONE);
                    if (fromServer) {
                        showLoading();
                        if (hideWaiting) {
                            requestThemeDetails();
                        } else {
                            requestDetails();
                            if (mapTypes.size() == 0)
                                checkAuth();
                        }
                    }
                }
            }
        });

        // Only server mode fetches on start; local mode has already been filled from the draft by
        // initViews.
        if (fromServer) {
            if (NetToolUtil.isNetworkAvailable(context)) {
                showLoading();
                if (hideWaiting)
                    requestThemeDetails();
                else {
                    checkAuth();
                    requestDetails();
                }
            } else {
                // Offline start shows the connect layout with the no-network text, and the retry
                // button above resumes from there.
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDesc != null) {
                    connectDesc.setText(context.getResources().getString(R.string.no_wifi_map));
                }
            }
        }
    }

    // "-1" marks the add-image slot, "-2" an empty slot
    private void initPlaceholders() {
        // Resets the strip to one add slot followed by four empty slots, so getRealImages returns
        // an empty list.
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
     * Fetches the account's contribution permission for maps and takes the map-type list from the
     * result; existing types are kept, so the theme constructor's list wins.
     */
    private void checkAuth() {
        showLoading();
        Map<String, String> ssnMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String ssnKey = ((MyApplication) context.getApplicationContext()).getToken();
        long mcUid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        // Falls back to an empty version string if the package lookup throws.
        String appVer = "";
        try {
            appVer = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        ServiceRegistry.getDownloadManager().checkAuth(ssnMap, ssnKey, mcUid, McResourceBaseTypeEnums.Map.getCode(), appVer,
                new ValueCallback2<ContributeCheckAuthResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeCheckAuthResult result) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // A null type list leaves the dialog options unchanged.
                        if (result.getTypes() != null && mapTypes.size() == 0)
                            setMapTypes(result.getTypes());
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        ToastUtil.showToast(context, msg);
                        // On failure the message is shown both as a toast and in the connect
                        // layout, and the retry button stays available.
                        connectLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                        if (connectDesc != null) {
                            connectDesc.setText(msg);
                        }
                    }
                });
    }

    /**
     * Fetches the full record for resourceId with the session headers, token and user id; the
     * answer arrives in this class's own onSuccess2 or onFailure.
     */
    private void requestDetails() {
        Map<String, String> ssnMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String ssnKey = ((MyApplication) context.getApplicationContext()).getToken();
        long mcUid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().fetchDetails(ssnMap, ssnKey, mcUid, resourceId, this);
    }

    /**
     * Theme records use a separate endpoint that needs only the id, and the result goes to
     * applyThemeResource.
     */
    private void requestThemeDetails() {
        ServiceRegistry.getDownloadManager().fetchThemeDetails(resourceId, new ValueCallback2<ContributeThemeDetailsResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeDetailsResult result) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                // A null result only hides the loading view and leaves the form as it was.
                if (result != null) {
                    applyThemeResource(result.resources);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                ToastUtil.showToast(context, msg);
            }
        });
    }

    /**
     * Binds every view and listener; it must run before loadDraft and refreshMapType, which write
     * into these views.
     */
    private void initViews() {
        coverNumView = (TextView) getView().findViewById(R.id.cover_image_num);
        lengthTips = (TextView) getView().findViewById(R.id.length_tips);
        picRecycler = (RecyclerView) getView().findViewById(R.id.selected_pic);
        // A horizontal layout manager makes the five screenshot slots one scrolling row.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecycler.setLayoutManager(manager);
        imageAdapter = new ImageAdapter();
        picRecycler.setAdapter(imageAdapter);

        detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTips = (TextView) getView().findViewById(R.id.details_tips);

        copyrightIv = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightIv.setOnClickListener(this);
        getView().findViewById(R.id.publish_bt).setOnClickListener(this);

        mapNameView = (TextView) getView().findViewById(R.id.edit_map_name);
        descEdit = (EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeView = (TextView) getView().findViewById(R.id.map_type_tv);
        uploadProgress = (TextView) getView().findViewById(R.id.upload_progress);

        mapTypeView.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);
        // Wires the description box to the length counter and to the hint-swapping focus listener.
        descEdit.addTextChangedListener(lengthWatcher);
        descEdit.setOnFocusChangeListener(focusListener);

        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        resourceIdView = (TextView) getView().findViewById(R.id.resource_id);
        resourceOpinion = (TextView) getView().findViewById(R.id.resource_opinion);
        resourceState = (ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        // The feedback block starts hidden; applyResource and applyThemeResource show it, and
        // saveDraft uses its visibility to tell local mode from record mode.
        feedbackLayout.setVisibility(View.GONE);

        fileAddIv = (ImageView) getView().findViewById(R.id.c_file_add);
        fileNameView = (TextView) getView().findViewById(R.id.c_file_name);
        fileAddIv.setOnClickListener(this);

        // Only local mode restores a draft; server mode waits for the network results.
        if (!fromServer)
            loadDraft();
        refreshMapType();
    }

    /**
     * Restores a draft saved by saveDraft, whose fields map like this: count holds the map type
     * id, path the description, text the file path and image the screenshot list joined with ";".
     * It always returns true.
     */
    private boolean loadDraft() {
        ContributeItem item = ContributeHelper.loadContributeInfo(context);
        // mapTypes may still be empty here, so getMapTypeName can return null and the type text
        // falls back to the prompt.
        mapTypeId = item.getCount();
        if (StringUtil.isEmpty(item.getName())) {
            setFileAndName(null, null);
        }
        if (mapTypeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(getMapTypeName(mapTypeId));
            checkMapType(mapTypeId);
        }
        descEdit.setText(item.getPath());
        // The stored file path is applied through applyZipPath, which accepts only .zip paths and
        // checks the file name.
        this.filePath = item.getText();
        if (!"".equals(filePath)) {
            applyZipPath();
        }
        // Missing local screenshots are dropped, while placeholder markers are kept as saved.
        imagePaths.clear();
        String path = item.getImage();
        if (!path.equals("")) {
            // For example "a.jpg;-1;-2;" splits into three entries, because String.split drops the
            // trailing empty string.
            for (String p : path.split(";")) {
                if (p.equals("-1") || p.equals("-2")) {
                    imagePaths.add(p);
                } else {
                    try {
                        // A path whose file has been deleted since the draft was saved is skipped
                        // rather than shown broken.
                        if (new File(p).exists()) {
                            imagePaths.add(p);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Pads back to five slots after any missing files were dropped.
            padPlaceholders();
        } else {
            initPlaceholders();
        }
        updateCoverCount();
        return true;
    }

    /**
     * Fills the form from an existing record: the feedback block with opinion and id, images and
     * file per verify status, then the map type and description.
     */
    private void applyResource(DataResource data) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String op = data.getVerifyOpinion();
        // Falls back to a fixed tip when the server gives no opinion or only whitespace.
        if (op == null || op.trim().equals("")) {
            op = getResources().getString(R.string.contribute_auth_state_tips);
        }
        resourceOpinion.setText(op);
        resourceIdView.setText(getResources().getString(R.string.contribute_id) + data.getId());
        // resourceId is replaced by the id the server returned.
        resourceId = String.valueOf(data.getId());
        int id = R.drawable.contribute_preview;
        int submitCount = data.submitCount;
        // Each status picks a drawable and the base address that relative image URLs are prefixed
        // with; unknown statuses keep the preview drawable and load no images.
        switch (data.getVerifyStatus()) {
            // Status -1 is the only one that clears the file and screenshots instead of loading
            // them, leaving the form ready to be filled again.
            case -1:
                applyResourceImages(data, true, "http://res.contrib.example/temp");
                id = R.drawable.contribute_result_nopass;
                break;
            // Status 1 also reports the record's submit count to the callback and shows the
            // queue-position text unless hideWaiting is set.
            case 1:
                if (callback != null) {
                    callback.onSubmitCount(submitCount);
                }
                applyResourceImages(data, false, "http://res.contrib.example/temp");
                TextView text = (TextView) getView().findViewById(R.id.waiting_pos);
                text.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                        FileSizeFormatUtil.roundUpSize(queueId),
                        getResources().getString(R.string.label_map)));
                // The queue text and the line below it are hidden together.
                text.setVisibility(hideWaiting ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(hideWaiting ? View.GONE : View.VISIBLE);
                break;
            // Status 8 is the only one that loads images from a different base address.
            case 8:
                applyResourceImages(data, false, "http://img.contrib.example");
                id = R.drawable.contribute_result_pass;
                break;
            case 9:
                //锁定
                applyResourceImages(data, false, "http://res.contrib.example/temp");
                id = R.drawable.contribute_result_lock;
                break;
            // Status 10 shows the same queue-position text as status 1 but does not report the
            // submit count.
            case 10:
                id = R.drawable.contribute_review;
                applyResourceImages(data, false, "http://res.contrib.example/temp");
                TextView text_waiting = (TextView) getView().findViewById(R.id.waiting_pos);
                text_waiting.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                        FileSizeFormatUtil.roundUpSize(queueId),
                        getResources().getString(R.string.label_map)));
                text_waiting.setVisibility(hideWaiting ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(hideWaiting ? View.GONE : View.VISIBLE);

                break;
            default:
                break;
        }
        resourceState.setImageResource(id);

        resourceState.setVisibility(View.GONE);
        // Map type and description are applied for every status, including -1.
        mapTypeId = data.getMcType().getId();
        setMapTypeText(data.getMcType().getTypeName());
        checkMapType(data.getMcType().getId());
        descEdit.setText(data.getDescription());
        updateCoverCount();
    }

    /**
     * Theme counterpart of applyResource: same feedback and map-type handling, but the queue line
     * is always hidden and no submit count is reported.
     */
    private void applyThemeResource(ContributeThemeResource data) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String op = data.verifyOpinion;
        if (op == null || op.trim().equals("")) {
            op = getResources().getString(R.string.contribute_auth_state_tips);
        }
        resourceOpinion.setText(op);
        resourceIdView.setText(getResources().getString(R.string.contribute_id) + data.id);
        resourceId = String.valueOf(data.id);
        TextView text = (TextView) getView().findViewById(R.id.waiting_pos);
        text.setVisibility(View.GONE);
        getView().findViewById(R.id.last_line).setVisibility(View.GONE);

        int id = R.drawable.contribute_preview;
        // Here status 8 is the only one that uses a different image base; status -1 also loads
        // images rather than clearing the form.
        switch (data.verifyStatus) {
            case 1:
                applyThemeImages(data, "http://upload.contrib.example/temp");
                break;
            case 8:
                applyThemeImages(data, "http://img.contrib.example");
                id = R.drawable.contribute_result_pass;
                break;
            case 9:
                //锁定
                applyThemeImages(data, "http://upload.contrib.example/temp");
                id = R.drawable.contribute_result_lock;
                break;
            case 10:
                id = R.drawable.contribute_review;
                applyThemeImages(data, "http://upload.contrib.example/temp");
                break;
            case -1:
                applyThemeImages(data, "http://upload.contrib.example/temp");
                id = R.drawable.contribute_result_nopass;
                break;
            default:
                break;
        }
        resourceState.setImageResource(id);

        resourceState.setVisibility(View.GONE);
        mapTypeId = data.mcType.getId();
        setMapTypeText(data.mcType.getTypeName());
        checkMapType(data.mcType.getId());
        descEdit.setText(data.description);
        updateCoverCount();
    }

    /**
     * With isBanned true it clears the file and screenshots; otherwise it loads the record's file
     * name, title and images and marks the file as present with the delete icon.
     */
    private void applyResourceImages(DataResource data, boolean isBanned, String url) {
        if (isBanned) {
            // hasFile false and a null filePath make the file button open the folder picker again.
            detailsTipsLayout.setVisibility(View.GONE);
            imagePaths.clear();
            fileAddIv.setImageResource(R.drawable.contribute_file_add);
            hasFile = false;
            filePath = null;
            setFileAndName(null, null);
            initPlaceholders();
            imageAdapter.notifyDataSetChanged();
        } else {
            // The record's contents cannot be changed, so a tip says so.
            detailsTips.setText(R.string.contribute_can_not_edit_tips);
            detailsTipsLayout.setEnabled(true);
            detailsTipsLayout.setVisibility(View.VISIBLE);

            String addr = data.getAddress();
            if (!StringUtil.isEmpty(addr)) {
                // Keeps only the last path segment, so "a/b/map.zip" gives "map.zip"; with no "/"
                // lastIndexOf is -1 and the whole string stays.
                addr = addr.substring(addr.lastIndexOf("/") + 1);
                setFileAndName(addr, data.getTitle());
            } else {
                setFileAndName(null, data.getTitle());
            }


            imagePaths.clear();
            List<DataImages> dataImagesList = data.getDataItems();
            if (dataImagesList != null) {
                for (DataImages dataImages : dataImagesList) {
                    // Absolute URLs are kept; relative ones get the base, so "x/1.jpg" becomes the
                    // base followed by "x/1.jpg".
                    if (dataImages.getSmallImageUrl() != null && dataImages.getSmallImageUrl().startsWith("http")) {
                        imagePaths.add(dataImages.getSmallImageUrl());
                    } else {
                        imagePaths.add(url + dataImages.getSmallImageUrl());
                    }
                }
            }
            // The cover goes in front because bindHolder flags position 0 as the cover; no
            // placeholders are added, so the strip shows only the record's images.
            String coverImage = data.getCoverImage();
            if (!StringUtil.isEmpty(coverImage)) {
                imagePaths.add(0, coverImage);
            }
            imageAdapter.notifyDataSetChanged();
            fileAddIv.setImageResource(R.drawable.contribute_file_delect);
            fileNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same file-name and image handling as the non-banned branch of applyResourceImages, reading
     * the theme record's fields.
     */
    private void applyThemeImages(ContributeThemeResource data, String url) {
        detailsTips.setText(R.string.contribute_theme_can_not_edit_tips);
        detailsTipsLayout.setEnabled(true);
        detailsTipsLayout.setVisibility(View.VISIBLE);

        String addr = data.address;
        if (!StringUtil.isEmpty(addr)) {
            addr = addr.substring(addr.lastIndexOf("/") + 1);
            setFileAndName(addr, data.title);
        } else {
            setFileAndName(null, data.title);
        }

        // Relative image URLs are prefixed with the given base and http URLs are kept.
        imagePaths.clear();
        List<DataImages> dataImagesList = data.resourcesImages;
        if (dataImagesList != null) {
            for (DataImages dataImages : dataImagesList) {
                if (dataImages.getSmallImageUrl() != null && dataImages.getSmallImageUrl().startsWith("http")) {
                    imagePaths.add(dataImages.getSmallImageUrl());
                } else {
                    imagePaths.add(url + dataImages.getSmallImageUrl());
                }
            }
        }
        // The cover goes to index 0 ahead of the screenshots.
        String coverImage = data.coverImage;
        if (!StringUtil.isEmpty(coverImage)) {
            imagePaths.add(0, coverImage);
        }
        imageAdapter.notifyDataSetChanged();
        fileAddIv.setImageResource(R.drawable.contribute_file_delect);
        fileNameView.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the form after a successful local submit: file, description, screenshots, type and
     * the stored draft.
     */
    private void resetForm() {
        scrollView.scrollTo(0, 0);
        setFileAndName(null, null);
        descEdit.setText("");

        fileAddIv.setImageResource(R.drawable.contribute_file_add);
        hasFile = false;
        filePath = null;
        // The stored draft is cleared as well, so the next start does not bring back what was just
        // published.
        ContributeHelper.clearContributeInfo(context);
        resourceId = null;

        initPlaceholders();
        imageAdapter.notifyDataSetChanged();
        mapTypeId = -1;
        setMapTypeText(null);
        updateCoverCount();
    }

    /**
     * Shows the map types in a list inside the shared dialog; tapping one unchecks all the others,
     * stores its id in mapTypeId and closes the dialog.
     */
    private void showMapTypeDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.contribute_map_type_list, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The adapter gets the same list object, so the checked flags set here and in checkMapType
        // are the ones it shows.
        listView.setAdapter(new MapTypeAdapter2(context, mapTypes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                for (MapTypeDataItem map : mapTypes) {
                    map.setChecked(false);
                }
                mapTypes.get(position).setChecked(true);
                loadingDialog.dismiss();
                mapTypeId = mapTypes.get(position).getId();
                setMapTypeText(mapTypes.get(position).getTypeName());
            }
        });
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.setCancelable(true);
        // The list height is fixed at 450 dp converted to pixels.
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ContributeHelper.dpToPx(context, 450.0F)));
        loadingDialog.show();
    }

    /**
     * Opens FolderSelectActivity with request code 3, whose result onActivityResult reads as the
     * zip path and the addon flag.
     */
    private void chooseFolder() {
        StatisticsUtil.onEvent(context, "publish_map_from_my_resource", (String) null);
        Intent folderIntent = new Intent(context, FolderSelectActivity.class);
        folderIntent.putExtra("canAddon", canAddon);
        // When nested, the parent fragment starts the activity; otherwise this fragment does.
        if (getParentFragment() != null)
            getParentFragment().startActivityForResult(folderIntent, 3);
        else
            startActivityForResult(folderIntent, 3);
    }

    /**
     * Re-applies the current map type once types are known; with an empty list it leaves the text
     * untouched.
     */
    private void refreshMapType() {
        if (mapTypes != null && mapTypes.size() > 0) {
            if (mapTypeId == -1) {
                setMapTypeText(null);
            } else {
                setMapTypeText(getMapTypeName(mapTypeId));
                checkMapType(mapTypeId);
            }
        }
    }

    /**
     * Replaces the list contents but keeps the same list object, which the dialog adapter is
     * given.
     */
    private void setMapTypes(List<MapTypeDataItem> types) {
        mapTypes.clear();
        mapTypes.addAll(types);
    }

    /**
     * Each later time the page becomes visible it picks up the stored draft, since the first time
     * is skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (skipFirstVisible) {
                skipFirstVisible = false;
            } else {
                refreshDraft();
            }
        }
    }

    /**
     * Partial reload of the stored draft: only the title and the map type are re-applied, and
     * description, file and screenshots are left alone.
     */
    public void refreshDraft() {
        for (MapTypeDataItem checkmap : mapTypes) {
            checkmap.setChecked(false);
        }
        // A null draft leaves every item unchecked and changes nothing else.
        ContributeItem item = ContributeHelper.loadContributeInfo(context);
        if (item == null)
            return;
        mapTypeId = item.getCount();
        if (StringUtil.isEmpty(item.getName())) {
            setFileAndName(null, null);
        } else {
            // saveDraft stores the name view's text, which is the prompt when no title is set, so
            // a stored prompt is treated as no title.
            if (item.getName().equals(getString(R.string.contribute_map_name_tips))) {
                setFileAndName(null, null);
            } else {
                setFileAndName(null, item.getName());
            }
        }
        if (mapTypeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(getMapTypeName(mapTypeId));
            checkMapType(mapTypeId);
        }

    }

    /**
     * Sends the picked image to the system crop action and writes the result to a fixed file under
     * external storage; the crop comes back with request code 2.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output are both 430 by 242, so the crop has that exact shape and size.
        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);
        File f = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!f.exists())
            f.mkdirs();
        // The output directory was created just above, so the crop has a place to write.
        intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg")));
        intent.putExtra("return-data", false);
        ContributeHelper.startCrop(this, intent, 2);
    }

    /**
     * Hides the hint while the box has focus and puts it back on blur, using the view tag to hold
     * it.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText et = (EditText) v;
            if (hasFocus) {
                // getHint must be non-null here, and blur reads the tag set at this point, so
                // focus has to come before blur.
                et.setTag(et.getHint().toString());
                et.setHint("");
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is asked for 200 ms later from a timer thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        imm.showSoftInput(et, 0);
                    }
                }, 200);
            } else {
                // Restores the hint saved in the tag when focus was gained.
                et.setHint(et.getTag().toString());
            }
        }
    };

    /**
     * Accepts filePath only if it ends in .zip and its file name passes StringUtil.matchesPattern;
     * on a pattern failure it shows a toast and empties filePath.
     */
    private void applyZipPath() {
        if (filePath == null || filePath.equals("")) {
            return;
        }
        // A non-zip path returns early and leaves filePath set, with no file shown.
        if (!filePath.endsWith(".zip")) {
            return;
        }
        // For "/sdcard/maps/MyWorld.zip" this gives "MyWorld.zip".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        if (!StringUtil.matchesPattern(fileName)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
            filePath = "";
            return;
        }
        fileAddIv.setImageResource(R.drawable.contribute_file_delect);
        fileNameView.setVisibility(View.VISIBLE);
        hasFile = true;
        // The title is the file name without its extension, "MyWorld" in the example above.
        setFileAndName(fileName, filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
    }


    /**
     * Updates the "n/300" counter after each edit and switches its colour when the text is exactly
     * 300 characters long.
     */
    TextWatcher lengthWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the latest text so afterTextChanged can read its length.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a length of exactly 300 gets the warning colour; any other length gets the
            // normal colour.
            if (temp.toString().length() == 300) {
                lengthTips.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                lengthTips.setTextColor(Color.parseColor("#ddc4a2"));
            }
            lengthTips.setText(descEdit.getText().toString().length() + "/300");
        }
    };

    /**
     * Checks the form in order and stops at the first failure with a toast, so the user sees one
     * problem at a time.
     */
    private boolean validateForm() {
        // The file must be chosen, still exist and be at most 50 * 1024 * 1024 = 52,428,800 bytes.
        if (filePath == null || "".equals(filePath)) {
            ToastUtil.showToast(context,
                    getResources().getString(R.string.contribute_no_choose_map_resource_toast));
            return false;
        }
        File f = new File(filePath);
        if (!f.exists()) {
            ToastUtil.showToast(context, getResources()
                    .getString(R.string.contribute_file_has_delete_toast));
            return false;
        }
        if (f.length() > 50 * 1024 * 1024) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
            return false;
        }
        if (mapTypeId == -1) {
            ToastUtil.showToast(context,
                    getResources().getString(R.string.contribute_no_choose_map_toast));
            return false;
        }
        // Whitespace-only text is rejected first; the length check below counts untrimmed
        // characters, so "  abc" passes this check and then fails at 5 < 20.
        if (descEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_desc_toast));
            return false;
        }
        if (descEdit.getText().toString().length() < 20) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_desc_less_toast));
            return false;
        }
        if (!copyrightChecked) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        }
        // All five slots must hold real images, because uploadImages sends slots 1 to 4 and
        // uploadCover sends slot 0.
        if (getRealImages().size() < 5) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_image_toast));
            return false;
        }
        return true;
    }

    /**
     * Stores the form as a draft, using the field mapping that loadDraft reads back.
     */
    private void saveDraft() {
        // A visible feedback block means an existing record is on screen, and that must not
        // overwrite the local draft.
        if (feedbackLayout.getVisibility() == View.GONE) {
            ContributeItem item = new ContributeItem();
            item.setName(mapNameView.getText().toString());
            item.setCount(mapTypeId);
            item.setPath(descEdit.getText().toString());

            // Every entry, placeholders included, is stored with a trailing ";", for example
            // "a.jpg;-1;-2;-2;-2;".
            if (imagePaths.size() > 0) {
                StringBuilder s = new StringBuilder();
                for (String p : imagePaths) {
                    s.append(p + ";");
                }
                item.setImage(s.toString());
            }
            // filePath may be null here.
            item.setText(filePath);
            ContributeHelper.saveContributeInfo(context, item);
        }
    }

    /**
     * Linear search of the known types; returns null when the id is unknown or the list is empty.
     */
    private String getMapTypeName(int id) {
        for (MapTypeDataItem map : mapTypes) {
            if (map.getId() == id) {
                return map.getTypeName();
            }
        }
        return null;
    }

    /**
     * Leaves exactly the items with this id checked and all others unchecked.
     */
    private void checkMapType(int id) {
        for (MapTypeDataItem map : mapTypes) {
            if (map.getId() == id) {
                map.setChecked(true);
            } else {
                map.setChecked(false);
            }
        }
    }

    @Override
    public void onPause() {
        scrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, scrollY);
        // Screenshots deleted while the fragment was paused are dropped before it shows again.
        cleanMissingImages();
        super.onResume();
    }

    /**
     * Saves the draft in local mode, warns if an upload is still showing progress, and clears
     * context.
     */
    @Override
    public void onDestroy() {
        if (!fromServer) {
            saveDraft();
        }
        if (coverBitmap != null)
            coverBitmap.recycle();
        // The progress text is visible only between the start of the publish chain and its end or
        // failure, so this shows an interruption toast.
        if (uploadProgress.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(context, "上传中断，请重新投稿");
        }
        // With context null, publishMap, the three upload methods and uploadHandler return at
        // once.
        context = null;
        super.onDestroy();
    }

    /**
     * Request codes: 0 screenshot picker, 1 image chosen for cropping, 2 crop result, 3 folder
     * picker, 4 screenshot preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Returns early once the fragment is detached, because every branch touches its views or
        // context.
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 1:
                if (intent != null) {
                    cropImage(intent.getData());
                }
                break;
            case 2:
                // resultCode 0 is Activity.RESULT_CANCELED, which means the crop was abandoned.
                if (resultCode == 0) {
                    return;
                }
                File f = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg");
                if (!f.exists()) {
                    ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                    return;
                }
                // A crop file that cannot be decoded ends the handling here.
                if (BitmapFactory.decodeFile(f.getAbsolutePath()) == null) {
                    return;
                }
                break;
            case 3:
                if (intent != null) {
                    this.filePath = intent.getStringExtra("path");
                    isAddon = intent.getBooleanExtra("isAddon", false);
                    // Marks the chosen file for deletion by deleteTempFile.
                    tempFileCopied = true;
                    applyZipPath();
                }
                break;
            case 0://上传图片多选返回
                // The picker returns the full new selection, which replaces the old list and is
                // then padded back to five slots.
                if (intent != null) {
                    Bundle bundle = intent.getBundleExtra("filelist");
                    imagePaths.clear();
                    imagePaths.addAll(bundle.getStringArrayList("filelist"));
                    padPlaceholders();
                    imageAdapter.notifyDataSetChanged();
                    updateCoverCount();
                }
                break;
            case 4://图片预览
                if (intent != null) {
                    int pos = intent.getIntExtra("pos", -1);
                    // An index outside the list is ignored.
                    if (pos >= imagePaths.size() || pos < 0) {
                        return;
                    }
                    // Moves the chosen image to the front so it becomes the cover; for example pos
                    // 2 in [a,b,c,d,e] gives [c,a,b,d,e].
                    String path = imagePaths.remove(pos);
                    imagePaths.add(0, path);
                    imageAdapter.notifyDataSetChanged();
                    updateCoverCount();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyright_iv:
                if (copyrightChecked) {
                    copyrightChecked = false;
                    copyrightIv.setImageResource(R.drawable.check_off);
                } else {
                    copyrightChecked = true;
                    copyrightIv.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.click_look:
                Intent intent = new Intent(context, WebNormalActivity.class);
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent);
                break;
            case R.id.c_file_add:
                // The same button removes the file when one is set and opens the folder picker
                // otherwise.
                if (hasFile) {
                    fileAddIv.setImageResource(R.drawable.contribute_file_add);
                    hasFile = false;
                    // Must run before filePath is cleared, because it deletes the file at
                    // filePath.
                    deleteTempFile();
                    filePath = null;
                    setFileAndName(null, null);
                } else {
                    chooseFolder();
                }
                break;
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();
                break;
            case R.id.publish_bt:
                if (validateForm()) {
                    // Starts the theme or map publish chain and blocks further taps until a
                    // callback sets canSubmit back.
                    if (canSubmit) {
                        String name = fileNameView.getText().toString();
                        name.length();
                        if (theme != null) {
                            publishTheme(name);
                        } else
                            publishMap(name);
                        // Set right after the request starts; its callbacks arrive later.
                        canSubmit = false;
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(
                                R.string.contribute_waiting_server));
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * Lets pending detail requests be dropped once the fragment is detached.
     */
    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    /**
     * Failure of the record-details request only shows a toast.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded()) {
            return;
        }
        ToastUtil.showToast(context, msg);
    }

    /**
     * Fills the form from the fetched record once the fragment is still attached.
     */
    @Override
    public void onSuccess2(ContributeDetailsResult data) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        if (data != null) {
            applyResource(data.getResources());
        }
    }

    /**
     * Checks the title with the server; on success it shows the progress line and starts the
     * upload chain, and on failure it allows publishing again.
     */
    private void publishMap(String title) {
        if (context == null) {
            return;
        }
        Map<String, String> ssnMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String ssnKey = ((MyApplication) context.getApplicationContext()).getToken();
        long mcUid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().queryContributeJson(ssnMap, ssnKey, mcUid, title, "", McResourceBaseTypeEnums.Map.getCode(),
                new ValueCallback2<JSONObject>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(JSONObject object) {
                        if (!isAdded()) {
                            return;
                        }
                        // The progress text becoming visible is also what onDestroy checks to tell
                        // that an upload is still running.
                        uploadProgress.setVisibility(View.VISIBLE);
                        uploadImages("http://res.contrib.example");
                        // Clears results from an earlier attempt; the upload callbacks, which come
                        // later, fill them again.
                        clearUploadState();
                    }
                }
        );
    }

    /**
     * Validates the title for a theme contribution and keeps the token from the result for
     * submitMap; a null result leaves the token null.
     */
    private void publishTheme(String fileName) {
        ServiceRegistry.getDownloadManager().validateThemeTitle(fileName, "", McResourceBaseTypeEnums.Map.getCode(),
                new ValueCallback2<ContributeThemeValidateResult>() {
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
                            selbezoToken = null;
                        }
                        uploadProgress.setVisibility(View.VISIBLE);
                        // Theme uploads use their own host for every step of the chain.
                        uploadImages("http://upload.contrib.example");
                        clearUploadState();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }
                }
        );
    }

    /**
     * Resets the upload results before a new chain fills them.
     */
    private void clearUploadState() {
        uploadedImages = null;
        coverImageItem = null;
        fileItem = null;
    }

    /**
     * Last step of the theme chain: collects the upload results and form values and sends them in
     * one update request.
     */
    private void submitMap() {
        // Without an uploaded cover the cover URL is empty.
        String coverImage = coverImageItem != null ? coverImageItem.getBigImageUrl() : "";
        String appVer = "";
        try {
            appVer = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }
        // The name view's text is used only if no file path is set; otherwise the file name
        // without its extension replaces it.
        String name = mapNameView.getText().toString();
        if (filePath != null) {
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
            name = fileName;
        }

        String mc = McInstallInfoUtil.getMCVersion(context);
        String desc = ContributeHelper.collapseNewlines(descEdit.getText().toString());
        // The token from the title check is decrypted with the key from XorTextUtil before it is
        // sent.
        String token = XorCipher.decrypt(selbezoToken, XorTextUtil.getDecodedText());
        // Looks for level.dat in a worlds folder named after the file, for example
        // worlds/MyWorld/level.dat for MyWorld.zip.
        File levelFile = new File(ToolUtils.getWorldsPath() + File.separator + name, "level.dat");
        Level level = GameInstallUtil.readLevel(levelFile);
        // If the level cannot be read, the protocol is sent empty.
        String protocol = level != null ? String.valueOf(level.getNetworkVersion()) : "";
        // The source id is sent only for addon files on an addon-enabled page, and -1 otherwise.
        int sId = canAddon && isAddon ? sourceId : -1;
        // parentId is sent only when the installed game type is 2.
        long pId = GameInstallUtil.getInstallGameType() == 2 ? parentId : -1;
        // theme.id must parse as a long and fileItem must be set, so this runs only after
        // uploadFile succeeded with a theme present.
        ServiceRegistry.getDownloadManager().updateContribution(pId, sId, protocol, token, mc == null ? "" : mc, appVer, "",
                Long.parseLong(theme.id), String.valueOf(mapTypeId), "1", "", "", name, desc, coverImage,
                Long.toString(fileItem.getObjectSize()), fileItem.getUrl(), uploadedImages,
                new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult data) {
                        if (!isAdded()) {
                            return;
                        }
                        // Success hides progress, allows publishing again, and sets RESULT_OK for
                        // the host activity.
                        uploadProgress.setVisibility(View.GONE);
                        canSubmit = true;
                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_success));
                        getActivity().setResult(Activity.RESULT_OK);
                        // A record opened from the server closes its host activity; a local
                        // contribution resets the form and shows a thanks dialog.
                        if (fromServer) {
                            ((ActivityDetailsActivity) context).finish();
                        } else {
                            resetForm();
                            ContributeHelper.showThanksDialog(context, theme.themeName);
                        }

                        // The chosen archive is deleted only after a successful submit.
                        deleteTempFile();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgress.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }
                });
    }

    /**
     * Uploads screenshots from slots 1 to 4 in one batch and sends progress to uploadHandler; on
     * success it goes on to the cover or straight to the file.
     */
    private void uploadImages(final String hosts) {
        if (context == null) {
            return;
        }
        Map<String, String> ssnMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String ssnKey = ((MyApplication) context.getApplicationContext()).getToken();
        long mcUid = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // Slot 0 is left out here because uploadCover uploads it separately.
        ServiceRegistry.getDownloadManager().uploadImageBatch(hosts, ssnMap, ssnKey, mcUid, "2", "2",
                imagePaths.get(1), imagePaths.get(2), imagePaths.get(3), imagePaths.get(4),
                uploadHandler, new ValueCallback2<ContributeUploadImagesResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgress.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult data) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadedImages = data.getDataItems();
                        // With any real image present the cover is uploaded next, and otherwise
                        // the chain skips to the archive.
                        if (getRealImages().size() > 0) {
                            uploadCover(hosts);
                        } else {
                            uploadFile(hosts);
                        }
                    }
                });
    }

    /**
     * Uploads slot 0 as the cover through the temporary-images path, keeps the first returned item
     * and then uploads the archive.
     */
    private void uploadCover(final String hosts) {
        if (context == null) {
            return;
        }
        Map<String, String> ssnMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String ssnKey = ((MyApplication) context.getApplicationContext()).getToken();
        long mcUid = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getDownloadManager().uploadImages(hosts, ssnMap, ssnKey, mcUid, "700", "2",
                imagePaths.get(0), uploadHandler, "/pub/app/uploadImagesTemporary",
                new ValueCallback2<ContributeUploadImagesResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgress.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult data) {
                        if (!isAdded()) {
                            return;
                        }
                        // Only the first returned item is used as the cover.
                        coverImageItem = data.getDataItems().get(0);
                        uploadFile(hosts);
                    }
                });
    }

    /**
     * Uploads the archive to a folder that depends on whether a theme is set; only with a theme
     * does success go on to submitMap.
     */
    private void uploadFile(final String hosts) {
        if (context == null) {
            return;
        }
        Map<String, String> ssnMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String ssnKey = ((MyApplication) context.getApplicationContext()).getToken();
        long mcUid = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String remoteDir = theme == null ? "mc/contribute/map" : "mc/collect/map";
        ServiceRegistry.getDownloadManager().uploadFile(hosts, ssnMap, ssnKey, mcUid, remoteDir, filePath, uploadHandler,
                new ValueCallback2<ContributeUploadFileResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgress.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeUploadFileResult data) {
                        if (!isAdded()) {
                            return;
                        }
                        // Stores the uploaded file's URL and size for submitMap.
                        fileItem = data.getDataItems().get(0);
                        if (theme != null)
                            submitMap();
                    }
                });
    }

    /**
     * Deletes the file at filePath only when it came from the folder picker; failures are printed
     * and otherwise ignored.
     */
    private void deleteTempFile() {
        if (tempFileCopied) {
            try {
                if (!StringUtil.isEmpty(filePath)) {
                    File f = new File(filePath);
                    if (f.exists())
                        f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives upload progress as a comma-separated string in msg.obj; messages arriving after
     * onDestroy has cleared context are dropped.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            int what = msg.what;
            // msg.obj must be a String; for example "1.2M,45" splits into the size and the
            // percentage.
            String[] result = ((String) msg.obj).split(",");
            switch (what) {
                // upload progress: result[0] is the size, result[1] the percentage
                case 4:
                    // Message code 4 fills the progress text, for example the formatted size
                    // followed by "45%"; other codes are ignored.
                    uploadProgress.setText(getResources().getString(R.string.contribute_upload_running,
                            result[0]) + result[1] + "%");
                    break;
            }
        }
    };

    /**
     * Returns the real entries of imagePaths in order, without "-1" and "-2" placeholders.
     */
    private ArrayList<String> getRealImages() {
        ArrayList<String> images = new ArrayList<>();
        for (String p : imagePaths) {
            if (p.equals("-2") || p.equals("-1"))
                continue;
            images.add(p);
        }
        return images;
    }

    /**
     * Opens the image picker with the current real images preselected and a limit of five; the
     * result comes back with request code 0.
     */
    private void pickImages() {
        Intent intent = new Intent(context, ImgFileListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("filelist", getRealImages());
        intent.putExtra("filelist", bundle);
        int pickNum = 5;
        intent.putExtra("pickNum", pickNum);
        startActivityForResult(intent, 0);
    }

    /**
     * Adds one add slot if none exists and then fills with empty slots up to five entries, always
     * at the end; for example [a,b,c] becomes [a,b,c,-1,-2], and a list of five real images is
     * left alone.
     */
    private void padPlaceholders() {
        while (imagePaths.size() < 5) {
            if (imagePaths.contains("-1")) {
                imagePaths.add("-2");
            } else {
                imagePaths.add("-1");
            }
        }
    }

    /**
     * Opens the preview with the real images and the tapped index; the chosen index comes back
     * with request code 4.
     */
    private void previewImage(int position) {
        ArrayList<String> images = getRealImages();
        if (position < 0 || position > images.size())
            return;
        Intent intent = new Intent(context, PreviewImageContributeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("allfilelist", images);
        intent.putExtra("pickNum", images.size());
        intent.putExtra("filelist", bundle);
        intent.putExtra("pos", position);
        startActivityForResult(intent, 4);
    }

    /**
     * Shows the count of real screenshots out of five, for example "(3/5)".
     */
    public void updateCoverCount() {
        coverNumView.setText(getString(R.string.contribute_map_screenshot, "(" + getRealImages().size() + "/5)"));
    }

    /**
     * A null file shows the file prompt in the muted colour, and a null name shows the title
     * prompt; otherwise the values are shown in stronger colours with a fixed label before the
     * name.
     */
    private void setFileAndName(String file, String name) {
        if (file == null) {
            fileNameView.setText(getString(R.string.contribute_map_file_tips));
            fileNameView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            fileNameView.setText(file);
            fileNameView.setTextColor(Color.parseColor("#e99e29"));
        }
        if (name == null) {
            mapNameView.setText(getResources().getString(R.string.contribute_map_name_tips));
            mapNameView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapNameView.setText("标题：" + name);
            mapNameView.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * A null name shows the choose-type prompt in the muted colour.
     */
    private void setMapTypeText(String name) {
        if (name == null) {
            mapTypeView.setText(getResources().getString(R.string.contribute_choose_map_type));
            mapTypeView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeView.setText(name);
            mapTypeView.setTextColor(Color.parseColor("#724719"));
        }
    }

    /**
     * Removes local screenshots whose files no longer exist, then pads and redraws the strip;
     * placeholders and http URLs are never checked.
     */
    private void cleanMissingImages() {
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        for (int i = imagePaths.size() - 1; i >= 0; --i) {
            String path = imagePaths.get(i);
            if (path.equals("-1") || path.equals("-2") || path.startsWith("http")) {
                continue;
            }
            try {
                if (!new File(path).exists()) {
                    // remove(Object) drops the first equal entry, so of two identical missing
                    // paths the earlier one goes first.
                    imagePaths.remove(path);
                }
            } catch (Exception e) {

            }
        }
        // Placeholders go back at the end, so the strip keeps five slots after removals.
        padPlaceholders();
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the image, the remove button and the cover flag of one strip item.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageButton removeBtn;
        public ImageView coverFlag;

        public ImageHolder(View itemView) {
            super(itemView);
            // Views are looked up only when an item view is given.
            if (itemView != null) {
                imageView = (ImageView) itemView.findViewById(R.id.image);
                removeBtn = (ImageButton) itemView.findViewById(R.id.btn_remove);
                coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
            }
        }
    }

    /**
     * Draws imagePaths as the screenshot strip, one item per entry including placeholders.
     */
    private class ImageAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ImageHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return createHolder(parent, position);
        }

        public ImageHolder createHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(ContributePublishFragment.this.getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);
            return new ImageHolder(view);
        }

        /**
         * Chooses how each slot looks from its imagePaths entry; the click listeners capture
         * position, which stays right because every change to the list calls notifyDataSetChanged.
         */
        public void bindHolder(ImageHolder holder, final int position) {
            String path = imagePaths.get(position);
            // Position 0 always carries the cover flag, whatever the entry is.
            if (position == 0) {
                holder.coverFlag.setVisibility(View.VISIBLE);
            } else {
                holder.coverFlag.setVisibility(View.GONE);
            }

            // An empty slot shows a placeholder drawable without a remove button.
            if (path.equals("-2")) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeBtn.setVisibility(View.GONE);
            } else if (path.equals("-1")) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImages();
                    }
                });
                holder.removeBtn.setVisibility(View.GONE);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Remote images go to ImageLoader; local files are measured first.
                if (path.startsWith("http")) {
                    ImageLoader.displayImage(getActivity(), path, holder.imageView);
                } else {
                    // inJustDecodeBounds reads only the image size, not the pixels, so this check
                    // costs little.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    int width = options.outWidth;
                    int height = options.outHeight;
                    // An unreadable file reports width and height of zero or less, and then
                    // nothing is loaded and no preview listener is set.
                    if (width > 0 && height > 0) {
                        int dpWidth = DisplayUtil.dip2px(context, 100);
                        // dpWidth is 100 dp in pixels, and dpHeight scales it by width over
                        // height; for an 800 by 400 image and 300 px it gives 600.
                        int dpHeight = (int) (dpWidth * ((float) width / height));
                        ImageLoader.displayFileFlagged(getActivity(), new File(path), holder.imageView, dpHeight, dpWidth, true, null);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                previewImage(position);
                            }
                        });
                    }
                    // The remove button is shown for every local image, even one that failed to
                    // measure.
                    holder.removeBtn.setVisibility(View.VISIBLE);
                    holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the entry, pads back to five slots, and refreshes both the
                            // strip and the counter.
                            imagePaths.remove(position);
                            padPlaceholders();
                            imageAdapter.notifyDataSetChanged();
                            updateCoverCount();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // With padding in place this is normally five, or more when a server record brings a
            // cover plus more images.
            return imagePaths == null ? 0 : imagePaths.size();
        }
    }

}
