/*
 * Base for the wallet history screens. It builds the selectable periods at creation and offers
 * them in a dropdown popup under the action bar's custom view. Subclasses read the chosen period
 * through getCurrentPeriod, open or close the popup from their title arrow, and learn of a new
 * choice through onPeriodSelected. The HistoryPeriod objects are created once and reused, so the
 * page state that subclasses write into them lasts per period for the life of the activity.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的钱包-历史记录基类
 */
public abstract class MyWalletHistoryActivity extends BaseActionBarActivity {
    /**
     * One selectable time range and its paging state. queryType is sent with each request, while
     * pageIndex and noMoreData are read and written by the subclasses.
     */
    public static class HistoryPeriod {
        public String label;
        public int queryType;
        public int pageIndex = 1;
        public boolean noMoreData;
    }

    private HistoryPeriod currentPeriod;
    private List<HistoryPeriod> periods;
    private ListPopupWindow popup;

    private void initPeriods() {
        periods = new ArrayList<HistoryPeriod>();
        int expStartYear = 2017;
        // startYear is never earlier than expStartYear, so the loop below adds at least one year.
        int startYear = Math.max(expStartYear, Calendar.getInstance().get(Calendar.YEAR));
        HistoryPeriod period = new HistoryPeriod();
        period.label = "最近三个月";
        period.queryType = 0;
        periods.add(period);
        // 最近三个月之后最多再列出三个年份
        for (int year = startYear; year >= expStartYear && periods.size() < 4; --year) {
            period = new HistoryPeriod();
            period.label = String.format("%d年", year);
            period.queryType = year;
            periods.add(period);
        }
        // The first entry, with queryType 0, is the default period.
        currentPeriod = periods.get(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Running initPeriods here sets currentPeriod before the subclass's own onCreate code
        // calls getCurrentPeriod.
        initPeriods();
    }

    void showPopup() {
        // The popup is built on first use and reused afterward, keeping the same adapter over the
        // fixed periods list.
        if (popup == null) {
            final int screenWidth = DisplayUtil.getScreenWidth(this);
            popup = new ListPopupWindow(this);
            popup.setWidth(screenWidth / 2);
            popup.setHeight(ListPopupWindow.WRAP_CONTENT);
            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_top_pop_bg));
            popup.setAnchorView(getSupportActionBar().getCustomView());
            popup.setDropDownGravity(Gravity.CENTER_HORIZONTAL);
            popup.setModal(true);
            // The popup is half the screen wide and centered. On a 1080-pixel-wide screen it is
            // 540 wide and shifted 270 to the right.
            popup.setHorizontalOffset((screenWidth - popup.getWidth()) / 2);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // However the popup closes, the title arrow is collapsed to match.
                    collapseArrow();
                }
            });
            popup.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return periods.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView)convertView;
                    if (view == null) {
                        view = new TextView(MyWalletHistoryActivity.this);
                        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dip2px(MyWalletHistoryActivity.this, 42)));
                        view.setGravity(Gravity.CENTER);
                        view.setMaxLines(1);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        view.setBackgroundResource(R.drawable.item_grid_selected_group_video_bg_selector);
                        view.setPadding(10, 0, 10, 0);
                    }
                    view.setText(periods.get(position).label);
                    return view;
                }
            });
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    HistoryPeriod period = periods.get(position);
                    // Picking the period already shown only closes the popup. A different period
                    // restarts at page 1, and the subclass is told to reload.
                    if (currentPeriod != period) {
                        currentPeriod = period;
                        currentPeriod.pageIndex = 1;
                        onPeriodSelected(currentPeriod);
                    }
                }
            });
        }
        popup.show();
    }

    void dismissPopup() {
        // Relies on showPopup having already created the popup.
        popup.dismiss();
    }

    HistoryPeriod getCurrentPeriod() {
        return currentPeriod;
    }

    abstract void onPeriodSelected(HistoryPeriod period);
}
