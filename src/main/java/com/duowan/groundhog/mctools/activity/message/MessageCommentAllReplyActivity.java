/*
 * Hosts two swipeable reply lists, one per tab, in a ViewPager fed by the nested adapter, with a
 * custom horizontal tab bar kept in step with the pager. onCreate sets the layout and then wires
 * the tab bar, adapter and pager in one pass. onPageSelected pushes the pager position back to the
 * tab bar, and showRedPoint and clearRedPoint let other code mark or unmark a tab.
 */
package com.duowan.groundhog.mctools.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.widget.CustomViewPager;
import com.selbezo.app.widget.MyHorizontalScrollView;

public class MessageCommentAllReplyActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener  {
    private ReplyPagerAdapter pagerAdapter;
    /**
     * Set in initViewPager. The red-point methods check it for null, so calls made before
     * initViewPager has run do nothing.
     */
    private MyHorizontalScrollView tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reply);
        setTitleText(this.getResources().getString(R.string.message_comment_reply_title));
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initViewPager() {
        pagerAdapter = new ReplyPagerAdapter(getSupportFragmentManager());
        final CustomViewPager pager = (CustomViewPager) findViewById(R.id.pager);
        tabBar = (MyHorizontalScrollView) findViewById(R.id.top_bar);
        // The tab bar is given the same pager, so tab taps and swipes stay linked. Its count of 2
        // matches getCount.
        tabBar.setup(this, 2, new String[]{"社区回复","评论回复"}, pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(0);
        // A limit of 2 keeps both pages alive, so switching tabs never rebuilds a fragment.
        pager.setOffscreenPageLimit(2);
        pager.setCanScroll(true);
    }

    public void showRedPoint(int index) {
        if (tabBar != null) {
            tabBar.setRedPointItem(index);
        }
    }

    public void clearRedPoint(int index) {
        if (tabBar != null) {
            tabBar.clearTabDrawable(index);
        }
    }

    /**
     * Fixed two-page adapter: position 0 gives MessageReplyFragment and position 1 gives
     * MessageCommentReplyFragment. Any other position yields null, and getCount of 2 keeps the
     * pager from asking for one.
     */
    class ReplyPagerAdapter extends FragmentPagerAdapter {

        public ReplyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MessageReplyBaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MessageReplyFragment();
                    break;
                case 1:
                    fragment = new MessageCommentReplyFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
       // Keeps the tab highlight in step with swipes.
       tabBar.setCurrentItem(pos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
