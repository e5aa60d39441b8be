/*
 * Holds one ItemFotogaleriaFragment per image for a FragmentPagerAdapter. That adapter keeps each
 * page it has created, so getItem is called only for positions not yet built. addFragment only
 * appends; callers refresh with setUpdate.
 */
package com.sytenex.mastve.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sytenex.apiclient.model.Imagen;
import com.sytenex.mastve.fragments.ItemFotogaleriaFragment;

import java.util.ArrayList;
import java.util.List;

public class AdapterPagerFotogaleria extends FragmentPagerAdapter {

	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	@SuppressLint("ValidFragment")
	public AdapterPagerFotogaleria(FragmentManager fm, Context contexto) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	/**
	 * Appends one page per image after any existing pages; a null list adds nothing.
	 */
	public void addFragment(List<Imagen> listaImagenes) {

		if (listaImagenes != null) {
			for (int i = 0; i < listaImagenes.size(); i++) {
				mFragments.add(new ItemFotogaleriaFragment(listaImagenes.get(i)));

			}
		}
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	public void setCount(int size) {

	}

	public void setUpdate() {
		notifyDataSetChanged();
	}

}
