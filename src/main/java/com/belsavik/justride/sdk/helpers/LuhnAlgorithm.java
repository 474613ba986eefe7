/*
 * Checks a number string with the Luhn mod-10 sum, after removing its spaces.
 */
package com.belsavik.justride.sdk.helpers;

/**
 * The Luhn (mod 10) check that card numbers carry in their last digit.
 */
public class LuhnAlgorithm {

    public boolean isValid(final String number) {
        if (number == null) {
            return false;
        }
        // Only spaces are removed, so other separators such as dashes fail the digit check below.
        final String digits = number.replace(" ", "");
        // Fewer than two digits, or any non-digit, gives false.
        if (digits.length() < 2 || !digits.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        // Walks from the last digit and doubles every second one. For example, "18": 8 adds 8, and
        // 1 doubled adds 2, so the sum is 10, which is valid.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                // A doubled digit of 10 to 18 becomes the sum of its two digits. For example, 7
                // doubles to 14 and counts as 5.
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
