/*
 * Runs a form for submitting a script-type resource: a file, a type, a title, a description and
 * five screenshots, sent either as a regular contribution or, when a theme is given, as an entry
 * for that theme. A new submission is filled from a stored draft and saved back to it on destroy.
 * A form opened from an existing record loads that record and shows its review state instead.
 * Publishing validates the form, then runs a chain of calls: a name and MD5 check, the screenshot
 * batch, the cover, the file and the final submit. Each call is started from the previous one's
 * success callback and passes its results on through fields. imagePaths backs the image list and
 * is padded with marker strings to five slots, and canPublish blocks a second publish until the
 * chain ends.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseFragment;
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

import org.json.JSONObject;

/**
 * The fragment is also the callback for the record-details request, so its own onSuccess2,
 * onFailure and isCancelled handle that response.
 */
public class ContributePublishFragment2 extends BaseFragment implements OnClickListener,ValueCallback2<ContributeDetailsResult>{

    private TextView nameCountText;// 地图名称字符长度提示

    private TextView descCountText;// 地图描述字符长度提示
    private Context context;

    private TextView coverCountText;// 封面图数量提示
    private EditText nameEdit;// 地图名称
    private EditText descEdit;// 地图描述
    private TextView mapTypeText;// 地图类型提示

    /**
     * These are the choices shown in the type dialog. An entry's checked flag marks the current
     * choice, and its attributeId is what gets submitted.
     */
    private ArrayList<ModVersionDataItem> mapVersions = new ArrayList<ModVersionDataItem>();
    /**
     * This is the selected type's id. -1 means nothing is chosen, and validateInput rejects the
     * form in that state.
     */
    private int attributeId = -1;

    private Dialog mapTypeDialog;// 地图类型列表

    /**
     * Holds up to five entries: local file paths or http URLs of screenshots, plus the markers
     * "-1" (the add button) and "-2" (an empty slot). Index 0 is the cover.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private RecyclerView imageList;
    private ImageAdapter imageAdapter;

    /**
     * This is the local path of the file to upload. It is null or "" when no file is chosen, and
     * checkFileName resets it to "" when the name is rejected.
     */
    private String filePath;// 文件路径
    private ImageView copyrightImage;
    private boolean agreeCopyright = true;

    /**
     * This is the queue position shown for records waiting for review or re-review.
     */
    private int queueIndex;// 排队

    /**
     * True when the form shows an existing record. In that case no draft is loaded or saved, and a
     * successful submit finishes the host activity.
     */
    private boolean fromDetails;// 是否从详情跳转过来的
    /**
     * Hides the queue text, and in details mode it also selects the theme-details request instead
     * of the resource-details request.
     */
    private boolean hideQueue;

    private ScrollView scrollView;
    private TextView resourceIdText;
    private TextView opinionText;
    private ImageView stateImage;
    private String resourceId;// 资源ID
    private View feedbackLayout;
    private TextView uploadProgressText;// 上传提示

    private TextView fileNameText;// 文件名
    private TextView fileTipsText;// 文件提示
    private ContributeCallback listener;
    private TextView detailsTips;// 置灰提示信息
    private View detailsTipsLayout;

    /**
     * When non-null, publishing goes through the theme flow: title validation, a different upload
     * directory and updateContribution.
     */
    private ContributeTheme theme;
    /**
     * Lets the first visible-hint event pass without reloading the draft, so only later returns to
     * this page reload it.
     */
    private boolean skipVisibleRefresh=true;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    /**
     * This constructor is used to open an existing record. resourceId names the record to load and
     * is also sent with a resubmission.
     */
    public ContributePublishFragment2(ContributeCallback listener, String resourceId, int queueIndex, boolean fromDetails, boolean hideQueue) {
        super();
        this.listener = listener;
        this.resourceId = resourceId;
        this.fromDetails = fromDetails;
        this.queueIndex = queueIndex;
        this.hideQueue = hideQueue;
    }

    /**
     * This constructor is used for theme submissions. The given versions are copied into
     * mapVersions so the type list needs no request.
     */
    public ContributePublishFragment2(ContributeTheme theme, List<ModVersionDataItem> versions) {
        super();
        this.theme = theme;
        if (versions != null) {
            setMapVersions(versions);
        }

    }

    public ContributePublishFragment2() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mycontribute_publish_mode_fragment_include, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // context is nulled in onDestroy. The upload methods and uploadHandler check for null to
        // stop working after that.
        context = getActivity();

        bindViews();
        mapTypeDialog = new Dialog(context, R.style.loading_dialog);

        connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout)getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // The retry button only reloads anything in details mode. On retry the version list is
        // requested again only when it is still empty.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                }else{
                    connectLayout.setVisibility(View.GONE);
                    if(fromDetails){
                        showLoading();
                        if (hideQueue) {
                            loadThemeDetail();
                        } else {
                            loadResourceDetail();
                            if(mapVersions.size()==0){
                                loadMapVersions();
                            }
                        }
                    }
                }
            }
        });

        // Details mode only: without a network, it shows the retry panel with the no-connection
        // text instead of requesting.
        if(fromDetails){
            if (NetToolUtil.isNetworkAvailable(context)) {
                //加载详情
                showLoading();
                // Theme records, selected by hideQueue, need no version list. Resource records
                // request the versions and the details in parallel.
                if (hideQueue) {
                    loadThemeDetail();
                } else {
                    loadMapVersions();
                    loadResourceDetail();
                }
            }else{
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if(connectDesc!=null){
                    connectDesc.setText(context.getResources().getString(R.string.no_wifi_map));
                }
            }
        }

    }

    /**
     * Rebuilds the five slots as one add button followed by four empty slots:
     * ["-1","-2","-2","-2","-2"].
     */
    private void resetImageSlots() {
        imagePaths.clear();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                imagePaths.add("-1");
            } else {
                imagePaths.add("-2");
            }
        }
    }



    // 版本列表
    private void loadMapVersions() {
        // The loading indicator shown here is hidden in either callback.
        showLoading();

        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        String versionCode = "";
        try {
            // If reading the package info fails, versionCode stays "" and is sent as "".
            versionCode = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }

        // The auth check is used here to get the type list (attrBb) for script resources.
        ServiceRegistry.getDownloadManager().checkAuth(header, selbezoToken, userId,
                McResourceBaseTypeEnums.Script.getCode(), versionCode, new ValueCallback2<ContributeCheckAuthResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeCheckAuthResult obj) {

                        if (!isAdded()) {
                            return;
                        }

                        hideLoading();
                        // Versions already present, such as those from the theme constructor or an
                        // earlier response, are not replaced.
                        if (obj.attrBb != null && mapVersions.size() == 0) {
                            setMapVersions(obj.attrBb);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String errMSg) {

                        if (!isAdded()) {
                            return;
                        }

                        hideLoading();
                        ToastUtil.showToast(context, errMSg);
                        // On failure it shows the retry panel with the server's message as its
                        // text.
                        connectLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                        if(connectDesc!=null){
                            connectDesc.setText(errMSg);
                        }
                    }
                });
    }

    // 地图详情
    private void loadResourceDetail() {
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // The response goes to this fragment's own onSuccess2, which calls showResource, and to
        // its onFailure.
        ServiceRegistry.getDownloadManager().fetchDetails(header, selbezoToken, userId, resourceId, this);

    }

    private void loadThemeDetail() {
        ServiceRegistry.getDownloadManager().fetchThemeDetails(resourceId, new ValueCallback2<ContributeThemeDetailsResult>() {

            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(ContributeThemeDetailsResult obj) {

                if (!isAdded()) {
                    return;
                }

                hideLoading();
                // A null result only hides the loading indicator and leaves the form unchanged.
                if (obj != null) {
                    showThemeResource(obj.resources);
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

                if (!isAdded()) {
                    return;
                }

                hideLoading();
                ToastUtil.showToast(context, errMsg);
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if(connectDesc!=null){
                    connectDesc.setText(errMsg);
                }
            }
        });
    }

    private void bindViews() {

        coverCountText = (TextView) getView().findViewById(R.id.cover_image_num);
        descCountText = (TextView) getView().findViewById(R.id.length_tips);
        nameCountText = (TextView) getView().findViewById(R.id.name_length_tips);

        imageList = (RecyclerView) getView().findViewById(R.id.selected_pic);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageList.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);

        detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTips = (TextView) getView().findViewById(R.id.details_tips);
        copyrightImage = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightImage.setOnClickListener(this);

        getView().findViewById(R.id.publish_bt).setOnClickListener(this);

        nameEdit = (EditText) getView().findViewById(R.id.edit_mode_name);
        descEdit = (EditText) getView().findViewById(R.id.edit_map_desc);

        mapTypeText = (TextView) getView().findViewById(R.id.map_type_tv);// 地图类型提示
        uploadProgressText = (TextView) getView().findViewById(R.id.upload_progress);
        mapTypeText.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
        getView().findViewById(R.id.click_look).setOnClickListener(this);

        // The watchers keep the "n/20" and "n/300" counters up to date. The focus listener swaps
        // the hint text out while a field is focused.
        nameEdit.addTextChangedListener(nameWatcher);
        descEdit.addTextChangedListener(descWatcher);
        // 获取焦点去掉提示文字
        nameEdit.setOnFocusChangeListener(focusListener);
        descEdit.setOnFocusChangeListener(focusListener);

        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);
        resourceIdText = (TextView) getView().findViewById(R.id.resource_id);
        opinionText = (TextView) getView().findViewById(R.id.resource_opinion);
        stateImage = (ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        feedbackLayout.setVisibility(View.GONE);

        getView().findViewById(R.id.c_file_add).setOnClickListener(this);
        fileNameText = (TextView) getView().findViewById(R.id.c_file_name);
        fileTipsText = (TextView) getView().findViewById(R.id.c_file_tips);

        // A new submission starts from the stored draft. Details mode waits for the server record
        // instead.
        if (!fromDetails) {
            loadDraft();
        }

        // This selects the type for the versions already loaded, such as those passed by the theme
        // constructor. With an empty list it does nothing.
        restoreMapType();
    }

    /**
     * Restores the form from the draft. The draft stores the type id under count, the description
     * under path, the file path under text, and the image list as one ";"-joined string.
     */
    private boolean loadDraft() {

        ContributeItem modeInfo = ContributeHelper.loadModeInfo(context);
        attributeId = modeInfo.getCount();

        nameEdit.setText(modeInfo.getName());
        if (attributeId == -1) {
            setMapTypeLabel(null);
        } else {
            setMapTypeLabel(findVersionName(attributeId));
            checkVersion(attributeId);
        }

        descEdit.setText(modeInfo.getPath());

        filePath = modeInfo.getText();
        // This accepts a null file path, because the comparison is made on the "" literal.
        // checkFileName then ignores null.
        if (!"".equals(filePath)) {
            checkFileName();
        }

        imagePaths.clear();
        String imagePathsStr = modeInfo.getImage();
        if (!imagePathsStr.equals("")) {
            // saveDraft writes a trailing ";", which split drops. For example "a.jpg;-1;-2;-2;-2;"
            // gives five parts.
            String[] paths = imagePathsStr.split(";");
            for (String p : paths) {
                // Markers are kept as they are. Local images whose files have since been deleted
                // are dropped, and padImageSlots then refills the list to five.
                if (p.equals("-1") || p.equals("-2")) {
                    imagePaths.add(p);
                } else {
                    try {
                        File file = new File(p);
                        if (file.exists()) {
                            imagePaths.add(p);
                        }
                    } catch (Exception e) {
                    }

                }

            }

            padImageSlots();
        } else {
            resetImageSlots();
        }
        updateCountLabel();

        return true;
    }

    /**
     * Shows a resource record: it shows the feedback panel and review opinion, adopts the record's
     * id as resourceId, and fills the form from the record according to its review status.
     */
    private void showResource(DataResource resource) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);

        String opinion = resource.getVerifyOpinion();
        // A missing or blank opinion falls back to the default review-state text.
        if (opinion == null || opinion.trim().equals("")) {
            opinion = getResources().getString(R.string.contribute_auth_state_tips);
        }
        opinionText.setText(opinion);

        resourceIdText.setText(getResources().getString(R.string.contribute_id) + resource.getId());

        // Keeping the record id means a later submitMapFiles sends it, so the submit refers to
        // this record.
        resourceId = String.valueOf(resource.getId());
        int submitCount = resource.submitCount;
        int stateResId = R.drawable.contribute_preview;
        // Only the rejected status (-1) clears the images and file so they can be picked again.
        // The other statuses show the server's images and file name read-only. Published records
        // (8) prefix relative image URLs with a different base than the others.
        switch (resource.getVerifyStatus()) {
            case -1:// 未通过
                applyResourceImages(resource, true, "http://resources.contrib-service.example/temp");

                stateResId = R.drawable.contribute_result_nopass;

                break;
            case 1:// 待审核
                // 回调刷新待审核数量
                if (listener != null) {
                    // Reports the pending count to the host so it can refresh its own display.
                    listener.onSubmitCount(submitCount);
                }

                applyResourceImages(resource, false, "http://resources.contrib-service.example/temp");

                TextView tv = (TextView) getView().findViewById(R.id.waiting_pos);
                // The queue position goes through roundUpSize before it is formatted into the
                // waiting text.
                tv.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                        FileSizeFormatUtil.roundUpSize(queueIndex), getResources().getString(R.string.label_plugin)));
                tv.setVisibility(hideQueue ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(hideQueue ? View.GONE : View.VISIBLE);
                break;
            case 8:// 已发布
                applyResourceImages(resource, false, "http://images.contrib-service.example");
                stateResId = R.drawable.contribute_result_pass;
                break;
            case 9:// 被锁定
                applyResourceImages(resource, false, "http://resources.contrib-service.example/temp");
                stateResId = R.drawable.contribute_result_lock;
                break;
            case 10:// 待重审
                stateResId = R.drawable.contribute_review;
                applyResourceImages(resource, false, "http://resources.contrib-service.example/temp");

                TextView ctv = (TextView) getView().findViewById(R.id.waiting_pos);
                ctv.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                        FileSizeFormatUtil.roundUpSize(queueIndex), getResources().getString(R.string.label_plugin)));
                ctv.setVisibility(hideQueue ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(hideQueue ? View.GONE : View.VISIBLE);
                break;
        }
        stateImage.setImageResource(stateResId);
        // The state icon is chosen per status, but the view stays hidden.
        stateImage.setVisibility(View.GONE);

        // 填充字段
        nameEdit.setText(resource.getTitle());

        // Only the first listed version is used: its id becomes the selected type, and its name
        // becomes the label.
        if (resource.versions != null && resource.versions.size() > 0) {
            attributeId = resource.versions.get(0).attributeId;
            setMapTypeLabel(resource.versions.get(0).attributeName);
            checkVersion(resource.versions.get(0).attributeId);
        }

        descEdit.setText(resource.getDescription());

        updateCountLabel();
    }

    /**
     * Same flow as showResource for a theme record. The queue row is always hidden, and every
     * status, including rejected, shows the images and file name read-only.
     */
    private void showThemeResource(ContributeThemeResource resource) {
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);

        String opinion = resource.verifyOpinion;
        if (opinion == null || opinion.trim().equals("")) {
            opinion = getResources().getString(R.string.contribute_auth_state_tips);
        }
        opinionText.setText(opinion);

        resourceIdText.setText(getResources().getString(R.string.contribute_id) + resource.id);

        resourceId = String.valueOf(resource.id);
        TextView tv = (TextView) getView().findViewById(R.id.waiting_pos);
        tv.setVisibility(View.GONE);
        getView().findViewById(R.id.last_line).setVisibility(View.GONE);

        int stateResId = R.drawable.contribute_preview;
        switch (resource.verifyStatus) {
            case -1:// 未通过
                applyThemeImages(resource, "http://uploads.contrib-service.example/temp");
                stateResId = R.drawable.contribute_result_nopass;
                break;
            case 1:// 待审核
                applyThemeImages(resource, "http://uploads.contrib-service.example/temp");
                break;
            case 8:// 已发布
                applyThemeImages(resource, "http://images.contrib-service.example");
                stateResId = R.drawable.contribute_result_pass;
                break;
            case 9:// 被锁定
                applyThemeImages(resource, "http://uploads.contrib-service.example/temp");
                stateResId = R.drawable.contribute_result_lock;
                break;
            case 10:// 待重审
                stateResId = R.drawable.contribute_review;
                applyThemeImages(resource, "http://uploads.contrib-service.example/temp");
                break;
        }
        stateImage.setImageResource(stateResId);
        stateImage.setVisibility(View.GONE);

        nameEdit.setText(resource.title);

        if (resource.versions != null && resource.versions.size() > 0) {
            attributeId = resource.versions.get(0).attributeId;
            setMapTypeLabel(resource.versions.get(0).attributeName);
            checkVersion(resource.versions.get(0).attributeId);
        }

        descEdit.setText(resource.description);

        updateCountLabel();
    }

    /**
     * isShowFile true clears the file and images back to empty slots for editing. False lists the
     * server screenshots, with the cover inserted at index 0, and shows the uploaded file's name.
     */
    private void applyResourceImages(DataResource resource, boolean isShowFile, String urlHeader) {
        if (isShowFile) {
            detailsTipsLayout.setVisibility(View.GONE);

            imagePaths.clear();
            fileNameText.setVisibility(View.GONE);
            fileTipsText.setVisibility(View.VISIBLE);
            filePath = null;
            resetImageSlots();
            imageAdapter.notifyDataSetChanged();
        } else {
            detailsTips.setText(R.string.contribute_can_not_edit_tips);
            detailsTipsLayout.setEnabled(true);
            detailsTipsLayout.setVisibility(View.VISIBLE);

            // 图片
            imagePaths.clear();
            List<DataImages> images = resource.getDataItems();
            if (images != null) {
                for (DataImages image : images) {
                    // Absolute http URLs are used as they are. Anything else, null included, is
                    // appended to urlHeader.
                    if (image.getSmallImageUrl() != null && image.getSmallImageUrl().startsWith("http")) {
                        imagePaths.add(image.getSmallImageUrl());
                    } else {
                        imagePaths.add(urlHeader + image.getSmallImageUrl());
                    }
                }
            }

            String coverUrl = resource.getCoverImage();
            if (!StringUtil.isEmpty(coverUrl)) {
                // The cover goes in front so that bindImage flags it as the cover. With four
                // screenshots plus a cover the list has five entries.
                imagePaths.add(0, coverUrl);
            }

            imageAdapter.notifyDataSetChanged();

            fileTipsText.setVisibility(View.GONE);
            String name = resource.getAddress();

            if (name != null && !name.trim().equals("")) {
                // Keeps only the part after the last "/", so "dir/sub/pack.js" shows as "pack.js".
                name = name.substring(name.lastIndexOf("/") + 1);
                fileNameText.setText(name);
            }

            fileNameText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the read-only display of a theme record: the screenshots with relative URLs prefixed
     * by urlHeader, the cover at index 0, and the file name taken from the address.
     */
    private void applyThemeImages(ContributeThemeResource resource, String urlHeader) {
        detailsTips.setText(R.string.contribute_theme_can_not_edit_tips);
        detailsTipsLayout.setEnabled(true);
        detailsTipsLayout.setVisibility(View.VISIBLE);

        // 图片
        imagePaths.clear();
        List<DataImages> images = resource.resourcesImages;

        if (images != null) {
            for (DataImages image : images) {
                if (image.getSmallImageUrl() != null && image.getSmallImageUrl().startsWith("http")) {
                    imagePaths.add(image.getSmallImageUrl());
                } else {
                    imagePaths.add(urlHeader + image.getSmallImageUrl());
                }
            }
        }

        String coverUrl = resource.coverImage;
        if (!StringUtil.isEmpty(coverUrl)) {
            imagePaths.add(0, coverUrl);
        }

        imageAdapter.notifyDataSetChanged();

        // 地图文件
        fileTipsText.setVisibility(View.GONE);
        String name = resource.address;

        if (name != null && !name.trim().equals("")) {
            name = name.substring(name.lastIndexOf("/") + 1);
            fileNameText.setText(name);
        }

        fileNameText.setVisibility(View.VISIBLE);

    }

    /**
     * Resets everything after a successful submit, including the stored draft and resourceId, so
     * the next publish starts a new record. imagePaths is reset to one add slot and four
     * placeholders.
     */
    private void clearForm() {
        scrollView.scrollTo(0, 0);
        nameEdit.setText("");
        descEdit.setText("");
        fileNameText.setVisibility(View.GONE);
        fileTipsText.setVisibility(View.VISIBLE);
        filePath = null;

        ContributeHelper.clearModeInfo(context);

        resourceId = null;

        resetImageSlots();
        imageAdapter.notifyDataSetChanged();
        attributeId = -1;
        setMapTypeLabel(null);

        updateCountLabel();
    }

    /**
     * Builds the type list dialog on each call from the current mapVersions. Picking an item makes
     * it the only checked one, stores its id and label, and closes the dialog.
     */
    private void showMapTypeDialog() {
        View mapTypeView = LayoutInflater.from(context).inflate(R.layout.contribute_map_type_list, null);
        ListView listView = (ListView) mapTypeView.findViewById(R.id.listview);
        listView.setAdapter(new MapTypeAdapter(context, mapVersions));

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int myposition, long id) {
                for (ModVersionDataItem item : mapVersions) {
                    item.checked = false;
                }
                mapVersions.get(myposition).checked = true;
                mapTypeDialog.dismiss();

                attributeId = mapVersions.get(myposition).attributeId;
                setMapTypeLabel(mapVersions.get(myposition).attributeName);
            }
        });

        mapTypeDialog.setCanceledOnTouchOutside(true);
        mapTypeDialog.setCancelable(true);
        mapTypeDialog.setContentView(mapTypeView,
                new LayoutParams(LayoutParams.MATCH_PARENT, ContributeHelper.dpToPx(context, 450.0F)));
        mapTypeDialog.show();
    }

    /**
     * Opens the file picker with the current path. The result comes back as request code 3, which
     * onActivityResult reads as a file pick.
     */
    private void pickFile() {
        StatisticsUtil.onEvent(context, "publish_map_from_my_resource", (String) null);
        Intent intent = new Intent(context, FolderSelectActivity.class);
        intent.putExtra("type", 6);
        intent.putExtra("path", filePath);
        // Inside a parent fragment, the request is started through the parent.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 3);
        } else {
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Shows and checks the stored type only when the version list is non-empty. Otherwise the
     * label keeps whatever loadDraft set.
     */
    private void restoreMapType() {
        if (mapVersions != null && mapVersions.size() > 0) {
            if (attributeId == -1) {
                setMapTypeLabel(null);
            } else {
                setMapTypeLabel(findVersionName(attributeId));
                checkVersion(attributeId);
            }
        }
    }

    private void setMapVersions(List<ModVersionDataItem> versions) {
        mapVersions.clear();
        mapVersions.addAll(versions);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (skipVisibleRefresh) {
                skipVisibleRefresh = false;
                return;
            }
            reloadDraft();
        }
    }

    /**
     * Refreshes just the title and type from the stored draft, clearing every checked flag before
     * re-checking the stored id. The description, images and file are left as they are.
     */
    public void reloadDraft() {
        for (ModVersionDataItem item : mapVersions) {
            item.checked = false;
        }
        ContributeItem modeInfo = ContributeHelper.loadModeInfo(context);
        if (modeInfo == null) {
            return;
        }

        attributeId = modeInfo.getCount();
        nameEdit.setText(modeInfo.getName());
        if (attributeId == -1) {
            setMapTypeLabel(null);
        } else {
            setMapTypeLabel(findVersionName(attributeId));
            checkVersion(attributeId);
        }

    }

    /**
     * Asks a crop activity for a 430:242 image written to a fixed file under external storage. The
     * result returns as request code 2.
     */
    private void cropCover(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        // set aspect ratio
        intent.putExtra("aspectX", 430);
        intent.putExtra("aspectY", 242);
        // set output size
        intent.putExtra("outputX", 430);
        intent.putExtra("outputY", 242);

        // The output directory is created before the crop activity writes into it.
        File myDir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        intent.putExtra("output",
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg")));
        intent.putExtra("return-data", false);
        ContributeHelper.startCrop(this, intent, 2);
    }

    /**
     * Only acts on paths ending in .modpkg or .js. The bare file name must pass
     * StringUtil.matchesPattern, or a toast is shown and filePath becomes "". Other extensions
     * leave filePath and the labels unchanged.
     */
    private void checkFileName() {
        if (filePath != null && !filePath.equals("") && (filePath.endsWith(".modpkg") || filePath.endsWith(".js"))) {
            String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!StringUtil.matchesPattern(filename)) {
                ToastUtil.showToast(context,
                        context.getResources().getString(R.string.contribute_filename_contains_other));
                filePath = "";
            } else {
                fileTipsText.setVisibility(View.GONE);
                fileNameText.setText(filename);
                fileNameText.setVisibility(View.VISIBLE);
            }
        }
    }

    // 检查用户提交数据
    private boolean validateInput() {
        if (filePath == null || "".equals(filePath)) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_mode_resource_toast));
            return false;
        }
        File file = new File(filePath);
        // A missing file gets the same toast as one that is too large.
        if (!file.exists()) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
            return false;
        }
        // The limit is 50 × 1024 × 1024 = 52,428,800 bytes.
        if (file.length() > 50 * 1024 * 1024) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
            return false;
        }
        if (attributeId == -1) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_mode_toast));
            return false;
        }
        if (nameEdit.getText().toString().length() < 2) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_char_less_toast));
            return false;
        }
        if (descEdit.getText().toString().length() < 20) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_mode_desc_less_toast));
            return false;
        }
        if (!agreeCopyright) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        }

        ArrayList<String> fileList = getImagePaths();
        // The list holds at most five entries, so this requires every slot to hold a real image.
        // The upload chain depends on that, because it reads imagePaths indices 0 through 4.
        if (fileList.size() < 5) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_image_toast));
            return false;
        }
        return true;
    }

    // 保存草稿
    private void saveDraft() {
        // Skips the save while a server record is shown in the feedback panel, so a loaded record
        // never overwrites the draft.
        if (feedbackLayout.getVisibility() == View.GONE) {// 没有反馈消息说明是初始化或用户新操作
            ContributeItem modeInfo = new ContributeItem();
            modeInfo.setName(nameEdit.getText().toString());

            modeInfo.setCount(attributeId);

            modeInfo.setPath(descEdit.getText().toString());

            if (imagePaths.size() > 0) {
                StringBuilder imagesbuffer = new StringBuilder();
                for (String path : imagePaths) {
                    // Markers are saved too, and every path gets a trailing ";". loadDraft reads
                    // the string back with split(";").
                    imagesbuffer.append(path + ";");
                }
                modeInfo.setImage(imagesbuffer.toString());
            }

            modeInfo.setText(filePath);

            ContributeHelper.saveModeInfo(context, modeInfo);
        }
    }

    /**
     * Returns the label of the version with this id, or null when none matches. setMapTypeLabel
     * then shows the prompt text.
     */
    private String findVersionName(int id) {
        for (ModVersionDataItem item : mapVersions) {
            if (item.attributeId == id) {
                return item.attributeName;
            }
        }
        return null;
    }

    /**
     * Marks exactly the versions with this id as checked and clears the flag on all others.
     */
    private void checkVersion(int id) {
        for (ModVersionDataItem item : mapVersions) {
            if (item.attributeId == id) {
                item.checked = true;
            } else {
                item.checked = false;
            }
        }
    }

    // 获取焦点时隐藏提示文字并弹出键盘，失去焦点时恢复提示文字
    android.view.View.OnFocusChangeListener focusListener = new android.view.View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText focusView = (EditText) v;
            if (hasFocus) {
                focusView.setTag(focusView.getHint().toString());
                focusView.setHint("");
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        imm.showSoftInput(focusView, 0);
                    }
                }, 200);

            } else {
                focusView.setHint(focusView.getTag().toString());
            }
        }
    };

    // 地图名称字数监听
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
            // 输入字符改变计数
            if (temp.toString().length() == 20) {
                nameCountText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                nameCountText.setTextColor(Color.parseColor("#ddc4a2"));
            }

            nameCountText.setText(nameEdit.getText().toString().length() + "/20");
        }
    };

    // 地图描述字数监听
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
            // 输入字符改变计数
            if (temp.toString().length() == 300) {
                descCountText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                descCountText.setTextColor(Color.parseColor("#ddc4a2"));
            }

            descCountText.setText(descEdit.getText().toString().length() + "/300");
        }
    };

    /**
     * This is the scroll offset saved in onPause and restored in onResume.
     */
    private int scrollY;// 滚动条位置

    @Override
    public void onPause() {
        scrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, scrollY);
        // Local images deleted while the fragment was paused are dropped from the list on return.
        refreshImages();
        super.onResume();
    }

    @Override
    public void onDestroy() {

        // Only a new submission writes its draft. A record opened from details is never saved as
        // one.
        if (!fromDetails) {
            saveDraft();
        }

        // The progress label is still visible only while an upload chain is running, so a toast
        // tells the user the upload was interrupted.
        if (uploadProgressText.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(context, "上传中断，请重新投稿");
        }
        // Nulling context makes the upload methods and uploadHandler return early from now on.
        context = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result arriving after the fragment is detached is ignored.
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {

            case 3:// 地图文件
                if (data != null) {
                    filePath = data.getStringExtra("path");
                    checkFileName();
                    // The name is filled only when the last "." comes after the last "/". For
                    // example "/sdcard/x/mymod.js" gives "mymod". A path that checkFileName reset
                    // to "" is skipped.
                    if (filePath.contains("/") && filePath.contains(".") && filePath.lastIndexOf(".") > filePath.lastIndexOf("/")) {
                        String name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                        nameEdit.setText(name);// 地图名称默认文件名的中部（排除后缀名）
                    }
                }
                break;
            case 0:// 图片
                if (data != null) {
                    Bundle mybundle = data.getBundleExtra("filelist");

                    imagePaths.clear();
                    // The picker returns the real paths, and padImageSlots adds the add button and
                    // empty slots after them. For example [a, b] becomes [a, b, -1, -2, -2].
                    imagePaths.addAll(mybundle.getStringArrayList("filelist"));
                    padImageSlots();
                    imageAdapter.notifyDataSetChanged();

                    updateCountLabel();

                }
                break;
            case 4:// 设置封面
                if (data != null) {

                    // pos indexes imagePaths directly. The real paths sit before the markers added
                    // by padImageSlots, so it matches the preview's list order.
                    int pos = data.getIntExtra("pos", -1);

                    if (pos >= imagePaths.size() || pos < 0) {
                        return;
                    }

                    // Moving the chosen image to index 0 makes it the cover. For example pos 2
                    // turns [a, b, c, d, e] into [c, a, b, d, e].
                    String path = imagePaths.remove(pos);
                    imagePaths.add(0, path);

                    imageAdapter.notifyDataSetChanged();

                    updateCountLabel();

                }
                break;
            case 1:// 截图
                if (data != null) {
                    cropCover(data.getData());
                }
                break;
            case 2:// 裁剪完成

                // A resultCode of 0 means the crop was cancelled.
                if (resultCode == 0) {
                    return;
                }
                File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg");
                if (!file.exists()) {
                    ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                    return;
                }
                Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bit == null) {
                    return;
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c_file_add:// 选择地图文件
                pickFile();
                break;
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();// 显示地图类型列表
                break;
            case R.id.publish_bt:
                if (validateInput()) {
                    // canPublish is cleared once a submit chain starts and set again by any
                    // failure callback or the final success. While it is false, taps only show the
                    // waiting toast.
                    if (canPublish) {
                        // The file name label is sent as the name to check on the server.
                        String fileName = fileNameText.getText().toString();
                        int tag = fileName.length();
                        if (theme != null) {
                            submitTheme(fileName);
                        } else {
                            submitMap(fileName);
                        }
                        canPublish = false;
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_waiting_server));
                    }
                }
                break;

            case R.id.copyright_iv:// 勾选协议
                if (agreeCopyright) {
                    agreeCopyright = false;
                    copyrightImage.setImageResource(R.drawable.check_off);
                } else {
                    agreeCopyright = true;
                    copyrightImage.setImageResource(R.drawable.check_on);
                }
                break;
            case R.id.click_look:// 查看条款
                Intent intent = new Intent(context, WebNormalActivity.class);
                // Opens the terms page built from the server path in the in-app web activity.
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * These three fields are filled in turn by the upload chain: the screenshot batch, then the
     * cover, then the file. The final submit reads them.
     */
    private List<ContributeImageItem> imageItems;
    private ContributeFileItem fileItem;
    private ContributeImageItem coverImageItem;
    private boolean canPublish = true;
    /**
     * Holds the token returned by theme validation, or null if validation returned no object. Only
     * submitThemeFiles reads it. Other methods use a local variable with the same name for the
     * application's token.
     */
    private String selbezoToken;

    @Override
    public void onFailure(int errorCode, String errMsg) {

        if (!isAdded()) {
            return;
        }

        // The loading indicator shown for the details request stays up after this toast.
        ToastUtil.showToast(context, errMsg);
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(ContributeDetailsResult obj) {
        if (!isAdded()) {
            return;
        }

        hideLoading();
        if (obj != null) {
            showResource(obj.getResources());
        }
    }

    /**
     * The first step of a regular submit. The server checks the file name and the file's MD5, and
     * success starts the upload chain.
     */
    private void submitMap(String fileName) {
        if (context == null) {
            return;
        }

        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // When no file path is set, the MD5 is sent as "".
        String md5Str = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            File file = new File(filePath);
            md5Str = md5.getMD5(file);
        }

        ServiceRegistry.getDownloadManager().queryContributeJson(header, selbezoToken, userId, fileName, md5Str,
                McResourceBaseTypeEnums.Script.getCode(), new ValueCallback2<JSONObject>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }

                    @Override
                    public void onSuccess2(JSONObject json) {

                        if (!isAdded()) {
                            return;
                        }
                        // The progress label stays visible until the chain ends, and onDestroy
                        // reads it to detect an interrupted upload.
                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadImages("http://resources.contrib-service.example");
                        // Runs right after the chain is started and clears the results of any
                        // earlier chain before the new callbacks store theirs.
                        clearUploadState();
                    }
                });
    }

    /**
     * The first step of a theme submit: it validates the file name and MD5 for the theme, stores
     * the returned token, and starts the same upload chain with another server base.
     */
    private void submitTheme(String fileName) {
        String md5Str = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            File file = new File(filePath);
            md5Str = md5.getMD5(file);
        }

        ServiceRegistry.getDownloadManager().validateThemeTitle(fileName, md5Str,
                McResourceBaseTypeEnums.Script.getCode(), new ValueCallback2<ContributeThemeValidateResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeThemeValidateResult obj) {

                        if (!isAdded()) {
                            return;
                        }

                        if (obj != null) {
                            selbezoToken = obj.selbezoToken;
                        } else {
                            selbezoToken = null;
                        }

                        uploadProgressText.setVisibility(View.VISIBLE);
                        uploadImages("http://uploads.contrib-service.example");
                        clearUploadState();
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }
                });
    }

    /**
     * Resets the three upload result fields so that one chain's results do not carry into the
     * next.
     */
    private void clearUploadState() {
        imageItems = null;
        coverImageItem = null;
        fileItem = null;
    }

    /**
     * The last step of a regular submit, sending all form values with the uploaded cover,
     * screenshots and file. A null resourceId comes from a new form; a set one comes from a loaded
     * record.
     */
    private void submitMapFiles() {
        if (context == null) {
            return;
        }

        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();

        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // If no cover was uploaded, the cover URL is sent as "".
        String coverImageUrl = coverImageItem != null ? coverImageItem.getBigImageUrl() : "";

        String versionCode = "";
        try {
            versionCode = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }

        String versionName = McInstallInfoUtil.getMCVersion(context);

        // The description is passed through collapseNewlines before it is sent.
        String descStr = ContributeHelper.collapseNewlines(descEdit.getText().toString());

        String md5Str = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            File file = new File(filePath);
            md5Str = md5.getMD5(file);
        }

        // fileItem must be set here, because uploadFile calls this only after storing its result.
        ServiceRegistry.getDownloadManager().submitWithImages("", header, selbezoToken, userId,
                versionName == null ? "" : versionName, versionCode, md5Str, resourceId, "",
                String.valueOf(McResourceBaseTypeEnums.Script.getCode()), String.valueOf(attributeId), "",
                nameEdit.getText().toString(), descStr, coverImageUrl,
                Long.toString(fileItem.getObjectSize()), fileItem.getUrl(), imageItems, new ValueCallback2<ContributeSubmitResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult submitResult) {

                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressText.setVisibility(View.GONE);
                        canPublish = true;
                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_mode_success));
                        // From details, the host activity is closed. Otherwise the form and stored
                        // draft are cleared and the review dialog is shown.
                        if (fromDetails) {
                            ((ActivityDetailsActivity) context).finish();
                        } else {
                            clearForm();
                            ContributeHelper.showSubmitReviewDialog(context);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }
                });
    }

    /**
     * The last step of a theme submit. It sends the same form values through updateContribution,
     * using the theme's id and the token from validation.
     */
    private void submitThemeFiles() {
        String coverImageUrl = coverImageItem != null ? coverImageItem.getBigImageUrl() : "";

        String versionCode = "";
        try {
            versionCode = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }

        String versionName = McInstallInfoUtil.getMCVersion(context);

        String descStr = ContributeHelper.collapseNewlines(descEdit.getText().toString());

        String md5Str = "";
        if (!StringUtil.isEmpty(filePath)) {
            MD5 md5 = new MD5();
            File file = new File(filePath);
            md5Str = md5.getMD5(file);
        }
        // The theme submit uses the token returned by validateThemeContribute, decrypted here. It
        // does not use the application's own token. selbezoToken is null when validation returned no
        // object.
        String realSelbezoToken = XorCipher.decrypt(selbezoToken, XorTextUtil.getDecodedText());

        // theme.id is parsed as a long, so it must be a numeric string.
        ServiceRegistry.getDownloadManager().updateContribution(-1L, -1, "", realSelbezoToken, versionName == null ? "" : versionName, versionCode, md5Str,
                Long.parseLong(theme.id), "", String.valueOf(McResourceBaseTypeEnums.Script.getCode()), String.valueOf(attributeId), "",
                nameEdit.getText().toString(), descStr, coverImageUrl, Long.toString(fileItem.getObjectSize()),
                fileItem.getUrl(), imageItems, new ValueCallback2<ContributeSubmitResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult submitResult) {

                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressText.setVisibility(View.GONE);
                        canPublish = true;
                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_mode_success));
                        // Marks the host activity's result as OK before it is finished or the form
                        // is cleared.
                        getActivity().setResult(Activity.RESULT_OK);
                        if (fromDetails) {
                            ((ActivityDetailsActivity) context).finish();
                        } else {
                            clearForm();
                            ContributeHelper.showThanksDialog(context, theme.themeName);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }
                });
    }

    /**
     * Uploads the screenshots at indices 1 to 4 as one batch and stores their items. Then it
     * uploads the cover if any real image exists, otherwise it goes straight to the file.
     * uploadHandler receives progress for this step and the next ones.
     */
    private void uploadImages(String urlHeader) {
        if (context == null) {
            return;
        }

        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getDownloadManager().uploadImageBatch(urlHeader, header, selbezoToken, userId, "2", "2", imagePaths.get(1),
                imagePaths.get(2), imagePaths.get(3), imagePaths.get(4), uploadHandler,
                new ValueCallback2<ContributeUploadImagesResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult result) {

                        if (!isAdded()) {
                            return;
                        }

                        imageItems = result.getDataItems();
                        // After validateInput this count is five, so the cover step runs.
                        if (getImagePaths().size() > 0) {
                            uploadCover(urlHeader);
                        } else {
                            uploadFile(urlHeader);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }
                });
    }

    /**
     * Uploads imagePaths[0] as the cover to the temporary-upload path, keeps the first returned
     * item, and then uploads the file.
     */
    private void uploadCover(String urlHeader) {

        if (context == null) {
            return;
        }
        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        ServiceRegistry.getDownloadManager().uploadImages(urlHeader, header, selbezoToken, userId, "700", "2", imagePaths.get(0),
                uploadHandler, "/pub/app/uploadImagesTemporary", new ValueCallback2<ContributeUploadImagesResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult result) {

                        if (!isAdded()) {
                            return;
                        }

                        // Only the first returned item is used as the cover.
                        coverImageItem = result.getDataItems().get(0);
                        uploadFile(urlHeader);
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }
                });
    }

    /**
     * Uploads the chosen file into a remote directory that depends on whether a theme is set. Then
     * it runs the matching final submit.
     */
    private void uploadFile(String urlHeader) {

        if (context == null) {
            return;
        }

        Map<String, String> header = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String selbezoToken = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        String remoteDir = "mc/contribute/plugin";
        if (theme != null) {
            remoteDir = "mc/collect/plugin";
        }

        ServiceRegistry.getDownloadManager().uploadFile(urlHeader, header, selbezoToken, userId, remoteDir, filePath, uploadHandler,
                new ValueCallback2<ContributeUploadFileResult>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeUploadFileResult result) {

                        if (!isAdded()) {
                            return;
                        }

                        // Only the first returned item is kept, and its size and URL go into the
                        // final submit.
                        fileItem = result.getDataItems().get(0);
                        if (theme != null) {
                            submitThemeFiles();
                        } else {
                            submitMapFiles();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, String msg) {

                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressText.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canPublish = true;
                    }
                });
    }

    /**
     * Receives upload progress as a "x,y" string. Only what == 4 updates the label, formatting x
     * into the running text and appending y with "%". For example "2,45" shows the label for 2
     * followed by "45%".
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (context == null) {
                return;
            }

            int requestCode = msg.what;
            String data = (String) msg.obj;
            String[] reqData = data.split(",");
            if (requestCode == 4) {
                uploadProgressText.setText(getResources().getString(R.string.contribute_upload_running, reqData[0])
                        + reqData[1] + "%");
            }
        }
    };

    /**
     * Opens the preview for the real images only. The chosen position returns as request code 4,
     * and onActivityResult moves that image to the cover slot.
     */
    private void previewImage(int position) {
        ArrayList<String> list = getImagePaths();

        if (position < 0 || position > list.size()) {
            return;
        }

        Intent intent = new Intent(context, PreviewImageContributeActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("allfilelist", list);
        intent.putExtra("pickNum", list.size());
        intent.putExtra("filelist", b);
        intent.putExtra("pos", position);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 4);
        } else {
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Opens the image picker with the current real paths and a limit of five. The new list returns
     * as request code 0.
     */
    private void pickImages() {

        Intent intent = new Intent(context, ImgFileListActivity.class);
        Bundle b = new Bundle();
        b.putStringArrayList("filelist", getImagePaths());
        intent.putExtra("filelist", b);
        intent.putExtra("pickNum", 5);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, 0);
        } else {
            startActivityForResult(intent, 0);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageHolder iholder = (ImageHolder) holder;

            bindImage(iholder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);

            ImageHolder holder = new ImageHolder(convertView);

            return holder;
        }

        /**
         * Slot 0 always shows the cover flag. "-2" shows an empty frame, "-1" opens the picker,
         * and a real image shows its thumbnail with a remove button.
         */
        public void bindImage(final ImageHolder holder, final int position) {
            final String path = imagePaths.get(position);
            if (position == 0) {
                holder.coverFlag.setVisibility(View.VISIBLE);
            } else {
                holder.coverFlag.setVisibility(View.GONE);
            }

            if (path.equals("-2")) {
                holder.imageView.setScaleType(ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line_tmp);
                holder.removeButton.setVisibility(View.GONE);
            } else if (path.equals("-1")) {// 添加图片按钮
                holder.imageView.setScaleType(ScaleType.FIT_XY);
                holder.imageView.setImageResource(R.drawable.contribute_cover_line);
                holder.imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickImages();
                    }
                });
                holder.removeButton.setVisibility(View.GONE);
            } else {
                holder.imageView.setScaleType(ScaleType.CENTER_CROP);
                if (path.startsWith("http")) {
                    ImageLoader.displayImage(getActivity(), path, holder.imageView);
                } else {
                    // inJustDecodeBounds reads only the image size, without loading pixels, to get
                    // the aspect ratio.
                    Options o = new Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, o);
                    int width = o.outWidth;
                    int height = o.outHeight;

                    // If the file cannot be decoded, no thumbnail or preview tap is set, but the
                    // remove button is still shown.
                    if (width > 0 && height > 0) {
                        int defaultWidth = DisplayUtil.dip2px(context, 100);
                        // The second size keeps the width/height ratio. For example an 800×400
                        // image with 100dp = 200px gives 200 × 2 = 400.
                        int defaultHeight = (int) (defaultWidth * ((float) width / height));

                        ImageLoader.displayFileFlagged(getActivity(), new File(path), holder.imageView, defaultHeight, defaultWidth,
                                true, null);

                        holder.imageView.setOnClickListener(new OnClickListener() {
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

                            // Removing shifts the later entries left, and padImageSlots adds a
                            // marker at the end. For example removing b from [a, b, c, d, e] gives
                            // [a, c, d, e, -1].
                            imagePaths.remove(position);
                            padImageSlots();
                            imageAdapter.notifyDataSetChanged();
                            updateCountLabel();
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder {

        public ImageButton removeButton;

        public ImageView imageView;

        public ImageView coverFlag;

        public ImageHolder(View convertView) {
            super(convertView);
            if (convertView != null) {

                imageView = (ImageView) convertView.findViewById(R.id.image);

                removeButton = (ImageButton) convertView.findViewById(R.id.btn_remove);

                coverFlag = (ImageView) convertView.findViewById(R.id.cover_image_flag);
            }
        }

    }

    /**
     * Returns a new list holding only the real entries of imagePaths, local paths and URLs, in
     * their order.
     */
    private ArrayList<String> getImagePaths() {
        ArrayList<String> list = new ArrayList<String>();
        for (String path : imagePaths) {
            if (!path.equals("-2") && !path.equals("-1")) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Appends markers until there are five entries: one "-1" add button if none is present, then
     * "-2" slots. A list with five real images gets no add button.
     */
    private void padImageSlots() {
        for (int i = imagePaths.size(); i < 5; i = imagePaths.size()) {

            if (imagePaths.contains("-1")) {
                imagePaths.add("-2");
            } else {
                imagePaths.add("-1");
            }
        }
    }

    public void updateCountLabel() {
        // Shows the real image count out of five, for example "(3/5)".
        coverCountText.setText(getString(R.string.contribute_map_screenshot, "(" + getImagePaths().size() + "/5)"));
    }

    private void setMapTypeLabel(String string) {
        // null shows the prompt text in the hint colour. A name is shown in the selected colour.
        if (string == null) {
            mapTypeText.setText(getResources().getString(R.string.contribute_choose_mode_type));
            mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeText.setText(string);
            mapTypeText.setTextColor(Color.parseColor("#724719"));
        }
    }

    // onResume时刷新图片,判断是否还在sd卡中
    private void refreshImages() {
        // Walks the list backwards so that removals do not shift entries not yet visited. URLs and
        // markers are never removed.
        for (int i = imagePaths.size() - 1; i >= 0; i--) {
            String item = imagePaths.get(i);
            if (!item.equals("-1") && !item.equals("-2") && !item.startsWith("http")) {
                try {
                    File file = new File(item);
                    if (!file.exists()) {
                        imagePaths.remove(item);
                    }
                } catch (Exception e) {
                }

            }
        }

        padImageSlots();

        imageAdapter.notifyDataSetChanged();
    }
}
