/*
 * Bottom-anchored menu dialog for a skin resource. It shows a title and one info line, and passes
 * every button tap to a single OnMenuClickListener as the tapped view's id. The constructor sets
 * the layout and window, then calls initViews, which must run before any setter because the
 * setters use the button fields it fills. On the China game install type, the preview, export and
 * model buttons start hidden, and setReviewMode leaves them that way.
 */
package com.duowan.groundhog.mctools.activity.myresource;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.core.prefs.GameInstallUtil;
import com.selbezo.model.enums.InstallGameTypeEnums;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.util.StringUtil;

/**
 * 我的资源dialog
 * 
 */
public class SkinMenuDialog extends Dialog {
	private Context context;
	private TextView titleText;
	private TextView sizeText;
	private Button introduceButton, previewButton, deleteButton, exportButton, modelButton;

	private OnMenuClickListener callback;

	/**
	 * Leaves the callback null; setCallback must be called before any button is tapped, since
	 * clickListener calls it directly.
	 */
	public SkinMenuDialog(Context context) {
		this(context, null);
	}

	public SkinMenuDialog(Context context, OnMenuClickListener callback) {
		super(context, R.style.Translucent_dialog);
		this.context = context;
		setContentView(R.layout.skin_menue_layout);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.callback = callback;
		// Makes the window a full-width sheet at the screen bottom whose height fits its content,
		// with the menu's own animation style.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.windowAnimations = R.style.res_menue_dialog;
		getWindow().setAttributes(params);
		initViews();
	}

	public void setCallback(OnMenuClickListener callback) {
		this.callback = callback;
	}

	public interface OnMenuClickListener {
		public void onMenuItemClick(int type);
	}

	/**
	 * The divider above the introduce button is shown or hidden with it so no stray line remains.
	 */
	public void setIntroduceVisible(boolean visible) {
		if (visible) {
			introduceButton.setVisibility(View.VISIBLE);
			findViewById(R.id.introduce_line).setVisibility(View.VISIBLE);
		} else {
			introduceButton.setVisibility(View.GONE);
			findViewById(R.id.introduce_line).setVisibility(View.GONE);
		}
	}

	/**
	 * First restores the normal label and shows export and model, then hides them again in review
	 * mode, so calling it with true and then false returns the dialog to its normal state.
	 */
	public void setReviewMode(boolean isInReview){
		if(GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()){
			return;
		}
		introduceButton.setText(R.string.myresource_skin_introduce);
		exportButton.setVisibility(View.VISIBLE);
		modelButton.setVisibility(View.VISIBLE);
		findViewById(R.id.model_line).setVisibility(View.VISIBLE);
		findViewById(R.id.export_line).setVisibility(View.VISIBLE);
		if(isInReview){
			introduceButton.setText(R.string.myresource_review);
			exportButton.setVisibility(View.GONE);
			modelButton.setVisibility(View.GONE);
			findViewById(R.id.model_line).setVisibility(View.GONE);
			findViewById(R.id.export_line).setVisibility(View.GONE);
		}
	}

	/**
	 * The size wins over the time: sizeh 0 with a non-empty createTime shows the time, any
	 * positive size shows the formatted size, and an empty time with zero size leaves the line
	 * blank.
	 */
	public void setFileInfo(String title, String createTime, long sizeh) {
		titleText.setText(title);
		sizeText.setText("");
		if (!StringUtil.isEmpty(createTime)) {
			sizeText.setText(createTime);
		}
		if (sizeh > 0) {
			String size = FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(sizeh));
			sizeText.setText(size);
		}
	}

	public void initViews() {
		titleText = (TextView) findViewById(R.id.title_txt);
		sizeText = (TextView) findViewById(R.id.size);
		introduceButton = (Button) findViewById(R.id.btn_introduce);
		previewButton = (Button) findViewById(R.id.btn_preview);
		deleteButton = (Button) findViewById(R.id.btn_delt);
		exportButton = (Button) findViewById(R.id.btn_export);
		modelButton = (Button) findViewById(R.id.btn_model);
		modelButton.setOnClickListener(clickListener);
		exportButton.setOnClickListener(clickListener);
		introduceButton.setOnClickListener(clickListener);
		previewButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		// The button lines must be hidden along with their buttons to keep the layout clean for
		// this install type.
		if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
			previewButton.setVisibility(View.GONE);
			exportButton.setVisibility(View.GONE);
			modelButton.setVisibility(View.GONE);
			findViewById(R.id.model_line).setVisibility(View.GONE);
			findViewById(R.id.export_line).setVisibility(View.GONE);
			findViewById(R.id.btn_preview).setVisibility(View.GONE);
			findViewById(R.id.introduce_line).setVisibility(View.GONE);
		}
	}
	/**
	 * The view id is passed as the type, so callers compare it with the R.id.btn_* values.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callback.onMenuItemClick(v.getId());
		}
	};
}
