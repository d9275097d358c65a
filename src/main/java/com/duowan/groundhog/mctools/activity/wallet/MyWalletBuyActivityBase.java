/*
 * Base for purchase screens. In onCreate it sends logged-out users away with a toast and finish.
 * Otherwise it copies the purchase parameters from the intent extras into protected fields and
 * decides canPay. Subclasses read these fields and isPayable after calling super.onCreate.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.activity.pay.BasePayActivity;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.util.ToastUtil;

public class MyWalletBuyActivityBase extends BasePayActivity {
	protected long objectIdToBuy;
	protected int objectTypeToBuy;
	protected String titleToBuy;
	protected int baseTypeId;
	protected int biToPay;
	protected int buyHash;
	protected long ticketId;
	/**
	 * 1 means payment may go ahead; 0 means it may not.
	 */
	protected int canPay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!MyApplication.getInstance().isLoggedIn()) {
			ToastUtil.showToast(MyApplication.getInstance(), "请先登录");
			// The method returns before reading the extras, so every field keeps its default
			// value.
			finish();
			return;
		}
		
		baseTypeId = getIntent().getIntExtra("EXTRA_INT_OBJECT_BASETYPEID", 0);
		biToPay = getIntent().getIntExtra("EXTRA_INT_BI_TO_PAY", 0);
		// A missing object id or object type reads as -1; missing numeric extras read as 0 and a
		// missing title as null.
		objectIdToBuy = getIntent().getLongExtra("EXTRA_INT_OBJECT_ID_TO_BUY", -1);
		objectTypeToBuy = getIntent().getIntExtra("EXTRA_INT_OBJECT_TYPE_TO_BUY", -1);
		titleToBuy = getIntent().getStringExtra("EXTRA_STRING_OBJECT_TITLE_TO_BUY");
		buyHash = getIntent().getIntExtra("EXTRA_INT_BUY_HASH", 0);
		ticketId = getIntent().getLongExtra("EXTRA_LONG_TICKET_ID", 0);
		boolean enablePayForResource = AppPreferences.isBuyResourceChargeEnabled(this);
		// For example, biToPay 5 with the preference off leaves canPay at 0, biToPay 0 always
		// gives 1, and a negative biToPay gives 0.
		if (biToPay > 0 && enablePayForResource) {
			canPay = 1; 
		} else if (biToPay == 0) {
			canPay = 1;
		}
	}

	protected boolean isPayable() {
		return canPay == 1;
	}
}
