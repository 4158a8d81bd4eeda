/*
 * Decodes a drawable resource into an ImageView at reduced resolution. A bounds-only decode
 * measures the image, then a power-of-two sample size is chosen so each side fits the requested
 * size capped by the texture limits. The real decode then uses that sample size.
 */
package com.mivorio.dev331365.app438304;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

@SuppressWarnings("unused")
public final class BitmapLoader {
    /**
     * Texture limits in pixels; a value of 0 or less makes calculateInSampleSize fall back to
     * 1024.
     */
    static int maxTextureWidth = 0;
    static int maxTextureHeight = 0;

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int reqMaxWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
        int reqMaxHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;
        int inSampleSize = 1;
        if (reqWidth > reqMaxWidth) {
            reqWidth = reqMaxWidth;
        }

        if (reqHeight > reqMaxHeight) {
            reqHeight = reqMaxHeight;
        }

        // Doubles until both sides fit: a 3000x2000 image against 1024x1024 goes 1, 2, then 4,
        // giving 750x500.
        while ((height / inSampleSize) > reqHeight
                || (width / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static void loadResourceIntoView(ImageView imageView, Resources res, int resId) {
        if (imageView != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight; no pixel memory is allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, 1024, 1024);
            options.inJustDecodeBounds = false;
            Bitmap b = BitmapFactory.decodeResource(res, resId, options);
            if (b != null) {
                imageView.setImageBitmap(b);
            }
        }
    }
}
