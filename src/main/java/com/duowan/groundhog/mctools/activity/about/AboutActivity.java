/*
 * Builds the about screen entirely in code: a vertical, centred white column holding the launcher
 * icon, the application label and the version line. All sizes derive from one padding unit of
 * 24dp.
 */
package com.duowan.groundhog.mctools.activity.about;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

/**
 * 关于：应用图标、名称和版本号。
 */
public class AboutActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 24dp unit in pixels, for example 48 px at a density of 2. The icon is three units
        // square, so 144 px there, and the top padding is two units.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad * 2, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_launcher);
        root.addView(icon, new LinearLayout.LayoutParams(pad * 3, pad * 3));

        TextView name = new TextView(this);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        name.setTextColor(Color.BLACK);
        name.setPadding(0, pad / 2, 0, 0);
        root.addView(name);

        TextView version = new TextView(this);
        version.setTextColor(Color.GRAY);
        version.setText("版本 " + versionName());
        root.addView(version);

        setContentView(root);
        setTitleText("关于");
    }

    /**
     * Yields a blank version when the package has no version name or the lookup fails, so the
     * screen still opens with an empty version after the label.
     */
    private String versionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
