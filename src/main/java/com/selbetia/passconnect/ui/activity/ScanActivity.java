/*
 * Scans a single QR code with the camera and returns its text to the caller under "scan_result"
 * with RESULT_OK. Scanning and the red-bar animation start in onResume and stop in onPause. If the
 * camera cannot start, a dialog that cannot be cancelled offers Retry or Cancel.
 */
package com.selbetia.passconnect.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.selbetia.toolkit.views.iM3BarcodeScannerView;
import com.smoothiefactory.passconnect.R;

public class ScanActivity extends BaseActivity {

    // ********************************************************************************
    // Fields
    // ********************************************************************************
    iM3BarcodeScannerView scannerView;

    ImageView barcodeRedBar;
    Animation fadeAnimation;

    // ********************************************************************************
    // Events
    // ********************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);
        setTitle(R.string.title_scan_barcode);

        scannerView = (iM3BarcodeScannerView) findViewById(R.id.camera_view);
        // Only QR codes are detected. Other barcode types are ignored by the scanner.
        scannerView.setBarcodeTypes(iM3BarcodeScannerView.BarcodeType.QR_CODE);
        scannerView.setOnBarcodeScannedListener(new iM3BarcodeScannerView.OnBarcodeScannedListener() {
            @Override
            public void onBarcodeScanned(iM3BarcodeScannerView.BarcodeType type, String code) {
                // The first scanned code ends the screen, so the animation is stopped before
                // finishing.
                barcodeRedBar.clearAnimation();

                Intent result = new Intent();
                result.putExtra("scan_result", code);

                // The result has to be set before finish() for the caller to receive it.
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // Assigned after the listener is registered. This works because scans only arrive once
        // scanning starts in onResume, after onCreate has finished.
        barcodeRedBar = (ImageView) findViewById(R.id.img_barcode_red_bar);
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_in);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // show an error dialog when the camera cannot be started
        if (!scannerView.startScanning()) {
            showCameraError();
        } else {
            barcodeRedBar.startAnimation(fadeAnimation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here releases the camera whenever the screen leaves the foreground.
        scannerView.stopScanning();
        barcodeRedBar.clearAnimation();
    }

    /**
     * Shows the camera error dialog; Retry tries to start scanning again
     * and reopens the dialog if it fails once more, Cancel closes the screen.
     */
    final void showCameraError() {
        // setCancelable(false) stops Back or outside taps from closing the dialog, so the user
        // must choose Retry or Cancel. Each failed retry opens a new dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.scan_camera_error_title)
                .setMessage(R.string.scan_camera_error_message)
                .setPositiveButton(R.string.common_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!scannerView.startScanning()) {
                                    showCameraError();
                                } else {
                                    barcodeRedBar.startAnimation(fadeAnimation);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setCancelable(false)
                .show();

    }
}
