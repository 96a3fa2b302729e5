/*
 * Adapter that lists commission records as rows of amount, time and status, reusing rows through a
 * holder kept in the view tag. setCommissions swaps the backing list without notifying, so callers
 * must call notifyDataSetChanged afterwards.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.WaterCommissionModel;
import com.yy.qihuo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class WaterCommissionAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<WaterCommissionModel> commissions;

    private LayoutInflater inflater;

    private SimpleDateFormat timeFormat;

    public WaterCommissionAdapter(Context context, ArrayList<WaterCommissionModel> commissions) {
        this.context = context;
        this.commissions = commissions;
        inflater = LayoutInflater.from(context);
        // HH:mm formatter in the China locale, passed to DateFormatter together with the 天 suffix
        // to build the time text.
        timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    }

    public void setCommissions(ArrayList<WaterCommissionModel> commissions) {
        this.commissions = commissions;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before a list is set.
        return commissions != null ? commissions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return commissions != null ? commissions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WaterCommissionHolder holder = null;
        if (convertView == null){
            holder = new WaterCommissionHolder();
            // Inflated against the parent without attaching, so the item root keeps its layout
            // attributes.
            convertView = inflater.inflate(R.layout.layout_water_commission, parent, false);
            holder.moneyView = (TextView) convertView.findViewById(R.id.tv_commission_money);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_commission_time);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_commission_status);
            convertView.setTag(holder);
        } else {
            holder = (WaterCommissionHolder) convertView.getTag();
        }

        // When the list is null or empty the row is left unbound; positions come from getCount, so
        // a bound row always has an in-range index.
        if (commissions != null && !commissions.isEmpty()){
            WaterCommissionModel modelItem = commissions.get(position);
            // The amount is formatted with grouping and two decimals and followed by the 美元 (US
            // dollar) suffix.
            holder.moneyView.setText(PriceFormatter.formatGroupedTwoDecimals(modelItem.getInOutCommissions()) + "美元");
            holder.timeView.setText(DateFormatter.formatTime(modelItem.getCreateDate(), timeFormat, "天 "));
            holder.statusView.setText(modelItem.getStatus());
        }

        return convertView;
    }

    class WaterCommissionHolder {
        TextView moneyView;
        TextView timeView;
        TextView statusView;
    }

}
