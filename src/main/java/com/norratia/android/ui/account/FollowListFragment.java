/*
 * Shows a paged list of users, either followers or following, in a PullToRefreshGridView. The
 * users list is one shared object: UserListTask fills it, the adapter reads it, and onPageLoaded
 * stores the next cursor and decides whether the end has been reached. The loading and endReached
 * flags gate the scroll listener, which requests the next page once the last item is visible.
 * Follow and unfollow results from the rows update the row's user in place and redraw only that
 * row. Pull-to-refresh clears the list and starts again from the first page.
 */
package com.norratia.android.ui.account;

import sdk.support.core.app.BaseFragment;
import app.media.util.MediaUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norratia.android.Norratia;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.adapter.FollowListAdapter;
import com.norratia.android.ui.dialog.ErrorDialog;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.FollowUserTask;
import com.norratia.android.ui.task.UserListTask;
import com.norratia.android.ui.views.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public final class FollowListFragment extends BaseFragment
        implements UserListTask.UserListListener, FollowUserTask.FollowListener,
        PullToRefreshGridView.PullToRefreshListener {

    /**
     * May be null, in which case a null id is sent to each UserListTask.
     */
    private UserModel user;
    private UserListTask.ListType listType;

    private FollowListAdapter adapter;
    private UserListTask loadTask;
    private PullToRefreshGridView recyclerList;

    /**
     * The same list instance is shared with the adapter and every UserListTask. It is cleared in
     * place on refresh and never replaced, so the adapter keeps seeing the current data.
     */
    private List<UserModel> users = new ArrayList<UserModel>();
    /**
     * Set while a page request is in flight, so scroll events do not start overlapping loads.
     */
    private boolean loading = false;
    /**
     * Set after the last page or after a failure; only onRefresh clears it.
     */
    private boolean endReached = false;
    /**
     * A null cursor means the next request starts from the first page.
     */
    private String cursor=null;

    private FrameLayout loadingFooter;
    private TextView errorFooter;

    public FollowListFragment() {
    }

    public FollowListFragment(final UserModel user, final UserListTask.ListType listType) {
        this.user = user;
        this.listType = listType;
    }

    private void setupList() {
        adapter = new FollowListAdapter(getActivity(), users);
        adapter.setFollowListener(this);
        recyclerList.setAdapter(adapter);
        recyclerList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view,
                                 final int firstVisibleItem,
                                 final int visibleItemCount,
                                 final int totalItemCount) {
                // Fires when the last visible position reaches the total; for example first 10
                // plus 5 visible equals a total of 15.
                if (!loading && firstVisibleItem + visibleItemCount == totalItemCount && !endReached ) {
                    loading = true;
                    final String username = user != null ? user.id : null;
                    loadTask = new UserListTask(users, FollowListFragment.this, listType, cursor);
                    loadTask.execute(username);
                }
            }
        });
        recyclerList.setPullToRefreshListener(this);
        // Refresh stays off until the first page result arrives; onPageLoaded and onLoadFailure
        // turn it back on.
        recyclerList.setRefreshable(false);
        recyclerList.setMaxPullDistance(MediaUtils.getDimenResource("norratiaRefreshMaxOverscroll"));
    }

    private void populateList() {
        // An empty list means no page has been loaded, so a footer spinner is added and the first
        // page is requested.
        if (users.size() == 0) {
            // add a loading view
            loadingFooter = new FrameLayout(getActivity());
            loadingFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingFooter.setPadding(
                    0,
                    MediaUtils.getDimenResource("norratiaFollowListPadding"),
                    0,
                    MediaUtils.getDimenResource("norratiaFollowListPadding"));
            WebPageHelper.showLoading(loadingFooter);
            recyclerList.addFooterView(loadingFooter);

            recyclerList.setRefreshable(false);
            loading = true;
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            // The cursor is reset so the request asks for the first page and not one left over
            // from an earlier load.
            cursor=null;
            final String username = user != null ? user.id : null;
            loadTask = new UserListTask(users, this, listType, cursor);
            loadTask.execute(username);
        } else {
            // With users already present, a footer spinner is added only while a cursor shows that
            // more pages remain.
            if (cursor!=null) {
                // add a loading view
                loadingFooter = new FrameLayout(getActivity());
                loadingFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                loadingFooter.setPadding(
                        0,
                        MediaUtils.getDimenResource("norratiaFollowListPadding"),
                        0,
                        MediaUtils.getDimenResource("norratiaFollowListPadding"));
                WebPageHelper.showLoading(loadingFooter);
                recyclerList.addFooterView(loadingFooter);
            }
            recyclerList.setRefreshable(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        View view = inflater.inflate(MediaUtils.getResourceId("layout", "z_norratia_fragment_list"), container, false);

        // title
        String title = "";
        switch (listType) {
        case FOLLOWERS:
            title = MediaUtils.getQuantityString("norratiaFollowersSansCount", 1000, 1000L);
            break;
        case FOLLOWING:
            title = MediaUtils.getStringResource("norratiaFollowing");
            break;
        }

        // A non-empty username is appended after " - " to the list title.
        if (user != null) {
            if (user.username != null && !user.username.isEmpty()) {
                title = title + " - " + user.username;
            }
        }
        if (title != null && !title.isEmpty()) {
            WebPageHelper.setHeaderTitle(view, title);
        }

        recyclerList = (PullToRefreshGridView) view.findViewById(MediaUtils.getResourceId("id", "list"));
        // populateList runs before setupList creates the adapter. On a first creation the list is
        // empty, so only the loading branch runs, and that branch does not touch the adapter.
        populateList();
        setupList();

        return view;
    }

    @Override
    public final void onLoadFailure(final StatusModel status) {
        Norratia.NorratiaLog.debug("There was a problem loading the follow list page.");
        if (status != null) {
            Norratia.NorratiaLog.debug("  Status " + status.status_code + ": " + status.status_reason);
        }
        // A failure sets endReached so scrolling does not retry; only pull-to-refresh starts
        // loading again.
        endReached = true;

        // add an error view
        recyclerList.removeFooterView(loadingFooter);
        recyclerList.removeFooterView(errorFooter);
        recyclerList.setRefreshable(true);
        errorFooter = new TextView(getActivity());
        errorFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorFooter.setPadding(
                MediaUtils.getDimenResource("norratiaWatchPadding"),
                MediaUtils.getDimenResource("norratiaWatchPadding"),
                MediaUtils.getDimenResource("norratiaWatchPadding"),
                MediaUtils.getDimenResource("norratiaWatchPadding"));
        errorFooter.setGravity(Gravity.CENTER);
        errorFooter.setText(MediaUtils.getStringResource("norratiaErrorRetrievingUserList"));
        errorFooter.setTextColor(Color.BLACK);
        recyclerList.addFooterView(errorFooter);
    }

    @Override
    public final void onPageLoaded(final String cursor, final int count) {
        adapter.notifyDataSetChanged();
        loading = false;
        this.cursor = cursor;
        // Loading stops when the list holds at least count users or no cursor was returned; with a
        // count of 40 and 40 users loaded, it ends. The cursor is cleared so populateList will not
        // add a spinner again.
        if (users.size() >= count || cursor==null) {
            endReached = true;
            recyclerList.removeFooterView(loadingFooter);
            this.cursor = null;
        }
        recyclerList.setRefreshable(true);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public final void onFollowUnfollowSuccess(final FollowUserTask task) {
        // The task carries the row's user. Counts change only when the follow state actually
        // flips, so a repeated success does not count twice.
        final UserModel userCell = task.getUser();

        if (userCell != null) {
            switch (task.getAction()) {
            case FOLLOW:
                if (!userCell.is_user_following) {
                    userCell.followers_count += 1;
                    userCell.is_user_following = true;
                }
                break;

            case UNFOLLOW:
                if (userCell.is_user_following) {
                    userCell.followers_count -= 1;
                    userCell.is_user_following = false;
                }
                break;

            default:
                break;

            }

            // update the item we followed or unfollowed
            final int firstItem = recyclerList.getFirstVisiblePosition();
            final int lastItem = recyclerList.getLastVisiblePosition();
            // Visible positions are scanned and compared by identity. getChildAt is indexed from
            // the first visible position, so i - firstItem finds the row view, and getView rebinds
            // that row without refreshing the whole adapter.
            for (int i=firstItem; i<=lastItem; i++) {
                final Object user = recyclerList.getItemAtPosition(i);
                if (userCell == user) {
                    final View view = recyclerList.getChildAt(i - firstItem);
                    recyclerList.getAdapter().getView(i, view, recyclerList);
                }
            }
        }
    }

    @Override
    public final void onFollowUnfollowFailure(final FollowUserTask task, final StatusModel status) {
        // Any action other than FOLLOW uses the unfollow message.
        final String message = MediaUtils.getStringResource(
                task.getAction() == FollowUserTask.FollowAction.FOLLOW ? "norratiaErrorFollow" : "norratiaErrorUnfollow");
        final ErrorDialog errorDialog = new ErrorDialog();
        errorDialog.setTitle(message).setMessage(MediaUtils.getStringResource("norratiaCheckInternetConnection")).show(
                getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public final void onRefresh(final PullToRefreshGridView view) {
        // Refresh is disabled and the shared list is cleared in place. setupList then builds a
        // fresh adapter, and populateList sees the empty list and requests the first page.
        recyclerList.setRefreshable(false);
        users.clear();
        adapter.notifyDataSetChanged();
        endReached = false;
        recyclerList.removeFooterView(loadingFooter);
        recyclerList.removeFooterView(errorFooter);

        setupList();
        populateList();
    }
}
