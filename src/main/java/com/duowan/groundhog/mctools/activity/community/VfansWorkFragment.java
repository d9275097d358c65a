/*
 * Shows one group's works as a paged pull-to-refresh list, fetched 20 at a time from the cache
 * store using the group id from the activity's intent. A pull-down (onRefresh) resets page to 1
 * and hasMore, while load-more (onLoadMore) advances page, and both go through loadHeadlines. Its
 * callback replaces the rows when page is 1 and appends them otherwise. The fields headlines, page
 * and hasMore are shared between these callbacks and the anonymous adapter, which draws each entry
 * and opens it through HeadlineNavigator on tap.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.headlines.HeadlineNavigator;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.HeadlineMarksItem;
import com.selbezo.model.entity.community.VfansWorkResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vfans作品Fragment
 */
public class VfansWorkFragment extends LazyLoadFragment implements PullToRefreshBase.OnRefreshListener2, PullToRefreshListView.OnLoadMoreListener {
	PullToRefreshListView refreshList;
	/**
	 * Read from the hosting activity's intent in onActivityCreated, -1 when the extra is missing,
	 * and passed as is to every request.
	 */
	long groupId;
	private PullToRefreshListView.MyListView listView;
	private List<HeadlineEntity> headlines = new ArrayList<HeadlineEntity>();
	/**
	 * Set from the size of the last page received; onLoadMore only requests when it is true.
	 */
	boolean hasMore = true;
	/**
	 * One-based page number of the next or current request; 1 means the result replaces the list.
	 */
	int page = 1;

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vfans_work_fragment, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		groupId = getActivity().getIntent().getLongExtra("groupId", -1L);
		refreshList = (PullToRefreshListView) getView().findViewById(R.id.list);
		listView = refreshList.getrefreshableView();
		// The adapter is a field initializer, so it already exists when onActivityCreated runs.
		listView.setAdapter(adapter);

