/*
 * Shows resources awaiting review in two pull-to-refresh lists on tabs, one fed by
 * getResourceReviews and one by getOwnResourceReviews. Each list has its own ListState holding the
 * loaded entities, the next page number and whether more pages exist. A refresh resets its state
 * to page 1, then pages of 20 are fetched, dropping entities ReviewCache reports as reviewed and
 * fetching again until enough rows remain. Tapping a row marks it read and opens a map or skin
 * detail screen. A returned "verify" result updates that entity's counts and removes it from both
 * lists. An empty list is replaced by a tips image.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.resource.ResourceReviewEntity;
import com.selbezo.model.entity.resource.ResourceReviewListEntity;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class ReviewListFragment extends BaseLoadingFragment {

    /**
     * Default for the no-argument constructor; replaced by the value saved in onSaveInstanceState
     * when the fragment is restored.
     */
    private McResourceBaseTypeEnums resType = McResourceBaseTypeEnums.Map;
    private ImageView tipsImage;
    private RadioGroup tabGroup;
    private PullToRefreshListView latestList;
    private PullToRefreshListView hotList;
    private PullToRefreshListView.MyListView latestListView;
    private PullToRefreshListView.MyListView hotListView;
    private ReviewAdapter latestAdapter;
    private ReviewAdapter hotAdapter;
    /**
     * The flag decides the last column in getView: the latest list shows the update date, the hot
     * list shows the file size.
     */
    private ListState latestState = new ListState(true);
    private ListState hotState = new ListState(false);
    private RelativeLayout latestHeader;
    private RelativeLayout hotHeader;
    /**
     * Passed unchanged to AdLoader for both header banners.
     */
    private int taskId = 109;
    /**
     * Remembers the entity opened by openDetail so that onActivityResult can update it and remove
     * it when the detail screen returns.
     */
    private ResourceReviewEntity selectedEntity;

    public ReviewListFragment() {

    }

    /**
     * Android recreates fragments through the no-argument constructor, so this type survives only
     * through the "resType" entry saved in onSaveInstanceState.
     */
    public ReviewListFragment(McResourceBaseTypeEnums resType) {
        this.resType = resType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.review_list_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored fragment takes its type from the saved bundle instead of the default Map.
        if (savedInstanceState != null) {
            resType = (McResourceBaseTypeEnums) savedInstanceState.getSerializable("resType");
        }

        tipsImage = (ImageView) getView().findViewById(R.id.review_tips);
        tabGroup = (RadioGroup) getView().findViewById(R.id.tab_group);
        // Shows the chosen tab's list and hides the other list and the tips image. A refresh
        // starts only when that list has no rows, so switching back keeps rows already loaded.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.latest_btn) {
                    tipsImage.setVisibility(View.INVISIBLE);
                    hotList.setVisibility(View.INVISIBLE);
                    latestList.setVisibility(View.VISIBLE);
                    if (latestState.entities == null || latestState.entities.size() == 0)
                        latestList.setRefreshing();
                } else {
                    tipsImage.setVisibility(View.INVISIBLE);
                    latestList.setVisibility(View.INVISIBLE);
                    hotList.setVisibility(View.VISIBLE);
                    if (hotState.entities == null || hotState.entities.size() == 0)
                        hotList.setRefreshing();
                }
            }
        });
        // Tapping the tips image redoes the current tab's switch, which hides the image and
        // reloads the list if it is still empty.
        tipsImage.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabGroup.getCheckedRadioButtonId() == R.id.latest_btn) {
                    tipsImage.setVisibility(View.INVISIBLE);
                    hotList.setVisibility(View.INVISIBLE);
                    latestList.setVisibility(View.VISIBLE);
                    if (latestState.entities == null || latestState.entities.size() == 0)
                        latestList.setRefreshing();
                } else {
                    tipsImage.setVisibility(View.INVISIBLE);
                    latestList.setVisibility(View.INVISIBLE);
                    hotList.setVisibility(View.VISIBLE);
                    if (hotState.entities == null || hotState.entities.size() == 0)
                        hotList.setRefreshing();
                }
            }
        }));

        // The tab and tips listeners above read latestList and hotList when they fire, and those
        // fields are assigned from here on.
        latestList = (PullToRefreshListView) getView().findViewById(R.id.latest_list);
        latestListView = latestList.getrefreshableView();
        latestListView.setDivider(getResources().getDrawable(R.color.post_list_div_color));
        latestListView.setDividerHeight(DisplayUtil.dip2px(getActivity(), 1));
        latestListView.setHeaderDividersEnabled(false);
        latestListView.setFooterDividersEnabled(false);
        latestListView.setSelector(R.color.post_selector_bg_color);
        latestList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetToolUtil.isNetworkAvailable(getActivity())) {
                    latestList.onRefreshComplete();
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
                    return;
                }
                // Resetting to page 1 makes the success callback clear old rows instead of
                // appending to them. hasMore is reset so a list that had ended can load again.
                latestState.page = 1;
                latestState.hasMore = true;
                loadReviews(true);
            }
        });

        latestListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetToolUtil.isNetworkAvailable(getActivity())) {
                    latestListView.resetLoading();
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
                    return;
                }
                // More pages are fetched only while the last response was a full page; otherwise
                // the footer is reset and the user is told there is nothing more.
                if (latestState.hasMore) {
                    loadReviews(true);
                } else {
                    latestListView.resetLoading();
                    ToastUtil.showToast(getActivity().getApplicationContext(), "没有更多助审资源了");
                }
            }
        });
        latestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position counts the ad header view, so it is shifted back. With one
                // header, tapping the first row gives position 1 and adapter index 0.
                ResourceReviewEntity entity = (ResourceReviewEntity) latestAdapter.getItem(position
                        - latestListView.getHeaderViewsCount());
                if (entity != null) {
                    TextView tv = (TextView) view.findViewById(R.id.txt_title);
                    if (tv != null) {
                        // Gives the tapped title the read colour at once, matching what getView
                        // shows once openDetail has marked the row read.
                        tv.setTextColor(getResources().getColor(R.color.commend_text));
                    }
                    openDetail(entity);
                }
            }
        });
        latestAdapter = new ReviewAdapter(latestState);

        hotList = (PullToRefreshListView) getView().findViewById(R.id.hot_list);
        hotListView = hotList.getrefreshableView();
        hotListView.setDivider(getResources().getDrawable(R.color.post_list_div_color));
        hotListView.setDividerHeight(DisplayUtil.dip2px(getActivity(), 1));
        hotListView.setHeaderDividersEnabled(false);
        hotListView.setFooterDividersEnabled(false);
        hotListView.setSelector(R.color.post_selector_bg_color);
        hotList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetToolUtil.isNetworkAvailable(getActivity())) {
                    hotList.onRefreshComplete();
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
                    return;
                }
                // Same reset as the latest list, applied to hotState.
                hotState.page = 1;
                hotState.hasMore = true;
                loadReviews(false);
            }
        });

        hotListView.setOnLoadMoreListener(new PullToRefreshListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!NetToolUtil.isNetworkAvailable(getActivity())) {
                    hotListView.resetLoading();
                    ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
                    return;
                }
                // Same rule as the latest list: load more only after a full page.
                if (hotState.hasMore) {
                    loadReviews(false);
                } else {
                    hotListView.resetLoading();
                    ToastUtil.showToast(getActivity(), "没有更多助审资源了");
                }
            }
        });
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceReviewEntity entity = (ResourceReviewEntity) hotAdapter.getItem(position
                        - hotListView.getHeaderViewsCount());
                if (entity != null) {
                    TextView tv = (TextView) view.findViewById(R.id.txt_title);
                    if (tv != null) {
                        tv.setTextColor(getResources().getColor(R.color.commend_text));
                    }
                    openDetail(entity);
                }
            }
        });
        hotAdapter = new ReviewAdapter(hotState);

        // Headers must be added before setAdapter, since ListView on older Android versions
        // rejects addHeaderView once an adapter is set.
        initHeaders();

        hotListView.setAdapter(hotAdapter);
        latestListView.setAdapter(latestAdapter);

        // The screen opens on the latest tab, so only its list is visible and it is refreshed
        // straight away.
        hotList.setVisibility(View.INVISIBLE);
        latestList.setRefreshing();
    }

    /**
     * Each list gets an empty RelativeLayout header, and AdLoader is handed it to fill with a
     * banner.
     */
    private void initHeaders() {
        hotHeader = new RelativeLayout(getActivity());
        latestHeader = new RelativeLayout(getActivity());

        hotListView.addHeaderView(hotHeader);
        latestListView.addHeaderView(latestHeader);
        new AdLoader().showBannerAd(this, getActivity(), taskId, hotHeader, 67, 10, 10, 10, 0, 10.0F);
        new AdLoader().showBannerAd(this, getActivity(), taskId, latestHeader, 67, 10, 10, 10, 0, 10.0F);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("resType", resType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests page latestState.page with 20 items per page; page 1 comes from the refresh
     * listener's reset.
     */
    private void loadLatestReviews() {
        ServiceRegistry.getStatsReporter().getResourceReviews(resType.getCode(), 20, latestState.page,
                new ValueCallback2<ResourceReviewListEntity>() {

                    @Override
                    public boolean isCancelled() {
                        // The request is cancelled once the fragment is no longer added, and each
                        // callback checks again before touching views.
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ResourceReviewListEntity value) {
                        if (!isAdded())
                            return;
                        // Another page is assumed only when exactly 20 items came back; for
                        // example, 13 items sets hasMore to false.
                        latestState.hasMore = value != null && value.dataItems != null
                                && value.dataItems.size() == 20;
                        int count = 0;
                        if (value != null && value.dataItems != null && value.dataItems.size() > 0) {
                            // The list is created on the first data. Page 1 clears the old rows so
                            // a refresh replaces them, and later pages append.
                            if (latestState.entities == null) {
                                latestState.entities = new ArrayList<ResourceReviewEntity>();
                            } else if (latestState.page == 1) {
                                latestState.entities.clear();
                            }
                            for (ResourceReviewEntity entity : value.dataItems) {
                                // Entities already in the reviewed-id cache are skipped, and count
                                // records how many this page actually added.
                                if(!ReviewCache.getInstance().isReviewed(entity)){
                                    latestState.entities.add(entity);
                                    count++;
                                }
                            }
                            // The page advances even when every item was filtered out, so the next
                            // request asks for the following page.
                            latestState.page++;
                            // While fewer than 20 rows are held, or this page added none, the next
                            // page is fetched right away as long as the server sent a full page.
                            // Example: page 1 returns 20 items, of which 15 are already reviewed,
                            // leaving 5 rows, so page 2 is requested. The views are only updated
                            // once this chain stops.
                            if ((latestState.entities.size() < 20 || count == 0) && latestState.hasMore) {
                                loadLatestReviews();
                            } else {
                                // Stops the pull-to-refresh and load-more indicators. If no rows
                                // are left, the tips image takes the list's place.
                                latestAdapter.notifyDataSetChanged();
                                latestList.onRefreshComplete();
                                latestListView.resetLoading();
                                if (latestAdapter.getCount() == 0) {
                                    tipsImage.setVisibility(View.VISIBLE);
                                    latestList.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // An empty response on page 1 clears the list, so a refresh with no
                            // results leaves it empty; an empty later page keeps the rows already
                            // loaded.
                            if (latestState.entities != null && latestState.page == 1) {
                                latestState.entities.clear();
                            }
                            latestAdapter.notifyDataSetChanged();
                            latestList.onRefreshComplete();
                            latestListView.resetLoading();
                            if (latestAdapter.getCount() == 0) {
                                tipsImage.setVisibility(View.VISIBLE);
                                latestList.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!isAdded())
                            return;
                        // Shows the server message and stops both indicators; the rows already
                        // loaded stay in place.
                        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                        latestAdapter.notifyDataSetChanged();
                        latestList.onRefreshComplete();
                        latestListView.resetLoading();
                    }

                });
    }

    /**
     * Mirrors loadLatestReviews step by step, but calls getOwnResourceReviews and uses hotState,
     * hotAdapter and the hot views.
     */
    private void loadHotReviews() {
        ServiceRegistry.getStatsReporter().getOwnResourceReviews(resType.getCode(), 20, hotState.page,
                new ValueCallback2<ResourceReviewListEntity>() {

                    @Override
                    public boolean isCancelled() {
                        return !isAdded();
                    }

                    @Override
                    public void onSuccess2(ResourceReviewListEntity value) {
                        if (!isAdded())
                            return;
                        // Same full-page rule of 20 as the latest list.
                        hotState.hasMore = value != null && value.dataItems != null
                                && value.dataItems.size() == 20;

                        int count = 0;
                        if (value != null && value.dataItems != null && value.dataItems.size() > 0) {
                            if (hotState.entities == null) {
                                hotState.entities = new ArrayList<ResourceReviewEntity>();
                            } else if (hotState.page == 1) {
                                hotState.entities.clear();
                            }
                            for (ResourceReviewEntity entity : value.dataItems) {
                                if(!ReviewCache.getInstance().isReviewed(entity)){
                                    hotState.entities.add(entity);
                                    count++;
                                }
                            }
                            hotState.page++;
                            // Same fill-up rule: keep fetching while fewer than 20 rows are held
                            // or this page added nothing, and the last page was full.
                            if ((hotState.entities.size() < 20 || count == 0) && hotState.hasMore) {
                                loadHotReviews();
                            } else {
                                hotAdapter.notifyDataSetChanged();
                                hotList.onRefreshComplete();
                                hotListView.resetLoading();
                                if (hotAdapter.getCount() == 0) {
                                    tipsImage.setVisibility(View.VISIBLE);
                                    hotList.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (hotState.entities != null && hotState.page == 1) {
                                hotState.entities.clear();
                            }
                            hotAdapter.notifyDataSetChanged();
                            hotList.onRefreshComplete();
                            hotListView.resetLoading();
                            if (hotAdapter.getCount() == 0) {
                                tipsImage.setVisibility(View.VISIBLE);
                                hotList.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (!isAdded())
                            return;
                        Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show();
                        hotAdapter.notifyDataSetChanged();
                        hotList.onRefreshComplete();
                        hotListView.resetLoading();
                    }

                });
    }

    /**
     * Picks the loader by tab. The network check is repeated here because both the refresh and
     * load-more paths call it.
     */
    private void loadReviews(boolean showlatest) {
        if (!NetToolUtil.isNetworkAvailable(getActivity())) {
            ToastUtil.showToast(getActivity().getApplicationContext(), R.string.connect_net);
            return;
        }
        if (showlatest) {
            loadLatestReviews();
        } else {
            loadHotReviews();
        }
    }

    /**
     * Stores the selection for onActivityResult and marks the row read under the current type
     * before opening the detail screen. Request code 0 is the one onActivityResult checks.
     */
    private void openDetail(ResourceReviewEntity entity) {
        selectedEntity = entity;
        ReviewCache.getInstance().markRead(entity, resType);
        if (resType == McResourceBaseTypeEnums.Map) {
            Intent intent = new Intent(getActivity(), MapDetailActivity.class);
            intent.putExtra("detailId", String.valueOf(entity.id));
            startActivityForResult(intent, 0);
        } else {
            Intent intent = new Intent(getActivity(), SkinDetailActivity.class);
            intent.putExtra("detailId", String.valueOf(entity.id));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 0 that carries "verify" counts; true becomes 1 and
        // false becomes 0.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("verify")) {
            int verify = data.getBooleanExtra("verify", false) ? 1 : 0;
            if (selectedEntity != null) {
                // Updates the counts on the shared entity object, then removes it by id from both
                // adapters, since either list may hold it.
                selectedEntity.verify = verify;
                if (verify != 0) {
                    selectedEntity.approvedCounts++;
                } else {
                    selectedEntity.unapprovedCounts++;
                }
                if (latestAdapter != null) {
                    latestAdapter.removeEntity(selectedEntity);
                    latestAdapter.notifyDataSetChanged();
                    // The tips image replaces a list only when that list is the one showing and it
                    // has just become empty.
                    if (latestList.getVisibility() == View.VISIBLE && latestAdapter.getCount() == 0) {
                        tipsImage.setVisibility(View.VISIBLE);
                        latestList.setVisibility(View.INVISIBLE);
                    }
                }
                if (hotAdapter != null) {
                    hotAdapter.removeEntity(selectedEntity);
                    hotAdapter.notifyDataSetChanged();
                    if (hotList.getVisibility() == View.VISIBLE && hotAdapter.getCount() == 0) {
                        tipsImage.setVisibility(View.VISIBLE);
                        hotList.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById calls.
     */
    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView type;
        TextView review;
        TextView size;
        TextView pass;
        TextView noPass;
    }

    private class ReviewAdapter extends BaseAdapter {
        private ListState state;

        /**
         * Removes the first entity with the same id. The loop breaks right after the removal, so
         * the iterator is never advanced over the changed list.
         */
        public void removeEntity(ResourceReviewEntity entity) {
            if (state != null && state.entities != null && state.entities.size() > 0) {
                for (ResourceReviewEntity item : state.entities) {
                    if (item.id == entity.id) {
                        state.entities.remove(item);
                        break;
                    }
                }
            }
        }

        public ReviewAdapter(ListState listState) {
            super();
            state = listState;
        }

        @Override
        public int getCount() {
            // A list that has not loaded yet has a null entities field and counts as zero rows.
            return state.entities == null ? 0 : state.entities.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null, and the click handlers and getView both skip
            // null.
            if (state.entities != null && position >= 0 && position < state.entities.size()) {
                return state.entities.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only when its tag is a ViewHolder; otherwise a new row is
            // inflated and tagged.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.review_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.type = (TextView) convertView.findViewById(R.id.txt_type);
                holder.review = (TextView) convertView.findViewById(R.id.txt_review);
                holder.size = (TextView) convertView.findViewById(R.id.txt_size);
                holder.pass = (TextView) convertView.findViewById(R.id.txt_pass);
                holder.noPass = (TextView) convertView.findViewById(R.id.txt_nopass);
                convertView.setTag(holder);
            }
            // The icon size is set on every bind: 110 by 65 dp for maps, and 70 by 70 dp for other
            // types.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();

            if (resType == McResourceBaseTypeEnums.Map) {
                layoutParams.width = DensityUtil.dip2px(getActivity(), 110);
                layoutParams.height = DensityUtil.dip2px(getActivity(), 65);
            } else {
                layoutParams.width = DensityUtil.dip2px(getActivity(), 70);
                layoutParams.height = DensityUtil.dip2px(getActivity(), 70);
            }
            holder.icon.setLayoutParams(layoutParams);
            final ResourceReviewEntity m = (ResourceReviewEntity) getItem(position);
            if (m != null) {
                if (!StringUtil.isEmpty(m.coverImage)) {
                    // A cover value starting with "/" is treated as a path and prefixed with a
                    // fixed image host; any other value is used as a full address.
                    if(m.coverImage.startsWith("/")){
                        ImageLoader.displayImage(getActivity(), "http://img.resources.example" + m.coverImage, holder.icon);
                    }else{
                        ImageLoader.displayImage(getActivity(), m.coverImage, holder.icon);
                    }
                } else {
                    // Without a cover image, a placeholder for the current type is shown.
                    if (resType == McResourceBaseTypeEnums.Map) {
                        holder.icon.setImageResource(R.drawable.review_resource_map);
                    } else {
                        holder.icon.setImageResource(R.drawable.review_resource_skin);
                    }
                }
                holder.title.setText(m.title);
                // Recycled rows must get their colour reset each time, so unread titles are set
                // back to black explicitly.
                if (ReviewCache.getInstance().isMarkedRead(m, resType)) {
                    holder.title.setTextColor(getResources().getColor(R.color.commend_text));
                } else {
                    holder.title.setTextColor(getResources().getColor(R.color.black));
                }
                holder.type.setText(m.mcType == null ? "" : m.mcType.getTypeName());
                // The latest list shows the update date as month and day; the hot list shows the
                // formatted file size.
                if(state.showTime)
                    holder.size.setText(DateFormatUtils.monthDayDash.format(m.updateTime));
                else
                    holder.size.setText(FileSizeFormatUtil.formatFileSize(getActivity(), m.objectSize));
                holder.pass.setText(GameUtils.formatCount(m.approvedCounts,""));
                holder.noPass.setText(GameUtils.formatCount(m.unapprovedCounts,""));
            }
            return convertView;
        }
    }

    /**
     * Holds one list's paging state. page starts at 0 and hasMore starts false until a refresh
     * sets them to 1 and true.
     */
    private class ListState {

        public ListState(boolean showtime) {
            super();
            this.showTime = showtime;
        }

        private List<ResourceReviewEntity> entities;
        private int page;
        private boolean hasMore;
        private boolean showTime;

    }
}
