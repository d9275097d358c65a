/*
 * Shows texture search results, either as a two-tab pager or as one embedded list fragment,
 * depending on the "type" extra. Type 1 builds the pager and ties the header tabs to it, and the
 * page listener keeps the selected tab in step with swipes. Any other type hides the tabs, may
 * report a group statistic, and adds one TextureListFragment built from the search text and group
 * id.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.util.StringUtil;

public class TextureSearchListActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener{
	private TextureSearchPagerAdapter pagerAdapter;
	private CustomViewPager viewPager;
	private Activity activity;
	private String[] titles;
	/**
	 * Tab strip tied to the pager in search mode and hidden in the single-list mode.
	 */
	private MyHorizontalScrollView topBar;//页卡头标
    private int type;
    private String searchContent;
    private String groupId;
    private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tool_resource_main_activity);
		activity=this;

	    // "type" may arrive as an int or as a string; when the int is missing, -1 triggers parsing
	    // the string, so "1" also becomes 1, and text that cannot be parsed stays -1.
	    type = getIntent().getIntExtra("type", -1);
	    if (type == -1) {
	        String str = getIntent().getStringExtra("type");
	        type = StringUtil.parseIntOrDefault(str, -1);
		}
	    searchContent = getIntent().getStringExtra("searchContent");
	    groupId = getIntent().getStringExtra("groupId");
	    title = getIntent().getStringExtra("title");
	    setTitleText(title);
		// Tab titles come from one comma-separated string resource, split in order.
		titles=getResources().getString(R.string.map_search_title).split(",");
		topBar=(MyHorizontalScrollView)findViewById(R.id.top_bar);
		if (type == 1) {
			findViewById(R.id.fragment).setVisibility(View.GONE);
			viewPager=(CustomViewPager)findViewById(R.id.detail_viewpager);
			// Two tabs, which matches the pager's fixed count of 2.
			topBar.setup(activity,2,titles,viewPager);

			pagerAdapter=new TextureSearchPagerAdapter(getSupportFragmentManager());
	        viewPager.setAdapter(pagerAdapter);
	        viewPager.setOnPageChangeListener(this);
			viewPager.setCurrentItem(0);
			// A limit of 2 keeps both pages alive, so switching tabs does not rebuild either list.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setCanScroll(true);
		} else {
			if (groupId != null) {
				hide();
				// groupId must be numeric text here, since Integer.valueOf parses it for the
				// statistic report.
				GameUtils.reportResourceStat(activity, 1, Integer.valueOf(groupId), 110, 1, null);
			}
			topBar.setVisibility(View.GONE);
			findViewById(R.id.fragment).setVisibility(View.VISIBLE);
			TextureListFragment f = new TextureListFragment("","", title, searchContent, null, groupId);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, f).commit();
			// The fragment is not hosted by a pager, which would set the visible hint itself, so
			// it is marked visible by hand.
			f.setUserVisibleHint(true);
		}
	}


	/**
	 * 定义适配器
	 */
	class TextureSearchPagerAdapter extends FragmentPagerAdapter {

		public TextureSearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Page 0 is built with search text and true; page 1 is built with the code of
			// McResourceBaseStartEnums.dl and false.
			if(arg0==0){
				return new TextureListFragment(searchContent,"", title, "", null, true);
			}else if(arg0==1){
				return new TextureListFragment(searchContent,"", title, "", ""+McResourceBaseStartEnums.dl.getCode(), false);
			}
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		topBar.setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

}
