/*
 * Shows the account's notifications in a pull-to-refresh grid and pages through them as the user
 * scrolls. A NotificationListTask fills the shared notifications list that the adapter displays,
 * and the success or failure callback then sets the paging cursor and the footer. The loading flag
 * keeps scroll-triggered loads from overlapping, and allLoaded stops paging until the next
 * pull-to-refresh. Tapping an item marks it seen at once, sends a NotificationDetailTask, and
 * opens the video player when the notification points at a video. The detail callback then swaps
 * in the read copy of that notification.
 */
package com.norratia.android.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.media.core.fragment.BaseFragment;
import app.media.util.MediaUtils;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.NotificationModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.ui.adapter.NotificationAdapter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.NotificationDetailTask;
import com.norratia.android.ui.task.NotificationListTask;
import com.norratia.android.ui.views.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's notifications, a page at a time. Tapping one marks it read and, for a video,
 * plays that video.
 */
public final class NotificationsFragment extends BaseFragment implements NotificationListTask.NotificationListListener,
        NotificationDetailTask.NotificationDetailListener, PullToRefreshGridView.PullToRefreshListener {
    /**
     * One list is shared by the adapter and every list task, so it is cleared in place on refresh
     * and never replaced; replacing it would leave the adapter showing a stale list.
     */
    private final List<NotificationModel> notifications = new ArrayList<NotificationModel>();
    private PullToRefreshGridView list;
    private NotificationAdapter adapter;
    private FrameLayout loadingFooter;
    private TextView messageFooter;
    private NotificationListTask task;
    /**
     * Cursor for the next page from the last successful load; null means no page is known yet, or
     * no page is left.
     */
    private String nextPage = null;
    /**
     * True from load() until a list callback calls stopLoading(), so a scroll cannot start a
     * second overlapping request.
     */
    private boolean loading = false;
    /**
     * Set when the server returns no next cursor, or after a failure; only onRefresh clears it, so
     * paging stops until the user pulls to refresh.
     */
    private boolean allLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_list"), container, false);
        WebPageHelper.setHeaderTitle(view, MediaUtils.getStringResource("norratiaNotifications"));
        list = (PullToRefreshGridView) view.findViewById(MediaUtils.getResourceId("id", "list"));
        adapter = new NotificationAdapter(getActivity(), notifications);
        list.setAdapter(adapter);
        list.setPullToRefreshListener(this);
        list.setMaxPullDistance(MediaUtils.getDimenResource("norratiaRefreshMaxOverscroll"));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid also holds the loading or message footer, so a tap can report a
                // position past the end of the data; such taps are ignored.
                if (position < 0 || position >= notifications.size()) {
                    return;
                }
                NotificationModel notification = notifications.get(position);
                // The item shows as seen at once, before the detail task confirms it on the
                // server.
                adapter.markSeen(notification.id);
                adapter.notifyDataSetChanged();
                new NotificationDetailTask(NotificationsFragment.this, notification).execute();
                // Only a video action that carries a video id opens the player; other action types
                // are just marked read.
                if (notification.action != null && notification.action.action_type == NotificationModel.Action.Type.VIDEO
                        && notification.action.video_id != null) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra(Norratia.VIDEO_ID_KEY, notification.action.video_id);
                    startActivity(intent);
                }
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Fires once the last visible row reaches the adapter's total, footers included.
                // For example, first=10, visible=5, total=15 gives 15 >= 15 and loads the next
                // page. The nextPage check means scrolling never loads the first page; that comes
                // from onCreateView or onRefresh.
                if (!loading && !allLoaded && nextPage != null && first + visible >= total) {
                    load();
                }
            }
        });
        // Starts the first load with nextPage null, which requests the first page.
        load();
        return view;
    }

    private void load() {
        loading = true;
        // Pull-to-refresh is disabled while a page loads; stopLoading turns it back on.
        list.setRefreshable(false);
        // Any earlier "no notifications" or error footer is removed, so only the spinner shows
        // while loading.
        list.removeFooterView(messageFooter);
        // The spinner footer is built only when none is attached; stopLoading nulls it, so each
        // load adds exactly one.
        if (loadingFooter == null) {
            loadingFooter = new FrameLayout(getActivity());
            // Full width (-1 means match parent) and 64dp tall.
            loadingFooter.setLayoutParams(new AbsListView.LayoutParams(-1, MediaUtils.dpToPx(64, getActivity())));
            WebPageHelper.showLoading(loadingFooter);
            list.addFooterView(loadingFooter);
        }
        // The task is kept so that a refresh or view teardown can cancel it.
        task = new NotificationListTask(notifications, this, nextPage);
        task.execute();
    }

    private void showMessage(String text) {
        // Each call replaces the previous message footer, so at most one message is attached.
        list.removeFooterView(messageFooter);
        messageFooter = new TextView(getActivity());
        messageFooter.setText(text);
        messageFooter.setTextColor(Color.BLACK);
        messageFooter.setGravity(Gravity.CENTER);
        int padding = MediaUtils.getDimenResource("norratiaWatchPadding");
        messageFooter.setPadding(padding, padding, padding, padding);
        list.addFooterView(messageFooter);
    }

    private void stopLoading() {
        loading = false;
        list.setRefreshable(true);
        if (loadingFooter != null) {
            list.removeFooterView(loadingFooter);
            // Nulled so that the next load() builds and attaches a fresh spinner footer.
            loadingFooter = null;
        }
    }

    @Override
    public void onNotificationListSuccess(String nextPage) {
        stopLoading();
        this.nextPage = nextPage;
        // A null cursor from the server means this was the last page.
        allLoaded = nextPage == null;
        adapter.notifyDataSetChanged();
        // A message shows only when the whole list is empty; a last page that adds nothing to a
        // non-empty list shows none.
        if (notifications.isEmpty()) {
            showMessage(MediaUtils.getStringResource("norratiaNoNotifications"));
        }
    }

    @Override
    public void onNotificationListFailure(StatusModel status) {
        stopLoading();
        // After a failure, paging stops until a pull-to-refresh, so scrolling does not retry
        // endlessly.
        allLoaded = true;
        showMessage(MediaUtils.getStringResource("norratiaCheckInternetConnection"));
    }

    @Override
    public void onNotificationDetailSuccess(NotificationDetailTask task) {
        // The server confirmed the read, so the copy held by the task is marked read and replaces
        // every list entry with the same id.
        task.getNotification().read = true;
        for (int i = 0; i < notifications.size(); i++) {
            if (notifications.get(i).id.equals(task.getNotification().id)) {
                notifications.set(i, task.getNotification());
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotificationDetailFailure(StatusModel status) {
        Norratia.NorratiaLog.debug("Could not mark notification read.");
    }

    @Override
    public void onRefresh(PullToRefreshGridView view) {
        // The request in flight is cancelled before the shared list is cleared.
        if (task != null) {
            task.cancel(true);
        }
        notifications.clear();
        adapter.notifyDataSetChanged();
        // Resetting the cursor makes load() fetch the first page again.
        nextPage = null;
        allLoaded = false;
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) {
            task.cancel(true);
        }
        // The footer belonged to the destroyed view; clearing it makes the next view build its
        // own.
        loadingFooter = null;
    }
}
