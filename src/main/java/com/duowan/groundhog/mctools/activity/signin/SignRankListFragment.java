/*
 * Shows one sign-in ranking as a list. Type 1 ranks consecutive sign-ins and type 2 ranks total
 * sign-ins. A header shows the logged-in user's own rank, count and position bar, and a footer
 * appears when 100 entries come back. onActivityCreated binds every view; onResume and refreshList
 * use those views, so they must run after it. Each resume fetches the user's own rank when logged
 * in, then reloads the list, or shows the offline layout when there is no network. The fields
 * items and myUserId are filled by the two fetch callbacks and read by the adapter.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.user.UserHomePageActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.sign.MySignRankRespone;
import com.selbezo.model.entity.sign.SignRankItem;
import com.selbezo.model.entity.sign.SignRankRespone;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

public class SignRankListFragment extends BaseLoadingFragment {

    private RankListAdapter adapter = null;
    private ListView listView = null;
    private List<SignRankItem> items = null;
    /**
     * Passed to both fetch calls and read by showMyRank and the adapter. With a value other than 1
     * or 2, rows get no count text.
     */
    private int rankType=1;//{1：连续签到排行 2：累积签到排行}
    private TextView firstText = null;;
    private TextView allCountText = null;
    private TextView noRankText=null;
    private TextView myRankDayText=null;
    private View headView = null;
    private View bottomView = null;
    private View topRankLayout;
    private SeekBar seekBar = null;
    private TextView myRankText=null;
    private TextView noCommentText=null;
    private LinearLayout connectLayout = null;
    private Button retryButton=null;
    
    /**
     * Set by showMyRank from the user's own sign record; the adapter shows the "me" marker on rows
     * whose sign userId equals it. It stays 0 until the own-rank request succeeds.
     */
    private long myUserId=0;

    /**
     * A fragment built through this constructor keeps rankType at 1 and shows the consecutive
     * ranking.
     */
    public SignRankListFragment() {
    }
    public SignRankListFragment(int type) {
        rankType=type;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signin_rank_continuous, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.map_list);
        
        noCommentText=(TextView)getView().findViewById(R.id.no_comment);
        
        connectLayout = (LinearLayout)getView().findViewById(R.id.connect);
        retryButton=(Button)getView().findViewById(R.id.btn_conect);
        retryButton.setOnClickListener(new RefreshClickListener());
        
        // The header and footer are inflated without a parent; they are attached to the ListView
        // as header and footer.
        headView  = LayoutInflater.from(this.getActivity()).inflate(R.layout.sign_rank_head, null);
        bottomView = LayoutInflater.from(this.getActivity()).inflate(R.layout.sign_rank_bottom, null);
        
        topRankLayout=headView.findViewById(R.id.top_rank_layout);
        
        // The header is added before any adapter is set, an order older ListView versions require.
        listView.addHeaderView(headView);
        // The user's own-rank area is hidden for logged-out users; onResume shows it again once a
        // login exists.
        if(!MyApplication.getInstance().isLoggedIn()){
            topRankLayout.setVisibility(View.GONE);
        }
        // The whole header stays hidden until showMyRank makes it visible, and a failed own-rank
        // request hides it again.
        headView.setVisibility(View.GONE);
        
        myRankDayText=(TextView) headView.findViewById(R.id.my_rank_day_txt);
        allCountText = (TextView) headView.findViewById(R.id.all_count_txt);
        firstText = (TextView) headView.findViewById(R.id.fist_txt);
        noRankText=(TextView) headView.findViewById(R.id.my_rank_none);
        seekBar = (SeekBar) headView.findViewById(R.id.rank_seekbar);
        myRankText=(TextView) headView.findViewById(R.id.my_rank_txt);
        // Disabled so the bar only displays the user's position and cannot be dragged.
        seekBar.setEnabled(false);
        if(rankType==2){//累积签到
            myRankText.setBackgroundResource(R.drawable.rank_bg1);
        }
        // The adapter is attached only in loadRankList after items is set, because its getCount
        // reads items, which is null until the first successful load.
        listView.setAdapter(null);
        adapter = new RankListAdapter();
        
        
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // keep the rank label above the seek bar's current position
                int proInt = seekBar.getProgress();
                float witdth = seekBar.getWidth();
                float l =seekBar.getLeft();
                // Puts the label 6 px above the bar's top edge.
                float top=seekBar.getTop()-myRankText.getHeight() - 6;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myRankText.getLayoutParams();   
                // Centres the label over the thumb. For example, progress 40, width 500, left 20
                // and label width 60 give 40*500/100 + 20 - 30 = 190.
                float leftMule=proInt * witdth / 100 + l - myRankText.getWidth() / 2;
                layoutParams.leftMargin = (int) (leftMule);
                layoutParams.topMargin=(int)top;
                myRankText.setLayoutParams(layoutParams);
                myRankText.invalidate();
            }
        });
    }

    /**
     * Empties the current list first so stale rows vanish while loading; this clears the list
     * object received from the last response. Offline, it shows the retry layout; online, it
     * requests the list, and the success callback makes the list visible again.
     */
    public void refreshList(){
        if(items!=null){
            items.clear();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
        
        if (!NetToolUtil.isNetworkAvailable(getActivity())) {
            connectLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loadRankList();
            connectLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so both the own rank and the list are fetched again each time the
        // fragment returns to the foreground.
        if(MyApplication.getInstance().isLoggedIn()){
            if(topRankLayout!=null){
                topRankLayout.setVisibility(View.VISIBLE);
            }
            loadMyRank();
        }
        refreshList();
        
    }
    private void loadMyRank(){
        ServiceRegistry.getAccountService().fetchMySignRank(new ValueCallback2<MySignRankRespone>() {
           
            @Override
            public boolean isCancelled() {
                 // Once the fragment is detached the request reports itself cancelled; onSuccess2
                 // and onFailure check isAdded again before touching views.
                 return !isAdded();
            }
            @Override
            public void onSuccess2(MySignRankRespone respone) {
                if(!isAdded()){
                    return;
                }
                // A missing response or result is ignored, and the header keeps whatever state it
                // had.
                if(respone==null||respone.getResult()==null){
                       return;
                 }
                connectLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                showMyRank(respone);
            }
            
            @Override
            public void onFailure(int errorCode, String message) {
                if(!isAdded()){
                    return;
                }
                // On failure the whole header is hidden, and a toast appears only when the service
                // supplies a message.
                headView.setVisibility(View.GONE);
                if (message != null) {
                    ToastUtil.showToast(getActivity().getApplicationContext(), message);
                }
            }
        }, rankType);
    }
    
    /**
     * Makes the header visible. With the user's own sign record present, it shows the total count,
     * the user's day count, the position bar and the rank label; without one, it shows only the
     * "no rank" text.
     */
    private void showMyRank(MySignRankRespone respone) {
        headView.setVisibility(View.VISIBLE);
        long allCount=respone.getResult().getAllCount();
        if(respone.getResult().getItems()!=null&&respone.getResult().getItems().getSign()!=null){
            firstText.setVisibility(View.VISIBLE);
            allCountText.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            myRankText.setVisibility(View.VISIBLE);
            noRankText.setVisibility(View.GONE);
            
            myUserId=respone.getResult().getItems().getSign().getUserId();

            // Counts of 10000 or more are shown in units of 10000 with one decimal, e.g. 23456
            // becomes 2.3456 and is shown as "2.3" plus the unit and rank suffix. Counts from
            // 500000 on are capped at "50.0" with the wan1 string.
            if (allCount >= 10000) {
                float wanCount =allCount/ 10000f;
                if (wanCount >= 50) {
                    DecimalFormat format = new DecimalFormat("##0.0");
                    allCountText.setText(format.format(50) + getResources().getString(R.string.wan1));
                } else {
                    DecimalFormat format = new DecimalFormat("##0.0");
                    allCountText.setText(format.format(wanCount) + getResources().getString(R.string.wan) + getResources().getString(R.string.rank_name));
                }
            } else {
                allCountText.setText(allCount + getResources().getString(R.string.rank_name));
            }
            
            if (respone.getResult().getItems()!=null&&respone.getResult().getItems().getSign()!=null) {
                // Type 1 shows the consecutive count with its label; any other type shows the
                // total count.
                String myRankDayStr=rankType==1?getResources().getString(R.string.my_con_day):getResources().getString(R.string.my_sign_total_day);
                long signCount=rankType==1?respone.getResult().getItems().getSign().getContinueSignCount():respone.getResult().getItems().getSign().getAllSignCount();
                myRankDayText.setText(myRankDayStr+signCount+getResources().getString(R.string.day_txt));
            }

            long myRank=respone.getResult().getMyRank();
            if(myRank!=0){
                // Progress is the percentage of ranked users at or below the user's rank. With
                // allCount 200 and myRank 51: (200-51+1)/200*100 = 75, and rank 1 gives 100.
                // Setting progress triggers onProgressChanged, which moves the label over the
                // thumb.
                seekBar.setProgress((int) ((float) (allCount-myRank+1)/allCount*100));
                // The rank label uses the same 10000-unit formatting and the same 50 cap as the
                // total count.
                if (myRank >= 10000) {
                    float wanRank=myRank ;
                    float wanMyRank = wanRank / 10000f;
                    if (wanMyRank >= 50) {
                        DecimalFormat format = new DecimalFormat("##0.0");
                        myRankText.setText(format.format(50) + getResources().getString(R.string.wan1));
                    } else {
                        DecimalFormat format = new DecimalFormat("##0.0");
                        myRankText.setText(format.format(wanMyRank) +getResources().getString(R.string.wan)+ getResources().getString(R.string.rank_name));
                    }
                } else {
                    myRankText.setText(myRank +getResources().getString(R.string.rank_name));
                }
            
            }else{
                myRankText.setVisibility(View.GONE);
            }
        }else{
            firstText.setVisibility(View.GONE);
            allCountText.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            myRankText.setVisibility(View.GONE);
            noRankText.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Requests the ranking of the current type. On success it stores the returned list for the
     * adapter and attaches the adapter, which rebinds all rows. On failure it only shows a toast
     * and leaves the list and offline layout as they were.
     */
    private void loadRankList(){
       ServiceRegistry.getAccountService().fetchSignRank(new ValueCallback2<SignRankRespone>() {
           
           @Override
           public boolean isCancelled() {
                return !isAdded();
           }

           @Override
           public void onSuccess2(SignRankRespone respone) {
               if(!isAdded()){
                   return;
               }
                if(respone.getResult()==null||respone.getResult().getItems()==null){
                    return;
                }
                items=respone.getResult().getItems();
                listView.setAdapter(adapter);
                // The footer is added only for exactly 100 entries, and only once, since every
                // reload passes through here.
                if (items.size() == 100 && listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(bottomView);
                }
                // An empty ranking shows the "no comment" text while the list stays visible,
                // showing only the header.
                if(items.size()==0){
                    noCommentText.setVisibility(View.VISIBLE);
                }else{
                    noCommentText.setVisibility(View.GONE);
                }
                connectLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onFailure(int errorCode, String message) {
                if(!isAdded()){
                    return;
                }
                if (message != null && isAdded()) {
                    ToastUtil.showToast(getActivity().getApplicationContext(), message);
                }
            }
        }, rankType);
    }
    
    /**
     * Opens the row user's home page, passing the user id under the "userId" extra.
     */
    class UserHomeClickListener implements View.OnClickListener{
        private SignRankItem item = null;
        
        public UserHomeClickListener(SignRankItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UserHomePageActivity.class);
            intent.putExtra("userId", item.getUser().getUserId());
            startActivity(intent);           
        }
        
    }
    
    /**
     * Reads the fragment's items field directly, so every refresh changes what it shows. Positions
     * are 0-based list indexes and do not count the header.
     */
    class RankListAdapter extends android.widget.BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public SignRankItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder viewHolder = null;
            // New rows cache their child views in a holder kept as the tag; recycled rows reuse
            // it.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.signin_rank_item, null);
                viewHolder = new RankViewHolder();
                viewHolder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
                viewHolder.head = (ImageView) convertView.findViewById(R.id.head);
                viewHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                viewHolder.meTip=convertView.findViewById(R.id.is_me_tip);
                viewHolder.signCount = (TextView) convertView.findViewById(R.id.sign_count);
                convertView.setTag(viewHolder);
                convertView.setClickable(true);
            } else {
                viewHolder = (RankViewHolder) convertView.getTag();
            }

            // The first three positions get their own rank colours and all later rows share one
            // colour; each branch sets a colour because rows are recycled.
            if (position == 0) {
                viewHolder.rankNum.setTextColor(0xffeb3f1d);
            } else if (position == 1) {
                viewHolder.rankNum.setTextColor(0xfffa960f);
            } else if (position == 2) {
                viewHolder.rankNum.setTextColor(0xfffcbd07);
            } else {
                viewHolder.rankNum.setTextColor(0xff724719);
            }

            // Ranks 1 to 99 use size 18, and rank 100 onward uses size 13.
            if (position < 99) {
                viewHolder.rankNum.setTextSize(18);
            } else {
                viewHolder.rankNum.setTextSize(13);
            }

            // Ranks below 10 are zero-padded, e.g. position 4 gives rank 5 and the text "05.".
            int rankNum=position + 1;
            if (rankNum < 10) {
                String rankNumStr="0" + String.valueOf(rankNum);
                viewHolder.rankNum.setText(rankNumStr + ".");
            } else {
                viewHolder.rankNum.setText(String.valueOf(rankNum)+ ".");
            }

            SignRankItem item = getItemAt(position);
            if (item != null) {
                try {
                    // The listeners and the "me" marker are set on every bind, so a recycled row
                    // never keeps another user's target or marker.
                    convertView.setOnClickListener(new UserHomeClickListener(item));
                    viewHolder.head.setOnClickListener(new UserHomeClickListener(item));
                    // The marker appears on the user's own row only after the own-rank request has
                    // set myUserId.
                    if(item.getSign().getUserId()==myUserId){
                        viewHolder.meTip.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder.meTip.setVisibility(View.GONE);
                    }

                    ImageLoader.displayImage(getActivity(), item.getUser().getAvatarUrl(), viewHolder.head);
                    viewHolder.nickname.setText(item.getUser().getNickName());
                    // The count is wrapped in a font tag so Html.fromHtml renders it in its own
                    // colour between the label and the day suffix.
                    if(rankType==1){
                        viewHolder.signCount.setText(Html.fromHtml(getResources().getString(R.string.continuous_txt)+"<font color='#f66248'>"+item.getSign().getContinueSignCount()+"</font>"+getResources().getString(R.string.day_txt)));
                    }else if(rankType==2){
                        viewHolder.signCount.setText(Html.fromHtml(getResources().getString(R.string.total_txt)+"<font color='#ff7800'>"+item.getSign().getAllSignCount()+"</font>"+getResources().getString(R.string.day_txt)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class RankViewHolder {
            TextView rankNum;    
            ImageView head;
            TextView nickname;
            TextView signCount;
            View meTip;
        }
    }

    /**
     * Attached to the retry button of the offline layout; it repeats the network check and reload.
     */
    private class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            refreshList();
        }
    }

}
