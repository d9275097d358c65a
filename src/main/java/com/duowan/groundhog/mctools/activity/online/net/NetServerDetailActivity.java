/*
 * Shows a NetServerDetailFragment for the "detailId" string extra in the container layout, with
 * the action bar title set to empty text.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.content.Context;
import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class NetServerDetailActivity extends BaseActionBarActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.detail_fragment);
        context = this;
       String title= this.getIntent().getStringExtra("title");
       this.setTitleText("");
       String id= this.getIntent().getStringExtra("detailId");
       NetServerDetailFragment fragment=new NetServerDetailFragment(id);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

}
