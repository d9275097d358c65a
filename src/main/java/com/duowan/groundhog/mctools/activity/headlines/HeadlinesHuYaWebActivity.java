/*
 * Shows the web page named by the "murl" extra inside a HeadlinesWebFragment. The fragment is
 * built as a child page, with no allowed URL and no view pager.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class HeadlinesHuYaWebActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_fragment);
        setTitleText(getResources().getString(R.string.headline_huya));
        String murl = getIntent().getExtras().getString("murl");
        // On re-creation the fragment manager restores the existing fragment, so returning here
        // avoids adding a second one. The title is still set each time.
        if (savedInstanceState != null) return;
        Fragment articleController = new HeadlinesWebFragment(murl, null, true, null);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.framelayout, articleController).commit();

    }

}
