/*
 * Shows every reply to one comment by placing a CommentReplyFragment in the layout's fragment
 * slot. The fragment is built from the two ids in the launching intent, and the title is fixed.
 */
package com.duowan.groundhog.mctools.activity.user.message;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

/**
 * 查看所有的回复
 *
 */
public class CommentAllReplyActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seed_layout_activity);
        // The extra key must match the sender's spelling exactly. Either id is -1 when its extra
        // is absent.
        long commentId = getIntent().getLongExtra("commmendId", -1);
        long beReplyId = getIntent().getLongExtra("beReplyId", -1);
        setTitleText(getResources().getString(R.string.comment_reply_all));

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment,
                        new CommentReplyFragment(commentId, beReplyId)).commit();
    }
}
