/*
 * Draws a pass's message as a barcode bitmap into an ImageView, starting with the first of the
 * formats set in the build configuration. Each click advances to the next format and wraps back to
 * the first after the last. The constructor renders at once, so the image is set as soon as the
 * object exists. Clicks only cycle formats once the caller registers the object as the view's
 * click listener.
 */
package com.selbetia.passconnect.ui;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.selbetia.passconnect.MainApp;
import com.selbetia.passconnect.library.BuildConfig;
import com.selbetia.passconnect.models.PassBarcode;
import com.selbetia.passconnect.utils.BarcodeHelper;
import com.smoothiefactory.passconnect.R;

/**
 * A helper class for rendering barcodes onto an ImageView and allowing
 * the user to toggle between available formats by tapping it.
 */
public class PassBarcodeToggler implements View.OnClickListener {
    private PassBarcode.Format[] formats = BuildConfig.barcodeFormats;
    private int formatIndex = 0;
    private String content;
    private String encoding;
    private ImageView imageView;

    public PassBarcodeToggler(@NonNull ImageView imageView, @NonNull String content, @Nullable String encoding) {
        this.imageView = imageView;
        this.content = content;
        this.encoding = encoding;
        // When no encoding is given, ISO-8859-1 is used.
        if (this.encoding == null) {
            this.encoding = "iso-8859-1";
        }
        renderFormat(formats[formatIndex]);
    }

    public PassBarcodeToggler(@NonNull ImageView imageView, @NonNull PassBarcode barcode) {
        this(imageView, barcode.getMessage(), barcode.getMessageEncoding());
    }

    @Override
    public void onClick(View v) {
        // With three formats the index goes 0, 1, 2, 0.
        formatIndex++;
        if (formatIndex >= formats.length) {
            formatIndex = 0;
        }
        renderFormat(formats[formatIndex]);
    }

    /**
     * Square formats use the default size; all others are three times as large.
     */
    private int computeHeight(PassBarcode.Format barcodeFormat) {
        if (barcodeFormat.isSquare()) {
            return getDefaultHeight();
        } else {
            return getDefaultHeight() * 3;
        }
    }

    private int getDefaultHeight() {
        return (int) MainApp.getInstance().getResources().getDimension(R.dimen.pass_barcode_height);
    }

    private void renderFormat(@NonNull PassBarcode.Format barcodeFormat) {
        int height = computeHeight(barcodeFormat);
        // The width stays at the default size. For non-square formats the height argument becomes
        // three times the default.
        int width = getDefaultHeight();
        Bitmap bitmap = BarcodeHelper.encodeBarcode(barcodeFormat.getBarcodeFormat(), content, encoding, height, width, 0);
        imageView.setImageBitmap(bitmap);
    }
}
