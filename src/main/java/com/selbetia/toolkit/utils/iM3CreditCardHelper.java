/*
 * Card-number helpers for bare digit strings. The leading digits pick the card kind: 34 or 37 for
 * isAmex, and 300-305, 36 or 38 for isDiners. That kind sets the CVV length, the maximum length
 * and the digit grouping. Any other number is handled as 16 digits with a 3-digit CVV.
 */
package com.selbetia.toolkit.utils;

public final class iM3CreditCardHelper {
    private iM3CreditCardHelper() {
    }

    /**
     * Luhn checksum over a string of digits; anything else fails.
     */
    public static boolean isValidLuhn(String number) {
        if (number == null || !number.matches("[0-9]+")) return false;
        int sum = 0;
        boolean doubled = false;
        // Walks from the rightmost digit and doubles every second one, e.g. for "59" the 9 is kept
        // and the 5 becomes 10, then 1, for a sum of 10, which passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                // Subtracting 9 equals adding the two digits of the doubled value, e.g. 14 becomes
                // 1 + 4 = 5.
                if (digit > 9) digit -= 9;
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public static int getCvvLength(String number) {
        return isAmex(number) ? 4 : 3;
    }

    public static int getMaxLength(String number) {
        if (isAmex(number)) return 15;
        if (isDiners(number)) return 14;
        return 16;
    }

    /**
     * Groups the digits 4-4-4-4 (Amex 4-6-5, Diners 4-6-4). A separator follows every completed
     * group but the last, so "1234" gives "1234-" as the user types.
     */
    public static String formatWithSeparator(String number, char separator) {
        int[] groups = isAmex(number) ? new int[] {4, 6, 5} : isDiners(number) ? new int[] {4, 6, 4} : new int[] {4, 4, 4, 4};
        StringBuilder sb = new StringBuilder();
        int start = 0;
        // Stops once the input runs out. A partial group gets no separator, so "123456" gives
        // "1234-56".
        for (int i = 0; i < groups.length && start < number.length(); i++) {
            int end = Math.min(start + groups[i], number.length());
            sb.append(number, start, end);
            if (end - start == groups[i] && i < groups.length - 1) sb.append(separator);
            start = end;
        }
        // Digits beyond the last group are appended without a separator, e.g. a 17th digit joins
        // the fourth group of a default card.
        sb.append(number.substring(start));
        return sb.toString();
    }

    public static String getLastFour(String number) {
        // Null or input of four characters or fewer comes back unchanged.
        return number == null || number.length() <= 4 ? number : number.substring(number.length() - 4);
    }

    private static boolean isAmex(String number) {
        return number != null && (number.startsWith("34") || number.startsWith("37"));
    }

    private static boolean isDiners(String number) {
        return number != null && (number.matches("30[0-5].*") || number.startsWith("36") || number.startsWith("38"));
    }
}
