/*
 * Shared base for list adapters backed by a List. It stores the context and items, answers count
 * and item from that list, and uses the position as the id. It also offers inflation and
 * dp-to-pixel helpers, while subclasses supply getView.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器
 *
 * @param <E>
 */
public abstract class BaseListAdapter<E> extends BaseAdapter {

    protected Context context;
    protected List<E> items;

    public BaseListAdapter(Context context, List<E> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 返回当前的数据列表
     */
    public List<E> getItems(){
        return this.items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return this.items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.items != null ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected View inflateItem(int layoutId, ViewGroup parent) {
        // With a parent and attachToRoot false, the root keeps its layout params without being
        // added. inflateItemDefault passes a null parent, so those root params are dropped.
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    protected View inflateItemDefault(int layoutId) {
        return inflateItem(layoutId, null);
    }

    protected int dpToPx(int dp) {
        return (int) DisplayUtil.dpToPx(dp);
    }
}
