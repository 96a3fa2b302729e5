/*
 * Shows a coupon list in a RecyclerView with one footer row after the coupons. The footer's text
 * and click action depend on whether the first coupon is available and on how many coupons are
 * loaded compared with the total. getItemCount and getItemViewType together reserve the last
 * position for the footer. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * either fills an item through ItemViewHolder.bind or sets up the FooterViewHolder. Item clicks go
 * to the listener set with setOnItemClickListener, and footer clicks go to the
 * OnFooterEventListener set with setOnFooterEvent.
 */
package com.talrivex.magnifier.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.util.List;

/**
 * 优惠券列表适配器
 */
public class CouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final static int TYPE_ITEM = 0;
	private final static int TYPE_FOOTER = 1;

	private List<Coupon> coupons;
	private OnItemClickListener itemClickListener;
	private FooterViewHolder.OnFooterEventListener footerListener;
	/**
	 * Compared with coupons.size() when the footer is bound, to choose between offering more
	 * coupons and offering the history view; setTotal updates it.
	 */
	private int total;

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

	/**
	 * @param total 可用优惠券总数
	 */
	public CouponsAdapter(List<Coupon> coupons, int total) {
		this.coupons = coupons;
		this.total = total;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for a view type other than the two constants, but getItemViewType only
		// returns those two.
		RecyclerView.ViewHolder holder = null;
		switch (viewType) {
			case TYPE_ITEM:
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_coupons, parent, false);
				holder = new ItemViewHolder(itemView);
				break;
			case TYPE_FOOTER:
				View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_coupons, parent, false);
				holder = new FooterViewHolder(footerView);
				break;
		}
		return holder;
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		itemClickListener = clickListener;
	}

	public void setOnFooterEvent(FooterViewHolder.OnFooterEventListener footerListener) {
		this.footerListener = footerListener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ItemViewHolder) {
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			if (coupons != null) {
				Coupon coupon = coupons.get(position);
				itemHolder.bind(coupon);

				View rootView = itemHolder.getRootView();
				// The position is stored as the row's tag so the shared click handler reports the
				// position the row was last bound at; itemClickListener is called without a null
				// check, so a listener must be set before rows are clicked.
				rootView.setTag(position);
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onClick(v, (int) v.getTag());
					}
				});
			}
		} else if (holder instanceof FooterViewHolder) {
			FooterViewHolder footerHolder = (FooterViewHolder) holder;
			// getItemCount returns 0 for a null or empty list, so no footer row exists then and
			// this branch leaves the footer untouched.
			if (coupons == null || coupons.isEmpty()) {
				// 不显示脚注
			} else {
				// Only the first coupon's availability decides the footer mode; the other coupons
				// in the list are not checked.
				Coupon coupon = coupons.get(0);
				if (coupon.isAvailable()) {
					int size = coupons.size();
					// For example, a total of 10 with 10 loaded shows the history link and sends
					// action 4, while 6 loaded out of 10 offers load more instead.
					if (size == total) {
						footerHolder.setLeftVisible(true);
						footerHolder.setRightText(R.string.view_history_coupons);
						footerHolder.setOnFooterClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (footerListener != null) {
									footerListener.onFooterAction(4);
								}
							}
						});
					} else {
						footerHolder.setLeftVisible(false);
						footerHolder.setRightText(R.string.click_to_load_more);
						footerHolder.setOnFooterClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (footerListener != null) {
									footerListener.onLoadMore();
								}
							}
						});
					}

				} else {
					// 显示“可用优惠券”
					footerHolder.setLeftVisible(false);
					footerHolder.setRightText(R.string.view_available_coupons);
					footerHolder.setOnFooterClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (footerListener != null) {
								footerListener.onFooterAction(-1);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 coupons the count is 4, so positions 0 to 2 are items and position 3 is the
		// footer.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getItemCount() {
		if (coupons == null || coupons.isEmpty()) {
			return 0;
		}
		// The extra one is the footer row; a null or empty list yields no rows at all, footer
		// included.
		return coupons.size() + 1;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		private View rootView;
		private final TextView nameText;
		private final TextView validityText;
		private final TextView useTypeText;
		private final TextView amountText;
		private final TextView unitText;
		private final View containerView;
		private final ImageView tagImage;

		public ItemViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			nameText = (TextView) itemView.findViewById(R.id.text1);
			validityText = (TextView) itemView.findViewById(R.id.text2);
			useTypeText = (TextView) itemView.findViewById(R.id.text3);
			amountText = (TextView) itemView.findViewById(R.id.amount);
			unitText = (TextView) itemView.findViewById(R.id.money_unit);
			containerView = itemView.findViewById(R.id.container);
			tagImage = (ImageView) itemView.findViewById(R.id.tag);
		}

		private void setAvailableStyle(boolean isAvailable) {
			// Available coupons get the brand color, the red background and a hidden tag; the
			// others get gray styling and show the status tag image.
			int color = rootView.getResources().getColor(isAvailable ? R.color.brand_primary : R.color.black_light);
			nameText.setTextColor(color);
			validityText.setTextColor(color);
			containerView.setBackgroundResource(isAvailable ? R.drawable.red_rect : R.drawable.gray_rect);
			tagImage.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
		}

		public void bind(Coupon coupon) {
			if (coupon == null) {
				return;
			}
			setAvailableStyle(coupon.isAvailable());
			nameText.setText(coupon.getCouponName());
			// 截掉endTime中的秒
			String endTime = coupon.getEndTime();
			// Cuts at the last colon, so "12:30:45" becomes "12:30"; a value with no colon is
			// shown whole, and endTime must not be null.
			if (endTime.contains(":")) {
				endTime = endTime.substring(0, endTime.lastIndexOf(":"));
			}
			validityText.setText("有效期至" + endTime);
			useTypeText.setText(coupon.getUseTypeName());
			unitText.setText("$");
			amountText.setText(String.valueOf(coupon.getAmount()));
			tagImage.setImageResource(getTagDrawable(coupon.getStatus()));
		}

		@DrawableRes
		private int getTagDrawable(int statusCode) {
			@DrawableRes
			int drawableId = 0;
			if (statusCode == 7) {
				drawableId = R.drawable.tag_expired;
			} else if (statusCode == 5) {
				drawableId = R.drawable.tag_used;
			}
			return drawableId;
		}

		public View getRootView() {
			return rootView;
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public interface OnFooterEventListener {
			void onLoadMore();

			void onFooterAction(int action);
		}

		private final TextView leftView;
		private final TextView rightView;
		private View.OnClickListener clickListener;

		public FooterViewHolder(View itemView) {
			super(itemView);
			leftView = (TextView) itemView.findViewById(R.id.left);
			rightView = (TextView) itemView.findViewById(R.id.right);
			// Only the right text view is clickable, and its clicks are forwarded to whatever
			// listener the most recent bind installed.
			rightView.setOnClickListener(this);
		}

		public void setRightText(@StringRes int resId) {
			rightView.setText(resId);
		}

		public void setLeftVisible(boolean visible) {
			leftView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(View v) {
			// Null until onBindViewHolder installs one, so a click before binding does nothing.
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		}

		public void setOnFooterClickListener(View.OnClickListener listener) {
			clickListener = listener;
		}
	}
}
