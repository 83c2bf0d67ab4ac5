/*
 * Cuts a bitmap to a circle by painting a filled disk, then drawing the bitmap over it with
 * SRC_IN, which keeps source pixels only inside the disk.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MyImageUtil {

    /** The bitmap cropped to the largest centred circle. */
    public static Bitmap getCircleMarkedBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), size = Math.min(w, h);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the longer side: for 100x60, size is 60 and x is -20, so the
        // middle 60 columns fill the square.
        canvas.drawBitmap(bitmap, (size - w) / 2f, (size - h) / 2f, paint);
        return out;
    }
}
