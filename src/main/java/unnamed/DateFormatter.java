package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳 (毫秒) 格式化和比较
 */
public class DateFormatter {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDate(long time) {
        return formatDate(time, DEFAULT_PATTERN);
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(time1);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(time2);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /** Now, in the default pattern: the date the order requests carry. */
    public static String currentDate() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * The chart files' date key (yyyyMMdd) of the day pageNo days before today: page 0 is today,
     * each further page one day older.
     */
    public static String formatDateKey(int pageNo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -pageNo);
        return formatDate(day.getTimeInMillis(), "yyyyMMdd");
    }
}
