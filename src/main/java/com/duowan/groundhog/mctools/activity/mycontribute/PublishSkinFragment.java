/*
 * Runs a form for contributing a skin: the user enters a title, picks a type from a list the
 * server supplies, writes a description, chooses a PNG skin file and a cover image, then
 * publishes. A new form restores a locally saved draft, while a form opened from a details screen
 * fetches the existing record and shows its review state and feedback. Publishing is a chain of
 * asynchronous calls in which each success callback starts the next step: a server check of the
 * name and file MD5, an optional cover upload, the skin file upload, then a final submit. The
 * plain and theme paths differ only in the check call, upload base, bucket and final submit call.
 * The canSubmit flag blocks a second publish until a chain ends, and new-form drafts are saved
 * when the fragment is hidden or destroyed.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinPreviewLauncher;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.apiutil.MD5;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeFileItem;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeResource;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.DataResource;
import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeCheckAuthResult;
import com.selbezo.model.result.ContributeDetailsResult;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.model.result.ContributeThemeDetailsResult;
import com.selbezo.model.result.ContributeUploadFileResult;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.pesdk.util.McInstallInfoUtil;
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
 * 贡献皮肤表单Fragment
 */
public class PublishSkinFragment extends BaseLoadingFragment implements OnClickListener,
        ValueCallback2<ContributeDetailsResult> {
    /**
     * Set to the host activity in onActivityCreated and set to null in onDestroy; the submit and
     * upload methods and the progress handler return early when it is null, so nothing touches a
     * torn-down activity through them.
     */
    private Context context;
    private EditText titleEdit; // 皮肤名称
    private EditText descEdit; // 详细描述
    private LinearLayout connectLayout;
    private TextView mapTypeView; // 皮肤类别
    private TextView connectDescView; // 网络连接提示
    private TextView detailsTipsView; // 详情提示
    private TextView fileNameView; // 皮肤文件名
    private TextView fileTipsView; // 皮肤文件选择提示
    private TextView titleLengthView; // 皮肤名称提示
    private TextView descLengthView; // 描述提示
    private TextView uploadProgressView; // 上传提示
    private TextView coverCountView;
    private TextView resourceIdView; // 皮肤ID
    /**
     * Shows the review opinion of an existing record, or a default tip when the server sent a
     * blank one.
     */
    private TextView resourceOpinionView; // 反馈信息
    /**
     * One dialog instance is shared by the type picker and the file source picker; each sets its
     * own content view just before show, so whichever opened last decides what it holds.
     */
    private Dialog dialog; // 弹出框
    private ImageView copyrightView; // 版权
    private ImageView resourceStateView; // 状态图标
    private View feedbackLayout; // 反馈框
    private View detailsTipsLayout; // 详情提示布局
    private ImageView coverImageView; // 封面图
    private ImageView coverDeleteView; // 封面删除按钮

    /**
     * When true and opened from details, the record is loaded through the theme details call
     * instead of the plain details call, and the waiting-position views stay hidden.
     */
    private boolean isThemeMode; // 是否为主题模式
    /**
     * Non-null only when built with the two-argument constructor; it selects the theme validate
     * and bind calls at publish time and the collect bucket for the file upload.
     */
    private ContributeTheme theme; // 所属主题

    /**
     * Id of the record being edited; set by the constructor, overwritten from the fetched record,
     * passed to the plain submit call and cleared by resetForm.
     */
    private String resourceId;
    /**
     * An empty string means no cover chosen: validateForm rejects that and updateCoverCount shows
     * 0/1. Filled from the crop result or from the preview generated out of a picked skin file.
     */
    private String coverPath; // 封面文件路径
    /**
     * Filled from picker results or the draft; checkSkinFile replaces a rejected or null value
     * with an empty string, and resetForm sets it to null, so readers test both null and empty.
     */
    private String skinFilePath; // 皮肤文件路径
    /**
     * When true, the draft is neither restored nor saved, the record is fetched instead, and a
     * successful publish finishes the host activity.
     */
    private boolean fromDetails; // 是否从详情页调过来的
    /**
     * Only used inside the waiting-position text for records with status 1 or 10, after going
     * through FileSizeFormatUtil.roundUpSize.
     */
    private int waitIndex; // 审核等待的位置
    /**
     * Decoded only while restoring a draft cover, and recycled in onDestroy when non-null.
     */
    private Bitmap coverBitmap;
    private boolean copyrightChecked = true; // 版权校验
    /**
     * Shared type list: setMapTypes replaces its contents, not the reference, so the list handed
     * to the dialog adapter is the same object; each item's checked flag marks the current choice.
     */
    private ArrayList<MapTypeDataItem> mapTypes = new ArrayList<MapTypeDataItem>();

    private ScrollView scrollView;
    private ContributeCallback callback;
    /**
     * -1 means no type chosen; validateForm rejects that, and the draft stores this id in the
     * item's count field.
     */
    private int mapTypeId = -1; // 皮肤类别Id
    /**
     * Result of the cover upload; read by both publish methods, which send an empty image URL when
     * it is null.
     */
    private ContributeImageItem coverImageItem; // 封面图
    /**
     * Result of the skin file upload; the publish methods read its size and URL, so they must only
     * run after the file upload succeeded.
     */
    private ContributeFileItem skinFileItem; // 皮肤文件
    /**
     * Set from the theme validate result and passed through XorCipher.decrypt before the theme
     * bind call.
     */
    private String uploadToken; // 上传Token
    /**
     * Cleared when a publish chain starts and set back to true by each failure callback and by the
     * final success, so a second tap in between only shows a wait toast.
     */
    private boolean canSubmit = true;

    /**
     * The first visible hint is skipped, so reloadDraft only runs when the user comes back to an
     * already shown page.
     */
    private boolean firstHint = true;

    /**
     * Leaves callback, resourceId and theme null and fromDetails false, so the fragment opens as a
     * new form backed by the draft.
     */
    public PublishSkinFragment() {
    }

    /**
     * 构造
     * @param c 回调
     * @param resourceId 资源Id（编辑模式）
     * @param index 位置，只在审核中的列表中传
     * @param fromMapDetails 是否从详情页发起
     * @param isThemeMode 是否为主题模式
     */
    public PublishSkinFragment(ContributeCallback c, String resourceId, int index, boolean fromMapDetails, boolean isThemeMode) {
        // Used when editing an existing contribution; the callback receives the submit count shown
        // for a pending record.
        this.callback = c;
        this.resourceId = resourceId;
        this.fromDetails = fromMapDetails;
        this.waitIndex = index;
        this.isThemeMode = isThemeMode;
    }

    /**
     * 构造
     * @param theme 主题
     * @param drawableRes 分类数据，可为空
     */
    public PublishSkinFragment(ContributeTheme theme, List<MapTypeDataItem> drawableRes) {
        // Theme entry point: fromDetails stays false, so the form starts from the draft; preloaded
        // types make onActivityCreated skip the type request because the list is not empty.
        this.theme = theme;
        if (drawableRes != null) {
            setMapTypes(drawableRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the root's layout attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.mycontribute_publish_skin_fragment_include, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view exists by now; context must be set before initViews, because restoreDraft reads
        // the draft and shows toasts through it.
        super.onActivityCreated(savedInstanceState);

        this.context = getActivity();

        initViews();
        dialog = new Dialog(context, R.style.loading_dialog);
        connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
        connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
        // Retry button for the offline banner: it checks the network again, hides the banner and
        // repeats the same loads as the first entry, requesting types only while the list is still
        // empty.
        getView().findViewById(R.id.btn_conect).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetToolUtil.isNetworkAvailable(context)) {
                    showNetError();
                } else {
                    connectLayout.setVisibility(View.GONE);

                    if (fromDetails) {
                        showLoading();
                        // Theme records carry their type inside the fetched record, so no type
                        // request is made on this path.
                        if (isThemeMode) {
                            loadThemeDetails();
                        } else {
                            loadDetails();
                            if (mapTypes.size() == 0) {
                                checkAuth();
                            }
                        }

                    } else if (mapTypes.size() == 0) {
                        checkAuth();
                    }
                }
            }
        });

        // A new form restores its draft in initViews and fetches the type list here when none was
        // passed in.
        if (fromDetails)// 从详情页面发起
        {
            // With no network, nothing is requested; the banner and retry button are shown with
            // the no-connection text instead.
            if (NetToolUtil.isNetworkAvailable(context)) {
                showLoading();
                if (isThemeMode) {
                    loadThemeDetails();
                } else {
                    // Both requests run at once and may finish in either order; if the details
                    // arrive first, the later type result reapplies the saved mapTypeId through
                    // refreshMapType.
                    checkAuth();
                    loadDetails();
                }
            } else {
                connectLayout.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                if (connectDescView != null) {
                    connectDescView.setText(context.getResources().getString(R.string.no_wifi_map));
                }
            }
        } else if (mapTypes.size() == 0) {
            // A new form with no preloaded types asks the server for the list, which also performs
            // the permission check.
            checkAuth();
        }
    }

    /**
     * 权限验证，获取皮肤类别
     */
    private void checkAuth() {
        // Sends the request headers, device token, user id, the skin base type code and this app's
        // versionCode; the loading view stays up until a callback hides it.
        showLoading();
        Map<String, String> signMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String versionCode = "";
        try {
            // If the package lookup throws, the version is sent as an empty string rather than
            // aborting the check.
            versionCode = String.valueOf(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
        } catch (Exception e) {
        }

        ServiceRegistry.getDownloadManager().checkAuth(signMap, deviceId, userId, McResourceBaseTypeEnums.Skin.getCode(),
                versionCode, new ValueCallback2<ContributeCheckAuthResult>() {
                    @Override
                    public boolean isCancelled() {
                        // A fragment no longer attached reports itself cancelled so the result is
                        // dropped; the callbacks test isAdded again before touching views.
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeCheckAuthResult result) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        if (result.getTypes() != null) {
                            // Types are only filled when none are held yet, so a list from the
                            // constructor or an earlier reply is not replaced; refreshMapType then
                            // marks and shows the saved type.
                            if (mapTypes.size() == 0) {
                                setMapTypes(result.getTypes());
                                refreshMapType();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();

                        // The server message is shown both as a toast and in the retry banner, so
                        // the user can try again from there.
                        ToastUtil.showToast(context, msg);
                        connectLayout.setVisibility(View.VISIBLE);
                        getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
                        if (connectDescView != null) {
                            connectDescView.setText(msg);
                        }
                    }
                });
    }

    /**
     * 载入资源详细信息
     */
    private void loadDetails() {
        // This fragment itself is the callback, so the reply lands in its own onSuccess2 and
        // onFailure below.
        Map<String, String> signMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().fetchDetails(signMap, deviceId, userId, resourceId, this);
    }

    /**
     * 载入主题详细信息
     */
    private void loadThemeDetails() {
        // The theme details request sends only the resource id, without headers, token or user id.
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
                if (result != null) {
                    // The theme reply carries a single resource, shown through the theme variant
                    // of the form filler.
                    showThemeResource(result.resources);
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
     * Looks up every view and wires listeners; it must run before anything writes to these fields,
     * which is why onActivityCreated calls it first.
     */
    private void initViews() {
        coverCountView = (TextView) getView().findViewById(R.id.cover_image_num);
        descLengthView = (TextView) getView().findViewById(R.id.length_tips);
        titleLengthView = (TextView) getView().findViewById(R.id.name_length_tips);

        detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
        detailsTipsView = (TextView) getView().findViewById(R.id.details_tips);

        copyrightView = (ImageView) getView().findViewById(R.id.copyright_iv);
        copyrightView.setOnClickListener(this);
        getView().findViewById(R.id.publish_bt).setOnClickListener(this);

        titleEdit = (EditText) getView().findViewById(R.id.edit_skin_title);
        descEdit = (EditText) getView().findViewById(R.id.edit_map_desc);
        mapTypeView = (TextView) getView().findViewById(R.id.map_type_tv);
        uploadProgressView = (TextView) getView().findViewById(R.id.upload_progress);

        mapTypeView.setOnClickListener(this);
        getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);

        getView().findViewById(R.id.click_look).setOnClickListener(this);

        // The watchers keep the character counters under each box in step with the text, including
        // text set from code.
        titleEdit.addTextChangedListener(titleWatcher);
        titleEdit.setOnFocusChangeListener(focusListener);
        descEdit.addTextChangedListener(descWatcher);
        descEdit.setOnFocusChangeListener(focusListener);

        scrollView = (ScrollView) getView().findViewById(R.id.scrollview);

        resourceIdView = (TextView) getView().findViewById(R.id.resource_id);
        resourceOpinionView = (TextView) getView().findViewById(R.id.resource_opinion);
        resourceStateView = (ImageView) getView().findViewById(R.id.resource_state);
        feedbackLayout = getView().findViewById(R.id.feedback_layout);
        // Hidden until a record from the server is shown; saveDraft checks this visibility so a
        // form showing a server record is never saved as the draft.
        feedbackLayout.setVisibility(View.GONE);
        // 绑定事件
        (getView().findViewById(R.id.c_file_add)).setOnClickListener(this);
        // 皮肤文件名称
        fileNameView = (TextView) getView().findViewById(R.id.c_file_name);
        fileTipsView = (TextView) getView().findViewById(R.id.c_file_tips);

        // 封面
        coverImageView = (ImageView) getView().findViewById(R.id.image_cover);
        coverDeleteView = (ImageView) getView().findViewById(R.id.image_cover_del);
        coverImageView.setOnClickListener(this);
        coverDeleteView.setOnClickListener(this);

        // Only a new form restores the draft; a details form is filled later from the server
        // reply.
        if (!fromDetails) {
            restoreDraft();
        }

        // Does nothing while the type list is empty; the type request calls it again once types
        // arrive.
        refreshMapType();
    }

    /**
     * Draft fields are reused under other names: count holds the type id, name the title, path the
     * description, type the cover path and text the skin file path. Always returns true.
     */
    private boolean restoreDraft() {
        ContributeItem item = ContributeHelper.loadSkinInfo(context);

        // The saved type id is applied before the type list may have arrived; refreshMapType
        // reapplies it later, and an id missing from the list shows the prompt text.
        mapTypeId = item.getCount();

        titleEdit.setText(item.getName());
        if (mapTypeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(getTypeName2(mapTypeId));
            checkMapType(mapTypeId);
        }
        descEdit.setText(item.getPath());
        coverPath = item.getType();
        skinFilePath = item.getText();

        // A non-empty saved cover path shows the delete button; the bitmap is decoded only if the
        // file still exists, and a decoding exception is swallowed.
        if (!"".equals(coverPath)) {
            try {
                File f = new File(coverPath);
                if (f.exists()) {
                    coverBitmap = BitmapFactory.decodeFile(coverPath);
                }
            } catch (Exception e) {
            }
            coverImageView.setImageBitmap(coverBitmap);
            coverDeleteView.setVisibility(View.VISIBLE);
        }
        if (!"".equals(skinFilePath)) {
            // The saved skin path is checked again, so a file that was deleted or renamed since
            // the draft was saved is cleared with a toast.
            checkSkinFile();
        }
        // Restoring sets coverPath but not the counter, so the 0/1 or 1/1 text is refreshed here.
        updateCoverCount();
        return true;
    }

    /**
     * 显示资源信息
     * @param r
     */
    private void showResource(DataResource r) {
        // Scrolls to the top so the feedback box with the record id and review opinion is in view.
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String opinion = "";
        String verifyOpinion = r.getVerifyOpinion();
        if (verifyOpinion == null || verifyOpinion.trim().equals("")) {
            opinion = getResources().getString(R.string.contribute_auth_state_tips);
        } else {
            opinion = verifyOpinion;
        }
        resourceOpinionView.setText(opinion);
        resourceIdView.setText(getResources().getString(R.string.contribute_id) + r.getId());
        this.resourceId = String.valueOf(r.getId());

        // Only the pending status forwards this submit count to the callback.
        int count = r.submitCount;
        int stateRid = R.drawable.contribute_preview;
        // 审核状态
        int state = r.getVerifyStatus();
        // Status decides both the icon and how the cover and file are shown: -1 clears the file
        // and cover so new ones must be chosen, 8 loads a relative cover from a different base
        // address than the others, and 1 and 10 also show the waiting position. Any other value
        // keeps the preview icon and leaves cover and file untouched.
        switch (state) {
            case -1:// 审核未通过
                applyCover(r, true, "http://res.cdn.example/temp");
                stateRid = R.drawable.contribute_result_nopass;
                break;
            case 1:// 待审核
                if (callback != null) {
                    callback.onSubmitCount(count);
                }
                applyCover(r, false, "http://res.cdn.example/temp");
                TextView waitingPosView = (TextView) getView().findViewById(R.id.waiting_pos);
                // The template receives waitIndex through roundUpSize and the skin label; in theme
                // mode the line and its divider are hidden.
                waitingPosView.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                        FileSizeFormatUtil.roundUpSize(waitIndex), getResources().getString(R.string.label_skin)));
                waitingPosView.setVisibility(isThemeMode ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(isThemeMode ? View.GONE : View.VISIBLE);
                break;
            case 8:// 审核通过
                applyCover(r, false, "http://img.cdn.example");
                stateRid = R.drawable.contribute_result_pass;
                break;
            case 9:// 已锁定
                applyCover(r, false, "http://res.cdn.example/temp");
                stateRid = R.drawable.contribute_result_lock;
                break;
            case 10:// 审核中
                stateRid = R.drawable.contribute_review;
                applyCover(r, false, "http://res.cdn.example/temp");
                TextView waitingView = (TextView) getView().findViewById(R.id.waiting_pos);
                waitingView.setText(context.getResources().getString(R.string.contribute_waiting_pos,
                        FileSizeFormatUtil.roundUpSize(waitIndex), getResources().getString(R.string.label_skin)));
                waitingView.setVisibility(isThemeMode ? View.GONE : View.VISIBLE);
                getView().findViewById(R.id.last_line).setVisibility(isThemeMode ? View.GONE : View.VISIBLE);
                break;
        }
        resourceStateView.setImageResource(stateRid);
        // An icon is chosen for each status, but the view itself is left hidden.
        resourceStateView.setVisibility(View.GONE);

        titleEdit.setText(r.getTitle());
        // The type id is stored before the list is marked, so a type list that arrives later can
        // still mark it through refreshMapType.
        mapTypeId = r.getMcType().getId(); // 保存类别ID
        setMapTypeText(r.getMcType().getTypeName());
        checkMapType(r.getMcType().getId());
        descEdit.setText(r.getDescription());

        // Every branch above clears coverPath, so the counter shows 0/1 after a record is shown.
        updateCoverCount();
    }

    /**
     * 显示主题下的资源信息
     * 
     * @param r
     */
    private void showThemeResource(ContributeThemeResource r) {
        // Unlike showResource, the waiting position is always hidden, no submit count is reported,
        // and every listed status keeps the server file and cover through applyThemeCover.
        scrollView.scrollTo(0, 0);
        feedbackLayout.setVisibility(View.VISIBLE);
        String opinion;
        String verifyOpinion = r.verifyOpinion;
        if (verifyOpinion == null || verifyOpinion.trim().equals("")) {
            opinion = getResources().getString(R.string.contribute_auth_state_tips);
        } else {
            opinion = verifyOpinion;
        }
        resourceOpinionView.setText(opinion);
        resourceIdView.setText(getResources().getString(R.string.contribute_id) + r.id);
        this.resourceId = String.valueOf(r.id);

        getView().findViewById(R.id.waiting_pos).setVisibility(View.GONE);
        getView().findViewById(R.id.last_line).setVisibility(View.GONE);

        int stateRid = R.drawable.contribute_preview;
        // 审核状态
        int state = r.verifyStatus;
        switch (state) {
            case -1:// 审核未通过
                applyThemeCover(r, "http://upload.cdn.example/temp");
                stateRid = R.drawable.contribute_result_nopass;
                break;
            case 1:// 待审核
                applyThemeCover(r, "http://upload.cdn.example/temp");
                break;
            case 8:// 审核通过
                applyThemeCover(r, "http://img.cdn.example");
                stateRid = R.drawable.contribute_result_pass;
                break;
            case 9:// 已锁定
                applyThemeCover(r, "http://upload.cdn.example/temp");
                stateRid = R.drawable.contribute_result_lock;
                break;
            case 10:// 审核中
                stateRid = R.drawable.contribute_review;
                applyThemeCover(r, "http://upload.cdn.example/temp");
                break;
        }
        resourceStateView.setImageResource(stateRid);
        resourceStateView.setVisibility(View.GONE);

        mapTypeId = r.mcType.getId(); // 保存类别ID
        titleEdit.setText(r.title);
        setMapTypeText(r.mcType.getTypeName());
        checkMapType(r.mcType.getId());
        descEdit.setText(r.description);

        updateCoverCount();
    }

    /**
     * A rejected record drops the file and cover so the user must choose both again; otherwise the
     * server cover and file name are shown under the can-not-edit tip. A relative cover URL is
     * joined to cdn, so "a/b.jpg" becomes cdn followed by "a/b.jpg", while one starting with
     * "http" is loaded as is.
     */
    private void applyCover(DataResource r, boolean rejected, String cdn) {
        if (rejected) {
            detailsTipsLayout.setVisibility(View.GONE);

            fileNameView.setVisibility(View.GONE);
            fileTipsView.setVisibility(View.VISIBLE);
            this.skinFilePath = null;

            coverPath = "";
            coverImageView.setImageResource(R.drawable.contribute_cover_line);
            coverDeleteView.setVisibility(View.GONE);
        } else {
            detailsTipsView.setText(R.string.contribute_can_not_edit_tips);
            detailsTipsLayout.setEnabled(true);
            detailsTipsLayout.setVisibility(View.VISIBLE);

            // coverPath is emptied even when a server cover is displayed, so validateForm still
            // asks for a local cover before any new publish.
            coverPath = "";

            String coverUrl = r.getCoverImage();
            if (coverUrl == null || coverUrl.trim().equals("")) {
                coverImageView.setImageResource(R.drawable.contribute_cover_line);
                coverDeleteView.setVisibility(View.GONE);
            } else {
                if (coverUrl.startsWith("http")) {
                    ImageLoader.displayImage(context, coverUrl, coverImageView);
                } else {
                    ImageLoader.displayImage(context, cdn + coverUrl, coverImageView);
                }
                coverDeleteView.setVisibility(View.VISIBLE);
            }

            fileTipsView.setVisibility(View.GONE);

            String url = r.getAddress();
            if (url != null && !url.trim().equals("")) {
                // Keeps the text after the last slash: "x/y/skin.png" gives "skin.png"; with no
                // slash, lastIndexOf returns -1 and the whole string is kept.
                fileNameView.setText(url.substring(url.lastIndexOf("/") + 1));
            }
            fileNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display as the non-rejected branch of applyCover, with the theme tip text; there is no
     * path that clears the file.
     */
    private void applyThemeCover(ContributeThemeResource r, String cdn) {
        detailsTipsView.setText(R.string.contribute_theme_can_not_edit_tips);
        detailsTipsLayout.setEnabled(true);
        detailsTipsLayout.setVisibility(View.VISIBLE);
        coverPath = "";

        String coverUrl = r.coverImage;
        if (coverUrl == null || coverUrl.trim().equals("")) {
            coverImageView.setImageResource(R.drawable.contribute_cover_line);
            coverDeleteView.setVisibility(View.GONE);
        } else {
            if (coverUrl.startsWith("http")) {
                ImageLoader.displayImage(context, coverUrl, coverImageView);
            } else {
                ImageLoader.displayImage(context, cdn + coverUrl, coverImageView);
            }
            coverDeleteView.setVisibility(View.VISIBLE);
        }

        fileTipsView.setVisibility(View.GONE);

        String url = r.address;
        if (url != null && !url.trim().equals("")) {
            fileNameView.setText(url.substring(url.lastIndexOf("/") + 1));
        }
        fileNameView.setVisibility(View.VISIBLE);
    }

    /*
     * 重置表单
     */
    private void resetForm() {
        // 滚动到顶部
        scrollView.scrollTo(0, 0);
        // Runs after a successful publish of a new form: it empties every field and also deletes
        // the saved draft, so the next visit starts blank.
        titleEdit.setText("");
        descEdit.setText("");
        fileNameView.setVisibility(View.GONE);
        fileTipsView.setVisibility(View.VISIBLE);
        skinFilePath = null;
        // 清除草稿
        ContributeHelper.clearSkinInfo(context);
        resourceId = null;
        // An empty string, not null, keeps the no-cover convention that validateForm and
        // updateCoverCount rely on.
        coverPath = "";

        mapTypeId = -1;
        setMapTypeText(null);
        coverImageView.setImageResource(R.drawable.contribute_cover_line);
        coverDeleteView.setVisibility(View.GONE);

        updateCoverCount();
    }

    @SuppressWarnings({
            "deprecation", "unchecked"
    })
    private void showMapTypeDialog() {
        // Builds a list of the shared types; picking one unchecks all, checks the chosen item,
        // stores its id and shows its name, then closes the dialog.
        LayoutInflater inflater = LayoutInflater.from(context);
        View menuView = inflater.inflate(R.layout.contribute_map_type_list, null);
        ListView lv = (ListView) menuView.findViewById(R.id.listview);
        MapTypeAdapter2 adapter = new MapTypeAdapter2(context, mapTypes);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (MapTypeDataItem item : mapTypes) {
                    item.setChecked(false);
                }
                mapTypes.get(position).setChecked(true);
                dialog.dismiss();
                mapTypeId = mapTypes.get(position).getId();
                setMapTypeText(mapTypes.get(position).getTypeName());
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The dialog height is fixed at 450 dp, converted to pixels through
        // ContributeHelper.dpToPx.
        dialog.setContentView(menuView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ContributeHelper.dpToPx(
                context, 450.0F)));

        dialog.show();
    }

    /**
     * 显示图片选择对话框（用于选择皮肤图片）
     */
    private void showImageSourceDialog() {
        // Offers three sources: the first two return a "path" extra under request code 3, the
        // gallery returns a "filelist" bundle under request code 4. A nested fragment starts them
        // on its parent, so Android delivers the result to the parent's onActivityResult.
        View chooseView = LayoutInflater.from(context).inflate(R.layout.contribute_choose_map_type_dialog, null);
        // 从游戏仓库中选择
        TextView t1 = (TextView) chooseView.findViewById(R.id.from_game);
        t1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(context, "publish_skin_from_my_resource", null);
                Intent intent = new Intent(context, FolderSelectActivity.class);
                intent.putExtra("type", 1);
                // The current skin path is passed along, and may be null or empty when none is
                // chosen.
                intent.putExtra("path", skinFilePath);

                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 3);
                } else {
                    startActivityForResult(intent, 3);
                }

                dialog.dismiss();
            }
        });
        // 从磁盘
        TextView t2 = (TextView) chooseView.findViewById(R.id.from_folder);
        t2.setText(getResources().getString(R.string.contribute_file_choose_skin_png));
        t2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(context, "publish_skin_from_others", null);
                Intent intent = new Intent(context, FolderSelectNativeActivity.class);
                intent.putExtra("type", 1);

                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 3);
                } else {
                    startActivityForResult(intent, 3);
                }
                dialog.dismiss();
            }
        });
        // 从图库
        TextView t3 = (TextView) chooseView.findViewById(R.id.from_gallery);
        t3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(context, "publish_skin_from_others", null);
                Intent intent = new Intent(context, ImgFileListActivity.class);
                Bundle b = new Bundle();
                // The gallery receives an empty starting list with a pick limit of one, and its
                // result is read back under the same "filelist" key.
                List<String> filePaths = new ArrayList<String>();
                b.putStringArrayList("filelist", (ArrayList<String>) filePaths);
                intent.putExtra("filelist", b);
                intent.putExtra("pickNum", 1);

                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 4);
                } else {
                    startActivityForResult(intent, 4);
                }
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(chooseView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    /**
     * Skipped while no types are loaded, so the prompt text set earlier stays until the list
     * arrives.
     */
    private void refreshMapType() {
        if (mapTypes != null && mapTypes.size() > 0) {
            if (mapTypeId == -1) {
                setMapTypeText(null);
            } else {
                setMapTypeText(getTypeName2(mapTypeId));
                checkMapType(mapTypeId);
            }
        }
    }

    /**
     * Clears and refills the same list object instead of replacing it.
     */
    private void setMapTypes(List<MapTypeDataItem> types) {
        mapTypes.clear();
        mapTypes.addAll(types);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstHint) {
                firstHint = false;
            } else {
                // Coming back to the page reloads title and type from the draft, which another
                // form instance may have written meanwhile.
                reloadDraft();
            }
        } else if (!fromDetails && context != null) {
            saveDraft();
        }
    }

    /**
     * Unchecks every type first, then restores only the title and type; description, cover and
     * file stay as shown. A null draft leaves the form untouched.
     */
    public void reloadDraft() {
        for (MapTypeDataItem item : mapTypes) {
            item.setChecked(false);
        }

        ContributeItem item = ContributeHelper.loadSkinInfo(context);
        if (item == null) {
            return;
        }
        mapTypeId = item.getCount();
        titleEdit.setText(item.getName());
        if (mapTypeId == -1) {
            setMapTypeText(null);
        } else {
            setMapTypeText(getTypeName2(mapTypeId));
            checkMapType(mapTypeId);
        }
    }

    /**
     * 裁减封面图
     * @param uri 图片URI
     */
    private void cropCover(Uri uri) {
        // Asks a crop activity for a 224 by 224 square; the result comes back under request code
        // 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 224);
        intent.putExtra("aspectY", 224);
        intent.putExtra("outputX", 224);
        intent.putExtra("outputY", 224);

        // Above SDK 21 the crop output goes to a fixed file under external storage and is read
        // back from disk; older versions return the bitmap inside the result's "data" extra.
        if (Build.VERSION.SDK_INT > 21) {
            // 新系统上裁剪结果写入外部存储中的文件，不通过Intent返回
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "mctools/user");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            intent.putExtra("output",
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "mctools/user/contribute_skin_cover.jpg")));
            intent.putExtra("return-data", false);
        } else {
            intent.putExtra("return-data", true);
        }

        // Handing the fragment to ContributeHelper lets it start the crop for request code 2.
        ContributeHelper.startCrop(this, intent, 2);

    }

    /**
     * 检查皮肤文件，若通过，显示皮肤文件名
     */
    private void checkSkinFile() {
        // Checks run in order and each failure empties the path and shows a toast: null or empty
        // path, a name not ending in ".png" (case sensitive, so "A.PNG" fails), an image
        // ContributeHelper.isValidSkinImage rejects, then a file name StringUtil.matchesPattern
        // rejects.
        if (skinFilePath == null || skinFilePath.equals("") || !skinFilePath.endsWith(".png")) {
            skinFilePath = "";
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_skin_pic_error_tips));
            return;
        }

        if (ContributeHelper.isValidSkinImage(skinFilePath)) {
            // For "/sdcard/skins/steve.png" the name is "steve.png", which becomes the shown file
            // name and later the name sent to the publish check.
            String name = skinFilePath.substring(skinFilePath.lastIndexOf("/") + 1);

            if (!StringUtil.matchesPattern(name)) {
                ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));

                skinFilePath = "";
                return;
            }

            fileTipsView.setVisibility(View.GONE);
            fileNameView.setText(name);
            fileNameView.setVisibility(View.VISIBLE);
        } else {
            skinFilePath = "";
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_skin_pic_error_tips));
        }
    }

    /**
     * 表单验证
     */
    private boolean validateForm() {
        // Checks stop at the first failure, which shows its own toast; a title of only spaces
        // fails here before the length check below.
        if (titleEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_name_toast));
            return false;
        }

        // With no path chosen, new File("") does not exist, so a missing file gets the same toast
        // as a file that is too large.
        File file = new File(skinFilePath == null ? "" : skinFilePath);
        // 皮肤文件是否存在
        if (!file.exists()) {
            // 不存在
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
            return false;
        } else {
            // 文件大小是否符合要求
            long length = file.length();
            // The limit is 50 × 1024 × 1024 = 52,428,800 bytes, which still fits in an int before
            // widening to long.
            if (length > 50 * 1024 * 1024) {
                ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast));
                return false;
            }
        }

        // 皮肤名称字符是否不少于2
        if (titleEdit.getText().toString().length() < 2) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_char_less_toast));
            return false;
        }

        if (mapTypeId == -1) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_skin_toast));
            return false;
        }
        if (descEdit.getText().toString().trim().equals("")) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_desc_toast));
            return false;
        } else if (descEdit.getText().toString().length() < 20) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_skin_desc_less_toast));
            return false;
        }

        if (!copyrightChecked) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_check_auth_toast));
            return false;
        }

        // A cover is required before publishing, even though the submit path has a branch for
        // publishing without one.
        if (coverPath == null || "".equals(coverPath)) {
            ToastUtil.showToast(context, "您还没有上传封面");
            return false;
        }

        if (skinFilePath == null || "".equals(skinFilePath)) {
            ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_resource_toast));
            return false;
        }

        return true;
    }

    /**
     * Stores the form only while no server record is shown, using the same field mapping that
     * restoreDraft reads back.
     */
    private void saveDraft() {
        if (feedbackLayout.getVisibility() == View.GONE) {
            ContributeItem item = new ContributeItem();
            item.setName(titleEdit.getText().toString());
            item.setCount(mapTypeId);
            item.setPath(descEdit.getText().toString());
            item.setType(coverPath);
            item.setText(skinFilePath);

            ContributeHelper.saveSkinInfo(context, item);
        }
    }

    /**
     * Returns null when the id is not in the list, and setMapTypeText shows the prompt text for
     * null.
     */
    private String getTypeName2(int id) {
        for (MapTypeDataItem item : mapTypes) {
            if (item.getId().intValue() == id) {
                return item.getTypeName();
            }
        }
        return null;
    }

    /**
     * Marks only items whose id equals the given one and clears the rest; -1 clears them all.
     */
    private void checkMapType(int id) {
        for (MapTypeDataItem item : mapTypes) {
            if (item.getId() == id) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

    /**
     * 监听皮肤名EditText
     */
    TextWatcher titleWatcher = new TextWatcher() {
        // Keeps the last text from onTextChanged; the counter switches to the highlight colour
        // only at exactly 20 characters and shows for example "7/20".
        private CharSequence currentText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (currentText.toString().length() == 20) {
                titleLengthView.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                titleLengthView.setTextColor(Color.parseColor("#ddc4a2"));
            }

            String k = titleEdit.getText().toString();
            titleLengthView.setText(k.length() + "/20");
        }
    };
    /**
     * 监听描述EditText
     */
    TextWatcher descWatcher = new TextWatcher() {
        // Same scheme as the title watcher with a maximum of 300, for example "25/300".
        private CharSequence currentText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (currentText.toString().length() == 300) {
                descLengthView.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                descLengthView.setTextColor(Color.parseColor("#ddc4a2"));
            }
            String k = descEdit.getText().toString();
            descLengthView.setText(k.length() + "/300");
        }
    };
    /**
     * 输入框获得焦点时隐藏提示文字并延时弹出键盘，失去焦点时恢复提示文字
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        // The hint is kept in the view's tag while focused and put back on blur, so each edit box
        // must have a hint before it first gains focus.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final EditText view = (EditText) v;
            if (hasFocus) {
                view.setTag(view.getHint().toString());
                view.setHint("");
                final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                // The keyboard is requested 200 ms after focus, from a Timer thread rather than
                // straight away.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        imm.showSoftInput(view, 0);
                    }
                }, 200);
            } else {
                view.setHint(view.getTag().toString());
            }
        }
    };
    /**
     * Scroll offset kept across pause and resume, so the form comes back where the user left it.
     */
    private int scrollY;

    @Override
    public void onPause() {
        scrollY = scrollView.getScrollY();
        super.onPause();
    }

    @Override
    public void onResume() {
        scrollView.scrollTo(0, scrollY);
        super.onResume();
    }

    /**
     * The cover count is either 0/1 or 1/1, since only one cover is kept.
     */
    public void updateCoverCount() {
        if (StringUtil.isEmpty(coverPath)) {
            coverCountView.setText(getString(R.string.contribute_skin_cover, "(0/1)"));
        } else {
            coverCountView.setText(getString(R.string.contribute_skin_cover, "(1/1)"));
        }
    }

    /**
     * Null shows the prompt in the pale colour; a type name is shown in the darker colour.
     */
    private void setMapTypeText(String text) {
        if (text == null) {
            mapTypeView.setText(getResources().getString(R.string.contribute_choose_skin_type));
            mapTypeView.setTextColor(Color.parseColor("#ddc4a2"));
        } else {
            mapTypeView.setText(text);
            mapTypeView.setTextColor(Color.parseColor("#724719"));
        }
    }

    @Override
    public void onDestroy() {
        if (!fromDetails) {
            saveDraft();
        }
        if (coverBitmap != null) {
            coverBitmap.recycle();
        }
        if (uploadProgressView.getVisibility() == View.VISIBLE) {
            ToastUtil.showToast(context, "上传中断，请重新投稿");
        }
        context = null;
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment detached are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
        // 相册选择封面
            case 1: {
                // The picked image URI goes straight into the crop step; a null result means the
                // pick was cancelled.
                if (data == null) {
                    return;
                }
                cropCover(data.getData());
                break;
            }
            // 裁减图片后返回
            case 2: {
                // On the file-output path, a cancel returns at once; a missing output file shows a
                // toast and leaves the switch without updating the count.
                if (Build.VERSION.SDK_INT > 21) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        return;
                    }
                    File cacheFile = new File(Environment.getExternalStorageDirectory(),
                            "mctools/user/contribute_skin_cover.jpg");
                    if (!cacheFile.exists()) {
                        ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
                        break;
                    }

                    Bitmap cacheBmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                    if (cacheBmp == null) {
                        return;
                    }
                    coverPath = cacheFile.getAbsolutePath();
                    coverImageView.setImageBitmap(cacheBmp);
                    coverDeleteView.setVisibility(View.VISIBLE);
                } else if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        if (photo == null) {
                            return;
                        }
                        // The returned bitmap is written to a JPEG by McLauncherUtil and that
                        // file's path becomes the cover.
                        coverPath = McLauncherUtil.saveBitmapAsJpeg(photo, "contribute_skin_cover.jpg")
                                .getAbsolutePath();
                        coverImageView.setImageBitmap(photo);
                        coverDeleteView.setVisibility(View.VISIBLE);
                    }
                }
                updateCoverCount();
                break;
            }
            // 本地文件管理器返回
            case 3: {
                if (data != null) {
                    // checkSkinFile turns a null or rejected path into "", which has no slash, so
                    // the guard below returns before the title is touched.
                    skinFilePath = data.getStringExtra("path");
                    checkSkinFile();

                    // The title is taken from the file name only when a dot follows the last
                    // slash: "/sdcard/a/steve.png" gives "steve", while "/a.b/skin" has its dot
                    // before its last slash and is skipped.
                    if (!skinFilePath.contains("/") || !skinFilePath.contains(".")
                            || skinFilePath.lastIndexOf(".") <= skinFilePath.lastIndexOf("/")) {
                        return;
                    }
                    this.titleEdit.setText(skinFilePath.substring(skinFilePath.lastIndexOf("/") + 1,
                            skinFilePath.lastIndexOf(".")));

                    // A preview rendered from the skin file replaces any existing cover and is
                    // saved as a PNG.
                    Bitmap bitmap = SkinPreviewLauncher.getInstance().loadSkinBitmap(skinFilePath, context);
                    if (bitmap != null) {
                        coverPath = McLauncherUtil.saveBitmapAsPng(bitmap, "contribute_skin_cover.png").getAbsolutePath();
                        coverImageView.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                        coverDeleteView.setVisibility(View.VISIBLE);
                    }
                }
                updateCoverCount();
                break;
            }
            // 图片选择后返回
            case 4: {
                if (data != null) {
                    Bundle b = data.getBundleExtra("filelist");
                    // 如果没有选择皮肤，直接返回
                    if (b == null || b.getStringArrayList("filelist") == null || b.getStringArrayList("filelist").size() < 1) {
                        return;
                    }
                    // Only the first picked path is used, which matches the pick limit of one sent
                    // to the gallery.
                    skinFilePath = b.getStringArrayList("filelist").get(0);
                    checkSkinFile();
                    if (!skinFilePath.contains("/") || !skinFilePath.contains(".")
                            || skinFilePath.lastIndexOf(".") <= skinFilePath.lastIndexOf("/")) {
                        return;
                    }
                    this.titleEdit.setText(skinFilePath.substring(skinFilePath.lastIndexOf("/") + 1,
                            skinFilePath.lastIndexOf(".")));

                    Bitmap bitmap = SkinPreviewLauncher.getInstance().loadSkinBitmap(skinFilePath, context);
                    if (bitmap != null) {
                        coverPath = McLauncherUtil.saveBitmapAsPng(bitmap, "contribute_skin_cover.png").getAbsolutePath();
                        coverImageView.setImageBitmap(BitmapFactory.decodeFile(coverPath));
                        coverDeleteView.setVisibility(View.VISIBLE);
                    }
                }
                updateCoverCount();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 版权声明勾选
            case R.id.copyright_iv:
                if (copyrightChecked) {
                    copyrightChecked = false;
                    copyrightView.setImageResource(R.drawable.check_off);
                } else {
                    copyrightChecked = true;
                    copyrightView.setImageResource(R.drawable.check_on);
                }
                break;

            // 阅读投稿规则
            case R.id.click_look: {
                Intent intent = new Intent(context, WebNormalActivity.class);
                // Opens the submission rules page inside the in-app web activity.
                intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
                startActivity(intent);
            }
                break;

            // 选择封面
            case R.id.image_cover: {
                // Picks an image from the media store; the result returns under request code 1 and
                // goes on to cropping.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                if (getParentFragment() != null) {
                    getParentFragment().startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 1);
                }
            }
                break;

            // 点击添加皮肤文件按钮
            case R.id.c_file_add:
                showImageSourceDialog();
                break;

            // 点击皮肤类别
            case R.id.map_type_tv:
            case R.id.map_type_click_iv:
                showMapTypeDialog();
                break;

            // 点击投稿
            case R.id.publish_bt: {
                // The shown file name, not the title, is sent to the server check; theme forms go
                // through the theme validation call.
                if (validateForm()) {
                    if (canSubmit) {
                        String fileName = fileNameView.getText().toString();
                        if (theme != null) {
                            submitTheme(fileName);
                        } else {
                            submitSkin(fileName);
                        }
                        // Cleared right after the request is sent; the callbacks set it back when
                        // the chain fails or ends.
                        canSubmit = false;
                    } else {
                        ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_waiting_server));
                    }
                }
            }
                break;

            case R.id.image_cover_del: {
                // Removing the cover resets the path to empty, so validateForm will ask for a new
                // one.
                coverImageView.setImageResource(R.drawable.contribute_cover_line);
                coverDeleteView.setVisibility(View.GONE);
                coverPath = "";
                updateCoverCount();
            }
                break;
        }
    }

    /**
     * Failure of the plain details request only shows a toast.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        if (!isAdded()) {
            return;
        }
        ToastUtil.showToast(context, msg);
    }

    @Override
    public boolean isCancelled() {
        return !isAdded();
    }

    @Override
    public void onSuccess2(ContributeDetailsResult result) {
        if (!isAdded()) {
            return;
        }
        hideLoading();
        if (result != null) {
            showResource(result.getResources());
        }
    }

    /**
     * 提交皮肤，首先向服务器校验文件
     */
    private void submitSkin(String name) {
        // Sends the name and the MD5 of the skin file for a server check before anything is
        // uploaded; an empty path sends an empty digest.
        if (context == null) {
            return;
        }
        Map<String, String> signMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // 皮肤文件MD5值
        String fileMd5Str = "";
        if (!StringUtil.isEmpty(skinFilePath)) {
            MD5 md5 = new MD5();
            File file = new File(skinFilePath);
            fileMd5Str = md5.getMD5(file);
        }
        ServiceRegistry.getDownloadManager().queryContributeJson(signMap, deviceId, userId, name, fileMd5Str,
                McResourceBaseTypeEnums.Skin.getCode(), new ValueCallback2<JSONObject>() {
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
                    public void onSuccess2(JSONObject result) {
                        if (!isAdded()) return;
                        // The progress text becomes visible here and is hidden again by any later
                        // failure or by the final success.
                        uploadProgressView.setVisibility(View.VISIBLE);
                        if (coverPath != null && !"".equals(coverPath.trim())) {
                            // With a cover, the cover upload goes first and its success starts the
                            // file upload; without one the file upload starts directly.
                            uploadCover("http://res.cdn.example");
                        } else {
                            uploadSkinFile("http://res.cdn.example");
                        }
                        // Clears cover and file records kept from an earlier attempt so they are
                        // not reused by this chain.
                        clearUploadState();
                    }
                });
    }

    /**
     * 提交主题资源
     * @param name
     */
    private void submitTheme(String name) {
        // 皮肤文件MD5值
        String fileMd5Str = "";
        // Theme path: the name and digest go through theme validation, whose reply supplies the
        // upload token used by the final bind call.
        if (!StringUtil.isEmpty(skinFilePath)) {
            MD5 md5 = new MD5();
            File file = new File(skinFilePath);
            fileMd5Str = md5.getMD5(file);
        }
        ServiceRegistry.getDownloadManager().validateThemeTitle(name, fileMd5Str, McResourceBaseTypeEnums.Skin.getCode(),
                new ValueCallback2<ContributeThemeValidateResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeThemeValidateResult result) {
                        if (!isAdded()) {
                            return;
                        }
                        if (result != null) {
                            // A null reply leaves the token null, and the upload chain still
                            // starts.
                            uploadToken = result.selbezoToken;
                        } else {
                            uploadToken = null;
                        }
                        uploadProgressView.setVisibility(View.VISIBLE);
                        if (coverPath != null && !"".equals(coverPath.trim())) {
                            uploadCover("http://upload.cdn.example");
                        } else {
                            uploadSkinFile("http://upload.cdn.example");
                        }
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
                });
    }

    /**
     * Only the upload results are cleared; paths and form fields stay as they are.
     */
    private void clearUploadState() {
        coverImageItem = null;
        skinFileItem = null;
    }

    /**
     * 发布
     */
    private void publishSkin() {
        // Final step of the plain path: sends title, description, type id, file digest, cover URL,
        // file size and file URL together with resourceId.
        if (context == null) {
            return;
        }

        Map<String, String> signMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        String imagesUrl = coverImageItem != null ? coverImageItem.getBigImageUrl() : "";

        // The description is passed through ContributeHelper.collapseNewlines before sending.
        String detail = ContributeHelper.collapseNewlines(descEdit.getText().toString());
        // 皮肤文件MD5值
        String fileMd5Str = "";
        if (!StringUtil.isEmpty(skinFilePath)) {
            MD5 md5 = new MD5();
            File file = new File(skinFilePath);
            fileMd5Str = md5.getMD5(file);
        }

        // A null game version is sent as an empty string.
        String mcVersion = McInstallInfoUtil.getMCVersion(context);
        ServiceRegistry.getDownloadManager().submitWithImages("", signMap, deviceId, userId, mcVersion == null ? "" : mcVersion, "",
                fileMd5Str, resourceId, String.valueOf(mapTypeId),
                String.valueOf(McResourceBaseTypeEnums.Skin.getCode()), "", "", titleEdit.getText().toString(), detail,
                imagesUrl, Long.toString(skinFileItem.getObjectSize()), skinFileItem.getUrl(), null,
                new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressView.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult result) {
                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressView.setVisibility(View.GONE);
                        canSubmit = true;

                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_skin_success));

                        // From a details screen the host activity is cast to
                        // ActivityDetailsActivity and finished; a new form is cleared and the
                        // review dialog shown.
                        if (fromDetails) {
                            ((ActivityDetailsActivity) context).finish();
                        } else {
                            resetForm();
                            ContributeHelper.showSubmitReviewDialog(context);
                        }
                    }
                });
    }

    /**
     * 投稿主题绑定资源
     */
    private void publishThemeSkin() {
        // Final step of the theme path: binds the uploaded file and cover to the theme through the
        // update call, with several fields sent empty.
        String imagesUrl = coverImageItem != null ? coverImageItem.getBigImageUrl() : "";
        String detail = ContributeHelper.collapseNewlines(descEdit.getText().toString());
        // 皮肤文件MD5值
        String fileMd5Str = "";
        if (!StringUtil.isEmpty(skinFilePath)) {
            MD5 md5 = new MD5();
            File file = new File(skinFilePath);
            fileMd5Str = md5.getMD5(file);
        }

        String mcVersion = McInstallInfoUtil.getMCVersion(context);
        String version = mcVersion == null ? "" : mcVersion;
        String index = "";
        String fileName = "";
        String desc = "";
        String renderImage = "";
        String tag = "";
        // The stored upload token is decoded with XorCipher using the key from XorTextUtil before
        // it is sent.
        String token = XorCipher.decrypt(uploadToken, XorTextUtil.getDecodedText());
        // The theme id must be a numeric string; Long.parseLong throws NumberFormatException
        // otherwise.
        long themeId = Long.parseLong(theme.id);
        String title = titleEdit.getText().toString();
        String filesize = Long.toString(skinFileItem.getObjectSize());
        String address = skinFileItem.getUrl();
        List<ContributeImageItem> preVoteId = null;

        ServiceRegistry.getDownloadManager().updateContribution(-1L, -1, index, token, version, fileName, fileMd5Str, themeId,
                String.valueOf(mapTypeId), String.valueOf(McResourceBaseTypeEnums.Skin.getCode()), desc, tag, title,
                detail, imagesUrl, filesize, address, preVoteId, new ValueCallback2<ContributeSubmitResult>() {
                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ContributeSubmitResult result) {
                        if (!isAdded()) {
                            return;
                        }

                        uploadProgressView.setVisibility(View.GONE);
                        canSubmit = true;

                        ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_skin_success));
                        // RESULT_OK is set on the host activity so the screen that opened it can
                        // tell a contribution was bound.
                        getActivity().setResult(Activity.RESULT_OK);
                        if (fromDetails) {
                            ((ActivityDetailsActivity) context).finish();
                        } else {
                            resetForm();
                            ContributeHelper.showThanksDialog(context, theme.themeName);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressView.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }
                });
    }

    /**
     * 上传封面图片
     */
    private void uploadCover(String cdnDomain) {

        // Uploads coverPath with progress reported through progressHandler; the first returned
        // item becomes coverImageItem and the skin file upload follows.
        if (context == null) {
            return;
        }

        Map<String, String> signMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        ServiceRegistry.getDownloadManager().uploadImages(cdnDomain, signMap, deviceId, userId, "701", "2",
                coverPath, progressHandler, "/pub/app/uploadImagesTemporary",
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
                        uploadProgressView.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }

                    @Override
                    public void onSuccess2(ContributeUploadImagesResult result) {
                        if (!isAdded()) {
                            return;
                        }
                        // Only the first item of the upload result is used, matching the single
                        // cover sent.
                        coverImageItem = result.getDataItems().get(0);
                        uploadSkinFile(cdnDomain);
                    }
                });
    }

    /**
     * 上载皮肤文件，完成后提交
     */
    private void uploadSkinFile(String cdnDomain) {

        // Uploads the skin file; on success the first returned item becomes skinFileItem and the
        // publish method matching the theme field runs.
        if (context == null) {
            return;
        }

        Map<String, String> signMap = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String deviceId = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();

        // Plain contributions go to the contribute bucket, theme contributions to the collect
        // bucket.
        String bucket = theme == null ? "mc/contribute/skin" : "mc/collect/skin";
        ServiceRegistry.getDownloadManager().uploadFile(cdnDomain, signMap, deviceId, userId, bucket, skinFilePath, progressHandler,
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
                        skinFileItem = result.getDataItems().get(0);

                        if (theme != null) {
                            publishThemeSkin();
                        } else {
                            publishSkin();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadProgressView.setVisibility(View.GONE);
                        ToastUtil.showToast(context, msg);
                        canSubmit = true;
                    }
                });
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Messages with what equal to 4 carry "name,percent"; for "skin.png,45" the text
     * becomes the running template with "skin.png" followed by "45%". Other values are ignored.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            int what = msg.what;
            // The message object must be a String holding at least two comma-separated parts.
            String[] infos = ((String) msg.obj).split(",");
            if (what == 4) {
                uploadProgressView.setText(getResources().getString(R.string.contribute_upload_running, infos[0])
                        + infos[1] + "%");
            }
        }
    };

}
