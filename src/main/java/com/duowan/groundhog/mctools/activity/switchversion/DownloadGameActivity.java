/*
 * Screen that shows the game download panel: it hands its window's root view to DownloadGameView,
 * which binds all the widgets, and passes each resume on to that view.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class DownloadGameActivity extends BaseActionBarActivity {
    DownloadGameView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_game_activity);
        setTitleText("查看游戏版本");
        gameView = new DownloadGameView(this, getWindow().getDecorView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameView.onResume();
    }
}
