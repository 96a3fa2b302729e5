/*
 * Pages over a caller-supplied list of payment configuration fragments. getConfigFragment returns
 * the typed fragment at a position, and getItem delegates to it.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talrivex.magnifier.fragment.order.BasePayConfigFragment;

import java.util.List;

public class GoldPayConfigAdapter extends FragmentStatePagerAdapter {
	private List<BasePayConfigFragment> configFragments;

	public GoldPayConfigAdapter(FragmentManager fm, List<BasePayConfigFragment> fragments) {
		super(fm);
		configFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return getConfigFragment(position);
	}

	public BasePayConfigFragment getConfigFragment(int position) {
		return configFragments != null ? configFragments.get(position) : null;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so getItem is never asked for a position.
		return configFragments != null ? configFragments.size() : 0;
	}
}
