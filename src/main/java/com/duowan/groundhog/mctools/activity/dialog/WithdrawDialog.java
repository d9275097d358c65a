/*
 * Confirmation dialog whose message is a string resource formatted with contributeCount. OK calls
 * the listener's onRepeal and then dismisses. Cancel, the back key or a touch outside only
 * dismiss.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.util.DisplayUtil;

public class WithdrawDialog extends Dialog {

	private Context context;

	private int contributeCount;
	private OnRepealListener listener;

	public WithdrawDialog(Context context, int contributeCount, OnRepealListener listener) {
		super(context, R.style.loading_dialog);
		this.context = context;
		this.contributeCount = contributeCount;
		this.setContentView(R.layout.dialog_repeal_contribute_confirm);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		this.listener = listener;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (DisplayUtil.getScreenWidth(context) * 0.85f);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
		initViews();
	}

	/**
	 * Builds the dialog with a Callback, the listener type the contribution screen passes.
	 */
	public WithdrawDialog(Context context, int contributeCount, final Callback callback) {
		// Wraps the Callback in an OnRepealListener so both constructors share one setup; the
		// callback is invoked only when OK is clicked.
		this(context, contributeCount, new OnRepealListener() {
			@Override
			public void onRepeal() {
				callback.onConfirm();
			}
		});
	}

	public void initViews() {
		findViewById(R.id.ok).setOnClickListener(clickListener);
		findViewById(R.id.cancel).setOnClickListener(clickListener);

		TextView msg = (TextView) findViewById(R.id.dialog_content);
		msg.setText(context.getString(R.string.contribute_repeal_dialog_content, contributeCount));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only OK reaches the listener; the other button closes the dialog without a callback.
			if (v.getId() == R.id.ok) {
				listener.onRepeal();
			}
			dismiss();
		}
	};

	public interface OnRepealListener {
		void onRepeal();
	}

	public interface Callback {
		void onConfirm();
	}

}
