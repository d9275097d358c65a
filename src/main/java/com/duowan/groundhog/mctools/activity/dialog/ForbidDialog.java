/*
 * Mutes a user's comments for a chosen number of days, with a reason. The constructor builds the
 * layout and a grid of reason check boxes from the given array; checking a box puts its text into
 * the reason field ahead of any typed text. reset sets the target and user ids and unchecks every
 * box; without it both ids stay 0. Confirm sends targetId, userId, forbidDays and the field text
 * to the cache store's forbidComments and closes the dialog at once. The server's result code
 * reaches OnForbidListener only when the request succeeds and the activity is not finishing.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.core.callback.ValueCallback2;
import com.selbezo.model.entity.cloud.BaseRespone;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;

public class ForbidDialog extends Dialog {
    private Activity activity;

    private RadioGroup daysGroup;
    private RadioButton oneDayRadio;
    private RadioButton threeDayRadio;
    private RadioButton fiveDayRadio;
    private RadioButton sevenDayRadio;
    private LinearLayout forbidLayout;
    private TextView tipsText;
    private EditText reasonEdit;
    private Button confirmButton;
    private Button cancelButton;

    private String[] reasons;

    /**
     * The checked reasons joined in the order they were checked, each followed by ";", forming the
     * front part of the reason field text.
     */
    private String selectedReasons;

    private OnForbidListener listener;
    /**
     * Whatever the field holds besides selectedReasons; recomputed on every check box change.
     */
    private String customReason = "";
    /**
     * Stays 1 until a radio button is picked; reset does not restore it.
     */
    private int forbidDays = 1;

    private long userId;

    private long targetId;

    public ForbidDialog(Activity context, String[] reasons, OnForbidListener listener) {
        super(context, R.style.loading_dialog);
        this.activity = context;
        this.reasons = reasons;
        this.listener = listener;
        this.setContentView(R.layout.dialog_report_forbid);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (DisplayUtil.getScreenWidth(context) * 0.85f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        initViews();
    }

    public void initViews() {
        oneDayRadio = (RadioButton) findViewById(R.id.rb_one_day);
        threeDayRadio = (RadioButton) findViewById(R.id.rb_three_day);
        fiveDayRadio = (RadioButton) findViewById(R.id.rb_five_day);
        sevenDayRadio = (RadioButton) findViewById(R.id.rb_seven_day);
        forbidLayout = (LinearLayout) findViewById(R.id.ly_forbid);
        tipsText = (TextView) findViewById(R.id.tv_edtips);

        reasonEdit = (EditText) findViewById(R.id.ed_reason);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancla);

        daysGroup = (RadioGroup) findViewById(R.id.rg_days);

        reasonEdit.addTextChangedListener(textWatcher);
        // reasonEdit shares clickListener, but its id matches no case there, so clicks on it do
        // nothing.
        reasonEdit.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        daysGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    RadioButton radioButton = (RadioButton) findViewById(checkedId);
                    // Each radio button's tag holds its day count; a missing or non-numeric tag is
                    // caught and leaves forbidDays unchanged.
                    forbidDays = Integer.valueOf(radioButton.getTag().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            if (reasons != null) {
                selectedReasons = "";
                forbidLayout.removeAllViews();
                LinearLayout layParent = null;
                // All check boxes share this one LayoutParams instance; width 0 with weight 1
                // splits each row into equal thirds.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                int index = 0;
                // three reason check boxes per row
                for (String reason : reasons) {
                    // A new horizontal row starts at indexes 0, 3, 6 and so on; seven reasons give
                    // rows of 3, 3 and 1.
                    if (index % 3 == 0) {
                        layParent = new LinearLayout(activity);
                        layParent.setOrientation(LinearLayout.HORIZONTAL);
                        forbidLayout.addView(layParent);
                    }
                    param.width = 0;
                    param.weight = 1;
                    CheckBox checkBox = new CheckBox(activity);
                    checkBox.setBackground(null);
                    checkBox.setButtonDrawable(R.drawable.choose_button);
                    checkBox.setCompoundDrawablePadding(3);
                    checkBox.setText(reason);
                    checkBox.setTextSize(14);
                    checkBox.setTextColor(activity.getResources().getColor(R.color.dark_orange));
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            String active = buttonView.getText().toString() + ";";
                            // customReason is taken with the old selectedReasons, before they
                            // change. Example: with Spam checked and the field "Spam;abc",
                            // checking Abuse gives "Spam;Abuse;abc"; unchecking Spam then strips
                            // "Spam;Abuse;" to get "abc" and writes "Abuse;abc".
                            customReason = reasonEdit.getText().toString().replace(selectedReasons, "");
                            if (isChecked) {
                                selectedReasons += active;
                            } else {
                                selectedReasons = selectedReasons.replace(active, "");
                            }
                            reasonEdit.setText(selectedReasons + customReason);
                            // Setting the text moves the cursor, so it is put back at the end for
                            // further typing.
                            reasonEdit.setSelection(reasonEdit.getText().length());
                        }
                    });
                    checkBox.setLayoutParams(param);
                    if (layParent != null) {
                        layParent.addView(checkBox);
                    }
                    index++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reset(long targetId, long userId) {
        try {
            this.userId = userId;
            this.targetId = targetId;
            // The casts rely on the structure built in initViews, where each child is a row
            // LinearLayout holding only CheckBoxes.
            int count = forbidLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                LinearLayout layParent = (LinearLayout) forbidLayout.getChildAt(i);
                int chCount = layParent.getChildCount();
                for (int k = 0; k < chCount; k++) {
                    CheckBox checkBox = (CheckBox) layParent.getChildAt(k);
                    // Unchecking fires each box's listener, which removes its reason from the
                    // field; typed text and forbidDays are kept.
                    checkBox.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    TextWatcher textWatcher = new TextWatcher() {

        // Filled by onTextChanged, which runs before afterTextChanged, so it holds the current
        // text there.
        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            tipsText.setText(reasonEdit.getText().toString().length() + "/50");
            // The counter switches to the highlight color only when the text is exactly 50
            // characters long.
            if (lastText.toString().length() == 50) {
                tipsText.setTextColor(Color.parseColor("#ec4f44"));
            } else {
                tipsText.setTextColor(Color.parseColor("#ddc4a2"));
            }
            tipsText.setText(reasonEdit.getText().toString().length() + "/50");
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    // When no box is checked and nothing is typed, the field is empty and a toast
                    // blocks the request.
                    if (StringUtil.isEmpty(reasonEdit.getText().toString())) {
                        ToastUtil.showToast(activity.getApplicationContext(), "请选择禁言的原因");
                    } else {
                        // The dialog is dismissed right after the request is sent, without waiting
                        // for the callbacks, which use only the activity and the listener.
                        ServiceRegistry.getCacheStore().forbidComments(targetId, userId, forbidDays,
                                reasonEdit.getText().toString(), new ValueCallback2<BaseRespone>() {

                            @Override
                            public void onSuccess2(BaseRespone baseRespone) {
                                // The result is ignored once the activity is finishing. The
                                // request outcome is then neither passed to the listener nor shown
                                // as a toast.
                                if (activity.isFinishing()) {
                                    return;
                                }
                                // A null response produces neither a listener call nor a toast.
                                if (baseRespone != null) {
                                    if (listener != null) {
                                        listener.onForbidResult(baseRespone.getCode());
                                    }
                                    if (baseRespone.getCode() == 200) {
                                        ToastUtil.showToast(activity.getApplicationContext(), "禁言成功");
                                    } else {
                                        if (!StringUtil.isEmpty(baseRespone.getMsg())) {
                                            ToastUtil.showToast(activity.getApplicationContext(), baseRespone.getMsg());
                                        }
                                    }
                                }

                            }

                            @Override
                            public boolean isCancelled() {
                                return false;
                            }

                            @Override
                            public void onFailure(int errorCode, String errMessage) {
                                // A failure only shows a toast, and only when there is a message;
                                // the listener is not told.
                                if (!StringUtil.isEmpty(errMessage)) {
                                    ToastUtil.showToast(activity.getApplicationContext(), errMessage);
                                }
                            }
                        });
                        dismiss();
                    }
                    break;
                case R.id.btn_cancla:
                    dismiss();
                    break;
            }
        }
    };

    public interface OnForbidListener {
        void onForbidResult(int resultCode);
    }

}
