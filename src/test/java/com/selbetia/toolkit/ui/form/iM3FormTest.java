/*
 * Exercises iM3Form and its validators. A form pairs each field with an ordered list of
 * validators. validateAll checks every field, not stopping at the first that fails, and sets on
 * each the error text of its first failing validator, or clears it. The single-validator tests
 * show which inputs each rule accepts.
 */
package com.selbetia.toolkit.ui.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The field rules and the all-or-nothing check that the billing and gift forms submit through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class iM3FormTest {

    @Test
    public void validateAllMarksFirstFailureOfEachField() {
        iM3FormEditText name = new iM3FormEditText(RuntimeEnvironment.getApplication());
        iM3FormEditText email = new iM3FormEditText(RuntimeEnvironment.getApplication());
        iM3Form form = new iM3Form()
                .addItem(name, new iM3NotEmptyValidator("required"))
                .addItem(email, new iM3NotEmptyValidator("required"), new iM3EmailValidator("bad email"));

        name.setText("  ");
        email.setText("someone@example");
        // Spaces alone count as empty for the required rule. The email field is not empty, so its
        // first validator passes and the second sets its error.
        assertFalse(form.validateAll());
        assertEquals("required", name.getError().toString());
        assertEquals("bad email", email.getError().toString());

        name.setText("Ann");
        email.setText(" someone@example.com ");
        // Spaces around the address do not make it fail, and a passing check clears the earlier
        // errors to null.
        assertTrue(form.validateAll());
        assertNull(name.getError());
        assertNull(email.getError());
    }

    @Test
    public void emailAndPhoneLetEmptyPassAndCheckTheRest() {
        iM3EmailValidator email = new iM3EmailValidator("");
        // Empty input passes, which leaves required fields to the not-empty validator.
        assertTrue(email.validate(""));
        assertFalse(email.validate("a@"));

        iM3PhoneValidator phone = new iM3PhoneValidator("");
        assertTrue(phone.validate(""));
        // Ten digits pass with brackets, spaces or dashes and an optional leading 1. Seven digits
        // or letters fail.
        assertTrue(phone.validate("(555) 123-4567"));
        assertTrue(phone.validate("1 555-123-4567"));
        assertFalse(phone.validate("555-1234"));
        assertFalse(phone.validate("555-ABC-4567"));
    }

    @Test
    public void postalCodeFollowsTheCountry() {
        iM3PostalCodeValidator postal = new iM3PostalCodeValidator("", Locale.US);
        assertTrue(postal.validate("12345-6789"));
        assertFalse(postal.validate("K1A 0B1"));

        postal.setLocale(Locale.CANADA);
        // setLocale changes the rule on the same validator, and the Canadian rule accepts lower
        // case with no space.
        assertTrue(postal.validate("k1a0b1"));
        assertFalse(postal.validate("12345"));

        postal.setLocale(Locale.FRANCE);
        assertTrue(postal.validate("75001"));
        assertFalse(postal.validate(" "));
    }
}
