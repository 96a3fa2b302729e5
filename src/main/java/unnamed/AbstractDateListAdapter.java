/*
 * Base for list adapters whose rows show dates and signed amounts. It holds an inflater and a
 * year-month-day format for subclasses, reformats date strings through DateFormatter, and colors
 * amounts by their sign.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.yy.qihuo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AbstractDateListAdapter<E> extends BaseListAdapter<E> {

    protected LayoutInflater inflater;
    protected SimpleDateFormat dateFormat;

    public AbstractDateListAdapter(Context context, List<E> items) {
        super(context, items);
        this.inflater = LayoutInflater.from(context);
        SimpleDateFormat.getTimeInstance();
        // One pattern serves both jobs: formatDate parses with it and then hands the same format
        // to DateFormatter for output.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    /**
     * Sets the part before the first separator, date-formatted, then a newline and the part after
     * it. For example, "2020-01-05 10:00" split on " " shows the formatted date over "10:00". The
     * TextView is left untouched when s is empty or lacks the separator, and pieces after a second
     * separator are dropped.
     */
    protected void setSplitText(TextView tv, String s, String pattern) {
        if (!TextUtils.isEmpty(s) && s.contains(pattern)) {
            // The -1 limit keeps trailing empty pieces, so a string ending in the separator still
            // has a strs[1], which is the empty string.
            String[] strs = s.split(pattern, -1);
            StringBuilder sb = new StringBuilder();
            sb.append(formatDate(strs[0])).append("\n");
            sb.append(strs[1]);
            tv.setText(sb.toString());
        }
    }

    /**
     * 格式化日期
     */
    public String formatDate(String s) {
        // On a ParseException the input comes back unchanged, so a non-date such as "today" passes
        // through as it is.
        String result = s;
        try {
            Date date = dateFormat.parse(s);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            result = DateFormatter.format(c,dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isSameMonth(Calendar one, Calendar two) {
        if (one.get(Calendar.YEAR) == two.get(Calendar.YEAR)
                && one.get(Calendar.MONTH) == two.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    protected void setAmountText(TextView amtTV, double amt) {
        setAmountTextWithScale(amtTV, amt, 0);
    }

    protected void setAmountTextWithScale(TextView amtTV, double amt, int scale) {
        // Zero and positive amounts get a leading "+" and the bright red color. Negative amounts
        // keep the formatter's own minus and turn bright green. setAmountText passes a scale of 0.
        if (amt >= 0) {
            amtTV.setText("+" + PriceFormatter.formatPatternDecimals(amt, scale));
            amtTV.setTextColor(context.getResources().getColor(R.color.red_bright));
        } else {
            amtTV.setText(PriceFormatter.formatPatternDecimals(amt, scale));
            amtTV.setTextColor(context.getResources().getColor(R.color.green_bright));
        }
    }
}
