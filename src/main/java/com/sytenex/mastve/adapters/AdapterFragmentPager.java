/*
 * Serves fragments from a list it keeps by reference, so its count follows changes to that list.
 * FragmentPagerAdapter calls getItem only for positions it has not already attached, and reuses
 * those fragments by position afterwards.
 */
package com.sytenex.mastve.adapters;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter over a fixed list of fragments; getItem returns the list's own instances.
 */
public class AdapterFragmentPager extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public AdapterFragmentPager(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
