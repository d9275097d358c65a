/*
 * Fetches one page of a user list in the background, appends its users to a list the caller owns,
 * and gives the listener the next page token and the total. The constructor fixes which list and
 * which page to load, and the argument to execute supplies the user id. The caller's list is
 * changed only in onPostExecute, on the UI thread, so anything showing that list should refresh
 * from the listener callback.
 */
package com.norratia.android.ui.task;

import android.os.AsyncTask;

import com.norratia.android.server.api.UserFeedApi;
import com.norratia.android.server.api.request.VideoApi;
import com.norratia.android.server.model.sdk.GenericResponseModel;
import com.norratia.android.server.model.sdk.StatusModel;
import com.norratia.android.server.model.sdk.UserFeedModel;
import com.norratia.android.server.model.sdk.UserModel;

import java.util.List;

/**
 * Loads one page of users (a user's followers or followings, or the recommended users) and
 * appends it to the shared list. execute() takes the user id, none for RECOMMENDED.
 */
public final class UserListTask extends AsyncTask<String, Void, GenericResponseModel<UserFeedModel>> {
    /**
     * Shared with the caller; this task only appends to it and never clears it.
     */
    private final List<UserModel> users;
    private final UserListListener listener;
    private final ListType listType;
    private final String page;

    public static enum ListType {
        FOLLOWERS, FOLLOWING, RECOMMENDED;
    }

    public interface UserListListener {
        void onPageLoaded(String nextPage, int total);

        void onLoadFailure(StatusModel status);
    }

    public UserListTask(List<UserModel> users, UserListListener listener, ListType listType, String page) {
        this.users = users;
        this.listener = listener;
        this.listType = listType;
        this.page = page;
    }

    @Override
    protected GenericResponseModel<UserFeedModel> doInBackground(String... params) {
        // When execute gets no argument, the user id is null, which is the case for RECOMMENDED.
        String userId = params.length > 0 ? params[0] : null;
        switch (listType) {
            case FOLLOWERS:
                // Followers come from UserFeedApi; the other two lists come from
                // VideoApi.fetchUsers with a list name.
                return UserFeedApi.fetchUserFeed(userId, page);
            case FOLLOWING:
                return VideoApi.fetchUsers(userId, "following", page);
            default:
                // Every type other than the two above ends here, and the user id is not used.
                return VideoApi.fetchUsers(null, "recommended", page);
        }
    }

    @Override
    protected void onPostExecute(GenericResponseModel<UserFeedModel> model) {
        if (model != null && model.status != null && model.response != null
                && model.status.equals(StatusModel.ERROR_CODE_OK)) {
            // Stays null for an empty or missing user_list, so an empty page reports no next page
            // even when the server sent a next_page value.
            String nextPage = null;
            if (model.response.user_list != null && !model.response.user_list.isEmpty()) {
                users.addAll(model.response.user_list);
                nextPage = model.response.next_page;
            }
            if (listener != null) {
                // total is reported even when the page brought no users.
                listener.onPageLoaded(nextPage, model.response.total);
            }
        } else if (listener != null) {
            // The status is null when the model is missing.
            listener.onLoadFailure(model != null ? model.status : null);
        }
    }
}
