/*
 * Holds a pass barcode read from JSON and draws it through BarcodeHelper, with the Format enum
 * mapping each pass format key to a ZXing format and a square flag.
 */
package com.selbetia.passconnect.models;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.selbetia.passconnect.utils.BarcodeHelper;

import org.json.JSONObject;

public class PassBarcode
{
    private String altText;
    private Format format;
    private String message;
    private String messageEncoding;

    public PassBarcode(JSONObject objectData)
    {
        parse(objectData);
    }

    private void parse(JSONObject objectData)
    {
        setAltText(objectData.optString("altText"));
        setFormatFromKey(objectData.optString("format"));
        setMessage(objectData.optString("message"));
        setMessageEncoding(objectData.optString("messageEncoding"));
    }

    public String getAltText()
    {
        return altText;
    }

    public void setAltText(String altText)
    {
        this.altText = altText;
    }

    public Format getFormat()
    {
        return format;
    }

    public void setFormat(Format format)
    {
        this.format = format;
    }

    /**
     * Keeps the format whose key matches exactly; an unknown or empty key leaves the format as it
     * was, which is null right after parse.
     */
    public void setFormatFromKey(String key)
    {
        for (Format format : Format.values())
            if (key.equals(format.getKey()))
                setFormat(format);
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessageEncoding()
    {
        return messageEncoding;
    }

    public void setMessageEncoding(String messageEncoding)
    {
        this.messageEncoding = messageEncoding;
    }

    /**
     * Encodes the stored message with its stored encoding at the given size and padding; the
     * symbology comes from the code argument, not from the stored format.
     */
    public Bitmap generateBitmap(int width, int height, int padding, @Nullable Format code)
    {
        if (code == null)
        {
            // Fall back to QR when no format is given
            code = Format.QR;
        }

        return BarcodeHelper.encodeBarcode(code.getBarcodeFormat(), getMessage(), getMessageEncoding(), width, height, padding);
    }

    /**
     * Each constant pairs the key used in pass JSON with its ZXing format; square is true for
     * Aztec and QR, whose symbols are square, and false for PDF417 and Code 128.
     */
    public enum Format
    {
        AZTEC("PKBarcodeFormatAztec", BarcodeFormat.AZTEC, true),
        PDF417("PKBarcodeFormatPDF417", BarcodeFormat.PDF_417, false),
        QR("PKBarcodeFormatQR", BarcodeFormat.QR_CODE, true),
        CODE_128("PKBarcodeFormatCode128", BarcodeFormat.CODE_128, false);

        private final String key;
        private final BarcodeFormat barcodeFormat;
        private final boolean square;

        Format(String key, BarcodeFormat barcodeFormat, boolean square)
        {
            this.key = key;
            this.barcodeFormat = barcodeFormat;
            this.square = square;
        }

        public String getKey()
        {
            return key;
        }

        public BarcodeFormat getBarcodeFormat()
        {
            return barcodeFormat;
        }

        public boolean isSquare()
        {
            return square;
        }
    }
}
