/*
 * Toggle that starts a FollowUserTask on each click, choosing follow or unfollow from the user
 * model's is_user_following flag, and shows the chosen state at once. setUser decides whether the
 * button is visible. The listener from setFollowUnfollowTaskListener is passed to each new task
 * when it is created, so it must be set before the click.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.share.NorratiaShareTarget;
import com.norratia.android.ui.adapter.ShadeOnTouchListener;
import com.norratia.android.ui.task.FollowUserTask;

/**
 * Follows or stops following the shown user; checked while following. Hidden for no user and
 * for the signed-in user's own profile.
 */
public class FollowUnfollowButton extends ToggleButton {
    /**
     * Null until setUser is called; clicks are ignored while it is null.
     */
    private UserModel user;
    private FollowUserTask.FollowListener listener;
    /**
     * The last task started; a new click cancels it before starting another.
     */
    private FollowUserTask task;

    public FollowUnfollowButton(Context context) {
        super(context);
        initialize();
    }

    public FollowUnfollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // This is the view's only click listener; a later setOnClickListener call would replace it
        // and stop the follow action.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }
                if (task != null) {
                    task.cancel(true);
                }
                // The task's listener updates the user model and the counts on success.
                FollowUserTask.FollowAction action = user.is_user_following
                        ? FollowUserTask.FollowAction.UNFOLLOW : FollowUserTask.FollowAction.FOLLOW;
                // The checked state shows the requested action before the server answers, while
                // is_user_following itself is left for the task's listener to change.
                setChecked(action == FollowUserTask.FollowAction.FOLLOW);
                task = new FollowUserTask(listener, action, user);
                task.execute();
            }
        });
        setOnTouchListener(new ShadeOnTouchListener());
        // Starts invisible until setUser shows it for another user.
        setVisibility(View.INVISIBLE);
    }

    public void setFollowUnfollowTaskListener(FollowUserTask.FollowListener listener) {
        this.listener = listener;
    }

    public void setUser(UserModel user) {
        this.user = user;
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (user == null || NorratiaShareTarget.isCurrentUser(user)) {
            setVisibility(View.INVISIBLE);
            return;
        }
        setChecked(user.is_user_following);
        setVisibility(View.VISIBLE);
    }
}
