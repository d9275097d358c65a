/*
 * Hosts a two-tab pager for reviewing contributed resources, with maps in tab 0 and skins in tab
 * 1, and keeps a scrolling title bar in step with the pager. If no network is found at creation, a
 * connect panel replaces the pager until a retry finds one. The action bar icon opens a search
 * screen for the type of the tab being shown.
 */
package com.duowan.groundhog.mctools.activity.mycontribute.review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

public class ResourceReviewActivity extends BaseActionBarActivity {
    private View connectView;
    private View reviewView;
	private MyHorizontalScrollView topBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resouse_review_layout);
		initViews();
		setTitleText(getResources().getString(R.string.res_review));
	}

	private void initViews() {
	    connectView = findViewById(R.id.connect);
        connectView.findViewById(R.id.btn_connect).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                retryConnect();
            }
        });
	    
	    this.reviewView = findViewById(R.id.review);
		String[] titles = new String[] {
				"审地图", "审皮肤"};
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		ReviewPagerAdapter adapter = new ReviewPagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(adapter);
		topBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
		// The bar receives the pager and the title count; the page listener below moves the bar's
		// current item when pages are swiped.
		topBar.setup(this, titles.length, titles, pager);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				topBar.setCurrentItem(position);
			}
		});
		
		setRightIcon(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

		// The network is checked only here and on retry, so losing it later does not bring back
		// the connect panel.
		if(!NetToolUtil.isNetworkAvailable(ResourceReviewActivity.this) )
	    {
		    showNoNetworkView();
	    }
	}

    private class ReviewPagerAdapter extends FragmentPagerAdapter {
		public ReviewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int pos) {
			McResourceBaseTypeEnums type = McResourceBaseTypeEnums.Map;
			// Any position other than 0 or 1 falls back to Map, though getCount limits positions
			// to two.
			switch (pos) {
			case 0:
				type = McResourceBaseTypeEnums.Map;
				break;
			case 1:
				type = McResourceBaseTypeEnums.Skin;
				break;
			}
			return new ReviewListFragment(type);
		}

		public int getCount() {
			// The titles array also has two entries; keep both counts the same or tabs and pages
			// go out of step.
			return 2;
		}
	}
   private void showNoNetworkView(){
       reviewView.setVisibility(View.GONE);
       connectView.setVisibility(View.VISIBLE);
       
   }
   private void showReviewView(){
       connectView.setVisibility(View.GONE);
       reviewView.setVisibility(View.VISIBLE);
   }
   
   private void retryConnect(){
       // Retry only swaps visibility; while still offline the connect panel stays and a toast asks
       // for a connection.
       if(NetToolUtil.isNetworkAvailable(ResourceReviewActivity.this) ){
           showReviewView();
       }else{
           ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
       }
   }
   private void openSearch(){
       Intent intent =  new Intent(this,ReviewSearchActivity.class);
       // Any index other than 0 maps to Skin, which follows the same order as the pager adapter.
       intent.putExtra("resType",topBar.getCurrentIndex()==0?McResourceBaseTypeEnums.Map:McResourceBaseTypeEnums.Skin);
       startActivity(intent);
   }
}
