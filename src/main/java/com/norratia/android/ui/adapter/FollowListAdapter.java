/*
 * Binds UserModel rows built in code and recycles each row through a ViewHolder kept in its tag.
 * The list passed to the constructor is the one read for the count, the items and the binding.
 * Each bind hands the user and the shared follow listener to a FollowUnfollowButton. A tap on the
 * row opens ProfileVideosFragment through WebPageHelper when the context is a BaseActivity.
 */
package com.norratia.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.core.fragment.BaseActivity;
import app.media.util.MediaUtils;

import com.norratia.android.server.model.sdk.UserModel;
import com.norratia.android.ui.account.ProfileVideosFragment;
import com.norratia.android.ui.helpers.DisplayFormatter;
import com.norratia.android.ui.helpers.WebPageHelper;
import com.norratia.android.ui.task.FollowUserTask;
import com.norratia.android.ui.views.FollowUnfollowButton;

import java.util.List;
import java.util.Locale;

/**
 * Rows of users: letter badge, name, follower count and a follow button. Tapping a row opens the
 * user's profile.
 */
public final class FollowListAdapter extends ArrayAdapter<UserModel> {
    private final Context context;
    private final List<UserModel> users;
    /**
     * Optional. It is given to each row's button on every bind, so setting it after rows exist
     * still reaches them as they are rebound.
     */
    private FollowUserTask.FollowListener followListener;

    static final class ViewHolder {
        TextView letterView;
        TextView nameView;
        TextView followersView;
        FollowUnfollowButton followButton;
    }

    public FollowListAdapter(Context context, List<UserModel> users) {
        super(context, 0, users);
        this.context = context;
        this.users = users;
    }

    public void setFollowListener(FollowUserTask.FollowListener listener) {
        this.followListener = listener;
    }

    @Override
    public int getCount() {
        // Count and items come straight from the users field, the same list given to the
        // ArrayAdapter constructor.
        return users.size();
    }

    @Override
    public UserModel getItem(int position) {
        return users.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is built only when there is no view to recycle; otherwise the holder saved in
        // the row's tag gives back its child views.
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = MediaUtils.dpToPx(8, context);
            row.setPadding(padding, padding, padding, padding);
            row.setBackgroundColor(Color.WHITE);
            holder = new ViewHolder();
            holder.letterView = new TextView(context);
            holder.letterView.setGravity(Gravity.CENTER);
            holder.letterView.setTextColor(Color.WHITE);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The circle is white, so the MULTIPLY color filter applied on bind turns it exactly
            // into the user's color.
            circle.setColor(Color.WHITE);
            holder.letterView.setBackground(circle);
            int size = MediaUtils.dpToPx(40, context);
            row.addView(holder.letterView, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            holder.nameView = new TextView(context);
            holder.nameView.setTextColor(Color.BLACK);
            holder.followersView = new TextView(context);
            holder.followersView.setTextColor(Color.GRAY);
            texts.addView(holder.nameView);
            texts.addView(holder.followersView);
            // Zero width with weight 1 lets the text column take all the space left between the
            // badge and the button.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            holder.followButton = new FollowUnfollowButton(context);
            holder.followButton.setTextOn(MediaUtils.getStringResource("norratiaFollowing"));
            holder.followButton.setTextOff(MediaUtils.getStringResource("norratiaFollow"));
            row.addView(holder.followButton);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserModel user = users.get(position);
        String name = user.username != null ? user.username : "";
        // The badge shows the first character upper-cased, e.g. "alice" gives "A"; a null or empty
        // name gives an empty badge.
        holder.letterView.setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ENGLISH));
        int color = Color.parseColor("#bbbbbb");
        // A null profile_color keeps the default. A malformed value makes Color.parseColor throw
        // IllegalArgumentException, which also keeps the default.
        try {
            if (user.profile_color != null) {
                color = Color.parseColor(user.profile_color);
            }
        } catch (IllegalArgumentException e) {
            // Keep the grey default.
        }
        // mutate gives this drawable its own state, so the color filter does not reach other
        // drawables that share it.
        holder.letterView.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        holder.nameView.setText(name);
        holder.followersView.setText(DisplayFormatter.formatCount(user.followers_count) + " "
                + MediaUtils.getQuantityString("norratiaFollowersSansCount", user.followers_count, user.followers_count));
        holder.followButton.setFollowUnfollowTaskListener(followListener);
        holder.followButton.setUser(user);
        // The click listener is replaced on every bind because a recycled row now stands for a
        // different user.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof BaseActivity) {
                    WebPageHelper.showFragment((BaseActivity) context, new ProfileVideosFragment(user));
                }
            }
        });
        return convertView;
    }
}
