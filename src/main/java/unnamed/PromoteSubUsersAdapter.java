/*
 * Lists a user's sub-users, one row each, on alternating gray and white backgrounds. Each row
 * shows the nickname, two hand counts with zeros highlighted, and the registration time split over
 * two lines.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.PromoteSubUsersModel;
import com.yy.qihuo.R;

import java.util.ArrayList;

/**
 * 推广中心
 *   我的下级列表适配器
 */
public class PromoteSubUsersAdapter extends BaseAdapter {

    /**
     * May be null; getCount and getItem then report no rows.
     */
    private ArrayList<PromoteSubUsersModel> users;
    private Context context;
    private LayoutInflater inflater;
    private Resources resources;

    public PromoteSubUsersAdapter(Context context, ArrayList<PromoteSubUsersModel> users){
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
        resources = this.context.getResources();
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for the list to show the new
     * users.
     */
    public void setUsers(ArrayList<PromoteSubUsersModel> users){
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromoteSubUserViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new PromoteSubUserViewHolder();
            convertView = inflater.inflate(R.layout.layout_sub_users_adapter,parent, false);
            viewHolder.subConsumerHands = (TextView) convertView.findViewById(R.id.tv_sub_consumer_hands);
            viewHolder.consumerHands = (TextView) convertView.findViewById(R.id.tv_consumer_hands);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.registeredTime = (TextView) convertView.findViewById(R.id.tv_registered_time);
            viewHolder.container = (LinearLayout)convertView.findViewById(R.id.layout_sub_users);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (PromoteSubUserViewHolder) convertView.getTag();
        }

        // For a null or emptied list, the freshly built or recycled view is returned without
        // binding.
        if (users == null || users.isEmpty())return convertView;

        PromoteSubUsersModel item = users.get(position);

        // Even rows get the gray background and odd rows white; this is set on every bind because
        // views are recycled.
        if (position % 2 == 0){
            viewHolder.container.setBackgroundResource(R.color.promoter_bg_gray);
        }else {
            viewHolder.container.setBackgroundColor(Color.WHITE);
        }

        // A count of zero is highlighted in promoter orange; any other count uses the found_title
        // color.
        if (item.getSubConsumerHands() == 0){
            viewHolder.subConsumerHands.setTextColor(resources.getColor(R.color.promoter_orange));
        }else {
            viewHolder.subConsumerHands.setTextColor(resources.getColor(R.color.found_title));
        }
        if (item.getConsumerHands() == 0){
            viewHolder.consumerHands.setTextColor(resources.getColor(R.color.promoter_orange));
        }else {
            viewHolder.consumerHands.setTextColor(resources.getColor(R.color.found_title));
        }
        // Concatenating with an empty string passes text rather than an int, which setText would
        // take as a resource id.
        viewHolder.subConsumerHands.setText(""+item.getSubConsumerHands());
        viewHolder.consumerHands.setText(""+item.getConsumerHands());
        viewHolder.nickname.setText(item.getNickName());
        String dateStr = DateFormatter.formatDate(item.getCreateDate());
        if (!TextUtils.isEmpty(dateStr)){
            // The formatted date is split on two spaces, and its first two parts are shown on
            // separate lines; strs[1] needs the string to contain that separator.
            String[] strs = dateStr.split("  ");
            viewHolder.registeredTime.setText(strs[0].trim() + "\n" + strs[1].trim());
        }
        return convertView;
    }

    class PromoteSubUserViewHolder{

        TextView subConsumerHands;
        TextView consumerHands;
        TextView nickname;
        TextView registeredTime;
        LinearLayout container;
    }
}
