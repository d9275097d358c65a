/*
 * Shows a paged list of work rooms for a user id, asking for 20 per request, and opens a work
 * room's home page when its row is tapped. onActivityCreated binds the views and calls
 * loadWorkRooms, which requests page pageIndex and appends the results to workRooms. Load-more and
 * the retry button both go back through loadWorkRooms. hasNextPage and pageIndex are the shared
 * paging state, and they advance only when a page comes back non-empty.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.workshop.WorkshopHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.workshop.WorkRoomListResult;
import com.selbezo.model.entity.workshop.WorkRoomSimpleItems;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的工作室
 */
public class WorkRoomListFragment extends BaseLoadingFragment implements View.OnClickListener,LoadMoreListview.OnLoadMoreListener {
    private Context context;
    private View connectView;
    private LoadMoreListview listView;
    private TextView emptyTips;

    /**
     * Grows by appending each loaded page; nothing in this class clears it, so each page is added
     * to what is already there.
     */
    private List<WorkRoomSimpleItems> workRooms = new ArrayList<WorkRoomSimpleItems>();
    private WorkRoomAdapter workRoomAdapter;
    /**
     * Set false at the start of each reply and back to true only when that page had items.
     */
    private boolean hasNextPage = true;
    private int pageIndex = 1;
    private Button retryButton;
    private long userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_attention_fragment_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // user_id defaults to the signed-in user. Arguments are read without a null check, so the
        // fragment needs a Bundle.
        userId = getArguments().getLong("user_id", MyApplication.getInstance().getSsoUserId());
        connectView = getView().findViewById(R.id.connect);
        retryButton = (Button)getView().findViewById(R.id.btn_conect);
        listView = (LoadMoreListview) getView().findViewById(R.id.list);
        emptyTips = (TextView) getView().findViewById(R.id.empty_data_tips);
        listView.setOnLoadMoreListener(this);
        workRoomAdapter = new WorkRoomAdapter();
        listView.setAdapter(workRoomAdapter);
        retryButton.setOnClickListener(this);
        loadWorkRooms();
    }

    /**
     * Adapter over workRooms; each row shows a room's icon, name, member count, download count and
     * brief.
     */
    class WorkRoomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return workRooms == null ? 0 : workRooms.size();
        }

        @Override
        public Object getItem(int position) {
            return getWorkRoom(position);
        }

        public WorkRoomSimpleItems getWorkRoom(int position) {
            return workRooms == null ? null : workRooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WorkRoomViewHolder holder;
            // Rows are recycled through a WorkRoomViewHolder stored as the view's tag, so
            // findViewById runs only when a view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_attention_workroom_list, null);
                holder = new WorkRoomViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.fansNum = (TextView) convertView.findViewById(R.id.fans_num);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.hotNum = (TextView) convertView.findViewById(R.id.hot_num);
                holder.brief = (TextView) convertView.findViewById(R.id.brief);
                convertView.setTag(holder);
            } else {
                holder = (WorkRoomViewHolder) convertView.getTag();
            }
            final WorkRoomSimpleItems worksItem = getWorkRoom(position);
            if (worksItem != null) {
                // The icon is loaded only when an icon URL exists, and the URL goes through
                // toAbsoluteUrl first.
                if (!StringUtil.isEmpty(worksItem.iconUrl)) {
                    ImageLoader.displayImageFlagged(context, ImageLoader.toAbsoluteUrl(worksItem.iconUrl), holder.icon, true);
                }
                holder.title.setText(worksItem.name);
                // fansNum shows memberCounts, while hotNum shows dlCounts passed to
                // formatLongCount together with the download_count string.
                holder.fansNum.setText("" + worksItem.memberCounts);
                holder.hotNum.setText(GameUtils.formatLongCount(Long.valueOf(worksItem.dlCounts),MyApplication.getInstance().getResources().getString(R.string.download_count)));
                holder.brief.setText(worksItem.brief);
                // The click listener is set only for a non-null item and passes that item's id as
                // workshopId.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context, WorkshopHomePageActivity.class).putExtra("workshopId", worksItem.id));
                    }
                });
            }

            return convertView;
        }

        class WorkRoomViewHolder {
            TextView title;
            TextView number;
            TextView fansNum;
            ImageView icon;
            TextView hotNum;
            TextView brief;
        }
    }

    public void loadWorkRooms() {
        if (NetToolUtil.isNetworkAvailable(context)) {
            // The full-screen loading view is shown only for the first page.
            if (pageIndex==1)
            showLoading();
            ServiceRegistry.getUpdateChecker().getWorkRoomListPaged(userId, pageIndex, 20, new ValueCallback2<WorkRoomListResult>() {
                @Override
                public void onSuccess2(WorkRoomListResult result) {
                    if (!isAdded()) return;
                    hideLoading();
                    connectView.setVisibility(View.GONE);
                    // Each reply first assumes there is no next page. A non-empty page turns it
                    // back on and moves pageIndex on; for example, 20 items on page 1 make the
                    // next request page 2, while an empty page leaves pageIndex where it was.
                    hasNextPage = false;
                    listView.finishLoading();
                    if (result != null && result.items != null) {
                        if (result.items.size() > 0) {
                            hasNextPage = true;
                            pageIndex++;
                        } else {
                            // The empty tip is only reconsidered when a page comes back empty, and
                            // it shows only if no rooms have been loaded at all.
                            if(workRooms.size()==0)
                            showEmptyTips();
                            else
                                hideEmptyTips();
                        }
                        workRooms.addAll(result.items);
                        workRoomAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // A failure stops paging until a later reply sets hasNextPage again, and the
                    // empty tip follows whether any rooms are loaded.
                    if (!isAdded()) return;
                    hideLoading();
                    hasNextPage = false;
                    listView.finishLoading();
                    ToastUtil.showToast(context.getApplicationContext(),msg);
                    if(workRooms.size()==0)
                        showEmptyTips();
                    else
                        hideEmptyTips();
                }

                @Override
                public boolean isCancelled() {
                    return !isAdded();
                }
            });
        } else {
            ToastUtil.showToast(context.getApplicationContext(), R.string.connect_net);
            hideLoading();
            // The offline view is shown here and hidden again once a load succeeds.
            connectView.setVisibility(View.VISIBLE);
        }
    }

    private void showEmptyTips() {
        if (emptyTips != null) {
            emptyTips.setText("暂无关注的工作室");
            emptyTips.setVisibility(View.VISIBLE);
        }
    }
    private void hideEmptyTips() {
        if (emptyTips != null) {

            emptyTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // With no next page the toast is shown, but the current pageIndex is still requested
        // again.
        if (!hasNextPage) ToastUtil.showToast(context.getApplicationContext(),R.string.no_more_data);
        loadWorkRooms();
    }

    @Override
    public void onClick(View v) {
        // Retry requests the current pageIndex and does not reset paging, so rooms already loaded
        // stay in the list.
        if(v.equals(retryButton)){
            loadWorkRooms();
        }
    }
}
