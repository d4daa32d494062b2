/*
 * Checks iM3CreditCardHelper's rules on well-known test card numbers, whose leading digits set the
 * CVV length, the full length and the grouping.
 */
package com.selbetia.toolkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Card rules behind the payment form: checksum, CVV and number length, display grouping. */
public class iM3CreditCardHelperTest {

    @Test
    public void luhnChecksum() {
        // Luhn on 4111111111111111: doubling every second digit from the right turns the leading 4
        // into 8 and seven 1s into 2s, and eight 1s stay undoubled, so 8 + 14 + 8 = 30, a multiple
        // of 10. Ending in 2 gives 31 and fails. Spaces and dashes must be stripped first.
        assertTrue(iM3CreditCardHelper.isValidLuhn(iM3StringFormatter.stripFormatting("4111 1111-1111 1111")));
        assertTrue(iM3CreditCardHelper.isValidLuhn("378282246310005"));
        assertFalse(iM3CreditCardHelper.isValidLuhn("4111111111111112"));
        assertFalse(iM3CreditCardHelper.isValidLuhn("4111x11111111111"));
    }

    @Test
    public void cvvAndNumberLengthFollowTheBrand() {
        assertEquals(4, iM3CreditCardHelper.getCvvLength("378282246310005"));
        assertEquals(3, iM3CreditCardHelper.getCvvLength("4111111111111111"));
        // Two leading digits are enough to fix the length.
        assertEquals(15, iM3CreditCardHelper.getMaxLength("34"));
        assertEquals(14, iM3CreditCardHelper.getMaxLength("30569309025904"));
        assertEquals(16, iM3CreditCardHelper.getMaxLength("5555555555554444"));
    }

    @Test
    public void groupsWithTrailingSeparatorAfterACompletedGroup() {
        assertEquals("4111-1111-1111-1111", iM3CreditCardHelper.formatWithSeparator("4111111111111111", '-'));
        assertEquals("3782-822463-10005", iM3CreditCardHelper.formatWithSeparator("378282246310005", '-'));
        // A separator follows as soon as a group is complete, so typing goes on into the next
        // group.
        assertEquals("4111-", iM3CreditCardHelper.formatWithSeparator("4111", '-'));
        assertEquals("4111-11", iM3CreditCardHelper.formatWithSeparator("411111", '-'));
    }
}
