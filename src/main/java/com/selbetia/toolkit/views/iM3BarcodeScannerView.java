/*
 * Scanning runs as a chain of one-shot preview callbacks: startScanning arms one and starts the
 * camera, and onPreviewFrame decodes the frame on a new thread and posts the outcome back to the
 * UI thread. A miss arms the next callback only after the decode has finished, so each armed
 * callback leads to at most one decode with the shared reader. A hit clears scanning and goes to
 * the listener. The scanning flag also lets a post that arrives after stopScanning drop its
 * result.
 */
package com.selbetia.toolkit.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A camera preview that looks for barcodes of the chosen types. One preview frame at a time is
 * decoded off the UI thread; the first code found is reported on the UI thread and scanning stops
 * there, otherwise the next frame is requested.
 */
public class iM3BarcodeScannerView extends iM3CameraView implements Camera.PreviewCallback {

    /**
     * Each constant carries the ZXing format that both limits the reader's hints and maps a
     * decoded result back to a type; QR_CODE is the only one.
     */
    public enum BarcodeType {
        QR_CODE(BarcodeFormat.QR_CODE);

        private final BarcodeFormat format;

        BarcodeType(BarcodeFormat format) {
            this.format = format;
        }
    }

    public interface OnBarcodeScannedListener {
        void onBarcodeScanned(BarcodeType type, String code);
    }

    /**
     * Shared by every decode thread; setBarcodeTypes sets its hints, and decode resets it after
     * each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private OnBarcodeScannedListener listener;
    private boolean scanning;

    public iM3BarcodeScannerView(Context context) {
        super(context);
        // By default every BarcodeType is searched for.
        setBarcodeTypes(BarcodeType.values());
    }

    public iM3BarcodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBarcodeTypes(BarcodeType.values());
    }

    public iM3BarcodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBarcodeTypes(BarcodeType.values());
    }

    public void setBarcodeTypes(BarcodeType... types) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (BarcodeType type : types) {
            formats.add(type.format);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Replaces any hints set before, so only the latest call's types are searched.
        reader.setHints(hints);
    }

    public void setOnBarcodeScannedListener(OnBarcodeScannedListener listener) {
        this.listener = listener;
    }

    /**
     * @return false when the camera could not be opened
     */
    public boolean startScanning() {
        scanning = true;
        setOneShotPreviewCallback(this);
        // Takes startCamera's result, so a camera that fails to open leaves scanning false and any
        // frame already posted is dropped.
        scanning = startCamera();
        return scanning;
    }

    public void stopScanning() {
        scanning = false;
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size;
        try {
            // If the parameters can't be read, the frame is dropped and no new callback is armed;
            // frames stop until startScanning is called again.
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // A decode that finishes after stopScanning reports nothing and arms no
                        // new frame.
                        if (!scanning) return;
                        if (result == null) {
                            setOneShotPreviewCallback(iM3BarcodeScannerView.this);
                            return;
                        }
                        // Cleared before the listener runs, so the listener may call startScanning
                        // again to resume.
                        scanning = false;
                        if (listener != null) {
                            listener.onBarcodeScanned(toType(result.getBarcodeFormat()), result.getText());
                        }
                    }
                });
            }
        }).start();
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            // The whole frame is the crop, not mirrored; only the luminance plane is read. A
            // buffer too small for width × height throws IllegalArgumentException, which is caught
            // below as a miss.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the hints set in setBarcodeTypes instead of clearing them.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Runs after a hit, a miss or an exception alike.
            reader.reset();
        }
    }

    /**
     * Linear search over the constants; returns null for a format that no constant carries.
     */
    private static BarcodeType toType(BarcodeFormat format) {
        for (BarcodeType type : BarcodeType.values()) {
            if (type.format == format) return type;
        }
        return null;
    }
}
