/*
 * Shows a warning before the game starts, listing the encrypted resources that are in use, and
 * reports the user's choice through OnResultListener. A caller constructs the dialog, calls
 * setPayMode if needed, then calls prepare. prepare queries McResourcesDao and the saved skin path
 * and fills the resources list and the unsupported, encryptedSkin and zipSkin flags. Only when
 * there is something to list does it build the views through initViews and bindContent. Confirm
 * passes plugId, which the float switch sets, to onConfirm; cancel calls onCancel; both end in
 * dismiss, which empties the resources list.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.util.AppUtil;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.SpanTagHandler;
import com.selbezo.app.widget.WiperSwitch;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.Constant;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.McResources;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.mcfloat.util.EncryptUtil;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptResourceDialog extends Dialog implements
		android.view.View.OnClickListener {

	private TextView titleView;
	private TextView switchVersionView;
	private TextView contentView;
	private Button cancelButton;
	private Button confirmButton;
	private WiperSwitch floatSwitch;

	private List<McResources> resources;
	private Context context;
	private OnResultListener listener;
	private boolean encryptedSkin = false;
	/**
	 * -1 means start without the plug; the float switch and bindContent set it to
	 * Constant.startMcWithPlug when floating is on.
	 */
	private int plugId = -1;
	private String skinPath;
	/**
	 * payMode must be set before prepare, which reads it to choose which resources to collect;
	 * bindContent also reads it to choose the title.
	 */
	private boolean floatEnabled, payMode;
	/**
	 * Set by prepare when the current user has type-77 resources and the installed game version is
	 * in Constant.addOnsBlackList; in bindContent it takes precedence over the pay-mode title.
	 */
	boolean unsupported;

	private McResourcesDao dao;
	private RelativeLayout floatLayout;
	private List<Long> installedIds;
	/**
	 * The opened-script list left after prepare removes the entries of the listed type-6
	 * resources; it is saved back on confirm in pay mode.
	 */
	private String resourceNames;
	boolean zipSkin;

	public EncryptResourceDialog(Context context, boolean floatEnabled,
			OnResultListener listener) {
		super(context, R.style.loading_dialog);
		this.context = context;
		this.setContentView(R.layout.dialog_encryresource);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (DisplayUtil.getScreenWidth(this.context) * 0.85f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
		this.listener = listener;
		this.floatEnabled = floatEnabled;
	}

	/**
	 * Collects the encrypted resources in use and sets up the views.
	 *
	 * @return true if there is anything to show
	 */
	public boolean prepare() {
		dao = new McResourcesDao(context);
		SharedPreferences settings = ToolUtils.getPreferences(1);
		// A missing preferences object is treated the same as having no skin set.
		skinPath = settings == null ? null : settings.getString("player_skin", null);
		if (!payMode) {
			resources = dao.findEncryptedByBaseType(1);
			if (skinPath != null) {
				File file = new File(skinPath);
				// The skin file itself is checked only outside pay mode; in pay mode encryptedSkin
				// and zipSkin stay false, so a skin is listed only if it appears among the found
				// resources.
				encryptedSkin = EncryptUtil.isEcrypteFile(file, 2) > 0;
				if (file.getAbsolutePath().endsWith(".zip")) {
					zipSkin = true;
				}
			}
		} else {
			// The blacklist check runs first; when it applies, the list holds only these type-77
			// resources and the filtering below is skipped.
			if (!TextUtils.isEmpty(Constant.addOnsBlackList)) {
				List<McResources> addOns = dao.findByBaseTypeEncryptTypeAndUser(
						77, 2,
						MyApplication.getInstance().getSsoUserId());
				if (addOns != null && addOns.size() > 0
						&& Constant.addOnsBlackList.contains(McInstallInfoUtil.getVersionFromSo())) {
					resources = new ArrayList<McResources>();
					resources.addAll(addOns);
					unsupported = true;
				}
			}
			if (!unsupported) {
				installedIds = GameInstallUtil.getInstalledIds();
				List<McResources> resourceList = dao.findEncryptedByOtherUser(MyApplication.getInstance().getSsoUserId());
				if (resourceList != null) {
					resources = new ArrayList<McResources>();
					String openedResources = AppUtil.getJsOpened();
					// keep only the resources that are currently in use, by base type id
					for (McResources resource : resourceList) {
						// When installedIds is null, a type-1 resource fails this test, matches
						// none of the other ids, and is added by the final else branch.
						if (installedIds != null
								&& resource.getBaseTypeId().intValue() == 1) {
							if (installedIds.contains(resource.getId())) {
								resources.add(resource);
							}
						} else if (resource.getBaseTypeId().intValue() == 2) {
							if (skinPath != null && skinPath.indexOf(resource.getId() + ".") > -1) {
								resources.add(resource);
							} else {
								// Clearing skinPath here also makes every later type-2 resource in
								// the list fail the match above.
								skinPath = null;
							}
						} else if (resource.getBaseTypeId().intValue() == 6) {
							String each = null;
							// The comma-suffixed forms are tried first so the separator is removed
							// with the entry; for id 12 and the opened list "12.js,34.modpkg", the
							// match is "12.js," and "34.modpkg" is left.
							if (openedResources.indexOf(resource.getId() + ".js,") > -1) {
								each = resource.getId() + ".js,";
							} else if (openedResources.indexOf(resource.getId() + ".js") > -1) {
								each = resource.getId() + ".js";
							} else if (openedResources.indexOf(resource.getId() + ".modpkg,") > -1) {
								each = resource.getId() + ".modpkg,";
							} else if (openedResources.indexOf(resource.getId() + ".modpkg") > -1) {
								each = resource.getId() + ".modpkg";
							}
							if (each != null) {
								resources.add(resource);
								openedResources = openedResources.replace(each, "");
							}
						} else if (resource.getBaseTypeId().intValue() == 4) {
							resources.add(resource);
						} else if (resource.getBaseTypeId().intValue() == 77) {
							resources.add(resource);
						} else {
							resources.add(resource);
						}
					}

					// Only type-6 matches were removed, so this is the opened list minus the
					// scripts shown in the dialog.
					resourceNames = openedResources;
				}

			}
		}

		// Returns false without building any views when nothing would be listed, so the caller can
		// skip showing the dialog.
		if ((resources == null || resources.size() <= 0) && !encryptedSkin
				&& !zipSkin) {
			return false;
		} else {
			this.initViews();
			return true;
		}
	}

	public void setPayMode(boolean payMode) {
		this.payMode = payMode;
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		switchVersionView = (TextView) findViewById(R.id.tv_switch_version);
		contentView = (TextView) findViewById(R.id.tv_content);
		cancelButton = (Button) findViewById(R.id.btn_cancle);
		confirmButton = (Button) findViewById(R.id.btn_confirm);

		floatLayout = (RelativeLayout) findViewById(R.id.rl_float);
		floatSwitch = (WiperSwitch) findViewById(R.id.floating_switch_btn);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		switchVersionView.setOnClickListener(this);

		floatSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {

			@Override
			public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
				AppPreferences.setFloatingWindowStatus(context, checkState);
				plugId = checkState ? Constant.startMcWithPlug : -1;
			}
		});
		bindContent();
	}

	public void bindContent() {
		floatLayout.setVisibility(View.GONE);
		if (unsupported) {
			titleView.setText(R.string.dialog_encryresource_nosupport_tip);
			switchVersionView.setVisibility(View.VISIBLE);
		} else if (payMode) {
			titleView.setText(R.string.dialog_encryresource_pay_tip);
			switchVersionView.setVisibility(View.GONE);
		} else {
			if (floatEnabled) {
				floatLayout.setVisibility(View.VISIBLE);
				switchVersionView.setVisibility(View.GONE);
				floatSwitch.setChecked(true);
				plugId = Constant.startMcWithPlug;
				titleView.setText(R.string.dialog_encryresource_support_tip);
				// Turning floating on here also stores it in preferences, so showing the dialog
				// with floatEnabled changes the saved setting even if the user then cancels.
				AppPreferences.setFloatingWindowStatus(context, true);
				ToastUtil
						.showLongToast(context.getApplicationContext(), "盒子已智能为你开启悬浮窗以保证资源正常加载");
			} else {
				titleView.setText(R.string.dialog_encryresource_nosupport_tip);
				switchVersionView.setText(Html.fromHtml("<u>切换版本</u>"));
				switchVersionView.setVisibility(View.VISIBLE);
			}
		}
		StringBuffer contentBuffer = new StringBuffer();
		if (resources != null && resources.size() > 0) {
			for (McResources r : resources) {
				contentBuffer.append(String
						.format("%1$s%2$s%3$s",
								" <span color='#FF4EB28E'>&nbsp;"
										+ McResourceBaseTypeEnums.getName(r
												.getBaseTypeId()) + ":&nbsp;</span>",
								r.getTitle(), "<br/>"));
			}
		}
		if (encryptedSkin || zipSkin) {
			// the skin file is named after its resource id
			String skinName = skinPath.substring(
					skinPath.lastIndexOf("/") + 1, skinPath.lastIndexOf("."));
			try {
				McResources skinResource = dao.findById(Long.valueOf(skinName));
				skinName = skinResource.getTitle();
			} catch (Exception e) {
				e.printStackTrace();
			}
			contentBuffer
					.append(String.format(
							"%1$s%2$s%3$s",
							" <span color='#FF4EB28E'>&nbsp;"
									+ McResourceBaseTypeEnums.Skin.getName() + ":&nbsp;</span>",
							skinName, "<br/>"));
		}
		Spanned content = Html.fromHtml(contentBuffer.toString(), null,
				new SpanTagHandler());
		contentView.setText(content);

		// This replaces the listener set in initViews, so a click here opens the game download
		// page and dismisses without calling listener.onCancel.
		switchVersionView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				McLauncherUtil.openDownloadGame(context);
				dismiss();
			}
		});

	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (resources != null) {
			resources.clear();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(switchVersionView)) {
			listener.onCancel();
			McLauncherUtil.openDownloadGame(context);
		} else if (v.equals(confirmButton)) {
			if (payMode) {
				// Saving resourceNames drops the listed scripts from the stored opened list before
				// onConfirm starts the game.
				AppUtil.saveJsOpened(resourceNames);
			}
			listener.onConfirm(plugId);
		} else if (v.equals(cancelButton)) {
			listener.onCancel();
		}
		this.dismiss();
	}

	public interface OnResultListener {
		void onConfirm(int plugId);

		void onCancel();
	}
}
