/*
 * Shows one article group. It reads the title and group id from the intent, hides the top bar and
 * pager, and adds a HeadlinesProjectDetailFragment to the fragment container. Each create also
 * reports a resource statistic and a click event.
 */
package com.duowan.groundhog.mctools.activity.headlines;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.util.GameUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;

public class HeadlinesProjectDetailActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_resource_main_activity);
        String title = getIntent().getStringExtra("title");
        hide();
        // The group id may arrive as an int extra, as HeadlineNavigator sends it, or as a string
        // extra. A -1 from the int read triggers the string parse: "42" gives 42, and a missing or
        // unparsable value stays -1.
        int ArticleGroupId = getIntent().getIntExtra("articleGroupId", -1);
        if (ArticleGroupId == -1) {
            ArticleGroupId = StringUtil.parseIntOrDefault(getIntent().getStringExtra("articleGroupId"), -1);
        }
        setTitleText(title);
        findViewById(R.id.top_bar).setVisibility(View.GONE);
        findViewById(R.id.detail_viewpager).setVisibility(View.GONE);
        findViewById(R.id.fragment).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment, new HeadlinesProjectDetailFragment(ArticleGroupId, title)).commit();
        GameUtils.reportResourceStat(this, 1, ArticleGroupId, 3, 1, null);
        StatisticsUtil.onEvent((Context) this, "news_detail_click", null);
    }

    /**
     * Offline the fragment's own header is not shown, so the action bar comes back for the
     * title and the back button.
     */
    public void onNetworkUnavailable() {
        show2();
    }

    @Override
    public void finish() {
        // When this activity is the only one in its task, MainActivity is started before
        // finishing, so closing it does not empty the task.
        if(isTaskRoot()){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }
}
