/*
 * Shows a paged list of one user's favorited resources from the favorites service and marks each
 * row as downloaded or not by checking local world names and locally stored resource records.
 * onActivityCreated wires the views and starts the first load. loadFavorites pages with the lastId
 * cursor, and onLoadMore asks for more while hasNextPage holds. onResume reloads from the first
 * page once a load has answered, and it rebuilds the lookup tables that the adapter's getView
 * reads. For the owner, onClick toggles a delete mode; selectedPositions collects row positions,
 * and deleteSelectedResources sends one cancel request per selected row.
 */
package com.duowan.groundhog.mctools.activity.myfavorite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.duowan.groundhog.mctools.activity.seed.SeedDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ResponseCallback;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.entity.FavoriteResources;
import com.selbezo.model.enums.McResourceBaseObjectTypeEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.result.FavoriteResResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的资源（收藏）
 */
public class MyFavoriteResFragment extends BaseLoadingFragment implements
		View.OnClickListener, LoadMoreListview.OnLoadMoreListener {

	private LoadMoreListview listView;
	private LinearLayout emptyLayout;
	private TextView connectDesc;
	private FavoriteResAdapter adapter;
	/**
	 * Paging cursor sent with each list request; 0 asks for the first page, and a reply to a
	 * request made with 0 replaces the list instead of appending to it.
	 */
	private int lastId;
	/**
	 * Set from getHasPage() == 1 on each successful reply; onLoadMore only requests another page
	 * while it is true.
	 */
	private boolean hasNextPage;
	/**
	 * Rows in server order as appended page by page; the adapter and selectedPositions both index
	 * into this list.
	 */
	private List<FavoriteResResult.StoreResource> favoriteResources = new ArrayList<FavoriteResResult.StoreResource>();
	/**
	 * True from onActivityCreated until the first onSuccess, so the onResume that directly follows
	 * creation does not start a second load beside the initial one.
	 */
	private boolean needRefresh;
	/**
	 * Cast from getActivity(), so the host must be a MyFavoriteActivity or onActivityCreated
	 * throws ClassCastException.
	 */
	private MyFavoriteActivity activity;
	private View actionLayout;
	private Button delButton;
	/**
	 * When true, getView shows the per-row delete icon; onClick sets and clears it.
	 */
	private boolean deleteMode;
	private Button actionButton;
	private Button confirmDeleteButton;
	private McResourcesDao resourceDao;
	/**
	 * Local world names joined with ";" and starting with ";", so each name sits between two
	 * separators; worlds "A" and "B" give ";A;B;", and getView matches a map title with
	 * indexOf(";" + title + ";"). onResume appends without resetting, so names may repeat, which
	 * does not change the match.
	 */
	private String worldNames = ";";
	/**
	 * These four maps are keyed by local resource id and are rebuilt in onResume; getView only
	 * tests their keys to decide the downloaded label.
	 */
	private Map<Long, String> skinTitles = new HashMap<Long, String>();
	private Map<Long, String> textureTitles = new HashMap<Long, String>();
	private Map<Long, String> scriptTitles = new HashMap<Long, String>();
	private Map<Long, String> addonTitles = new HashMap<Long, String>();
	/**
	 * Adapter positions chosen through the row delete icons, boxed as Integer so remove(Object)
	 * drops the value rather than an index.
	 */
	private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
	private int baseTypeId;
	private long userId;

	int skinCoverWidth;
	int defaultCoverWidth;

	/**
	 * Controls whether the delete controls appear and whether the download status text is shown.
	 */
	private boolean isOwnFavorites;// 是否是自己的收藏

	/**
	 * No-argument constructor for system re-creation; the fields then come back from the saved
	 * Bundle in onActivityCreated.
	 */
	public MyFavoriteResFragment() {
	};

	/**
	 * Compares the given user with the signed-in user to decide ownership.
	 */
	public MyFavoriteResFragment(int baseTypeId, long userId) {
		this.baseTypeId = baseTypeId;
		this.userId = userId;
		this.isOwnFavorites = this.userId == MyApplication.getInstance().getSsoUserId();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Keys read back in onActivityCreated and onViewStateRestored; only onActivityCreated
			// restores the "me" flag.
			outState.putInt("baseTypeId", baseTypeId);
			outState.putLong("userId", userId);
			outState.putBoolean("me", isOwnFavorites);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			baseTypeId = savedInstanceState.getInt("baseTypeId");
			userId = savedInstanceState.getLong("userId");
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout params declared on the XML root are not applied.
		View layout = inflater.inflate(R.layout.favorite_res_list_fragment,
				null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			baseTypeId = savedInstanceState.getInt("baseTypeId");
			userId = savedInstanceState.getLong("userId");
			isOwnFavorites = savedInstanceState.getBoolean("me");
		}
		// Resets paging and clears old rows so the first load starts from page one.
		lastId = 0;
		favoriteResources.clear();
		activity = (MyFavoriteActivity) getActivity();
		listView = (LoadMoreListview) getView().findViewById(R.id.map_list);
		emptyLayout = (LinearLayout) getView().findViewById(R.id.connect);
		adapter = new FavoriteResAdapter();
		listView.setAdapter(adapter);
		listView.setOnLoadMoreListener(this);
		connectDesc = (TextView) getView().findViewById(R.id.connnet_desc);

		actionLayout = getView().findViewById(R.id.action_layout);
		delButton = (Button) getView().findViewById(R.id.del_bt);
		// Delete controls stay hidden unless the list belongs to the signed-in user.
		if (isOwnFavorites) {
			delButton.setVisibility(View.VISIBLE);
			delButton.setOnClickListener(this);
			actionLayout.setVisibility(View.VISIBLE);
		}
		actionButton = (Button) getView().findViewById(R.id.action);
		confirmDeleteButton = (Button) getView().findViewById(R.id.action_go);
		actionButton.setOnClickListener(this);
		confirmDeleteButton.setOnClickListener(this);

		getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
		// Retry button: rechecks the network, then reloads using the current lastId.
		getView().findViewById(R.id.btn_conect).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!NetToolUtil.isNetworkAvailable(activity)) {
							showNetError();
							return;
						}
						showLoading();
						loadFavorites();
					}

				});

		// Loads at once when online; otherwise shows the empty layout with a no-network message
		// and the retry button.
		if (NetToolUtil.isNetworkAvailable(activity)) {
			showLoading();
			loadFavorites();
		} else {
			actionLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);

			getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
			if (connectDesc != null)
				connectDesc
						.setText(activity.getResources().getString(
								R.string.no_wifi_map));
		}
		needRefresh = true;
		resourceDao = new McResourcesDao(activity);
		skinCoverWidth = DisplayUtil.dip2px(activity, 65);// 资源皮肤封面宽度
		defaultCoverWidth = DisplayUtil.dip2px(activity, 110);// 非皮肤资源封面宽度
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume because needRefresh is still true; later resumes refresh
		// from page one so changes made elsewhere appear.
		if (!needRefresh && NetToolUtil.isNetworkAvailable(activity)) {
			lastId = 0;
			loadFavorites();
		}

		List<WorldItem> worlds = GameInstallUtil.getWorldItems(activity);
		for (WorldItem world : worlds) {
			if (!world.getName().isEmpty()) {
				worldNames += world.getName() + ";";
			}
		}

		// Each lookup map is cleared and refilled from the local DAO for one numeric base type; a
		// null query result leaves that map empty, so no row of that type counts as downloaded.
		List<McResources> tempSkins = resourceDao
				.findByBaseType(2);
		skinTitles.clear();
		if (tempSkins != null) {
			for (McResources s : tempSkins) {
				skinTitles.put(s.getId(), s.getTitle());
			}
		}

		List<McResources> tempTextures = resourceDao
				.findByBaseType(4);
		textureTitles.clear();
		if (tempTextures != null) {
			for (McResources t : tempTextures) {
				textureTitles.put(t.getId(), t.getTitle());
			}
		}

		List<McResources> tempAddons = resourceDao
				.findByBaseType(77);
		addonTitles.clear();
		if (tempAddons != null) {
			for (McResources s : tempAddons) {
				addonTitles.put(s.getId(), s.getTitle());
			}
		}

		List<McResources> tempScripts = resourceDao
				.findByBaseType(6);
		scriptTitles.clear();
		if (tempScripts != null) {
			for (McResources s : tempScripts) {
				scriptTitles.put(s.getId(), s.getTitle());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		if (NetToolUtil.isNetworkAvailable(activity)) {
			if (hasNextPage) {
				loadFavorites();
			} else {
				listView.finishLoading();
				ToastUtil.showToast(activity,
						getResources().getString(
								R.string.contribute_no_more_data));
			}

		} else {
			listView.finishLoading();
			ToastUtil.showToast(activity,
					getResources().getString(R.string.connect_net));
		}
	}

	@Override
	public void onClick(View v) {
		// del_bt enters delete mode, action leaves it and drops the selection, and action_go
		// leaves it and sends the deletes. The final notify redraws every row so the delete icons
		// appear or disappear.
		switch (v.getId()) {
		case R.id.del_bt:
			delButton.setVisibility(View.GONE);
			deleteMode = true;
			break;
		case R.id.action:
			deleteMode = false;
			selectedPositions.clear();
			delButton.setVisibility(View.VISIBLE);
			break;
		case R.id.action_go:
			deleteMode = false;
			delButton.setVisibility(View.VISIBLE);
			deleteSelectedResources();
			break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends one cancel request per selected position that is still within the list, skipping rows
	 * without a resource. The selection is cleared right away, before any reply arrives. Each
	 * success removes its row on its own, and a failure only shows the server message.
	 */
	private void deleteSelectedResources() {
		for (Integer i : selectedPositions) {
			if (i >= favoriteResources.size()) {
				continue;
			}
			final FavoriteResResult.StoreResource favoriteRes = favoriteResources.get(i);
			if (favoriteRes.getResource() != null) {
				MyApplication app = MyApplication.getInstance();
				ServiceRegistry.getSettings().cancelFavorite(app.getRequestHeaders(), app.getToken(), userId,
						String.valueOf(favoriteRes.getResource().getId()),
						String.valueOf(McResourceBaseObjectTypeEnums.resource
								.getCode()),
						new ValueCallback2<JSONObject>() {
							@Override
							public boolean isCancelled() {
								// Once the fragment is detached, the callback reports itself
								// cancelled, and each handler also returns early on !isAdded().
								return !isAdded();
							}

							@Override
							public void onSuccess2(JSONObject result) {
								if (!isAdded())
									return;

								FavoriteResResult.StoreResource toDelete = null;
								// Matches by resource id, not by position, because earlier
								// removals shift positions; with rows 1 and 3 selected, removing
								// row 1 moves the old row 3 to index 2. A null id matches nothing.
								Long deletedId = favoriteRes.getResource().getId();
								for (FavoriteResResult.StoreResource res : favoriteResources) {
									if (res.getResource() != null
											&& (deletedId == null ? false
													: deletedId.equals(res.getResource().getId()))) {
										toDelete = res;
										break;
									}
								}
								if (toDelete != null) {
									favoriteResources.remove(toDelete);
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(int errorCode, String msg) {
								if (!isAdded())
									return;

								if (msg != null) {
									Toast.makeText(getActivity(), msg,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
		}
		selectedPositions.clear();
	}

	/**
	 * 加载我的收藏
	 */
	private void loadFavorites() {
		// Requests one page of favorites of the resource object type, filtered by baseTypeId for
		// userId and starting after lastId.
		if (NetToolUtil.isNetworkAvailable(activity)) {
			ServiceRegistry
					.getSettings()
					.queryFavoriteList(String
							.valueOf(McResourceBaseObjectTypeEnums.resource
									.getCode()), lastId, "",
							String.valueOf(baseTypeId), userId,
							new ResponseCallback<FavoriteResResult>() {

								@Override
								public boolean isCancelled() {
									return !isAdded();
								}

								@Override
								public void onSuccess(
										ApiResponse<FavoriteResResult> result) {
									if (!isAdded())
										return;

									// Cleared on any reply, whatever its code, which enables the
									// reload in later onResume calls.
									needRefresh = false;
									hideLoading();
									listView.finishLoading();
									// Code 200 shows the list, replaces or appends rows depending
									// on whether lastId was 0, then advances the cursor from the
									// reply.
									if (result != null && result.getCode() == 200) {
										if (isOwnFavorites) {
											actionLayout
													.setVisibility(View.VISIBLE);
										}
										listView.setVisibility(View.VISIBLE);
										emptyLayout.setVisibility(View.GONE);
										if (lastId == 0) {
											favoriteResources.clear();
										}
										favoriteResources.addAll(result
												.getResult().getItems());
										adapter.notifyDataSetChanged();
										lastId = result.getResult().getLastId();
										hasNextPage = (result.getResult()
												.getHasPage() == 1) ? true
												: false;
									} else if (result != null
											&& result.getCode() == 300) {
										actionLayout.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										getView().findViewById(R.id.btn_conect)
												.setVisibility(View.GONE);
										connectDesc.setText(getResources()
												.getString(
														R.string.my_fav_login_tip));

									} else {

										actionLayout.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										getView().findViewById(R.id.btn_conect)
												.setVisibility(View.GONE);
										if (isOwnFavorites)
											connectDesc.setText(getResources()
													.getString(
															R.string.my_fav_no_fav));
										else
											connectDesc
													.setText(getResources()
															.getString(
																	R.string.other_fav_no_fav));
									}
								}

								@Override
								public void onFailure(int errorCode, String msg) {
									if (!isAdded())
										return;

									// Failure codes 300 and 301 mirror the login-tip and
									// empty-list states of onSuccess; other failures only toast
									// the message and keep the current views.
									if (errorCode == 300) {
										actionLayout.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										getView().findViewById(R.id.btn_conect)
												.setVisibility(View.GONE);
										connectDesc.setText(getResources()
												.getString(
														R.string.my_fav_login_tip));
									} else if (errorCode == 301) {
										actionLayout.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
										getView().findViewById(R.id.btn_conect)
												.setVisibility(View.GONE);
										if (isOwnFavorites)
											connectDesc.setText(getResources()
													.getString(
															R.string.my_fav_no_fav));
										else
											connectDesc
													.setText(getResources()
															.getString(
																	R.string.other_fav_no_fav));
									} else {
										if (msg != null)
											Toast.makeText(getActivity(), msg,
													Toast.LENGTH_SHORT).show();
									}

									// Loading indicators are cleared after every failure branch.
									hideLoading();
									listView.finishLoading();
								}
							});
		} else {
			// When offline, the footer is stopped and a network toast is shown; no request is
			// made.
			listView.finishLoading();
			ToastUtil.showToast(activity,
					getResources().getString(R.string.connect_net));

		}
	}

	/**
	 * Inner adapter that reads the fragment's list, lookup maps, deleteMode and selection
	 * directly, so any change to them needs notifyDataSetChanged.
	 */
	class FavoriteResAdapter extends BaseAdapter {

		class ResourceViewHolder {
			ImageView coverImage;
			TextView titleText;
			TextView typeText;
			TextView infoText;
			TextView downloadText;
			TextView timeText;
			View shareButton;
			ImageView deleteIcon;
		}

		@Override
		public Object getItem(int position) {
			return getStoreResource(position);
		}

		@Override
		public int getCount() {
			return favoriteResources == null ? 0 : favoriteResources.size();
		}

		public FavoriteResResult.StoreResource getStoreResource(int position) {
			return favoriteResources == null ? null : favoriteResources
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, so ids are not stable across removals.
			return position;
		}

		@Override
		public View getView(final int i, View convertView, ViewGroup parent) {
			ResourceViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyFavoriteResFragment.this.activity).inflate(R.layout.favorite_res_list_item, null);
				holder = new ResourceViewHolder();
				holder.coverImage = (ImageView) convertView.findViewById(R.id.icon);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.typeText = (TextView) convertView.findViewById(R.id.type);
				holder.infoText = (TextView) convertView.findViewById(R.id.commend);
				holder.downloadText = (TextView) convertView.findViewById(R.id.download);
				holder.timeText = (TextView) convertView.findViewById(R.id.data_time);
				holder.shareButton = convertView.findViewById(R.id.sprend_action);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			} else {
				holder = (ResourceViewHolder) convertView.getTag();
			}
			
			// Download status is hidden when viewing another user's favorites.
			if (!isOwnFavorites) {
				holder.downloadText.setVisibility(View.GONE);
			}
			
			if (deleteMode) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
			} else {
				holder.deleteIcon.setVisibility(View.GONE);
			}
			// Any exception while binding is printed, and the row is returned as bound so far.
			try {
				final FavoriteResResult.StoreResource storeResource = getStoreResource(i);
				// A row whose resource is null only gets the load-error title.
				final FavoriteResources favoriteResource = getStoreResource(i).getResource();
				if (favoriteResource != null) {
					// The trimmed title is used only for the world-name match; the title shown is
					// the untrimmed one.
					String title = favoriteResource.getTitle().trim();
					RelativeLayout.LayoutParams layoutParams = 
						(RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
					// Skin covers use the narrower width and all other types the wider one; both
					// are pixel values computed in onActivityCreated.
					if(favoriteResource.getBaseTypeId() == McResourceBaseTypeEnums.Skin.getCode()){
						layoutParams.width = skinCoverWidth;
					} else {
						layoutParams.width = defaultCoverWidth;
					}
					holder.coverImage.setLayoutParams(layoutParams);
					
					ImageLoader.displayImageFlagged(activity,
							favoriteResource.getCoverImage(), holder.coverImage,
							true);
					holder.titleText.setText(favoriteResource.getTitle());
					
					String downloadCount = getResources()
							.getString(
									R.string.userhome_resource_download_empty);
					// Starts from the empty-download text and uses the formatted total when
					// download stats exist; encryptType 2 blanks it.
					if (favoriteResource.getStatDl() != null) {
						downloadCount = GameUtils
								.formatDownloadCount(favoriteResource.getStatDl().getTotalCount());
					}

					if (favoriteResource.encryptType == 2) {
						downloadCount = "";
					}
					String info = downloadCount;
					
					// Expand packages show their referenced resource count instead of downloads.
					if (favoriteResource.getBaseTypeId() == McResourceBaseTypeEnums.ExpandPackage
							.getCode()) {// 数据包
						info = favoriteResource.refCount + "个资源";
					}
					
					holder.infoText
							.setText(McResourceBaseTypeEnums.getName(favoriteResource.getBaseTypeId())
									+ "   " + info);

					// The favorite's creation time is shown as a relative date followed by the
					// collect label.
					String dateStr = DateFormatUtils.formatRelativeDate(
							storeResource.getStore().getCreateTime());
					holder.timeText.setText(dateStr
							+ getResources().getString(
									R.string.collect));
					
					// Maps count as downloaded when their title matches a local world name; skins,
					// textures, scripts and addons count when their id is a key in the matching
					// lookup map.
					boolean isDownloaded = false;
					if (favoriteResource.getBaseTypeId() == McResourceBaseTypeEnums.Map
							.getCode()) {
						if (worldNames.indexOf(";" + title + ";") > -1) {
							isDownloaded = true;
						}
					} else if (favoriteResource.getBaseTypeId() == 
							McResourceBaseTypeEnums.Skin.getCode()) {
						if (skinTitles.containsKey(favoriteResource.getId())) {
							isDownloaded = true;
						}
					}else if(favoriteResource.getBaseTypeId() == McResourceBaseTypeEnums.Texture.getCode()){
						if (textureTitles.containsKey(favoriteResource.getId())) {
							isDownloaded = true;
						}
					}else if(favoriteResource.getBaseTypeId() == McResourceBaseTypeEnums.Script.getCode()){
						if (scriptTitles.containsKey(favoriteResource.getId())) {
							isDownloaded = true;
						}
					}
					else if (favoriteResource.getBaseTypeId() == McResourceBaseTypeEnums.Addon.getCode()) {
						if (addonTitles.containsKey(favoriteResource.getId())) {
							isDownloaded = true;
						}
					}

					// Seeds and expand packages get no download status text.
					if (favoriteResource.getBaseTypeId() != McResourceBaseTypeEnums.Seed
							.getCode()
							&& favoriteResource.getBaseTypeId() != McResourceBaseTypeEnums.ExpandPackage
									.getCode()) {// 非种子且非数据包
						if (isDownloaded) {
							holder.downloadText
									.setText(getResources()
											.getString(
													R.string.downloaded));
							holder.downloadText.setTextColor(activity
									.getResources().getColor(
											R.color.dark_green));

						} else {
							holder.downloadText.setText(getResources()
									.getString(R.string.undownload));
							holder.downloadText.setTextColor(activity
									.getResources().getColor(R.color.desc_txt));
						}
					} else {
						holder.downloadText.setText("");
					}
					// Opens the resource detail screen for the listed types, or the seed detail
					// screen with its id, type and title as extras.
					holder.shareButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (McResourceBaseTypeEnums.Map.getCode() == favoriteResource.getBaseTypeId()
									|| McResourceBaseTypeEnums.Skin.getCode() == favoriteResource.getBaseTypeId()
									|| McResourceBaseTypeEnums.Texture.getCode() == favoriteResource.getBaseTypeId()
									|| McResourceBaseTypeEnums.Script.getCode() == favoriteResource.getBaseTypeId()
									|| McResourceBaseTypeEnums.Addon.getCode() == favoriteResource.getBaseTypeId()
						     	        ||  McResourceBaseTypeEnums.ExpandPackage.getCode() == favoriteResource.getBaseTypeId()) {
								ResourceDetailActivity.openDetail(activity, favoriteResource.getBaseTypeId(), 
										favoriteResource.getId());
							} else if (favoriteResource.getBaseTypeId() == 
									McResourceBaseTypeEnums.Seed.getCode()) {
								Intent intent = new Intent(activity,SeedDetailActivity.class);
								intent.putExtra("detailId", ""+ favoriteResource.getId());
								intent.putExtra("baseType", favoriteResource.getBaseTypeId());
								intent.putExtra("title", favoriteResource.getTitle());
								startActivity(intent);
							}
						}
					});
				} else {
					holder.titleText
							.setText(getResources()
									.getString(
											R.string.userhome_resource_load_error));
				}

				// The icon image follows the current selection so recycled rows show the right
				// state.
				final Integer position = i;
				if (selectedPositions.contains(position)) {
					holder.deleteIcon.setImageResource(R.drawable.close_select);

				} else {
					holder.deleteIcon.setImageResource(R.drawable.close_normal);
				}

				// Tapping toggles this row's position in the selection and swaps the icon
				// directly, without a notify.
				holder.deleteIcon
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final Integer position = i;
								final ImageView imageView = (ImageView) v;
								if (selectedPositions.contains(position)) {
									selectedPositions.remove(position);
									imageView
											.setImageResource(R.drawable.close_normal);

								} else {
									selectedPositions.add(position);
									imageView
											.setImageResource(R.drawable.close_select);
								}
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
