/*
 * Link callbacks; NetMgr calls onConnected, onData and onDisconnected, and never onAccept or
 * onTimer.
 */
package com.privonix.smartdns.nio;

import java.nio.ByteBuffer;

/**
 * Callbacks of one NetMgr link, run on the link's receive thread.
 */
public interface INetLinkHandler {
	void onData(ByteBuffer buffer);

	INetLinkHandler onAccept();

	void onConnected(int linkId);

	void onDisconnected();

	void onTimer(int timerId);
}
