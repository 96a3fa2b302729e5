/*
 * Shows a full-screen, focusable popup that lists banks, each row with a name, a remark and an
 * icon. Glide loads the icon from the bank's picture URL, or the row falls back to a bundled
 * drawable chosen by matching the bank name. setBanks must be called first, because it creates the
 * adapter that setBankProvider and the row clicks rely on. A later setBankProvider call replaces
 * the list with the provider's. Tapping a row passes its position to the OnBankSelectListener and
 * then dismisses the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrivex.magnifier.model.newmodel.Bank;
import com.yy.qihuo.R;

import java.util.List;

public class BankPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private RelativeLayout contentView;

    private LinearLayout emptyLayout;
    private LinearLayout accountLayout;
    private ListView listView;

    /**
     * 银行选择回调
     */
    private OnBankSelectListener itemClickListener;

    /**
     * Dismissal goes through a message, so onAnimationEnd only queues it and the popup closes on a
     * later turn of this thread's looper, after the animation callback has returned.
     */
    Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BankPopupWindow.this.dismiss();
        }
    };
    private BankAdapter adapter;
    private BankProvider bankProvider;
    private List<Bank> banks;

    public BankPopupWindow(Context context) {
        super(context);
        this.context = context;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(false);
        // With focusable set, a non-null background, even an empty BitmapDrawable, lets
        // PopupWindow close on the back key.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        // initView must run before any setter, since it creates the list view and layouts they
        // use.
        initView();
        bindListeners();
    }

    /**
     * Precondition: setBanks must already have run, otherwise adapter is still null here. A null
     * provider leaves the current list untouched.
     */
    public void setBankProvider(BankProvider bankProvider) {
        this.bankProvider = bankProvider;
        if (this.bankProvider != null) {
            banks = this.bankProvider.getBanks();
            adapter.setBanks(banks);
        }
    }

    public void setBanks(List<Bank> banks) {
        // Each call builds a fresh adapter over the given list and attaches it, so rows are
        // rebuilt from scratch; the setBanks call after it notifies the list.
        adapter = new BankAdapter(banks, context);
        listView.setAdapter(adapter);
        adapter.setBanks(banks);
    }

    private void initView() {
        inflateViews();
        setContentView(contentView);
    }

    private void bindListeners() {

    }

    /**
     * 银行选择回调
     */
    public void setOnBankSelectListener(OnBankSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void inflateViews() {
        // Inflated with a null parent, so the root's own layout params are not applied; the popup
        // size comes from the MATCH_PARENT width and height set in the constructor.
        contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.popupwindow_selectaccount, null);

        emptyLayout = (LinearLayout) contentView.findViewById(R.id.lr_null);
        accountLayout = (LinearLayout) contentView.findViewById(R.id.lr_account);
        listView = (ListView) accountLayout.findViewById(R.id.bank_listView);
        // Row clicks require a listener set through setOnBankSelectListener. It receives the row
        // position, which indexes the list given to setBanks or returned by the provider, and the
        // popup closes after the callback returns.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                itemClickListener.onClick(position);
                BankPopupWindow.this.dismiss();
            }
        });
        emptyLayout.setOnClickListener(this);
    }

    public void setOnCloseListener(OnBankSelectListener emptyBankListener) {

    }

    public void onAnimationStart(Animation animation) {

    }

    /**
     * Called when an exit animation finishes; it hands dismissal to dismissHandler instead of
     * dismissing inside the callback.
     */
    public void onAnimationEnd(Animation animation) {
        dismissHandler.sendEmptyMessage(0);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lr_null:
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over the current bank list; a null list yields zero rows, while getBank assumes a
     * position inside the list.
     */
    class BankAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Context context;

        private List<Bank> banks;


        public BankAdapter(List<Bank> banks, Context context) {
            // 使用布局管理器LayoutInflater
            inflater = LayoutInflater.from(context);
            this.banks = banks;
            this.context = context;
        }

        public void setBanks(List<Bank> banks) {
            this.banks = banks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            //返回银行的个数
            return banks != null ? banks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            //返回指定位置的银行
            return getBank(position);
        }

        public Bank getBank(int position) {
            //返回指定位置的银行
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            //返回一个指示在列表中的位置
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // getView方法返回一个View对象作为ListView条目的显示内容
            ViewHolder holder;
            // Child views are looked up only when a row view is first created; recycled views
            // carry their ViewHolder as a tag, so binding skips findViewById.
            if (convertView == null) {

                // 没有可复用的布局时，从inflater加载条目布局，并使用父布局的LayoutParams
                convertView = inflater.inflate(R.layout.listitem_bank_choose, parent, false);

                // 用ViewHolder缓存条目中的控件
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tips);

                //把holder作为tag赋值给每一个item
                convertView.setTag(holder);
            } else {
                // 复用已有布局，直接取出holder
                holder = (ViewHolder) convertView.getTag();
            }
            bindView(holder, position);
            return convertView;
        }


        /**
         * Assumes the bank has a non-null name, which both setText and the icon lookup use. With a
         * picture URL, the name-matched drawable is Glide's placeholder until the image loads;
         * without one it is shown directly.
         */
        private void bindView(ViewHolder holder, int position) {
            Bank bank = getBank(position);
            holder.nameText.setText(bank.getBankName());
            if (!TextUtils.isEmpty(bank.getBankPic())) {
                Glide.with(context).load(bank.getBankPic()).placeholder(getBankIconRes(bank.getBankName())).into(holder.icon);
            } else {
                holder.icon.setImageResource(getBankIconRes(bank.getBankName()));
            }

            holder.tipsText.setText(bank.getRemark());
        }

        /**
         * Linear scan of the short-name table: if several entries match, the last index wins, and
         * no match falls back to index 0. For example, a name equal to BANK_NAMES_SHORT[3] returns
         * BANK_ICON_RES_ALT[3], so both tables must stay in the same order and BANK_ICON_RES_ALT
         * must be at least as long.
         */
        private int getBankIconRes(String bankName) {
            int position = 0;
            for (int i = 0; i < AppConstants.BANK_NAMES_SHORT.length; i++) {
                String name = AppConstants.BANK_NAMES_SHORT[i];
                if (bankName.equals(name)) {
                    position = i;
                }
            }
            return AppConstants.BANK_ICON_RES_ALT[position];
        }

        class ViewHolder {
            ImageView icon;
            TextView nameText;
            TextView tipsText;
        }
    }

    /**
     * Receives the zero-based row position of the tapped bank.
     */
    public interface OnBankSelectListener {
        void onClick(int position);
    }

    /**
     * Supplies the list that setBankProvider reads once, at the moment it is called.
     */
    public interface BankProvider {
        List<Bank> getBanks();
    }

}
