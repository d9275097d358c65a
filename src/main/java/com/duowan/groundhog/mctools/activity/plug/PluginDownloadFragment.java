/*
 * Shows a pull-to-refresh, paged list of script resources and lets the user filter it by version,
 * type and ranking. Each fetch goes one of three ways. With a groupId it loads one project's
 * detail, header and comment counts. With a search keyword and no attribute filter it runs a
 * search. Otherwise it asks for a sorted, filtered listing. The `page` and `hasMore` fields are
 * shared by every path: `page` holds the next page to request, and a reply of fewer than 20 items
 * ends paging. Download broadcasts are registered in onResume and unregistered in
 * onPause/onDestroy; they reach downloadHandler, which enables the downloaded script against the
 * game list that onResume reads from preferences.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.brocast.ResourceDownloadBrocast;
import com.duowan.groundhog.mctools.activity.callback.TouchCallback;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.resource.ResourceTabListener;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyController;
import com.duowan.groundhog.mctools.activity.wallet.MyWalletBuyableFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.MapResourceListItemRespone;
import com.selbezo.model.entity.McResourceClassifyEntity;
import com.selbezo.model.entity.McResourceProjectDetailEntity;
import com.selbezo.model.entity.McResourceProjectTopEntity;
import com.selbezo.model.entity.ResourceDetailEntity;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.CommentLikeNumResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own result callback for the search and sorted-listing requests, and as the
 * listener for pull-to-refresh, load-more and the filter dialog's selections.
 */
