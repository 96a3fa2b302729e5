/*
 * Shows a list of strings as a popup menu. The constructor builds a ListView over an inner adapter
 * and wraps it in a PopupWindow a quarter of the screen wide. showBelow places the popup against
 * an anchor view. A tap on a row reports the row position to the OnItemSelectListener and then
 * dismisses the popup. The adapter reads the caller's list itself, not a copy.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.qihuo.R;

import java.util.List;

public class ItemPopupMenu {
    private Context context;

    private List<String> items;
    private ItemPopupAdapter adapter;

    private ListView listView;
    private PopupWindow popupWindow;
    private OnItemSelectListener listener;

    public ItemPopupMenu(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        initViews();
    }

    private void initViews() {
        listView = new ListView(context);
        // Divider height 0 hides the ListView's own dividers; each row draws its own divider view
        // instead.
        listView.setBackgroundResource(R.drawable.bg_chart_pop);
        adapter = new ItemPopupAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at click time, so it may be set after construction, and the
                // popup is dismissed even when no listener is set.
                if (listener != null){
                    listener.onItemSelected(position);
                }
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });

        // Width is a quarter of the display width in pixels, and height wraps the list.
        popupWindow = new PopupWindow(listView,
                context.getResources().getDisplayMetrics().widthPixels / 4, WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches, focus and a non-null transparent background together let the window be
        // dismissed by touching outside it without picking a row.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setClippingEnabled(true);
    }

    /**
     * The popup exists from construction, so this may be called before the first show.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * showAsDropDown puts the popup's top at the anchor's bottom. The y offset subtracts the
     * anchor height and the measured list height, so the popup's bottom lands on the anchor's top
     * edge; for example, a 40 px anchor and a 90 px list give -130. A call while the popup is
     * showing does nothing.
     */
    public void showBelow(View anchor) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, 0, -measureListHeight(listView) - anchor.getHeight());
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Sums each row's natural height by building and measuring every row with unbounded specs,
     * then adds the divider gaps. With this menu's divider height of 0 the gap term is 0, even for
     * an empty list. For example, three 30 px rows give 90.
     */
    public int measureListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        return totalHeight;
    }

    /**
     * Builds each row in code as a vertical LinearLayout whose child 0 is the text and child 1 is
     * the divider; recycled rows rely on that child order.
     */
    class ItemPopupAdapter extends BaseAdapter {

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        public ItemPopupAdapter() {
            int margin = (int) DisplayUtil.dpToPx(3.0f);
            dividerParams.leftMargin = margin;
            dividerParams.rightMargin = margin;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout viewHolder;
            if (convertView == null) {
                viewHolder = new LinearLayout(context);
                viewHolder.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(context);
                View divider = new View(context);
                divider.setBackgroundColor(ContextCompat.getColor(context, R.color.color_k_txt));
                viewHolder.addView(textView);
                viewHolder.addView(divider);
                convertView = viewHolder;
            } else {
                viewHolder = (LinearLayout) convertView;
            }

            TextView textView = (TextView) viewHolder.getChildAt(0);
            View divider = viewHolder.getChildAt(1);

            textView.setPadding((int) DisplayUtil.dpToPx(6.0f),
                    (int) DisplayUtil.dpToPx(4.0f), 0, (int) DisplayUtil.dpToPx(4.0f));
            textView.setText(items.get(position));
            textView.setTextSize(12);
            textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.gray_main2));
            divider.setLayoutParams(dividerParams);
            // The last row hides its divider so no line shows under the final item.
            divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            // Position 0 is checked first, so a one-item menu gets only the top-rounded
            // background.
            if (position == 0){
                viewHolder.setBackgroundResource(R.drawable.sel_press_blue_lighter_corner_top3);
            } else if (position == getCount() - 1){
                viewHolder.setBackgroundResource(R.drawable.sel_press_blue_lighter_corner_bottom3);
            } else {
                viewHolder.setBackgroundResource(R.drawable.sel_press_blue_lighter);
            }
            return convertView;
        }
    }

    /**
     * Receives the zero-based position of the tapped row.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
