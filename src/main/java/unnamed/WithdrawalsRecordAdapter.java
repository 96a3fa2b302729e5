/*
 * Adapter for withdrawal records. Each row shows status name, dollar amount and date, plus an
 * action view visible only for records whose status is 0. getView reuses rows through a holder and
 * delegates to bindRecord, which also wires the action view to the OnWithdrawActionListener.
 * setRecords does not notify the list view by itself.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.withdraw.WithdrawalsRecordModel;
import com.yy.qihuo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WithdrawalsRecordAdapter extends BaseAdapter {

    private Context context;

    //提现记录
    private ArrayList<WithdrawalsRecordModel> records;

    private SimpleDateFormat timeFormat;
    private OnWithdrawActionListener listener;

    public WithdrawalsRecordAdapter(Context context, ArrayList<WithdrawalsRecordModel> records) {
        this.context = context;
        this.records = records;
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    }

    /**
     * The listener is read when the action is clicked, so setting it later also takes effect for
     * rows already shown.
     */
    public void setListener(OnWithdrawActionListener listener) {
        this.listener = listener;
    }

    public void setRecords(ArrayList<WithdrawalsRecordModel> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return records != null ? records.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        WithdrawalsRecordHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_withdrawals_record, parent, false);
            holder = new WithdrawalsRecordHolder();
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_withdrawals_money);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_withdrawals_date);
            holder.actionView = (TextView) convertView.findViewById(R.id.iv_withdrawals_withdrawal);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_result_status);
            convertView.setTag(holder);
        } else {
            holder = (WithdrawalsRecordHolder) convertView.getTag();
        }
        bindRecord(position, holder);
        return convertView;
    }

    /**
     * Runs on every getView call, recycled rows included, so every field and the click handler are
     * reset for the new position.
     */
    private void bindRecord(final int position, final WithdrawalsRecordHolder holder){
        if (this.records != null && !this.records.isEmpty()){
            holder.statusView.setText(records.get(position).getStatusName());
            holder.amountView.setText("$" + PriceFormatter.formatTwoDecimals(records.get(position).getAmount()));

            // INVISIBLE rather than GONE keeps the action's space, so rows keep the same layout
            // whatever the status.
            if (records.get(position).getStatus() == 0) {
                holder.actionView.setVisibility(View.VISIBLE);
            } else {
                holder.actionView.setVisibility(View.INVISIBLE);
            }
            // The date text is built by DateFormatter with the yyyy-MM-dd HH:mm pattern.
            holder.dateView.setText(DateFormatter.formatDate(records.get(position).getWithdrawDate(),
                    "yyyy-MM-dd HH:mm"));
        }
        // A new listener per bind captures this row's position and holder. The record id is looked
        // up when clicked, so it comes from whatever list the adapter holds at that moment.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWithdrawClick(records.get(position).getId(), position, holder.actionView);
                }
            }
        });
    }

    class WithdrawalsRecordHolder {
        TextView amountView;
        TextView dateView;
        TextView actionView;
        TextView statusView;
    }

    /**
     * Receives the record id, row position and action view of the tapped row.
     */
    public interface OnWithdrawActionListener {
        void onWithdrawClick(String id, int position, TextView actionView);
    }
}
