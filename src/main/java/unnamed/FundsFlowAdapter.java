/*
 * Binds funds-flow records to list rows: each row shows the record's creation date split onto two
 * lines, its intro text and a signed, colored amount. getView inflates a row or reuses one through
 * a FlowViewHolder, then passes the record's fields to setSplitText, formatDate and setAmount. The
 * shared SimpleDateFormat parses the date part inside formatDate. setFlows only replaces items and
 * does not refresh the list itself.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.finance.FundsFlow;
import com.yy.qihuo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FundsFlowAdapter extends BaseListAdapter<FundsFlow> {

    LayoutInflater inflater;
    private SimpleDateFormat dateFormat;

    public FundsFlowAdapter(Context context, List<FundsFlow> list) {
        super(context, list);
        inflater = LayoutInflater.from(context);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }


    public void setFlows(List<FundsFlow> list) {
        this.items = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_financy_flow, null);

            viewHolder = new FlowViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date_and_time);
            viewHolder.actionView = (TextView) convertView.findViewById(R.id.tv_action);
            viewHolder.inOutView = (TextView) convertView.findViewById(R.id.tv_in_or_out);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FlowViewHolder) convertView.getTag();
        }


        FundsFlow fundsFlow = items.get(position);
        if (fundsFlow != null) {
            setSplitText(viewHolder.dateView, fundsFlow.getCreateDate(), " ");
            viewHolder.actionView.setText(fundsFlow.getIntro());
            // This intro text remains only when the type is neither 1 nor -1, because setAmount
            // replaces it in those two cases.
            viewHolder.inOutView.setText(fundsFlow.getIntro());
            setAmount(viewHolder.inOutView, fundsFlow);
        }
        return convertView;
    }


    /**
     * Splits content on splitStr, which String.split treats as a regular expression. It shows
     * formatDate(first piece), a newline, then the second piece, so "D T" split on " " shows D
     * formatted, a line break, then T. Pieces after the second are dropped. Empty content, or
     * content without the separator, leaves the view untouched.
     */
    public void setSplitText(TextView textView, String content, String splitStr) {
        if (!TextUtils.isEmpty(content) && content.contains(splitStr)) {

            // The contains check guarantees at least two pieces, so contents[1] exists. Limit -1
            // keeps a trailing empty piece, so "D " gives D and an empty second line.
            String[] contents = content.split(splitStr, -1);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(formatDate(contents[0])).append("\n");
            stringBuilder.append(contents[1]);

            textView.setText(stringBuilder.toString());
        }
    }


    /**
     * Returns the input unchanged when it does not parse as yyyy-MM-dd. Otherwise the parsed date
     * goes through DateFormatter.format with the same pattern object.
     */
    public String formatDate(String date) {
        try {
            Date stringDate = dateFormat.parse(date);
            // judge whether the date is in format, if true then format the date
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(stringDate);
            date = DateFormatter.format(dateCalendar, dateFormat);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * True when both calendars share the same year and the same month field.
     */
    private boolean isSameMonth(Calendar calendar1, Calendar calendar2) {
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }


    /**
     * Type 1 shows "+amount" in bright red and type -1 shows "-amount" in bright green. Any other
     * type leaves the view's text and color as they were.
     */
    private void setAmount(TextView textView, FundsFlow fundsFlow) {
        if (fundsFlow.getType() == 1) {
            textView.setText("+" + PriceFormatter.formatNoDecimals(fundsFlow.getCurflowAmt()));
            textView.setTextColor(context.getResources().getColor(R.color.red_bright));
        } else if (fundsFlow.getType() == -1) {
            textView.setText("-" + PriceFormatter.formatNoDecimals(fundsFlow.getCurflowAmt()));
            textView.setTextColor(context.getResources().getColor(R.color.green_bright));
        }
    }

    class FlowViewHolder {
        TextView dateView;
        TextView actionView;
        TextView inOutView;

    }
}
