/*
 * Abstract activity base that ties a MyWalletBuyController to the activity lifecycle. The
 * controller is created and registered in onCreate and released in onDestroy. Its check-paid
 * callback forwards to setArrowListener, and buyListener forwards finished purchases to
 * onBuyCompleted. Both methods only log by default, so subclasses override them.
 */
package com.duowan.groundhog.mctools.activity.wallet;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.model.entity.ResourceDetailEntity;

/**
 * 1. 继承MyWalletBuyableActivity 2. 实现onBuyCompleted
 */
public abstract class MyWalletBuyableActivity extends BaseActionBarActivity implements BuyableHost {

	private MyWalletBuyController buyHelper;
	private MyWalletBuyController.OnBuyDoneListener buyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes this activity as the controller's BuyableHost.
		buyHelper = new MyWalletBuyController(this);
		// Paired with release in onDestroy.
		buyHelper.register();
		buyHelper.setCallback(new MyWalletBuyController.OnCheckPaidListener() {

			@Override
			public void onCheckPaid() {
				MyWalletBuyableActivity.this.setArrowListener(buyHelper);
			}
		});
		
		buyListener = new MyWalletBuyController.OnBuyDoneListener() {
			
			@Override
			public void onBuyDone(ResourceDetailEntity mr, View button) {
				MyWalletBuyableActivity.this.onBuyCompleted(buyHelper, mr, button);
			}
		};	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		buyHelper.release();
	}

	public void onBuyCompleted(MyWalletBuyController controller, ResourceDetailEntity mr, View button) {
		// The default implementation only logs an error; mr must not be null, because its id is
		// read here.
		Log.e("MyWallet", "MyWalletBuyableActivity with NOT derived method onBuyCompleted mr:" + mr.getId());
	}

	public void setArrowListener(MyWalletBuyController controller) {
		Log.d("MyWallet", "MyWalletBuyableActivity with NOT derived method onRefreshUi");
	}
}
