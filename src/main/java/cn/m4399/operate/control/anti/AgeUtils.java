package cn.m4399.operate.control.anti;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class AgeUtils {

    /**
     * Returns the first limit whose window (limit-5, limit] holds the seconds remaining, e.g. 15
     * with limits 8,16,18 gives 16. 0 seconds or less returns 0, and no match returns -1.
     */
    static int findThreshold(int remaining, List<Integer> limits) {
        if (remaining <= 0) {
            return 0;
        }

        for (Integer limit : limits) {
            if (remaining > limit - 5 && remaining <= limit) {
                return limit;
            }
        }
        return -1;
    }

    static String currentDateTag() {
        SimpleDateFormat format = new SimpleDateFormat("yyy_MM_dd", Locale.CHINA);
        return format.format(new Date());
    }

    static int toAuthLevel(int status) {
        int level;
        switch (status) {
            case 0:
                level = 3;
                break;
            case 3:
            case 4:
                level = 1;
                break;
            default:
                level = 2;
                break;
        }
        return level;
    }

}
