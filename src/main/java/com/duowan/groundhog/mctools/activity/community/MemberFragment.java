/*
 * Shows a group's members in two grids, both read from one shared GroupMember. The first grid
 * lists the master entries followed by the manager entries, and the second lists the activity
 * entries. onActivityCreated builds the grids and adapters and reads groupId from the host
 * activity's intent. loadData then fetches the data through the cache store and refreshes both
 * adapters, so it depends on that setup having run first. Each cell shows an avatar, a nickname
 * and an optional auth badge, and tapping it opens UserHomePageActivity for that user.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.LazyLoadFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.community.GroupMember;
import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

public class MemberFragment extends LazyLoadFragment {

    MemberAdapter masterAdapter;

    MemberAdapter activityAdapter;

    GridView activityGrid;

    GridView memberGrid;

    /**
     * Stays null until the first successful load, and both adapters read it directly, so until
     * then both grids report zero items.
     */
    GroupMember groupMember;

    /**
     * Taken from the "groupId" intent extra, or -1 when the extra is absent, and passed unchanged
     * to the cache store lookup.
     */
    long groupId;

    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.vfans_member_fragment, null);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        scrollView = (ScrollView) getView().findViewById(R.id.vfans_member_scrollview);
        // Moves focus to the header view so that it, rather than one of the grids, holds focus
        // when the screen opens.
        View v = getView().findViewById(R.id.vfans_member_header);
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        memberGrid = (GridView) getView().findViewById(R.id.gridview);
        // 1: 版主和管理员
        masterAdapter = new MemberAdapter(1);
        memberGrid.setAdapter(masterAdapter);
        // Must be read here, before any loadData call, because the fetch uses this id.
        groupId = getActivity().getIntent().getLongExtra("groupId", -1);
        activityGrid = (GridView) getView().findViewById(R.id.activity_member_gridview);
        // 2: 活跃成员
        activityAdapter = new MemberAdapter(2);
        activityGrid.setAdapter(activityAdapter);
    }

    /**
     * Skips empty text; otherwise renders the string as HTML into the instruction TextView, so it
     * needs the fragment's view to exist already.
     */
    public void showInstruction(String intruction) {
        if(!StringUtil.isEmpty(intruction))
            McLauncherUtil.setHtmlText((TextView) getView().findViewById(R.id.vfans_instruction), intruction);
    }


    @Override
    public boolean loadData(boolean isPreload) {
        // A preload returns early only when data is already held; any other call fetches again.
        // The method returns true in both cases, and the fetch result arrives later through the
        // callback.
        if (isPreload && groupMember != null) {
            return true;
        }
        ServiceRegistry.getCacheStore().getGroupMember(groupId, new ValueCallback2<GroupMember>() {

            @Override
            public boolean isCancelled() {
                // Reports the request as cancelled once the fragment is no longer added to its
                // activity.
                return !isAdded();
            }

            @Override
            public void onSuccess2(GroupMember mem) {
                // The reply can arrive after the fragment has been detached, and touching adapters
                // or toasting then would use a dead activity.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // A null result leaves the previous data and the grids as they were.
                if (mem != null) {
                    groupMember = mem;
                    masterAdapter.notifyDataSetChanged();
                    activityAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                ToastUtil.showToast(getActivity(), msg);
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public ScrollView getScrollView() {
        return scrollView;
    }


    /**
     * Type 1 shows master entries followed by manager entries, and any other type shows the
     * activity list.
     */
    class MemberAdapter extends BaseAdapter {

        int type;

        public MemberAdapter(int type) {
            this.type = type;
        }

        @Override
        public int getCount() {
            // For type 1 the count is the sum of both lists, with a null list counting as zero;
            // for example 2 masters and 3 managers give 5 cells.
            int count = 0;
            if(type == 1) {
                int moderator = 0;
                if(groupMember != null && groupMember.master != null) {
                    moderator = groupMember.master.size();
                }
                int member = 0;
                if(groupMember != null && groupMember.manager != null && groupMember.manager.size() >= 1)  {
                    member = groupMember.manager.size();
                }
                count = moderator + member;
            }else {
                if(groupMember != null && groupMember.activity != null && groupMember.activity.size() >= 1) {
                    count = groupMember.activity.size();
                }
            }
            return count;
        }


        @Override
        public Object getItem(int position) {
            // Positions below the master size index into master, and the rest are shifted past it
            // into manager. For example, with 2 masters, position 3 gives manager.get(1). A
            // position past both lists returns null.
            if(type == 1) {
                if(groupMember.master != null && position < groupMember.master.size()) {
                     return groupMember.master.get(position);
                }
                int offset = 0;
                if(groupMember != null && groupMember.master != null) {
                    offset = groupMember.master.size();
                }
                if(groupMember != null && groupMember.manager != null && position < offset + groupMember.manager.size())
                    return groupMember.manager.get(position-offset);
            }else {
                if(groupMember != null && groupMember.activity != null && position < groupMember.activity.size())
                    return groupMember.activity.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // Inflates a cell only when no recycled view is offered and keeps the child views in a
            // ViewHolder tag, so rebinding skips findViewById.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_forum_owner, null);
                holder.icon = (ImageView)view.findViewById(R.id.icon);
                holder.name = (TextView)view.findViewById(R.id.name);
                holder.authTypeImage = (ImageView) view.findViewById(R.id.auth_type_image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final UserInfo user = (UserInfo) getItem(position);
            if(user != null) {
                // Repeats getItem's master test so that master cells get one text color and
                // manager or activity cells get the other.
                if(type == 1 && groupMember.master != null && position < groupMember.master.size())
                    holder.name.setTextColor(0xffe99e29);
                else
                    holder.name.setTextColor(0xffa08161);
                if(!StringUtil.isEmpty(user.getAvatarUrl())) {
                    ImageLoader.displayImage(getActivity(), user.getAvatarUrl(), holder.icon);
                }
                // The badge appears only with a positive auth status and a non-empty image URL;
                // otherwise it is set to GONE so that a recycled cell drops an earlier badge.
                if (user.userAuthStatus > 0 && !StringUtil.isEmpty(user.authTypeImgUrl)) {
                    holder.authTypeImage.setVisibility(View.VISIBLE);
                    ImageLoader.displayImageFlagged(getActivity(), user.authTypeImgUrl, holder.authTypeImage, true);
                } else {
                    holder.authTypeImage.setVisibility(View.GONE);
                }
                if(!StringUtil.isEmpty(user.getNickName()))
                    holder.name.setText(user.getNickName());
                // The listener is replaced on every bind so that it captures the user now shown in
                // this cell.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),UserHomePageActivity.class );
                        intent.putExtra("userId", user.getUserId());
                        startActivity(intent);
                    }
                });
            }
            return view;

        }
        class ViewHolder {

            ImageView icon;

            TextView name;

            ImageView authTypeImage;
        }
    }

}
