/*
 * Runnable that reports an order's cancellation to the pay-result listener, taken from
 * ListenerRegistry or else from KPaySDK.getApi(), then removes the order from
 * BasePayment.orderAppIds even when no listener was found.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.KPaySDK;
import com.belnevik.sdk.kpay.api.ListenerRegistry;
import com.belnevik.sdk.kpay.listener.PayResultListener;

class CancelNotifier implements Runnable {
	
	final String orderId;
	final BasePayment dispatcher;
	
	CancelNotifier(BasePayment dispatcher, String orderId) {
		this.dispatcher = dispatcher;
		this.orderId = orderId;
	}
	

	@Override
	public void run() {
		PayResultListener l = ListenerRegistry.getPayResultListener();
		if(l == null){
			l = KPaySDK.getApi().getPayResultListener();
		}
		if(l != null){
			l.onCancel(orderId);
		}
		BasePayment.orderAppIds.remove(orderId);
	}


	
}
