/*
 * Checks that the checked flag of a CheckableRelativeLayout shows up in its drawable state, which
 * selectors use to pick a look.
 */
package com.selbetia.passconnect.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckableRelativeLayoutTest {

    @Test
    public void aRowCheckedAndUncheckedShowsItsState() {
        CheckableRelativeLayout row = new CheckableRelativeLayout(RuntimeEnvironment.getApplication());
        row.setChecked(true);
        assertTrue(ArrayUtils.contains(row.getDrawableState(), android.R.attr.state_checked));
        row.setChecked(false);
        // Unchecking must drop state_checked again, so the drawable state follows every change and
        // not only the first.
        assertFalse(ArrayUtils.contains(row.getDrawableState(), android.R.attr.state_checked));
    }
}
