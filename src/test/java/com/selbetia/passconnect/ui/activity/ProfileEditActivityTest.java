/*
 * Edits the signed-in consumer's profile through the profile screen and checks what the server
 * keeps. Setup signs up a consumer, gives it an email address through the API, and opens the
 * screen once it has loaded the profile. Tests type into the fields and call save(), which presses
 * the menu item and returns the title of the result dialog. The profile is then fetched again from
 * the server and, where needed, shown in a fresh activity.
 */
package com.selbetia.passconnect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbetia.passconnect.ServerTestSupport;
import com.selbetia.passconnect.api.PassMarketConsumerAPI;
import com.selbetia.passconnect.api.models.PMConsumer;
import com.smoothiefactory.passconnect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The drawer's Profile item, for a consumer who gave an email address before. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {

    ProfileEditActivity activity;

    @Before
    public void signInWithAnEmail() {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The suffix runs from 100 to 998, so each run tends to get its own ten-digit number.
        ServerTestSupport.signUp("3125552" + (100 + (int) (Math.random() * 899)), "secret12");
        PMConsumer consumer = profile();
        ServerTestSupport.Outcome<Void> saved = new ServerTestSupport.Outcome<>();
        ServerTestSupport.await(PassMarketConsumerAPI.updateConsumer(consumer.setEmailAddress("pat@example.com"), saved), saved);
        activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // The fields are filled only after the screen's own consumer load completes.
        ServerTestSupport.idleUntil(() -> activity.consumer != null);
    }

    private static PMConsumer profile() {
        ServerTestSupport.Outcome<PMConsumer> profile = new ServerTestSupport.Outcome<>();
        return ServerTestSupport.await(PassMarketConsumerAPI.getConsumer(profile), profile).result;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String save() {
        // The earlier dialog is remembered so the wait below ignores it and stops only at a new,
        // non-progress dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        ServerTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void savesTheEditsAndShowsThemAgain() {
        type(R.id.text_first_name, "Pat");
        type(R.id.text_last_name, "Lee");
        type(R.id.text_cell_phone, "(217) 555-0199");
        type(R.id.text_address_line_1, "12 Oak Street");
        type(R.id.text_city, "Springfield");
        activity.countrySpinner.setSelection(1); // the United States
        // The idle lets the country change reach the state spinner before a state is picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.spinner_state)).setSelection(14); // IL
        type(R.id.text_postal_code, "62701");
        activity.birthdayView.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 here is March, which matches the month 3 passed to
        // formatBirthday below.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.edit_profile_success_title), save());

        PMConsumer saved = profile();
        assertEquals("Pat", saved.getFirstName());
        assertEquals("IL", saved.getState());
        // The email was set in setUp and never typed, so it survives the save.
        assertEquals("pat@example.com", saved.getEmailAddress());
        ProfileEditActivity again = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ServerTestSupport.idleUntil(() -> again.consumer != null);
        assertEquals("Lee", ((TextView) again.findViewById(R.id.text_last_name)).getText().toString());
        assertEquals(Locale.US, again.countrySpinner.getSelectedItem());
        assertEquals("IL", ((Spinner) again.findViewById(R.id.spinner_state)).getSelectedItem());
        assertEquals(activity.formatBirthday(3, 7, 1990), again.birthdayView.getText().toString());
    }

    @Test
    public void checkInSettingsStayHiddenInThisLoyaltyBuild() {
        assertEquals(View.GONE, activity.findViewById(R.id.text_check_in_settings).getVisibility());
    }

    @Test
    public void aBadPostalCodeIsRefusedAndAnEmptyNameSaved() {
        activity.countrySpinner.setSelection(2); // Canada
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(R.id.text_postal_code, "12345");
        // Switching to Canada makes the five-digit code invalid, and the failure dialog's title is
        // the error text.
        assertEquals(activity.getString(R.string.error_invalid_postal_code), save());

        type(R.id.text_postal_code, "K1A 0B1");
        type(R.id.text_first_name, "");
        assertEquals(activity.getString(R.string.edit_profile_success_title), save());
        // A blank first name is saved, and the server then returns the first name as null.
        assertNull(profile().getFirstName());
        assertEquals("CA", profile().getCountry());
    }

    @Test
    public void aNameOutsideLatin1ReachesTheServerIntact() {
        // The first letter lies outside Latin-1, so a save that lost it would not return the same
        // string.
        type(R.id.text_first_name, "Łucja");
        assertEquals(activity.getString(R.string.edit_profile_success_title), save());
        assertEquals("Łucja", profile().getFirstName());
    }
}
