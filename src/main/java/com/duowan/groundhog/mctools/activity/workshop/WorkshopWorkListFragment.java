/*
 * Lists workshop works in a pull-to-refresh list with a load-more footer, filtered by a resource
 * type picked from a dialog opened by the header's button. Pull-to-refresh and a new type choice
 * reset page to 1 and hasMore to true; load-more keeps the current page, and both paths end in
 * loadWorks. Each request captures an increasing requestSeq, and a success for an older sequence
 * is dropped, so the latest refresh or filter wins. After each success, page moves to the next
 * page to ask for, and the first page replaces the shown works. Rows open the resource's detail
 * screen when tapped.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.item.VersionItem;
import com.duowan.groundhog.mctools.activity.resource.ResourceDetailActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.DensityUtil;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.VersionChooseDialog;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.personalworkspace.PersonalWorksSummary;
import com.selbezo.model.entity.workshop.WorkRoomWorkListResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkshopWorkListFragment extends BaseLoadingFragment implements VersionChooseDialog.VersionSelectListener, PullToRefreshBase.OnRefreshListener2, PullToRefreshListView.OnLoadMoreListener {

    private PullToRefreshListView.MyListView listView;

    private PullToRefreshListView pullListView;

    private WorkListAdapter adapter;

    private List<PersonalWorksSummary> works = new ArrayList<PersonalWorksSummary>();

    private Context context;

    /**
     * Number of the next page to request; it starts at 1 and moves up by one after each successful
     * response.
     */
    private int page = 1;

    /**
     * False once a page comes back empty; loadWorks then only shows a toast until a refresh or
     * filter change sets it true again.
     */
    private boolean hasMore = true;

    /**
     * Incremented by every loadWorks call that passes the hasMore check; a success handler acts
     * only if its captured value still equals this.
     */
    private int requestSeq = 0;

    private View connectView;

    private ArrayList<VersionItem> versionItems = new ArrayList<VersionItem>();

    /**
     * Type code sent with each request; -1 is used for the first option, otherwise a
     * McResourceBaseTypeEnums code set in onVersionSelected.
     */
    private int workType = -1;

    private VersionChooseDialog versionDialog;

    private Button typeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workroom_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        initViews();
        // Puts the list into its refreshing state on open; the retry button and a filter change do
        // the same after resetting hasMore and page.
        pullListView.setRefreshing();
    }

    private void initViews(){
        connectView = getView().findViewById(R.id.connect_view);
        connectView.findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasMore is set true first; otherwise loadWorks would stop at its first check and
                // only show a toast.
                hasMore = true;
                pullListView.setRefreshing();
            }
        });
        pullListView = (PullToRefreshListView) getView().findViewById(R.id.list);
        pullListView.setOnRefreshListener(this);
        listView = pullListView.getrefreshableView();
        pullListView.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
        addHeaderView();
        adapter = new WorkListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
            }
        });

    }

    private void showVersionDialog(ArrayList<VersionItem> versionList, int version) {
        versionDialog = new VersionChooseDialog(context, R.style.version_dialog, versionList, version);
        versionDialog.setListener(this);
        versionDialog.show();
    }

    private void addHeaderView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.inflate_workroom_header_view, null);
        View versionLayout = rootView.findViewById(R.id.version_layout);
        // The version part of the shared header layout is hidden; only the type button is used
        // here.
        versionLayout.setVisibility(View.GONE);
        typeButton = (Button) rootView.findViewById(R.id.type_rank);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVersionDialog(versionItems, 7);
            }
        });
        initVersionItems();
        listView.addHeaderView(rootView);
    }

    /**
     * The order of these five items must match positions 0–4 in onVersionSelected's switch; the
     * first item starts checked.
     */
    private void initVersionItems() {
        versionItems.clear();
        VersionItem first = new VersionItem("全部", true);
        VersionItem map = new VersionItem("地图", false);
        VersionItem skin = new VersionItem("皮肤", false);
        VersionItem mod = new VersionItem("Mod", false);
        VersionItem texture = new VersionItem("材质", false);
        versionItems.add(first);
        versionItems.add(map);
        versionItems.add(skin);
        versionItems.add(mod);
        versionItems.add(texture);
    }

    private void loadWorks() {
        // Without more data, no request is sent; the footer is reset so it does not keep spinning.
        if (!hasMore) {
            showToast(R.string.no_more_data);
            listView.resetLoading();
            return;
        }
        connectView.setVisibility(View.GONE);
        // The sequence is bumped before the network check, so even an offline attempt makes any
        // request still in flight stale. For example, request 1 is pending and a refresh makes it
        // 2; request 1's response then sees 1 != 2 and is ignored.
        final int seq = ++requestSeq;
        // Offline clears the list data, notifies the adapter, and shows the retry view.
        if (!NetToolUtil.isNetworkAvailable(context)) {
            connectView.setVisibility(View.VISIBLE);
            works.clear();
            adapter.notifyDataSetChanged();
            pullListView.onRefreshComplete();
            showNetError();
            return;
        }
        ServiceRegistry.getUpdateChecker().getWorkRoomWorkList(page, workType, new ValueCallback2<WorkRoomWorkListResult>() {
            @Override
            public boolean isCancelled() {
                return !isAdded();
            }

            @Override
            public void onSuccess2(WorkRoomWorkListResult result) {
                // A detached fragment or a stale sequence drops the response without touching the
                // list or the indicators.
                if (!isAdded() || seq != requestSeq) {
                    return;
                }
                // The indicators are reset before the null check, so a null result still ends the
                // refresh and the footer spinner.
                listView.resetLoading();
                pullListView.onRefreshComplete();
                if (result == null || result.items == null) {
                    return;
                }
                // The type bar is shown after the first usable response.
                getView().findViewById(R.id.type_layout).setVisibility(View.VISIBLE);
                if (result.items.size() > 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                // page moves up even when the page was empty. After a refresh sets page to 1, a
                // success makes it 2 and so clears the list, and the next load-more asks for page
                // 2 and appends.
                page++;
                // the first page replaces whatever was shown before
                if (page == 2) {
                    works.clear();
                }
                works.addAll(result.items);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(int code, String message) {
                if (!isAdded()) {
                    return;
                }
                // page is not changed on failure, so the next load asks for the same page again.
                ToastUtil.showToast(context, message);
                pullListView.onRefreshComplete();
                listView.resetLoading();
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadWorks();
    }

    @Override
    public void onRefresh() {
        // A pull always starts over from page 1 with paging allowed.
        page = 1;
        hasMore = true;
        loadWorks();
    }

    @Override
    public void onVersionSelected(int mode, int position, String name) {
        // Only the chosen item stays checked, so the dialog shows the current filter next time;
        // position is used as an index into versionItems.
        for (VersionItem item : versionItems) {
            item.checked = false;
        }
        versionItems.get(position).checked = true;
        String content = "类型";
        switch (position) {
            case 0:
                workType = -1;
                content = "全部";
                break;
            case 1:
                workType = McResourceBaseTypeEnums.Map.getCode();
                content = "地图";
                break;
            case 2:
                workType = McResourceBaseTypeEnums.Skin.getCode();
                content = "皮肤";
                break;
            case 3:
                workType = McResourceBaseTypeEnums.Script.getCode();
                content = "Mod";
                break;
            case 4:
                workType = McResourceBaseTypeEnums.Texture.getCode();
                content = "材质";
                break;

            // Any other position keeps the previous workType but sets the button to the initial
            // label.
            default:
                break;
        }
        typeButton.setText(content);
        // Paging is reset before refreshing so the new filter starts from page 1; the dialog is
        // dismissed last.
        hasMore = true;
        page = 1;
        pullListView.setRefreshing();
        versionDialog.dismiss();
    }

    class WorkListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getWork(position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return works == null ? 0 : works.size();
        }

        public PersonalWorksSummary getWork(int position) {
            return works == null ? null : works.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position itself is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_workroom_work_newest_list, null);
                holder = new WorkViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.typeView = (TextView) convertView.findViewById(R.id.type);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.downloadView = (TextView) convertView.findViewById(R.id.download_number);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.commendView = (TextView) convertView.findViewById(R.id.commend);
                convertView.setTag(holder);
            } else {
                holder = (WorkViewHolder) convertView.getTag();
            }
            // Any exception while binding is printed, and the row is returned with whatever was
            // already set on it.
            try {
                final PersonalWorksSummary work = getWork(position);
                if (work != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
                    // Skin covers get a 70×70 dp square; all other types get 110×65 dp. The size
                    // is set on every bind because rows are recycled across types.
                    if (work.baseTypeId == McResourceBaseTypeEnums.Skin.getCode()) {
                        layoutParams.width = DensityUtil.dip2px(getActivity(), 70);
                        layoutParams.height = DensityUtil.dip2px(getActivity(), 70);
                    } else {
                        layoutParams.width = DensityUtil.dip2px(getActivity(), 110);
                        layoutParams.height = DensityUtil.dip2px(getActivity(), 65);
                    }
                    holder.iconView.setLayoutParams(layoutParams);
                    if (!StringUtil.isEmpty(work.coverImage)) {
                        ImageLoader.displayImageFlagged(context, work.coverImage, holder.iconView, true);
                    }
                    holder.titleView.setText(work.title);
                    // publishTime is formatted with the month-day pattern.
                    holder.timeView.setText(DateFormatUtils.monthDayDash.format(work.publishTime));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail screen from this fragment with the work's base
                            // type, id and resource id captured at bind time.
                            ResourceDetailActivity.openDetailFromFragment(WorkshopWorkListFragment.this, work.baseTypeId, work.id, work.resourcesId);
                        }
                    });
                    // Text is cleared when mcType is null so a recycled row does not keep the
                    // previous work's type.
                    if (work.mcType != null) {
                        holder.typeView.setText(work.mcType.getTypeName());
                    } else {
                        holder.typeView.setText("");
                    }

                    // The download count is formatted by GameUtils; a missing statDl shows an
                    // empty string.
                    holder.downloadView.setText(work.statDl == null ? "" : GameUtils.formatDownloadCount(work.statDl.getTotalCount()));
                    holder.commendView.setText(work.briefDesc);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class WorkViewHolder {
            TextView titleView;

            TextView typeView;

            TextView downloadView;

            TextView timeView;

            TextView commendView;

            ImageView iconView;
        }

    }

}
