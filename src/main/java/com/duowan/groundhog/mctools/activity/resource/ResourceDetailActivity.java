/*
 * Provides the common base for the resource detail screens. Static helpers pick the concrete
 * detail activity for a resource type code and pack its ids into the intent. onCreate reads those
 * ids back from long extras, string extras or a link's query parameters, treating ids at or above
 * 10000000000 as personal works and smaller ones as resources. The favorite and report calls send
 * resourceId when it is positive and personalWorkId otherwise. The share menu is opened for
 * request 101, and its reply starts either the report flow (detail check, image upload,
 * submission) or the delete confirmation. Once a subclass passes the author to bindResource,
 * reward data is fetched and an overlay is added on top of the content.
 */
package com.duowan.groundhog.mctools.activity.resource;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.addon.AddonDetailActivity;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.dialog.ReportResourceDialog;
import com.duowan.groundhog.mctools.activity.expandPack.ExpandPackDetailActivity;
import com.duowan.groundhog.mctools.activity.map.MapDetailActivity;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.plug.PluginDetailActivity;
import com.duowan.groundhog.mctools.activity.reward.RewardDialog;
import com.duowan.groundhog.mctools.activity.reward.RewardRankActivity;
import com.duowan.groundhog.mctools.activity.skin.SkinDetailActivity;
import com.duowan.groundhog.mctools.activity.sound.SoundDetailActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureDetailActivity;
import com.duowan.groundhog.mctools.activity.web.ViewAnimationHelper;
import com.duowan.groundhog.mctools.share.ShareAndMenuActivity;
import com.felipecsl.gifimageview.library.GifImageView;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class ResourceDetailActivity extends BaseActionBarActivity implements View.OnClickListener,RewardDialog.RewardCallback {

    /**
     * Created lazily on the first touch that needs to hide the keyboard, then reused.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Id of a personal work; 0 when the screen shows a resource. The favorite and report calls use
     * it only when resourceId is not positive.
     */
    protected long personalWorkId;//我的作品id
    /**
     * Id of a resource; 0 when unknown. It takes priority over personalWorkId wherever a single
     * target id is needed.
     */
    protected long resourceId;//资源id

    /**
     * Resource type code from McResourceBaseTypeEnums. It defaults to the Map code when no extra
     * or link parameter supplies one.
     */
    protected int resourceType;//资源的类型

    /**
     * Favorite icon; its image is swapped between the pressed and normal drawables whenever the
     * favorite state changes.
     */
    private ImageView favoriteView;

    /**
     * Built on the first successful report pre-check and reused afterwards. It also receives
     * photos picked in other activities through onActivityResult.
     */
    private ReportResourceDialog reportDialog;

    /**
     * Stays null until prepareShare receives a non-null entity, and openShareMenu does nothing
     * while it is null.
     */
    private ShareEntity shareEntity;
    /**
     * 是否已经收藏了
     */
    private boolean favorited;

    /**
     * Set to this activity in onCreate and used as the context for toasts, the DAO and the report
     * dialog.
     */
    protected Context hostContext;

    /**
     * Passed to the share menu as its "delete" extra; false unless a subclass calls setCanDelete.
     */
    private boolean canDelete;

    /**
     * Created on the first delete confirmation and reused, although its content view is inflated
     * again each time.
     */
    private Dialog deleteConfirmDialog;

    /**
     * Author of the shown resource, set by bindResource. The rank screen and the reward dialog
     * depend on it.
     */
    private UserInfo userInfo;
    private ResourceDetailEntity resourceDetail;
    /**
     * Last reward lookup result; it is stored even when incomplete, but the overlay is built only
     * when it carries a tip user.
     */
    private CanBeRewardResult rewardInfo;

    /**
     * Full-screen layer of the reward overlay. It is clickable only while the spread panel is
     * shown, so that a tap outside the panel collapses it.
     */
    private View rewardRootView;
    private View rewardPackedView;
    private View rewardSpreadView;
    /**
     * Stays null until initRewardView runs, which is why onStart and onStop check it first.
     */
    private GifImageView rewardGifView;
    /**
     * True when the local DAO holds an active entry for either id. Reporting is refused while it
     * is false.
     */
    public boolean hasDownloaded = false;

    /**
     * Same as openDetailWithTicket with a ticket of 0, so no ticket extra is added.
     */
    public static void openDetail(Context con, int type, long id) {
        openDetailWithTicket(con, type, id, 0);
    }

    /**
     * Maps the type code to a detail activity and passes the id under one of two keys. For
     * example, id 12345678901 is at or above 10000000000 and goes out as "personalWorkId", while
     * 5678 goes out as "resourceId". An unknown type leaves the intent null and nothing is
     * started.
     */
    public static void openDetailWithTicket(Context con, int type, long id, long ticketEntityId) {
        Intent intent = null;
        if (type == McResourceBaseTypeEnums.Map.getCode()) {
            intent = new Intent(con, MapDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Script.getCode()) {
            intent = new Intent(con, PluginDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Texture.getCode()) {
            intent = new Intent(con, TextureDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Skin.getCode()) {
            intent = new Intent(con, SkinDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Addon.getCode()) {
            intent = new Intent(con, AddonDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
            intent = new Intent(con, ExpandPackDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Sound.getCode()) {
            // The sound screen also gets the id as a string under "detailId", in addition to the
            // long extra added below.
            intent = new Intent(con, SoundDetailActivity.class).putExtra("detailId", String.valueOf(id));
        }
        // A ticket id is attached only when positive; 0 means no ticket.
        if (intent != null && ticketEntityId > 0) {
            intent.putExtra("ticketEntityId", ticketEntityId);
        }
        if (intent != null) {
            intent.putExtra("baseType", type);
            // Expansion packs always use "resourceId", even when the id passes the personal-work
            // threshold.
            if (type == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
                intent.putExtra("resourceId", id);
            } else if (id >= 10000000000L) { //判断是官方id还是我的作品id
                intent.putExtra("personalWorkId", id);
            } else {
                intent.putExtra("resourceId", id);
            }
            con.startActivity(intent);
        }
    }

    /**
     * Unlike openDetailWithTicket, this passes both ids unchanged and supports only map, script,
     * texture, skin and addon types; any other code starts nothing. The result comes back under
     * request code 100, and deleteResource sets RESULT_OK on success.
     */
    public static void openDetailForResult(Activity activity, int type, long personalWorkId, long resourceId) {
        Intent intent = null;
        if (type == McResourceBaseTypeEnums.Map.getCode()) {
            intent = new Intent(activity, MapDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Script.getCode()) {
            intent = new Intent(activity, PluginDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Texture.getCode()) {
            intent = new Intent(activity, TextureDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Skin.getCode()) {
            intent = new Intent(activity, SkinDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Addon.getCode()) {
            intent = new Intent(activity, AddonDetailActivity.class);
        }
        if (intent != null) {
            intent.putExtra("baseType", type);
            intent.putExtra("personalWorkId", personalWorkId);
            intent.putExtra("resourceId", resourceId);
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * Same as openDetailForResult, but the result is delivered to the fragment rather than to its
     * activity.
     */
    public static void openDetailFromFragment(Fragment fragment, int type, long personalWorkId, long resourceId) {
        Intent intent = null;
        if (type == McResourceBaseTypeEnums.Map.getCode()) {
            intent = new Intent(fragment.getActivity(), MapDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Script.getCode()) {
            intent = new Intent(fragment.getActivity(), PluginDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Texture.getCode()) {
            intent = new Intent(fragment.getActivity(), TextureDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Skin.getCode()) {
            intent = new Intent(fragment.getActivity(), SkinDetailActivity.class);
        } else if (type == McResourceBaseTypeEnums.Addon.getCode()) {
            intent = new Intent(fragment.getActivity(), AddonDetailActivity.class);
        }
        if (intent != null) {
            intent.putExtra("baseType", type);
            intent.putExtra("personalWorkId", personalWorkId);
            intent.putExtra("resourceId", resourceId);
            fragment.startActivityForResult(intent, 100);
        }
    }

    /**
     * Builds the public share page address. The debug channel switches to the test prefix, and ids
     * at or above 10000000000 use the personal-work path. For example, id 10000000001 gives prefix
     * + "/perw/share/10000000001.html", while 42 gives prefix + "/resources/share/42.html".
     */
    public static String buildShareUrl(long id) {
        String prex = Constant.SharePrexUrl;
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals(NetToolUtil.debugChannel)) {
            prex = Constant.TestSharePrexUrl;
        }
        String url;
        if (id >= 10000000000L) {//我的作品分享
            String base = "/perw/share/{id}.html";
            String sid = id + "";
            url = prex + base.replace("{id}", sid);
        } else {//其他资源分享
            String base = "/resources/share/{id}.html";
            String sid = id + "";
            url = prex + base.replace("{id}", sid);
        }
        return url;
    }

    /**
     * 举报对话框的回调：先上传图片，再提交举报
     *
     * @see #reportResource()
     */
    ReportResourceDialog.OnReportListener reportListener = new ReportResourceDialog.OnReportListener() {
        // Called by the report dialog with the chosen image path, the remark and the report
        // reason. The image is uploaded first, and submitReport runs only after the upload returns
        // at least one item.
        @Override
        public void onReport(String cachedImageFile, String remark, int report) {
            ToastUtil.showToast(hostContext, "正在举报...");
            String url = "https://upload.example";
            uploadReportImage(url, cachedImageFile, remark, report);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that reach the activity itself are seen here, i.e. those not consumed by a
        // child view. A tap on empty space therefore closes the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A window token is required to hide the keyboard, so nothing is done when no view has
            // focus.
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                if(inputMethodManager ==null) {
                    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostContext = this;

        Intent intent = getIntent();
        // The Map code is the fallback both here and for the string form below, so a missing extra
        // and an explicit Map type are treated the same.
        resourceType = intent.getIntExtra("baseType", McResourceBaseTypeEnums.Map.getCode());
        personalWorkId = intent.getLongExtra("personalWorkId", 0);
        resourceId = intent.getLongExtra("resourceId", 0);
        // Callers such as links may put the ids as strings. The string form is read only when the
        // long lookup gives 0.
        if (resourceId == 0L) {
            String resourceIdStr = getIntent().getStringExtra("resourceId");
            if (!StringUtil.isEmpty(resourceIdStr)) {
                Long ll = StringUtil.parseLongOrDefault(resourceIdStr, 0L);
                if (ll != null) {
                    resourceId = ll;
                }
            }
        }
        if (personalWorkId == 0) {
            String personalWorkIdStr = getIntent().getStringExtra("personalWorkId");
            if (!StringUtil.isEmpty(personalWorkIdStr)) {
                Long ll = StringUtil.parseLongOrDefault(personalWorkIdStr, 0L);
                if (ll != null) {
                    personalWorkId = ll;
                }
            }
        }

        // The string form of "baseType" is consulted only while the type still equals the Map
        // default, so an explicit non-map long extra is never overridden.
        if (resourceType == McResourceBaseTypeEnums.Map.getCode()) {
            String resourceTypeStr = getIntent().getStringExtra("baseType");
            if (!StringUtil.isEmpty(resourceTypeStr)) {
                Integer type = StringUtil.parseIntOrDefault(resourceTypeStr, McResourceBaseTypeEnums.Map.getCode());
                if (type != null) {
                    resourceType = type;
                }
            }
        }

        // Link fallback: when no usable resource id arrived, both the type and the id are taken
        // from the data URI's query. The id is split by the same 10000000000 threshold as
        // openDetailWithTicket.
        if (resourceId < 1) { //如果没有传id过来，则从url中取
            Uri parameter = getIntent().getData();
            if(null != parameter){
                String baseTypeidStr = parameter.getQueryParameter("baseTypeId");
                if(!StringUtil.isEmpty(baseTypeidStr)){
                    Integer result = StringUtil.parseIntOrDefault(baseTypeidStr, 0);
                    if(result != null){
                       resourceType = result;
                    }
                }
                String idStr = parameter.getQueryParameter("resourceId");
                if (!StringUtil.isEmpty(idStr)) {
                    Long ll = StringUtil.parseLongOrDefault(idStr, 0L);
                    if (ll != null) {
                        long temp = ll;
                        if (temp >= 10000000000L) {
                            personalWorkId = temp;
                        } else {
                            resourceId = temp;
                        }
                    }
                }
           }
        }

        // Checks local storage for both ids, so a screen opened with either kind of id can detect
        // a local copy. The flag gates reportResource.
        McResourcesDao dao = new McResourcesDao(hostContext);
        hasDownloaded = false;
        if (resourceId > 0) {
            hasDownloaded = hasDownloaded || dao.findActiveById(resourceId) != null;
        }
        if (personalWorkId > 0) {
            hasDownloaded = hasDownloaded || dao.findActiveById(personalWorkId) != null;
        }

        favoriteView = (ImageView) findViewById(R.id.favorite_view);
        // The base class sends favorite and menu clicks to this activity's onClick, where they are
        // switched on view id.
        setFavoriteListener(this);
        setMenuListener(this);
        setTitleText("");
        setRightIconBackground(R.drawable.share_icon);
        setRightIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShareMenu();
            }
        });

        // Asks for storage write permission on each creation; an empty int array is passed as the
        // last argument.
        McLauncherUtil.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new int[0]);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // GIF calls are wrapped so that any exception from the view is printed and the lifecycle
        // continues.
        try {
            if (rewardGifView != null) {
                rewardGifView.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (rewardGifView != null) {
                rewardGifView.b();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The favorite state is fetched again on every resume, because it may have changed on another
     * screen; logged-out users keep the default icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isLogin = ((MyApplication) hostContext.getApplicationContext()).isLoggedIn();
        if (isLogin) {
            checkFavoriteStatus();
        }
    }

    /**
     * Builds the reward overlay and adds it on top of the content with addContentView, full size
     * with bottom-right gravity. It starts collapsed: the packed view is shown and the root layer
     * does not take clicks. Tapping the packed view expands it and tapping the root layer
     * collapses it again, each change sliding one view out and the other in.
     */
    private void initRewardView(){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        View contentView = LayoutInflater.from(this).inflate(R.layout.reward_resdetail_layout,null);

        rewardPackedView = contentView.findViewById(R.id.reward_resdetail_packed_view);
        rewardGifView = (GifImageView) contentView.findViewById(R.id.reward_enter_gif);

        // The GIF resource is read off the main thread. The bytes are then handed back to the UI
        // thread, unless the activity is already finishing.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                new Thread(){
                    @Override
                    public void run() {
                        InputStream inputStream = getResources().openRawResource(R.raw.reward_enter_gif);
                        byte[] bytes = null;
                        try {
                            bytes = McLauncherUtil.readStreamToBytes(inputStream);
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If reading fails, bytes stay null and that null is still passed to
                        // setBytes.
                        final byte[] finalBytes = bytes;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing())return;
                                rewardGifView.setBytes(finalBytes);
                                rewardGifView.a();
                            }
                        });
                    }
                }.start();
            }
        });


        rewardRootView = contentView.findViewById(R.id.dialog_root_view);
        rewardRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardRootView.setClickable(false);
                ViewAnimationHelper.slideOut(rewardSpreadView, 1);
                ViewAnimationHelper.slideIn(rewardPackedView, 2);
            }
        });
        rewardRootView.setClickable(false);
        rewardSpreadView = contentView.findViewById(R.id.reward_resdetail_spread_view);
        rewardPackedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardRootView.setClickable(true);
                ViewAnimationHelper.slideOut(rewardPackedView, 1);
                ViewAnimationHelper.slideIn(rewardSpreadView, 2);
            }
        });




        // The reward dialog gets the author, the code 100, the shown resource's id and the tip
        // user from the lookup, with this activity as its callback.
        final View rewardBtn = contentView.findViewById(R.id.res_reward_btn);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDialog dialog = new RewardDialog(ResourceDetailActivity.this, R.style.reward_dialog, userInfo, 100, resourceDetail.getId(),rewardInfo.item.tipUser, ResourceDetailActivity.this);
                dialog.show();
            }
        });

        final View gotoRankLayout = contentView.findViewById(R.id.goto_rank_layout);

        final View userLayout = contentView.findViewById(R.id.reward_resdetail_user_layout);
        final TextView noRewardTxt = (TextView)contentView.findViewById(R.id.no_reward_txt);

        // The rank screen opens only when an author is bound, and that author is passed to it as
        // "user".
        gotoRankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userInfo !=null){
                    StatisticsUtil.onEvent(ResourceDetailActivity.this,"reward_goto_rank_enter","param", "资源详情页");
                    Intent intent = new Intent(ResourceDetailActivity.this, RewardRankActivity.class);
                    intent.putExtra("user",userInfo);
                    startActivity(intent);
                }
            }
        });

        // With at least one rewarder, up to four avatars are shown in order. For example, with
        // orderCount 2 only user1 and user2 are filled and the other two views keep their layout
        // state. The count label uses item.orderCount. With no rewarders, only the "no reward"
        // text is shown.
        if(rewardInfo!=null&&rewardInfo.item!=null&&rewardInfo.item.orderUsers!=null&&rewardInfo.item.orderUsers.size()>0){
            List<ImageView> imageViews = new ArrayList<>();
            imageViews.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user1));
            imageViews.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user2));
            imageViews.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user3));
            imageViews.add((ImageView) contentView.findViewById(R.id.reward_resdetail_user4));
            int orderCount = rewardInfo.item.orderUsers.size();
            for(int i = 0 ;i<4&&i<orderCount;i++){
                CanBeRewardResult.OrderUsers orderUsers = rewardInfo.item.orderUsers.get(i);
                if(orderUsers!=null&&!TextUtils.isEmpty(orderUsers.avatarUrl)){
                    ImageLoader.displayAvatar(this,orderUsers.avatarUrl,imageViews.get(i));
                }
            }
            TextView rewardNum = (TextView)contentView.findViewById(R.id.reward_num);
            rewardNum.setText(String.format("%d人为TA投币",rewardInfo.item.orderCount));
            noRewardTxt.setVisibility(View.GONE);
            gotoRankLayout.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.VISIBLE);
        }else {
            noRewardTxt.setVisibility(View.VISIBLE);
            gotoRankLayout.setVisibility(View.GONE);
            userLayout.setVisibility(View.GONE);
        }

        addContentView(contentView,layoutParams);

    }

    /**
     * Entry point for subclasses once the detail has loaded. The reward lookup starts only when an
     * author is given.
     */
    public void bindResource(UserInfo userInfo,ResourceDetailEntity resourceDetail){
        this.userInfo = userInfo;
        this.resourceDetail = resourceDetail;
        if(this.userInfo!=null)loadRewardInfo(userInfo.userId);
    }



    /**
     * Skips the lookup when the logged-in user is the author, so there is no overlay on one's own
     * work. Errors are ignored, and isDone stops delivery once the activity is finishing.
     */
    private void loadRewardInfo(long authorId){
        if (MyApplication.getInstance().getSsoUserId() == authorId) {
            return;
        }
        ApiClient.getInstance().getCanBeReward(MyApplication.getInstance().getRequestHeaders(), authorId, new ResultCallback<CanBeRewardResult>() {
            @Override
            public void onSuccess(CanBeRewardResult canBeRewardResult) {
                if (isFinishing()) return;
                rewardInfo = canBeRewardResult;
                // rewardInfo is kept even when incomplete, but without a tip user the reward
                // button would have nothing to use, so no overlay is built.
                if(canBeRewardResult==null||canBeRewardResult.item==null||canBeRewardResult.item.tipUser==null){
                    return;
                }
                initRewardView();
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public boolean isDone() {
                return isFinishing();
            }
        });
    }

    /**
     * Reward dialog callback: the overlay is collapsed, if it was built, before the subclass
     * refreshes its content.
     */
    @Override
    public void onGotoComment() {
        if(rewardSpreadView!=null&&rewardPackedView!=null){
            ViewAnimationHelper.slideOut(rewardSpreadView, 1);
            ViewAnimationHelper.slideIn(rewardPackedView, 2);
        }
        bindContentView();
    }

    /**
     * Implemented by each detail screen to fill or refresh its content; the reward flow calls it
     * through onGotoComment.
     */
    protected abstract void bindContentView();

    @Override
    public void finish() {
        // When this screen is the only one in its task, for example when opened from a link, the
        // main screen is started first so that closing it does not leave the app.
        if (this.isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    /**
     * 分享准备方法
     */
    public void prepareShare(ResourceDetailEntity entity) {
        // A null entity leaves any earlier share data in place.
        if (entity == null) {
            return;
        }
        shareEntity = new ShareEntity();
        // The title depends on the type. Skin and texture are built the same way by concatenation,
        // the other types by formatting the entity title into a string resource, and a sound or
        // unknown type leaves the title unset.
        if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Map.getCode()) {
            String title = getResources().getString(R.string.label_share_map_title);
            shareEntity.setTitle(String.format(title, entity.getTitle()));
        } else if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Skin.getCode()) {
            String title = getResources().getString(R.string.label_share_texture_title) + entity.getTitle() + getResources().getString(R.string.texture_bar_title);
            shareEntity.setTitle(title);
        } else if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Texture.getCode()) {
            String title = getResources().getString(R.string.label_share_texture_title) + entity.getTitle() + getResources().getString(R.string.texture_bar_title);
            shareEntity.setTitle(title);
        } else if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Script.getCode()) {
            String title = getResources().getString(R.string.plugin_detail_entity_title);
            shareEntity.setTitle(String.format(title, entity.getTitle()));
        } else if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.Addon.getCode()) {
            shareEntity.setTitle(String.format(getResources().getString(R.string.label_share_addon_title), entity.getTitle()));
        } else if (entity.getBaseTypeId().intValue() == McResourceBaseTypeEnums.ExpandPackage.getCode()) {
            shareEntity.setTitle(String.format(getResources().getString(R.string.label_share_expand_package_title), entity.getTitle()));
        }
        String tagUrl = buildShareUrl(entity.getId());
        shareEntity.setTagUrl(tagUrl);
        shareEntity.setImgUrl(entity.getCoverImage());
        shareEntity.setContent(entity.getBriefDesc());
    }

    /**
     * 提示用户登录
     */
    public void showLoginTips() {
        // Passes a reason message and the source screen label to the shared login flow.
        String title = getResources().getString(R.string.comment_need_login_tips);
        McLauncherUtil.gotoLogin(this, title, "资源详情页");
    }

    /**
     * Same action as the menu button.
     */
    public void triggerDefaultAction() {
        openMyResources();
    }

    /**
     * The detail fragment hands over the loaded entity; it is kept for the reward dialog and
     * becomes the share content.
     */
    public void setResourceDetail(ResourceDetailEntity resourceDetail) {
        this.resourceDetail = resourceDetail;
        prepareShare(resourceDetail);
    }

    /**
     * A locked resource (status 2) can no longer be favorited, so the favorite entry is hidden.
     */
    public void onResourceLocked() {
        if (favoriteView != null) {
            favoriteView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the user's own resources on the tab that matches this type: map 0, texture 1, skin 2,
     * addon 3. Any other type falls back to 0.
     */
    public void openMyResources() {
        StatisticsUtil.onEvent(hostContext, "resources_detail_myresources", (String) null);
        Intent intent = new Intent(hostContext, MyResourceActivity.class);
        int index = 0;
        if (resourceType != McResourceBaseTypeEnums.Map.getCode()) {
            if (resourceType == McResourceBaseTypeEnums.Texture.getCode()) {
                index = 1;
            } else if (resourceType == McResourceBaseTypeEnums.Skin.getCode()) {
                index = 2;
            } else if (resourceType == McResourceBaseTypeEnums.Addon.getCode()) {
                index = 3;
            }
        }
        intent.putExtra("type", index);
        startActivity(intent);
    }

    /**
     * Started for request 101; onActivityResult reads the chosen action from the reply's "type"
     * extra.
     */
    public void openShareMenu() {

        if (shareEntity != null) {
            Intent intent = new Intent(this, ShareAndMenuActivity.class);
            intent.putExtra("ShareEntity", shareEntity);
            intent.putExtra("delete", canDelete);
            this.startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite_layout:
                boolean isLogin = ((MyApplication) getApplicationContext()).isLoggedIn();
                if (isLogin) {
                    // The cached flag decides between add and remove. It is set by
                    // checkFavoriteStatus and updated only after a call succeeds.
                    if (favorited) {
                        //取消收藏
                        removeFavorite();
                    } else {
                        addFavorite();
                    }
                } else {
                    showLoginTips();
                }
                break;
            case R.id.menu_layout:
                openMyResources();
                break;
            default:
                break;
        }
    }

    /**
     * 删除我的作品
     */
    private void deleteResource() {

        // Only personal works can be deleted. Login and network are checked before the request is
        // sent.
        if (this.personalWorkId <= 0) {
            return;
        }

        boolean isLogin = ((MyApplication) hostContext.getApplicationContext()).isLoggedIn();
        if (!isLogin) {
            showLoginTips();
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            return;
        }
        ServiceRegistry.getImageLoader().deletePersonalWork(personalWorkId,new ValueCallback2<ApiResponse>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse apiResponse) {
                if (isFinishing()) return;
                // On success the caller receives RESULT_OK before the screen closes, so lists
                // opened through openDetailForResult can react.
                if (apiResponse.isSuccess()) {
                    ToastUtil.showToast(getApplicationContext(), "删除作品成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(getApplicationContext(), apiResponse.getMsg());
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(getApplicationContext(), s);
            }
        });
    }

    /**
     * Marks the shown item as a favorite, sending the resource object-type code and this screen's
     * type. The icon and flag change only when the request succeeds.
     */
    private void addFavorite() {
        Map<String, String> header = ((MyApplication) getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) getApplicationContext()).getToken();
        long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        // Resource id first, otherwise personal work id. For example, resourceId 0 and
        // personalWorkId 12000000000 give "12000000000".
        String targetId = resourceId > 0 ? resourceId + "" : personalWorkId + "";
        ServiceRegistry.getSettings().submitFavorite(header, token, userId, targetId, McResourceBaseObjectTypeEnums.resource.getCode() + "",String.valueOf(this.resourceType), new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (isFinishing()) return;
                ToastUtil.showToast(hostContext, getResources().getString(R.string.favorite_success_toast));
                favoriteView.setImageResource(R.drawable.ic_fav_press);
                favorited = true;
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(hostContext, s);
            }
        });
    }

    /**
     * Reverses addFavorite using the same target id rule, but without sending the resource type.
     */
    private void removeFavorite() {
        Map<String, String> header = ((MyApplication) getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) getApplicationContext()).getToken();
        long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        String targetId = resourceId > 0 ? resourceId + "" : personalWorkId + "";
        ServiceRegistry.getSettings().cancelFavorite(header, token, userId, targetId, McResourceBaseObjectTypeEnums.resource.getCode() + "", new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (isFinishing()) return;
                ToastUtil.showToast(hostContext, getResources().getString(R.string.favorite_cancel_success_toast));
                favoriteView.setImageResource(R.drawable.ic_fav);
                favorited = false;
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(hostContext, s);
            }
        });
    }

    /**
     * A successful check means the item is not yet a favorite. Failure code 201 marks it as
     * favorited, and any other failure leaves the current state unchanged.
     */
    private void checkFavoriteStatus() {
        Map<String, String> header = ((MyApplication) getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) getApplicationContext()).getToken();
        long userId = ((MyApplication) getApplicationContext()).getSsoUserId();
        String targetId = resourceId > 0 ? resourceId + "" : personalWorkId + "";
        ServiceRegistry.getSettings().checkFavorite(header, token, userId, targetId, McResourceBaseObjectTypeEnums.resource.getCode() + "", new ValueCallback2<JSONObject>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(JSONObject jsonObject) {
                if (isFinishing()) return;
                favoriteView.setImageResource(R.drawable.ic_fav);
                favorited = false;
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                // 201 表示已收藏
                if (i == 201) {
                    favorited = true;
                    favoriteView.setImageResource(R.drawable.ic_fav_press);
                }
            }
        });
    }

    /**
     * Reporting requires a network connection, a local copy (hasDownloaded) and a login, checked
     * in that order. The resource detail is then fetched, and the dialog opens only when that
     * succeeds, otherwise the error is shown.
     */
    private void reportResource() {
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(hostContext, getResources().getString(R.string.comment_check_network));
            return;
        }
        if (hasDownloaded) {
            boolean isLogin = ((MyApplication) getApplicationContext()).isLoggedIn();
            if (isLogin) {
                // Resource id first, otherwise personal work id, the same choice as the favorite
                // calls.
                String targetId = resourceId > 0 ? resourceId + "" : personalWorkId + "";
                ValueCallback2<JSONObject> callback = new ValueCallback2<JSONObject>() {
                    @Override
                    public boolean isCancelled() {
                        return isFinishing();
                    }

                    @Override
                    public void onSuccess2(JSONObject jsonObject) {
                        if (isFinishing()) return;
                        if (reportDialog == null) {
                            reportDialog = new ReportResourceDialog(ResourceDetailActivity.this, hostContext, reportListener);
                        }
                        reportDialog.show();
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        if (isFinishing()) return;
                        ToastUtil.showToast(hostContext, s);
                    }
                };
                ServiceRegistry.getStatsReporter().getJsonResourceDetail(targetId,callback);
            } else {
                showLoginTips();
            }

        } else {
            ToastUtil.showToast(hostContext, getResources().getString(R.string.public_has_not_download_res_report));
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the share menu. Type 2 starts the report flow, type 3 the delete
        // confirmation, and anything else, including a missing extra (-1), is ignored.
        if (requestCode == 101) {
            if (data == null) {
                return;
            }
            int type = data.getIntExtra("type", -1);
            switch (type) {
                case 2:
                    reportResource();
                    break;
                case 3:
                    showDeleteConfirm();
                    break;
                default:
                    break;
            }
        } else {
            // This is handled only when reportDialog exists. Results for request 100 also arrive here
            // with a non-null data.
            if (data != null && reportDialog != null && reportDialog.isShowing()) {
                reportDialog.onPhotosChosen(data.getBundleExtra("filelist"));
            }
        }

    }

    /**
     * The dialog is sized to 83 percent of the screen width. For example, a 1080 pixel wide
     * display gives (int) 896.4 = 896. Confirming runs deleteResource and then dismisses; cancel
     * or a tap outside only dismisses.
     */
    private void showDeleteConfirm() {
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new Dialog(ResourceDetailActivity.this, R.style.loading_dialog);
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_del_res_confirm, null);
        Button okBtn = (Button) inflate.findViewById(R.id.ok);
        Button cancelBtn = (Button) inflate.findViewById(R.id.cancel);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteResource();
                deleteConfirmDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmDialog.dismiss();
            }
        });
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽度
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.width = (int) (d.getWidth() * 0.83);
        deleteConfirmDialog.setCanceledOnTouchOutside(true);
        deleteConfirmDialog.setCancelable(true);
        deleteConfirmDialog.setContentView(inflate, p);
        deleteConfirmDialog.show();
    }

    /**
     * First image returned by the last upload. submitReport reads its large image address as the
     * evidence URL.
     */
    private ContributeImageItem uploadedImage;

    /**
     * Silently returns without a host context. The upload goes to the given URL with the fixed
     * suffix path, and its callback is the only caller of submitReport.
     */
    private void uploadReportImage(String url, String path, final String remark, final int report) {
        if (this.hostContext == null) {
            return;
        }
        Map<String, String> header = ((MyApplication) hostContext.getApplicationContext()).getRequestHeaders();
        String token = ((MyApplication) hostContext.getApplicationContext()).getToken();
        long userId = ((MyApplication) hostContext.getApplicationContext()).getSsoUserId();
        String suffixUrl = "/pub/app/uploadImages";

        ValueCallback2<ContributeUploadImagesResult> cb = new ValueCallback2<ContributeUploadImagesResult>() {
            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ContributeUploadImagesResult resp) {
                if (isFinishing()) return;
                if (resp == null) {
                    return;
                }
                // An empty item list ends the flow with no report and no message.
                if (resp.getDataItems().size() > 0) {
                    uploadedImage = resp.getDataItems().get(0);
                    submitReport(remark, report);
                }
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(hostContext, s);
            }
        };
        ServiceRegistry.getDownloadManager().uploadImages(url, header, token, userId, "", "", path, null, suffixUrl, cb);
    }

    /**
     * The remark is checked only here, after the image is already uploaded. An empty remark stops
     * the report with a prompt.
     */
    private void submitReport(String remark, int report) {
        if (StringUtil.isEmpty(remark)) {
            ToastUtil.showToast(this, "请输入举报理由");
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.connect_net));
            return;
        }
        // An empty string is sent when no image was stored.
        String imgUrl = "";
        if (uploadedImage != null) {
            imgUrl = uploadedImage.getBigImageUrl();
        }

        // Resources and personal works are reported through different services, again resource id
        // first. When neither id is positive, nothing is sent.
        if (resourceId > 0) {
            String targetId = resourceId + "";
            ValueCallback2<JSONObject> callBack = new ValueCallback2<JSONObject>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(JSONObject jsonObject) {
                    if (isFinishing()) return;
                    ToastUtil.showToast(hostContext, "举报成功，盒子君稍后核实！");
                }

                @Override
                public void onFailure(int i, String s) {
                    if (isFinishing()) return;
                    ToastUtil.showToast(hostContext, s);
                }
            };
            ServiceRegistry.getStatsReporter().getJsonResource(targetId, imgUrl, remark, report,callBack);
        } else if (personalWorkId > 0) {
            // Personal works are reported by their numeric id, with the same image, remark and
            // reason as the resource path.
            ServiceRegistry.getImageLoader().reportPersonalWork(personalWorkId, imgUrl, remark, report,new ValueCallback2<ApiResponse>() {
                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(ApiResponse apiResponse) {
                    if (isFinishing()) return;
                    ToastUtil.showToast(hostContext, "举报成功，盒子君稍后核实！");
                }

                @Override
                public void onFailure(int i, String s) {
                    if (isFinishing()) return;
                    ToastUtil.showToast(hostContext, s);
                }
            });
        }
    }
}
