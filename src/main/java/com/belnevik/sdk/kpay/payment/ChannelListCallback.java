/*
 * Parses the channel-list reply into PayChannel objects and hands the result to BasePayment. A
 * code other than 200 goes to postChannelError, and so do a JSON parse failure (-10001) and a
 * network failure (-10000); otherwise the list goes to postChannelList. Type 2 entries become
 * CardPayChannel objects that carry their amount list, and when ids 9 and 10 are both present the
 * id 10 entry is dropped.
 */
package com.belnevik.sdk.kpay.payment;

import com.belnevik.sdk.kpay.entity.CardPayChannel;
import com.belnevik.sdk.kpay.entity.PayChannel;
import com.belnevik.sdk.kpay.http.ApiCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChannelListCallback implements ApiCallback {

	@Override
	public void onResponse(Object body) {

		// A missing key or a wrong value type anywhere in the reply throws JSONException, so the
		// whole list is rejected and no partial list is posted.
		try {

			JSONObject resJson = new JSONObject(body.toString());

			int code = resJson.getInt("code");

			if (code != 200) {
				String message = resJson.getString("message");
				BasePayment.postChannelError(code, message);
				return;
			}

			JSONArray jsonArray = resJson.getJSONArray("data");

			ArrayList<PayChannel> channels = new ArrayList<PayChannel>();

			boolean hasAli = false;
			boolean hasBd = false;

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject channelJson = jsonArray.getJSONObject(i);

				PayChannel channel;

				int type = channelJson.getInt("channelType");

				// channel type 2 is a card channel
				if (type == 2) {
					channel = new CardPayChannel();
				} else {
					channel = new PayChannel();
				}

				channel.setType(type);
				channel.setId(channelJson.getInt("id"));
				channel.setTitle(channelJson.getString("title"));
				channel.setRate(channelJson.getInt("channelRate"));
				channel.setChId(channelJson.getString("chId"));

				// Only channels where isCardChannel() holds read amountList; its integers are
				// copied in order into the value list, and a card entry without amountList aborts
				// the whole parse.
				if (channel.isCardChannel()) {
					CardPayChannel cardChannel = (CardPayChannel) channel;
					ArrayList<Integer> list = new ArrayList<Integer>();
					JSONArray amountList = channelJson
							.getJSONArray("amountList");
					for (int k = 0; k < amountList.length(); k++) {
						list.add(Integer.valueOf(amountList.getInt(k)));
					}
					cardChannel.setValueList(list);
				}

				if (channel.getId() == 9) {
					hasAli = true;
				} else if (channel.getId() == 10) {
					hasBd = true;
				}

				channels.add(channel);
			}

			// when both channel 9 and channel 10 are offered, drop channel 10
			if (hasAli && hasBd) {
				// The loop breaks right after the remove, so the list is not iterated again after
				// it changes; only the first id 10 entry is removed.
				for (PayChannel ch : channels) {
					if (ch.getId() == 10) {
						channels.remove(ch);
						break;
					}
				}
			}

			BasePayment.postChannelList(channels);

		} catch (JSONException e) {
			e.printStackTrace();
			BasePayment.postChannelError(-10001, "Json Parse Error.");
		}

	}

	@Override
	public void onFailure(Object errMsg) {
		BasePayment.postChannelError(-10000, "KPaySDK网络请求失败");
	}

}
