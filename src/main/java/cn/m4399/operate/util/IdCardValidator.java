package cn.m4399.operate.util;

import java.util.Calendar;

/**
 * Checks an 18-character resident ID number (17 digits, a check character, a real birth date) and
 * tells from its birth date whether its holder is 18 or older today.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    public static boolean isValid(String id) {
        // Exactly 17 digits, then a digit or an uppercase X. A lowercase x fails.
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        // Weighted sum of the first 17 digits. For example, a first digit 1 adds 7.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 indexes CHECKS. For example, a remainder of 2 needs X as the last character.
        if (CHECKS.charAt(sum % 11) != id.charAt(17)) {
            return false;
        }
        Calendar birth = birthDate(id);
        // A birth date later than now fails.
        return birth != null && !birth.after(Calendar.getInstance());
    }

    /** An invalid ID is not an adult's. */
    public static boolean isAdult(String id) {
        if (!isValid(id)) {
            return false;
        }
        // Never null here, because isValid already parsed the same date.
        Calendar adult = birthDate(id);
        // The 18th birthday itself counts as adult.
        adult.add(Calendar.YEAR, 18);
        return !adult.after(Calendar.getInstance());
    }

    private static Calendar birthDate(String id) {
        // Characters 7 to 14 hold the birth date as yyyyMMdd.
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar c = Calendar.getInstance();
        c.clear();
        // Non-lenient, so a day such as 0230 throws on reading instead of rolling into March.
        c.setLenient(false);
        c.set(year, month - 1, day);
        try {
            // Forces the date check, since an impossible date only throws here.
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        // Years before 1900 are refused even when the date exists.
        return year < 1900 ? null : c;
    }
}
