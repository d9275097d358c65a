/*
 * Reads the search text and title from the launching intent, shows the title, and adds a
 * NetSearchListFragment built from the search text, with null as its second argument, into the
 * fragment container.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class NetSearchListActivity extends BaseActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.net_search_list_activity);
        int typeId=getIntent().getIntExtra("typeId", -1);
        String searchContent=getIntent().getStringExtra("searchContent");
        String title=getIntent().getStringExtra("title");
        this.setTitleText(title);
        NetSearchListFragment fragment=new NetSearchListFragment(searchContent,null);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment,fragment).commit();
        
    }
    
}
