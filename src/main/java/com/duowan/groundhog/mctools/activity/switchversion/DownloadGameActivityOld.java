/*
 * Older version screen built on GameDownloadView over the window's root view. Which constructor is
 * used depends on whether the distribution channel is "googleplay", and each resume asks the view
 * to refresh its version text.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.util.NetToolUtil;

public class DownloadGameActivityOld extends BaseActionBarActivity {
    GameDownloadView downloadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_game_activity_old);
        setTitleText(getResources().getString(R.string.version_switch));
        // The null check comes first so an unset channel falls through to the else branch instead
        // of throwing.
        if (NetToolUtil.channel != null && NetToolUtil.channel.equals("googleplay")) {
            this.downloadView = new GameDownloadView(this, getWindow().getDecorView(), true, true);
        } else {
            this.downloadView = new GameDownloadView(this, getWindow().getDecorView(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.downloadView.updateVersionText();
    }
}
