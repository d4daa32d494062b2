/*
 * Checks what AboutActivity shows for its two ways in. Opened plainly, it loads the about page
 * from assets, shows a version starting with "v", and its feedback button starts a SENDTO intent
 * to the configured address. Opened with folder_name and title extras, it takes that title and
 * loads the matching HTML page from that asset folder.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.smoothiefactory.passconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsItsAssetPageAndSendsFeedback() {
        Intent drawerIntent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, drawerIntent).setup().get();

        WebView page = (WebView) about.findViewById(R.id.webview);
        // The shadow WebView records the last URL loaded, which is how the asset path is checked.
        assertEquals("file:///android_asset/about/about.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(((TextView) about.findViewById(R.id.text_version)).getText().toString().startsWith("v"));
        about.findViewById(R.id.btn_send_feedback).performClick();
        // Robolectric records the started activity instead of launching it, so the email intent
        // can be inspected.
        Intent email = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // For a mailto URI, the scheme-specific part is the bare address.
        assertEquals(about.getString(R.string.feedback_email_address), email.getData().getSchemeSpecificPart());
    }

    @Test
    public void aNavLinkWithoutUrlShowsItsHtmlFolder() {
        Intent linkIntent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("folder_name", "help").putExtra("title", "Help");
        AboutActivity help = Robolectric.buildActivity(AboutActivity.class, linkIntent).setup().get();

        assertEquals("Help", help.getTitle());
        // The folder name is used as both directory and file name: "help" gives help/help.html.
        assertEquals("file:///android_asset/help/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
