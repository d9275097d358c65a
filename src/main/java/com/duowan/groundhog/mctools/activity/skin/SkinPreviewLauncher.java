/*
 * Opens the full-screen JSON skin preview, and renders a flat front view of a skin from its
 * texture for covers and list thumbnails. loadSkinBitmap cuts the head, hat, body, arms and legs
 * out of the texture with copy and lays them on a 16x32 canvas, then enlarges the result.
 * loadCachedSkinBitmap puts SkinCache in front of that and stores each successful result.
 */
package com.duowan.groundhog.mctools.activity.skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.duowan.groundhog.mctools.activity.skin.pre3d.ImageLoader;
import com.duowan.groundhog.mctools.activity.skin.pre3d.SkinModelLoader;
import com.selbezo.core.skin.SkinCache;

/**
 * 皮肤预览：打开全屏 3D 预览，或从皮肤贴图拼出人物正面的 2D 图（封面、列表缩略图）。
 */
public class SkinPreviewLauncher {

    /**
     * Enlargement factor for the 16x32 front view, giving a 128x256 bitmap.
     */
    private static final int PIXEL = 8;
    private static SkinPreviewLauncher instance = new SkinPreviewLauncher();

    public static SkinPreviewLauncher getInstance() {
        return instance;
    }

    /**
     * Opens SkinJsonPreviewActivity for the skin file; slim is "1" for a slim-armed skin or null
     * to detect it from the texture, closeResId the close button image.
     */
    public void openPreview(Activity activity, String skinPath, String slim, int closeResId, Integer encryptType) {
        Intent intent = new Intent(activity, SkinJsonPreviewActivity.class);
        intent.putExtra("skinZipPath", skinPath);
        // A null encryptType is sent as 0.
        intent.putExtra("encryptType", encryptType == null ? 0 : encryptType.intValue());
        // When slim is null the extra is not added at all.
        if (slim != null) {
            intent.putExtra("isSlimArmedSkin", slim);
        }
        intent.putExtra("closeResId", closeResId);
        activity.startActivity(intent);
    }

    /**
     * Front view of the skin (head, body, arms, legs and the hat layer), each skin pixel drawn as
     * an 8x8 block; null when the file cannot be decoded.
     */
    public Bitmap loadSkinBitmap(String skinPath, Context context) {
        Bitmap skin = ImageLoader.decodeBitmap(SkinModelLoader.openTexture(skinPath), 0);
        if (skin == null) {
            return null;
        }
        // A 64x64 texture counts as modern and has its own left arm and leg at y 52. A 64x32
        // texture is legacy, so its left limbs are mirrored copies of the right ones.
        boolean modern = skin.getHeight() >= skin.getWidth();
        // Texture pixels per template pixel. For example, a 128-wide skin gives 2, so every
        // template coordinate below is doubled.
        float unit = skin.getWidth() / 64f;
        Bitmap front = Bitmap.createBitmap(16, 32, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(front);
        // Destination layout on the 16x32 canvas: head at x 4..12, y 0..8; body at x 4..12, y
        // 8..20; arms at x 0 and 12; legs at x 4 and 8, y 20..32.
        copy(canvas, skin, unit, 8, 8, 8, 8, 4, 0, false);      // head
        // The hat layer is drawn after the head, so its opaque pixels cover it.
        copy(canvas, skin, unit, 40, 8, 8, 8, 4, 0, false);     // hat
        copy(canvas, skin, unit, 20, 20, 8, 12, 4, 8, false);   // body
        copy(canvas, skin, unit, 44, 20, 4, 12, 0, 8, false);   // right arm
        copy(canvas, skin, unit, 4, 20, 4, 12, 4, 20, false);   // right leg
        if (modern) {
            copy(canvas, skin, unit, 36, 52, 4, 12, 12, 8, false);  // left arm
            copy(canvas, skin, unit, 20, 52, 4, 12, 8, 20, false);  // left leg
        } else {
            copy(canvas, skin, unit, 44, 20, 4, 12, 12, 8, true);
            copy(canvas, skin, unit, 4, 20, 4, 12, 8, 20, true);
        }
        // The decoded texture is recycled once every region has been drawn.
        skin.recycle();
        // Filtering is off so each skin pixel stays a sharp 8x8 block.
        Bitmap scaled = Bitmap.createScaledBitmap(front, 16 * PIXEL, 32 * PIXEL, false);
        front.recycle();
        return scaled;
    }

    private void copy(Canvas canvas, Bitmap skin, float unit, int sx, int sy, int w, int h, int dx, int dy, boolean mirror) {
        // Template coordinates are scaled to texture pixels. For example, the head (8, 8, 8×8) at
        // unit 2 becomes the rect 16,16 to 32,32.
        Rect src = new Rect((int) (sx * unit), (int) (sy * unit), (int) ((sx + w) * unit), (int) ((sy + h) * unit));
        // A region that reaches past the texture is skipped, which leaves that area of the canvas
        // transparent.
        if (src.right > skin.getWidth() || src.bottom > skin.getHeight()) {
            return;
        }
        Bitmap part = Bitmap.createBitmap(skin, src.left, src.top, src.width(), src.height());
        if (mirror) {
            Matrix matrix = new Matrix();
            // Mirrors horizontally, used only for the legacy left limbs.
            matrix.preScale(-1, 1);
            part = Bitmap.createBitmap(part, 0, 0, part.getWidth(), part.getHeight(), matrix, false);
        }
        // Draws the region into a w×h rect of the canvas, scaling it down when unit is above 1.
        canvas.drawBitmap(part, null, new Rect(dx, dy, dx + w, dy + h), null);
    }

    /**
     * The front view of a skin in the skin folder, kept in SkinCache so lists draw it once.
     */
    public Bitmap loadCachedSkinBitmap(Long id, String fileName, Context context) {
        // A recycled cached bitmap is treated as a miss and rebuilt.
        Bitmap cached = SkinCache.getInstance().getBitmap(id, fileName, context);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap bitmap = loadSkinBitmap(new java.io.File(SkinCache.getInstance().getSkinDir(), fileName).getAbsolutePath(), context);
        if (bitmap != null) {
            // Only successful results are cached, so a file that fails to decode is read again on
            // every call.
            SkinCache.getInstance().putBitmap(id, bitmap);
        }
        return bitmap;
    }
}
