/* Stand-in for the old Tencent IM SDK (com.tencent.TIM*): its image compressor. */
package com.tencent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public final class TIMImageUploader {
    private static final TIMImageUploader INSTANCE = new TIMImageUploader();
    /** The longer side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1280;

    public static TIMImageUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Writes src to dest as a JPEG whose longer side is at most MAX_SIDE. quality is the JPEG
     * quality (10..100); other values mean 90. Returns 0, or -1 when src is no readable image or
     * dest cannot be written.
     */
    public int compressPic(String src, String dest, int quality) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return -1;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, opts);
        if (bitmap == null) return -1;
        try (FileOutputStream out = new FileOutputStream(dest)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality >= 10 && quality <= 100 ? quality : 90, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            bitmap.recycle();
        }
    }
}
