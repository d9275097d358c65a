/*
 * Shows a grid of video categories above a ViewPager with one scrolling list per category, and
 * loads each category's videos a page at a time as its list reaches the bottom. The category list
 * comes from preferences, or from two built-in entries plus an optional entry from the launching
 * intent when nothing was saved. It is replaced and saved again when the remote subtypes arrive
 * and differ. Grid taps, pager swipes and category refreshes all go through selectType, which
 * checks the grid cell and moves the pager. Per-category PageState objects in pageStates are keyed
 * by category id and shared by pages, scroll listeners and load callbacks, so a recreated page
 * starts from the videos already loaded.
 */
package com.duowan.groundhog.mctools.activity.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.fragment.McResourceSearchActivity;
import com.duowan.groundhog.mctools.activity.headlines.HeadlineNavigator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ArticalSubTypeItems;
import com.selbezo.model.entity.ArticalSubTypeItemsEntity;
import com.selbezo.model.entity.video.VideoSimpleInfo;
import com.selbezo.model.result.VideoApiResultWrapper;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NewestVideosActivity extends BaseActionBarActivity {
	GridView gridView;
	ViewPager viewPager;

	/**
	 * Builds the category grid straight from types, so every change to that list must be followed
	 * by a notify call here. getItem and getItemId return placeholders, so click handlers look
	 * categories up in types by position instead.
	 */
	BaseAdapter typeAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return types != null ? types.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewestVideosActivity.this).inflate(R.layout.item_grid_video_type, parent, false);
			}

			TextView textView = (TextView) convertView.findViewById(R.id.txt_type_name);
			textView.setText(types.get(position).getName());

			return convertView;
		}
	};

	PagerAdapter pagerAdapter;
	/**
	 * The index in this list is both the grid cell and the pager page of a category.
	 */
	final ArrayList<ArticalSubTypeItemsEntity> types = new ArrayList<ArticalSubTypeItemsEntity>();
	/**
	 * Keyed by category id rather than position, so loaded videos stay with their category when
	 * applyTypes reorders types.
	 */
	final HashMap<Long, PageState> pageStates = new HashMap<Long, PageState>();

	/**
	 * Cleared in onDestroy; every callback tests it and drops results that arrive after the
	 * activity is gone.
	 */
	Context activityContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_list);
		activityContext = this;

		setTitleText("最新视频");
		addRightImageButton(R.drawable.ic_video_history_record, DisplayUtil.dip2px(this, 5), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewestVideosActivity.this, VideoPlayRecordsActivity.class);
				startActivity(intent);
			}
		});

		addRightButton(R.drawable.white_search_icon, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewestVideosActivity.this, McResourceSearchActivity.class);
				intent.putExtra("baseTypeId", 10086);
				startActivity(intent);
			}
		});

		// The default -1 equals the id of the built-in first entry from addDefaultTypes, so
		// without this extra that entry is selected.
		long videoTypeId = getIntent().getLongExtra(EXTRA_VIDEO_TYPE_ID, -1);
		ArticalSubTypeItemsEntity newType = (ArticalSubTypeItemsEntity) getIntent().getSerializableExtra(EXTRA_VIDEO_TYPE_ENTITY);

		// A saved list takes precedence; the entity from the intent is added only when nothing was
		// restored, not merged into a restored list.
		restoreTypes();
		if (types == null || types.isEmpty()) {
			addDefaultTypes();
			if (newType != null)
				addType(newType);
		}

		gridView = (GridView) findViewById(R.id.types_grid_view);
		viewPager = (ViewPager) findViewById(R.id.view_pager);

		ServiceRegistry.getDataSource().getArticleSubTypes("67", new ValueCallback2<ArticalSubTypeItems>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(ArticalSubTypeItems data) {
				if (activityContext == null)
					return;
				applyTypes(data);
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				// On failure the restored or default categories stay as they are.
				if (activityContext == null)
					return;
			}
		});

		gridView.setAdapter(typeAdapter);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				StatisticsUtil.onEvent(NewestVideosActivity.this, "click_classified_tab|" + types.get(position).getId(), "");
				selectType(types.get(position).getId());
			}
		});

		// Must run before selectType, which moves the pager and so needs its adapter installed.
		setupPager();

		if (!types.isEmpty()) {
			selectType(videoTypeId);
		}
	}

	/**
	 * Seeds an empty PageState for each current category, then installs a pager whose pages are
	 * ListViews built by createListView.
	 */
	void setupPager() {
		for (int i = 0; i < types.size(); i++) {
			long videoTypeId = types.get(i).getId();
			pageStates.put(videoTypeId, new PageState());
		}

		pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return types.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ListView listView = createListView(position);
				listView.setAdapter(createPageAdapter(position));

				container.addView(listView);
				return listView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager drop and rebuild every page on
				// notifyDataSetChanged, which applyTypes needs after it rebuilds types and
				// positions shift.
				return POSITION_NONE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};

		viewPager.setAdapter(pagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Routes swipes through selectType so the checked grid cell follows the visible page.
			public void onPageSelected(int arg0) {
				selectType(types.get(arg0).getId());
			}

		});
	}

	/**
	 * Builds one page; the captured position identifies its category when the page is created,
	 * when it is scrolled and when it is tapped.
	 */
	ListView createListView(final int position) {
		final long typeId = types.get(position).getId();
		// list view
		final ListView listView = new ListView(NewestVideosActivity.this);
		int padding = DisplayUtil.dip2px(NewestVideosActivity.this, 14);
		listView.setPadding(padding, 0, padding, 0);
		listView.setDivider(new ColorDrawable(Color.parseColor("#fedda9")));
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
		// The category id, boxed as Long, is the tag that loadVideos' callback passes to
		// findViewWithTag to find this page and refresh its adapter.
		listView.setTag(new Long(typeId));
		listView.setAdapter(createPageAdapter(position));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This inner position shadows the page position and indexes the category's loaded
				// videos in pageStates.
				openVideo(pageStates.get(typeId).videos.get(position));
			}
		});

		listView.setOnScrollListener(
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						long videoTypeId = types.get(position).getId();
						final PageState pageState = pageStates.get(videoTypeId);
						if (pageState == null)
							return;
						// The last row is on screen when first visible plus visible count equals
						// the number loaded. For example, 3 + 9 = 12 with 12 loaded requests the
						// next page, and an empty list gives 0 + 0 = 0, which requests the first
						// page. Repeated events are absorbed by the loading and exhausted checks
						// in loadVideos.
						int lastItem = firstVisibleItem + visibleItemCount;
						if (lastItem == pageState.videos.size()) {
							loadVideos(position);
						}
					}
				}
		);

		return listView;
	}

	/**
	 * Creates the category's state if it is missing and hands that state's videos list to a new
	 * adapter.
	 */
	VideoListAdapter2 createPageAdapter(int position) {
		long videoTypeId = types.get(position).getId();
		if (!pageStates.containsKey(videoTypeId)) {
			pageStates.put(videoTypeId, new PageState());
		}

		// adapter
		return new VideoListAdapter2(-1, pageStates.get(videoTypeId).videos);
	}

	/**
	 * The ids -1 and 0 always come first; the size check in applyTypes assumes exactly these two
	 * entries precede the loaded ones.
	 */
	void addDefaultTypes() {
		ArticalSubTypeItemsEntity allItem = new ArticalSubTypeItemsEntity();
		allItem.setId(-1);
		allItem.setName("全部");
		types.add(allItem);

		ArticalSubTypeItemsEntity recommendItem = new ArticalSubTypeItemsEntity();
		recommendItem.setId(0);
		recommendItem.setName("推荐");
		types.add(recommendItem);
	}

	void addType(ArticalSubTypeItemsEntity type) {
		types.add(type);
	}

	void applyTypes(ArticalSubTypeItems data) {
		if (data == null || data.getItems() == null || data.getItems().isEmpty())
			return;
		// the two default types come before the loaded ones; rebuild only when the loaded set differs
		boolean changed = false;
		// For example, 5 loaded types against 7 current entries passes the count check, and each
		// loaded id must then be found in types. A single missing id forces a rebuild.
		if (data.getItems().size() + 2 != types.size()) {
			changed = true;
		} else {
			for (ArticalSubTypeItemsEntity item : data.getItems()) {
				int index = -1;
				for (int i = 0; i < types.size(); i++) {
					if (types.get(i).getId().equals(item.getId())) {
						index = i;
						break;
					}
				}
				if(index == -1){
					changed = true;
					break;
				}
			}
		}
		if (!changed)
			return;
		// The selected category's id is kept so it can be checked again after the rebuild; it
		// stays -1, the built-in first entry, when the check fails.
		int prevSelectTypeId = -1;
		int checkedItemPosition = gridView.getCheckedItemPosition();
		if (checkedItemPosition >= 0 && checkedItemPosition < types.size() - 1)
			prevSelectTypeId = (int) types.get(gridView.getCheckedItemPosition()).getId();

		types.clear();
		addDefaultTypes();

		if (data.getItems() != null)
			types.addAll(data.getItems());

		// New ids get empty states, while ids already present keep their loaded videos.
		for (int i = 0; i < types.size(); i++) {
			long videoTypeId = types.get(i).getId();
			if (!pageStates.containsKey(videoTypeId)) {
				pageStates.put(videoTypeId, new PageState());
			}
		}

		// Saves the list so the next launch restores it in restoreTypes.
		saveTypes();

		typeAdapter.notifyDataSetInvalidated();
		pagerAdapter.notifyDataSetChanged();

		selectType(prevSelectTypeId);
	}

	/**
	 * Searches types by id. An unknown id changes neither the grid nor the pager, and a load
	 * starts here only when the id has no state yet.
	 */
	void selectType(final long videoTypeId) {
		int position = -1;
		for (int i = 0; i < types.size(); i++) {
			boolean isSameType = videoTypeId == types.get(i).getId();
			if (isSameType) {
				gridView.setItemChecked(i, true);
				position = i;
				break;
			}
		}
		if (position != -1) {
			viewPager.setCurrentItem(position);
			if (!pageStates.containsKey(videoTypeId)) {
				loadVideos(position);
			}
		}
	}

	/**
	 * Requests the next page for a category. The page number comes from the count already loaded,
	 * for example 24 videos / 12 + 1 = page 3. The last loaded video's id is sent as well, or 0
	 * when the list is empty.
	 */
	void loadVideos(int position) {
		final long videoTypeId = types.get(position).getId();
		if (!pageStates.containsKey(videoTypeId)) {
			pageStates.put(videoTypeId, new PageState());
		}

		final PageState state = pageStates.get(videoTypeId);
		if (state.exhausted)
			return;
		if (state.loading)
			return;

		final ArrayList<VideoSimpleInfo> videos = state.videos;
		int offset = videos.size();
		long lastId = videos.isEmpty() ? 0 : videos.get(videos.size() - 1).id;

		// Set before the request and cleared in both callbacks, so scroll events during a request
		// start no second one.
		state.loading = true;
		final int LOAD_COUNT_PER_PAGE = 12;
		ServiceRegistry.getFeedbackService().getVideoList(videoTypeId, offset / LOAD_COUNT_PER_PAGE + 1, LOAD_COUNT_PER_PAGE, lastId, new ValueCallback2<VideoApiResultWrapper<ArrayList<VideoSimpleInfo>>>() {
			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(VideoApiResultWrapper<ArrayList<VideoSimpleInfo>> data) {
				if (activityContext == null)
					return;
				state.loading = false;
				ArrayList<VideoSimpleInfo> videoList = state.videos;
				// An empty result marks the category exhausted; a page shorter than 12 does the
				// same once it has been appended.
				if (data.items == null || data.items.isEmpty()) {
					state.exhausted = true;
					return;
				}

				videoList.addAll(data.items);

				// Checks that the category still exists, since types may be rebuilt while the
				// request runs. The page may be missing because the pager destroyed it, in which
				// case it shows the stored videos when it is rebuilt.
				int typePosition = -1;
				for (int i = 0; i < types.size(); i++) {
					boolean isSameType = types.get(i).getId() == videoTypeId;
					if (isSameType) {
						typePosition = i;
						break;
					}
				}
				if (typePosition != -1) {
					ListView listView = (ListView) viewPager.findViewWithTag(videoTypeId);
					if (listView != null) {
						VideoListAdapter2 adapter = (VideoListAdapter2) listView.getAdapter();
						adapter.setVideos(videoList);
						adapter.notifyDataSetChanged();
					}
				}

				if (data.items.size() < LOAD_COUNT_PER_PAGE) {
					state.exhausted = true;
				}
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				if (activityContext == null)
					return;
				state.loading = false;
			}
		});
	}

	/**
	 * A non-zero videoFlag opens the detail screen; zero opens the item through HeadlineNavigator,
	 * with the id narrowed to int.
	 */
	void openVideo(VideoSimpleInfo data){
		if(data.videoFlag != 0){
			VideoDetailActivity.start(this, data.id);
		}else{
			HeadlineNavigator.getInstance().openWebDirections(this, (int)data.id, data.title, data.coverImage, data.typeId);
		}
	}

	/**
	 * Stores the whole category list as Gson JSON in preferences, including the built-in entries.
	 */
	void saveTypes() {
		Gson gson = new Gson();
		String data = gson.toJson(types);
		PreferenceHolder.VideoPrefs.setVideoTypesList(this, data);
	}

	void restoreTypes() {
		String data = PreferenceHolder.VideoPrefs.getVideoTypesList(this);
		Gson gson = new Gson();
		ArrayList<ArticalSubTypeItemsEntity> list = gson.fromJson(data, new TypeToken<ArrayList<ArticalSubTypeItemsEntity>>() {
		}.getType());
		// Gson returns null when nothing was stored, which leaves types unchanged.
		if (list != null) {
			types.clear();
			types.addAll(list);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityContext = null;
	}

	/**
	 * Videos loaded so far for one category, whether a request is in flight, and whether an empty
	 * or short page has ended further requests.
	 */
	static class PageState {
		final ArrayList<VideoSimpleInfo> videos = new ArrayList<VideoSimpleInfo>();
		boolean loading = false;
		boolean exhausted = false;
	}

	static final String EXTRA_VIDEO_TYPE_ID = "EXTRA_VIDEO_TYPE_ID";
	static final String EXTRA_VIDEO_TYPE_ENTITY = "EXTRA_VIDEO_TYPE_ENTITY";

	/**
	 * The given id chooses the initial category; newType is used only when no saved category list
	 * exists.
	 */
	public static void start(Context context, long videoTypeId, ArticalSubTypeItemsEntity newType) {
		Intent intent = new Intent(context, NewestVideosActivity.class);
		intent.putExtra(EXTRA_VIDEO_TYPE_ID, videoTypeId);
		if (newType != null) {
			intent.putExtra(EXTRA_VIDEO_TYPE_ENTITY, newType);
		}
		context.startActivity(intent);
	}
}
