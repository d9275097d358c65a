/*
 * Bottom-anchored menu dialog for a texture resource, with introduce, sort and delete buttons. It
 * shows a title and one info line, and passes every tap to a single OnMenuClickListener as the
 * tapped view's id. The constructor sets the layout and window, then calls initViews, whose fields
 * the setters rely on. On the China game install type, the sort button and the introduce divider
 * start hidden.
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
public class TextureMenuDialog extends Dialog {
	private Context context;
	private TextView titleText;
	private TextView sizeText;
	private Button introduceButton, sortButton,  deleteButton;
	private OnMenuClickListener callback;

	/**
	 * The callback starts null and must be set with setCallback before any button is tapped.
	 */
	public TextureMenuDialog(Context context) {
		this(context, null);
	}

	public TextureMenuDialog(Context context, OnMenuClickListener callback) {
		super(context, R.style.Translucent_dialog);
		this.context = context;
		setContentView(R.layout.texture_menue_layout);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.callback = callback;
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
	 * A positive size replaces the time text; with zero size and an empty time the line stays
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
		sortButton = (Button) findViewById(R.id.btn_sort);
		deleteButton = (Button) findViewById(R.id.btn_delt);
		introduceButton.setOnClickListener(clickListener);
		sortButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		if (GameInstallUtil.getInstallGameType() == InstallGameTypeEnums.ChinaGame.getCode()) {
			sortButton.setVisibility(View.GONE);
			findViewById(R.id.introduce_line).setVisibility(View.GONE);
		}
	}
	/**
	 * Sends the tapped button's view id, so callers match it against R.id.btn_introduce, btn_sort
	 * or btn_delt.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			callback.onMenuItemClick(v.getId());
		}
	};
}
