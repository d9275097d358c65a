/*
 * Shows the comment screen for one resource. The activity reads the resource type, object id and
 * focus flag from its launch intent and hands them to a CommentFragment placed in R.id.container,
 * which does the rest of the work.
 */
package com.duowan.groundhog.mctools.activity.comment;

import android.content.Intent;
import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.duowan.groundhog.mctools.activity.map.CommentFragment;
import com.selbezo.util.StringUtil;

public class CommentActivity extends BaseActionBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fragment);
        setTitleText(getResources().getString(R.string.comment_title));
        Intent intent = getIntent();
        // -1 marks the int extra as absent. A caller may instead send the type as a string, which
        // is parsed with 1 as the default, so a launch with no type extra at all gets type 1.
        int resourceType1 = intent.getIntExtra("resourceType", -1);
        int resourceType;
        if (resourceType1 == -1) {
            // the type may also arrive as a string extra
            resourceType = StringUtil.parseIntOrDefault(getIntent().getStringExtra("resourceType"), Integer.valueOf(1)).intValue();
        } else {
            resourceType = resourceType1;
        }
        String objectId = intent.getStringExtra("objectId");
        boolean focus = intent.getBooleanExtra("focus", false);
        // The fragment is added only on the first create; a recreated activity keeps the one
        // the fragment manager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CommentFragment(objectId, resourceType, focus)).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