public class PluginDownloadFragment extends MyWalletBuyableFragment implements
		ResourceTabListener, VersionChooseDialog.VersionSelectListener,
		PullToRefreshBase.OnRefreshListener2,
		PullToRefreshListView.OnLoadMoreListener, ValueCallback2<MapResourceListItemRespone> {
	private String typeId;
	/**
	 * Base attribute from the caller; attributeFilter starts equal to it and may get ",<version
	 * attribute id>" appended by the version dialog.
	 */
	private String attributeId;
	private String title;
	private String searchKeyword;
	/**
	 * Passed to every row; when true and sortId is null, the rank filter is hidden.
	 */
	boolean showTime;
	/**
	 * A non-null value switches the fragment into project mode: project header, banner holder,
	 * project detail endpoint and comment stats.
	 */
	private String groupId;
	private List<ResourceDetailEntity> resourceList = new ArrayList<ResourceDetailEntity>();
	private Activity activity;
	private PullToRefreshListView refreshListView;
	private LayoutInflater inflater;
	private boolean isUserVisible;
	private LinearLayout connectLayout;
	private TextView descText;
	private ImageView iconView;
	private DownloadManager downloadManager;
	private ResourceDownloadBrocast downloadReceiver;
	private RelativeLayout headerLayout;
	TextView titleText;
	/**
	 * Cleared when a page returns fewer than 20 items; while false, loadResources only shows a
	 * toast and sends no request.
	 */
	private boolean hasMore = true;
	/**
	 * Number of the next page to request. It starts at 1 and is incremented only after a
	 * successful non-empty reply.
	 */
	private int page = 1;
	private String sortId;
	private String attributeFilter;
	private PullToRefreshListView.MyListView listView;
	/**
	 * Category passed to the banner ad loader in loadData.
	 */
	private int categoryId = 112;
	/**
	 * Option lists for the filter dialog. In the version and type lists, index 0 is the unfiltered
	 * entry, so dialog position pos maps to PluginManagerActivity list index pos - 1.
	 */
	private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();
	private ArrayList<VersionItem> rankItems = new ArrayList<VersionItem>();
	private ArrayList<VersionItem> typeItems = new ArrayList<VersionItem>();
	private ResourceAdapter adapter;
	private Button versionButton;
	private Button checkRankButton;
	private Button typeRankButton;
	private VersionChooseDialog versionDialog;
	/**
	 * Parallel to rankItems; the chosen dialog position indexes it directly to get the new sortId.
	 */
	private String[] rankValues;
	/**
	 * These header views exist only after createProjectHeader has run, which happens only in
	 * project mode.
	 */
	private View commentLayout;
	private TextView hotText;
	private TextView updateText;
	private TextView commentText;
	private TextView connectDesc;

	/**
	 * Handed to each row in getView; any message it receives just redraws the whole list.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Handed to the download receiver created in onResume; arg1 of 1 reports a finished download
	 * and -1 a failed one.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Only the visible fragment enables the script and shows the success toast, so
				// hidden fragments sharing the broadcast stay silent.
				if (isUserVisible) {
					// obj is read as "id;name;path". For example "42;tool.js;/files/tool.js" gives
					// resId 42, resName "tool.js" and resPath "/files/tool.js"; a missing part or
					// a non-numeric id falls back to null.
					String[] temp = (msg.obj != null ? msg.obj.toString() : "")
							.split(";");
					Long resId = null;
					String resName = null;
					String resPath = null;
					if (temp != null && temp.length > 0) {
						resId = StringUtil.parseLongOrDefault(temp[0], null);
						resName = temp.length > 1 ? temp[1] : null;
						resPath = temp.length > 2 ? temp[2] : null;
					}
					// If any of the three parts is missing, enabling is skipped, but the success
					// toast below still appears.
					if (resId != null && resName != null && resPath != null) {
						PluginManager.getInstance().enableScript(activity, resId, resName,
								openedGames, resPath);
					}
					ToastUtil
							.showToast(activity,
									getResources()
											.getString(
													R.string.toast_download_success));
				}
				break;
			// The failure toast is shown whether or not the fragment is visible.
			case -1:
				ToastUtil
						.showToast(activity,
								getResources().getString(
										R.string.toast_download_faild));
				break;
			}
			// Redraws for every arg1 so row download states catch up.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void setArgs(Object... args) {
		if (args == null) {
			throw new RuntimeException("Invalid arguments!");
		}
		try {
			callback = (TouchCallback) args[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent; the list and retry views are looked up later in
		// onActivityCreated.
		return inflater.inflate(R.layout.map_search_detail_fragment, null);
	}

	/**
	 * Used when the framework recreates the fragment; fields then come back from the saved state
	 * in onActivityCreated.
	 */
	public PluginDownloadFragment() {

	}

	/**
	 * Starts with groupId null, so the fragment uses the filter header instead of the project
	 * header.
	 */
	public PluginDownloadFragment(String typeId, String attributeId,
			String title, String search, String sortId, boolean showTime) {
		this.typeId = typeId;
		this.attributeId = attributeId;
		this.attributeFilter = attributeId;
		this.title = title;
		this.searchKeyword = search;
		page = 1;
		this.sortId = sortId;
		groupId = null;
		this.showTime = showTime;
	}

	/**
	 * Passing a groupId puts the fragment into project mode.
	 */
	public PluginDownloadFragment(String typeId, String attributeId,
			String title, String search, String sortId, String groupId) {
		this(typeId, attributeId, title, search, sortId, false);
		this.groupId = groupId;
	}

	/**
	 * Told about every touch on the list.
	 */
	TouchCallback callback;

	public PluginDownloadFragment(String typeId, String attributeId,
			String title, String search, String sortId, TouchCallback callback) {
		this(typeId, attributeId, title, search, sortId, false);
		this.callback = callback;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Restores the values written by onSaveInstanceState. page goes back to 1, and
		// attributeFilter goes back to the base attribute, so a chosen version filter is dropped.
		if (savedInstanceState != null) {
			typeId = savedInstanceState.getString("typeId");
			attributeId = savedInstanceState.getString("attributeId");
			attributeFilter = attributeId;
			title = savedInstanceState.getString("title");
			searchKeyword = savedInstanceState.getString("search");
			sortId = savedInstanceState.getString("sortId");
			showTime = savedInstanceState.getBoolean("isShowTime");
			groupId = savedInstanceState.getString("groupId");
			page = 1;
		}
		refreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.map_list);
		listView = refreshListView.getrefreshableView();
		connectLayout = (LinearLayout) getView().findViewById(R.id.connect);

		adapter = new ResourceAdapter();
		refreshListView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
		// Returns false so the touch still reaches the list for scrolling and pulling.
		refreshListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (callback != null) {
					callback.onTouched();
				}
				return false;
			}

		});

		downloadManager = (DownloadManager) activity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);
		// Retry sets hasMore first; otherwise loadResources would only show the no-more toast.
		// page is left as it was.
		getView().findViewById(R.id.btn_conect).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						hasMore = true;
						loadResources();
					}
				});
		// Project mode adds the project header first, then an empty container that loadData fills
		// with a banner ad.
		if (groupId != null) {
			listView.addHeaderView(createProjectHeader());
			addGroupHeader();
		}

		persistenceStore = new McResourcesDao(activity);

		// The filter header is added only outside project mode, so the two header sets never
		// appear together.
		if (groupId == null) {
			addTypeHeader();
		}
		// The adapter is set after every header view has been added to the list.
		listView.setAdapter(adapter);

		PluginManager.getInstance().init(activity);
	}

	@Override
	public boolean loadData(boolean isForceRefresh) {
		if (!isForceRefresh) {
			showLoading();
			loadResources();
			if (headerLayout != null) {
				AdLoader adLoader = new AdLoader();
				adLoader.showBannerAd(this, activity, categoryId, headerLayout,
						67, 10, 10, 10, 0, 10.0F);
			}
			if (groupId != null) {
				loadCommentStats();
			}
			return true;
		}
		return true;
	}

	private void addGroupHeader() {
		headerLayout = new RelativeLayout(activity);
		listView.addHeaderView(headerLayout);
	}

	/**
	 * Each of the three buttons opens the dialog with its own type code: 1 for version, 7 for
	 * type, 2 for rank. onVersionSelected uses that code to decide what to change.
	 */
	private void addTypeHeader() {
		View typeView = inflater.inflate(R.layout.inflate_res_header_view,
				null);
		listView.addHeaderView(typeView);
		versionButton = (Button) typeView.findViewById(R.id.check_version);
		versionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVersionDialog(versionItems, 1);
			}
		});
		typeView.findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
		typeRankButton = (Button) typeView.findViewById(R.id.type_rank);
		typeRankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVersionDialog(typeItems, 7);
			}
		});
		// The rank button is wired only when times are not shown or a sortId was given. Otherwise
		// its layout is hidden, and rankItems and rankValues stay unfilled.
		if (!showTime || sortId != null) {
			checkRankButton = (Button) typeView.findViewById(R.id.check_rank);
			checkRankButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showVersionDialog(rankItems, 2);
				}
			});
			initRankItems();
		} else {
			typeView.findViewById(R.id.rank_layout).setVisibility(View.GONE);
		}
		initVersionItems();
		initTypeItems();
	}

	public void loadResources() {
		// No request is sent once the end has been reached; the footer is reset so the load-more
		// indicator stops.
		if (!hasMore) {
			showToast(R.string.no_more_data);
			listView.resetLoading();
		} else {
			connectLayout.setVisibility(View.GONE);
			// Offline, the list is emptied and the retry layout with its button is shown in its
			// place.
			if (!NetToolUtil.isNetworkAvailable(activity)) {
				resourceList.clear();
				adapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
				hideLoading();
				showNetError();
				connectLayout.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.btn_conect).setVisibility(
						View.VISIBLE);
				if (connectDesc != null) {
					connectDesc
							.setText(activity
									.getResources()
									.getString(
											R.string.no_wifi_map));
				}
			} else {
				// Project mode uses its own inline callback, not this fragment's onSuccess2.
				if (groupId != null) {
					ServiceRegistry
							.getStatsReporter()
							.getResourceProjectDetail(McResourceBaseTypeEnums.Script.getCode(),
									groupId, page,
									new ValueCallback2<ApiResponse<McResourceProjectDetailEntity>>() {

										@Override
										public boolean isCancelled() {

											return !isAdded();
										}

										@Override
										public void onSuccess2(
												ApiResponse<McResourceProjectDetailEntity> t) {
											if (!isAdded()) {
												return;
											}
											hideLoading();
											// A null reply or a null resource list ends paging and
											// stops both indicators.
											if (t == null
													|| t.getResult()
															.getResources() == null) {
												hasMore = false;
												listView.resetLoading();
												refreshListView.onRefreshComplete();
												return;
											}
											// A full page of 20 keeps hasMore true, so the next
											// load-more asks for another page, which may come back
											// shorter or empty.
											if (t.getResult().getResources()
													.size() < 20) {
												hasMore = false;
											} else {
												hasMore = true;
											}
											McResourceProjectTopEntity topEntity = t
													.getResult().getGroup();
											// The header is filled only on the first page and only
											// when a header image is present; the project's title
											// then replaces the one passed in.
											if (page == 1 && topEntity != null
													&& !StringUtil.isEmpty(topEntity.getHeaderImage())) {
												ImageLoader.displayImage(
														activity, topEntity.getHeaderImage(), iconView);
												descText.setText(topEntity
														.getIntroduction());
												title = topEntity.getTitle();
												titleText.setText(title);
												updateText.setText(activity
														.getResources().getString(R.string.project_update,
																DateFormatUtils
																		.formatDateTime(topEntity
																				.getPublishTime())));
											}
											// After the increment, page == 2 means the first page
											// has just arrived. The old rows are cleared only now,
											// so they stay visible while a refresh is loading.
											page++;
											if (page == 2) {
												resourceList.clear();
												refreshListView.onRefreshComplete();
											}
											resourceList.addAll(t.getResult()
													.getResources());
											adapter.notifyDataSetChanged();
											listView.resetLoading();
										}

										@Override
										public void onFailure(int errorCode,
												String errorMessage) {
											hideLoading();
											listView.resetLoading();
											refreshListView.onRefreshComplete();
											if (isAdded() && errorMessage != null) {
												Toast.makeText(getActivity(),
														errorMessage, Toast.LENGTH_SHORT).show();
											}
										}
									});
				} else if (!StringUtil.isEmpty(searchKeyword)
						&& StringUtil.isEmpty(attributeFilter)) {
					// Search runs only while no attribute filter is set; once a version is chosen,
					// attributeFilter is non-empty and the sorted listing is used. Results arrive
					// in this fragment's onSuccess2 or onFailure.
					if (!StringUtil.isEmpty(searchKeyword)) {
						ServiceRegistry
								.getStatsReporter()
								.searchMapResources(McResourceBaseTypeEnums.Script.getCode(),
										searchKeyword, page, this);
					}
				} else {

					// The same endpoint is called from onVersionSelected, but there with "" in
					// place of "2".
					ServiceRegistry
							.getStatsReporter()
							.getMapResourcesSortedByCondition(McResourceBaseTypeEnums.Script.getCode(),
									typeId, attributeFilter, sortId, "2", page,
									this);
				}
			}
		}
	}

	/**
	 * Sends the application's request headers, token and user id, and asks for the view and
	 * comment counts of the current group. A successful reply reveals the counts in the project
	 * header.
	 */
	public void loadCommentStats() {
		Map<String, String> headers = ((MyApplication) activity
				.getApplicationContext()).getRequestHeaders();
		String accessToken = ((MyApplication) activity
				.getApplicationContext()).getToken();
		long userId = ((MyApplication) activity.getApplicationContext()).getSsoUserId();
		ServiceRegistry
				.getListApi()
				.getCommentLikeCount(headers,
						accessToken,
						userId,
						groupId,
						String.valueOf(110),
						new ValueCallback2<CommentLikeNumResult>() {

							@Override
							public boolean isCancelled() {
								return !isAdded();
							}

							@Override
							public void onFailure(int resultCode,
									String errorMsg) {
								ToastUtil.showToast(activity, errorMsg);
							}

							@Override
							public void onSuccess2(CommentLikeNumResult t) {
								if (!isAdded()) {
									return;
								}
								commentLayout.setVisibility(View.VISIBLE);
								commentLayout
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												openComments(false);
											}
										});
								int pv = t.getPv();
								// Counts above 10000 are shown in units of ten thousand with one
								// decimal plus the R.string.wan suffix. For example, pv 123456
								// gives 12.3456, formatted as "12.3". Exactly 10000 is shown as
								// the plain number.
								if (pv > 10000) {
									DecimalFormat df = new DecimalFormat(
											"##0.0");//返回DecimalFormat对象
									hotText.setText(activity
											.getResources()
											.getString(
													R.string.project_pv,
													df.format((float)pv / 10000)
															+ activity
																	.getResources()
																	.getString(
																			R.string.wan)));
								} else {
									hotText.setText(activity.getResources()
											.getString(R.string.project_pv, pv));
								}
								commentText.setText(t.getComment()
										+ activity.getResources().getString(R.string.comment_count_number));
							}

						});
	}

	/**
	 * The focus flag is passed straight to CommentActivity; this fragment only calls it with
	 * false.
	 */
	private void openComments(boolean isAdd) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra("resourceType", 110);
		intent.putExtra("objectId", groupId);
		intent.putExtra("focus", isAdd);
		activity.startActivity(intent);
	}

	/**
	 * Saves the header's views into fields that the project branch of loadResources and
	 * loadCommentStats later fill, so it must run before either of them. The back arrow finishes
	 * the host activity.
	 */
	public View createProjectHeader() {
		WindowManager manager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		// Image height is width / 2.2 cut to an int; a 1080 px wide screen gives 490 px.
		int width = manager.getDefaultDisplay().getWidth();
		// header image keeps a 2.2:1 width-to-height ratio
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				width, (int) (width / 2.2));
		View v = inflater.inflate(R.layout.project_top_layout, null);
		commentLayout = v.findViewById(R.id.comment_layout);
		hotText = (TextView) v.findViewById(R.id.hot);
		updateText = (TextView) v.findViewById(R.id.update);
		commentText = (TextView) v.findViewById(R.id.comment_text);
		iconView = (ImageView) v.findViewById(R.id.icon);
		descText = (TextView) v.findViewById(R.id.desc);
		iconView.setLayoutParams(param);
		titleText = (TextView) v.findViewById(R.id.title);
		titleText.setVisibility(View.VISIBLE);
		if (title != null) {
			titleText.setText(title);
		}
		ImageView headerBack = (ImageView) v.findViewById(R.id.back);
		headerBack.setVisibility(View.VISIBLE);
		headerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys match the ones read in onActivityCreated. attributeFilter, page and the rank
		// choice are not saved.
		outState.putString("typeId", typeId);
		outState.putString("attributeId", attributeId);
		outState.putString("title", title);
		outState.putString("search", searchKeyword);
		outState.putString("sortId", sortId);
		outState.putBoolean("isShowTime", showTime);
		outState.putString("groupId", groupId);
		super.onSaveInstanceState(outState);
	}

	public void unregisterDownloadReceiver() {
		// The null check lets onPause and onDestroy both call this; nulling the field lets
		// onResume register a fresh receiver.
		if (downloadReceiver != null) {
			activity.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterDownloadReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterDownloadReceiver();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Read by downloadHandler to decide whether this fragment reacts to a finished download.
		isUserVisible = isVisibleToUser;
	}

	/**
	 * Builds rows from resourceList. Each row's holder is kept in the view's tag, and setup
	 * receives the opened games, the DAO and refreshHandler so a row can ask for a redraw.
	 */
	class ResourceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resourceList == null ? 0 : resourceList.size();
		}

		@Override
		public Object getItem(int position) {
			return getEntity(position);
		}

		public ResourceDetailEntity getEntity(int position) {
			return resourceList == null ? null : resourceList.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The item id is simply the position.
			return id;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ResourcePluginItem itemUI;
			// A new row is inflated and its extra icons and label are bound once; recycled rows
			// reuse the holder stored in the tag.
			if (convertview == null) {
				convertview = LayoutInflater.from(activity).inflate(
						R.layout.plugin_download_item, null);
				itemUI = new ResourcePluginItem();
				itemUI.bindViews(convertview);
				itemUI.statusIcon = (ImageView) convertview
						.findViewById(R.id.check_icon);
				itemUI.cornerIcon = (ImageView) convertview
						.findViewById(R.id.corner_icon);
				itemUI.typeLabel = (TextView) convertview
						.findViewById(R.id.modtxt);
				convertview.setTag(itemUI);
			} else {
				itemUI = (ResourcePluginItem) convertview.getTag();
			}
			// Errors while binding one row are printed, so the rest of the list still draws.
			try {
				ResourceDetailEntity item = getEntity(position);
				itemUI.setup(activity, PluginDownloadFragment.this, false,
						item, sortId, showTime, openedGames, persistenceStore,
						refreshHandler);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return convertview;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
			String jsString = null;
			if (prefs != null) {
				jsString = prefs.getString("js_opened", null);
			}
			openedGames.clear();
			if (!StringUtil.isEmpty(jsString) && GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
				String[] jsArray = jsString.split(",");
				for (String i : jsArray) {
					openedGames.add(i);
				}
				if (openedGames.size() > 0) {
					AppPreferences.setPluginEnable(activity, true);
				} else {
					AppPreferences.setPluginEnable(activity, false);
				}
			}
			// Registers at most once per resume; onPause unregisters it again.
			if (downloadReceiver == null) {
				downloadReceiver = new ResourceDownloadBrocast(downloadHandler);
				activity.registerReceiver(downloadReceiver, new IntentFilter(
						"PROGRESS_DOWNLOAD_JS"));
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		loadResources();
	}

	@Override
	public boolean isCancelled() {
		return !isAdded();
	}

	@Override
	public void onSuccess2(MapResourceListItemRespone t) {
		if (!isAdded()) {
			return;
		}
		hideLoading();
		listView.resetLoading();
		if (t != null && t.getDataItems().size() > 0) {
			page++;
			if (page == 2) {
				resourceList.clear();
				refreshListView.onRefreshComplete();
			}
			if (t.getDataItems().size() < 20) {
				hasMore = false;
			} else {
				hasMore = true;
			}
			resourceList.addAll(t.getDataItems());
			refreshListView.setVisibility(View.VISIBLE);
			connectLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else if (page == 1) {
			resourceList.clear();
			adapter.notifyDataSetChanged();
			refreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onFailure(int resultCode, String errorMsg) {
		hideLoading();
		listView.resetLoading();
		refreshListView.onRefreshComplete();
	}

	/**
	 * Filled in onResume and passed to each row and to enableScript.
	 */
	ArrayList<String> openedGames = new ArrayList<String>();

	@Override
	public void onRefresh() {
		page = 1;
		hasMore = true;
		loadResources();
	}

	private void showVersionDialog(ArrayList<VersionItem> items, int versiontype) {
		// A list holding only its unfiltered entry (size < 2) is rebuilt, so entries show up once
		// PluginManagerActivity's lists are filled. Rebuilding also moves the check back to the
		// first entry. The dialog receives the same list object that was refilled.
		if (versiontype == 1 && versionItems.size() < 2) {
			initVersionItems();
		} else if (versiontype == 7 && typeItems.size() < 2) {
			initTypeItems();
		}
		versionDialog = new VersionChooseDialog(activity, R.style.version_dialog, items, versiontype);
		versionDialog.setListener(this);
		versionDialog.show();
	}

	/**
	 * Entry 0 is checked and stands for no version filter; each later entry mirrors versionList in
	 * order.
	 */
	private void initVersionItems() {
		versionItems.clear();
		versionItems.add(new VersionItem("全部", true));
		if (PluginManagerActivity.versionList != null) {
			for (VersionItemsEntity entity : PluginManagerActivity.versionList) {
				VersionItem item = new VersionItem(entity.getAttributeName(),
						false);
				versionItems.add(item);
			}
		}
	}

	private void initTypeItems() {
		typeItems.clear();
		typeItems.add(new VersionItem("全部", true));
		if (PluginManagerActivity.typeList != null) {
			for (McResourceClassifyEntity entity : PluginManagerActivity.typeList) {
				VersionItem item = new VersionItem(entity.getTypeName(), false);
				typeItems.add(item);
			}
		}
	}

	/**
	 * Nine labels, each paired by index with a sort id in rankValues; the first starts checked.
	 */
	private void initRankItems() {
		rankItems.clear();
		String[] tmp = new String[] { "周下载", "月下载", "总下载", "总评分", "总收藏",
				"总人气", "周销量", "月销量", "总销量" };
		// sort ids matching the labels above, index for index
		rankValues = new String[] { "3_2", "3_3", "3_4", "100_1", "5_4",
				"100_2", "6_2", "6_3", "6_4" };
		for (String t : tmp) {
			rankItems.add(new VersionItem(t, false));
		}
		rankItems.get(0).checked = true;
	}

	@Override
	public void onVersionSelected(int type, int pos, String data) {
		if (type == 1) {
			for (VersionItem item : versionItems) {
				item.checked = false;
			}
			versionItems.get(pos).checked = true;
			if (pos == 0) {
				attributeFilter = attributeId;
				versionButton.setText("版本");
			} else {
				versionButton.setText(data);
				attributeFilter = PluginManagerActivity.versionList == null ? attributeId
						: attributeId
								+ ","
								+ PluginManagerActivity.versionList.get(pos - 1)
										.getAttributeId();
			}
		} else if (type == 7) {
			for (VersionItem item : typeItems) {
				item.checked = false;
			}
			typeItems.get(pos).checked = true;
			if (pos == 0) {
				typeId = "";
				typeRankButton.setText("版本");
			} else {
				typeRankButton.setText(data);
				typeId = PluginManagerActivity.typeList == null ? ""
						: String.valueOf(PluginManagerActivity.typeList
								.get(pos - 1).getId());
			}
		} else {
			for (VersionItem item : rankItems) {
				item.checked = false;
			}
			rankItems.get(pos).checked = true;
			checkRankButton.setText(data);
			sortId = rankValues[pos];
		}
		// Paging restarts, and the list is emptied at once instead of when the reply comes.
		page = 1;
		hasMore = true;
		connectLayout.setVisibility(View.GONE);
		resourceList.clear();
		adapter.notifyDataSetChanged();
		if (!NetToolUtil.isNetworkAvailable(activity)) {
			hideLoading();
			showNetError();
			connectLayout.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
			if (connectDesc != null) {
				connectDesc
						.setText(activity
								.getResources()
								.getString(
										R.string.no_wifi_map));
			}

		} else {
			// Requests page 1 straight from the sorted-listing endpoint, skipping loadResources'
			// project and search branches.
			ServiceRegistry
					.getStatsReporter()
					.getMapResourcesSortedByCondition(McResourceBaseTypeEnums.Script.getCode(), typeId,
							attributeFilter, sortId, "", page, this);
			showLoading();
		}
		versionDialog.dismiss();
	}

	private static final DateFormat dateFormat = new SimpleDateFormat("MM-dd");

	/**
	 * Created in onActivityCreated and passed to every row.
	 */
	McResourcesDao persistenceStore;

	@Override
	public void onRefreshUi(MyWalletBuyController myWalletBuyController) {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				if (getActivity() == null) {
					return;
				}
				// page is the next page to fetch, so page - 1 reports the last page actually
				// loaded.
				if (bundle.getBoolean("rank")) {
					StatisticsUtil.onEvent(getActivity(), "res_mod_end_page",
							"res_mod_ranking", String.valueOf(page - 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
