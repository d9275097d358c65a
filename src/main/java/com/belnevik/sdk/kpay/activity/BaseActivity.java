/*
 * Base for the SDK screens: setupBase colours the header and sets the back icon from
 * KPaySDK.getUi(), and caches the title view so that later setTitle calls also write into the
 * custom header.
 */
package com.belnevik.sdk.kpay.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.R;

/**
 * SDK 界面的基类：标题栏（返回键、标题）按 KPayUi 的设置显示
 */
public class BaseActivity extends Activity {
    private TextView titleView;

    /**
     * Must run after the content view is set, because it looks the views up by id; any of the
     * three views may be absent and is then skipped.
     */
    protected void setupBase() {
        View header = findViewById(R.id.header);
        if (header != null) {
            header.setBackgroundColor(KPaySDK.getUi().getActionBarBackgroundColor());
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        if (back != null) {
            back.setImageResource(KPaySDK.getUi().getBackIconResourceId());
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        titleView = (TextView) findViewById(R.id.title);
    }

    /**
     * Until setupBase has found a title view, only the activity's own title changes.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
