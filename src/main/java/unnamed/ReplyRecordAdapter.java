/*
 * Shows a user's feedback history. Each row holds the user's message and its time and, when
 * support has replied, the reply and reply time beneath it. getView builds or recycles a row
 * holder, and bindRecord fills it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.yy.qihuo.R;

import java.util.ArrayList;

/**
 * 我要评论--历史回复
 */
public class ReplyRecordAdapter extends BaseAdapter{

    private Context context;
    /**
     * May be null, which getCount and getItem treat as no rows.
     */
    private ArrayList<ReplyRecord.ReplyRecordEntity> records;

    public ReplyRecordAdapter(Context context, ArrayList<ReplyRecord.ReplyRecordEntity> records){
        this.context = context;
        this.records = records;
    }

    /**
     * Does not call notifyDataSetChanged; the caller has to trigger the refresh.
     */
    public void setRecords(ArrayList<ReplyRecord.ReplyRecordEntity> records){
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ReplyRecordViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ReplyRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_reply_record_item,parent,false);
            viewHolder.feedbackLayout = (RelativeLayout)convertView.findViewById(R.id.customer_feedback_layout);
            viewHolder.customerReply = (TextView)convertView.findViewById(R.id.tv_customer_reply);
            viewHolder.customerReplyTime = (TextView) convertView.findViewById(R.id.tv_customer_reply_time);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_user_nickname);
            viewHolder.feedback = (TextView)convertView.findViewById(R.id.tv_user_feedbook);
            viewHolder.feedbackTime = (TextView) convertView.findViewById(R.id.tv_user_feedbook_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ReplyRecordViewHolder)convertView.getTag();
        }
        bindRecord(viewHolder, position);
        return convertView;
    }

    private void bindRecord(ReplyRecordViewHolder viewHolder, int position){

        // Returns without binding when there is no list; a null entry below is skipped the same
        // way.
        if (records == null || records.isEmpty())return;

        ReplyRecord.ReplyRecordEntity entity = records.get(position);
        if (entity == null)return;
        // The nickname comes from the current session for every row, not from the record.
        viewHolder.nickname.setText(UserSession.getInstance().getNickName());
        viewHolder.feedbackTime.setText(entity.getSubTime());
        // The message gets the "问:" prefix and is passed with two colors to
        // TextHelper.buildColonSpans, which builds the styled text.
        viewHolder.feedback.setText(TextHelper.buildColonSpans("问:" + entity.getContent(),context.getResources().getColor(R.color.text_gray),
                context.getResources().getColor(R.color.holding_fragment_red)));

        // The reply block is shown only when the record has a reply and is set GONE otherwise, so
        // a recycled row does not keep an earlier record's reply.
        if (entity.isHaveReply()){
            viewHolder.feedbackLayout.setVisibility(View.VISIBLE);
            viewHolder.customerReply.setText(TextHelper.buildColonSpans("答:" + entity.getMessage(),context.getResources().getColor(R.color.text_gray),
                    context.getResources().getColor(R.color.holding_fragment_red)));
            viewHolder.customerReplyTime.setText(entity.getAnswerTime());
        }else {
            viewHolder.feedbackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Plain holder for one row's subviews, stored as the row view's tag.
     */
    class ReplyRecordViewHolder{

        TextView nickname;//昵称
        TextView feedback;//用户留言
        TextView feedbackTime;//留言时间
        RelativeLayout feedbackLayout;//客服答复布局
        TextView customerReply;//客服答复
        TextView customerReplyTime;//答复时间
    }

}
