/*
 * Lists AccountInfoListModel items, each drawn either as a real account row (icon, name, balance,
 * balance type, arrow) or as an open-account prompt row. getView reuses rows through a ViewHolder
 * stored as the view tag and chooses bindAccount or bindOpenAccount per item. Each bind method
 * sets the visibility of the views it toggles, because a recycled row may come from the other
 * kind. Glide requests follow the fragment when one was given, else the context. setAccounts
 * replaces the list and triggers a redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.yy.qihuo.R;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
	private Context context;
	private List<AccountInfoListModel> accounts;
	private LayoutInflater inflater;
	/**
	 * Null when the adapter was built from a Context; when set, Glide loads are tied to this
	 * fragment's lifecycle.
	 */
	private Fragment fragment;

	public AccountListAdapter(Context context, List<AccountInfoListModel> accounts) {
		super();
		this.context = context;
		this.accounts = accounts;
		inflater = LayoutInflater.from(this.context);
	}

	public AccountListAdapter(Fragment fragment, List<AccountInfoListModel> accounts) {
		// The fragment's context is used for inflation and resources, so the fragment must be
		// attached at construction time.
		this(fragment.getContext() , accounts);
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return this.accounts != null ? accounts.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		return getAccount(position);
	}

	public AccountInfoListModel getAccount(int position) {
		// A null list yields null; for a non-null list, an out-of-range position throws from
		// List.get.
		return this.accounts == null ? null : accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A null convertView means no row can be recycled, so a new row and holder are made.
		// Otherwise the holder kept in the tag spares repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_account_related, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!getAccount(position).isAccOpenAcc()) {
			bindAccount(holder, getAccount(position));
		} else {
			bindOpenAccount(holder);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView typeView;
		TextView amountView;
		TextView openView;
		View holdingView;
		View arrowView;

		public ViewHolder(View view) {
			iconView = (ImageView) view.findViewById(R.id.icon);
			nameView = (TextView) view.findViewById(R.id.account_name);
			typeView = (TextView) view.findViewById(R.id.type_msg);
			amountView = (TextView) view.findViewById(R.id.amount);
			openView = (TextView) view.findViewById(R.id.open);
			holdingView = (View) view.findViewById(R.id.tv_holding);
			arrowView = (View) view.findViewById(R.id.arron);
		}
	}

	private void bindOpenAccount(ViewHolder holder) {
		// icon/图标
		glide().load(R.drawable.ic_acc_open).into(holder.iconView);
		// name/名称
		final String realAccountText = context.getString(R.string.relative_real_account);
		final String gotoOpenAccountext = context.getString(R.string.relative_real_account_tip);
		// Passes the title plus a newline, a 0.75f factor, grey and the tip text to TextHelper, so
		// both lines share one TextView.
		holder.nameView.setText(TextHelper.buildColoredRelativeSpan(realAccountText + "\n", 0.75f, Color.GRAY,
				gotoOpenAccountext));

		// open/去开户
		holder.openView.setTextColor(Color.BLACK);
		holder.openView.setText(R.string.open_account_right_now);
		holder.openView.setVisibility(View.VISIBLE);
		holder.typeView.setVisibility(View.GONE);
		holder.amountView.setVisibility(View.GONE);
		holder.arrowView.setVisibility(View.GONE);
	}

	private void bindAccount(ViewHolder holder, AccountInfoListModel accountItem) {
		// icon/图标
		if (!TextUtils.isEmpty(accountItem.getServicePicUrl())) {
			// error() shows the mock icon when loading fails; an empty URL loads that icon
			// directly.
			glide().load(accountItem.getServicePicUrl())
					.error(R.drawable.ic_mock_account)
					.into(holder.iconView);
		} else {
			// With no icon URL the mock icon loads directly; with a URL, error() shows the same
			// icon if loading fails.
			glide().load(R.drawable.ic_mock_account).into(holder.iconView);
		}
		holder.openView.setVisibility(View.GONE);
		holder.amountView.setVisibility(View.VISIBLE);
		// name/名称
		String name = accountItem.getServiceTitle();
		// Cash and simulated accounts get fixed localized names in place of the service title.
		// Cash is checked first, so an item flagged as both shows the cash name.
		if (accountItem.isCashAcc()) {
			name = context.getString(R.string.account_cash);
		} else if (accountItem.isScoreAcc()) {
			name = context.getString(R.string.account_simulate);
		}
		holder.nameView.setText(name);
		// amount/资金
		String amount = "";
		// Score accounts show the bare grouped number; all others get a "$" prefix before the
		// formatter's output.
		if (accountItem.isScoreAcc()) {
			amount = PriceFormatter.formatGroupedTruncated(accountItem.getAmt());
		} else {
			amount = "$" + PriceFormatter.formatGroupedTruncated(accountItem.getAmt());
		}
		holder.amountView.setText(amount);
		holder.amountView.setTextColor(context.getResources().getColor(R.color.pure_white));
		// amountType/资金类型
		String type = context.getString(R.string.account_item_left);
		holder.holdingView.setVisibility(View.GONE);
		holder.typeView.setVisibility(View.VISIBLE);
		// The type label is the base text followed by a unit in full-width brackets: the score
		// unit for simulated accounts, the money unit otherwise.
		if (accountItem.isScoreAcc()) {
			holder.typeView.setText(type + "（" + context.getString(R.string.unit_dollar_score) + "）");
		} else {
			holder.typeView.setText(type + "（" + context.getString(R.string.unit_money) + "）");
		}
		holder.arrowView.setVisibility(View.VISIBLE);
	}

	private RequestManager glide() {
		return fragment != null ? Glide.with(fragment) : Glide.with(context);
	}

	public void setAccounts(List<AccountInfoListModel> accounts) {
		this.accounts = accounts;
		// notifyDataSetChanged makes the list call getCount and getView again against the new
		// list.
		notifyDataSetChanged();
	}

}
