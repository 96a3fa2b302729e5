/*
 * Grid adapter that shows strings centered in dialog cells and strikes through each cell whose
 * numeric value is above an optional threshold.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.qihuo.R;

import java.util.List;

public class StringGridAdapter extends BaseListAdapter<String> {

	private Context context2;
	/**
	 * -1 marks "no threshold", and with it no cell is struck through.
	 */
	private double threshold =-1;

	public StringGridAdapter(Context context, List<String> limits) {
		super(context, limits);
		this.context2 = context;
	}

	public StringGridAdapter(Context context, List<String> limits , double threshold) {
		super(context, limits);
		this.context2 = context;
		this.threshold = threshold;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextView tv;
		if (convertView == null) {
			convertView = inflateItem(R.layout.dialog_grid_item, parent);
			tv = (TextView) convertView.findViewById(com.authreal.R.id.textView);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		tv.setText(items.get(position));

		// 数值超过阈值的项加删除线
		if(Double.parseDouble(TextHelper.stripNonNumeric(items.get(position)))>threshold && threshold !=-1){
			tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		} else {
			// Clearing the flag matters because a recycled view may still carry it from an earlier
			// position. Note the other branch replaces all paint flags with the strike flag alone.
			tv.getPaint().setFlags(tv.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		tv.setText(items.get(position));
		tv.setGravity(Gravity.CENTER);

		return convertView;
	}

	public void clearItems() {
		// Clears, in place, the same list object passed to the constructor, so that list must be
		// mutable.
		items.clear();
		notifyDataSetChanged();
	}

}
