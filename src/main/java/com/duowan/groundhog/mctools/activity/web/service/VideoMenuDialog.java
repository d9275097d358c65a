package com.duowan.groundhog.mctools.activity.web.service;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;

/**
 * 录制视频的操作菜单：显示视频名、大小和清晰度，提供删除、重命名、导出，点击回调按钮的 id
 * （R.id.btn_delt / btn_rename / btn_export）。
 */
public class VideoMenuDialog extends Dialog implements View.OnClickListener {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int menuId);
    }

    private OnMenuItemClickListener listener;
    private TextView titleView;
    private TextView infoView;

    public VideoMenuDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView);
        infoView = new TextView(context);
        infoView.setTextColor(Color.GRAY);
        infoView.setPadding(0, 0, 0, pad / 2);
        root.addView(infoView);
        addButton(root, R.id.btn_delt, "删除");
        addButton(root, R.id.btn_rename, "重命名");
        addButton(root, R.id.btn_export, "导出");
        setContentView(root);
        applyInfo();
    }

    private void addButton(LinearLayout root, int id, String text) {
        Button button = new Button(getContext());
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(this);
        root.addView(button);
    }

    private String title;
    private String info;

    public void setInfo(String title, String size, String hd) {
        this.title = title;
        this.info = (size == null ? "" : size) + (hd == null ? "" : "  " + hd);
        applyInfo();
    }

    private void applyInfo() {
        if (titleView != null) {
            titleView.setText(title);
            infoView.setText(info);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMenuItemClick(v.getId());
        }
    }
}
