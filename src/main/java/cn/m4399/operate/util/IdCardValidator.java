package cn.m4399.operate.util;

import java.util.Calendar;

/**
 * Checks a Chinese resident ID number (18 characters: region, birth date, sequence, check
 * character) and tells from it whether its holder is an adult.
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";

    public static boolean isValid(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 18 or older today; false for a number that is not valid. */
    public static boolean isAdult(String id) {
        if (!isValid(id)) {
            return false;
        }
        Calendar adult = Calendar.getInstance();
        adult.clear();
        adult.set(Integer.parseInt(id.substring(6, 10)) + 18,
                Integer.parseInt(id.substring(10, 12)) - 1, Integer.parseInt(id.substring(12, 14)));
        return !adult.after(Calendar.getInstance());
    }
}
