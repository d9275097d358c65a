/*
 * Hosts the user's local Minecraft resources (maps, textures, skins, addons) as four pager tabs,
 * each backed by a fragment that the pager adapter creates and stores back into this activity. The
 * pager receives its adapter only once the application reports the relevant task done through the
 * state listener registered in onCreate. onResume and loadResourceData fetch the resource lists on
 * a background executor, then ask the map or addon fragment to refresh. The fragments read the
 * lists through the getters. The bottom menu routes delete, import, export, backup and guide
 * actions to whichever tab currentTab names, and tab changes adjust which menu entries are
 * visible.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.map.MapBackupActivity;
import com.duowan.groundhog.mctools.activity.map.local.MapFolderSelectActivity;
import com.duowan.groundhog.mctools.activity.map.local.MapSelectActivity;
import com.duowan.groundhog.mctools.activity.user.download.UserDownloadActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.base.BaseApp;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.model.persistence.TBReview;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.persistence.ReviewDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyResourceActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,BaseApp.OnStateChangedListener{
	/**
	 * DAO for stored resources; loadResourceData queries it with base type 1.
	 */
	private McResourcesDao resourceDao;
	private ReviewDao reviewDao;
	/**
	 * Bottom menu views whose visibility changes with the selected tab; backupLayout is hidden
	 * right after setup in onCreate.
	 */
	private View bottomBar,backupLayout,exportLayout,mapBackupLayout;
	View importLayout;
    /**
     * Written by loadResourceData on an executor thread and read through the getters; each is null
     * until the first load finishes.
     */
    private List<McResources> localResources;
	private List<WorldItem> worldItems;
	private List<TBReview> reviews;
	private String channelTag;
	/**
	 * Index of the selected pager page, 0 map, 1 texture, 2 skin, 3 addon, kept in step by
	 * onPageSelected and used by every menu action to pick its target.
	 */
	private int currentTab=0;
	private String[] tabTitles;
	private MyHorizontalScrollView topBarView;
    /**
     * Set true once a background load has filled the lists; onPageSelected reloads the map or
     * addon tab only after that.
     */
    private boolean dataLoaded=false;

	/**
	 * Filled by ResourcePagerAdapter.getItem or the setters and null until then, so every use
	 * outside the adapter checks for null first.
	 */
	MyMapsFragment mapFragment;
	MyScriptsFragment worldFragment;
	MyTextureFragment textureFragment;
	MySkinListFragment skinFragment;
	MyResourceAddonFragment addonFragment;
    ResourcePagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_resource_main_layout);
		// The header button opens the user's download records; logged-out users are sent to login
		// instead, and the current tab index is passed so the records screen can open on the
		// matching category.
		setReflashButton("下载记录",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!MyApplication.getInstance().isLoggedIn()) {
					McLauncherUtil.gotoLogin(MyResourceActivity.this, getResources().getString(R.string.comment_need_login_tips), "本地资源");
					return;
	            }
				Intent intent = new Intent(MyResourceActivity.this,UserDownloadActivity.class);
				intent.putExtra("userId", MyApplication.getInstance().getSsoUserId());
				intent.putExtra("userName","");
				intent.putExtra("index", currentTab);
				startActivity(intent);
			}
		});
		this.setTitleText(this.getResources().getString(R.string.res_myres));
		// Order must match the pager positions and the tab switches below, because openUsageGuide
		// indexes this array with currentTab.
		tabTitles=new String[]{this.getResources().getString(R.string.label_map),this.getResources().getString(R.string.label_texture),this.getResources().getString(R.string.label_skin),this.getResources().getString(R.string.label_addon)};
		channelTag = AppPreferences.getChannel(this);
		bottomBar = findViewById(R.id.bottom_bar);
		View delButton = findViewById(R.id.my_res_menu_del_btn);
		View delBtnLayut = findViewById(R.id.my_res_menu_del_layout);
		delButton.setOnClickListener(this);
		delBtnLayut.setOnClickListener(this);

		View bkButton = findViewById(R.id.my_res_menu_bk_btn);
		backupLayout = findViewById(R.id.my_res_menu_bk_layout);
		bkButton.setOnClickListener(this);
		backupLayout.setOnClickListener(this);
		backupLayout.setVisibility(View.GONE);
		View importButton = findViewById(R.id.my_res_menu_import_btn);
		importLayout = findViewById(R.id.my_res_menu_import_layout);
		importButton.setOnClickListener(this);
		importLayout.setOnClickListener(this);
        
		View exportButton = findViewById(R.id.my_res_menu_export_btn);
		exportLayout = findViewById(R.id.my_res_menu_export_layout);
		exportButton.setOnClickListener(this);
		exportLayout.setOnClickListener(this);
		
		View courseButton = findViewById(R.id.my_res_menu_course_btn);
		View courseOuterLayout = findViewById(R.id.my_res_menu_course_layout);
		courseButton.setOnClickListener(this);
		courseOuterLayout.setOnClickListener(this);

		View mapBackupButton = findViewById(R.id.my_res_menu_mapback_btn);
		mapBackupLayout = findViewById(R.id.my_res_menu_mapback_layout);
		mapBackupButton.setOnClickListener(this);
		mapBackupLayout.setOnClickListener(this);

        pagerAdapter=new ResourcePagerAdapter(getSupportFragmentManager());
        CustomViewPager mPager = (CustomViewPager) findViewById(R.id.pager);
        topBarView=(MyHorizontalScrollView)this.findViewById(R.id.top_bar);
		// Binds the scrolling tab strip to the pager with 4 tabs, matching
		// ResourcePagerAdapter.getCount.
		topBarView.setup(this,4,tabTitles,mPager);

        resourceDao = new McResourcesDao(this);
        reviewDao = new ReviewDao(this);

        mPager.setOnPageChangeListener(this);
        // A limit of 4 keeps every other page alive, so all four fragments stay created once the
        // adapter is attached.
        mPager.setOffscreenPageLimit(4);
        mPager.setCanScroll(true);
		StatisticsUtil.onEvent(this,"resources_myresources", null);
        refreshExportVisibility();
		trackResourceSizes();

        // Registers for task-state callbacks; onDestroy removes it again.
        MyApplication.getInstance().addStateListener(this);

	}
    @Override
    public void onStateChanged(int taskType, int source, int status) {
    	
        if(MyApplication.getInstance().isTaskDone(0, taskType)){
	        CustomViewPager mPager = (CustomViewPager) findViewById(R.id.pager);
	        mPager.setAdapter(pagerAdapter);
	        int pageIndex=getIntent().getIntExtra("type", 0);
	        mPager.setCurrentItem(pageIndex);
        }
    }
	/**
	 * Reports the size and entry count of the worlds folder on external storage to statistics on a
	 * background thread, sorting each value into buckets 1 to 5.
	 */
	public void trackResourceSizes(){
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				//计算资源大小和数量
				try
				{
					// Counts direct entries of the folder, files as well as subfolders; if it is
					// not a directory the count stays 0 and lands in bucket 1.
					File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
					int fileCount=0;
					if (dir.isDirectory()) { // 判断文件是否是文件夹
						fileCount = dir.listFiles().length;
					}
					long long_totalSize = FileUtils.getFolderSize(dir);

					// An empty or missing folder sends no size event, though the count event below
					// still fires.
					if(long_totalSize>0){
						float result = long_totalSize;
						String unit = "B";
						// Units go up in steps of 1024 once the value passes 900, e.g. 314572800
						// bytes becomes 307200 KB, then 300 MB, which falls in bucket 4 (under
						// 500); 500000 bytes gives about 488 KB, stays in KB and goes to bucket 1.
						if(result>900) // 大于900B，换算为KB
						{
							unit = "KB";
							result = result/1024;
						}

						if(result>900) // 换算为MB
						{
							unit = "MB";
							result = result/1024;
						}

						//MB以内的大小情况
						if(unit.equals("MB") )
						{
							if(result<50)
							{
								StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/1", result + unit);

							}else if(result<100){

								StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/2", result + unit);

							}else if(result<200){

								StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/3", result + unit);

							}else if(result<500){

								StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/4", result + unit);

							}else{

								StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/5", result + unit);
							}
						}
						else{//KB以内的大小汇总到1档
							StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/1", result + unit);
						}
					}

					//numCount
					if(fileCount<5)
					{
						StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_file_count/1", null);

					}else if(fileCount<10){

						StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_file_count/2", null);

					}else if(fileCount<20){

						StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_file_count/3", null);

					}else if(fileCount<50){

						StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_file_count/4", null);

					}else{

						StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_file_count/5", null);
					}

				} catch (Exception e){
					StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_total_size/0", null);
					StatisticsUtil.onEvent(MyResourceActivity.this, "resource_map_file_count/0", null);
					e.printStackTrace();
				}

				
			}
			
		});
	}


	/**
	 * Shows the export entry only when the app channel equals the one literal tag checked here; a
	 * null channel hides it.
	 */
	public void refreshExportVisibility(){
		if(channelTag!=null&&channelTag.equals("yytest2")){
			exportLayout.setVisibility(View.VISIBLE);
			
		}else{
			exportLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		// The button and its surrounding layout share each action, so a tap on either does the
		// same thing.
		switch (v.getId()) {
		
		case R.id.my_res_menu_del_btn:
		case R.id.my_res_menu_del_layout:
			deleteSelected();
			break;
		case R.id.my_res_menu_bk_btn:
		case R.id.my_res_menu_bk_layout:
		{
			Intent intent = new Intent(MyResourceActivity.this,MapSelectActivity.class);
			intent.putExtra("operType", 0);//back
			startActivity(intent);
			break;
		}

		case R.id.my_res_menu_mapback_btn:
		case R.id.my_res_menu_mapback_layout:
			StatisticsUtil.onEvent(this,"resources_map_save_click", null);
			startActivity(new Intent(this, MapBackupActivity.class));
			break;
			
		case R.id.my_res_menu_import_btn:
		case R.id.my_res_menu_import_layout:
			importResources();
			break;
		case R.id.my_res_menu_export_btn:
		case R.id.my_res_menu_export_layout:
			exportResources();
			break;
		case R.id.my_res_menu_course_btn:
		case R.id.my_res_menu_course_layout:
			openUsageGuide();
			break;
		}
	}

	/**
	 * Hides the bottom menu and switches the current tab's fragment into edit mode; showBottomBar
	 * on a page change or resume brings the menu back.
	 */
	private void deleteSelected(){
		bottomBar.setVisibility(View.GONE);
		switch (currentTab) {
		case 0:
			if(mapFragment!=null)
				mapFragment.enterEditMode();
			break;
		case 1:
			if(textureFragment!=null)
				textureFragment.enterEditMode();
			break;
		case 2:
			if(skinFragment!=null)
				skinFragment.enterEditMode();
			break;
		case 3:
            if(addonFragment!=null)
            	addonFragment.showEditMode();
			break;

		}
	}

	/**
	 * Tab 0 opens a folder picker, forwarding this activity's extras; the other tabs hand import
	 * to their fragment. A click event named after the resource type is sent in every case.
	 */
	private void importResources(){
		Intent intent = null;
		String resourceType = "";
		switch (currentTab) {
		case 0:
			intent = new Intent(MyResourceActivity.this,MapFolderSelectActivity.class);
			intent.putExtras(getIntent());
			// Started with request code 0, which onActivityResult does not handle, so it is passed
			// straight to the superclass.
			startActivityForResult(intent, 0);
			resourceType = "map";
			break;
		case 1:
			textureFragment.importTexture();
			resourceType = "texture";
			break;
		case 2:
			skinFragment.importSkin();
			resourceType = "skin";
			break;
		case 3:
			addonFragment.startExportImport();
			resourceType = "addon";
			break;
		}
		StatisticsUtil.onEvent(this,"resources_"+resourceType+"_import_click", null);
	}
	/**
	 * Mirrors importResources: maps go to the selection screen with operType 1, where backup uses
	 * 0, and the other tabs call their fragment's selection or export method.
	 */
	private void exportResources(){
		Intent intent = null;
		String resourceType = "";
		switch (currentTab) {
		case 0:
			intent = new Intent(MyResourceActivity.this,MapSelectActivity.class);
			intent.putExtra("operType", 1);//export
			intent.putExtras(getIntent());
			startActivity(intent);
			resourceType = "map";
			break;
		case 1:
			textureFragment.selectTexture();
			resourceType = "texture";
			break;
		case 2:
			skinFragment.selectSkin();
			resourceType = "skin";
			break;
		case 3:
			addonFragment.exportAddons();
			resourceType = "addon";
			break;
		}
		StatisticsUtil.onEvent(this,"resources_"+resourceType+"_export_click", null);
	}

    @Override
	protected void onResume() {
		if(mapFragment!=null){
			mapFragment.onResume();
			mapFragment.exitEditMode();
		}
		if(skinFragment!=null){
			skinFragment.onResume();
			skinFragment.exitEditMode();
		}
		if(textureFragment!=null){
			textureFragment.onResume();
			textureFragment.exitEditMode();
		}
		if(worldFragment!=null){
			worldFragment.onResume();
			worldFragment.cancelSelectMode();
		}
		if(addonFragment!=null){
			addonFragment.onResume();
			addonFragment.exitEditMode();
		}

		super.onResume();

		// The texture tab (1) always shows export, the skin and addon tabs hide it, and only the
		// map tab applies the channel check; map backup shows only on tab 0.
		if(currentTab==0){
			refreshExportVisibility();
			mapBackupLayout.setVisibility(View.VISIBLE);
		}else if(currentTab == 2){
			mapBackupLayout.setVisibility(View.GONE);
			exportLayout.setVisibility(View.GONE);
		}else if(currentTab==3){
			mapBackupLayout.setVisibility(View.GONE);
			exportLayout.setVisibility(View.GONE);
		}else{
			mapBackupLayout.setVisibility(View.GONE);
			exportLayout.setVisibility(View.VISIBLE);
		}
		showBottomBar();
		// Reloads the lists on every resume, so changes made in screens opened from here appear
		// when the user comes back.
		loadResourceData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared lists; any fragment still holding them sees them empty afterwards.
		if(localResources != null){
			localResources.clear();
		}
		if(reviews != null){
			reviews.clear();
		}
		if(worldItems != null){
			worldItems.clear();
		}
		MyApplication.getInstance().removeStateListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 and 2 reload the skin and texture lists; the fragments are used without a null
		// check, so these results assume those tabs were already created.
		switch (requestCode) {
		case 1:
			skinFragment.loadSkinList();
			break;
		case 2:
			textureFragment.loadResources();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	
    }

    @Override
    public void onPageSelected(int position) {
    
    	topBarView.setCurrentItem(position);
    	currentTab=position;
        if(currentTab == 0){
			mapBackupLayout.setVisibility(View.VISIBLE);
			refreshExportVisibility();
		}else if(currentTab == 2){
			exportLayout.setVisibility(View.GONE);
			mapBackupLayout.setVisibility(View.GONE);
		}else if(currentTab == 3){
			mapBackupLayout.setVisibility(View.GONE);
			exportLayout.setVisibility(View.GONE);
		}else{
			mapBackupLayout.setVisibility(View.GONE);
			exportLayout.setVisibility(View.VISIBLE);
		}
        switch (currentTab) {
		case 0:
			if(mapFragment!=null){
				mapFragment.exitEditMode();
                if (dataLoaded) {
                	mapFragment.refresh();
                }
			}
			break;
		case 1:
			if(textureFragment!=null)
				textureFragment.exitEditMode();
			break;
		case 2:
			if(skinFragment!=null)
				skinFragment.exitEditMode();
			break;
		case 3:
			if(addonFragment!=null){
				addonFragment.exitEditMode();
				if (dataLoaded) {
                    addonFragment.loadAddons();
                }
			}

			break;

		}
        
        showBottomBar();
    }
	/**
	 * Opens a web page with the guide for the current tab, titled with that tab's name plus the
	 * usage suffix string.
	 */
	public void openUsageGuide() {
		String url = "";
		switch (currentTab) {
		case 0:
			url = "http://guide.example/article/97723.html";
			break;
		case 1:
			url = "http://guide.example/article/97729.html";
			break;
		case 2:
			url = "http://guide.example/article/97726.html";
			break;
		case 3:
			url = "http://guide.example/article/119338.html";
			break;

		}
		Intent intent = new Intent(this, WebNormalActivity.class);
		intent.putExtra("title", tabTitles[currentTab] + getResources().getString(R.string.usage));
		intent.putExtra("url", url);
		startActivity(intent);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Lets fragments register themselves here as well as through the adapter; worldFragment is set
	 * only this way.
	 */
	public void setMapFragment(MyMapsFragment mapFragment) {
		this.mapFragment = mapFragment;
	}
	public void setWorldFragment(MyScriptsFragment worldFragment) {
		this.worldFragment = worldFragment;
	}
	public void setTextureFragment(MyTextureFragment textureFragment) {
		this.textureFragment = textureFragment;
	}
	public void setSkinFragment(MySkinListFragment skinFragment) {
		this.skinFragment = skinFragment;
	}
	public void setAddonFragment(
			MyResourceAddonFragment myResourceAddonFragment) {
		this.addonFragment = myResourceAddonFragment;
	}

	@Override
	public void onBackPressed() {
		switch (currentTab) {
		case 0:
			if(mapFragment!=null){
				if(mapFragment.exitEditMode()){
					return;
				}
			}
		case 1:
			if(textureFragment!=null){
				if(textureFragment.exitEditMode()){
					return;
				}
			}
		case 2:
			if(skinFragment!=null){
				if(skinFragment.exitEditMode()){
					return;
				}
			}
		case 3:
			if(addonFragment!=null){
				if(addonFragment.exitEditMode()){
					return;
				}
			}
			
	
		}
		super.onBackPressed();
	}
	

	/**
	 * Each getItem call creates a new fragment and overwrites the matching field, so the activity
	 * always refers to the fragment the pager most recently asked for.
	 */
	class ResourcePagerAdapter extends FragmentPagerAdapter {
		public ResourcePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				mapFragment = new MyMapsFragment();
				fragment = mapFragment;
			} else if (position == 1) {
				textureFragment = new MyTextureFragment();
				fragment = textureFragment;
			} else if (position == 2) {
				skinFragment = new MySkinListFragment();
				fragment = skinFragment;
			} else if (position == 3) {
				addonFragment = new MyResourceAddonFragment();
				fragment = addonFragment;
			}
			return fragment;
		}
	}
	
    public void showBottomBar(){
    	// Only ever makes the bar visible; for the China game install type it is left in whatever
    	// state it had, so the delete menu stays hidden there.
    	if(bottomBar!=null && GameInstallUtil.getInstallGameType() !=InstallGameTypeEnums.ChinaGame.getCode()){//国服游戏不显示删除按钮
    		bottomBar.setVisibility(View.VISIBLE);
    	}
    }
    public void loadResourceData(){
        // Runs off the main thread and gives up if the activity is already finishing; the fields
        // it fills are read later through the getters.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                // Outside the China install type, resources, worlds and reviews each come from
                // their source and fall back to an empty list on null.
                if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()) {
                    localResources = resourceDao.findByBaseType(1);
                    if(localResources == null) localResources = new ArrayList<McResources>();
                    worldItems = GameInstallUtil.getWorldItems(MyResourceActivity.this);
                    if(worldItems == null) worldItems = new ArrayList<WorldItem>();
                    reviews = reviewDao.findByBaseType(1);
                    if(reviews == null) reviews = new ArrayList<TBReview>();
                }else{
                    // For the China install type the world list is instead rebuilt from the stored
                    // resources, one item per resource carrying its id, title and formatted size;
                    // reviews are left as they were.
                    localResources =   resourceDao.findByBaseTypeFromWhere(1);
                    if(worldItems==null)
                    	worldItems = new ArrayList<WorldItem>();
                    worldItems.clear();
                    if(localResources!=null&&localResources.size()>0){
            			for(McResources resource:localResources){
        					WorldItem item = new WorldItem();
        					item.setId(resource.getId());
        					item.setShowName(resource.getTitle());
        					item.setSize(FileSizeFormatUtil.formatFileSizeString(MyResourceActivity.this, String.valueOf(resource.getObjectSize())));
        					worldItems.add(item);
            			}
                    }
                }
                
                // Marks the lists ready before notifying; only the map fragment is refreshed if it
                // exists, and the addon fragment loads only when no map fragment exists.
                dataLoaded = true;
                
                if(mapFragment != null){
                    mapFragment.refresh();
                }else if(addonFragment != null){
                    addonFragment.loadAddons();
                }
                
            }
        });
    }
	/**
	 * May return null before the first load finishes.
	 */
	public List<McResources> getLocalResources() {
		return localResources;
	}
	public List<TBReview> getReviews() {
		return reviews;
	}
	public List<WorldItem> getWorldItems() {
		return worldItems;
	}
}
