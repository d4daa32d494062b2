package com.selbetia.passconnect.library;

import com.selbetia.passconnect.constants.AppType;
import com.selbetia.passconnect.models.PassBarcode;
import com.selbetia.passconnect.ui.activity.LaunchActivity;

public final class BuildConfig {
    public static final AppType appType = AppType.LOYALTY;

    public static final LaunchActivity.LandingPage landingPage = null;

    public static final PassBarcode.Format[] barcodeFormats = new PassBarcode.Format[] {
            PassBarcode.Format.QR
    };
}
