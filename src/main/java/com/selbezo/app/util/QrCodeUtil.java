/*
 * Encodes a string as a QR code with ZXing and paints the module matrix into an ARGB bitmap in
 * black and white. createQrCode produces the plain code and passes it to overlayLogo only when a
 * logo is given. overlayLogo draws onto a new bitmap scaled so the logo takes one seventh of the
 * code's width, and leaves both inputs untouched.
 */
package com.selbezo.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码工具
 */
public class QrCodeUtil {
	
	/**
	 * 生成二维码
	 * @param url 表示二维码包含的信息
	 * @param qrSize 二维码边长
	 * @param logoBit logo位图
	 * @return Bitmap
	 * @throws WriterException 生成异常
	 */
	public static Bitmap createQrCode(String url, int qrSize, Bitmap logoBit) throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// UTF-8 is set so that non-ASCII text is encoded correctly; without it the QR writer falls
		// back to ISO-8859-1.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
		// The size is read back from the matrix because the writer may return a larger matrix than
		// qrSize when the code needs more room.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major indexing: pixel (x, y) is at y * width + x, the layout setPixels
					// expects with a stride of width.
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logoBit != null) {
			b = overlayLogo(b, logoBit);
		}
		return b;
	}
	
	/**
	 * 给二维码添加logo
	 * @param bit 二维码位图
	 * @param logo logo位图
	 * @return Bitmap 带logo的二维码位图
	 */
	private static Bitmap overlayLogo(Bitmap bit, Bitmap logo) {
		if (bit == null)
			return null;
		if (logo == null)
			return bit;
		int bitWidth = bit.getWidth();
		int bitHeight = bit.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		if (bitWidth == 0 || bitHeight == 0) {
			return null;
		}
		if (logoWidth == 0 || logoHeight == 0) {
			return bit;
		}
		// Example: a 700 px code and a 200 px logo give 700 / 7 / 200 = 0.5, so the logo is drawn
		// 100 px wide, one seventh of the code's width.
		float scaleFactor = bitWidth * 1.0f / 7 / logoWidth;
		Bitmap outBit = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(outBit);
			canvas.drawBitmap(bit, 0, 0, null);
			// Scaling about the centre and then drawing the logo at centred, unscaled coordinates
			// keeps the scaled logo centred on the code.
			canvas.scale(scaleFactor, scaleFactor, bitWidth / 2, bitHeight / 2);
			canvas.drawBitmap(logo, (bitWidth - logoWidth) / 2, (bitHeight - logoHeight) / 2, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			return outBit;
		} catch (Exception e) {
			e.getStackTrace();
		}
		// Any exception while drawing leads here, so createQrCode can return null.
		return null;
	}
}
