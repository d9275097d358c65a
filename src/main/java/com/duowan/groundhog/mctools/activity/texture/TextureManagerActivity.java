/*
 * Texture section of the resource browser, built on ResourceManagerActivity. It supplies the
 * texture base-type code, six tab titles and a fragment factory keyed by title, and its top menu
 * opens the map, skin and addon managers. On creation it also fetches two version lists into
 * static fields, versionItems and clarityItems. Each fetch is skipped while its list already has
 * entries, so a loaded list is reused by later instances in the same process.
 */
package com.duowan.groundhog.mctools.activity.texture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.fragment.ResourceClassifyFragment;
import com.duowan.groundhog.mctools.activity.fragment.ResourceSubjectFragment;
import com.duowan.groundhog.mctools.activity.resource.ResourceManagerActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.widget.MyHorizontalScrollView;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.VersionItems;
import com.selbezo.model.entity.VersionItemsEntity;
import com.selbezo.model.enums.McResourceBaseStartEnums;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.enums.McResourceParentTypeEnums;
import com.selbezo.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 材质管理界面
 */
public class TextureManagerActivity extends ResourceManagerActivity {
	/**
	 * Stays null until a getVersion response brings a non-null item list.
	 */
	public static List<VersionItemsEntity> versionItems;
	/**
	 * Starts empty and is appended to by loadClarityItems.
	 */
	public static List<VersionItemsEntity> clarityItems = new ArrayList<VersionItemsEntity>();
	/**
	 * The order gives the tab positions, and createFragment and onPageSelected match these exact
	 * strings, so renaming a title here needs the same change there.
	 */
	private static final String[] tabTitles = new String[]{"精品", "推荐", "排行", "分类", "专题", "拓展包"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.texture_manager_activity);
		setupTopBar(getResources().getString(R.string.texture_bar_title), findViewById(R.id.edit_list));
		reloadTabs(4);
		loadVersionItems();
		loadClarityItems();
	}
	
	@Override
	public void initTopMenu(final View menuView){
		// Each menu entry hides the menu and collapses the arrow before switching to the other
		// manager.
		findViewById(R.id.edit_list_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuView.setVisibility(View.GONE);
				collapseArrow();
				openMapManager();
			}
		});
		findViewById(R.id.edit_list_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuView.setVisibility(View.GONE);
				collapseArrow();
				openSkinManager();
			}
		});
		findViewById(R.id.edit_list_6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuView.setVisibility(View.GONE);
				collapseArrow();
				openAddonManager();
			}
		});
	}
	
	@Override
	public int getBaseTypeId(){
		// Base-type code the base class uses for this section; the same code is passed to the
		// classify and subject fragments.
		return McResourceBaseTypeEnums.Texture.getCode();
	}

	@Override
	public String[] getTabNames() {
		return tabTitles;
	}

	@Override
	public void refreshContent() {
		setupTabPager((MyHorizontalScrollView) findViewById(R.id.top_bar), (ViewPager) findViewById(R.id.detail_viewpager), (ImageButton) findViewById(R.id.navTabbtn));
	}

	@Override
	public Fragment createFragment(String title) {
		// "精品", "推荐" and "拓展包" share TextureResourceFragment, which is told apart by its title.
		// "排行" is a TextureListFragment with empty filters, ordered by the
		// McResourceBaseStartEnums.dl code and flagged by a "rank" argument.
		if (title.equals("精品") || title.equals("推荐") || title.equals("拓展包")) {
			return new TextureResourceFragment(title, touchCallback);
		} else if (title.equals("分类")) {
			return new ResourceClassifyFragment(McResourceBaseTypeEnums.Texture.getCode(), touchCallback);
        }else if(title.equals("排行")){
        	Fragment textureFragment = new TextureListFragment("","","","",McResourceBaseStartEnums.dl.getCode()+"",touchCallback); 
            Bundle args = new Bundle();
            args.putBoolean("rank", true);
            textureFragment.setArguments(args);
            return textureFragment;
        }else if (title.equals("专题")) {
			return new ResourceSubjectFragment(McResourceBaseTypeEnums.Texture.getCode(), 2, touchCallback);
		}
		// A title that matches none of the branches yields no fragment.
		return null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the menu is hidden and the content reloaded after returning
		// from another screen.
		hideMenuAndReload();
		this.collapseArrow();
	}
	
	@Override
	public void onPageSelected(int position){
		super.onPageSelected(position);
		String title = getTabTitle(position);
		// Logs a statistics event when the subject tab is selected.
		if (title !=null && title.equals("专题")) {
			StatisticsUtil.onEvent((Context) this, "resource_texture_project_click", (String) null);
		}else if (title !=null && title.equals("工作室")) {
			StatisticsUtil.onEvent((Context) this, "resource_texture_workroom_click", (String) null);
		}
	}
	
	private void loadVersionItems() {
		// Already loaded, so no request is sent.
		if(versionItems != null && versionItems.size()>0) {
			return;
		}
		
		ServiceRegistry.getDataSource().getVersion(String.valueOf(McResourceBaseTypeEnums.Texture.getCode()), String.valueOf(McResourceParentTypeEnums.Texture.getCode()), new ValueCallback2<VersionItems>(){

			@Override
			public boolean isCancelled() {
				// Once the activity is finishing, the response is reported as cancelled.
				return isFinishing();
			}

			@Override
			public void onSuccess2(VersionItems obj) {
				// A null response or item list leaves versionItems unchanged. Failures are
				// ignored, so the next onCreate tries again.
				if(obj != null) {
					if(obj.getItems() != null) {
						versionItems = obj.getItems();
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				
			}
			
		});
	}
	
	private void loadClarityItems() {
		// The list is initialised as empty, so this only skips the request once items have been
		// added.
		if(clarityItems != null && clarityItems.size()>0) {
			return;
		}
		
		ServiceRegistry.getDataSource().getLatestVersion(String.valueOf(McResourceBaseTypeEnums.Texture.getCode()), String.valueOf(McResourceParentTypeEnums.TextureClarity.getCode()), new ValueCallback2<VersionItems>(){

			@Override
			public boolean isCancelled() {
				return isFinishing();
			}

			@Override
			public void onSuccess2(VersionItems obj) {
				if(obj != null) {
					if(obj.getItems() != null) {
						List<VersionItemsEntity> items = obj.getItems();
						if(items != null) {
							for (VersionItemsEntity versionItemsEntity : items) {
								// Renames the "16x" entry to "16x(流畅)" for display; every entry,
								// renamed or not, is appended to clarityItems.
								if(versionItemsEntity.getAttributeName().equals("16x")) {
									versionItemsEntity.setAttributeName("16x(流畅)");
								}
								clarityItems.add(versionItemsEntity);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				
			}
			
		});
	}
}
