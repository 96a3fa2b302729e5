/*
 * Provides two order pages for a pager: a settled-order list at position 0 and an entrust-record
 * list at position 1, both created with the same order type.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talrivex.magnifier.fragment.order.EntrustRecordListFragment;
import com.talrivex.magnifier.fragment.order.SettleOrderListFragment;

public class FuturesOrderPageAdapter extends FragmentStatePagerAdapter {

	public static final int PAGE_SETTLE = 0;
	public static final int PAGE_ENTRUST = 1;
	public static final int PAGE_OTHER = 2;
	private CharSequence[] titles;
	private int orderType;

	public FuturesOrderPageAdapter(FragmentManager fm, CharSequence[] titles, int orderType) {
		super(fm);
		this.titles = titles;
		this.orderType = orderType;
	}

	@Override
	public Fragment getItem(int position) {
		// Any other position, PAGE_OTHER included, returns null, and getCount keeps the pager to
		// positions 0 and 1.
		Fragment fragment = null;
		switch (position) {
			case PAGE_SETTLE:
				fragment = SettleOrderListFragment.newInstance(orderType);
				break;
			case PAGE_ENTRUST:
				fragment = EntrustRecordListFragment.newInstance(orderType);
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null titles array, or one shorter than the position, gives an empty title.
		return titles != null && titles.length > position ? titles[position] : "";
	}
}
