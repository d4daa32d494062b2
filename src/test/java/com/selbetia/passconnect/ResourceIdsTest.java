/*
 * Each assertion compares a resource id or styleable array from the toolkit or api R class with
 * the one in the app's generated R, so the build fails when they drift apart.
 */
package com.selbetia.passconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The ids held by the committed toolkit R must be the ones that aapt gives the app (res/values/public.xml). */
public class ResourceIdsTest {

    @Test
    public void committedToolkitIdsMatchTheBuiltResources() {
        assertEquals(com.selbetia.toolkit.R.layout.keypad, com.smoothiefactory.passconnect.R.layout.keypad);
        assertEquals(com.selbetia.toolkit.R.id.keypad_btn_0, com.smoothiefactory.passconnect.R.id.keypad_btn_0);
        assertEquals(com.selbetia.toolkit.R.id.vertical, com.smoothiefactory.passconnect.R.id.vertical);
        // Styleables are int arrays, so assertArrayEquals checks both every attribute id and their
        // order.
        assertArrayEquals(com.selbetia.toolkit.R.styleable.iM3Keypad, com.smoothiefactory.passconnect.R.styleable.iM3Keypad);
        // This styleable is taken from the api package's R, not the toolkit's.
        assertArrayEquals(com.selbetia.passconnect.api.R.styleable.iM3DrawerView,
                com.smoothiefactory.passconnect.R.styleable.iM3DrawerView);
        assertEquals(com.selbetia.toolkit.R.attr.tint, com.smoothiefactory.passconnect.R.attr.tint);
    }
}
