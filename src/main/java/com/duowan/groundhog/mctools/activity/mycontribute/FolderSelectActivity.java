/*
 * Lets the user pick one local item to contribute, chosen by the "type" extra: a world, a skin, a
 * texture, a JS item or an addon. onCreate sets the title, tip text and adapter for that type, and
 * onResume starts a background load that filters the stored items into a staging list. Back on the
 * UI thread, the staging list is copied into the list the adapter renders, and the row whose path
 * matches the "path" extra is pre-checked. A tap records selectedIndex and checks that single row.
 * OK either returns the chosen resource's path and title with result code 3, or, for worlds, zips
 * the world folder on a worker thread and returns the zip path.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.addon.AddonChecker;
import com.duowan.groundhog.mctools.activity.addon.AddonFragmentFactory;
import com.duowan.groundhog.mctools.activity.addon.PackKey;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.StorageUtil;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.log.CrashHandler;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.Constant;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.AddonItem;
import com.selbezo.model.persistence.JsItem;
import com.selbezo.model.persistence.LocalSkin;
import com.selbezo.model.persistence.LocalTexture;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.JsItemDao;
import com.selbezo.persistence.LocalSkinDao;
import com.selbezo.persistence.LocalTextureDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FolderSelectActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;

	private TextView tipsText;
	private ListView listView;

	private WorldAdapter worldAdapter;
	private ResourceAdapter resourceAdapter;
	/**
	 * worldItems and resources are the lists the adapters render; filteredWorlds and
	 * scannedResources are staging lists filled on a worker thread and copied over only inside
	 * runOnUiThread, so the adapters see changes on the UI thread alone.
	 */
	private List<WorldItem> worldItems = new ArrayList<>();
	private List<WorldItem> filteredWorlds = new ArrayList<>();
	private List<McResources> resources = new ArrayList<>();
	private List<McResources> scannedResources = new ArrayList<>();
	private LocalSkinDao skinStore;
	private LocalTextureDao textureStore;
	private JsItemDao jsStore;
	private McResourcesDao worldStore;

	// 根据不同的请求类型显示不同的文件列表
	private int contentType;
	private String initialPath;
	/**
	 * Row index into worldItems or resources. It starts at 0 and is only ever set to non-negative
	 * values, so after each load the row at this index is pre-checked, which is the first row when
	 * the path extra matched nothing.
	 */
	private int selectedIndex;

	/**
	 * Log file that CrashHandler.writeLog appends world packaging failures to.
	 */
	private String logFileName = "exportlog.txt";
	/**
	 * Taken from the "canAddon" extra; when true and the world holds a valid behavior pack,
	 * packageWorld keeps the pack folders in the zip.
	 */
	private boolean canAddon = false;
    private AddonChecker addonManager;
    /**
     * Filled by loadAddonResources from addonManager.getAllPacks().
     */
    private Map<PackKey, AddonItem> addonItems = null;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (contentType != 0) {
				resourceAdapter.notifyDataSetChanged();
			} else {
				worldAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.mycontribute_map_choose_list_activity);
		setTitleText(getResources().getString(R.string.contribute_choose_map));
		// Type codes used below: 1 skin, 4 texture, 6 JS item, 77 addon; any other value gets the
		// world title, tips, adapter and loader.
		contentType = getIntent().getIntExtra("type", 0);
		// Original address of the item to pre-check once the list is loaded.
		initialPath = getIntent().getStringExtra("path");
		canAddon = getIntent().getBooleanExtra("canAddon", false);// 是否可以选择插件上传
		// 0为地图,1为自定义皮肤
		if (contentType == 1) {
			setTitleText(getResources().getString(R.string.contribute_choose_skin));
		} else if (contentType == 4) {
			setTitleText(getResources().getString(R.string.contribute_choose_texture));
		} else if (contentType == 6) {
			setTitleText(getResources().getString(R.string.contribute_choose_mode));
		}else if (contentType == 77) {
			setTitleText(getResources().getString(R.string.contribute_choose_addon));
		} else {
			setTitleText(getResources().getString(R.string.contribute_choose_map));
		}
		tipsText = (TextView) findViewById(R.id.dir_tips);
		if (contentType == 1) {
			tipsText.setText(getResources().getString(R.string.contribute_skin_file_choose_tips));
		} else if (contentType == 4) {
			tipsText.setText(getResources().getString(R.string.contribute_texture_file_choose_tips));
		} else if (contentType == 6) {
			tipsText.setText(getResources().getString(R.string.contribute_mode_file_choose_tips));
		} else if (contentType == 77) {
			tipsText.setText(getResources().getString(R.string.contribute_addon_choose_tips));
		} else {
			tipsText.setText(getResources().getString(R.string.contribute_file_choose_tips));
		}
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		skinStore = new LocalSkinDao(context);
		textureStore = new LocalTextureDao(context);
		jsStore = new JsItemDao(context);
		addonManager = AddonFragmentFactory.create(this);
		
		Button ok = ((Button) findViewById(R.id.ok));
		Button cancel = (Button) findViewById(R.id.cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// Every non-world type shares ResourceAdapter over resources; only worlds use WorldAdapter
		// over worldItems.
		if (contentType == 1) {
			resourceAdapter = new ResourceAdapter(context, resources);
			listView.setAdapter(resourceAdapter);
		} else if (contentType == 4) {
			resourceAdapter = new ResourceAdapter(context, resources);
			listView.setAdapter(resourceAdapter);
		} else if (contentType == 6) {
			resourceAdapter = new ResourceAdapter(context, resources);
			listView.setAdapter(resourceAdapter);
		} else if (contentType == 77) {
			resourceAdapter = new ResourceAdapter(context, resources);
			listView.setAdapter(resourceAdapter);			
		} else {
			worldAdapter = new WorldAdapter(this, context, worldItems);
			listView.setAdapter(worldAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list reflect items added or removed while this
		// screen was in the background.
		if (contentType == 1) {
			loadSkins();
		} else if (contentType == 4) {
			loadTextures();
		} else if (contentType == 6) {
			loadJsItems();
		} else if (contentType == 77) {
			loadAddonResources();
		} else {
			loadWorlds();
		}
	}

	/**
	 * Loads addon packs on the shared executor. Packs with a non-zero encrypt type and resources
	 * that are not local are skipped, and each kept entry gets its size from the file at its
	 * original address when that file exists.
	 */
	public void loadAddonResources() {
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				// Checked before and after the scan so no UI work is queued once the activity is
				// finishing.
				if (isFinishing()) {
					return;
				}
				if (context != null) {
					addonItems = addonManager.getAllPacks();					
					// A null or empty pack map returns before scannedResources is cleared, so the
					// list already shown stays unchanged.
					if(addonItems == null || addonItems.size()<1){
						return;
					}
					scannedResources.clear();
					int idx = -1;
					for(Iterator<AddonItem> itor = addonItems.values().iterator();itor.hasNext();){			
						AddonItem addon=itor.next();
						if (addon != null) {
							if (addon.getEncryptType() != 0) {
								continue;
							}
							McResources resource = addon.toMCResources();
							
							if(resource!=null ){
								if(resource.isLocal){
									File destFile = new File(resource.getOriginalAddress());
									if (destFile.exists()) {
										resource.setObjectSize(destFile.length());
									}
									scannedResources.add(resource);
									// The index counts kept entries only: if two packs are skipped
									// and the matching one is the third kept, idx is 2, its row in
									// resources.
									if (!StringUtil.isEmpty(initialPath) && initialPath.equals(resource.getOriginalAddress())) {
										idx = scannedResources.size() - 1;
									}
								}
							}					
						}							 
					}
					if (idx >= 0) {
						selectedIndex = idx;
					}
					if (isFinishing()) {
						return;
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// selectedIndex is never negative, so this always replaces the checked
							// row with the row at selectedIndex.
							if (selectedIndex >= 0) {
								resourceAdapter.getCheckedPositions().clear();
								resourceAdapter.getCheckedPositions().put(selectedIndex, "");
							}
							// An empty scan leaves the previously shown list in place instead of
							// clearing it.
							if (scannedResources.size() > 0) {
								resources.clear();
								resources.addAll(scannedResources);
								resourceAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}
		
	/**
	 * Loads every stored skin off the UI thread, keeping only unencrypted ones whose resource base
	 * type id is 102, and follows the same staging and pre-check steps as the addon loader.
	 */
	private void loadSkins() {
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				List<LocalSkin> skins = skinStore.listAll();

				int idx = -1;
				if (skins != null) {
					scannedResources.clear();
					for (LocalSkin skin : skins) {
						if (skin.getEncryptType() != 0) {
							continue;
						}
						McResources resource = skin.toMCResources();
						if (resource.getBaseTypeId() != 102) {
							continue;
						}	
						File destFile = new File(resource.getOriginalAddress());
						if (destFile.exists()) {
							resource.setObjectSize(destFile.length());
						}
						scannedResources.add(resource);

						if (!StringUtil.isEmpty(initialPath) && initialPath.equals(resource.getOriginalAddress())) {
							idx = scannedResources.size() - 1;
						}
					}
				}
				if (idx >= 0) {
					selectedIndex = idx;
				}
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (selectedIndex >= 0) {
							resourceAdapter.getCheckedPositions().clear();
							resourceAdapter.getCheckedPositions().put(selectedIndex, "");
						}
						if (scannedResources.size() > 0) {
							resources.clear();
							resources.addAll(scannedResources);
							resourceAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/**
	 * Loads textures in creation-time order and skips encrypted ones. Sizes come from the original
	 * file, but for addresses containing "com.mojang" they come from the matching zip under
	 * mctools/texture on external storage.
	 */
	private void loadTextures() {
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				List<LocalTexture> textures = textureStore.listTexturesByCreateTime();

				int idx = -1;
				if (textures != null) {
					scannedResources.clear();
					for (LocalTexture texture : textures) {
						if (texture.getEncryptType() != 0) {
							continue;
						}
						McResources resource = texture.toMCResources();
						if (!StringUtil.isEmpty(resource.getOriginalAddress())) {
							File destFile = new File(resource.getOriginalAddress());
							if (destFile.exists()) {
								resource.setObjectSize(destFile.length());
							}
						}
						// When both files exist, this overwrites the size set just above with the
						// size of the zip named after the texture title.
						if(!StringUtil.isEmpty(resource.getOriginalAddress()) && resource.getOriginalAddress().contains("com.mojang")){
							File destFile = new File(Environment.getExternalStorageDirectory()+"/mctools/texture/"+ resource.getTitle()+".zip");
							if (destFile.exists()) {
								resource.setObjectSize(destFile.length());
							}
						}
						scannedResources.add(resource);

						// A texture is pre-checked when the path extra equals either its
						// mctools/texture/<title>.zip path or its original address, matching the
						// two paths confirmSelection may return.
						if (!StringUtil.isEmpty(initialPath) && (initialPath.equals(Environment.getExternalStorageDirectory()+"/mctools/texture/"+ resource.getTitle()+".zip") || initialPath.equals(resource.getOriginalAddress()))) {
							idx = scannedResources.size() - 1;
						}
					}
				}
				if (idx >= 0) {
					selectedIndex = idx;
				}
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (selectedIndex >= 0) {
							resourceAdapter.getCheckedPositions().clear();
							resourceAdapter.getCheckedPositions().put(selectedIndex, "");
						}
						if (scannedResources.size() > 0) {
							resources.clear();
							resources.addAll(scannedResources);
							resourceAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/**
	 * Loads local JS items in database-time order, skipping encrypted ones; sizing and
	 * pre-checking follow the other resource loaders.
	 */
	private void loadJsItems() {
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<JsItem> jsItems = jsStore.listLocalByDatabaseTime();
				int idx = -1;
				if (jsItems != null) {
					scannedResources.clear();
					for (JsItem item : jsItems) {
						if (item.getEncryptType() != 0) {
							continue;
						}
						McResources resource = item.toMCResources();
						if (!StringUtil.isEmpty(resource.getOriginalAddress())) {
							File destFile = new File(resource.getOriginalAddress());
							if (destFile.exists()) {
								resource.setObjectSize(destFile.length());
							}
						}
						scannedResources.add(resource);
						if (!StringUtil.isEmpty(initialPath) && initialPath.equals(resource.getOriginalAddress())) {
							idx = scannedResources.size() - 1;
						}
					}
				}
				if (idx >= 0) {
					selectedIndex = idx;
				}
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (selectedIndex >= 0) {
							resourceAdapter.getCheckedPositions().clear();
							resourceAdapter.getCheckedPositions().put(selectedIndex, "");
						}
						if (scannedResources.size() > 0) {
							resources.clear();
							resources.addAll(scannedResources);
							resourceAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	/**
	 * Whole-name match of a lowercase UUID-shaped prefix followed by anything; for example
	 * "0a1b2c3d-0000-1111-2222-333344445555 copy" matches and "My World" does not.
	 */
	private boolean isUuidName(String name) {
		Pattern p = Pattern.compile("[a-f|0-9]{8}-[a-f|0-9]{4}-[a-f|0-9]{4}-[a-f|0-9]{4}-[a-f|0-9]{12}.*");
		return p.matcher(name).matches();
	}

	/**
	 * Builds the list of worlds that may be posted. Ids in Constant.special_map_can_post are kept
	 * unconditionally. Otherwise UUID-named folders and worlds whose .level.key gives encryption
	 * level 2 or more are dropped. A world is kept if the current user owns it, or if its id is 0
	 * or less and its level is 0.
	 */
	private void loadWorlds() {
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				List<WorldItem> items = GameInstallUtil.getWorldItems(context);

				if (items != null) {
					worldStore = new McResourcesDao(context);
					filteredWorlds.clear();
					WorldItem wi = null;
					for (int i = 0; i < items.size(); i++) {
						wi = items.get(i);
						// This check runs first, so listed ids bypass the folder-name, encryption
						// and ownership rules.
						if(Constant.special_map_can_post != null && Constant.special_map_can_post.contains(String.valueOf(wi.getId()))){
							filteredWorlds.add(items.get(i));
							continue;
						}
						String matchStr = wi.folder.getName();
						if (isUuidName(matchStr)) {
							continue;
						}
						// Stays 0 when the world folder has no .level.key file.
						int encryptLvl=0;
						File yubiFile = new File(wi.folder, ".level.key");
						if(yubiFile.exists()){
							encryptLvl= EncryptUtil.isEcrypteFile(yubiFile, McResourceBaseTypeEnums.Map.getCode());
						} 
						if(encryptLvl>=2){
							continue;
						}
						// Worked cases for a world the user does not own: id 5, level 0 is dropped
						// (id > 0); id 0, level 1 is dropped; id 0, level 0 is kept.
						if(isOwnedByCurrentUser(wi)){
							filteredWorlds.add(items.get(i));
						}else if (!(wi.getId() > 0 || encryptLvl>=1)) {
							filteredWorlds.add(items.get(i));
						}
					}
				}
				if (isFinishing()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (filteredWorlds.size() > 0) {
							worldItems.clear();
							worldItems.addAll(filteredWorlds);
							worldAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Reads "<id>.yydat" inside the world folder, trims it and parses it as a long; it returns
	 * true only when that equals the SSO user id, and false for an empty or non-numeric file.
	 */
	private boolean isOwnedByCurrentUser(WorldItem wi){
		final long ownerId=MyApplication.getInstance().getSsoUserId();
		File yuyinFile = new File(wi.folder,wi.getId()+".yydat");
		String ownerIdStr= FileUtils.readFileLines(yuyinFile);
		if(!StringUtil.isEmpty(ownerIdStr)){
			try{
				long mapOwnerId=Long.valueOf(ownerIdStr.trim());
				if(mapOwnerId==ownerId){
					return true;
				}
			}catch(NumberFormatException e){}
		}
		return false;
	}

	/**
	 * Single selection: the checked map is cleared before the tapped row is marked, and
	 * selectedIndex follows the tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (contentType != 0) {
			resourceAdapter.getCheckedPositions().clear();
			resourceAdapter.getCheckedPositions().put(position, "");
			resourceAdapter.notifyDataSetChanged();
		} else {
			worldAdapter.getCheckedPositions().clear();
			worldAdapter.getCheckedPositions().put(position, "");
			worldAdapter.notifyDataSetChanged();
		}
		selectedIndex = position;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			confirmSelection();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	/**
	 * For resources, this returns the selected entry's path and title, or shows a type-specific
	 * toast when nothing is checked. For worlds, it starts packaging once a row is checked.
	 */
	private void confirmSelection() {
		if (contentType != 0) {
			if (resourceAdapter.getCheckedPositions().isEmpty()) {
				if (contentType == 1) {
					ToastUtil.showToast(this, getResources().getString(R.string.contribute_must_choose_skin_tips));
				} else if (contentType == 4) {
					ToastUtil.showToast(this, getResources().getString(R.string.contribute_must_choose_texture_tips));
				} else if (contentType == 6) {
					ToastUtil.showToast(this, getResources().getString(R.string.contribute_must_choose_mode_tips));
				}else if (contentType == 77) {
					ToastUtil.showToast(this, getResources().getString(R.string.contribute_must_choose_addon_tips));
				}else {
					ToastUtil.showToast(this, getResources().getString(R.string.contribute_must_choose_tips));
				}
			} else {
				// An index outside resources finishes without setting a result, so the caller gets
				// the default result.
				if (!(resources.size() <= 0) && resources.size() > selectedIndex) {

					Intent it = new Intent();
					String add = resources.get(selectedIndex).getAddress();
					// Removes the Constant.PkgUrl prefix from the address before it is returned as
					// "path".
					if(!StringUtil.isEmpty(add) && add.startsWith(Constant.PkgUrl)){
						add = add.replace(Constant.PkgUrl, "");
					}
					// For textures whose address contains "com.mojang", the returned path is the
					// mctools/texture/<title>.zip file, the same path loadTextures sized and
					// pre-checked.
					it.putExtra("path", ((contentType == 4) && (add.contains("com.mojang"))) ? (Environment.getExternalStorageDirectory()+"/mctools/texture/"+ resources.get(selectedIndex).getTitle()+".zip") : add);
					it.putExtra("name", resources.get(selectedIndex).getTitle());
					// Result code 3 with "path" and "name" extras is what the caller receives on
					// success; world packaging uses the same code.
					setResult(3, it);
					finish();
				} else {
					finish();
				}
			}
		} else {
			if (worldAdapter.getCheckedPositions().isEmpty()) {
				ToastUtil.showToast(this, getResources().getString(R.string.contribute_must_choose_tips));
			} else {
				// Shown before packaging starts, since the zip is written on a worker thread and
				// this method returns at once.
				ToastUtil.showToast(context, getResources().getString(R.string.contribute_package_toast));
				packageWorld();
			}
		}
	}

	/**
	 * Zips the selected world into <external storage>/<show name>.zip on the executor. It returns
	 * silently when no storage path is available.
	 */
	private void packageWorld() {
		String dirPath = StorageUtil.getExternalStoragePath(context);
		if (StringUtil.isEmpty(dirPath)) {
			return;
		}
		final File dir = new File(dirPath);
		ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

			@Override
			public void run() {

				// Reads worldItems at the selectedIndex current when the task runs, not when OK
				// was tapped.
				WorldItem selectedItem = worldItems.get(selectedIndex);
				try {
					String zipName = dir.getPath() + File.separator + selectedItem.getShowName();
					String oldName = selectedItem.getFolder().getPath();
					// When the folder's last path segment differs from the show name, the folder
					// is renamed to the show name first and, if that succeeds, zipped from the new path.
					boolean needRename = !selectedItem.getFolder().getPath().endsWith("/" + selectedItem.getShowName());
					if (needRename) {
						// Example: folder /sd/games/worlds/abc with show name "Island" becomes
						// /sd/games/worlds/Island; if renameTo fails, the original folder is
						// zipped.
						String newName = selectedItem.getFolder().getPath().substring(0, selectedItem.getFolder().getPath().lastIndexOf("/") + 1) + selectedItem.getShowName();
						File oldFolder = new File(selectedItem.getFolder().getPath());
						File newFolder = new File(newName);
						if (oldFolder.renameTo(newFolder)) {
							oldName = newName;
						}
					}
					// The name check runs after the rename, so a rejected show name still leaves
					// the folder renamed before the method returns.
					if (!StringUtil.matchesPattern(selectedItem.getShowName())) {
						ToastUtil.showToast(getApplicationContext(), R.string.contribute_filename_contains_other);
						return;
					}
					zipName += ".zip";
					final String zipNameOut = zipName;

					File out = new File(zipName);
					final String folderName = oldName;
					File folder = new File(folderName);
					boolean isAddon=true;
					// With canAddon and a valid behavior_packs folder, only the ownership file is
					// excluded. Otherwise both pack folders and their JSON lists are also
					// excluded, and isAddon is reported as false.
					if (canAddon && AddonFragmentFactory.create(FolderSelectActivity.this.context).hasValidPack(new File(folderName + File.separator + "behavior_packs"))) {
						ZipUtils.zipFolderExcluding(folder, out, "", selectedItem.getId() + ".yydat");
					} else {
						ZipUtils.zipFolderExcluding(folder, out, "", "behavior_packs", "resource_packs", "world_behavior_packs.json", "world_resource_packs.json", selectedItem.getId() + ".yydat");
						isAddon=false;
					}
					final boolean addonFlag=isAddon;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Intent it = new Intent();
							it.putExtra("path", zipNameOut);
							it.putExtra("isAddon", addonFlag);
							// Name is read again from worldItems at selectedIndex on the UI
							// thread.
							it.putExtra("name", worldItems.get(selectedIndex).getShowName());
							setResult(3, it);
							ToastUtil.showToast(FolderSelectActivity.this.context, getResources().getString(R.string.contribute_package_success_toast));
							finish();
						}
					});

				} catch (final Exception e) {
					// Any failure during rename or zipping shows the failure toast on the UI
					// thread and writes the stack trace to exportlog.txt.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(FolderSelectActivity.this.context, getResources().getString(R.string.contribute_package_fail_toast));
						}
					});
					e.printStackTrace();					
					CrashHandler.getInstance().writeLog("打包失败异常:" + e.getMessage() + " " + CrashHandler.getInstance().getStackTrace(e), logFileName);
				}
			}
		});
	}
}
