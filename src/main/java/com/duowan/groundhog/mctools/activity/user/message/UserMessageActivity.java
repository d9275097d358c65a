/*
 * Shows one user's comment messages. The launching intent supplies the user id, the user name and
 * a reward flag. The name is formatted into the title, and an ArticleCommentFragment for that user
 * fills the layout's fragment slot.
 */
package com.duowan.groundhog.mctools.activity.user.message;

import android.os.Bundle;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;

public class UserMessageActivity extends BaseActionBarActivity {
	/**
	 * Static, so one value is shared across all instances. Each onCreate overwrites it with the
	 * intent's extra, or false when the extra is absent.
	 */
	public static boolean rewardFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seed_layout_activity);
		long userId = getIntent().getLongExtra("userId", -1);
		String userName = getIntent().getStringExtra("userName");
		rewardFlag = getIntent().getBooleanExtra("rewardFlag",false);
		setTitleText(String.format(getString(R.string.usermessage_title), userName));

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment,
						new ArticleCommentFragment(userId,userName)).commit();
	}
	
	
}
