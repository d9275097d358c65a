/*
 * Shows the details of one contributed map that is under review, and lets the user download it,
 * try it in the game, cast a pass or fail review vote, or report it. onCreate reads the resource
 * id and calls loadDetail, which fetches the review details from the server; showDetails then
 * fills the views and calls bindImages and refreshDownloadButton. Download progress arrives
 * through a broadcast receiver, registered in onResume, which feeds downloadHandler and then
 * updateActionButton. The reviewDetails, resourceDownloaded and reviewState fields are shared by
 * these paths, and they gate the review and report actions. Votes and reports are also written to
 * the local review table and to ReviewCache, and the outcome is sent back to the caller through
 * setResult.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.review;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.comment.RoundedCornerTransform;
import com.duowan.groundhog.mctools.activity.dialog.ReportResourceDialog;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.selbezo.app.task.ResourceDownloadTask;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.Constant;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeReviewDetailsEntity;
import com.selbezo.model.entity.ContributeReviewDetailsResult;
import com.selbezo.model.entity.LocalRes2onlineRespone;
import com.selbezo.model.entity.McServerVersion;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.model.result.ContributeUploadImagesResult;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for a single map in the contribution review flow, built on the app's action-bar base
 * activity.
 */
public class MapDetailActivity extends BaseActionBarActivity{

