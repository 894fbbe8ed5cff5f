package com.brinedor.weather.widget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {

    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The bitmap with its width and height divided by n. */
    public static Bitmap scale(Bitmap bitmap, int n) {
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / n, bitmap.getHeight() / n, true);
    }

    /**
     * Draws text, up to the character before index last (-1 for all of it), in the given colour
     * and size on a transparent bitmap just big enough for it.
     */
    public static Bitmap renderText(Context context, String text, int color, int sizePx, int last) {
        String shown = last < 0 ? text : text.substring(0, last);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(sizePx);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(shown)));
        int height = Math.max(1, metrics.descent - metrics.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(shown, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
