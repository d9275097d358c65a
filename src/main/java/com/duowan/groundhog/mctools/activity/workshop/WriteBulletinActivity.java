/*
 * Lets the user write a workshop bulletin with a title, content and a pin-to-top checkbox, and
 * submits it through the update-checker service for the workshopId taken from the launching
 * intent. Input filters cap the title at 20 and the content at 2000 characters while typing.
 * publish checks the title and the blank-line-collapsed content again for minimum and maximum
 * lengths. canPublish blocks repeated submissions until a callback or the no-network branch clears
 * it. A successful response sets RESULT_OK and finishes the activity.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

public class WriteBulletinActivity extends AppCompatActivity {
	/**
	 * Set to null in onDestroy. The network callbacks check it and skip UI work once the activity
	 * is gone.
	 */
	private Context context;
	private TextView publishProgress;
	/**
	 * Is 0 when the intent carries no workshopId extra.
	 */
	private long workshopId;
	private EditText titleEdit;
	private EditText contentEdit;
	private CheckBox topCheckBox;
	private boolean canPublish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		workshopId = getIntent().getLongExtra("workshopId", 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_bulletin_layout);
		initViews();
		showKeyboard();
		PushAgent.getInstance(this).onAppStart();	
	}

	@Override
	public void onDestroy() {
		context = null;
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only receives touches that no child view consumed, so tapping empty space
		// hides the keyboard.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideKeyboard();
			break;
		}
		return super.onTouchEvent(event);
	}

	private void initViews() {
		final ActionBar actionBar = getSupportActionBar();
		// The custom action-bar view fills the bar, and the default title and home views are
		// turned off so only the custom view shows.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View ablayout = LayoutInflater.from(this).inflate(R.layout.action_bar_write_bulletion, null);
		ablayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				finish();
			}
		});
		actionBar.setCustomView(ablayout, layout);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		publishProgress = (TextView) findViewById(R.id.publish_progress);
		titleEdit = (EditText) findViewById(R.id.edt_title);
		contentEdit = (EditText) findViewById(R.id.edt_content);
		topCheckBox = (CheckBox) findViewById(R.id.chk_top);
		titleEdit.setFilters(new InputFilter[]{new LengthLimitFilter(this, 20, "标题不能大于20个字")});
		contentEdit.setFilters(new InputFilter[]{new LengthLimitFilter(this, 2000, "内容不能大于2000个字")});
		
		findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				publish();
			}
		});
	}

	private void hideKeyboard() {
		// With no focused view or no window token, there is no keyboard to hide.
		if (getCurrentFocus() == null || getCurrentFocus().getWindowToken() == null) {
			return;
		}
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 显示键盘
	 */
	public void showKeyboard() {
		// Focuses the title if it is visible, otherwise the content field.
		EditText editText = titleEdit.getVisibility() == View.VISIBLE ? titleEdit : contentEdit;
		final EditText target = editText;
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		// The keyboard request runs once on a Timer thread 200 ms later, giving the newly focused
		// field time to be shown first.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(target, 0);
			}
		}, 200);
	}

	private void publish() {
		// A submission is already in flight, so the request is refused instead of sending a second
		// one.
		if (!canPublish) {
			ToastUtil.showToast(context, "正在发布中，请稍候...");
			return;
		}
		String title = titleEdit.getText().toString();
		if (StringUtil.isEmpty(title)) {
			ToastUtil.showToast(this, "请输入标题");
			return;
		}
		// Lengths are counted in UTF-16 chars, so a character outside the BMP, such as many emoji,
		// counts as 2.
		if (title.length() < 5) {
			ToastUtil.showToast(this, "标题不能少于5个字");
			return;
		}
		if (title.length() > 20) {
			ToastUtil.showToast(this, "标题不能大于20个字");
			return;
		}
		String content = contentEdit.getText().toString();
		// Blank lines are collapsed before the checks, so padding with empty lines cannot reach
		// the 10-character minimum.
		content = ContributeHelper.collapseBlankLines(content);
		if (StringUtil.isEmpty(content)) {
			ToastUtil.showToast(this, "请输入内容");
			return;
		}
		if (content.length() < 10) {
			ToastUtil.showToast(this, "内容不能少于10个字");
			return;
		}
		if (content.length() > 2000) {
			ToastUtil.showToast(this, "内容不能大于2000个字");
			return;
		}
		// Both callbacks, and the no-network branch, set this back to true and hide the progress
		// view.
		canPublish = false;
		hideKeyboard();
		publishProgress.setVisibility(View.VISIBLE);

		if (NetToolUtil.isNetworkAvailable(this)) {
			// The pin flag is sent as 1 when checked and 0 otherwise.
			ServiceRegistry.getUpdateChecker().submitForm(workshopId, title, content, topCheckBox.isChecked() ? 1 : 0, new ValueCallback2<ApiResponse>() {

				@Override
				public boolean isCancelled() {
					// The request counts as cancelled once the activity is finishing.
					return isFinishing();
				}

				@Override
				public void onSuccess2(ApiResponse result) {
					if (context == null) {
						return;
					}
					canPublish = true;
					publishProgress.setVisibility(View.GONE);
					// The server message is shown whether or not the call succeeded. Only success
					// closes the screen, so the user can edit and try again.
					if (result != null) {
						if (result.getMsg() != null) {
							ToastUtil.showToast(context, result.getMsg());
						}
						if (result.isSuccess()) {
							setResult(RESULT_OK);
							finish();
						}
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					if (context == null) {
						return;
					}
					canPublish = true;
					publishProgress.setVisibility(View.GONE);
					ToastUtil.showToast(context, errorMsg);
				}
			});
		} else {
			canPublish = true;
			publishProgress.setVisibility(View.GONE);
			// The application context is used here for the toast.
			ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
		}
	}

	/**
	 * Trims typed or pasted text so the field never holds more than maxLength chars, and shows the
	 * message whenever input is cut or refused.
	 */
	private class LengthLimitFilter implements InputFilter {

		private Context context;
		private int maxLength;
		private String message;

		public LengthLimitFilter(Context context, int maxLength, String message) {
			this.context = context;
			this.maxLength = maxLength;
			this.message = message;
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// keep is the room left once the replaced range dend-dstart is removed. With maxLength
			// 20, 18 chars present and nothing selected, pasting 5 chars gives keep 2, so only the
			// first 2 are inserted and the toast shows.
			int keep = maxLength - (dest.length() - (dend - dstart));
			if (keep <= 0) {// 已满
				showToast();
				// Returning an empty string rejects the whole insertion.
				return "";
			} else if (keep >= end - start) {// 可添加全部字符
				// Returning null accepts the input unchanged.
				return null;
			} else {// 添加部分字符
				end = start + keep;
				char lastChar = source.charAt(end - 1);
				// If the cut would end right after a high surrogate, that char is dropped so a
				// surrogate pair is not split. With keep 1 and an emoji of 2 chars, end falls back
				// to start and the input is refused.
				if (Character.isHighSurrogate(lastChar)) {
					end--;
					if (end == start) {
						showToast();
						return "";
					}
				}
				showToast();
				return source.subSequence(start, end);
			}
		}

		private void showToast() {
			ToastUtil.showToast(context, message);
		}

	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the default back handling closes the screen.
		hideKeyboard();
		super.onBackPressed();
	}

}
