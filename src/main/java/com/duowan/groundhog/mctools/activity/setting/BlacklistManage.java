/*
 * Shows the list of blacklisted users fetched for the current SSO user id as a paged list, and
 * lets each entry be removed. loadBlacklist requests the page numbered by pageIndex from the
 * account service. appendResult adds the returned items to blacklistItems, which BlacklistAdapter
 * renders, and either advances pageIndex or clears hasMore from the page info. onResume and the
 * list's load-more callback call loadBlacklist only while hasMore is true, and the retry button
 * resets paging to page 1 with an empty list. With no network, the list is hidden and a connection
 * panel with that retry button is shown instead.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.RateLimiter;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.Page;
import com.selbezo.model.entity.UserItem;
import com.selbezo.model.entity.UserResult;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 管理黑名单
 * 提供删除黑名单的功能
 *
 */
public class BlacklistManage extends BaseActionBarActivity implements LoadMoreListview.OnLoadMoreListener{
    private LoadMoreListview listView;

    private BlacklistAdapter adapter;
    /**
     * Number of the next page to request, starting at 1. appendResult increments it only when the
     * server reports more pages, and the retry button resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Stays true until a response's page info shows the last page. While it is false, onResume and
     * onLoadMore make no request.
     */
    private boolean hasMore = true;
    /**
     * Backing list for the adapter. It grows page by page, is cleared on retry, and shrinks when
     * an entry is removed.
     */
    private List<UserItem> blacklistItems = new ArrayList<UserItem>();
    private LinearLayout connectLayout;
    private TextView connectDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.blacklist_layout);
        // Must exist before onLoadMore runs, because onLoadMore reads it once no pages remain.
        rateLimiter = new RateLimiter();
        initViews();
        setTitleText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch hasMore is true and pageIndex is 1, so page 1 is loaded. Returning to
        // this screen while pages remain fetches the following page rather than reloading the
        // first.
        if (hasMore) {
            loadBlacklist();
        }
    }

    private void initViews() {
        listView = (LoadMoreListview) findViewById(R.id.list);
        listView.setOnLoadMoreListener(this);
        adapter = new BlacklistAdapter();
        listView.setAdapter(adapter);

        connectLayout = (LinearLayout) findViewById(R.id.connect);
        connectDesc=(TextView)findViewById(R.id.connnet_desc);
        findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 1. The list is emptied and the adapter notified before
                // the request, so old rows do not appear alongside the reloaded first page.
                pageIndex=1;
                hasMore=true;
                blacklistItems.clear();
                adapter.notifyDataSetChanged();
                loadBlacklist();
            }
        });
    }
    /**
     * Read only in onLoadMore, to decide whether the no-more-items toast is shown.
     */
    RateLimiter rateLimiter;
    @Override
    public void onLoadMore() {
        // Without a network the footer's loading state must still be ended, or the list keeps
        // showing it. The request is skipped.
        if (!NetToolUtil.isNetworkAvailable(BlacklistManage.this)) {
            listView.finishLoading();
            Toast.makeText(BlacklistManage.this, getResources().getString(R.string.connect_net), Toast.LENGTH_SHORT).show();
            return;
        }
        if(hasMore){
            loadBlacklist();
        }else {
            listView.finishLoading();
            // The toast appears only when checkExpired returns false.
            if (!rateLimiter.checkExpired())
                Toast.makeText(BlacklistManage.this, "没有更多黑名单了", Toast.LENGTH_SHORT).show();

        }
    }

    public void loadBlacklist(){
        // Offline, the list is replaced by the connection panel, whose retry button calls back
        // into this method. pageIndex and hasMore are left unchanged.
        if (!NetToolUtil.isNetworkAvailable(BlacklistManage.this)) {
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if(connectDesc!=null){
                connectDesc.setText(getResources().getString(R.string.no_wifi_map));
            }
            return;
        }
        // The full-screen spinner is shown only for the first page. Later pages rely on the list
        // footer, which both callbacks end with finishLoading.
        if(pageIndex==1){
            showLoading();
        }
        final long uid = MyApplication.getInstance().getSsoUserId();
        // Requests page pageIndex for the current user id. isCancelled reports true once the
        // activity is finishing.
        ServiceRegistry.getAccountService().fetchUserByFlag(5l,true,uid, pageIndex,new ValueCallback2<ApiResponse<UserResult>>() {

            @Override
            public boolean isCancelled() {
                return isFinishing();
            }


            @Override
            public void onSuccess2(ApiResponse<UserResult> data) {
                hideLoading();
                listView.finishLoading();
                // A successful reply restores the list, in case an earlier offline attempt had
                // swapped in the connection panel.
                if (data != null && data.isSuccess() ) {
                    listView.setVisibility(View.VISIBLE);
                    connectLayout.setVisibility(View.GONE);
                    UserResult result = data.getResult();
                    appendResult(result);
                } else {
                    // A reply that is not successful leaves the list and paging state untouched
                    // and only shows the server message.
                    Toast.makeText(MyApplication.getInstance(), data.getMsg(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int resultStatus, String msg) {
                hideLoading();
                listView.finishLoading();
                // A failure leaves pageIndex and hasMore as they were, so the next load-more asks
                // for the same page again.
                Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Merges one page into the list and updates paging. For example, page info with pageCount 3
     * and pageIndex 1 sets hasMore true and pageIndex 2, while pageCount 3 and pageIndex 3 sets
     * hasMore false. An empty item list skips the adapter refresh but still updates paging. A null
     * page leaves both paging fields unchanged, so the same pageIndex is requested next time.
     */
    private void appendResult(UserResult result){
        if(result != null){
            List<UserItem> ary = result.items;
            if(ary != null && ary.size() > 0){
                blacklistItems.addAll(ary);
                adapter.notifyDataSetChanged();
            }
            Page page = result.page;
            if(page != null){
                if(page.getPageCount() > page.getPageIndex()){
                    hasMore = true;
                    pageIndex++;
                }else{
                    hasMore = false;
                }
            }
        }
    }

    private View loadingView;
    private ImageView loadingImage;
    @Override
    public void showLoading() {
        // The views are looked up once and cached. If the layout has no loading view, both
        // showLoading and hideLoading do nothing.
        if (loadingView == null) {
            loadingView = findViewById(R.id.loading);
            loadingImage = (ImageView) findViewById(R.id.img);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // The animation is reloaded on every call and given a linear interpolator so it runs
            // at constant speed.
            final Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.round_loading);
            anim.setInterpolator(new LinearInterpolator());
            loadingImage.startAnimation(anim);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            // Stops the animation started in showLoading.
            loadingImage.clearAnimation();
        }
    }

   /**
    * Adapter over blacklistItems. Each row shows profile data and an action button that sends
    * reportUserAction for that user and drops the row when the reply succeeds. Tapping the row
    * itself opens the user's home page.
    */
   private class BlacklistAdapter extends BaseAdapter {
         @Override
        public int getCount() {
            return blacklistItems.size();
        }

        @Override
        public Object getItem(int position) {
            return blacklistItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BlacklistItemHolder holder;
            // Standard view recycling. A new row is inflated and its child views are bound to a
            // holder stored as the tag, and recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(BlacklistManage.this).inflate(R.layout.blacklist_item, null);
                holder = new BlacklistItemHolder((ImageView) convertView
                        .findViewById(R.id.profile),(ImageView) convertView
                        .findViewById(R.id.auth_type_image), (TextView) convertView
                        .findViewById(R.id.name), (Button) convertView
                        .findViewById(R.id.sexAge), (TextView) convertView
                        .findViewById(R.id.signature), (Button) convertView
                        .findViewById(R.id.btn),convertView
                        .findViewById(R.id.relation_status));
                convertView.setTag(holder);
            } else {
                holder = (BlacklistItemHolder) convertView.getTag();
            }

            final UserItem item = blacklistItems.get(position);

            if (item != null && item.user != null) {
               if (!StringUtil.isEmpty(item.user.getNickName())) {
                    holder.nameText.setText(item.user.getNickName());
                }
                if (!StringUtil.isEmpty(item.user.getAvatarUrl())) {
                      ImageLoader.displayAvatar(BlacklistManage.this, item.user.getAvatarUrl(), holder.profileImage);
               }
                if(item.user.isAuthed() && !StringUtil.isEmpty(item.user.authTypeImgUrl)){
                      ImageLoader.displayImage(BlacklistManage.this,item.user.authTypeImgUrl,holder.authTypeImage);
                    holder.authTypeImage.setVisibility(View.VISIBLE);
                 }else{
                    holder.authTypeImage.setVisibility(View.GONE);
                }
                if (!StringUtil.isEmpty(item.user.getSignature())) {
                    holder.signatureText.setText(item.user.getSignature());
                }
                // Runs only when sex and birthday are both nonzero. Age is just the difference of
                // calendar years, so a birth year two less than the current year gives 2
                // regardless of month and day. Sex 1 picks the male background, and any other
                // nonzero value picks the female one.
                if(item.user.getSex() != 0 && item.user.getBirthday() != 0L){
                    Date birthDay = new Date(item.user.getBirthday());
                    Calendar cal = Calendar.getInstance();
                    int yearNow = cal.get(Calendar.YEAR);
                    cal.setTime(birthDay);
                    int yearBirth = cal.get(Calendar.YEAR);
                    int age = yearNow - yearBirth;
                    holder.sexAgeButton.setText(""+age);
                    holder.sexAgeButton.setBackgroundResource(item.user.getSex() == 1 ? R.drawable.male : R.drawable.female);
                    holder.sexAgeButton.setVisibility(View.VISIBLE);
                }

                // The relation marker appears only when both attend and attended are 1.
                if(item.userRela != null && item.userRela.attend ==1 && item.userRela.attended==1){
                    holder.relationStatus.setVisibility(View.VISIBLE);
                }else{
                    holder.relationStatus.setVisibility(View.GONE);
                }

                // On success, the row at the captured position is removed from blacklistItems and
                // the list is redrawn. On a failed reply or a failed call, the list is unchanged
                // and only a message is shown.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceRegistry.getAccountService().reportUserAction(5, item.user.getUserId(), new ValueCallback2<ApiResponse>() {

                            @Override
                            public boolean isCancelled() {
                                return isFinishing();
                            }

                            @Override
                            public void onSuccess2(ApiResponse apiResponse) {
                                if (apiResponse.isSuccess()) {
                                    blacklistItems.remove(position);
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getApplicationContext(), "解除黑名单成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), apiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
            // Opens the profile and passes the relation flags. A null userRela sends 0 for attent,
            // attented and black.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BlacklistManage.this, UserHomePageActivity.class);
                    intent.putExtra("userId", item.user.getUserId());
                    intent.putExtra("attent", item.userRela == null ? 0:item.userRela.attend);
                    intent.putExtra("attented", item.userRela == null ? 0:item.userRela.attended);
                    intent.putExtra("black", item.userRela != null ?item.userRela.black:0);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }


    /**
     * Holds a row's child views so getView can bind data without repeating the findViewById
     * lookups.
     */
    private class BlacklistItemHolder {
        ImageView profileImage;
        ImageView authTypeImage;
        TextView nameText;
        Button sexAgeButton;
        TextView signatureText;
        Button actionButton;
         View relationStatus;

        public BlacklistItemHolder(ImageView profileImage,ImageView authTypeImage, TextView nameText,
                                   Button sexAgeButton, TextView signatureText, Button actionButton,
                                   View relationStatus) {
            this.profileImage = profileImage;
              this.authTypeImage = authTypeImage;
            this.nameText = nameText;
            this.sexAgeButton = sexAgeButton;
            this.signatureText = signatureText;
            this.actionButton = actionButton;
            this.relationStatus  = relationStatus;
        }
    }
}
