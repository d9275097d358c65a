/*
 * Shows one paged headline list loaded from a URL. Setup is deferred until the page is visible:
 * setUserVisibleHint or onResume call scheduleSetup, which posts setupList after 100 ms. setupList
 * creates the adapter, wires the refresh and load-more listeners, and calls loadPage, which
 * requests 20 items of the current page with this fragment as the callback. onSuccess2 replaces or
 * extends the items, advances the page, and sets hasMore from the batch size, while onFailure
 * stops paging. The type (70 or 76) chooses the ad placement: 76 adds a banner header and 70
 * inserts an ad into the list after the first page.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.headlines.adapter.HeadlineListAdapter;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshBase;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.HeadlineEntity;
import com.selbezo.model.entity.HeadlineItemsListEntity;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HeadlinesListFragment2 extends BaseLoadingFragment implements PullToRefreshBase.OnRefreshListener2,PullToRefreshListView.OnLoadMoreListener, ValueCallback2<HeadlineItemsListEntity>
{
    private RelativeLayout headerContainer;
    private String url;
    private PullToRefreshListView listView;
    private LinearLayout connectLayout;
    private TextView connectDesc;
    /**
     * Stays 70 when the no-arg constructor is used; the URL constructor picks between 70 and 76.
     */
    private int type = 70;
    private PullToRefreshListView.MyListView listContent;
    private Activity activity;
    private HeadlineListAdapter adapter;
    private List<HeadlineEntity> items = new ArrayList<HeadlineEntity>();
    /**
     * Next page to request, starting at 1; it is reset by refresh and by state restore.
     */
    private int page=1;
    private boolean hasMore=true;
    /**
     * Guards scheduleSetup; it is cleared only in onActivityCreated, so setup runs once per
     * created view.
     */
    private boolean loading=false;
    private int baseType;

    public HeadlinesListFragment2() {

    }

    public HeadlinesListFragment2(String url) {
        this.url = url;
        // E.g. ".../70-abc" gives 70, while a null URL or any other URL gives 76.
        if (!StringUtil.isEmpty(url) && url.contains("/70-")) {
            type = 70;
        } else {
            type = 76;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.headlines_list_fragment,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loading=false;
        showLoading();
        activity = this.getActivity();
        listView = (PullToRefreshListView) this.getView().findViewById(R.id.map_list);
        listContent = listView.getrefreshableView();
        connectLayout = (LinearLayout)getView().findViewById(R.id.connect);
        connectDesc = (TextView)getView().findViewById(R.id.connnet_desc);
        if (savedInstanceState != null) {
            // A URL passed to the constructor wins over the saved one; type itself is not
            // restored.
            if(StringUtil.isEmpty(url)) {
                url = savedInstanceState.getString("url");
            }
            baseType = savedInstanceState.getInt("baseType",-1);
            page = 1;
        }
        if(type==76) {
            loadBanner();
        }
    }

    private void loadBanner() {
        headerContainer = new RelativeLayout(activity);
        // The header is added here, before setupList sets the adapter on the list.
        listContent.addHeaderView(headerContainer);
        new AdLoader().showBannerAd(this, activity, type,headerContainer,67,10,10,10,0,10.0f);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(!StringUtil.isEmpty(url)) {
            outState.putString("url", url);
        }
        outState.putInt("baseType",baseType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            scheduleSetup();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Only a visible, attached fragment sets up the list; once loading is set, repeated
            // resumes only refresh the adapter.
            if (getUserVisibleHint() && isAdded()) {
                scheduleSetup();
                if (adapter != null) {
                    adapter.notifyDataSetChanged() ;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setupList() {
       try {
           if(!isAdded())
               return;
           if (adapter == null) {
                adapter = new HeadlineListAdapter(activity, "");
               listContent.setAdapter(adapter);
               listContent.setOnLoadMoreListener(this);
               listView.setOnRefreshListener(this);
           }

           getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Retry clears the end-of-data state before loading again.
                   hasMore = true;
                   loadPage();
               }
           });
           loadPage();
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    private void scheduleSetup() {
        if (!loading && activity!=null) {
            loading = true;
            // The handler is created on the calling thread, here the main thread, and setupList
            // runs about 100 ms later on the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupList();
                        }
                    });
                }
            }, 100);
        }
    }
    public void loadPage(){
        // With no more data, the loading indicators are ended and a toast is shown instead of a
        // request.
        if(!hasMore){
            this.showToast(R.string.no_more_data);
            listContent.resetLoading();
            listContent.hideFooter();
            hideLoading();
            return;
        }
        // Offline, the list is hidden and the connect layout with its retry button is shown.
        if(!NetToolUtil.isNetworkAvailable(activity)){
            showNetError();
            hideLoading();
            listView.setVisibility(View.GONE);
            connectLayout.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
            if(connectDesc != null)
                connectDesc.setText(activity.getResources().getString(R.string.no_wifi_map));
            return;
        }
        // The page size of 20 matches the threshold that onSuccess2 uses to decide hasMore.
        ServiceRegistry.getResourceStore().fetchHeadlineItemsByAttribute(page,url,20,this);
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1; the next success clears the old items because page then becomes 2.
        page=1;
        hasMore=true;
        loadPage();
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        if(!isAdded())
           return;
        // After a failure, load-more only shows the no-more-data toast until refresh or retry sets
        // hasMore again.
        hasMore = false;
        listContent.resetLoading();
        listContent.hideFooter();
        listView.setVisibility(View.VISIBLE);
        listView.onRefreshComplete();
        hideLoading();
    }

    @Override
    public boolean isCancelled() {
        // Lets the caller drop the result once the fragment is detached.
        return !this.isAdded();
    }

    @Override
    public void onSuccess2(HeadlineItemsListEntity data) {
        if(!isAdded())
            return;
        listContent.resetLoading();
        listContent.hideFooter();
        hideLoading();
        if(data!=null) {
            listView.setVisibility(View.VISIBLE);
            connectLayout.setVisibility(View.GONE);
            // A full batch suggests more pages, e.g. 20 items give true and 13 give false.
            if (data.getItems().size() >= 20) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // Incremented before the check, so page == 2 means the first page was just loaded.
            page++;
            // first page loaded: reset the list
            if (page == 2) {
                listView.onRefreshComplete();
                items.clear();
            }

            items.addAll(data.getItems());
            adapter.setHeadlines(items);

            if(page == 2 && type==70) {
                // The ad goes to index 2 when there are more than two items; otherwise -1 is
                // passed.
                if (items.size() > 2) {
                    new AdLoader().insertHeadlineAd(this, type,adapter,items,2);
                }else{
                    new AdLoader().insertHeadlineAd(this, type,adapter,items,-1);
                }
            }
            adapter.notifyDataSetChanged();
        }

    }
}
