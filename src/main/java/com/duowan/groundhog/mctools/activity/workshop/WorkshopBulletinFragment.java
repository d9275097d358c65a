/*
 * Shows one workshop's bulletins in a list that loads more as the user scrolls, fetching 20 per
 * page through ServiceRegistry's update checker with this fragment as the callback.
 * onActivityCreated builds the list, restores workshopId and canDelete, and starts the first load,
 * or shows the connect view, whose button retries. onSuccess2 and onFailure share the page,
 * hasMore and bulletins state with onLoadMore and refresh, and ignore results once the fragment is
 * detached. Tapping a row opens a dialog with the full text. When canDelete is set, a delete icon
 * asks for confirmation, then removes the bulletin from the list and tells the hosting
 * WorkshopHomePageActivity to lower its count.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.ConnectFragment;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.app.widget.ReadMoreTextView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.workshop.WorkshopBulletin;
import com.selbezo.model.entity.workshop.WorkshopBulletinResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkshopBulletinFragment extends ConnectFragment implements LoadMoreListview.OnLoadMoreListener, ValueCallback2<WorkshopBulletinResult> {

    private LoadMoreListview listView;
    private BulletinAdapter adapter;
    /**
     * One-based number of the page last requested, or being requested; the adapter's whole list is
     * pages 1 through page.
     */
    private int page = 1;
    /**
     * Set by each successful load: true when the page held any items, false when it came back
     * empty, which stops further load-more requests.
     */
    private boolean hasMore;
    /**
     * Backing list read directly by BulletinAdapter; it is cleared only when page 1 arrives and is
     * otherwise appended to or shrunk by deletes.
     */
    private List<WorkshopBulletin> bulletins = new ArrayList<WorkshopBulletin>();
    private Activity activity;
    /**
     * Set by the one-argument constructor or restored from saved state; with the no-argument
     * constructor it stays 0 until restored.
     */
    private long workshopId;

    public WorkshopBulletinFragment() {
        super();
    }

    public WorkshopBulletinFragment(long workshopId) {
        super();
        this.workshopId = workshopId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workshop_bulletin, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            workshopId = savedInstanceState.getLong("workshopId");
            canDelete = savedInstanceState.getBoolean("canDelete", false);
        }
        activity = getActivity();

        listView = (LoadMoreListview) getView().findViewById(R.id.list);
        // The empty header is added before setAdapter, since older ListView versions accept header
        // views only before an adapter is set.
        View headView = new View(this.activity);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headView);
        listView.setOnLoadMoreListener(this);

        adapter = new BulletinAdapter();
        listView.setAdapter(adapter);
        // Clears the background of the loading and connect overlays so that what lies behind them
        // shows through.
        getView().findViewById(R.id.loading).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.connect).setBackgroundColor(Color.TRANSPARENT);

        setConnectButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button hides the connect view only when the network is back; otherwise
                // it shows the network error and keeps the list empty.
                if (NetToolUtil.isNetworkAvailable(activity)) {
                    hideConnect();
                    showLoading();
                    loadBulletins();
                } else {
                    showNetError();
                }
            }
        });

        if (NetToolUtil.isNetworkAvailable(activity)) {
            showLoading();
            loadBulletins();
        } else {
            showConnect();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // workshopId and canDelete are saved so onActivityCreated can restore them after the
        // fragment is recreated.
        outState.putLong("workshopId", workshopId);
        outState.putBoolean("canDelete", canDelete);
    }


    @Override
    public void onLoadMore() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            if (hasMore) {
                // page is incremented before the request and is rolled back in onFailure, so the
                // next load-more asks for a failed page again.
                page++;
                loadBulletins();
            } else {
                // With no more pages, the footer is stopped and a toast is shown instead of
                // sending a request.
                listView.finishLoading();
                ToastUtil.showToast(activity, "没有更多了");
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(activity.getApplicationContext(), R.string.connect_net);
        }
    }

    public void refresh() {
        if (NetToolUtil.isNetworkAvailable(activity)) {
            // Resetting page to 1 makes onSuccess2 clear the old bulletins before adding the fresh
            // ones; without a network, nothing changes.
            page = 1;
            loadBulletins();
        }
    }

    private void loadBulletins() {
        // Asks for page `page` of this workshop's bulletins, 20 per page; the reply arrives in
        // onSuccess2 or onFailure below.
        ServiceRegistry.getUpdateChecker().getWorkshopBulletin(workshopId, page, 20, this);
    }

    @Override
    public boolean isCancelled() {
        // Reports the request as cancelled once the fragment is detached from its activity.
        return !isAdded();
    }

    @Override
    public void onSuccess2(WorkshopBulletinResult data) {
        if (!isAdded()) {
            return;
        }
        // Page 1 replaces the list; later pages append. For example, a refresh while three pages
        // are shown leaves only the new first page.
        if (page == 1) {
            bulletins.clear();
        }
        // Any non-empty page keeps hasMore true, even when it holds fewer than 20 items, so the
        // end is found only when a page comes back empty. With 45 bulletins, pages 1–3 return 20,
        // 20 and 5 items, and page 4 returns none and sets hasMore false.
        if (data != null && data.items != null && data.items.size() > 0) {
            bulletins.addAll(data.items);
            hasMore = true;
        } else {
            hasMore = false;
        }
        listView.finishLoading();
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onFailure(int errorCode, String desc) {
        if (!isAdded()) {
            return;
        }
        // A failed first page keeps page at 1 rather than dropping it to 0.
        if (page > 1) {
            page--;
        }
        listView.finishLoading();
        hideLoading();
        ToastUtil.showToast(activity, desc);
    }

    private class BulletinAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bulletins.size();
        }

        @Override
        public Object getItem(int i) {
            return bulletins.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            BulletinViewHolder holder = null;
            // A recycled view is reused only when its tag is this adapter's holder; otherwise a
            // fresh row is inflated.
            if (view != null && view.getTag() != null && (view.getTag() instanceof BulletinViewHolder)) {
                holder = (BulletinViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.workshop_bulletin_list_item, null);
                holder = new BulletinViewHolder();

                holder.deleteView = (ImageView) view.findViewById(R.id.delete);
                holder.titleView = (TextView) view.findViewById(R.id.title);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.contentView = (ReadMoreTextView) view.findViewById(R.id.content);

                view.setTag(holder);
            }
            final WorkshopBulletin bulletin = (WorkshopBulletin) getItem(i);
            if (bulletin != null) {
                // The delete icon follows canDelete each time the row is bound, so setCanDelete
                // takes effect when the data set is refreshed.
                holder.deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);

                holder.titleView.setText(bulletin.title);
                // Bulletins with topest equal to 1 get the pinned drawable on the left; passing 0
                // clears it on recycled rows.
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(bulletin.topest == 1 ? R.drawable.zhiding : 0, 0, 0, 0);
                holder.timeView.setText(DateFormatUtils.formatWith(bulletin.createTime, DateFormatUtils.dateTimeDash));
                holder.contentView.setText(bulletin.content);

                // The content text, its read-more link and the whole row all open the same dialog.
                // The listeners are set again on each bind so they capture this position's
                // bulletin, not the one the recycled view last showed.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDescriptionDialog(bulletin);
                    }
                });
                holder.contentView.setOnReadMoreClickListener(new ReadMoreTextView.OnReadMoreClickListener() {
                    @Override
                    public void onReadMoreClick(View v) {
                        showDescriptionDialog(bulletin);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDescriptionDialog(bulletin);
                    }
                });

                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(bulletin);
                    }
                });
            }
            return view;
        }

        private class BulletinViewHolder {
            private ImageView deleteView;
            private TextView titleView;
            private TextView timeView;
            private ReadMoreTextView contentView;
        }
    }

    private void showDescriptionDialog(WorkshopBulletin bulletin) {
        if (bulletin == null) {
            return;
        }
        // The dialog is shown first, then its content is set with the window's params widened to
        // 85% of the screen; on a 1080-pixel-wide screen that is 918 pixels.
        final View notificationBox = LayoutInflater.from(activity).inflate(R.layout.dialog_workshop_description, null);
        final Dialog dialog = new Dialog(activity, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(activity) * 0.85f);
        dialog.setContentView(notificationBox, params);

        TextView titleView = (TextView) notificationBox.findViewById(R.id.title);
        TextView contentView = (TextView) notificationBox.findViewById(R.id.message);
        titleView.setText(bulletin.title);
        contentView.setText(bulletin.content);

        notificationBox.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void confirmDelete(final WorkshopBulletin bulletin) {
        if (bulletin == null) {
            return;
        }
        DialogHelper.showConfirmDialog(activity, "删除本条公告?", new ArgsCallback() {
            @Override
            public void handle(Object... args) {
                // The confirm dialog's callback goes ahead only when its first argument equals the
                // Integer 1.
                if (args != null && args[0].equals(1)) {
                    // Sends workshopId and the bulletin's id. The local list changes only after a
                    // successful ApiResponse, so a failed request leaves the row in place.
                    ServiceRegistry.getUpdateChecker().checkById(workshopId, bulletin.id, new ValueCallback2<ApiResponse>() {
                        @Override
                        public boolean isCancelled() {
                            return !isAdded();
                        }

                        @Override
                        public void onSuccess2(ApiResponse result) {
                            if (!isAdded()) {
                                return;
                            }
                            if (result != null && result.isSuccess()) {
                                // Removes the bulletin by equals, matching the instance captured
                                // when the row was bound.
                                if (bulletins.contains(bulletin)) {
                                    bulletins.remove(bulletin);
                                }
                                adapter.notifyDataSetChanged();
                                // Only a WorkshopHomePageActivity host is told to lower its count
                                // for this workshop; other hosts just get the shortened list.
                                if (activity != null && activity instanceof WorkshopHomePageActivity) {
                                    ((WorkshopHomePageActivity) activity).decreaseNoticeCount(workshopId);
                                }
                            } else if (result != null && !StringUtil.isEmpty(result.getMsg())) {
                                ToastUtil.showToast(activity, result.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String desc) {
                            // An empty failure description shows no toast.
                            if (!StringUtil.isEmpty(desc)) {
                                ToastUtil.showToast(activity, desc);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Whether rows show the delete icon; it is kept across recreation through onSaveInstanceState.
     */
    private boolean canDelete;

    public void setCanDelete(boolean canDelete) {
        // Rows are redrawn only when the value really changes. The adapter is created in
        // onActivityCreated, so this must be called after that.
        if (canDelete != this.canDelete) {
            this.canDelete = canDelete;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public ListView getListView() {
        return listView;
    }
}
