package unnamed;

import java.text.ParseException;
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

    /** Date and time two spaces apart, as PromoteSubUsersAdapter splits them. */
    public static String formatDate(long time) {
        return formatDate(time, "yyyy-MM-dd  HH:mm:ss");
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar one = Calendar.getInstance();
        one.setTimeInMillis(time1);
        Calendar two = Calendar.getInstance();
        two.setTimeInMillis(time2);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.DAY_OF_YEAR) == two.get(Calendar.DAY_OF_YEAR);
    }

    /** Re-formats a "yyyy-MM-dd HH:mm:ss" date string with pattern; an unreadable one is returned as it is. */
    public static String format(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** True while the "yyyy-MM-dd HH:mm:ss" end time lies in the future. */
    public static boolean isNotExpired(String endTime) {
        try {
            return parse(endTime).getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /** "今" or "昨" + dayUnit + time for today and yesterday, else the date + time. */
    public static String formatDate(String date, SimpleDateFormat timeFormat, String dayUnit) {
        try {
            Date d = parse(date);
            long now = System.currentTimeMillis();
            String time = timeFormat.format(d);
            if (isSameDay(d.getTime(), now)) {
                return "今" + dayUnit + time;
            }
            if (isSameDay(d.getTime(), now - 24L * 3600 * 1000)) {
                return "昨" + dayUnit + time;
            }
            return new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(d) + time;
        } catch (ParseException e) {
            return date;
        }
    }

    public static String formatTime(String date, SimpleDateFormat timeFormat, String dayUnit) {
        return formatDate(date, timeFormat, dayUnit);
    }

    private static Date parse(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null", 0);
        }
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA).parse(date);
    }

    /**
     * Now, as the order requests send their date.
     */
    public static String currentDate() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * A time in milliseconds sent as a string.
     */
    public static String formatDate(String time, String pattern) {
        return formatDate(Long.parseLong(time.trim()), pattern);
    }

    public static String format(Calendar calendar, SimpleDateFormat format) {
        return format.format(calendar.getTime());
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
