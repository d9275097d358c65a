/*
 * Shows a paged list of headline items loaded from the URL passed in the fragment arguments, with
 * a banner-ad header, pull-to-refresh and load-more. The first load is deferred until the fragment
 * is visible and its activity is known: loadWhenVisible posts a 100 ms delayed task that builds
 * the adapter and calls loadPage. loadPage asks the resource store for page pageNum and passes
 * this fragment as the callback. onSuccess2 and onFailure then update pageNum, hasMore and loading
 * and refill the shared items list. With no network, the list is hidden and a connect layout with
 * a retry button is shown instead.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.headlines.adapter.ComicGridAdapter;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.util.NetToolUtil;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesComicFragment extends BaseLoadingFragment implements
		PullToRefreshBase.OnRefreshListener,
		PullToRefreshBase.OnRefreshListener2, ValueCallback2<HeadlineItemsListEntity> {
	private PullToRefreshListView listView;
	private PullToRefreshListView.MyListView contentList;
	private ComicGridAdapter adapter;
	/**
	 * Cleared when a page returns fewer than pageSize items or a request fails; loadPage refuses
	 * to request while it is false, and refresh and the retry button set it back to true.
	 */
	private boolean hasMore = true;
	/**
	 * 1-based number of the next page to request; onSuccess2 increments it and onRefresh resets it
	 * to 1.
	 */
	private int pageNum = 1;
	private final int pageSize = 18;
	/**
	 * Makes loadWhenVisible schedule the initial load at most once per fragment instance, however
	 * often visibility or resume fire.
	 */
	private boolean loadingStarted = false;
	private Activity activity;
	private LinearLayout connectLayout;
	private TextView connectDesc;
	/**
	 * True while a page request is outstanding; onLoadMore and onRefresh issue no new request
	 * while it is set.
	 */
	private boolean loading = false;
	private String baseUrl;

	/**
	 * Accumulates every loaded page and is handed to the adapter after each success; it is cleared
	 * only when page 1 comes back.
	 */
	private List<HeadlineEntity> items = new ArrayList<>();
	private RelativeLayout headerLayout;
	private int categoryId = 73;

	public HeadlinesComicFragment() {

		Log.i("INFO", "HeadlinesComicFragment non-parameter constructor");
	}

	/**
	 * baseUrl travels in the arguments bundle, which onCreate reads back, so a recreated fragment
	 * still knows its URL.
	 */
	public static HeadlinesComicFragment newInstance(String baseUrl) {
		HeadlinesComicFragment fragment = new HeadlinesComicFragment();
		Bundle args = new Bundle();
		args.putString("baseUrl", baseUrl);
		fragment.setArguments(args);
		return fragment;
	}

	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("baseUrl", baseUrl);
		outState.putInt("pageNum", pageNum);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			baseUrl = getArguments().getString("baseUrl");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.headline_comic_fragment, container,
				false);
		connectLayout = (LinearLayout) v.findViewById(R.id.connect);
		connectDesc = (TextView) v.findViewById(R.id.connnet_desc);
		listView = (PullToRefreshListView) v.findViewById(R.id.list);
		contentList = listView.getrefreshableView();

		listView.setOnLoadMoreListener(this);
		listView.setOnRefreshListener(this);
		// A transparent color as selector means pressed rows show no highlight.
		contentList.setSelector(new ColorDrawable(0));
		initHeader();
		return v;
	}

	/**
	 * Adds an empty RelativeLayout as a list header and lets AdLoader fill it with a banner ad for
	 * categoryId; this runs in onCreateView, before initAdapter sets the adapter.
	 */
	private void initHeader() {
		headerLayout = new RelativeLayout(getActivity());
		contentList.addHeaderView(headerLayout);
		AdLoader adLoader = new AdLoader();
		adLoader.showBannerAd(this, getActivity(), categoryId, headerLayout, 67, 10, 5, 10, 0, 10.0f);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// The loading indicator stays until onSuccess2, onFailure or an early return in loadPage
		// hides it.
		showLoading();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// If this arrives before onActivityCreated, activity is still null and loadWhenVisible
			// does nothing, so onResume then starts the load.
			loadWhenVisible();
		}
	}

	@Override
	public void onResume() {
		try {
		super.onResume();
		if (getUserVisibleHint() && isAdded()) {
			loadWhenVisible();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadWhenVisible() {
		if (!loadingStarted && activity != null) {
			loadingStarted = true;
			// The Handler binds to the calling thread's looper, which here is the main thread
			// because lifecycle callbacks run there.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initAdapter();
						}
					});
				}
			}, 100);
		}
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new ComicGridAdapter(activity);
			contentList.setAdapter(adapter);
		}
		// The retry button sets hasMore back to true so loadPage requests again after a failure or
		// an empty last page.
		getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hasMore = true;
				loadPage();
			}
		});
		loadPage();
	}

	/**
	 * Ends in one of three ways: a no-more-data toast when hasMore is false, the offline connect
	 * layout when there is no network, or an asynchronous request whose result arrives in
	 * onSuccess2 or onFailure.
	 */
	public void loadPage() {
		if (!hasMore) {
			showToast(R.string.no_more_data);
			hideLoading();
			return;
		}
		if (!NetToolUtil.isNetworkAvailable(activity)) {
			showNetError();
			hideLoading();
			contentList.setVisibility(View.GONE);
			connectLayout.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
			if (connectDesc != null) {
				connectDesc.setText(activity.getResources().getString(R.string.no_wifi_map));
			}
			return;
		}

		ServiceRegistry.getResourceStore().fetchHeadlineItemsByAttribute(pageNum, baseUrl, 18, this);
		// loading is set after the request is issued, so onLoadMore and onRefresh skip new
		// requests until a callback clears it.
		loading = true;
	}

	@Override
	public boolean isCancelled() {
        // The resource store can drop the result once the fragment is detached.
        return !isAdded();
    }

	@Override
	public void onSuccess2(HeadlineItemsListEntity values) {
		if (!isAdded()) {
            return;
        }
		listView.onRefreshComplete();
		hideLoading();
		loading = false;
		if (values != null) {
			contentList.setVisibility(View.VISIBLE);
			connectLayout.setVisibility(View.GONE);
			// A full page (for example 18 items) keeps paging open; a short one (for example 12)
			// marks the end.
			if (values.getItems().size() >= pageSize) {
				hasMore = true;
			} else {
				hasMore = false;
			}
			// The check runs before pageNum is incremented, so a refresh, which resets pageNum to
			// 1, replaces the list instead of appending to it.
			if (pageNum ==1) {
				items.clear();
			}
			pageNum++;
			items.addAll(values.getItems());
			adapter.setHeadlines(items);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onFailure(int errorCode, String msg) {
		if (!isAdded()) {
            return;
        }
		// Paging stays stopped after a failure until onRefresh or the retry button sets hasMore
		// back to true.
		hasMore = false;
		loading = false;
		listView.onRefreshComplete();
		contentList.setVisibility(View.VISIBLE);
		hideLoading();
	}

	@Override
	public void onLoadMore() {
		if (!loading)
			loadPage();
	}

	@Override
	public void onRefresh() {
		// hasMore is reset even while a request is pending; in that case pageNum is left unchanged
		// and the pending request's callback ends the refresh indicator.
		hideLoading();
		hasMore = true;
		if (!loading) {
			pageNum = 1;
			loadPage();
		}
	}
}