		refreshList.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);
	}

	public PullToRefreshListView getRefreshList() {
		return refreshList;
	}

	@Override
	public boolean loadData(boolean refresh) {
		// Only shows the refreshing state on a first load or when the list is still empty; a
		// refresh call with rows already loaded does nothing. Always reports true.
		if (!refresh || headlines.size() < 1) {
			refreshList.setRefreshing();
		}
		return true;
	}

	private void loadHeadlines() {
		if (NetToolUtil.isNetworkAvailable(getActivity())) {
			// The page size of 20 must match the threshold used for hasMore below.
			ServiceRegistry.getCacheStore().getGroupWorks(page, 20, groupId,
					new ValueCallback2<ApiResponse<VfansWorkResult>>() {

						@Override
						public boolean isCancelled() {
							// Once the fragment is detached the request counts as cancelled.
							return !isAdded();
						}

						@Override
						public void onSuccess2(ApiResponse<VfansWorkResult> resp) {
							// Guards against the response arriving after the fragment left its
							// activity, when views and context are unusable.
							if (getActivity() == null || !isAdded()) {
								return;
							}
							// Page 1 is a refresh, so the spinner is stopped and old rows are
							// dropped before the new ones are appended.
							if (page == 1) {
								refreshList.onRefreshComplete();
								headlines.clear();
								adapter.notifyDataSetChanged();
							}
							// Ends the footer's loading state whatever the response holds, so
							// another load-more can start.
							listView.resetLoading();
							// An empty or unsuccessful response leaves hasMore unchanged and adds
							// nothing, so on a later page the loaded rows stay on screen.
							if (resp != null && resp.isSuccess() && resp.getResult() != null && resp.getResult().articles != null
									&& resp.getResult().articles.size() > 0) {
								List<HeadlineEntity> newHeadlines = resp.getResult().articles;
								// A full page suggests more may follow: 20 rows sets hasMore true,
								// 13 sets it false. A last page of exactly 20 costs one more
								// request that returns nothing.
								if (newHeadlines != null && newHeadlines.size() >= 20) {
									hasMore = true;
								} else {
									hasMore = false;
								}
								headlines.addAll(newHeadlines);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int errCode, String errMsg) {
							if (getActivity() == null || !isAdded()) {
								return;
							}
							// A failed refresh empties the list; a failed later page keeps the
							// rows already shown.
							if (page == 1) {
								refreshList.onRefreshComplete();
								headlines.clear();
								adapter.notifyDataSetChanged();
							} else {
								page--;
							}
							listView.resetLoading();
							ToastUtil.showToast(getActivity(), errMsg);
							return;
						}
					});
		} else {
			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
		}

	}

	BaseAdapter adapter = new BaseAdapter() {
		private boolean hasContent = false;

		@Override
		public Object getItem(int position) {
			return getHeadline(position);
		}

		@Override
		public int getCount() {
			return headlines == null ? 0 : headlines.size();
		}

		public HeadlineEntity getHeadline(int position) {
			return headlines == null ? null : headlines.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated and looked up once per recycled row; the holder stored in the tag
			// is reused afterwards.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.vfans_work_list_item, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.markIcon = (ImageView) convertView.findViewById(R.id.type);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.type_iv);
				holder.introduction = (TextView) convertView.findViewById(R.id.commend);
				holder.readCount = (TextView) convertView.findViewById(R.id.read);
				holder.publishTime = (TextView) convertView.findViewById(R.id.data_time);
				holder.spreadAction = convertView.findViewById(R.id.sprend_action);
				holder.typeName = (TextView) convertView.findViewById(R.id.type_cn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final HeadlineEntity headline = getHeadline(position);
				if (headline != null) {
					// The cover is loaded at 85×65 dp, converted to pixels for this screen.
					ImageLoader.displayResizedFlagged(getActivity(), headline.getCoverImage(), holder.icon,
							DensityUtil.dip2px(getActivity(), 85.0F), DensityUtil.dip2px(getActivity(), 65.0F), true);
					// Both badges are hidden first because a recycled row may still show them from
					// an earlier entry.
					holder.markIcon.setVisibility(View.GONE);
					holder.typeImage.setVisibility(View.GONE);
					holder.title.setText(headline.getTitle());
					holder.introduction.setText(headline.getIntroduction());
					holder.publishTime.setText(DateFormatUtils.formatDateLabel(headline.getPublishTime()));
					if (hasContent) {
						holder.typeName.setText(headline.typeName);
						holder.typeName.setVisibility(View.VISIBLE);
					}
					List<HeadlineMarksItem> markItems = headline.getMarks();
					if (markItems != null && markItems.size() > 0) {
						if (hasSpecialMark(markItems)) {
							holder.markIcon.setVisibility(View.VISIBLE);
						}
					}

					if (headline.getRedirectUrl() != null && !"".equals(headline.getRedirectUrl().trim())
							&& !headline.getRedirectUrl().startsWith("selbezo://9/")) {
						holder.readCount.setVisibility(View.INVISIBLE);
					} else {
						holder.readCount.setVisibility(View.VISIBLE);
						if (headline.getStatPv() != null) {
							holder.readCount.setText(GameUtils.formatCount(headline.getStatPv().getTotalCount(),getActivity().getResources().getString(R.string.read_count)));
						} else {
							holder.readCount.setText(String.format(getActivity().getResources().getString(R.string.read_count), "0"));
						}
					}
					// A new listener on each bind makes a recycled row open the entry it now
					// shows, not the one it was created for.
					holder.spreadAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HeadlineNavigator.getInstance().open(getActivity(), headline);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		// True as soon as any mark has attribute code "sp"; an empty list gives false.
		private boolean hasSpecialMark(List<HeadlineMarksItem> mStrings) {
			for (HeadlineMarksItem mString : mStrings) {
				if ("sp".equals(mString.getAttributeCode())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView icon;
			ImageView markIcon;
			TextView title;
			ImageView typeImage;
			TextView introduction;
			TextView readCount;
			TextView publishTime;
			View spreadAction;
			TextView typeName;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLoadMore() {
		if (NetToolUtil.isNetworkAvailable(getActivity())) {
			if (hasMore) {
				// The page counter advances before the request and is rolled back on failure,
				// so a failed page is asked for again on the next load-more.
				page++;
				loadHeadlines();
			} else {
				// With nothing more to load or no network, the footer is reset so it doesn't stay
				// in its loading state.
				listView.resetLoading();
				ToastUtil.showToast(getActivity(), "没有更多了");
			}
		} else {
			listView.resetLoading();
			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
		}

	}

	@Override
	public void onRefresh() {
		if (NetToolUtil.isNetworkAvailable(getActivity())) {
			// Resetting hasMore here lets load-more work again after an earlier short page.
			page = 1;
			hasMore = true;
			loadHeadlines();
		} else {
			refreshList.onRefreshComplete();
			ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
		}
	}

}
