/*
 * Drives a tool page that shows the installed game version, the current world with its player
 * state, and toggles for memory clean, floating window, large UI, skin unlock, safe mode and debug
 * mode. onActivityCreated binds every view and listener and registers a broadcast receiver, so it
 * must run before any other method. onResume and setUserVisibleHint check the install state,
 * refresh the version views and, outside China builds, post a delayed refresh that redraws the
 * float switch and picks the current world. showWorld loads the chosen world through WorldSaver,
 * and levelDataListener then calls refreshSwitches to mirror the stored preferences and the loaded
 * player. selectedWorld, refreshPending and lastInstallState are shared between these paths.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.brocast.MapReflashBrocast;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.texture.TextureManager;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.GamePaths;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.core.texture.TexturePackManager;
import com.selbezo.core.world.WorldSaver;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.persistence.AddonItemDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.LevelDataLoadListener;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.archive.entity.Options;
import com.selbezo.pesdk.archive.entity.Player;
import com.selbezo.pesdk.archive.util.OptionsUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class ResourceManagerFragment extends BaseLoadingFragment {
	/**
	 * Static, so it is shared by every instance of the fragment; the only write here is the reset
	 * to null in onPause.
	 */
	public static WorldItem currentWorld;
	protected MainActivity mainActivity;
	private final String TAG = "ResourceManagerFragment";
	private boolean refreshPending = false;
	/**
	 * Install state captured by scheduleRefresh at posting time; checkInstallChange compares the
	 * live state against it.
	 */
	private boolean lastInstallState;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not resolved against
		// container; the returned view is attached by the fragment machinery.
		return inflater.inflate(R.layout.resource_manager_fragment, null);
	}

	private WiperSwitch memCleanSwitch, floatingSwitch, win10Switch, safeModeSwitch, skinUnlockSwitch;
	private WiperSwitch debugSwitch;
	private TextView mcVersionText, instructionText;
	private View detailLayout, gameSwitchLayout;
	private RelativeLayout maxServerLayout, win10Layout, skinUnlockLayout;
	private TextView peopleCountText, currentMapText, modeText, dayText;
	private CheckBox modeCheckBox, dayCheckBox,invincibleCheckBox, flyCheckBox;
	/**
	 * Created in onActivityCreated and cleared from an executor thread by clearSafeModeData.
	 */
	private AddonItemDao dataStore;
	private View noMapLayout;
	private MapReflashBrocast mapReflashReceiver;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated; mainActivity is set there, so this
		// relies on that method having run.
		mainActivity.unregisterReceiver(mapReflashReceiver);
	}

	private RelativeLayout adContainer;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Every later method reads mainActivity, so none of them may run before this assignment.
		mainActivity = (MainActivity) getActivity();
		loadingLayout = (LinearLayout) getView().findViewById(R.id.loading);
		floatingSwitch = (WiperSwitch) getView().findViewById(R.id.floating_switch_btn);
		win10Layout = (RelativeLayout) getView().findViewById(R.id.layout_win10_ui);
		win10Switch = (WiperSwitch) getView().findViewById(R.id.switch_win10_ui);
		skinUnlockLayout = (RelativeLayout) getView().findViewById(R.id.layout_skin_unlock);
		skinUnlockSwitch = (WiperSwitch) getView().findViewById(R.id.switch_skin_unlock);
		mcVersionText = (TextView) getView().findViewById(R.id.mc_ver);
		instructionText = (TextView) getView().findViewById(R.id.instruction);
		memCleanSwitch = (WiperSwitch) getView().findViewById(R.id.is_enable_mem_clean_btn);
		safeModeSwitch = (WiperSwitch) getView().findViewById(R.id.switch_safe_mode);
		debugSwitch = (WiperSwitch) getView().findViewById(R.id.debug_switch_btn);
		maxServerLayout = (RelativeLayout) getView().findViewById(R.id.max_server_ly);
		peopleCountText = (TextView) getView().findViewById(R.id.people_count);
		currentMapText = (TextView) getView().findViewById(R.id.current_map);
		modeCheckBox = (CheckBox) getView().findViewById(R.id.mode_checkbox);
		dayCheckBox = (CheckBox) getView().findViewById(R.id.day_checkbox);
		invincibleCheckBox = (CheckBox) getView().findViewById(R.id.invincible_checkbox);
		flyCheckBox = (CheckBox) getView().findViewById(R.id.fly_checkbox);
		modeText = (TextView) getView().findViewById(R.id.mode_txt);
		dayText = (TextView) getView().findViewById(R.id.day_txt);
		dataStore = new AddonItemDao(mainActivity);
		// All six switches share one listener, which tells them apart by object identity rather
		// than by id.
		memCleanSwitch.setOnChangedListener(switchChangeListener);
		floatingSwitch.setOnChangedListener(switchChangeListener);
		win10Switch.setOnChangedListener(switchChangeListener);
		skinUnlockSwitch.setOnChangedListener(switchChangeListener);
		safeModeSwitch.setOnChangedListener(switchChangeListener);
		debugSwitch.setOnChangedListener(switchChangeListener);
		// The max-players row shares switchClickListener with the game switch row; that listener
		// branches on view id.
		maxServerLayout.setOnClickListener(switchClickListener);

		// 地图刷新广播
		mapReflashReceiver = new MapReflashBrocast(reloadHandler);
		// Only broadcasts whose action is exactly this string reach the receiver.
		mainActivity.registerReceiver(mapReflashReceiver, new IntentFilter("com.duowan.relfashmap"));

		detailLayout = getView().findViewById(R.id.detail_ly);
		// detail_ly, the no-map view and the open-game button share buttonClickListener, which
		// branches on view id.
		detailLayout.setOnClickListener(buttonClickListener);
		// 无地图layout
		noMapLayout = getView().findViewById(R.id.tool_no_map_view);
		noMapLayout.setOnClickListener(buttonClickListener);
		getView().findViewById(R.id.btn_open_game).setOnClickListener(buttonClickListener);

		// Its click listener is attached later, in updateVersionViews, not here.
		gameSwitchLayout = getView().findViewById(R.id.switch_game_layout);
		adContainer=(RelativeLayout) getView().findViewById(R.id.ad_container);
		loadAd();
	}

	/**
	 * Passed unchanged to showBannerAd; no other use in this class.
	 */
	private int adRequestCode=61;
	private void loadAd(){
		AdLoader loder=new AdLoader();
		// The fragment, the activity and adContainer are passed so the banner is shown inside
		// adContainer; the numeric arguments are passed through as given.
		loder.showBannerAd(this,mainActivity,adRequestCode,adContainer,67,5,10,5,10,10f);
	}
	/**
	 * 更改当前版本号状态
	 */
	public void updateVersionViews() {
		// China builds hide the options they do not support. Every other type, including
		// international builds, shows "not installed" here; onResume and setUserVisibleHint then
		// replace the text for international builds. Other types leave the world box to showWorld.
		if (GameInstallUtil.getInstallGameType() ==
				InstallGameTypeEnums.ChinaGame.getCode()) {
			// The version name is read from the installed package of the configured game, not from
			// the stored game options.
			String installedVersionName = McInstallInfoUtil.getVersionName(mainActivity, GameInstallUtil.getGamePackageName());
			Log.i("devtag", "initMcWorldPkgName-versionName:" + installedVersionName);
			mcVersionText.setText("中国版V" + installedVersionName);
			instructionText.setText("当前游戏版本支持游戏启动，地图、皮肤、材质下载");

			getView().findViewById(R.id.tv_change).setVisibility(View.GONE);
			getView().findViewById(R.id.detail_ly).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_win10_ui).setVisibility(View.GONE);
			getView().findViewById(R.id.is_enable_mem_clean).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_safe_mode).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_debug).setVisibility(View.GONE);
			getView().findViewById(R.id.float_sep).setVisibility(View.GONE);
		} else {
			mcVersionText.setText("未安装");
			getView().findViewById(R.id.tv_change).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_win10_ui).setVisibility(View.GONE);
			getView().findViewById(R.id.is_enable_mem_clean).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_safe_mode).setVisibility(View.GONE);
			getView().findViewById(R.id.layout_debug).setVisibility(View.GONE);
			getView().findViewById(R.id.float_sep).setVisibility(View.GONE);
			getView().findViewById(R.id.window_title).setVisibility(View.GONE);
			getView().findViewById(R.id.window_layout).setVisibility(View.GONE);
		}
		// Attached on every call and in both branches, so version switching stays clickable
		// whatever the install type.
		gameSwitchLayout.setOnClickListener(switchClickListener);
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// When the game is not installed, all three buttons do nothing.
			if (!McInstallInfoUtil.isInstallMc(mainActivity)) {
				return;
			}
			if (v.getId() == R.id.btn_open_game) {
				// killMc runs before startGameWithArgs, in that order; both false flags are passed
				// unchanged.
				McInstallInfoUtil.killMc(mainActivity);
				GameUtils.startGameWithArgs(mainActivity, false, false);
			} else if (v.getId() == R.id.detail_ly) {
				StatisticsUtil.onEvent(mainActivity, "tool_map_change", null);
				Intent intent = new Intent(mainActivity, FunctionalActivity.class);
				// detail_ly is made visible only by showWorld after it has set selectedWorld, so
				// this extra carries the world shown on screen.
				intent.putExtra("worldItem", selectedWorld);
				// Request code 666 and the key worldItem must match what onActivityResult reads
				// back.
				mainActivity.startActivityForResult(intent, 666);
			} else if (v.getId() == R.id.tool_no_map_view) {
				// Started without a result; the page picks up changes on its next resume.
				startActivity(new Intent(mainActivity, MapManagerActivity.class));
			}
		}
	};
	Handler reloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is acted on; any other message is ignored.
			if (msg.what == 1) {
				refreshFloatSwitch();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any return on 666 that carries a world is shown.
		if (requestCode == 666 && data != null) {
			WorldItem worldItem = (WorldItem) data.getSerializableExtra("worldItem");
			if (worldItem != null) {
				showWorld(worldItem);
				// Runs right after showWorld; levelDataListener calls refreshSwitches again once
				// the level data has loaded.
				refreshSwitches();
			}
		}
	}

	View.OnClickListener switchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.switch_game_layout:
					// Switching needs at least two installed versions; with 0 or 1 only a toast is
					// shown. The current version text is passed to the dialog.
					if(GameInstallUtil.getInstalledGameCount()>=2){
						DialogHelper.showSwitchVersionDialog(mainActivity,String.valueOf(mcVersionText.getText()));
					}else{
						ToastUtil.showToast(getActivity().getApplicationContext(),"没有安装可切换的游戏版本");
					}

					break;
				case R.id.max_server_ly:
					DialogHelper.showMaxPlayersDialog(mainActivity, new ArgsCallback() {
						@Override
						public void handle(Object... args) {
							// Expects exactly one argument whose text is the count, e.g. 8 becomes
							// 8 followed by the unit character.
							if (args != null && args.length == 1) {
								try {
									String num = args[0].toString();
									peopleCountText.setText(num + "人");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Posts at most one delayed refresh (float switch, current world) while refreshPending is set.
	 * Nothing in this class clears the flag after the refresh runs, only checkInstallChange does,
	 * so later calls are ignored until then.
	 */
	private void scheduleRefresh() {
		if (refreshPending) {
			return;
		}
			refreshPending = true;
			// Recorded before posting so checkInstallChange can later see whether the install
			// state changed in between.
			lastInstallState = McInstallInfoUtil.isInstallMc(mainActivity);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// runOnUiThread keeps both refreshes on the UI thread whatever looper the
					// posting Handler was built on.
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshFloatSwitch();
							showCurrentWorld();
						}
					});
				}
			}, 200);

	}


	@Override
	public void onResume() {
		super.onResume();
		// The install checks run only while the page is visible; the permission prompt below can
		// run either way.
		if (getUserVisibleHint()) {
			boolean changeState = false;
			boolean noInstalledCount = false;
			// Refreshed before any state is read, so the checks below see the current install.
			GameInstallUtil.refreshInstallState(getContext());
			// Example: the type says a game is installed but its package no longer is, so
			// changeState becomes true.
			changeState = !McInstallInfoUtil.isAppInstalled(mainActivity, GameInstallUtil.getGamePackageName())
					&& (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.unInstalled.getCode());
			// It also counts as changed when the type is uninstalled but the package differs from
			// the last one seen. The package names are compared by text with equals.
			changeState = changeState
					|| ((GameInstallUtil.getLastGamePackageName() != null && !GameInstallUtil.getLastGamePackageName().equals(GameInstallUtil.getGamePackageName())) && GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.unInstalled.getCode());
			// True when some games are counted as installed but the type is still uninstalled.
			noInstalledCount = (GameInstallUtil.getInstalledGameCount() > 0)
					&& (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.unInstalled.getCode());

			if (changeState || noInstalledCount) {
				DialogHelper.showNoticeDialog(mainActivity, "检测到本机安装的游戏版本发生变化，请重启更新配置", "确定", null, true, new ArgsCallback() {
					@Override
					public void handle(Object... args) {
						GameUtils.restartToStarActivity();
					}
				});
				// Returning here also skips the permission prompt below.
				return;
			} else {
				updateVersionViews();
				if (GameInstallUtil.getInstallGameType() ==
						InstallGameTypeEnums.ChinaGame.getCode()) {
					// China builds return here, which skips the refresh and the permission prompt
					// below.
					return;
				}
				// Called before scheduleRefresh so a stale pending flag can be cleared and a new
				// refresh posted in the same pass.
				checkInstallChange();
				scheduleRefresh();
				GameInstallUtil.refreshInstallState(mainActivity);
				// Also reached when the type is uninstalled with no installed games counted, and
				// then this text replaces the not-installed text too.
				mcVersionText.setText("国际版V" + McInstallInfoUtil.getMCVersion(mainActivity));
			}

		}

		//申请权限对话框
		if (Build.VERSION.SDK_INT >= 26 && GameInstallUtil.needInstalledAppsPermission(mainActivity)) {
			DialogHelper.showNoticeDialog(mainActivity, "请前往手机设置，通过权限界面，打开“读取已安装应用列表”权限", "前往设置", null, true, new ArgsCallback() {
				@Override
				public void handle(Object... args) {
					Intent i = new Intent();
					i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
					// onActivityResult acts only on 666, so returning from settings changes
					// nothing here; the next onResume checks the permission again.
					startActivityForResult(i, 2233);
				}
			});
		}
	}

	public void syncSafeMode() {
		// Resets the switch to the stored value; used to undo a switch flip when the safe mode
		// dialog is left without confirming.
		safeModeSwitch.setChecked(AppPreferences.isZzSafeMode(mainActivity));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared each time the page leaves the foreground.
		currentWorld = null;
	}

	/**
	 * 安装状态或存档路径变化时,取消待执行的刷新
	 */
	public void checkInstallChange() {
		// Nothing to check unless a refresh was posted.
		if (!refreshPending) {
			return;
		}
		// Compares against the install state recorded when the refresh was scheduled.
		if (McInstallInfoUtil.isInstallMc(mainActivity) != lastInstallState) {
			// Clearing the flag does not remove the already posted runnable; it only lets the next
			// scheduleRefresh post another.
			refreshPending = false;
			return;
		}
		if (StringUtil.isEmpty(AppPreferences.getWorldLocation(mainActivity))) {
			refreshPending = false;
			return;
		}
		String saveWorldLocation = AppPreferences.getWorldLocation(mainActivity);
		File saveWorldFile = new File(saveWorldLocation);
		// The path is re-read; a non-empty path whose folder no longer exists also clears the
		// flag.
		if (!StringUtil.isEmpty(saveWorldLocation) && !saveWorldFile.exists()) {
			refreshPending = false;
			return;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			syncSafeMode();
			updateVersionViews();

			if (GameInstallUtil.getInstallGameType() ==
					InstallGameTypeEnums.ChinaGame.getCode()) {
				// China builds hide the start button; the float switch is on only when enabled in
				// preferences and supported by the game.
				mainActivity.setStartButtonVisible(false);
				boolean isFloatEnabled = AppPreferences.isFloatingWindowStatus(mainActivity);
				floatingSwitch.setChecked(isFloatEnabled && McLauncherUtil.isGameFloatSupported(getContext(), false));
			} else if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.unInstalled.getCode()) {
				// Uninstalled builds show the start button and keep the not-installed text.
				mainActivity.setStartButtonVisible(true);
				mcVersionText.setText("未安装");
			} else {
				mcVersionText.setText("国际版V" + McInstallInfoUtil.getMCVersion(mainActivity));
				// Same order as in onResume: clear a stale pending flag first, then try to post a
				// refresh.
				checkInstallChange();
				scheduleRefresh();
			}
		}
	}

	private WorldItem selectedWorld;

	/**
	 * Shows the stored world, else the newest one; without worlds the page offers the map download.
	 */
	private void showCurrentWorld() {
		List<WorldItem> worlds = GameInstallUtil.getWorldItems(mainActivity);
		// Defaults to the first world in the list, or null for an empty list.
		WorldItem world = worlds.isEmpty() ? null : worlds.get(0);
		// No break, so the last world whose absolute path equals the stored location wins; with no
		// stored path no item matches and the first world stays.
		for (WorldItem item : worlds) {
			if (item.getFolder().getAbsolutePath().equals(AppPreferences.getWorldLocation(mainActivity))) {
				world = item;
			}
		}
		if (world != null) {
			showWorld(world);
		} else {
			detailLayout.setVisibility(View.GONE);
			noMapLayout.setVisibility(View.VISIBLE);
		}
	}

	public void showWorld(WorldItem worldItem) {
		try {
			String worldName = worldItem.getName();
			String worldShowName = worldItem.getShowName();
			// Example: a show name of two spaces counts as blank, so the folder name is shown
			// instead.
			if (worldShowName == null || worldShowName.trim().equals("")) {
				// Both branches use the same format string; only the inserted name differs.
				currentMapText.setText(String.format(getString(R.string.map_current_name), worldName));
			} else {
				currentMapText.setText(String.format(getString(R.string.map_current_name), worldShowName));
			}
			String worldLocation = worldItem.getFolder().getAbsolutePath();
			// The world path is stored, the selection updated and the world box shown only after
			// loadLevel returns without throwing. If any step throws, the previous selection is kept.
			WorldSaver.loadLevel(mainActivity, levelDataListener, worldLocation);
			AppPreferences.setWorldLocation(mainActivity, worldLocation);
			selectedWorld = worldItem;
			detailLayout.setVisibility(View.VISIBLE);
			noMapLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	LevelDataLoadListener levelDataListener = new LevelDataLoadListener() {
		@Override
		public void onLevelDataLoad() {
			// Exceptions are caught here so a failing refresh does not reach the caller of the
			// listener.
			try {
				mainActivity.onLevelDataLoad();
				// refreshSwitches reads WorldSaver.level, so it must run after the level data has
				// loaded.
				refreshSwitches();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	WiperSwitch.OnChangedListener switchChangeListener = new WiperSwitch.OnChangedListener() {
		@Override
		public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
			try {
				if (wiperSwitch == memCleanSwitch) {
					// Same key and preference file that refreshSwitches reads, where a missing
					// value defaults to true.
					ToolUtils.getPreferences(0)
							.edit()
							.putBoolean("isEnableMemClean2",
									checkState).apply();
					StatisticsUtil.onEvent(mainActivity, "tool_memory_optimization", null);
					return;
				}
				if (wiperSwitch == safeModeSwitch) {
					if (checkState) {
						// Turning safe mode on only opens the dialog; the preference becomes true
						// only when the dialog is confirmed, in clearSafeModeData.
						showSafeModeDialog();
					} else {
						AppPreferences.setZzSafeMode(mainActivity, false);
					}
					StatisticsUtil.onEvent(mainActivity, "tool_safe", null);
					return;
				}
				if (floatingSwitch == wiperSwitch) {
					// Written before the checks below, with the value of the flip itself.
					AppPreferences.setFloatingWindowStatus(mainActivity,
							checkState);
					if (checkState) {
						if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.unInstalled.getCode()) {
							// With no game installed, the download page is opened and the switch
							// is turned back off.
							McLauncherUtil.openDownloadGame(mainActivity);
							floatingSwitch.setChecked(false);
							return;
						}

						// The floating window is kept on only for China builds whose game reports
						// float support.
						if (GameInstallUtil.getInstallGameType() != InstallGameTypeEnums.ChinaGame.getCode()
								|| !McLauncherUtil.isGameFloatSupported(getContext(), false)
								) {
							floatingSwitch.setChecked(false);
							ToastUtil.showToast(mainActivity.getApplicationContext(), "当前游戏版本暂不支持悬浮窗");
						}
					} else {
						// Turning the window off also clears the enabled scripts.
						AppPreferences.clearEnabledScripts();
					}

					StatisticsUtil.onEvent(mainActivity, "tool_mcfloat", null);
				} else if (win10Switch == wiperSwitch) {
					AppPreferences.setWin10UiSwitch(mainActivity, checkState);
					// Uses the shared options object; on sets GUI scale 1, off sets 0, and both
					// write the options back.
					Options options = McInstallInfoUtil.options;
					if (checkState) {
						ToastUtil.showToast(mainActivity.getApplicationContext(), R.string.win10ui_tips, 0);
						options.setGfx_guiscale(1);
						OptionsUtil.getInstance().writeOptions(options);
					} else {
						options.setGfx_guiscale(0);
						OptionsUtil.getInstance().writeOptions(options);
					}
					StatisticsUtil.onEvent(mainActivity, "tool_win10ui", null);
				} else if (skinUnlockSwitch == wiperSwitch) {
					AppPreferences.setUnlockOfficalSkin(mainActivity, checkState);
					if (checkState) {
						ToastUtil.showToast(mainActivity.getApplicationContext(), R.string.skin_unlock_tips, 0);
					}
					StatisticsUtil.onEvent(mainActivity, "tool_skin_try", null);
				} else if (debugSwitch == wiperSwitch) {
					if (checkState) {
						DialogHelper.showConfirmDialog(mainActivity,
								"调试模式用于对Mod进行调试测试，在运行过程中的错误将显示在屏幕中，错误日志将保存在/melvator/modlog中",
								"确定", "取消", new ArgsCallback() {
									@Override
									public void handle(Object... params) {
										// Only a first argument whose text is 1 turns debug mode
										// on; anything else stores false and unchecks the switch.
										if (params != null && params[0].toString().equals("1")) {
											AppPreferences.setDebugModeSwitch(mainActivity, true);
											StatisticsUtil.onEvent(mainActivity, "resource_plugin_debug", null);
										} else {
											AppPreferences.setDebugModeSwitch(mainActivity, false);
											debugSwitch.setChecked(false);
										}
									}
								});
					} else {
						// Turning debug off needs no confirmation.
						AppPreferences.setDebugModeSwitch(mainActivity, checkState);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void refreshFloatSwitch() {
		boolean isFloatEnabled = AppPreferences.isFloatingWindowStatus(mainActivity);
		Log.d("devtag", "isFloatEnabled :" + isFloatEnabled
				+ ", checkPlugin："
				+ McLauncherUtil.isGameFloatSupported(getContext(), false)
				+ ", WorldUtil.getInstallGameType():" + GameInstallUtil.getInstallGameType());
		// Stricter than refreshSwitches, which sets this switch from the preference alone; here it
		// also needs a China build and float support.
		floatingSwitch.setChecked(
				isFloatEnabled
						&& GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()
						&& McLauncherUtil.isGameFloatSupported(getContext(), false)
		);
	}

	private LinearLayout loadingLayout;

	public void showSafeModeDialog() {
		try {
			final Dialog dialog = new Dialog(mainActivity, R.style.loading_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back on its first key event restores the switch and closes the dialog;
					// returning false leaves the event unconsumed.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						syncSafeMode();
						dialog.dismiss();
					}
					return false;
				}
			});
			WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			// Dialog width is the display width minus 40 pixels.
			int width = display.getWidth() - 40;
			dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Reuses the delete_resource_pack_dialog layout for its confirm and cancel buttons.
			View layout = LayoutInflater.from(mainActivity).inflate(R.layout.delete_resource_pack_dialog, null);
			dialog.setContentView(layout);
			Button confirm = (Button) layout.findViewById(R.id.confirm);
			Button cancle = (Button) layout.findViewById(R.id.cancle);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel leaves the stored preference unchanged, so syncSafeMode turns the
					// switch back off.
					syncSafeMode();
					dialog.dismiss();
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes at once; the clearing continues on the executor thread.
					clearSafeModeData();
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearSafeModeData() {
		Executor executor = ExecutorEngine.getInstance().getExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Safe mode is stored first, before any pack or file is removed.
				AppPreferences.setZzSafeMode(mainActivity, true);
				TexturePackManager.getInstance().clearTexturePacks();

				TextureManager.clearAllPacks(mainActivity);

				AppUtil.clearJsOpened();
				AppPreferences.setPluginEnable(mainActivity, false);
				FileUtils.deleteRecursively(new File(GamePaths.behaviorPacksDir));
				dataStore.clear();
				McResourcesDao resourcesDao = new McResourcesDao(mainActivity);
				// Deletes the rows of base type 77 as passed.
				resourcesDao.deleteByBaseType(77);
				FileUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory(), "mctools/addon"));
				List<WorldItem> worlds = GameInstallUtil.getWorldItems(mainActivity);
				if (worlds != null) {
					// Each world loses its pack lists and pack folders, four entries per world.
					for (WorldItem worldItem : worlds) {
						FileUtils.deleteRecursively(new File(worldItem.getFolder(), "world_behavior_packs.json"));
						FileUtils.deleteRecursively(new File(worldItem.getFolder(), "resource_packs"));
						FileUtils.deleteRecursively(new File(worldItem.getFolder(), "world_resource_packs.json"));
						FileUtils.deleteRecursively(new File(worldItem.getFolder(), "behavior_packs"));
					}
				}
				// The toast is posted to the UI thread because this runs on an executor thread.
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(mainActivity.getApplicationContext(), "安全模式设置完成");
					}
				});
			}
		});
	}

	/**
	 * 更新所有开关及当前地图的玩家状态
	 */
	public void refreshSwitches() {
		try {
			// Defaults to true when the key has never been written.
			boolean isEnable = ToolUtils.getPreferences(0).getBoolean("isEnableMemClean2", true);
			if (isEnable) {
				memCleanSwitch.setChecked(true);
			} else {
				memCleanSwitch.setChecked(false);
			}
			boolean isFloatEnabled = AppPreferences.isFloatingWindowStatus(mainActivity);
			floatingSwitch.setChecked(isFloatEnabled);
			safeModeSwitch.setChecked(AppPreferences.isZzSafeMode(mainActivity));
			debugSwitch.setChecked(AppPreferences.isDebugModeSwitch(mainActivity));
			// The switches above are set even without a loaded level; only the player and world
			// parts are skipped.
			if (WorldSaver.level == null) {
				return;
			}
			Player player= WorldSaver.level.getPlayer();
			if(player!=null && player.getAbilities()!=null){
				boolean mayfly=player.getAbilities().isMayFly();
				flyCheckBox.setChecked(mayfly);
				boolean invulnerable=player.getAbilities().isInvulnerable();
				invincibleCheckBox.setChecked(invulnerable);
			}
			// Game type 0 shows survival; any other value shows creative.
			if (WorldSaver.level.getGameType() == 0) {
				modeText.setText(getResources().getString(R.string.survival_txt));
				modeCheckBox.setChecked(false);
			} else {
				modeText.setText(getResources().getString(R.string.create_txt));
				modeCheckBox.setChecked(true);
			}
			long time = WorldSaver.level.getTime();

			// 根据游戏时间判断是否为白天
			boolean isDay = false;
			if (McInstallInfoUtil.isNewerThan16()) {
				// Example: time 13000 is night; time 24000 is day because it is at least 23000.
				isDay = time < 12500 || time >= 23000;
			} else {
				// Integer division floors: for time 20000, zeroTime is 19200 and 20000 < 28800, so
				// it is day.
				long zeroTime = (time / 19200) * 19200;
				isDay = time < zeroTime + 9600;
			}
			dayCheckBox.setChecked(isDay);
			dayText.setText(isDay ? getResources().getString(R.string.light) : getResources().getString(R.string.night_black));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
