/*
 * Turns a millisecond timestamp into relative Chinese text such as "just now", "N minutes ago" or
 * "N days ago", and falls back to a formatted date for future or very old times.
 */
package e.a.a.launcher;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期处理工具
 */

public class DateUtils {

    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);


    /**
     * 将时间戳转换为相对时间显示: 1. 刚刚 2. 30分钟前 3. 2小时前 4. 1天前 5. 1个月前
     *
     * @param ts 时间戳（毫秒）
     * @return 相对时间文本
     */
    public static String formatRelativeTime(long ts) {

        long elapsed = System.currentTimeMillis() - ts;

        // A future timestamp, for example from clock skew, gets the full date and time instead of
        // a relative text.
        if (elapsed < 0) {
            return FULL_DATE_FORMAT.format(ts);
        }

        if (elapsed / 1000 <= 60) {

            return "刚刚";
        } else if (elapsed / 1000 / 60 < 60) {

            // Elapsed time here is under one hour, so the modulo leaves it unchanged. For example,
            // 150000 ms gives 150000 / 60000 = 2, which shows as "2分钟前".
            return elapsed % (1000 * 60 * 60) / (1000 * 60) + "分钟前";
        } else if (elapsed / 1000 / 60 / 60 < 24) {

            return elapsed / (1000 * 60 * 60) + "小时前";
        } else if (elapsed / 1000 / 60 / 60 / 24 < 30) {

            return elapsed / (1000 * 60 * 60 * 24) + "天前";
        } else if (elapsed / 1000 / 60 / 60 / 24 / 30 < 30) {

            // The L makes the product long. In int, 30 days in milliseconds (2,592,000,000) would
            // overflow. This branch covers anything under 900 days.
            return elapsed / (1000L * 60 * 60 * 24 * 30) + "个月前";
        } else {
            if (ts > 0) {
                try {
                    return DATE_FORMAT.format(ts);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return FULL_DATE_FORMAT.format(ts);
    }

}
