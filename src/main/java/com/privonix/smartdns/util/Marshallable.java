/*
 * One instance is either a writer, whose ByteArrayOutputStream is filled by the push methods, or a
 * reader, whose ByteBuffer is set by unmarshall. Pushing on a reader or popping before unmarshall
 * hits a null field. ByteBuffer's default big-endian order matches the encoding, so pops must
 * mirror the pushes in both order and type.
 */
package com.privonix.smartdns.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes or reads a flat big-endian record: ints, longs and length-prefixed byte arrays (length -1
 * for null), popped in the order they were pushed.
 */
public class Marshallable {
	private ByteArrayOutputStream out;
	private ByteBuffer in;

	/**
	 * @param forWrite true to push and marshall, false to unmarshall and pop
	 */
	public Marshallable(boolean forWrite) {
		if (forWrite) {
			out = new ByteArrayOutputStream();
		}
	}

	public void pushInt(int v) {
		out.write(ByteBuffer.allocate(4).putInt(v).array(), 0, 4);
	}

	public void pushInt64(long v) {
		out.write(ByteBuffer.allocate(8).putLong(v).array(), 0, 8);
	}

	public void pushBytes(byte[] b) {
		// A 4-byte length comes first; -1 marks null, so null and empty arrays stay distinct.
		pushInt(b == null ? -1 : b.length);
		if (b != null) {
			out.write(b, 0, b.length);
		}
	}

	public byte[] marshall() {
		return out.toByteArray();
	}

	public void unmarshall(byte[] data) {
		in = ByteBuffer.wrap(data);
	}

	public int popInt() {
		return in.getInt();
	}

	public long popInt64() {
		return in.getLong();
	}

	/**
	 * The next byte array; an empty record (a cache never written) reads as an empty array.
	 */
	public byte[] popBytes() {
		// Only this pop checks for end of data; popInt and popInt64 throw BufferUnderflowException
		// there instead.
		if (!in.hasRemaining()) {
			return new byte[0];
		}
		int len = in.getInt();
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		in.get(b);
		return b;
	}
}
