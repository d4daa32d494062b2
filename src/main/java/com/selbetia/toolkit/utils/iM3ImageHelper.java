/*
 * Bitmap helpers that load large images at a reduced size to save memory, and that rotate them.
 */
package com.selbetia.toolkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileDescriptor;

public final class iM3ImageHelper {
    private iM3ImageHelper() {
    }

    /**
     * Decodes the image scaled down by a power of two, to the smallest size that still covers the
     * requested width and height.
     */
    public static Bitmap decodeSampledBitmap(FileDescriptor fd, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions into options and allocates no pixels.
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        int sampleSize = 1;
        // Doubles while one more halving would still cover both requested sides. For 4000x3000
        // with a 1000x1000 request: 2 gives 2000x1500, which covers it, but 4 would give 1000x750,
        // so the sample size stays 2.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
