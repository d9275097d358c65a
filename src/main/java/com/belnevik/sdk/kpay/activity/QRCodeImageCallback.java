/*
 * Takes the raw bytes of a QR code image from an API request, decodes them into a bitmap and shows
 * it in the scan activity's image view. Failures are ignored, leaving the view unchanged.
 */
package com.belnevik.sdk.kpay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belnevik.sdk.kpay.http.ApiCallback;

class QRCodeImageCallback implements ApiCallback {
    final QRCodeScanActivity activity;

    QRCodeImageCallback(QRCodeScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object response) {
        byte[] bytes = (byte[]) response;
        // BitmapFactory returns null for bytes it cannot decode, and that null clears the image
        // view.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        this.activity.qrCodeImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onFailure(Object error) {
    }
}
