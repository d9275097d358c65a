/*
 * Runs a form for publishing a script contribution: it checks the network, fetches the edit state
 * (the mod version list and whether the official-rule section shows), restores a saved draft, and
 * lets the user pick a .modpkg or .js file, a mod version and five screenshots. Publishing goes
 * through validateForm, then a server validation call that yields a token, then uploads done one
 * after another: each screenshot slot in order, then the mod file, then submitContribution.
 * selectedPaths is shared by the image strip, draft, picker and uploader, and fillSelectedSlots
 * pads it to five entries with the markers "-1" (add slot) and "-2" (placeholder). canPublish
 * blocks a second publish while one is running, and the draft is saved on destroy and partly
 * reloaded when the page becomes visible again.
 */
package com.duowan.groundhog.mctools.activity.mycontribute;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseLoadingFragment;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.PreviewImageContributeActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.util.ImageLoader;
import com.selbezo.app.util.YYCloudBs2Util;
import com.selbezo.apiutil.MD5;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.ContributeImageItem;
import com.selbezo.model.entity.ContributeTheme;
import com.selbezo.model.entity.ContributeThemeValidateResult;
import com.selbezo.model.entity.ModVersionDataItem;
import com.selbezo.model.entity.personalworkspace.ContributeEditResult;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.result.ContributeSubmitResult;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.BitmapUtils;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.ImageCompressUtil;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContributePublishFragment3 extends BaseLoadingFragment implements View.OnClickListener {
	private Context context;
	private EditText modeNameEdit;
	private EditText mapDescEdit;
	private EditText briefDescEdit;
	private View officialRuleLayout;
	private ImageView ruleImage;
	private TextView mapTypeText;
	private TextView subDescLengthText;
	private TextView descLengthText;
	private TextView modeNameLengthText ;
	private Dialog loadingDialog;
	private TextView coverNumText;
	private RecyclerView picRecyclerView;

	/**
	 * Slots of the screenshot strip, with index 0 used as the cover. "-1" is the tappable add
	 * slot, "-2" is an inert placeholder, and anything else is an image path (or an http URL,
	 * which the adapter loads remotely).
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();

	private SelectedImageAdapter picAdapter;
	/**
	 * Path of the chosen mod file. It is null after clearForm and "" when checkFileName rejects
	 * the name; validateForm refuses both.
	 */
	private String mapFilePath;
	private String currentBitmapPath;
	private ImageView copyRightImage;
	private boolean shareFlag = true ;
	private boolean copyRightFlag = true;
	private TextView fileNameText;
	private TextView fileTipsText;
	/**
	 * Scroll offset saved in onPause and restored in onResume.
	 */
	private int scrollY;
	private ScrollView scrollView;
	private TextView resourceIdText;
	private TextView opinionText;
	private ImageView stateImage;
	private LinearLayout connectLayout;
	private TextView connectDescText ;
	private View feedbackLayout;
	private View detailsTipsLayout;
	private TextView tipsText;

	/**
	 * Mod versions shown in the version dialog. Each item's checked flag marks the current choice,
	 * and the list is replaced on each successful edit-state fetch.
	 */
	private ArrayList<ModVersionDataItem> modVersions = new ArrayList<ModVersionDataItem>();

	public ContributePublishFragment3(ContributeTheme contributeTheme) {

	}

	public ContributePublishFragment3() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the fragment is not attached here; the framework adds
		// the returned view itself.
		return inflater.inflate(R.layout.mycontribute_publish_mode_fragment_include, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The view exists by this point, so bindViews and the getView() lookups below can run.
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		bindViews();
		loadingDialog = new Dialog(context, R.style.loading_dialog);
		connectDescText = (TextView) getView().findViewById(R.id.connnet_desc);
		connectLayout = (LinearLayout) getView().findViewById(R.id.connect);
		getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
		// Retry button: it hides the error panel and refetches only when a network is available,
		// otherwise it shows the network error again.
		getView().findViewById(R.id.btn_conect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetToolUtil.isNetworkAvailable(context)) {
					connectLayout.setVisibility(android.view.View.GONE);
					showLoading();
					loadModVersions();
				} else {
					showNetError();
				}
			}
		});

		// The first load starts right away when online; offline, the retry panel shows the
		// no-network message instead.
		if (NetToolUtil.isNetworkAvailable(context)) {
			showLoading();
			loadModVersions();
		} else {
			connectLayout.setVisibility(android.view.View.VISIBLE);
			getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
			if (connectDescText != null)
				connectDescText.setText(context.getResources().getString(R.string.no_wifi_map));
		}

	}

	/**
	 * Resets the strip to the empty layout: one add slot followed by four placeholders,
	 * ["-1","-2","-2","-2","-2"].
	 */
	private void initSelectedPaths() {
		selectedPaths.clear();
		for (int index = 0; index < 5; index++) {
			if (index == 0)
				selectedPaths.add("-1");
			else
				selectedPaths.add("-2");
		}
	}

	/**
	 * Fetches the edit state for the Script resource type. isCancelled returning !isAdded keeps
	 * callbacks from touching views after the fragment is detached.
	 */
	private void loadModVersions() {
		ServiceRegistry.getDownloadManager().fetchEditState(McResourceBaseTypeEnums.Script.getCode(),
				new ValueCallback2<ContributeEditResult>() {
					@Override
					public boolean isCancelled() {
						return !isAdded();
					}

					@Override
					public void onSuccess2(ContributeEditResult result) {
						if (!isAdded()) {
							return;
						}
						hideLoading();
						// A null result only hides the loading state; the draft is not restored in
						// that case.
						if (result != null) {
							if (result.attrBb != null) {
								setModVersions(result.attrBb);
							}

							// A canContribute of 1 shows the official-rule section and 0 hides it;
							// any other value leaves its visibility as it was.
							if (result.canContribute == 1) {
								officialRuleLayout.setVisibility(View.VISIBLE);
							} else if (result.canContribute == 0) {
								officialRuleLayout.setVisibility(View.GONE);
							}

							// The draft is restored only after modVersions is filled, so
							// getModeName can turn the saved id into a display name.
							restoreDraft();
							refreshModeUi();
						}
					}

					@Override
					public void onFailure(int errCode, String msg) {
						if (!isAdded()) {
							return;
						}
						hideLoading();
						ToastUtil.showToast(context, msg);
						// On failure the server message is shown both as a toast and in the retry
						// panel.
						connectLayout.setVisibility(View.VISIBLE);
						getView().findViewById(R.id.btn_conect).setVisibility(View.VISIBLE);
						if (connectDescText != null) {
							connectDescText.setText(msg);
						}
					}
				});
	}

	/**
	 * Looks up and wires every view the fragment uses, including uploadProgressText. It must run
	 * before any other method touches these fields.
	 */
	private void bindViews() {
		View ruleText = getView().findViewById(R.id.contribute_rule);
		ruleText.setOnClickListener(this);
		officialRuleLayout = getView().findViewById(R.id.official_rule_layout);
		ruleImage = (ImageView) getView().findViewById(R.id.rule_iv);
		ruleImage.setOnClickListener(this);

		briefDescEdit = (EditText) getView().findViewById(R.id.edit_sub_desc);
		briefDescEdit.setOnFocusChangeListener(focusListener);
		subDescLengthText = (TextView) getView().findViewById(R.id.subdesc_length_tips);
		briefDescEdit.addTextChangedListener(briefWatcher);

		coverNumText = (TextView) getView().findViewById(R.id.cover_image_num);
		descLengthText = (TextView) getView().findViewById(R.id.length_tips);
		modeNameLengthText = (TextView) getView().findViewById(R.id.name_length_tips);

		picRecyclerView = (RecyclerView) getView().findViewById(R.id.selected_pic);
		LinearLayoutManager leaderShipLayoutManager = new LinearLayoutManager(getActivity());
		leaderShipLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		picRecyclerView.setLayoutManager(leaderShipLayoutManager);
		picAdapter = new SelectedImageAdapter();
		picRecyclerView.setAdapter(picAdapter);

		detailsTipsLayout = getView().findViewById(R.id.details_tips_layout);
		tipsText = (TextView) getView().findViewById(R.id.details_tips);

		copyRightImage = (ImageView) getView().findViewById(R.id.copyright_iv);
		copyRightImage.setOnClickListener(this);

		getView().findViewById(R.id.publish_bt).setOnClickListener(this);
		modeNameEdit = (EditText) getView().findViewById(R.id.edit_mode_name);
		mapDescEdit = (EditText) getView().findViewById(R.id.edit_map_desc);

		mapTypeText = (TextView) getView().findViewById(R.id.map_type_tv);
		uploadProgressText = (TextView) getView().findViewById(R.id.upload_progress);

		mapTypeText.setOnClickListener(this);
		getView().findViewById(R.id.map_type_click_iv).setOnClickListener(this);
		getView().findViewById(R.id.click_look).setOnClickListener(this);
		modeNameEdit.addTextChangedListener(nameWatcher);
		mapDescEdit.addTextChangedListener(descWatcher);
		modeNameEdit.setOnFocusChangeListener(focusListener);
		mapDescEdit.setOnFocusChangeListener(focusListener);
		scrollView = ((ScrollView) getView().findViewById(R.id.scrollview));
		//feedback
		resourceIdText = (TextView) getView().findViewById(R.id.resource_id);
		opinionText = (TextView) getView().findViewById(R.id.resource_opinion);
		stateImage = (ImageView) getView().findViewById(R.id.resource_state);
		feedbackLayout = getView().findViewById(R.id.feedback_layout);
		// The feedback section starts hidden; saveDraft writes a draft only while it stays GONE.
		feedbackLayout.setVisibility(View.GONE);
		//add file
		getView().findViewById(R.id.c_file_add).setOnClickListener(this);
		fileNameText = (TextView) getView().findViewById(R.id.c_file_name);
		fileTipsText = (TextView) getView().findViewById(R.id.c_file_tips);
	}

	/**
	 * Restores the form from the stored ContributeItem, whose fields are reused: count holds the
	 * mode id, name the mod name, path the long description, title the brief, text the mod file
	 * path, and image the ";"-joined slot list. For example "a.jpg;-1;-2;-2;-2;" splits into five
	 * entries, because split drops the trailing empty piece. It always returns true.
	 */
	private boolean restoreDraft() {
		ContributeItem info = ContributeHelper.loadModeInfo(context);
		selectedModeId = info.getCount();
		modeNameEdit.setText(info.getName());
		if (selectedModeId == -1) {
			setModeText(null);
		} else {
			setModeText(getModeName(selectedModeId));
			checkMode(selectedModeId);
		}
		mapDescEdit.setText(info.getPath());
		briefDescEdit.setText(info.title);
		mapFilePath = info.getText();
		// checkFileName also guards against null itself, so a null path simply shows no file name.
		if (!"".equals(mapFilePath))
			checkFileName();
		selectedPaths.clear();
		String imagePath = info.getImage();
		if (!imagePath.equals("")) {
			String[] paths = imagePath.split(";");
			for (String path : paths) {
				// Markers are kept as they are, while real paths are kept only if the file still
				// exists; fillSelectedSlots then pads the list back up to five.
				if (path.equals("-1") || path.equals("-2"))
					selectedPaths.add(path);
				else {
					try {
						if (new File(path).exists())
							selectedPaths.add(path);
					} catch (Exception e) {
					}
				}
			}
			fillSelectedSlots();
		} else {
			initSelectedPaths();
		}
		updateImageCount();
		return true;
	}

	/**
	 * Called after a successful submit. It also clears the stored draft, so the saveDraft in
	 * onDestroy later stores the empty form.
	 */
	private void clearForm() {
		scrollView.scrollTo(0, 0);
		modeNameEdit.setText("");
		mapDescEdit.setText("");
		briefDescEdit.setText("");
		fileNameText.setVisibility(View.GONE);
		fileTipsText.setVisibility(View.VISIBLE);
		mapFilePath = null;
		ContributeHelper.clearModeInfo(context);
		currentBitmapPath = null;
		initSelectedPaths();
		picAdapter.notifyDataSetChanged();
		selectedModeId = -1;
		setModeText(null);
		updateImageCount();
	}

	/**
	 * Reuses loadingDialog as the container for the version list, with a height of 450dp. Tapping
	 * an item clears every checked flag, marks that item, stores its attributeId as selectedModeId
	 * and closes the dialog.
	 */
	private void showModeDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.contribute_map_type_list, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		MapTypeAdapter adapter = new MapTypeAdapter(context, modVersions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (ModVersionDataItem item : modVersions) item.checked = false;
				modVersions.get(position).checked = true;
				loadingDialog.dismiss();
				selectedModeId = modVersions.get(position).attributeId;
				setModeText(modVersions.get(position).attributeName);
			}
		});
		loadingDialog.setCanceledOnTouchOutside(true);
		loadingDialog.setCancelable(true);
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				ContributeHelper.dpToPx(context, 450)));
		loadingDialog.show();
	}

	/**
	 * Opens the folder chooser with type 6 and the current path. The request goes through the
	 * parent fragment when there is one, and the result is handled as request code 3 in
	 * onActivityResult.
	 */
	private void chooseFile() {
		StatisticsUtil.onEvent(context, "publish_map_from_my_resource", (String) null);
		Intent intent = new Intent(context, FolderSelectActivity.class);
		intent.putExtra("type", 6);
		intent.putExtra("path", mapFilePath);
		if (getParentFragment() != null) {
			getParentFragment().startActivityForResult(intent, 3);
		} else {
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Does nothing while the version list is empty, so a stored id is not shown before the names
	 * are known.
	 */
	private void refreshModeUi() {
		if (modVersions != null && modVersions.size() > 0) {
			if (selectedModeId == -1) {
				setModeText(null);
			} else {
				setModeText(getModeName(selectedModeId));
				checkMode(selectedModeId);
			}
		}
	}

	private void setModVersions(List<ModVersionDataItem> data) {
		modVersions.clear();
		modVersions.addAll(data);
	}

	/**
	 * The first visible call is skipped because onActivityCreated already loads and restores the
	 * form; later calls reload the draft.
	 */
	private boolean firstVisit = true;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (firstVisit) {
				firstVisit = false;
			} else {
				reloadDraft();
			}
		}
	}

    /**
     * Restores only the mode id, mod name and version selection from the stored draft;
     * descriptions, file and images stay as they are. The checked flags are cleared first so that
     * a stale selection does not stay marked when the id is -1.
     */
    public void reloadDraft() {
		for (ModVersionDataItem item : modVersions) item.checked = false;
		ContributeItem info = ContributeHelper.loadModeInfo(context);
		if(info ==null ) {
			return;
		}
		selectedModeId = info.getCount();
		modeNameEdit.setText(info.getName());
		if (selectedModeId == -1) setModeText(null);
		else {
			setModeText(getModeName(selectedModeId));
			checkMode(selectedModeId);
		}

    }

	/**
	 * Asks an external crop activity for a 430x242 image written to a fixed file under
	 * mctools/user, creating that folder if needed. The result comes back as request code 2.
	 */
	private void cropCover(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 430);
		intent.putExtra("aspectY", 242);
		intent.putExtra("outputX", 430);
		intent.putExtra("outputY", 242);
		File file = new File(Environment.getExternalStorageDirectory(), "mctools/user");
		if (!file.exists()) file.mkdirs();
		intent.putExtra("output", Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg")));
		intent.putExtra("return-data", false);
		ContributeHelper.startCrop(this, intent, 2);
	}

	/**
	 * Accepts only paths ending in .modpkg or .js. The name after the last '/' (for example
	 * "tool.js" from "/sdcard/x/tool.js") must pass StringUtil.matchesPattern; otherwise a toast
	 * is shown and mapFilePath becomes "", which validateForm then rejects.
	 */
	private void checkFileName() {
		if (mapFilePath != null && !mapFilePath.equals("")
				&& (mapFilePath.endsWith(".modpkg") || mapFilePath.endsWith(".js"))) {
			String fileName = mapFilePath.substring(mapFilePath.lastIndexOf("/") + 1);
			if (!StringUtil.matchesPattern(fileName)) {
				ToastUtil.showToast(context, context.getResources().getString(R.string.contribute_filename_contains_other));
				mapFilePath = "";
			} else {
				fileTipsText.setVisibility(View.GONE);
				fileNameText.setText(fileName);
				fileNameText.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean validateForm() {
		if (mapFilePath == null || "".equals(mapFilePath)) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_mode_resource_toast));
			return false;
		}

		File file = new File(mapFilePath);
		if (!file.exists()) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_has_delete_toast));
			return false;
		}

		if (file.length() > 30 * 1024 * 1024) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_file_large_toast, 30));
			return false;
		}

		if (selectedModeId == -1) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_mode_toast));
			return false;
		}

		if (modeNameEdit.getText().toString().length() < 2) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_char_less_toast));
			return false;
		}

		if (briefDescEdit.getText().toString().trim().equals("")) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_desc_brief_toast));
			return false;
		}

		if (mapDescEdit.getText().toString().length() < 20) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_mode_desc_less_toast));
			return false;
		}

		if (!copyRightFlag) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_check_auth_toast));
			return false;
		}

		if (getSelectedImages().size() < 5) {
			ToastUtil.showToast(context, getResources().getString(R.string.contribute_no_choose_image_toast));
			return false;
		}
		return true;
	}

	/**
	 * Skipped while the feedback section is visible. Each slot is followed by ";", so five slots
	 * give for example "a;b;-1;-2;-2;". When selectedPaths is empty, image is not set at all.
	 */
	private void saveDraft() {
		if (feedbackLayout.getVisibility() == View.GONE) {
			ContributeItem info = new ContributeItem();
			info.setName(modeNameEdit.getText().toString());
			info.setCount(selectedModeId);
			info.setPath(mapDescEdit.getText().toString());
			info.title = briefDescEdit.getText().toString();
			if (selectedPaths.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (String path : selectedPaths) {
					sb.append(path + ";");
				}
				info.setImage(sb.toString());
			}
			info.setText(mapFilePath);
			ContributeHelper.saveModeInfo(context, info);
		}
	}

	/**
	 * Returns null when no item has that id, and setModeText then shows the prompt text.
	 */
	private String getModeName(int modeId) {
		for (ModVersionDataItem item : modVersions) {
			if (item.attributeId == modeId) return item.attributeName;
		}
		return null;
	}

	/**
	 * Marks every item whose attributeId matches and unmarks all the others.
	 */
	private void checkMode(int modeId) {
		for (ModVersionDataItem item : modVersions) {
			if (item.attributeId == modeId) item.checked = true;
			else item.checked = false;
		}
	}

	@Override
	public void onPause() {
		scrollY = scrollView.getScrollY();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Besides restoring the scroll position, this drops images deleted while the fragment was
		// paused.
		scrollView.scrollTo(0, scrollY);
		removeMissingFiles();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The draft is saved before context is nulled. A visible progress text means an upload was
		// still running, so the user is told it was interrupted. With context null, messageHandler
		// and submitContribute return early.
		saveDraft();
		if(uploadProgressText.getVisibility() ==View.VISIBLE){
			ToastUtil.showToast(context, "上传中断，请重新投稿");
		}
		context = null;
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isAdded()) {
			return;
		}
		// Request codes: 0 is the image picker, 1 an image to crop, 2 the crop output, 3 the file
		// chooser and 4 the preview (set as cover).
		switch (requestCode) {
			case 0:
				if (data != null) {
					// The picker returns only real paths; they replace the whole strip and are
					// padded back up to five slots.
					Bundle extras = data.getBundleExtra("filelist");
					selectedPaths.clear();
					selectedPaths.addAll(extras.getStringArrayList("filelist"));
					fillSelectedSlots();
					picAdapter.notifyDataSetChanged();
					updateImageCount();
				}
				break;
			case 3:
				if (data != null) {
					mapFilePath = data.getStringExtra("path");
					checkFileName();
					// Fills in the mod name from the file name without its extension:
					// "/a/b/my.mod.js" gives "my.mod". When checkFileName has emptied the path, it
					// contains no "/" and nothing is filled in.
					if (mapFilePath.contains("/") && mapFilePath.contains(".")
							&& mapFilePath.lastIndexOf(".") > mapFilePath.lastIndexOf("/"))
						modeNameEdit.setText(mapFilePath.substring(
								mapFilePath.lastIndexOf("/") + 1, mapFilePath.lastIndexOf(".")));
				}
				break;
			case 2:
				// A cancelled crop is ignored; a missing output file shows a failure toast.
				if (resultCode == android.app.Activity.RESULT_CANCELED) {
					break;
				}
				File file = new File(Environment.getExternalStorageDirectory(), "mctools/user/contribute_map_cover.jpg");
				if (!file.exists()) {
					ToastUtil.showToast(context.getApplicationContext(), "图片裁剪失败");
					break;
				}
				if (BitmapFactory.decodeFile(file.getAbsolutePath()) == null) break;
				break;
			case 1:
				if (data != null) cropCover(data.getData());
				break;
			case 4:
				if (data != null) {
					// Moves the slot at the returned index to the front so it becomes the cover.
					// For example, pos 3 on [a,b,c,d,e] gives [d,a,b,c,e]. Indexes outside the
					// list are ignored.
					int pos = data.getIntExtra("pos", -1);
					if (pos >= selectedPaths.size() || pos < 0) break;
					String path = selectedPaths.remove(pos);
					selectedPaths.add(0, path);
					picAdapter.notifyDataSetChanged();
					updateImageCount();
				}
				break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.copyright_iv:
				if (copyRightFlag) {
					copyRightFlag = false;
					copyRightImage.setImageResource(R.drawable.check_off);
				} else {
					copyRightFlag = true;
					copyRightImage.setImageResource(R.drawable.check_on);
				}
				break;
			case R.id.c_file_add:
				chooseFile();
				break;
			case R.id.rule_iv:
			    ToastUtil.showToast(context, "Mod只能投稿到官方资源库");
				break;
			case R.id.contribute_rule:
			    Intent intent = new Intent(context, WebNormalActivity.class);
			    intent.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/s/111886.html"));
			    startActivity(intent);
			    break;
			case R.id.click_look:
				Intent intent1 = new Intent(context, WebNormalActivity.class);
				intent1.putExtra("contribute_url", ContributeHelper.buildServerUrl("/box/article/app/72949.html"));
				startActivity(intent1);
				break;
			case R.id.map_type_tv:
			case R.id.map_type_click_iv:
				showModeDialog();
				break;
			// Publishing starts only when validateForm passes; a validation failure leaves
			// canPublish as it was.
			case R.id.publish_bt:
				if (validateForm()) {
					// canPublish blocks a second tap while validation or upload is running. It is
					// reset to true on a validate failure, a failed or cancelled upload, or a
					// submit result.
					if (canPublish) {
						String fileNames = fileNameText.getText().toString();
						if (fileNames.length() > 0) {
						}
						validateAndUpload(fileNames);
						canPublish = false;
					} else {
						ToastUtil.showToast(context, context.getResources().getString(
								R.string.contribute_waiting_server));
					}
				}
				break;
		}
	}

	/**
	 * Sends the file name and the file's MD5 (empty when there is no path) to validateThemeUpload.
	 * On success it keeps the token (null for a null result), shows the progress text, empties
	 * sendImages and starts the upload chain. On failure it shows the error and allows publishing
	 * again.
	 */
	private void validateAndUpload(final String filename) {
		String fileMd5 = "";
		if (!StringUtil.isEmpty(mapFilePath)) fileMd5 = new MD5().getMD5(new File(mapFilePath));
		ServiceRegistry.getDownloadManager().validateThemeUpload(McResourceBaseTypeEnums.Script.getCode(), "", filename, fileMd5,
				new ValueCallback2<ContributeThemeValidateResult>() {
					@Override
					public boolean isCancelled() {
						return !isAdded();
					}

					@Override
					public void onSuccess2(ContributeThemeValidateResult result) {
						if (!isAdded()) {
							return;
						}
						if (result != null) {
							selbezoToken = result.selbezoToken;
						} else {
							selbezoToken = null;
						}
						uploadProgressText.setVisibility(View.VISIBLE);
						if (sendImages == null)
							sendImages = new ArrayList<ContributeImageItem>();//需要上传的图片集合
						else
							sendImages.clear();
						startUpload();
					}

					@Override
					public void onFailure(int errCode, String errorMsg) {
						if (!isAdded()) {
							return;
						}
						ToastUtil.showToast(context, errorMsg);
						canPublish = true;
					}
				});

	}

	/**
	 * Index into selectedPaths of the image being uploaded. It is incremented once more when the
	 * mod file finishes, then reset to 0.
	 */
	private int uploadIndex = 0;

	/**
	 * 从第一张图片开始依次上传图片和投稿文件
	 */
	private void startUpload() {
		// The uploader is created once and reused for every later transfer.
		if (progressUploader == null)
			progressUploader = new YYCloudBs2Util(context);

		// The chain always starts at slot 0, which becomes the cover image.
		uploadIndex = 0;
		String path = selectedPaths.get(uploadIndex);
		String fileName = ContributeHelper.resolveFileName(true, path);
		uploadFile(0, fileName, path);
	}

	/**
	 * 上传图片或投稿文件，完成后继续上传下一个
	 *
	 * @param type 0代表上传图片，1代表上传mod文件
	 */
	private void uploadFile(final int type, final String fileName, String currentFilePath) {
		// Both keys include the current time in milliseconds, so uploads of the same file name at
		// different times get distinct keys.
		String fileKey = "mcresource/common/contribute/mod/" + System.currentTimeMillis() + "/" + fileName;
		String drawKey = "mcresource/images/contribute/mod/" + System.currentTimeMillis() + "/" + fileName;
		File uploadFile = null;
		// Images are compressed with a limit of 1024 before upload. Slot 0 fills coverImageItem
		// and is not added to sendImages; each later slot adds an item, with its size read from
		// the compressed file.
		if (type == 0) {
			if (uploadIndex == 0) {
				uploadFile = ImageCompressUtil.compressImageFile(currentFilePath, ContributeHelper.extractFileName(drawKey), 1024);
				coverImageItem = new ContributeImageItem();
				coverImageItem.setBigImageUrl("/" + drawKey);
				BitmapUtils.readImageSize(uploadFile, coverImageItem);
			} else {
				uploadFile = ImageCompressUtil.compressImageFile(currentFilePath, ContributeHelper.extractFileName(drawKey), 1024);
				ContributeImageItem image = new ContributeImageItem();
				image.setBigImageUrl("/" + drawKey);
				BitmapUtils.readImageSize(uploadFile, image);
				sendImages.add(image);
			}
		} else if (type == 1) {//上传投稿文件
			modPkgUrl = "/" + fileKey;
			uploadFile = new File(currentFilePath);
			drawKey = fileKey;
		}

		progressUploader.upload(uploadFile, drawKey, currentFilePath, new UiProgressListener() {
			@Override
			public void HandleProgressChanged(ProgressEvent progressEvent) {
				// The progress is scaled by 100, truncated to an int and sent as
				// "fileName,percent" with what 4, for messageHandler to show.
				Message message = new Message();
				message.what = 4;
				int p = (int) (progressUploader.getUpload().getProgress().getPercentTransferred() * 100);
				message.obj = fileName + "," + p;
				messageHandler.sendMessage(message);
				// On completion the next step follows. With five images, slots 0 to 4 upload as
				// images (the cover plus four in sendImages), then the mod file, then
				// submitContribute.
				if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
					uploadIndex++;
					if (type == 0) {
						if (uploadIndex < selectedPaths.size()) {
							String path = selectedPaths.get(uploadIndex);
							String fileName = ContributeHelper.resolveFileName(true, path);
							uploadFile(0, fileName, path);
						} else {
							String fileNamePkg = ContributeHelper.resolveFileName(false, mapFilePath);
							uploadFile(1, fileNamePkg, mapFilePath);
						}
					} else {
						uploadIndex = 0;
						submitContribute();
					}
				} else if (progressEvent.getEventType() == ProgressEventType.TRANSFER_FAILED_EVENT
						|| progressEvent.getEventType() == ProgressEventType.TRANSFER_CANCELED_EVENT) {
					// Failure or cancel hides the progress text and allows publishing again, but
					// only while the fragment is still added.
					if (!isAdded()) return;
					uploadProgressText.setVisibility(View.GONE);
					ToastUtil.showToast(context, "上传中断，请重新投稿");
					canPublish = true;
				}
			}

			@Override
			public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {

			}
		});

	}

	private TextView uploadProgressText;
	private YYCloudBs2Util progressUploader;

	/**
	 * 提交投稿
	 */
	private void submitContribute() {
		if (context == null) return;
		String bigImageUrl = "";
		String verName = "";
		if (coverImageItem != null) {
			bigImageUrl = coverImageItem.getBigImageUrl();
		}
		try {
			verName = getActivity().getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionCode
					+ "";
		} catch (Exception e) {
		}
		String fileMd5 = "";
		if (!StringUtil.isEmpty(mapFilePath)) fileMd5 = new MD5().getMD5(new File(mapFilePath));
		String mcversion = McInstallInfoUtil.getMCVersion(context);
		String mapDesc = mapDescEdit.getText().toString();
		mapDesc = ContributeHelper.collapseNewlines(mapDesc);
		String briefDesc = briefDescEdit.getText().toString();
		briefDesc = ContributeHelper.collapseNewlines(briefDesc);
		// shareFlag is sent as 1 when true and 0 when false.
		int iShare = shareFlag ? 1 : 0;

		long fileSize = 0;
		File file = new File(mapFilePath);
		if (file.exists()) fileSize = file.length();
		// The token from validateContribute is decrypted here just before submission. selbezoToken
		// is null when the validate result was null.
		String token = XorCipher.decrypt(selbezoToken, XorTextUtil.getDecodedText());
		ValueCallback2<ContributeSubmitResult> ValueCallback2 = new ValueCallback2<ContributeSubmitResult>() {
			@Override
			public boolean isCancelled() {
				return !isAdded();
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				if (!isAdded()) {
					return;
				}
				uploadProgressText.setVisibility(View.GONE);
				ToastUtil.showToast(context, msg);
				canPublish = true;
			}

			@Override
			public void onSuccess2(ContributeSubmitResult result) {
				if (!isAdded()) {
					return;
				}
				uploadProgressText.setVisibility(View.GONE);
				canPublish = true;
				ToastUtil.showToast(context, getResources().getString(R.string.contribute_publish_success));
				clearForm();
				ContributeHelper.showSubmitReviewDialog(context);
			}
		};
		ServiceRegistry.getDownloadManager().submitContribution(-1L,
				-1,
				"",
				briefDesc,
				iShare,
				"",
				token,
				mcversion == null ? "" : mcversion,
				verName,
				fileMd5,
				selectedModeId + "",
				McResourceBaseTypeEnums.Script.getCode() + "",
				selectedModeId + "",
				"",
				modeNameEdit.getText().toString(),
				mapDesc,
				bigImageUrl,
				Long.toString(fileSize),
				modPkgUrl,
				sendImages,
				ValueCallback2);
	}
	private boolean canPublish = true;
	/**
	 * -1 means no version has been chosen; validateForm rejects it.
	 */
	private int selectedModeId = -1;
	/**
	 * Server key of the uploaded mod file, set when the mod file upload starts.
	 */
	private String modPkgUrl;
	/**
	 * Non-cover screenshots in upload order; the list is created on the first publish and emptied
	 * on later ones.
	 */
	private List<ContributeImageItem> sendImages;
	/**
	 * Cover image data from slot 0; its URL is sent as the big image.
	 */
	private ContributeImageItem coverImageItem;
	/**
	 * Token as returned by the validate call, decrypted only in submitContribute.
	 */
	private String selbezoToken;

	/**
	 * 显示上传进度
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (context == null) {
				return;
			}
			String info = (String) msg.obj;
			String[] s1 = info.split(",");
			switch (msg.what) {
				case 4:
					uploadProgressText.setText(getResources().getString(R.string.contribute_upload_running, s1[0]) + s1[1] + "%");
					break;
			}
		}
	};

	/**
	 * Passes only real image paths, with their count and the tapped index; the result comes back
	 * as request code 4.
	 */
	private void previewImage(int index) {
		ArrayList<String> strings = getSelectedImages();
		int size = strings.size();
		if (index >= 0 && index <= size) {
			Intent intent = new Intent(context, PreviewImageContributeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("allfilelist", strings);
			intent.putExtra("pickNum", size);
			intent.putExtra("filelist", bundle);
			intent.putExtra("pos", index);
			if (getParentFragment() != null)
				getParentFragment().startActivityForResult(intent, 4);
			else
				startActivityForResult(intent, 4);
		}
	}

	/**
	 * Opens the picker with the current real images and a limit of 5; the result comes back as
	 * request code 0.
	 */
	private void openImagePicker() {
		Intent intent = new Intent(context, ImgFileListActivity.class);
		Bundle extras = new Bundle();
		extras.putStringArrayList("filelist", getSelectedImages());
		intent.putExtra("filelist", extras);
		intent.putExtra("pickNum", 5);
		if (getParentFragment() != null)
			getParentFragment().startActivityForResult(intent, 0);
		else
			startActivityForResult(intent, 0);
	}

	/**
	 * Returns only real paths, dropping the "-1" and "-2" markers.
	 */
	private ArrayList<String> getSelectedImages() {
		ArrayList<String> ret = new ArrayList<String>(5);
		for (String path : selectedPaths) {
			if (!path.equals("-2") && !path.equals("-1"))
				ret.add(path);
		}
		return ret;
	}

	/**
	 * Pads the list to five entries. The first pad is "-1" when no add slot exists, and the rest
	 * are "-2": [a,b] becomes [a,b,-1,-2,-2]. A list that already has five or more entries gets
	 * nothing added.
	 */
	private void fillSelectedSlots() {
		for (int index = selectedPaths.size(); index < 5; index++) {
			if (selectedPaths.contains("-1")) {
				selectedPaths.add("-2");
			} else {
				selectedPaths.add("-1");
			}
		}
		picAdapter.notifyDataSetChanged();
	}

	public void updateImageCount() {
	    // Shows the real image count over five, for example "(3/5)".
	    coverNumText.setText(getString(R.string.contribute_map_screenshot, "(" + getSelectedImages().size() + "/5)"));
	}

	/**
	 * Despite the parameter name, it receives a display name. null shows the prompt in the light
	 * colour; a name is shown in the darker colour.
	 */
	private void setModeText(String modeId) {
		if (modeId == null) {
			mapTypeText.setText(getResources().getString(R.string.contribute_choose_mode_type));
			mapTypeText.setTextColor(Color.parseColor("#ddc4a2"));
		} else {
			mapTypeText.setText(modeId);
			mapTypeText.setTextColor(Color.parseColor("#724719"));
		}
	}

	private void removeMissingFiles() {
		// Walks backwards so that removals do not shift entries not yet checked. Exceptions from
		// the file check are ignored, and the slot is kept.
		for (int i = selectedPaths.size() - 1; i >= 0; i--) {
			String path = selectedPaths.get(i);
			if (!path.equals("-1") && !path.equals("-2")) {
				try {
					if (!new File(path).exists()) selectedPaths.remove(path);
				} catch (Exception e) {
				}
			}
		}
		fillSelectedSlots();
		picAdapter.notifyDataSetChanged();
	}

	/**
	 * On focus the hint is stored in the view's tag and cleared, and the keyboard is requested
	 * after 200ms on a Timer thread. On blur the hint comes back from the tag, which relies on a
	 * focus gain having set it first.
	 */
	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			final EditText editText = (EditText) v;
			if (hasFocus) {
				editText.setTag(editText.getHint().toString());
				editText.setHint("");
				final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				Timer timer = new Timer();
				timer.schedule(
						new TimerTask() {
							@Override
							public void run() {
								imm.showSoftInput(editText, 0);
							}
						}, 200
				);
			} else {
				editText.setHint(editText.getTag().toString());
			}
		}
	};

	/**
	 * Updates the "n/20" counter for the brief and turns it red when the text is exactly 20
	 * characters long.
	 */
	TextWatcher briefWatcher = new TextWatcher() {
		private CharSequence text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			text = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (text.toString().length() == 20) {
				subDescLengthText.setTextColor(Color.parseColor("#ec4f44"));
			} else {
				subDescLengthText.setTextColor(Color.parseColor("#ddc4a2"));
			}
			subDescLengthText.setText(briefDescEdit.getText().toString().length() + "/" + "20");
		}
	};

	/**
	 * The same counter logic for the mod name, with a limit of 20.
	 */
	TextWatcher nameWatcher = new TextWatcher() {
		private CharSequence text;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			text = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (text.toString().length() == 20) {
				modeNameLengthText.setTextColor(Color.parseColor("#ec4f44"));
			} else {
				modeNameLengthText.setTextColor(Color.parseColor("#ddc4a2"));
			}
			modeNameLengthText.setText(modeNameEdit.getText().toString().length() + "/"+"20");
		}
	};
	/**
	 * The same counter logic for the long description, with a limit of 300.
	 */
	TextWatcher descWatcher = new TextWatcher() {
		private CharSequence text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			text = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (text.toString().length() == 300) {
				descLengthText.setTextColor(Color.parseColor("#ec4f44"));
			} else {
				descLengthText.setTextColor(Color.parseColor("#ddc4a2"));
			}
			descLengthText.setText( mapDescEdit.getText().toString().length() + "/" + "300");
		}
	};

	/**
	 * One item per slot in selectedPaths. Position 0 shows the cover flag, "-2" shows an inert
	 * placeholder, "-1" opens the picker, and a real path shows the image with a preview tap and a
	 * remove button.
	 */
	private class SelectedImageAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ImageViewHolder) holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemView(parent, viewType);
		}

		public ImageViewHolder createItemView(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_contribute_recycleview, parent, false);
			return new ImageViewHolder(view);
		}

		public void bindItem(ImageViewHolder holder, final int position) {
			String path = selectedPaths.get(position);
			if (position == 0) {
				holder.coverFlag.setVisibility(View.VISIBLE);
			} else {
				holder.coverFlag.setVisibility(View.GONE);
			}
			if (path.equals("-2")) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.contribute_cover_line_tmp);
				holder.removeButton.setVisibility(View.GONE);
			} else if (path.equals("-1")) {
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setImageResource(R.drawable.contribute_cover_line);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openImagePicker();
					}
				});
				holder.removeButton.setVisibility(View.GONE);
			} else {
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// http paths are loaded remotely and get neither a preview tap nor a remove
				// button.
				if (path.startsWith("http")) {
					ImageLoader.displayImage(getActivity(), path, holder.image);
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A bounds-only decode reads the dimensions without allocating the bitmap. A
					// failed decode leaves them non-positive, so no image or preview tap is set,
					// but the remove button still appears.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					int width = options.outWidth;
					int size = options.outHeight;
					if (width > 0 && size > 0) {
						// The thumbnail is 100dp on one side, and the other side keeps the aspect
						// ratio. For example, with 100dp at 300px and a 1600x900 image, size =
						// 300*1600/900 = 533.
						width = DisplayUtil.dip2px(context, 100);
						size = (int) (width * ((float) options.outWidth / options.outHeight));
						ImageLoader.displayFileFlagged(getActivity(), new File(path), holder.image, size, width, true, null);
						holder.image.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								previewImage(position);
							}
						});
					}
					holder.removeButton.setVisibility(View.VISIBLE);
					holder.removeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removing a slot shifts the later ones forward, and a new placeholder
							// is added at the end to keep five slots.
							selectedPaths.remove(position);
							fillSelectedSlots();
							picAdapter.notifyDataSetChanged();
							updateImageCount();
						}
					});
				}
			}
		}

		@Override
		public int getItemCount() {
			return selectedPaths == null ? 0 : selectedPaths.size();
		}

	}

	/**
	 * Holds the image, remove button and cover flag of one strip item, looked up once when the
	 * item view is created.
	 */
	private class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public ImageButton removeButton;
		public ImageView coverFlag;

		public ImageViewHolder(View itemView) {
			super(itemView);
			if (itemView != null) {
				image = (ImageView) itemView.findViewById(R.id.image);
				removeButton = (ImageButton) itemView.findViewById(R.id.btn_remove);
				coverFlag = (ImageView) itemView.findViewById(R.id.cover_image_flag);
			}
		}
	}
}
