/*
 * Declares what a payment screen must offer: callbacks to show products and channels, start a
 * payment, report order status, failures and checks, and close the loading state. Getters let the
 * caller read the current product, channel, pay type, amount, quantity, balance and retry count.
 */
package com.duowan.groundhog.mctools.activity.pay;

import com.selbezo.netapi.PayApi.CheckOrderResult;
import com.selbezo.netapi.PayApi.Product;
import com.belnevik.sdk.kpay.entity.PayChannel;

import java.util.List;

public interface PayView {
	void showProducts(List<? extends Product> productList);
	void showChannels(List<PayChannel> channels, List<PayChannel> upChannels);
	void startPayment(String mcbPayOrder, PayChannel channel, Product product);
	void setOrderStatus(String orderStatus, int retry);
	void onPayFailed(String errorInfo, int orderId, String errorStatus);
	void dismissLoading();
	void onOrderChecked(String orderStatus, long serial, int tsb, CheckOrderResult result);
	void onPayStarted(String orderId);

	Product getSelectedProduct();
	PayChannel getSelectedChannel();
	int getPayType();
	long getOrderAmount();
	int getQuantity();
	long getBalance();

	int getRetryCount();
}
