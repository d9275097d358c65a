/*
 * Feedback hub screen with three clickable entries, all routed to the shared onClick. The network
 * entry records an event and opens a selection dialog whose result is shown in the network label.
 * The feedback entry opens ForumActivity with forumId 7, and the Q&A entry records an event and
 * opens HelperCenterActivity. onCreate also creates a FeedbackAgent and calls sync on it, and sets
 * the network label from the stored operator_selected preference.
 */
package com.duowan.groundhog.mctools.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.community.ForumActivity;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.StatisticsUtil;
import com.umeng.fb.FeedbackAgent;

/**
 *
 * 反馈界面
 *
 *
 */
public class FeedbackActivity extends BaseActionBarActivity implements View.OnClickListener{

    private LinearLayout feedbackLayout;
    private LinearLayout qaLayout;
    private FeedbackAgent feedbackAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feedback_acitivity);
        this.setTitleText("");
        findViewById(R.id.network_modify).setOnClickListener(this);

        feedbackLayout = (LinearLayout) this.findViewById(R.id.feedbackly);
        qaLayout = (LinearLayout) this.findViewById(R.id.qaly);

        feedbackLayout.setOnClickListener(this);
        qaLayout.setOnClickListener(this);
        feedbackAgent = new FeedbackAgent(this);
        feedbackAgent.sync();

        // A stored index from 0 to 3 picks the label text. Any other value keeps des at its
        // initial value.
        int id = ToolUtils.getPreferences(0).getInt("operator_selected", 0);
        String des  = "";
        switch (id){
            case 0:
                des= "";
                break;
            case 1:
                des=  "";
                break;
            case 2:
                des=  "";
                break;
            case 3:
                des=  "";
                break;
        }
        ((TextView)findViewById(R.id.network_selected)).setText(des);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.network_modify:
                // The event is recorded before the dialog opens. The callback updates the label
                // only when it receives a non-null first argument, which it casts to String.
                StatisticsUtil.onEvent(FeedbackActivity.this,"network_modify",null);
                DialogHelper.showConnectionCountDialog(this,new ArgsCallback() {
                    @Override
                    public void handle(Object... array) {
                        if(array!=null && array[0]!=null){
                           String text = (String) array[0];
                            ((TextView)findViewById(R.id.network_selected)).setText(text);
                        }
                    }
                });
                break;
            case R.id.feedbackly:
                Intent intent = new Intent(this, ForumActivity.class);
                intent.putExtra("forumId",7);
                startActivity(intent);
                break;
            case R.id.qaly:
                StatisticsUtil.onEvent(FeedbackActivity.this,"feedback_qa",null);
                //FAQ activity
                Intent intent2 = new Intent(FeedbackActivity.this, HelperCenterActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

}