	private Context context;
	/**
	 * Server id of the resource under review. It comes from the "detailId" extra or from the
	 * "resourceId" query parameter of a deep link, and it is passed to every server call this
	 * screen makes.
	 */
	private String resourceId;
	/**
	 * Details returned by the server. The field stays null until fetchReviewDetails succeeds, so
	 * every handler that reads it has to cope with it being null.
	 */
	private ContributeReviewDetailsEntity reviewDetails;
    private TextView authorNameView;
    private TextView authorInfoView;
	private ImageView actionGoView;
	private TextView bottomTextView;
	/**
	 * Images shown in the horizontal strip. bindImages may put the cover image at index 0, and the
	 * whole list is passed to the big-image screen.
	 */
	private List<ResourcesImages> imageList;
	private LinearLayout imageContainer;
    private View actionLayout;
    private LinearLayout connectLayout;
    private ScrollView scrollView;
    private HorizontalScrollView pagerScroll;
    private Button actionButton;
    private Button reviewButton;
    private TextView passCountView;
    private TextView noPassCountView;
    /**
     * Restored from the saved instance state under "detailId" only while it is still empty.
     */
    private String savedDetailId;
    /**
     * Format strings that take one argument; updateActionButton fills it with the download
     * percentage plus a "%" sign.
     */
    private String downloadingLabel;
    private String retryLabel;
    /**
     * Non-null only between onResume and the next unregisterDownloadReceiver call; the null check
     * keeps the receiver from being registered twice.
     */
    private ResourceDownloadBrocast downloadReceiver;
    /**
     * True only when updateActionButton finds an installed world with this resource's id that is
     * not older than the resource. It must be true before a review vote or a report is accepted.
     */
    public boolean resourceDownloaded = false;
    /**
     * Last-modified time of the installed world folder; it is compared with the resource's create
     * time to decide whether the local copy is out of date.
     */
    private long folderModifiedTime;
    /**
     * First image returned by the report upload; submitReport sends its big-image URL with the
     * report.
     */
    private ContributeImageItem uploadedImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contribute_review_detail_map);
        this.context = this;
        resourceId = getIntent().getStringExtra("detailId");
        if(StringUtil.isEmpty(resourceId)){
            Uri uri = getIntent().getData();
            if (uri != null) {
                String idStr = uri.getQueryParameter("resourceId");
                resourceId = idStr;
            }
        }
        imageContainer = (LinearLayout) findViewById(R.id.img_container);
        pagerScroll = (HorizontalScrollView) findViewById(R.id.pager_layout);
        actionButton = (Button)findViewById(R.id.action);
        reviewButton = (Button) findViewById(R.id.action_review);
        actionLayout = findViewById(R.id.action_layout);
        authorNameView = (TextView) findViewById(R.id.author_name);
        authorInfoView = (TextView) findViewById(R.id.author_info);
        actionGoView = (ImageView) findViewById(R.id.action_go);
        bottomTextView = (TextView)findViewById(R.id.bottom_tv);
        passCountView = (TextView)findViewById(R.id.pass);
        noPassCountView = (TextView) findViewById(R.id.no_pass);
        actionGoView.setOnClickListener(actionClickListener);
        scrollView = (ScrollView)findViewById(R.id.scrollview);
        connectLayout = (LinearLayout)findViewById(R.id.connect);
        scrollView.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(actionClickListener);
        reviewButton.setOnClickListener(actionClickListener);
        // Only restores the id when nothing has set it yet, so a value already held is not
        // overwritten.
        if(savedInstanceState != null && StringUtil.isEmpty(savedDetailId)){
            savedDetailId = savedInstanceState.getString("detailId");
        }
        downloadingLabel = context.getResources().getString(R.string.btn_downloading);
        retryLabel = context.getResources().getString(R.string.btn_retry);
        setTitleText(getResources().getString(R.string.res_review));
        setupBottomTips(bottomTextView);
        // The same listener also handles the report button in the action bar, which routes to
        // onReportClick through R.id.report_layout.
        setReportListener(actionClickListener);
        setRightIconBackground(R.drawable.share_icon);
        setRightIcon(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share entity is only set once showDetails has run, so a tap before the
                // details have loaded does nothing.
                if(getShareEntity()!=null){
                    Intent shareIntent = new Intent(MapDetailActivity.this,
                            SharePlaformActivity.class);
                    shareIntent.putExtra("ShareEntity", getShareEntity());
                    startActivity(shareIntent);
                }

            }
        });
        loadDetail();
	}
	
	/**
	 * Without a network connection it hides the action bar, shows the connection notice and
	 * returns before showLoading. In that case no request is made and no loading spinner appears.
	 */
	private void loadDetail(){
        if (!NetToolUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(getApplicationContext(),R.string.connect_net);
            actionLayout.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            TextView connectText = (TextView)findViewById(R.id.connnet_desc);
            connectText.setText(context.getResources().getString(R.string.no_wifi));
            return;
        }
        showLoading();
        fetchReviewDetails();
	}

	/**
	 * Report dialog. It is created on the first report and reused after that; onActivityResult
	 * also passes chosen photos to it.
	 */
	private ReportResourceDialog pickerDialog;
    /**
     * Each callback first checks isFinishing, so nothing is drawn after the screen has closed. A
     * successful reply with no resources still hides the spinner but leaves the detail views
     * empty, while a failure shows the server message and the cover tips view.
     */
    private void fetchReviewDetails() {
        ServiceRegistry.getDownloadManager().fetchReviewDetails(resourceId, new ValueCallback2<ContributeReviewDetailsResult>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(ContributeReviewDetailsResult result) {
                if (isFinishing()) return;
                if (result != null && result.resources != null) {
                    reviewDetails = result.resources;
                    showDetails();
                }
                hideLoading();
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(context, s);
                findViewById(R.id.cover_tips).setVisibility(View.VISIBLE);
                hideLoading();
            }
        });
    }

    /**
     * 从服务器获取已审核通过的地图信息并写入本地库
     */
    private void importOnlineResources() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable(){

            @Override
            public void run() {
                McResourcesDao mcResDao = new McResourcesDao(context);
                ReviewDao reviewDao = new ReviewDao(context);
                // Query parameters as a flat key/value array: the key "ids" followed by this
                // resource's id as a string.
                Object[] params = new Object[] {"ids", String.valueOf(reviewDetails.getId())};
                LocalRes2onlineRespone result = ServiceRegistry.getAccountService().fetchLocalToOnline(1, null, params);
                //如果第一次获取到result是null，在尝试一次
                if (result == null) {
                    result = ServiceRegistry.getAccountService().fetchLocalToOnline(1, null, params);
                }
                // Stops with no local changes when both attempts return nothing or the list is
                // empty. The local review record is only deleted after at least one item has been
                // saved.
                if (result == null || result.getDataItems() == null || result.getDataItems().size()<=0)
                    return;
                List<ResourceDetailEntity> items = result.getDataItems();
                if (items != null && items.size() > 0) {
                    for (ResourceDetailEntity item : items) {
                        if (item != null) {
                            // Copies the nested type name and the encoded version list onto flat
                            // fields of the entity before it is saved, and marks each saved item
                            // with status 1.
                            if (item.getMcType() != null) {
                                item.setTypeName(item.getMcType().getTypeName());
                            }
                            List<McServerVersion> versions = item.getVersions();
                            if (versions != null) {
                                item.setResVersion(AppUtil.encodeServerVersions(versions));
                            }
                            item.setStatus(1);
                            mcResDao.save(item);
                        }
                    }
                    // Removes the pending review row for this id once the resource has been stored
                    // as a regular local resource.
                    reviewDao.deleteById(reviewDetails.getId().longValue());
                }
            }
        });
    }

    /**
     * Fills the screen from reviewDetails. Verify statuses -1, 9 and 1 only show the cover tips
     * view and return early, so nothing else is bound. Status 8, which the code treats as a closed
     * review, shows the review tips, disables the review button and imports the finished resource
     * locally, and then still goes on to bind the rest.
     */
    private void showDetails() {
        ShareEntity shareEntity = new ShareEntity();
        if (reviewDetails != null) {
            if (reviewDetails.verifyStatus == -1 || reviewDetails.verifyStatus == 9 || reviewDetails.verifyStatus == 1) {
                findViewById(R.id.cover_tips).setVisibility(View.VISIBLE);
                return;
            } else if (reviewDetails.verifyStatus == 8) {
                findViewById(R.id.review_tips).setVisibility(View.VISIBLE);
                updateReviewState(0, false);
                importOnlineResources();
            }
            TextView titleView = (TextView) findViewById(R.id.title_map);
            TextView typeView = (TextView)findViewById(R.id.comment);
            TextView sizeView = (TextView)findViewById(R.id.size);
            TextView descriptionView = (TextView)findViewById(R.id.detail_info);
            titleView.setText(reviewDetails.getTitle());
            if (reviewDetails.getMcType() != null) {
                typeView.setText(reviewDetails.getMcType().getTypeName());
            } else {
                typeView.setText("");
            }
            descriptionView.setText("地图介绍：\n"+reviewDetails.getDescription());
            // bindImages has to run before refreshDownloadButton, because the size and button
            // updates read the same reviewDetails that bindImages has already checked for images.
            bindImages();
            sizeView.setText(FileSizeFormatUtil.formatFileSizeString(context, reviewDetails.getObjectSize().toString()));
            refreshDownloadButton();
            shareEntity.setTitle(String.format(context.getResources().getString(R.string.label_share_review_map_title), reviewDetails.getTitle()));
            // The share URL template has its "{id}" placeholder replaced, so with id 42 the
            // placeholder becomes "42".
            shareEntity.setTagUrl(Constant.CONTRIBUTE_REVIEW_SHARE_URL.replace("{id}", ""+reviewDetails.getId()));
            shareEntity.setImgUrl(reviewDetails.getCoverImage());
            shareEntity.setContent(reviewDetails.getDescription());
            setShareEntity(shareEntity);
            // When user data is present, the avatar, signature, certification icon, studio block
            // and a link to the user's home page are shown. Otherwise only the author name is
            // shown from the plain author field, and the avatar, arrow and studio views are
            // hidden.
            if(reviewDetails.user != null) {
                if(reviewDetails.user.apiStudio!=null) {
                    findViewById(R.id.workroom_layout).setVisibility(View.VISIBLE);
                    if(!StringUtil.isEmpty(reviewDetails.user.apiStudio.iconUrl))
                        ImageLoader.displayImage(context, reviewDetails.user.apiStudio.iconUrl, (ImageView)findViewById(R.id.workroom_head));
                    ((TextView)findViewById(R.id.workroom_name)).setText(reviewDetails.user.apiStudio.name);
                } else {
                    findViewById(R.id.workroom_layout).setVisibility(View.GONE);
                }
                UserIconHelper.applyUserStyle(context,authorNameView,reviewDetails.user,reviewDetails.user!=null&& !TextUtils.isEmpty(reviewDetails.user.permItemCodeStr),false,true,true,null);
                if (!StringUtil.isEmpty(reviewDetails.user.getAvatarUrl())) {
                    findViewById((R.id.head)).setVisibility(View.VISIBLE);
                    com.selbezo.app.util.ImageLoader.displayWithPlaceholder(context,reviewDetails.user.getAvatarUrl(),(ImageView)findViewById(R.id.head),null,new RoundedCornerTransform(0f),null,null);
                }
                authorNameView.setText(reviewDetails.user.getNickName());
                // An empty signature falls back to the default tip string, so the info line is
                // never left blank.
                if(StringUtil.isEmpty(reviewDetails.user.getSignature())){
                    authorInfoView.setText(getString(R.string.user_sign_default_tips));
                }else{
                    authorInfoView.setText(reviewDetails.user.getSignature());
                }
                if (!StringUtil.isEmpty(reviewDetails.user.authTypeImgUrl)) {
                    ImageView renzhenIcon = (ImageView) findViewById(R.id.icon_renzhen);
                    renzhenIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(context, reviewDetails.user.authTypeImgUrl, renzhenIcon);
                }
                findViewById(R.id.right_icon).setVisibility(View.VISIBLE);
                findViewById(R.id.user_detail).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                UserHomePageActivity.class);
                        intent.putExtra("userId",reviewDetails.user.getUserId() );
                        MapDetailActivity.this.startActivity(intent);
                    }
                });
            } else {
                authorNameView.setText(String.format(context.getResources().getString(R.string.author), reviewDetails.getAuthorUserName()));
                findViewById((R.id.head)).setVisibility(View.GONE);
                findViewById((R.id.right_icon)).setVisibility(View.GONE);
                findViewById(R.id.workroom_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 这里更新详情中下载按钮的状态
     */
    private void refreshDownloadButton() {
        updateActionButton(ResourceDownloadTask.DownloadResultType.downloading.getCode());
    }

    /**
     * 下载按钮状态：正在下载、进入游戏、重新下载、下载
     */
    private void updateActionButton(int downloadResultStatus){
        try {
            if (reviewDetails != null) {
                // An entry in idStateMap means a download for this id has started. The stored
                // number is shown as a percentage, so a value of 45 fills the label with "45%".
                if (ToolUtils.idStateMap.containsKey(reviewDetails.getId())) {
                    actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                    if (downloadResultStatus == ResourceDownloadTask.DownloadResultType.downloading.getCode()) {
                        actionButton.setText(String.format(downloadingLabel, ToolUtils.idStateMap.get(reviewDetails.getId()) + "%"));
                        // Tag 2 is also set while progress is showing, so a click at that time
                        // takes the delete-and-download-again path.
                        actionButton.setTag(2);
                    } else {
                        actionButton.setText(String.format(retryLabel, ToolUtils.idStateMap.get(reviewDetails.getId()) + "%"));
                        actionButton.setTag(2);
                    }
                } else {
                    boolean hasDown = false;
                    boolean needUpdate = false;
                    List<WorldItem> installedLocalMaps = GameInstallUtil.getWorldItems(context);
                    // Searches the installed worlds for one whose id matches this resource. The
                    // first match decides the result and stops the loop.
                    for (WorldItem worldItem : installedLocalMaps) {
                        if (worldItem.getId() == reviewDetails.getId()) {
                            actionButton.setText(getResources().getString(R.string.contribute_review_enter_game));
                            actionButton.setTag(1);
                            actionButton.setBackgroundResource(R.drawable.bottom_btn_blue);
                            hasDown = true;
                            folderModifiedTime = worldItem.getFolder().lastModified();
                            // If the resource was created after the local folder was last changed,
                            // the copy counts as out of date. For example, a create time of 2000
                            // and a folder time of 1500 set needUpdate.
                            if(reviewDetails.getCreateTime() > folderModifiedTime){
                                needUpdate = true;
                            }
                            break;
                        }
                    }
                    if (!hasDown) {
                        // A success result with no matching world means the download finished but
                        // no installed world was found, so a warning toast is shown.
                        if (downloadResultStatus == ResourceDownloadTask.DownloadResultType.sucess.getCode())
                            ToastUtil.showToast(context, "地图文件异常，请先下载其他资源");
                        actionButton.setText(context.getResources().getString(R.string.btn_download_review));
                        actionButton.setTag(0);
                        actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                        resourceDownloaded = false;
                        updateReviewState(0, false);
                    } else if(needUpdate){
                        // An out-of-date copy resets the local review row's verify to -1 and
                        // disables the review button until the map is downloaded again.
                        ReviewDao reviewDao = new ReviewDao(this);
                        TBReview _tbReview = reviewDao.getReview(reviewDetails);
                        _tbReview.verify = -1;
                        reviewDao.save(_tbReview);
                        resourceDownloaded = false;
                        actionButton.setText("重新下载");
                        actionButton.setTag(2);
                        actionButton.setBackgroundResource(R.drawable.artical_bottom_btn);
                        findViewById(R.id.review_top_tips).setVisibility(View.VISIBLE);
                        updateReviewState(0, false);
                    } else {
                        // Only this branch sets resourceDownloaded to true, and it enables the
                        // review button with state 1.
                        resourceDownloaded = true;
                        findViewById(R.id.review_top_tips).setVisibility(View.GONE);
                        updateReviewState(1, false);
                    }
                    //已助审过的情况下
                    if (reviewDetails.verify != null && reviewDetails.verify != -1) {
                        if (reviewDetails.verify == 1) {
                            updateReviewState(2, false);
                        } else if (reviewDetails.verify == 0) {
                            updateReviewState(3, false);
                        }
                    }

                    //关闭状态
                    if(reviewDetails.verifyStatus == 8){
                        updateReviewState(0, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener is shared by the download button, the review button, the "go to my resources"
     * icon and the report button, and it dispatches on the view id.
     */
    View.OnClickListener actionClickListener = new View.OnClickListener(){

        @Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.report_layout://举报
                onReportClick();
                break;
			case R.id.action://下载
				if(reviewDetails == null || v.getTag() == null)
					return;
                // The tag is set by updateActionButton; clicks before it sets one are ignored
                // above.
                int type = Integer.valueOf(v.getTag().toString());
                // Tag 0 starts a new download after putting 0% into idStateMap, which makes later
                // refreshes show progress. Tag 1 starts the game. Tag 2 first deletes the
                // installed copy and its review row on a worker thread, and then starts the
                // download again the same way.
                switch (type) {
                    case 0:
                        if (NetToolUtil.isNetworkAvailable(context)) {
                            ToolUtils.idStateMap.put(reviewDetails.getId(), 0);
                            // The uploader id is -1 when the details carry no user object.
                            ResourceDownloadTask task = new ResourceDownloadTask(reviewDetails, reviewDetails.user != null ? reviewDetails.user.getUserId() : -1, "mctools/map", reviewDetails.getAddress(), MapDetailActivity.this);
                            task.execute();
                        } else {
                            ToastUtil.showToast(getApplicationContext(), R.string.no_wifi);
                        }
                        break;
                    case 1:
                        GameUtils.startGameWithArgs(MapDetailActivity.this,true);
                        break;
                    case 2:
                        ExecutorEngine.getInstance().getExecutor().execute(new Runnable(){
                            @Override
                            public void run() {
                                // Deletes only the first matching world folder together with its
                                // local review row, so the old data is removed before the new
                                // download begins.
                                for (WorldItem worldItem : GameInstallUtil.getWorldItems(context)) {
                                    if (worldItem.getId() == reviewDetails.getId()) {
                                        FileUtils.deleteRecursively(worldItem.getFolder());
                                        ReviewDao reviewDao = new ReviewDao(context);
                                        reviewDao.deleteById(reviewDetails.getId());
                                        break;
                                    }
                                }
                                if (NetToolUtil.isNetworkAvailable(context)) {
                                    ToolUtils.idStateMap.put(reviewDetails.getId(), 0);
                                    ResourceDownloadTask task = new ResourceDownloadTask(reviewDetails, reviewDetails.user != null ? reviewDetails.user.getUserId() : -1, "mctools/map", reviewDetails.getAddress(), MapDetailActivity.this);
                                    task.execute();
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), R.string.no_wifi);
                                }
                            }
                        });
                        break;
                }
				break;
			case R.id.action_go://进入我的资源
                Intent intentR = new Intent(context,MyResourceActivity.class);
                // Type 0 is passed to MyResourceActivity as the tab or section to open.
                intentR.putExtra("type", 0);
                startActivity(intentR);
				break;
			case R.id.action_review:
			     // A closed review (status 8) and a user who is not logged in are both rejected
			     // before the vote dialog is shown.
			     if(reviewDetails!=null && reviewDetails.verifyStatus == 8){
	                 ToastUtil.showToast(context, getResources().getString(R.string.contribute_review_over_tips));
	                 return;
	             }
	             //如果没有登陆进行登陆操作
	             if(!((MyApplication)getApplication()).isLoggedIn()){
	            	 showLoginTips();
	            	 return;
	             }
	             showReviewDialog();
	             break;
			}
		}};



    /**
     * Receives download progress relayed by ResourceDownloadBrocast. arg1 holds the result code: 1
     * shows the success toast and then falls into the silent cases 0 and 10, and any negative code
     * shows the failure toast. Every message then refreshes the download button, provided the
     * details have loaded.
     */
    Handler downloadHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int downloadResultStatus = msg.arg1;
            msg.obj.toString();
            switch (downloadResultStatus) {
                case 1:
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_download_success);
                case 0:
                case 10:
                    break;
                default:
                    if (downloadResultStatus < 0) {
                        ToastUtil.showToast(getApplicationContext(), R.string.toast_download_faild);
                    }
            }
            if (reviewDetails != null) {
                updateActionButton(downloadResultStatus);
            }
        }

    };


    /**
     * Sends the user to the login flow with a tip explaining that reviewing requires an account.
     */
    private void showLoginTips() {
        String notLoginTips = getResources().getString(R.string.comment_need_login_tips);
        McLauncherUtil.gotoLogin(this,notLoginTips,"资源助审");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadReceiver == null) {
            downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
            context.registerReceiver(downloadReceiver, new IntentFilter("PROGRESS_DOWNLOAD_MAP"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterDownloadReceiver();
    }

    /**
     * Setting the field to null makes a second call do nothing; onPause and onDestroy can both
     * call it without unregistering twice.
     */
    public void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterDownloadReceiver();
    }

    /**
     * Content for the share screen. It stays null until showDetails builds it, and the share icon
     * checks for that.
     */
    ShareEntity shareEntity;

    public ShareEntity getShareEntity(){
        return shareEntity;
    }

    public void setShareEntity(ShareEntity shareEntity1){
        shareEntity = shareEntity1;
    }

    /**
     * 绑定图片
     */
    public void bindImages() {

        imageList = reviewDetails.resourcesImages;
        if(imageList == null){
            imageList = new ArrayList<ResourcesImages>();
        }
        ResourcesImages coverImages = new ResourcesImages();
        coverImages.setSmallImageUrl(reviewDetails.getCoverImage());
        coverImages.setBigImageUrl(reviewDetails.getCoverImage());
        coverImages.setImageUrl(reviewDetails.getCoverImage());
        if(!StringUtil.isEmpty(reviewDetails.getCoverImage()))
            imageList.add(0,coverImages);
        pagerScroll.setVisibility(View.VISIBLE);
        imageContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each thumbnail layout is inflated without a parent and added to the container, so the
        // strip shows one view per entry.
        for (int i = 0; i < imageList.size(); i++) {
            View imageView2 = inflater.inflate(R.layout.map_image, null);
            final ImageView imageView = (ImageView) imageView2.findViewById(R.id.imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            String resource = imageList.get(i).getSmallImageUrl();
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentBig = new Intent(context,
                            ResourceDetailBigImageActivity.class);
                    intentBig.putExtra("imageList", (Serializable) imageList);
                    intentBig.putExtra("position", imageView.getTag().toString());
                    intentBig.putExtra("title", reviewDetails.getTitle());
                    intentBig.putExtra("rotate",90);
                    startActivity(intentBig);
                }

            });
            try {
                // URLs that do not start with "http" are treated as relative paths and joined to
                // the image host. For example, "/a.png" is loaded as the host followed by
                // "/a.png".
                if(resource!=null&&resource.startsWith("http")){
                    com.selbezo.app.util.ImageLoader.displayImage(context,resource,imageView);
                }else{
                    com.selbezo.app.util.ImageLoader.displayImage(context,"http://images.example"+resource,imageView);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageContainer.addView(imageView2);
        }
        
    }
	
	@Override
	public void showLoading() {
		
        View progressBar = findViewById(R.id.loading);
        ImageView progressBarImg = (ImageView) findViewById(R.id.img);
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            progressBarImg.startAnimation(animation);
        }
    }
	

	@Override
	public void hideLoading() {
        View progressBar = findViewById(R.id.loading);
        ImageView progressBarImg = (ImageView)findViewById(R.id.img);

        if(progressBar != null){
        	progressBar.setVisibility(View.GONE);
        	progressBarImg.clearAnimation();
        }
	}
	
	/**
	 * 设置底部操作须知
	 */
	private void setupBottomTips(TextView bottomTv){
        // Sets the base tip text and appends a clickable, green, underlined ending. A highlight
        // color of 0 removes the tap highlight, and LinkMovementMethod is required for the span to
        // receive clicks at all.
        if (bottomTv == null) return;
        bottomTv.setText(getResources().getString(R.string.contribute_review_bottom_tips_1));
        String youjiText = getResources().getString(R.string.contribute_review_bottom_tips_1_ends);
        SpannableString spannableString = new SpannableString(youjiText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#80c26a"));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View view) {
                // Opens an in-app URL scheme through the launcher helper instead of starting a
                // browser.
                McLauncherUtil.handleUrlScheme(context, "selbezo://2/98587");
            }
        };
        spannableString.setSpan(clickableSpan, 0, youjiText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bottomTv.setHighlightColor(0);
        bottomTv.append(spannableString);
        bottomTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

	/**
	 * 提交地图的审核，改动本地数据库
	 */
    private void submitReview(final boolean pass) {
        // Voting is refused until updateActionButton has confirmed an up-to-date installed copy.
        if (!resourceDownloaded) {
            ToastUtil.showToast(context, "请先下载资源！");
            return;
        }
        // Sends the vote as 1 for pass and 0 for fail. On success the vote is saved to the local
        // review row, the button shows the matching state with the count increased by one, the id
        // is added to ReviewCache, and RESULT_OK with the "verify" flag tells the calling screen
        // what happened.
        ServiceRegistry.getDownloadManager().fetchThemeExtra(resourceId, pass ? 1 : 0, new ValueCallback2<JSONObject>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onSuccess2(JSONObject object) {
                if (isFinishing()) return;
                ReviewDao reviewDao = new ReviewDao(context);
                TBReview _tbReview = reviewDao.getReview(reviewDetails);
                _tbReview.verify = pass ? 1 : 0;
                reviewDao.save(_tbReview);
                ToastUtil.showToast(context, "审核成功！");
                if (pass) {
                    updateReviewState(2, true);
                } else {
                    updateReviewState(3, true);
                }
                ReviewCache.getInstance().addReviewedId(reviewDetails.getId());
                Intent intent = new Intent();
                intent.putExtra("verify", pass);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(context, s);
            }
        });
    }
	
    /**
     * 刷新底部审核按钮的状态
     */
	private  void updateReviewState(int reviewState, boolean addOrDecrease){
        this.reviewState = reviewState;
        int passCount = 0;
        int noPassCount = 0;
        if (reviewDetails != null) {
            passCount = reviewDetails.approvedCounts;
            noPassCount = reviewDetails.unapprovedCounts;
        }
        if (addOrDecrease) {
	        if (reviewState == 2) {
	            passCountView.setText(GameUtils.formatCount(passCount+1,"%1$s"));
	        } else if (reviewState == 3) {
	        	noPassCountView.setText(GameUtils.formatCount(noPassCount+1,"%1$s"));
	        }
        } else {
            passCountView.setText(GameUtils.formatCount(passCount,"%1$s"));
            noPassCountView.setText(GameUtils.formatCount(noPassCount,"%1$s"));
        }
		switch (reviewState) {
		case 0://不可审核
            reviewButton.setBackgroundResource(R.drawable.contribute_review_button_glay);
            reviewButton.setTextColor(Color.parseColor("#ffffff"));
            reviewButton.setText(getResources().getString(R.string.contribute_review_text));
            reviewButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			break;
		case 1://可以审核
            reviewButton.setBackgroundResource(R.drawable.contribute_review_button_normal);
            reviewButton.setTextColor(Color.parseColor("#ffffff"));
            reviewButton.setText(getResources().getString(R.string.contribute_review_text));
            reviewButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			break;
		case 2://已经通过
            reviewButton.setBackgroundResource(R.drawable.contribute_review_button_glay);
            reviewButton.setTextColor(Color.parseColor("#ffffff"));
            reviewButton.setText("通过");
            reviewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_pass , 0, 0, 0);
            // States 2 and 3 add a left icon, so horizontal padding of 20 dp is set to make room
            // for it next to the text.
            reviewButton.setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
			break;
		case 3://已经不通过
            reviewButton.setBackgroundResource(R.drawable.contribute_review_button_glay);
            reviewButton.setTextColor(Color.parseColor("#ffffff"));
            reviewButton.setText("不通过");
            reviewButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_no_pass, 0, 0, 0);
            reviewButton.setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
			break;
		}
	}

    /**
     * Starts at -1, which means no state has been applied yet and matches none of the four button
     * states.
     */
    private int reviewState = -1;
    private void showReviewDialog() {
        // Rejects a second vote whether it is known from this session (reviewState 2 or 3) or from
        // the server (verify 0 or 1). Before any vote, the map must be downloaded.
        if (reviewState == 2 || reviewState == 3) {
            ToastUtil.showToast(context, "您已经助审过了");
            return;
        }
        if (reviewDetails != null && (reviewDetails.verify == null || reviewDetails.verify == -1)) {
            if (!resourceDownloaded) {
                ToastUtil.showToast(context, "请先下载试玩后审核");
                return;
            }
        } else if (reviewDetails != null&& (reviewDetails.verify==0||reviewDetails.verify==1)) {
            ToastUtil.showToast(context, "您已经助审过了");
            return;
        }
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_contribute_map_review, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
                .show();
        dialog.setCanceledOnTouchOutside(true);
        // Both dialog buttons submit their vote and then close the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.pass_bt:
                    submitReview(true);
                    break;
                case R.id.no_pass_bt:
                    submitReview(false);
                    break;
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.pass_bt).setOnClickListener(listener);
        view.findViewById(R.id.no_pass_bt).setOnClickListener(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && pickerDialog.isShowing())
            pickerDialog.onPhotosChosen(data.getBundleExtra("filelist"));
    }

    /**
     * 非下载用户不能举报
     */
    private void onReportClick() {
        Context context = MapDetailActivity.this;
        if (NetToolUtil.isNetworkAvailable(context)) {
            if (resourceDownloaded) {
                if (((MyApplication) context.getApplicationContext()).isLoggedIn()) {
                    ServiceRegistry.getDownloadManager().removeContribute(resourceId, new ValueCallback2<JSONObject>() {

                        @Override
                        public boolean isCancelled() {
                            return isFinishing();
                        }

                        @Override
                        public void onSuccess2(JSONObject object) {
                            if (isFinishing()) return;
                            if (pickerDialog == null) {
                                pickerDialog = new ReportResourceDialog(MapDetailActivity.this, context, reportCallback);
                            }
                            pickerDialog.show();
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            if (isFinishing()) return;
                            ToastUtil.showToast(context, s);
                        }
                    });
                } else {
                    showLoginTips();
                }
            } else {
                ToastUtil.showToast(context, context.getResources().getString(R.string.public_has_not_download_res_report));
            }
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.comment_check_network));
        }
    }

    /**
     * Called when the dialog is submitted. The chosen image is uploaded first, and the report
     * itself is only sent after the upload succeeds.
     */
    ReportResourceDialog.OnReportListener reportCallback = new ReportResourceDialog.OnReportListener() {
        @Override
        public void onReport(String filePath, String content, int reportType) {
            ToastUtil.showToast(context, "正在举报...");
            uploadImages("https://resources.example", filePath, content, reportType);
        }
    };

    /**
     * 提交举报
     */
    private void submitReport(String content, int reportType) {
        if (StringUtil.isEmpty(content)){
            ToastUtil.showToast(this,"请输入举报理由");
            return;
        }
        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.connect_net));
            return;
        }

        String imageUrl = uploadedImage != null ? uploadedImage.getBigImageUrl() : "";
        ServiceRegistry.getDownloadManager().fetchContributeInfo(resourceId, imageUrl, content, reportType, new ValueCallback2<JSONObject>() {

                @Override
                public boolean isCancelled() {
                    return isFinishing();
                }

                @Override
                public void onSuccess2(JSONObject object) {
                    // A successful report is also saved locally as a failed vote: verify becomes
                    // 0, the button shows state 3 with the count raised by one, and the caller
                    // receives RESULT_OK with verify set to false.
                    if (isFinishing()) return;
                    ToastUtil.showToast(getApplicationContext(), "举报成功，盒子君稍后核实！");
                    ReviewDao reviewDao = new ReviewDao(MapDetailActivity.this);
                    TBReview _tbReview = reviewDao.getReview(reviewDetails);
                    _tbReview.verify = 0;
                    reviewDao.save(_tbReview);
                    updateReviewState(3,true);
                    ReviewCache.getInstance().addReviewedId(reviewDetails.getId());
                    Intent intent = new Intent();
                    intent.putExtra("verify", false);
                    setResult(RESULT_OK, intent);
                }

                @Override
                public void onFailure(int i, String s) {
                    if (isFinishing()) return;
                    ToastUtil.showToast(getApplicationContext(), s);
                }
            });
    }

    /**
     * Uploads the picture at picPath using the app's request headers, token and user id, with an
     * empty object id and type. Only the first returned item is kept; it is then passed on to
     * submitReport with the reason and type that were captured.
     */
    private void uploadImages(String host, String picPath, final String content, final int reportType) {
        if (context == null) return;
        Map<String, String> params = ((MyApplication) context.getApplicationContext()).getRequestHeaders();
        String guid = ((MyApplication) context.getApplicationContext()).getToken();
        long userId = ((MyApplication) context.getApplicationContext()).getSsoUserId();
        String objectId = "";
        String objectType = "";
        ServiceRegistry.getDownloadManager().uploadImages(host, params, guid, userId, objectId, objectType, picPath, null, "/pub/app/uploadImages", new ValueCallback2<ContributeUploadImagesResult>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }

            @Override
            public void onFailure(int i, String s) {
                if (isFinishing()) return;
                ToastUtil.showToast(context, s);
            }

            @Override
            public void onSuccess2(ContributeUploadImagesResult result) {
                if (isFinishing()) return;

                // An empty result list means submitReport is never called, and no toast is shown
                // either.
                if (result != null && result.getDataItems().size() > 0) {
                    uploadedImage = result.getDataItems().get(0);
                    submitReport(content, reportType);
                }
            }
        });
    }

}
