/*
 * Identifies an image format from a file's leading bytes: getImageType asks readFileHex for the
 * header as uppercase hex, which bytesToHex builds, and matches it against fixed signatures. Only
 * the RIFF case reads a longer header. Unreadable files, unmatched signatures and exceptions all
 * give NONE, never null.
 */
package com.selbezo.util;

import java.io.FileInputStream;
import java.io.IOException;

public class ImageTypeUtil {

	public enum ImageType {
		JPEG, PNG, TIFF, GIF, BMP, WEBP, NONE;
	}

	public static ImageType getImageType(String filePath) {
		try {
			// 读取文件的前两个字节
			String fileHead = readFileHex(filePath, 0, 2);
			if (fileHead == null) {
				return ImageType.NONE;
			}
			// 以下是不同图片格式的判断
			if (fileHead.equalsIgnoreCase("FFD8")) {
				return ImageType.JPEG;
			} else if (fileHead.equalsIgnoreCase("8950")) {
				return ImageType.PNG;
			} else if (fileHead.equalsIgnoreCase("4749")) {
				return ImageType.GIF;
			} else if (fileHead.equalsIgnoreCase("4949") || fileHead.equalsIgnoreCase("4d4d")) {
				return ImageType.TIFF;
			} else if (fileHead.equalsIgnoreCase("424D")) {
				return ImageType.BMP;
			} else if (fileHead.equalsIgnoreCase("5249")) {
				String fileHead_2 = readFileHex(filePath, 0, 12);
				if (fileHead_2 == null) {
					return ImageType.NONE;
				}
				// RIFF + 4字节长度 + WEBP
				String type = fileHead_2.replaceFirst("52494646\\w+57454250", "");
				if (type.equalsIgnoreCase("")) {
					return ImageType.WEBP;
				} else {// RIFF
					return ImageType.NONE;
				}
			} else {// others
				return ImageType.NONE;
			}
		} catch (Exception e) {
			return ImageType.NONE;
		}
	}

	private static String readFileHex(String filePath, int offSet, int len) {
		FileInputStream fis = null;
		String sRet = null;
		try {
			fis = new FileInputStream(filePath);
			byte[] b = new byte[len];
			// offSet indexes the buffer, not the file. A file shorter than len leaves the rest of
			// the buffer zero.
			fis.read(b, offSet, b.length);
			sRet = bytesToHex(b);
		} catch (Exception e) {

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return sRet;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes != null && bytes.length > 0) {
			for (int i = 0; i < bytes.length; i++) {
				// Integer.toHexString是以十六进制字符串表示整数的
				String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
				// 因为一个字节是两位，小于2位的在前面补零
				if (hex.length() < 2) {
					sb.append(0);
				}
				sb.append(hex);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

}
