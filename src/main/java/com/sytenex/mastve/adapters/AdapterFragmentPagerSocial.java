/*
 * Pages through moment detail fragments, plus optional comment detail pages. addFragments and
 * changeContents replace every page with one page per moment. The two addFragment overloads append
 * single pages. getItemPosition returns POSITION_NONE, so each refresh rebuilds all pages from
 * mFragments.
 */
package com.sytenex.mastve.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sytenex.mastve.fragments.DetailCommentSocialFragment;
import com.sytenex.mastve.fragments.DetailMomentSocialFragment;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.structs.Struct_Momento;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador de fragmentos de momentos y comentarios para un viewpager
 */
public class AdapterFragmentPagerSocial extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private FragmentManager fm;
	private List<Struct_Momento> momentos;

	@SuppressLint("ValidFragment")
	public AdapterFragmentPagerSocial(FragmentManager fm, Context contexto) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Returns null when empty. A position at or past the last index returns the last page; for
		// example, with size 3, position 5 gives index 2.
		if (mFragments != null && mFragments.size() > 0) {
			if (position < mFragments.size() - 1)
				return mFragments.get(position);
			else
				return mFragments.get(mFragments.size() - 1);
		} else {
			return null;
		}
	}

	/**
	 * Replaces all pages and keeps the list for getMomentos, but does not refresh; callers need
	 * setUpdate afterwards. changeContents does the same rebuild, refreshes, and does not store
	 * the list.
	 */
	public void addFragments(List<Struct_Momento> momentos) {

		mFragments.clear();
		this.momentos = momentos;
		if (momentos != null) {

			for (int i = 0; i < momentos.size(); i++) {
				Bundle args;
				args = new Bundle();
				// Indexes are 1-based, so the third moment gets 3; a moment appended alone gets 0.
				args.putInt("index", i + 1);
				args.putString("titulo", null);
				args.putParcelable("momento", momentos.get(i));

				Fragment fragMomento = new DetailMomentSocialFragment();
				fragMomento.setArguments(args);

				
				mFragments.add(fragMomento);
			}
		}
	}

	public List<Struct_Momento> getMomentos() {
		return momentos;
	}

	/**
	 * Appends one titled moment page and refreshes at once.
	 */
	public void addFragment(Struct_Momento momento, String titulo) {

		Bundle args;
		args = new Bundle();
		args.putInt("index",0);
		args.putString("titulo", titulo);
		args.putParcelable("momento", momento);

		Fragment fragMomento = new DetailMomentSocialFragment();
		fragMomento.setArguments(args);

		
		mFragments.add(fragMomento);
		
		notifyDataSetChanged();

	}

	/**
	 * Appends a comment page with no "index" key and no refresh; setUpdate must follow for the
	 * pager to show it.
	 */
	public void addFragment(Struct_Comentario comentario, String titulo) {

		Bundle args;
		args = new Bundle();
		args.putString("titulo", titulo);
		args.putParcelable("comentario", comentario);

		Fragment fragMomento = new DetailCommentSocialFragment();
		fragMomento.setArguments(args);

		mFragments.add(fragMomento);

	}

	public void changeContents(List<Struct_Momento> momentos) {

		mFragments.clear();
		if (momentos != null) {

			for (int i = 0; i < momentos.size(); i++) {
				Bundle args;
				args = new Bundle();
				args.putInt("index", i + 1);
				args.putString("titulo", null);
				args.putParcelable("momento", momentos.get(i));

				Fragment fragMomento = new DetailMomentSocialFragment();
				fragMomento.setArguments(args);

				
				mFragments.add(fragMomento);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	public void setUpdate() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object item) {

		return POSITION_NONE;
	}

}
