/*
 * List adapter that shows message models as rows of title, content and formatted update date,
 * reusing row views through a holder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.yy.qihuo.R;

import java.util.ArrayList;

public class SystemMessageAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<MessageInfoModel> messages;

	/**
	 * Replaces the backing list without notifying, so callers must call notifyDataSetChanged
	 * afterwards for the list view to refresh.
	 */
	public void setMessages(ArrayList<MessageInfoModel> messages) {
		this.messages = messages;
	}

	public SystemMessageAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setMessages is
		// called.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return messages != null ? messages.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View cv, ViewGroup group) {
		SystemMessageHolder holder = null;
		if (cv == null) {
			holder = new SystemMessageHolder();
			// Inflated with a null root, so layout attributes on the item layout's root element
			// are not applied.
			cv = LayoutInflater.from(context).inflate(R.layout.layout_system_message_item, null);
			holder.titleView = (TextView) cv.findViewById(R.id.sys_msg_item_title);
			holder.contentView = (TextView) cv.findViewById(R.id.sys_msg_item_content);
			holder.dateView = (TextView) cv.findViewById(R.id.sys_msg_item_date);
			cv.setTag(holder);
		} else {
			holder = (SystemMessageHolder) cv.getTag();
		}
		// Reads the list directly; the list view asks only for positions below getCount, which is
		// 0 while the list is null.
		MessageInfoModel messageInfoModel = messages.get(i);
		holder.titleView.setText(messageInfoModel.getTitle());
		holder.contentView.setText(messageInfoModel.getContent());
		holder.dateView.setText(DateFormatter.formatDate(messageInfoModel.getUpdateDate()));
		return cv;
	}

	class SystemMessageHolder {
		TextView titleView;
		TextView contentView;
		TextView dateView;
	}
}
