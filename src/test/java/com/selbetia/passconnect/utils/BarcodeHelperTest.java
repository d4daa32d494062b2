/*
 * Checks the cropping that BarcodeHelper.encodeBarcode applies by reading single pixels at the
 * edges of a Code 128 image.
 */
package com.selbetia.passconnect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A pass barcode is cropped to minMargin blank pixels around its bars, on each side. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeHelperTest {

    @Test
    public void wideBarcodeIsCroppedToItsMargin() {
        // Asks for a 400 by 50 image with a margin of 2. The bars need less than 400 pixels, so
        // the width shrinks while the height stays 50.
        Bitmap bitmap = BarcodeHelper.encodeBarcode(BarcodeFormat.CODE_128, "PASS-12345", "UTF-8", 400, 50, 2);

        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        assertTrue(bitmap.getWidth() < 400);
        assertEquals(50, bitmap.getHeight());
        // Columns 0 and 1 are blank and column 2 holds a bar, mirrored at the right edge, so
        // exactly two blank columns remain on each side.
        assertEquals(Color.WHITE, bitmap.getPixel(1, 0));
        assertEquals(Color.BLACK, bitmap.getPixel(2, 0));
        assertEquals(Color.BLACK, bitmap.getPixel(right - 2, bottom));
        assertEquals(Color.WHITE, bitmap.getPixel(right - 1, bottom));
    }
}
