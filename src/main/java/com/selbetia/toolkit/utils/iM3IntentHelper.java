/*
 * Builds ready-to-start intents to compose an email, share plain text through a chooser and view a
 * URL. None of them starts an activity.
 */
package com.selbetia.toolkit.utils;

import android.content.Intent;
import android.net.Uri;

public final class iM3IntentHelper {
    private iM3IntentHelper() {
    }

    public static Intent createEmailIntent(String to, String subject, String body) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent createShareIntent(String text, String subject, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The send intent is wrapped in a chooser, so the picker is shown each time.
        return Intent.createChooser(intent, chooserTitle);
    }

    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
