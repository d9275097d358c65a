/*
 * Fills a profile header from a UserModel: the first letter of the name on a background tinted
 * with the profile colour, the name, and the three counts. initialize must run once the child
 * views exist and before setUser or setVideosCount, because those write through the fields it
 * looks up. Tapping the follower or following count opens a FollowListFragment for that user and
 * list type.
 */
package com.norratia.android.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.core.fragment.BaseActivity;
import app.media.util.MediaUtils;

import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.account.FollowListFragment;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.UserListTask;

import java.util.Locale;

/**
 * Header of a profile (layout z_norratia_header_profile_details): letter badge, name, and the
 * video, follower and following counts; the two follow counts open the user lists.
 */
public class ProfileInfoHeader extends LinearLayout {
    private TextView letterView;
    private TextView usernameView;
    private TextView videosCountView;
    private TextView videosTextView;
    private TextView followersView;
    private TextView followingView;

    public ProfileInfoHeader(Context context) {
        super(context);
    }

    public ProfileInfoHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up each child by resource name; a view missing from the layout leaves its field null.
     */
    public void initialize() {
        letterView = (TextView) findViewById(MediaUtils.getResourceId("id", "profileLetter"));
        usernameView = (TextView) findViewById(MediaUtils.getResourceId("id", "username"));
        videosCountView = (TextView) findViewById(MediaUtils.getResourceId("id", "videosCount"));
        videosTextView = (TextView) findViewById(MediaUtils.getResourceId("id", "videosText"));
        followersView = (TextView) findViewById(MediaUtils.getResourceId("id", "followersCount"));
        followingView = (TextView) findViewById(MediaUtils.getResourceId("id", "followingCount"));
    }

    public void setUser(final UserModel user) {
        // A null user leaves the header as it was.
        if (user == null) {
            return;
        }
        String name = user.username != null ? user.username : "";
        usernameView.setText(name);
        // A missing or empty name leaves the badge blank; otherwise e.g. "ana" gives "A". The
        // English locale keeps the upper-casing the same whatever the device language.
        letterView.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ENGLISH));
        // Grey is used when the user has no colour or one that Color.parseColor rejects.
        int color = Color.parseColor("#bbbbbb");
        try {
            if (user.profile_color != null) {
                color = Color.parseColor(user.profile_color);
            }
        } catch (IllegalArgumentException e) {
            // Keep the grey default.
        }
        // mutate gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background drawable.
        letterView.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The followers text comes from a plural resource, with the count used both as the
        // quantity and as the format argument. The following text joins a formatted count with a
        // fixed string.
        followersView.setText(MediaUtils.getQuantityString("norratiaFollowers", user.followers_count, user.followers_count));
        followingView.setText(DisplayFormatter.formatCount(user.following_count) + " " + MediaUtils.getStringResource("norratiaFollowing"));
        // These listeners hold this user, so they only follow a new user after another setUser
        // call.
        followersView.setOnClickListener(listOpener(user, UserListTask.ListType.FOLLOWERS));
        followingView.setOnClickListener(listOpener(user, UserListTask.ListType.FOLLOWING));
    }

    private View.OnClickListener listOpener(final UserModel user, final UserListTask.ListType type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a BaseActivity context can show the fragment; from any other context the
                // tap does nothing.
                if (getContext() instanceof BaseActivity) {
                    WebPageHelper.showFragment((BaseActivity) getContext(), new FollowListFragment(user, type));
                }
            }
        };
    }

    /**
     * Independent of setUser, so the video count can be filled in at a different time.
     */
    public void setVideosCount(int count) {
        videosCountView.setText(DisplayFormatter.formatCount(count));
        // The count is passed both as the plural quantity and as its format argument.
        videosTextView.setText(MediaUtils.getQuantityString("norratiaVideosSansCount", count, count));
    }
}
