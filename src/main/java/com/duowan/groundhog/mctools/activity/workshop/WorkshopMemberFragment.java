/*
 * Shows the members of one workshop as a list that loads 20 entries per request and grows as the
 * user scrolls. onActivityCreated wires the list and adapter, then either requests the first page
 * or shows a connect button that retries when tapped. onLoadMore and reload change page and call
 * requestMembers, and the result comes back through onSuccess2 or onFailure. The members list,
 * page and hasMore are shared by these callbacks and by MemberAdapter, which reads members
 * directly. A response arriving after the fragment is detached is dropped through isCancelled and
 * the isAdded checks.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.ConnectFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.duowan.groundhog.mctools.activity.user.UserIconHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.workshop.WorkRoomMemebers;
import com.selbezo.model.entity.workshop.WorkRoomMemebersResult;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkshopMemberFragment extends ConnectFragment implements LoadMoreListview.OnLoadMoreListener, ValueCallback2<WorkRoomMemebersResult> {
    private LoadMoreListview listView;
    private MemberAdapter adapter;

    /**
     * One-based page number; requestMembers always sends the current value, so callers must set it
     * before requesting.
     */
    private int page = 1;
    private Activity activity;
    /**
     * True whenever the last response held at least one item, so paging stops only after an empty
     * page: after a full page of 20, the next request returning 0 items sets this false and the
     * next load-more just shows the "no more" toast.
     */
    private boolean hasMore;

    /**
     * Backs MemberAdapter directly; it is cleared only when a page-1 response arrives, so later
     * pages are appended.
     */
    private List<WorkRoomMemebers> members = new ArrayList<WorkRoomMemebers>();
    private long workshopId;

    public WorkshopMemberFragment() {
    }

    /**
     * A fragment restored by the framework goes through the no-argument constructor, so workshopId
     * survives recreation through onSaveInstanceState instead.
     */
    public WorkshopMemberFragment(long workshopId) {
        this.workshopId = workshopId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workshop_member, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the id saved under the same key in onSaveInstanceState.
        if (savedInstanceState != null) {
            workshopId = savedInstanceState.getLong("workshopId");
        }
        activity = getActivity();
        this.listView = (LoadMoreListview) getView().findViewById(R.id.list);
        listView.setOnLoadMoreListener(this);
        adapter = new MemberAdapter();
        listView.setAdapter(adapter);
        getView().findViewById(R.id.loading).setBackgroundColor(Color.TRANSPARENT);
        getView().findViewById(R.id.connect).setBackgroundColor(Color.TRANSPARENT);
        // The connect button rechecks the network and, if it is up, loads whatever page is current
        // instead of resetting it.
        setConnectButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAvailable = NetToolUtil.isNetworkAvailable(activity);
                if (isAvailable) {
                    hideConnect();
                    showLoading();
                    requestMembers();
                } else {
                    showNetError();
                }

            }
        });
        // First load: with no network only the connect view is shown and nothing is requested.
        boolean isAvailable = NetToolUtil.isNetworkAvailable(activity);
        if (isAvailable) {
            showLoading();
            requestMembers();
        } else {
            showConnect();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("workshopId", workshopId);
    }

    @Override
    public void onLoadMore() {
        boolean isAvailable = NetToolUtil.isNetworkAvailable(activity);
        if (isAvailable) {
            // With hasMore false, finishLoading still has to be called so the list leaves its
            // loading state.
            if (hasMore) {
                page++;
                requestMembers();
            } else {
                listView.finishLoading();
                ToastUtil.showToast(activity.getApplicationContext(), "没有更多了");
            }
        } else {
            listView.finishLoading();
            ToastUtil.showToast(activity.getApplicationContext(), R.string.connect_net);
        }

    }

    /**
     * Resetting page to 1 makes onSuccess2 clear the list before adding; without network the
     * current list is left as is.
     */
    public void reload() {
        boolean isAvailable = NetToolUtil.isNetworkAvailable(activity);
        if (isAvailable) {
            page = 1;
            requestMembers();
        }
    }

    private void requestMembers() {

        // Page size is fixed at 20; this fragment is the callback, so results arrive in onSuccess2
        // or onFailure.
        ServiceRegistry.getUpdateChecker().getWorkRoomMembers(workshopId, page, 20, this);
    }

    @Override
    public boolean isCancelled() {
        // Lets the request layer drop the response once the fragment is no longer attached.
        return !isAdded();
    }

    @Override
    public void onSuccess2(WorkRoomMemebersResult result) {
        if (!isAdded()) return;
        if (page == 1) {
            members.clear();
        }
        // A null result, null items or an empty list all count as the end of the data.
        if (result != null && result.items != null && result.items.size() > 0) {
            members.addAll(result.items);
            hasMore = true;
        } else {
            hasMore = false;
        }
        listView.finishLoading();
        adapter.notifyDataSetChanged();
        hideLoading();
    }

    @Override
    public void onFailure(int code, String msg) {
        // On failure page is stepped back, so the next load-more asks for the failed page again.
        if (page > 1) {
            page--;
        }
        // The page step-back above runs before this check, so page stays consistent even when the
        // response arrives after detaching.
        if (!isAdded()) return;
        hideLoading();
        listView.finishLoading();
        ToastUtil.showToast(activity, msg);
    }

    private class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only if its tag is a ViewHolder; anything else gets a
            // freshly inflated row.
            if (null == convertView || null == convertView.getTag() || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.workshop_member_list_item, null);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.profile);
                holder.authIcon = (ImageView) convertView.findViewById(R.id.auth_type_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.typeText = (TextView) convertView.findViewById(R.id.member_type);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final WorkRoomMemebers member = members.get(position);
            if (null != member) {
                if (member.user != null) {
                    if (!StringUtil.isEmpty(member.user.getAvatarUrl())) {
                        ImageLoader.displayAvatar(activity, member.user.getAvatarUrl(), holder.avatarView);
                    } else {
                        holder.avatarView.setImageResource(R.drawable.user_profile_default);
                    }

                    if (member.user.isAuthed() && !StringUtil.isEmpty(member.user.authTypeImgUrl)) {
                        ImageLoader.displayImageFlagged(activity, member.user.authTypeImgUrl, holder.authIcon, true);
                        holder.authIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.authIcon.setVisibility(View.GONE);
                    }

                    // Only restyle the name when the bound user changed
                    Integer authHashCode = member.user.hashCode();
                    // The name view's tag holds the hash code of the last user styled into it, so
                    // a recycled row bound to another user is restyled, while rebinding the same
                    // user skips the work.
                    if (!authHashCode.equals(holder.nameText.getTag())) {
                        holder.nameText.setTag(authHashCode);
                        UserIconHelper.applyUserStyle(activity, holder.nameText, member.user,
                                            (member.user != null && !TextUtils.isEmpty(member.user.permItemCodeStr)), false, true, true,
                                null);
                    }
                    // The click target is the whole row, opening the user's home page with their
                    // user id.
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(activity, UserHomePageActivity.class)
                                    .putExtra("userId", member.user.getUserId()));
                        }
                    });
                }
                // Only memberType 1 and 2 get a title; any other value sets empty text, so a
                // recycled row never keeps an old title.
                holder.typeText.setText(member.memberType == 1 ? "室长" : member.memberType == 2 ? "副室长" : "");
            }
            return convertView;
        }
    }

    private class ViewHolder {
        private ImageView avatarView;
        private ImageView authIcon;
        private TextView nameText;
        private TextView typeText;
    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public ListView getListView() {
        return listView;
    }
}
