/*
 * Process-wide manager of UDP links kept in a map by id. Calls go in order: create opens an
 * unconnected channel, connectDirect connects it and starts its receive thread, sendDirect writes
 * datagrams, and close removes the link. Closing the channel ends the receive loop, which then
 * reports onDisconnected. release closes every link and drops the singleton.
 */
package com.privonix.smartdns.nio;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * UDP links by id: each connected link has a receive thread that hands datagrams to its handler.
 * Only UDP is supported; links have no timers.
 */
public class NetMgr {
	private static NetMgr sInstance;

	private final Map<Integer, Link> mLinks = new ConcurrentHashMap<Integer, Link>();
	/**
	 * Ids start at 1 and are never reused within one instance; -1 means failure.
	 */
	private final AtomicInteger mNextId = new AtomicInteger(1);

	private static class Link implements Runnable {
		final int id;
		final DatagramChannel channel;
		final INetLinkHandler handler;

		Link(int id, DatagramChannel channel, INetLinkHandler handler) {
			this.id = id;
			this.channel = channel;
			this.handler = handler;
		}

		@Override
		public void run() {
			// 65536 bytes is more than any UDP payload, so a datagram is never cut short.
			ByteBuffer buf = ByteBuffer.allocate(65536);
			while (channel.isOpen()) {
				try {
					buf.clear();
					// Blocks until a datagram arrives. When close shuts the channel, the blocked
					// read throws AsynchronousCloseException, an IOException, and the loop ends.
					channel.read(buf);
					buf.flip();
					// buf is reused for the next datagram, so onData must take what it needs from
					// it before returning.
					handler.onData(buf);
				} catch (IOException e) {
					break;
				}
			}
			// Runs on the receive thread, after the channel has failed or been closed.
			handler.onDisconnected();
		}
	}

	public static synchronized NetMgr getInstance() {
		if (sInstance == null) {
			sInstance = new NetMgr();
		}
		return sInstance;
	}

	public static synchronized void release() {
		if (sInstance != null) {
			for (Integer id : sInstance.mLinks.keySet()) {
				sInstance.close(id);
			}
			// A later getInstance builds a fresh manager, whose ids restart at 1.
			sInstance = null;
		}
	}

	/**
	 * @return the new link id, or -1 for TCP or when the socket cannot be opened
	 */
	public int create(Boolean isTcp, INetLinkHandler handler) {
		// Unboxing means a null isTcp throws NullPointerException.
		if (isTcp) {
			return -1;
		}
		try {
			int id = mNextId.getAndIncrement();
			// The link is stored unconnected; no thread runs until connectDirect is called.
			mLinks.put(id, new Link(id, DatagramChannel.open(), handler));
			return id;
		} catch (IOException e) {
			Log.i("smartdns", "NetMgr create failed, " + e);
			return -1;
		}
	}

	public void connectDirect(int linkId, String addr, short port) {
		Link link = mLinks.get(linkId);
		if (link == null) {
			return;
		}
		try {
			link.channel.connect(new InetSocketAddress(addr, port));
			// A daemon thread does not keep the process alive.
			Thread t = new Thread(link, "smartdns-udp-" + linkId);
			t.setDaemon(true);
			t.start();
			// onConnected runs on the calling thread, after the receive thread has started.
			link.handler.onConnected(linkId);
		} catch (IOException e) {
			Log.i("smartdns", "NetMgr connect failed, " + e);
		}
	}

	public void sendDirect(int linkId, byte[] data) {
		Link link = mLinks.get(linkId);
		// An unknown id or an unconnected link drops the data without any error.
		if (link == null || !link.channel.isConnected()) {
			return;
		}
		try {
			link.channel.write(ByteBuffer.wrap(data));
		} catch (IOException e) {
			Log.i("smartdns", "NetMgr send failed, " + e);
		}
	}

	public void close(int linkId) {
		// The link is removed first, so any later call with this id finds nothing.
		Link link = mLinks.remove(linkId);
		if (link != null) {
			try {
				link.channel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeTimer(int linkId) {
	}
}
