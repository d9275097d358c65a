/*
 * Shows a group's members ranked by activity score, loading them from the cache store 20 per page
 * and appending each page to one shared list. onCreate wires up the list, adapter and load-more
 * listener and requests page 1; onLoadMore advances page and requests the next one. The request
 * callback writes into members, updates hasMore and refreshes the adapter, which draws each row
 * from members by its position. onDestroy clears context so that late callbacks know to do
 * nothing.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.TextUtil;
import com.selbezo.model.entity.community.VfansMemberItem;
import com.selbezo.model.entity.community.VfansMemberResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class VFansActivitymemberActivity extends BaseActionBarActivity implements LoadMoreListview.OnLoadMoreListener{
    LoadMoreListview listView;
    /**
     * Group whose members are requested; it is -1 when the starting intent has no "groupId" extra.
     */
    long groupId;
    /**
     * 1-based number of the last requested page. It rises by one for each load-more request and
     * drops back by one when a later page fails.
     */
    int page = 1;
    /**
     * Set by each non-empty response: true when that response held a full page of 20 items. It
     * starts false.
     */
    boolean hasMore;
    /**
     * Non-null from onCreate until onDestroy; the request callbacks return early once it is null.
     */
    Context context;
    /**
     * All members received so far, in page order. The adapter reads rows and rank positions
     * straight from this list.
     */
    List<VfansMemberItem> members = new ArrayList<VfansMemberItem>();
    /**
     * Looked up lazily by showLoading. If the layout has no loading view it stays null, and both
     * showLoading and hideLoading then do nothing.
     */
    private View loadingView2;
    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.vfans_activity_member);
        setTitleText("本周活跃成员");
        groupId = this.getIntent().getLongExtra("groupId", -1);
        listView = (LoadMoreListview)findViewById(R.id.list);
        listView.setOnLoadMoreListener(this);
        listView.setAdapter(adapter);
        // The first request runs while the list has no rows, so page 1 uses the full-screen
        // loading view rather than the list footer.
        loadMembers();
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Requests page `page` with a page size of 20 and handles the reply in the callback. Callers
     * set page before calling. The same value decides whether the spinner is shown here and hidden
     * again in the callbacks.
     */
    private void loadMembers() {
        if (page == 1) {
            showLoading();
        }
        ServiceRegistry.getCacheStore().getGroupActivityMember(groupId,page,20,new ValueCallback2<ApiResponse<VfansMemberResult>>() {
            @Override
            public boolean isCancelled() {
                // Lets the service drop the callback once the activity is finishing.
                return isFinishing();
            }

            @Override
            public void onSuccess2(ApiResponse<VfansMemberResult> response) {
                if (context == null || isFinishing()) {
                    return;
                }
                if (page == 1) {
                    hideLoading();
                }
                // Ends the footer's loading state for every reply that gets this far, success or
                // not, so load-more can fire again.
                listView.finishLoading();
                if (response == null || !response.isSuccess()) {
                    ToastUtil.showToast(getApplicationContext(), "请求失败");
                    return;
                }

                if (response.isSuccess()) {
                    if (response.getResult() != null && response.getResult().items != null && response.getResult().items.size() > 0) {
                        // A short page means the server has no more rows. Example: 20 items set
                        // hasMore true; 13 items set it false, and the next load-more only shows a
                        // toast.
                        if (response.getResult().items.size() < 20) {
                            hasMore = false;
                        }else{
                            hasMore = true;
                        }
                        // Pages are appended, never replaced, so ranks run on across pages: the
                        // first item of page 2 is rank 21.
                        members.addAll(response.getResult().items);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (context == null || isFinishing()) {
                    return;
                }
                // Only page 1 showed the full-screen spinner in loadMembers, so only page 1 hides
                // it here.
                if (page == 1) {
                    hideLoading();
                } else {
                    page--;
                }
                listView.finishLoading();
                ToastUtil.showToast(getApplicationContext(), message);
            }
        });
    }



    @Override
    public void onLoadMore() {
        // page is advanced only when a request is actually sent. A page that fails steps it back,
        // so a later load-more asks for that page again.
        if(NetToolUtil.isNetworkAvailable(this)){
            if(hasMore){
                page++;
                loadMembers();
            }else{
                listView.finishLoading();
                ToastUtil.showToast(this, "没有更多了");
            }
        }else{
            listView.finishLoading();
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
        }
    }

    /**
     * Finds the loading views on first use, then restarts the round_loading animation with a
     * linear interpolator so the image turns at a steady speed.
     */
    @Override
    public void showLoading() {
        if (loadingView2 == null) {
            loadingView2 = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        if (loadingView2 != null) {
            loadingView2.setVisibility(View.VISIBLE);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            loadingImage.startAnimation(operatingAnim);
        }
    }

    /**
     * 隐藏Loading
     */
    @Override
    public void hideLoading() {
        // Does nothing if showLoading never found the loading view.
        if (loadingView2 != null) {
            loadingView2.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity as gone for the request callbacks, which check context before they
        // touch any view.
        context = null;
    }

    /**
     * Adapter over members. Rows are recycled through MemberViewHolder, so findViewById runs only
     * once per inflated row.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int i) {
            return members.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MemberViewHolder holder = null;
            if(view==null){
                view = getLayoutInflater().inflate(R.layout.vfans_activity_member_item,null);
                holder = new MemberViewHolder();
                holder.rankNum =(TextView) view.findViewById(R.id.rank_num);
                holder.headImage = (ImageView) view.findViewById(R.id.head);
                holder.nicknameText = (TextView) view.findViewById(R.id.nickname);
                holder.activityValueText = (TextView) view.findViewById(R.id.activity_value);
                holder.authImage = (ImageView) view.findViewById(R.id.auth_type_image);
                view.setTag(holder);
            }else{
                holder = (MemberViewHolder) view.getTag();
            }
            // Rank is the list position plus one, so the order comes wholly from the order in
            // which the server returned members.
            holder.rankNum.setText(String.valueOf(position+1));
            // Positions 0 to 2 (ranks 1 to 3) get the highlight background and text color, and
            // every other rank gets the second style. Both branches set all three properties, so a
            // recycled view never keeps the other style.
            if(position<3){
                holder.rankNum.setBackgroundResource(R.drawable.v_rank_1_3);
                holder.nicknameText.setTextColor(0xffe99e29);
                holder.activityValueText.setTextColor(0xffe99e29);
            }else{
                holder.rankNum.setBackgroundResource(R.drawable.v_rank_3_);
                holder.nicknameText.setTextColor(0xffd1aa86);
                holder.activityValueText.setTextColor(0xffd1aa86);
            }
            final VfansMemberItem item = (VfansMemberItem)getItem(position);
            if(item!=null){
               // A row with no user clears the click listener, avatar, badge and nickname that
               // this view may hold from the row it last showed.
               if(item.user!=null){
                   view.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           Intent  intent =new Intent(VFansActivitymemberActivity.this,UserHomePageActivity.class);
                           intent.putExtra("userId",item.user.getUserId());
                           startActivity(intent);
                       }
                   });
                   // An empty avatar URL or nickname shows the default image or no text, not the
                   // recycled view's previous ones.
                   if(!TextUtil.isEmpty(item.user.getAvatarUrl())){
                       ImageLoader.displayAvatar(VFansActivitymemberActivity.this,item.user.getAvatarUrl(),holder.headImage);
                   }else{
                       holder.headImage.setImageResource(R.drawable.user_profile_default);
                   }
                   if(item.user.isAuthed()&&!StringUtil.isEmpty(item.user.authTypeImgUrl)){
                       ImageLoader.displayImageFlagged(VFansActivitymemberActivity.this, item.user.authTypeImgUrl, holder.authImage, true);
                       holder.authImage.setVisibility(View.VISIBLE);
                   }else{
                       holder.authImage.setVisibility(View.GONE);
                   }
                   if(!TextUtil.isEmpty(item.user.getNickName())){
                       holder.nicknameText.setText(item.user.getNickName());
                   }else{
                       holder.nicknameText.setText("");
                   }
               }else{
                   view.setOnClickListener(null);
                   holder.headImage.setImageResource(R.drawable.user_profile_default);
                   holder.authImage.setVisibility(View.GONE);
                   holder.nicknameText.setText("");
               }
                // The score is set for every non-null item, whether or not it has a user.
                holder.activityValueText.setText(String.valueOf(item.heatScore));
            }
            return view;
        }

        // Holds the five views of one row and is stored in the row's tag.
        class MemberViewHolder{
            TextView rankNum;
            ImageView headImage;
            TextView nicknameText;
            TextView activityValueText;
            ImageView authImage;
        }
    };
}
