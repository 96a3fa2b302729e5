/*
 * Adapter for trade message rows that shows each message's content and creation time. The date
 * part becomes today or yesterday when it falls in the current month. setTimeText splits the
 * stored date-time, toRelativeDay parses the date and compares it with the device clock, and
 * isSameMonth limits that comparison to the same year and month. Rows come from the items list
 * inherited from BaseListAdapter.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.TradeMessage;
import com.yy.qihuo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 交易消息Adapter
 */

public class TradeMessageAdapter extends BaseListAdapter<TradeMessage> {

    public TradeMessageAdapter(Context context, List<TradeMessage> tradeMessageList){
        super(context, tradeMessageList);
        inflater = LayoutInflater.from(context);
        // One formatter per adapter parses only the date part, in yyyy-MM-dd form.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    private SimpleDateFormat mDateFormat;

    LayoutInflater inflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TradeMessageHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_trade_message, null);
            holder = new TradeMessageHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.messageView = (TextView) convertView.findViewById(R.id.tvMessage);
            convertView.setTag(holder);
        } else {
            holder = (TradeMessageHolder) convertView.getTag();
        }

        TradeMessage bean = items.get(position);
        // A null entry leaves the recycled row showing whatever it showed before.
        if (bean != null){
            setTimeText(holder.timeView, bean.getCreateDate(), " ");
            holder.messageView.setText(bean.getContent());
        }

        return convertView;
    }

    /**
     * Does nothing when the text is empty or lacks the delimiter, leaving the old text in place.
     * Otherwise the first piece is the date and the second the time: with " " as delimiter,
     * "<date> <time>" becomes the relative day, two spaces, then the time. Any pieces after the
     * second are dropped.
     */
    public void setTimeText(TextView view, String dateTime, String delims){
        if (TextUtils.isEmpty(dateTime) || !dateTime.contains(delims)){
            return;
        }
        String[] strs = dateTime.split(delims, -1);
        String day = toRelativeDay(strs[0]);
        String time = "  " + strs[1];
        view.setText(day + time);
    }


    /**
     * Returns 今天 (today) for the current day and 昨天 (yesterday) for the day before, but only
     * within the current year and month. Any other date, or text that fails to parse, comes back
     * unchanged. So when today is the first of a month, the last day of the previous month still
     * shows as a plain date.
     */
    public String toRelativeDay(String s){
        String date = s;
        try {

            Date d = mDateFormat.parse(s);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            if (isSameMonth(c1, Calendar.getInstance())){
                if (c1.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)){
                    date = "今天";
                }else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - c1.get(Calendar.DAY_OF_MONTH) == 1){
                    date = "昨天";
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private boolean isSameMonth(Calendar c1, Calendar c2){
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)){
            return true;
        }
        return false;
    }

    class TradeMessageHolder {
        ImageView icon;
        TextView timeView;
        TextView messageView;
    }
}
