/*
 * Hosts the signed-in user's works in a PersonalWorksFragment beneath a custom action bar with
 * back and publish buttons. openPublish is a static entry that the publish button calls. It checks
 * the permission to contribute and routes to the guide until the guide has been read.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.mycontribute.ContributeHelper;
import com.duowan.groundhog.mctools.activity.mycontribute.GuideMeActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.MyContributeActivity;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.ToastUtil;
import com.umeng.message.PushAgent;

public class MyWorksActivity extends AppCompatActivity {

    private PersonalWorksFragment worksFragment;

    /**
     * Users who cannot contribute get a toast with the auth tip, passed 3000 as its duration.
     * Other users go to MyContributeActivity once the guide is read, and to GuideMeActivity before
     * that.
     */
    public static void openPublish(Context mContext) {
        if(MyApplication.getInstance().canContribute()){
            Intent intent = null;
            if(ContributeHelper.isGuideRead(mContext)){
                intent = new Intent(mContext, MyContributeActivity.class);
                mContext.startActivity(intent);
            }
            else {
                intent = new Intent(mContext, GuideMeActivity.class);
                mContext.startActivity(intent);
            }
        } else {
            ToastUtil.showToast(mContext.getApplicationContext(),mContext.getResources().getString(R.string.contribute_auth_tips),3000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the match-parent, centred layout parameters are passed
        // separately to setCustomView.
        View customActionBarV = inflater.inflate(R.layout.action_bar_my_works, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        customActionBarV.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWorksActivity.this.finish();
            }
        });
        customActionBarV.findViewById(R.id.btn_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsUtil.onEvent(MyWorksActivity.this, "mywork_click_publish", null);
                MyWorksActivity.openPublish(MyWorksActivity.this);
            }
        });
        actionBar.setCustomView(customActionBarV, layoutParams);
        // Turning off home-as-up, the title and the home icon while enabling the custom view
        // leaves only the inflated bar visible.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        //去掉图标
        actionBar.setDisplayShowHomeEnabled(false);

        setContentView(R.layout.my_works_layout);
        // The fragment gets the signed-in user's id through its constructor, so this screen always
        // shows the user's own works.
        worksFragment = new PersonalWorksFragment(((MyApplication)getApplication()).getSsoUserId());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the container before adding this one.
        ft.replace(R.id.my_works_fragment, worksFragment);
        ft.commit();

        //统计应用启动数据
        PushAgent.getInstance(this).onAppStart();
    }
}
