/*
 * Builds the whole form in code: a radio group of reasons, a remark field, a hidden preview image,
 * a pick button, then cancel and submit buttons sharing one row. pickImage starts the chooser from
 * the host activity with request code 0, and the host must forward the chooser's result bundle to
 * onPhotosChosen. onPhotosChosen sets imagePath and the preview. submit reads imagePath, the
 * trimmed remark and the checked radio id, so these fields are the only state the steps share.
 */
package com.duowan.groundhog.mctools.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.duowan.groundhog.mctools.activity.mycontribute.imagechoose.ImgFileListActivity;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;

/**
 * Report form for a downloaded resource: a reason, a remark and an optional screenshot. The
 * screenshot is picked in ImgFileListActivity, started for result by the host activity, which
 * hands the result back through onPhotosChosen. Submitting calls the listener with the image
 * path (null without one), the remark and the reason's type.
 */
public class ReportResourceDialog extends Dialog {

    /**
     * Order matters: a reason's position plus one becomes its radio button id and the reportType
     * sent on submit, so the fifth entry reports 5, and reordering the array changes what each
     * reason reports.
     */
    private static final String[] REASONS = {"资源无法使用", "与描述不符", "色情低俗", "侵权或抄袭", "其他"};

    private final Activity activity;
    private final OnReportListener listener;
    private final RadioGroup reasonGroup;
    private final EditText remarkEdit;
    private final ImageView imageView;
    /**
     * Null means no screenshot; only onPhotosChosen changes it.
     */
    private String imagePath;

    public ReportResourceDialog(Activity activity, Context context, OnReportListener listener) {
        super(context);
        this.activity = activity;
        this.listener = listener;
        setTitle("举报");
        setCanceledOnTouchOutside(false);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);

        reasonGroup = new RadioGroup(context);
        for (int i = 0; i < REASONS.length; i++) {
            RadioButton rb = new RadioButton(context);
            // Ids start at 1 so that they match the reportType numbering stated on
            // OnReportListener.
            rb.setId(i + 1);
            rb.setText(REASONS[i]);
            reasonGroup.addView(rb);
        }
        // Preselects the first reason, so submit gets a reason id even if the user never taps one.
        reasonGroup.check(1);
        content.addView(reasonGroup);

        remarkEdit = new EditText(context);
        remarkEdit.setHint("请输入举报理由");
        remarkEdit.setMinLines(2);
        content.addView(remarkEdit);

        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(dp(120));
        // Hidden until onPhotosChosen receives a path, and hidden again when a later pick comes
        // back empty.
        imageView.setVisibility(View.GONE);
        content.addView(imageView);

        Button pickButton = new Button(context);
        pickButton.setText("添加截图");
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        content.addView(pickButton);

        LinearLayout buttons = new LinearLayout(context);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button submitButton = new Button(context);
        submitButton.setText("举报");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Zero width with weight 1 splits the row evenly between the two buttons; the submit
        // button gets a copy of the params, not the same object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(cancelButton, lp);
        buttons.addView(submitButton, new LinearLayout.LayoutParams(lp));
        content.addView(buttons);
        setContentView(content);
    }

    /**
     * Converts dp to pixels for the current screen, for example 16 dp at density 2.0 gives 32 px;
     * the cast drops any fraction.
     */
    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private void pickImage() {
        Intent intent = new Intent(activity, ImgFileListActivity.class);
        Bundle bundle = new Bundle();
        ArrayList<String> selected = new ArrayList<String>();
        // The current screenshot, if any, goes in as the preselected entry; with none the list is
        // sent empty.
        if (imagePath != null) {
            selected.add(imagePath);
        }
        bundle.putStringArrayList("filelist", selected);
        intent.putExtra("filelist", bundle);
        // Caps the pick at one image, matching onPhotosChosen, which keeps only the first path.
        intent.putExtra("pickNum", 1);
        // The result arrives in the host activity's onActivityResult, not in this dialog, so the
        // host must match request code 0 and call onPhotosChosen.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Takes the first picked image of the "filelist" bundle; an empty pick removes the image.
     */
    public void onPhotosChosen(Bundle bundle) {
        ArrayList<String> files = bundle == null ? null : bundle.getStringArrayList("filelist");
        // A null bundle, a missing list or an empty list all clear the screenshot; otherwise only
        // the first path is used.
        imagePath = files == null || files.isEmpty() ? null : files.get(0);
        if (imagePath == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, for example 1080x1920 becomes 270x480, a
        // sixteenth of the pixels, which is enough for a preview at most 120 dp high.
        options.inSampleSize = 4;
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, options));
        imageView.setVisibility(View.VISIBLE);
    }

    private void submit() {
        String remark = remarkEdit.getText().toString().trim();
        // A blank or whitespace-only remark stops submission with a toast and leaves the dialog
        // open.
        if (remark.length() == 0) {
            ToastUtil.showToast(getContext().getApplicationContext(), "请输入举报理由");
            return;
        }
        // The dialog closes before the listener runs; with no listener, submitting only closes it.
        dismiss();
        if (listener != null) {
            // reportType is the checked radio id, for example the fourth reason gives 4.
            listener.onReport(imagePath, remark, reasonGroup.getCheckedRadioButtonId());
        }
    }

    public interface OnReportListener {
        /**
         * reportType is the reason's number, from 1.
         */
        void onReport(String imagePath, String remark, int reportType);
    }
}
