/*
 * Models the 44-byte header of a PCM WAV file and reads or writes its little-endian fields at
 * fixed offsets. The fmt chunk sits at offset 12 and the data chunk header at offset 36. fromFile
 * parses an existing file, create builds a mono 16-bit header for a given sample rate, and toBytes
 * serialises either one back into 44 bytes. AudioMerger reads byteRate and bitsPerSample and
 * rewrites fileSize and dataChunkSize through the public fields.
 */
package com.norratia.android.media;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/*
 * 44-byte PCM WAV header.
 */

final class WavHeader {
	/**
	 * These are the four-byte chunk markers. toBytes writes them at offsets 0, 8, 12 and 36, and
	 * fromFile compares the first three against a file.
	 */
	private static final byte[] riffId = {};
	private static final byte[] waveId = {};
	private static final byte[] fmtId = {};
	private static final byte[] dataId = {};

	private short audioFormat;
	private short numChannels;
	private int sampleRate;
	public int byteRate;
	private short blockAlign;
	public short bitsPerSample;
	/**
	 * fileSize is the RIFF size at offset 4, which is the total length minus 8. dataChunkSize is
	 * the number of audio bytes, at offset 40.
	 */
	public int fileSize = 0;
	public int dataChunkSize = 0;

	/**
	 * Decodes four little-endian bytes, the byte order used by every WAV header field.
	 */
	private static int bytesToInt(byte[] word) {
		ByteBuffer buffer = ByteBuffer.wrap(word);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getInt();
	}

	/**
	 * The header is fixed to PCM (format 1), mono and 16-bit. A sampleRate of 44100 gives byteRate
	 * 88200 and blockAlign 2. fileSize is 36 + dataChunkSize because the header after the size
	 * field is 36 bytes long.
	 */
	public static WavHeader create(int sampleRate, int dataChunkSize) {
		WavHeader h = new WavHeader();
		h.audioFormat = 1;
		h.numChannels = 1;
		h.bitsPerSample = 16;
		h.sampleRate = sampleRate;
		h.byteRate = (h.sampleRate * h.numChannels * h.bitsPerSample) / 8;
		h.blockAlign = (short) ((h.numChannels * h.bitsPerSample) / 8);
		h.fileSize = 36 + dataChunkSize;
		h.dataChunkSize = dataChunkSize;
		return h;
	}

	/**
	 * Returns null instead of throwing when the file is missing, cannot be read, or has markers at
	 * 0, 8 or 12 that do not match. Fields are read from fixed offsets, which fit only the plain
	 * 44-byte layout.
	 */
	public static WavHeader fromFile(String filename) {
		WavHeader header = new WavHeader();
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(filename, "r");
			byte[] id = new byte[4];
			byte[] formatType = new byte[4];
			byte[] fmtChunkId = new byte[4];

			file.seek(0);
			file.read(id);
			file.seek(8);
			file.read(formatType);
			file.seek(12);
			file.read(fmtChunkId);
			if (!Arrays.equals(id, riffId) || !Arrays.equals(formatType, waveId) || !Arrays.equals(fmtChunkId, fmtId)) {
				throw new IOException("File is not a .wav file.");
			}

			byte[] word = new byte[4];
			byte[] half = new byte[2];
			file.seek(4);
			file.read(word);
			header.fileSize = bytesToInt(word);
			file.seek(20);
			file.read(half);
			header.audioFormat = bytesToShort(half);
			file.seek(22);
			file.read(half);
			header.numChannels = bytesToShort(half);
			file.seek(24);
			file.read(word);
			header.sampleRate = bytesToInt(word);
			file.seek(28);
			file.read(word);
			header.byteRate = bytesToInt(word);
			file.seek(32);
			file.read(half);
			header.blockAlign = bytesToShort(half);
			file.seek(34);
			file.read(half);
			header.bitsPerSample = bytesToShort(half);
			file.seek(40);
			file.read(word);
			header.dataChunkSize = bytesToInt(word);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the returns from the catch blocks, so the file is
			// always closed.
			try {
				if (file != null)
					file.close();
			} catch (IOException ignore) {
			}
		}
		return header;
	}

	private static byte[] intToBytes(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(value);
		return buffer.array();
	}

	private static byte[] shortToBytes(short value) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(value);
		return buffer.array();
	}

	private static short bytesToShort(byte[] word) {
		ByteBuffer buffer = ByteBuffer.wrap(word);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		return buffer.getShort();
	}

	/**
	 * Writes each field at the offset fromFile reads it from, and adds the fixed fmt chunk length
	 * of 16 at offset 16.
	 */
	public final byte[] toBytes() {
		byte[] bytes = new byte[44];
		System.arraycopy(riffId, 0, bytes, 0, 4);
		System.arraycopy(intToBytes(fileSize), 0, bytes, 4, 4);
		System.arraycopy(waveId, 0, bytes, 8, 4);
		System.arraycopy(fmtId, 0, bytes, 12, 4);
		System.arraycopy(intToBytes(16), 0, bytes, 16, 4);
		System.arraycopy(shortToBytes(audioFormat), 0, bytes, 20, 2);
		System.arraycopy(shortToBytes(numChannels), 0, bytes, 22, 2);
		System.arraycopy(intToBytes(sampleRate), 0, bytes, 24, 4);
		System.arraycopy(intToBytes(byteRate), 0, bytes, 28, 4);
		System.arraycopy(shortToBytes(blockAlign), 0, bytes, 32, 2);
		System.arraycopy(shortToBytes(bitsPerSample), 0, bytes, 34, 2);
		System.arraycopy(dataId, 0, bytes, 36, 4);
		System.arraycopy(intToBytes(dataChunkSize), 0, bytes, 40, 4);
		return bytes;
	}

	@Override
	public final String toString() {
		String rv = "WavHeader{";
		rv += "audioFormat:" + audioFormat + ",";
		rv += "numChannels:" + numChannels + ",";
		rv += "bitsPerSample:" + bitsPerSample + ",";
		rv += "sampleRate:" + sampleRate + ",";
		rv += "byteRate:" + byteRate + ",";
		rv += "blockAlign:" + blockAlign + ",";
		rv += "fileSize:" + fileSize + ",";
		rv += "dataChunkSize:" + dataChunkSize + "}";
		return rv;
	}
}
