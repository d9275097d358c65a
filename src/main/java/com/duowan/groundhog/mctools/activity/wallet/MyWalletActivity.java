/*
 * Shows the user's wallet: the coin balance, a charge button and a menu list that opens history,
 * order, help and tipping screens. Each onStart asks PayApi to refresh the balance, and the answer
 * comes back through onPayApiSuccess, which fills the balance views. The menu adapter reads
 * rewardResult on every redraw. loadRewardInfo fills rewardResult in the background and then calls
 * adapter.notifyDataSetChanged, which adds the sixth, tipping row. That is why setupViews must
 * create the adapter before loadRewardInfo is called.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.community.ForumActivity;
import com.duowan.groundhog.mctools.activity.pay.BasePayActivity;
import com.duowan.groundhog.mctools.activity.reward.RewardManagerActivity;
import com.duowan.groundhog.mctools.activity.web.WebDirectionsActivity;
import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;
import com.selbezo.model.entity.reward.CanBeRewardResult;
import com.selbezo.netapi.ApiClient;
import com.selbezo.netapi.PayApi;
import com.selbezo.netapi.response.ResultCallback;
import com.selbezo.util.DisplayUtil;
import com.selbezo.util.StatisticsUtil;

public class MyWalletActivity extends BasePayActivity  {
	/**
	 * Stays null until a tip fetch returns a non-null item and tipUser; getCount and getView test
	 * it to decide whether the last row and its badge appear.
	 */
	private CanBeRewardResult rewardResult;
	/**
	 * Kept as a field so the network callback in loadRewardInfo can refresh the list after the
	 * data arrives.
	 */
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_activity);
		// This order is required: the tip callback calls adapter.notifyDataSetChanged, so the
		// adapter has to exist first.
		setupViews();
		loadRewardInfo();
	}

	private void loadRewardInfo() {
		final SharedPreferences sp=getSharedPreferences("reward", MODE_PRIVATE);
		// A value of -1 means no fetch has succeeded yet; after a success the stored value is the
		// item's endTime, so the next request sends that instead.
		long lastTime=-1;
		if (sp!=null) {
			lastTime=sp.getLong("lastTime", -1);
		}		
		ApiClient.getInstance().getMyTips(MyApplication.getInstance().getRequestHeaders(),lastTime, new ResultCallback<CanBeRewardResult>() {

			@Override
			public void onSuccess(CanBeRewardResult result) {
				// Uses the same condition as getCount, so rewardResult is only set when the
				// tipping row can actually be shown; other results leave the menu at five rows.
				if(result!=null&&result.item!=null&&result.item.tipUser!=null){
					rewardResult = result;
					adapter.notifyDataSetChanged();
					sp.edit().putLong("lastTime", result.item.endTime).apply();
				}
			}
			@Override
			public void onError(int errorCode, String message) {}
			@Override
			public boolean isDone() {
				// Reports the callback as done once the activity is finishing.
				return isFinishing();
			}
		});
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on the first, so the balance is fetched again when the
		// user comes back from charging; the result arrives in onPayApiSuccess.
		PayApi.refreshBalance(getPayParams());
		StatisticsUtil.onEvent(getApplicationContext(), "mywallet_menu_item_click/@item:我的钱包", "");
	}
	
	@Override
	public void onPayApiSuccess(PayApi.PayApiWhich which, PayApi.PayApiResult result) {
		Log.d("MyWallet", "MyWalletActivity onPayApiSuccess which:" + which);
		
		// Results for other PayApi calls are logged and ignored.
		if (which == PayApi.PayApiWhich.ePayApiGetBalance) { // 操作结成功了
			PayApi.GetBalanceResult r = (PayApi.GetBalanceResult)result;
			// Hides the spinner and writes the same balance into both the shadow text and the main
			// text, which are drawn in one typeface.
			findViewById(R.id.progress_balance).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_balance_shadow_value)).setText(String.valueOf(r.balance));
			((TextView) findViewById(R.id.text_balance_value)).setText(String.valueOf(r.balance));
		}
	}

	private void setupViews() {
		setTitleText("我的钱包");
		findViewById(R.id.btn_charge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, MyWalletChargeActivity.class));
				StatisticsUtil.onEvent(getApplicationContext(), "mywallet_charge_click/@from:mywallet", (String) null);
			}
		});
		
		Typeface tp = Typeface.createFromAsset(getResources().getAssets(), "fonts/calendar.ttf");
		((TextView) findViewById(R.id.text_balance_shadow_value)).setTypeface(tp);
		((TextView) findViewById(R.id.text_balance_value)).setTypeface(tp);
		
		((ProgressBar) findViewById(R.id.progress_balance)).getIndeterminateDrawable().setColorFilter(
				getResources().getColor(R.color.my_wallet_yellow_light), PorterDuff.Mode.SRC_IN);

		// titles, activityClasses and icons are parallel arrays indexed by list position, so they
		// must keep the same length and order; the help entry at index 4 is handled by
		// openCoinGuide instead.
		final String[] titles = new String[]{ "充值记录", "消费记录", "未完成订单", "已解锁资源", "帮助中心", "投币管理" };
		final Class<?>[] activityClasses = new Class<?>[]{ 
				MyWalletChargeHistoryActivity.class,
				MyWalletConsumeHistoryActivity.class,
				MyWalletPendingOrdersActivity.class,
				MyWalletResourceHistoryActivity.class, 
				ForumActivity.class, 
				RewardManagerActivity.class };
		
		ListView list = (ListView) findViewById(R.id.list);
		final int[] icons = new int[]{
				R.drawable.ic_my_wallet_charge_history,
				R.drawable.ic_my_wallet_consume_history,
				R.drawable.ic_my_wallet_pending,
				R.drawable.ic_my_wallet_resource_history,
				R.drawable.ic_my_wallet_help,
				R.drawable.my_wallet_coin
		};
		adapter=new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated only when no recycled view is given; its height is 47dp
				// converted to pixels.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.my_wallet_list_item_menu, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(MyWalletActivity.this, 47)));
				}
				
				TextView textView = (TextView) convertView.findViewById(R.id.text_title);
				textView.setText(titles[position]);
				Drawable drawable = getResources().getDrawable(icons[position]);
				// setCompoundDrawables draws only inside the bounds set on the drawable, so the
				// bounds are set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textView.setCompoundDrawables(drawable, null, null, null);
				
				// The count badge appears only on the last title, and only when rewardResult
				// reports more than zero orders.
				if (titles[position].equals("投币管理")&&rewardResult!=null&&rewardResult.item!=null&&rewardResult.item.orderCount>0) {							
					convertView.findViewById(R.id.text_num).setVisibility(View.VISIBLE);
					((TextView) convertView.findViewById(R.id.text_num)).setText(String.valueOf(rewardResult.item.orderCount));				
				}
				return convertView;
			}
			
			@Override
			public long getItemId(int position) {
				// Ids and items are not used: the click listener indexes titles and
				// activityClasses by position directly.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return null;
			}
			
			@Override
			public int getCount() {
				// With no tip user, 6 - 1 = 5 rows are shown and the last entry is hidden; once a
				// tip user is known, all 6 rows are shown.
				return (rewardResult==null||rewardResult.item==null||rewardResult.item.tipUser==null)?titles.length-1:titles.length;
			}
		};		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The help row opens a web article instead of starting its activityClasses entry.
				if (titles[position].equals("帮助中心")) {
					openCoinGuide();
				} else {
					startActivity(new Intent(MyWalletActivity.this, activityClasses[position]));
				}
				StatisticsUtil.onEvent(getApplicationContext(), "mywallet_menu_item_click/@item:" + titles[position], "");
			}
		});
	}


	/**
	 * Opens a fixed article through WebNormalActivity, passing the page address and screen title
	 * as the "url" and "title" extras.
	 */
	private void openCoinGuide() {
		Intent intent = new Intent(this, WebNormalActivity.class);
		intent.putExtra("url", WebDirectionsActivity.buildArticleUrl(125200));
		intent.putExtra("title", "盒币说明");
		startActivity(intent);
	}
}
