/*
 * Shows one server's details by id. loadDetail fetches the entity asynchronously and, alongside
 * it, a download address for a separate app. onSuccess2 stores the entity, and fillDetail fills
 * the icon, text lines, online status, screenshots and action button. The action button opens the
 * server in that app when its hard-coded package is installed; otherwise it shows a dialog
 * choosing between a market install and a direct download. detailId survives re-creation through
 * the saved-state bundle. A CompleteReceiver is registered for download-complete broadcasts in
 * onActivityCreated and unregistered in onDestroy.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.appwall.CompleteReceiver;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.online.net.launcher.OnlineAppLauncher;
import com.duowan.groundhog.mctools.activity.skin.ResourceDetailBigImageActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.McOnlineServerEntity;
import com.selbezo.model.entity.ResourcesImages;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StringUtil;
import com.selbezo.util.StatisticsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetServerDetailFragment extends BaseLoadingFragment implements ValueCallback2<McOnlineServerEntity> {
	/**
	 * Set only from a non-null fetch result; showScreenshots reads it without a null check, so it
	 * must run after this is assigned.
	 */
	private McOnlineServerEntity server;
	private NetServerDetailActivity activity;
	private TextView titleView,detailView,sizeView,typeView,onlineCountView,versionView;
	private Button actionButton;
	private ScrollView scrollView;
	private HorizontalScrollView imageScroll;
	private ImageView iconView;
	private LinearLayout imageContainer,emptyLayout;
	private RelativeLayout usingView;
	private String detailId;
	private CheckBox onlineStatus;
	/**
	 * Filled by loadDownloadUrl; while it is null or empty, each loadDownloadUrl call requests it
	 * again unless the app is installed.
	 */
	public String downloadUrl = null;
	private CompleteReceiver downloadReceiver;
	public NetServerDetailFragment(){
	}

	/**
	 * The id is kept in a field, not in arguments, and is carried across re-creation by
	 * onSaveInstanceState.
	 */
	public NetServerDetailFragment(String detailId){
		this.detailId = detailId;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.net_server_detail_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iconView = (ImageView)this.getView().findViewById(R.id.icon);
		onlineStatus = (CheckBox)this.getView().findViewById(R.id.online_status);
		titleView = (TextView)this.getView().findViewById(R.id.title);
		typeView = (TextView)this.getView().findViewById(R.id.type);
		onlineCountView = (TextView)this.getView().findViewById(R.id.online_count);
		imageContainer = (LinearLayout)this.getView().findViewById(R.id.img_container);
		imageScroll = (HorizontalScrollView)this.getView().findViewById(R.id.pager_layout);
		detailView = (TextView)this.getView().findViewById(R.id.detail_info);
		actionButton = (Button)this.getView().findViewById(R.id.action);
		sizeView = (TextView)this.getView().findViewById(R.id.size);
		usingView = (RelativeLayout)this.getView().findViewById(R.id.useing_view);
		emptyLayout=(LinearLayout)getView().findViewById(R.id.connect);
		versionView = (TextView)this.getView().findViewById(R.id.version);
		scrollView = (ScrollView)this.getView().findViewById(R.id.scrollview);
		// The cast requires the host to be NetServerDetailActivity.
		activity = (NetServerDetailActivity)this.getActivity();
		if(savedInstanceState != null){
			// A constructor-supplied id wins; the bundle is read only when the field is empty, as
			// after re-creation through the no-argument constructor.
			if(StringUtil.isEmpty(detailId))
				detailId = savedInstanceState.getString("detailId");
		}
		// Runs after the views and activity above are assigned, because loadDetail uses both.
		loadDetail();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");//过滤器(动作)
        downloadReceiver = new CompleteReceiver();
		// Registered on the activity; onDestroy unregisters the same receiver on the same
		// activity.
		activity.registerReceiver(downloadReceiver, intentFilter);
		StatisticsUtil.onEvent((Context) activity, "online_detail", (String) null);
	}

	public void loadDetail(){
		// Offline: shows the placeholder with the no-network text and makes no request, so server
		// stays null.
		if(!NetToolUtil.isNetworkAvailable(activity)){
			showNetError();
			emptyLayout.setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.connnet_desc)).setText(activity.getResources().getString(R.string.no_wifi));
		}else{
			showLoading();
			ServiceRegistry.getAppInfoProvider().fetchServer(detailId,this);
			// Passing false only caches the address; it never starts a download.
			loadDownloadUrl(false);
		}
	}
	
	public void loadDownloadUrl(final boolean download){
		// Requests the address only when the app is missing and no address is cached; once one is
		// cached, later calls do nothing.
		if(!McInstallInfoUtil.isAppInstalled(activity, "com.duowan.selbezo.mconline") && StringUtil.isEmpty(downloadUrl)){
			ServiceRegistry.getAppInfoProvider().fetchRawText("http://games.example/api/game/download?channel=selbezo", new ValueCallback2<String>() {
				@Override
				public void onSuccess2(String data) {
					if(data != null){
						Gson g = new Gson();
						// The body is parsed as a JSON object into a map, and "url" is turned into
						// text with String.valueOf. A body that is not a JSON object makes Gson
						// throw inside this callback.
						Map<String,Object> maps = g.fromJson(data,new TypeToken<Map<String,Object>>(){}.getType());
						Object downUrl = maps.get("url");
						if(downUrl != null){
							downloadUrl = String.valueOf(downUrl);
							// With download set, a non-empty address is enqueued as soon as it
							// arrives.
							if(download && !StringUtil.isEmpty(downloadUrl)){
								downloadApk();
							}
						}
					}
				}
				@Override
				public void onFailure(int errorCode, String message) {}

				@Override
				public boolean isCancelled() {
					// Never cancelled, so this callback still runs after the fragment is detached.
					return false;
				}
			});
		}
	}
	@Override
	  public void onSaveInstanceState(Bundle outState) {
		// Only a non-empty id is saved, so an empty one is never written to the bundle.
		if(!StringUtil.isEmpty(detailId))
			outState.putString("detailId", detailId);
	    super.onSaveInstanceState(outState);
	  }
	@Override
	public void onResume() {
		super.onResume();
		// Re-checks installation on return, so the label becomes start once the app has been
		// installed elsewhere.
		if(server != null){
			updateStartButton();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(downloadReceiver != null)
			activity.unregisterReceiver(downloadReceiver);
	}

	public void fillDetail(){
		ShareEntity shareEntity = new ShareEntity();
		StringBuffer themValue = new StringBuffer();
		if(server != null) {
			// The first snapshot also serves as the icon.
			if (server.snapshots != null && server.snapshots.length>0) {
				ImageLoader.displayImage(activity, server.snapshots[0], iconView);
			}

			titleView.setText(server.name);
			detailView.setText(server.description);

			if(server.gameVer != null) {
				// Comma-separated versions are shown with bar separators; for example "1.0,1.1"
				// becomes "1.0 | 1.1".
				themValue.append(String.format(activity.getResources().getString(R.string.online_gamever),server.gameVer.replaceAll(",", " | ")));
				themValue.append("\t\n");
			}

			if(server.id != null) {
				themValue.append(String.format(activity.getResources().getString(R.string.online_serverid),server.id));
				themValue.append("\t\n");
			}

			if(server.qq != null) {
				themValue.append(String.format(activity.getResources().getString(R.string.online_playqq),server.qq));
				themValue.append("\t\n");
			}
			// Ids are mapped to names through the static NetHallActivity.tagNames. A comma follows
			// every id except the last, whether or not its name was found; for example, ids a, b,
			// c with only a and c known give "A,,C".
			if(NetHallActivity.tagNames != null && server.tagIds != null){
				themValue.append(activity.getString(R.string.online_mark));
				int i=0;
				for(String tag : server.tagIds){
					i++;
					if(NetHallActivity.tagNames.containsKey(tag)){
						themValue.append(NetHallActivity.tagNames.get(tag));
					}
					if(i<server.tagIds.length){
						themValue.append(",");
					}
				}
			}
			typeView.setText(themValue.toString());

			// Only online == 1 counts as online; the player count is shown as current/max, for
			// example 12/50.
			if(server.online==1) {
				onlineStatus.setChecked(true);
				onlineStatus.setText(activity.getResources().getString(R.string.online_txt));
				onlineCountView.setText(activity.getResources().getString(R.string.online_peplo) +server.curPlayerCnt + "/" + server.maxPlayerCnt);
				try {
					// A failure to look up the color is printed and swallowed, leaving the default
					// text color.
					onlineCountView.setTextColor(activity.getResources().getColor(R.color.green));
				}catch (Exception e){
					e.printStackTrace();
				}
			}else{
				onlineCountView.setText("");
				onlineStatus.setChecked(false);
				onlineStatus.setText(activity.getResources().getString(R.string.online_offline_txt));
			}
			// Screenshots and the button label are refreshed, and the click listener is set again
			// on every fill.
			showScreenshots();
			updateStartButton();
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Installation is checked when the button is tapped, not when the detail was
					// filled.
					if(McInstallInfoUtil.isAppInstalled(activity, "com.duowan.selbezo.mconline")){
						StatisticsUtil.onEvent((Context) activity, "online_mconlinebox", (String) null);
						OnlineAppLauncher.openServerDetail(activity, server.id);
					}else{
						StatisticsUtil.onEvent((Context) activity, "online_download", (String) null);
						DialogHelper.showDownloadDialog(activity, activity.getResources().getString(R.string.label_download_mconline), new ArgsCallback() {
							@Override
							public void handle(Object... t) {
								// The dialog's first argument decides the route: "0" opens the
								// market dialog, any other value downloads directly. Exceptions,
								// such as an empty argument array, are printed and swallowed.
								if(t!=null){
									try {
										if(t[0].toString().equals("0")){
											StatisticsUtil.onEvent((Context) activity, "resource_mcboxonline_market_download", (String) null);
											DialogHelper.showMarketDialog(activity, "安装我的世界联机盒子", "com.duowan.selbezo.mconline", "我的世界联机盒子");
										}else{
											StatisticsUtil.onEvent((Context) activity, "resource_mcboxonline_download", (String) null);
											OnlineAppLauncher.checkOrDownload(activity,true,false);
										}
									}catch (Exception e){
										e.printStackTrace();
									}
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Enqueues downloadUrl with the system DownloadManager, allowing both mobile and Wi-Fi; the
	 * only caller shown checks that the address is non-empty first.
	 */
	public void downloadApk(){
		DownloadManager downloadManager= (DownloadManager) activity.getSystemService(activity.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);//设置下载的网络类型，此处为wifi和运营商网络
		request.setMimeType("application/vnd.android.package-archive");//设置下载的文件类型为apk
		// Notification visibility is set only on API 11 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		downloadManager.enqueue(request);
	}

	/**
	 * The label only ever changes to start; when the app is missing, the layout's own text stays.
	 */
	public void updateStartButton(){
		if(McInstallInfoUtil.isAppInstalled(activity, "com.duowan.selbezo.mconline")){
			actionButton.setText(R.string.label_start_server);
		}
	}

	public void showScreenshots(){
		// Each snapshot URL is used for the big, normal and small variants alike.
		final List<ResourcesImages> imageList = new ArrayList<ResourcesImages>();
		ResourcesImages resourcesImages;
		if(server.snapshots != null && server.snapshots.length>0){
			for(String url:server.snapshots){
				resourcesImages = new ResourcesImages();
				resourcesImages.setBigImageUrl(url);
				resourcesImages.setImageUrl(url);
				resourcesImages.setSmallImageUrl(url);
				imageList.add(resourcesImages);
			}
		}
		int sz = imageList.size();
		// The strip is made visible even with zero screenshots; the container is emptied first, so
		// repeated fills do not duplicate thumbnails.
		imageScroll.setVisibility(View.VISIBLE);
		imageContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(activity);
		View v;
		ResourcesImages resourceImages;
		for(int i = 0;i<sz ;i++){
			v = inflater.inflate(R.layout.map_image, null);
			final ImageView imageView = (ImageView)v.findViewById(R.id.imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			resourceImages = imageList.get(i);
			String imgUrl = resourceImages.getSmallImageUrl();
			// The index is kept in the tag and passed to the viewer as a string "position" extra
			// with the whole list; for example, the third thumbnail sends "2".
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ResourceDetailBigImageActivity.class);
					intent.putExtra("imageList", (Serializable)imageList);
					intent.putExtra("position", imageView.getTag().toString());
					intent.putExtra("title", server.name);
					intent.putExtra("rotate", 90);
					startActivity(intent);
				}
			});
			try{
				ImageLoader.displayImage(activity,imgUrl,imageView);
			}catch(Exception e){
				e.printStackTrace();
			}
			imageContainer.addView(v);
		}
	}

	@Override
	public boolean isCancelled() {
		return !isAdded();
	}

	@Override
	public void onSuccess2(McOnlineServerEntity server) {
		if(!isAdded()) return;
		hideLoading();
		// A non-null result reveals the content, fills it and scrolls to the top; a null result
		// shows the placeholder instead.
		if(server != null){
			getView().findViewById(R.id.top).setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			this.server = server;
			fillDetail();
			scrollView.scrollTo(0, 0);
		}else{
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailure(int errorCode, String message) {
		if(!isAdded()) return;
		// Failure only hides the indicator, leaving the views and server as they were.
		hideLoading();
	}
}
