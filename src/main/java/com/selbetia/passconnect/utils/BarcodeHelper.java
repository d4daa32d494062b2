/*
 * Renders a barcode to an Android Bitmap with ZXing, crops the blank border down to the requested
 * margin, scales the result up by a whole-number factor, and caches it. The nested Barcode class
 * is the cache key, so a repeat call with the same format, text, charset, size and margin returns
 * the same Bitmap instance without encoding again.
 */
package com.selbetia.passconnect.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class BarcodeHelper
{
    private BarcodeHelper()
    {
    }

    /**
     * Static and shared by all calls; nothing in the class removes entries, so each distinct key
     * keeps its bitmap for the life of the process.
     */
    private static final Map<Barcode, Bitmap> cache = new HashMap<>();

    public static Bitmap encodeBarcode(BarcodeFormat type,
                                       String message,
                                       String messageEncoding,
                                       int minWidth,
                                       int minHeight,
                                       int minMargin)
    {
        // The cache key includes minMargin, so calls that differ only in margin get their own
        // bitmaps.
        Barcode barcode = new Barcode(type, message, messageEncoding, minWidth, minHeight);
        // margin is set outside the constructor but is part of equals and hashCode, so it has to
        // be assigned before the lookup; changing it on a key already in the map would leave that
        // entry unreachable.
        barcode.margin = minMargin;

        Bitmap bitmap = cache.get(barcode);

        if (bitmap == null) {
            Writer writer;
            BitMatrix input;

            MultiFormatWriter fullWriter = new MultiFormatWriter();
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, messageEncoding);
            // ZXing is asked for at least one module of quiet zone even when minMargin is 0; the
            // cropping below trims the border back to minMargin anyway.
            hints.put(EncodeHintType.MARGIN, Math.max(minMargin, 1)); // Margin of at least 1
            writer = fullWriter;

            try {
                // The matrix size comes from ZXing and is read back below, so the crop works on
                // whatever dimensions it returns.
                input = writer.encode(message, type, minWidth, minHeight, hints);

                int width = input.getWidth();
                int height = input.getHeight();

                // Crop the white space around the barcode, then scale it up as needed.

                boolean topBlank = true;
                int topEdge = 0;

                // Walks down from row 0 until a row holds a set module; topEdge ends on the first
                // such row.
                while (topBlank) {
                    for (int ix = 0; ix < width; ix++) {
                        if (input.get(ix, topEdge)) {
                            topBlank = false;
                            break;
                        }
                    }
                    if (topBlank) topEdge++;
                }

                // Steps back up by minMargin without passing row 0: content starting at row 10
                // with minMargin 4 gives topEdge 6.
                topEdge = Math.max(topEdge - minMargin, 0);

                boolean bottomBlank = true;
                // bottomEdge is exclusive, so each pass tests row bottomEdge - 1.
                int bottomEdge = height;

                while (bottomBlank) {
                    for (int ix = width - 1; ix >= 0; ix--) {
                        if (input.get(ix, bottomEdge - 1)) {
                            bottomBlank = false;
                            break;
                        }
                    }

                    if (bottomBlank) bottomEdge--;
                }

                // Adds the margin back below the content, capped at the matrix height.
                bottomEdge = Math.min(bottomEdge + minMargin, height);

                boolean leftBlank = true;
                int leftEdge = 0;

                // The left and right scans mirror the top and bottom ones, testing columns instead
                // of rows; rightEdge is exclusive like bottomEdge.
                while (leftBlank) {
                    for (int iy = 0; iy < height; iy++) {
                        if (input.get(leftEdge, iy)) {
                            leftBlank = false;
                            break;
                        }
                    }

                    if (leftBlank) leftEdge++;
                }

                leftEdge = Math.max(leftEdge - minMargin, 0);

                boolean rightBlank = true;
                int rightEdge = width;

                while (rightBlank) {
                    for (int iy = height - 1; iy >= 0; iy--) {
                        if (input.get(rightEdge - 1, iy)) {
                            rightBlank = false;
                            break;
                        }
                    }

                    if (rightBlank) rightEdge--;
                }

                rightEdge = Math.min(rightEdge + minMargin, width);

                int rawWidth = rightEdge - leftEdge;
                int rawHeight = bottomEdge - topEdge;

                // Integer division: minWidth 300 over a cropped width of 130 gives 2, so the
                // bitmap is 260 pixels wide; a cropped width above minWidth gives 0, which is then
                // raised to 1.
                int multiplier = minWidth / rawWidth;
                multiplier = Math.max(multiplier, 1);

                int[] rawResult = new int[(rawWidth * multiplier) * (rawHeight * multiplier)];

                int pos = 0;

                // Each source row is written multiplier times and each module in it multiplier
                // times, in row-major order matching the stride given to setPixels. Height uses
                // the same factor, so minHeight only affects the ZXing call.
                for (int y = topEdge; y < bottomEdge; y++) {
                    for (int repeatY = 0; repeatY < multiplier; repeatY++) {
                        for (int x = leftEdge; x < rightEdge; x++) {
                            for (int repeatX = 0; repeatX < multiplier; repeatX++) {
                                // Set modules become opaque black and unset ones opaque white.
                                rawResult[pos++] = (input.get(x, y)) ? 0xFF000000 : 0xFFFFFFFF;
                            }
                        }
                    }
                }

                // RGB_565 has no alpha channel, which is enough for the two opaque colors written
                // here.
                bitmap = Bitmap.createBitmap(rawWidth * multiplier, rawHeight * multiplier, Bitmap.Config.RGB_565);

                bitmap.setPixels(rawResult, 0, rawWidth * multiplier, 0, 0, rawWidth * multiplier, rawHeight * multiplier);

                cache.put(barcode, bitmap);
            }
            catch (WriterException e) {
                // A failed encode returns null and leaves the cache untouched, so the next call
                // with the same key tries again.
                e.printStackTrace();
                bitmap = null;
            }
        }

        return bitmap;
    }

    /**
     * Cache key holding every input that changes the rendered bitmap.
     */
    private static class Barcode
    {
        public final BarcodeFormat format;
        public final String contents,charset;
        public final int width,height;
        public int margin;

        public Barcode(BarcodeFormat format, String contents, String charset, int width, int height)
        {
            this.format = format;
            this.contents = contents;
            this.charset = charset;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o)
        {
            boolean isEqual = false;

            if (o != null && o instanceof Barcode) {
                if (this == o) isEqual = true;
                else {
                    Barcode other = (Barcode)o;

                    // Compares the same six fields that hashCode mixes, so keys that are equal
                    // also hash alike.
                    isEqual = (other.width == width && other.height == height && other.margin == margin && other.format == format && other.contents.equals(contents) && other.charset.equals(charset));
                }
            }

            return isEqual;
        }

        @Override
        public int hashCode()
        {
            // Combines the fields with the usual multiply-by-31 scheme, counting a null field as
            // 0.
            int result = format != null ? format.hashCode() : 0;
            result = 31 * result + (contents != null ? contents.hashCode() : 0);
            result = 31 * result + (charset != null ? charset.hashCode() : 0);
            result = 31 * result + width;
            result = 31 * result + height;
            result = 31 * result + margin;
            return result;
        }
    }
}
