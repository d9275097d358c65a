/*
 * Hosts a ContributeListFragment for the user id from the starting intent, titled with the user's
 * name.
 */
package com.duowan.groundhog.mctools.activity.user.contribute;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class UserContributeActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seed_layout_activity);
        
        // userId falls back to -1 when the extra is missing; a missing userName is formatted into
        // the title as "null".
        long userId = getIntent().getLongExtra("userId", -1);
        String userName = getIntent().getStringExtra("userName");
        
        setTitleText(String.format(getString(R.string.usercontribute_title), userName));
        
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment, new ContributeListFragment(userId))
        .commit();
    }
    
}
