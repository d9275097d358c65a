/*
 * Shows a paged list of headline projects for a given url, with a banner ad header above the rows.
 * The first load waits until the fragment is both resumed and visible, then runs through
 * scheduleLoad, which allows one pending load per created view. loadData requests the current page
 * from the resource store with this fragment as the callback. onSuccess2 advances page, replacing
 * the rows on the first page and appending them on later ones, while onFailure stops paging.
 * Pull-to-refresh resets page and hasMore; load-more and the reconnect button keep the current
 * page.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineProjectEntity;
import com.selbezo.model.entity.HeadlineProjectResult;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏专题界面
 * 
 */
public class HeadlinesListFragment3 extends BaseLoadingFragment implements
		PullToRefreshBase.OnRefreshListener, PullToRefreshListView.OnLoadMoreListener,
		ValueCallback2<HeadlineProjectResult> {
	private PullToRefreshListView listView;
	private PullToRefreshListView.MyListView innerListView;
	private Activity activity;
	private LinearLayout connectLayout;
	/**
	 * Set false by a short page or by any failure; while it is false, loadData only shows the
	 * no-more toast and clears the loading state.
	 */
	private boolean hasMore = true;
	/**
	 * Next page to request, starting at 1; onSuccess2 increments it, so a value of 2 right after a
	 * response marks the first page.
	 */
	private int page = 1;
	private List<HeadlineProjectEntity> entries = new ArrayList<HeadlineProjectEntity>();
	private ProjectAdapter adapter;
	private TextView connectDescView;
	private RelativeLayout headerLayout;
	private int bannerId = 79;
	private RelativeLayout.LayoutParams layoutParams;
	private String url;
	/**
	 * Lets visibility and resume events that arrive together queue only one delayed load;
	 * onActivityCreated resets it so a recreated view loads again.
	 */
	private boolean loadScheduled=false;

	public HeadlinesListFragment3() {
	}

	/**
	 * The url is also kept in instance state, so it survives recreation through the no-argument
	 * constructor.
	 */
	public HeadlinesListFragment3(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.headlines_list_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadScheduled=false;
		showLoading();
		activity = getActivity();
		listView = (PullToRefreshListView) getView().findViewById(R.id.map_list);
		innerListView = listView.getrefreshableView();
		connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
		adapter = new ProjectAdapter();
		// The banner header is added before setAdapter, which ListView requires on older platform
		// versions.
		initHeader();
		innerListView.setAdapter(adapter);
		innerListView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);

		connectDescView = (TextView) getView().findViewById(R.id.connnet_desc);
		// A url passed to the constructor wins; the saved value is used only when none was given.
		if (savedInstanceState != null && StringUtil.isEmpty(url)) {
			url = savedInstanceState.getString("url");
		}
		getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry keeps the current page, so a reconnect after a failure resumes where
				// paging stopped instead of starting over.
				hasMore = true;
				loadData();
			}
		});
	}
	private void initHeader() {
		headerLayout = new RelativeLayout(activity);
		innerListView.addHeaderView(headerLayout);
		AdLoader loader = new AdLoader();
		loader.showBannerAd(this, activity, bannerId, headerLayout, 67, 10, 10, 10, 0, 10.0f);
	}

	/**
	 * Computes one LayoutParams once, caches it and shares it across every row icon: full width,
	 * with a height of 94% of the screen width divided by 2.2. For example, a 1080 px screen gives
	 * (int)(1080 - 64.8) = 1015, then a height of (int)(1015 / 2.2) = 461.
	 */
	public RelativeLayout.LayoutParams getItemLayoutParams() {
		if (layoutParams == null) {
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			double width = wm.getDefaultDisplay().getWidth();
			double itemWidth = (int) (width - 0.06 * width);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					(int) (itemWidth / 2.2));
		}
		return layoutParams;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only a non-empty url is stored; onActivityCreated reads it back when no url was given.
		if (!StringUtil.isEmpty(url)) {
			outState.putString("url", url);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			// Loading waits until the page becomes visible, so fragments kept off screen by the
			// pager do not request data. A page not resumed yet loads from onResume.
			scheduleLoad();
		}
	}

    @Override
    public void onResume() {
        super.onResume();

        // Covers a page that became visible before it was resumed, which setUserVisibleHint
        // skipped at the time.
        if (getUserVisibleHint()) {
            scheduleLoad();
        }
    }

	private void loadOnUiThread()
	{
		loadData();
	}

	/**
	 * Posts to a Handler on the calling thread and loads after 100 ms. The flag stays true
	 * afterwards, so later calls do nothing until onActivityCreated clears it.
	 */
	private void scheduleLoad() {
	    if (!loadScheduled) {
            loadScheduled = true;

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadOnUiThread();
						}
					});
                }
            }, 100L);
        }

	}

	public void loadData() {
		// With no more pages, this path only releases the footer, loading state and spinner so the
		// list does not stay in a loading state.
		if (!hasMore) {
			showToast(R.string.no_more_data);
			innerListView.resetLoading();
			innerListView.hideFooter();
            hideLoading();
			return;
		}

		// When offline, the list is hidden and the connect panel with its retry button takes its
		// place; no request is made.
		if (!NetToolUtil.isNetworkAvailable(activity)) {
			hideLoading();
			showNetError();

			listView.setVisibility(View.GONE);
			connectLayout.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
			if (connectDescView != null) {
				connectDescView.setText(activity.getResources().getString(R.string.no_wifi));
			}
			return;
		}

		// Results come back through onSuccess2 or onFailure below; isCancelled reports whether the
		// fragment has been detached.
		ServiceRegistry.getResourceStore().fetchHeadlineProjects(page, url, this);
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	@Override
	public void onRefresh() {
		this.page = 1;
		this.hasMore = true;
		loadData();
	}

	@Override
	public void onFailure(int errorCode, String message) {
		if (!isAdded())
			return;
		// Code 300 gets the no-more toast. Every failure, whatever its code, ends paging until a
		// refresh or retry sets hasMore again.
		if (errorCode == 300) {
			ToastUtil.showToast(this.activity.getApplicationContext(), R.string.no_more_data);
		}
		hasMore = false;
		innerListView.hideFooter();
		innerListView.resetLoading();
		listView.setVisibility(View.VISIBLE);
		listView.onRefreshComplete();
		hideLoading();
	}

	@Override
	public boolean isCancelled() {
		return !isAdded();
	}

	@Override
	public void onSuccess2(HeadlineProjectResult result) {
		if (!isAdded())
			return;
		innerListView.hideFooter();
		innerListView.resetLoading();
		hideLoading();
		if (result != null) {
			listView.setVisibility(View.VISIBLE);
			connectLayout.setVisibility(View.GONE);

			// A full page is taken as 20 items. For example, 20 items keeps paging on, while 19
			// ends it, and later load-more calls only show the toast.
			if (result.getItems().size() >= 20) {
				hasMore = true;

			} else {
				hasMore = false;
			}

			page++;
			// page is 2 only after the first page's response, so a refresh replaces the old rows
			// instead of appending to them.
			if (page == 2) {
				listView.onRefreshComplete();
				entries.clear();
			}
			entries.addAll(result.getItems());
			adapter.notifyDataSetChanged();

		}

	}

	class ProjectAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getEntryAt(position);
		}

		@Override
		public int getCount() {
			return entries == null ? 0 : entries.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public HeadlineProjectEntity getEntryAt(int position) {
			return entries == null ? null : entries.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProjectViewHolder viewHolder = null;
			// Inflated rows cache their child views in a holder set as the tag. Recycled rows
			// reuse it, so every field below must be set again for the new entry.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.headline_project_list_item, null);
				viewHolder = new ProjectViewHolder();
				viewHolder.actionView = convertView.findViewById(R.id.action);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.descView = (TextView) convertView.findViewById(R.id.desc);
				viewHolder.newBadge = (ImageView) convertView.findViewById(R.id.news);
				viewHolder.icon.setLayoutParams(getItemLayoutParams());
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProjectViewHolder) convertView.getTag();
			}

			try {
				final HeadlineProjectEntity entry = getEntryAt(position);
				if (entry != null) {
					// Without an image the bitmap is cleared, so a recycled row does not keep the
					// previous entry's picture.
					if (!StringUtil.isEmpty(entry.getHeaderImage())) {
						ImageLoader.displayResized(activity, entry.getHeaderImage(), viewHolder.icon, DensityUtil.getScreenSize(activity)[0], 0);
					} else {
						viewHolder.icon.setImageBitmap(null);
					}
					viewHolder.titleView.setText(entry.getTitle());
					viewHolder.descView.setText(entry.getIntroduction());
					// The new badge shows only when the entry is flagged 1 and its title is not in
					// the navigator's getScripts() list.
					if (entry.getIsNewFlag() == 1
							&& HeadlineNavigator.getInstance().getScripts()
									.indexOf(entry.getTitle()) == -1) {
						viewHolder.newBadge.setVisibility(View.VISIBLE);
					} else {
						viewHolder.newBadge.setVisibility(View.GONE);
					}
					viewHolder.actionView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							HeadlineNavigator.getInstance().openArticleProject(activity, entry.getTitle(), entry.getId());
						}
					});
				}

			} catch (Exception e) {
				// Errors while binding are only logged, and the row is returned showing whatever
				// it held before.
				e.printStackTrace();
			}

			return convertView;
		}

		class ProjectViewHolder {
			ImageView icon;
			TextView titleView;
			TextView descView;
			ImageView newBadge;
			View actionView;
		}

	}
}
