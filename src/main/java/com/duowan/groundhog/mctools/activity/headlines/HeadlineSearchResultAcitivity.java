/*
 * Hosts a HeadlinesListFragment2 in a bare activity. It inflates the fragment layout, makes the
 * container visible and adds a new fragment instance each time onCreate runs.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.os.Bundle;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class HeadlineSearchResultAcitivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, new HeadlinesListFragment2()).commit();
    }
}
