/*
 * Builds a three-page pager for one broadcast and sizes the pages to fit side by side on
 * extra-large tablets. addFragment creates the pages in a fixed order: a Sabias page at index 0, a
 * Comentar page at 1 and a Capturar page at 2. Each page gets its own argument Bundle with an
 * "activo" flag taken from the broadcast. The width fields are tuned by addFragment and addSideBar
 * and read back by getPageWidth. setDataFragment, removeFragment, getListFragment and checkNow all
 * read the list or mEmision that addFragment fills, so addFragment must run first.
 */
package com.sytenex.mastve.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sytenex.mastve.fragments.CapturarFragment;
import com.sytenex.mastve.fragments.ComentarFragment;
import com.sytenex.mastve.fragments.SabiasFragment;
import com.sytenex.mastve.fragments.SabiasListFragment;
import com.sytenex.mastve.fragments.SabiasSideBarFragment;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Evento;
import com.sytenex.mastve.utils.Common;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import utils.Dates;
import utils.Screens;

public class AdapterFragmentEmision extends FragmentStatePagerAdapter {

	/**
	 * Fractions of the pager width that getPageWidth returns on extra-large tablets. wSabias and
	 * wCaptura change with the broadcast, and wStandard is used for disabled pages and for any
	 * position past 2.
	 */
	private final float wComenta = 0.325F;
	private float wSabias = 0.465F;
	private float wCaptura = 0.56F;
	private float wStandard = 0.34F;
	/**
	 * Index order is set by addFragment: 0 Sabias, 1 Comentar, 2 Capturar.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private Context context;

	private SabiasSideBarFragment sideBarFragment;
	private Struct_Emision mEmision;

	public AdapterFragmentEmision(FragmentManager fm, Context contexto) {
		super(fm);
		context = contexto;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	/**
	 * Each call appends three pages, so a second call makes getCount return 6, with positions 3 to
	 * 5 sized by wStandard.
	 */
	public void addFragment(Struct_Emision emision, Struct_Evento evento) {
		mEmision = emision;
		Bundle args = new Bundle();
		ComentarFragment fragComentar;
		SabiasFragment fragSabias;
		CapturarFragment captura;
		// Extra broadcasts keep the current wSabias. Otherwise a capturable broadcast gets 0.45F/2
		// = 0.225 and any other gets wStandard (0.34).
		if (emision.isExtra()) {
			args.putBoolean("activo", true);
		} else {
			args.putBoolean("activo", false);
			if (emision.isCapturable())
				wSabias = 0.45F/2;
			else
				wSabias = wStandard;
		}
		fragSabias = new SabiasFragment();

		if (emision != null) {
			args.putParcelable("emision", emision);

		}
		fragSabias.setArguments(args);

		captura = new CapturarFragment();

		// The capture page gets a fresh Bundle, so its keys do not end up in the arguments already
		// given to fragSabias.
		args = new Bundle();
		// Only a capturable broadcast passes channel, name, moment, thumbnail and id to the
		// capture page. Otherwise the page is disabled and shrinks to wStandard.
		if (emision.isCapturable()) {
			args.putBoolean("activo", true);
			args.putString("canal", emision.getId_Canal());
			args.putString("namePrograma", emision.getEmision_Name());
			args.putInt("momento", mEmision.getMomento());
			args.putString("imgUrl", mEmision.getImage_Thumb());
			args.putString("idEmision", mEmision.getId_Emision());

		} else {
			args.putBoolean("activo", false);
			wCaptura = wStandard;
		}
		captura.setArguments(args);

		mFragments.add(fragSabias);

		args = new Bundle();

		fragComentar = new ComentarFragment();
		// The comment page always receives the broadcast id and name; only its "activo" flag
		// depends on isComenta.
		if (emision.isComenta()) {
			args.putBoolean("activo", true);
		} else {
			args.putBoolean("activo", false);
		}
		args.putString("idEmision", mEmision.getId_Emision());
		args.putString("namePrograma", emision.getEmision_Name());
		fragComentar.setArguments(args);

		mFragments.add(fragComentar);
		mFragments.add(captura);
	}

	/**
	 * Widens the Sabias page to 0.45 and refreshes, so the pager asks getPageWidth again.
	 */
	public void addSideBar() {

		wSabias = 0.45F;
		notifyDataSetChanged();
	}

	/*
	 * Modificamos el ancho de los fragmentos
	 */
	@Override
	public float getPageWidth(int position) {

		// Other screens get 1f, so each page fills the pager. For example, a capturable, non-extra
		// broadcast on an extra-large tablet gives 0.225 + 0.325 + 0.56 = 1.11 of the width.
		if (Screens.isTabletXLarge(context)) {

			if (position == 0) {

				return wSabias;
			} else if (position == 1) {
				return wComenta;
			} else if (position == 2) {
				return wCaptura;
			} else
				return wStandard;
		} else
			return 1f;
	}

	/**
	 * Looks for the Sabias page at index 0, then at 1, and does nothing if neither holds one. An
	 * empty list throws on get(0).
	 */
	public void setDataFragment(Struct_Evento evento, Date fecha, Date fin) {
		SabiasFragment sb = null;

		if (mFragments.get(0) instanceof SabiasFragment) {
			sb = (SabiasFragment) mFragments.get(0);
		} else if (mFragments.get(1) instanceof SabiasFragment) {
			sb = (SabiasFragment) mFragments.get(1);

		}
		if (sb != null) {

			sb.setDetail(evento, fecha, fin);
		}

	}

	/**
	 * Uses the same lookup as setDataFragment and passes sideBarFragment to hideDetail.
	 */
	public void removeFragment() {
		SabiasFragment sb = null;

		if (mFragments.get(0) instanceof SabiasFragment) {
			sb = (SabiasFragment) mFragments.get(0);
		} else if (mFragments.get(1) instanceof SabiasFragment) {
			sb = (SabiasFragment) mFragments.get(1);

		}
		if (sb != null)
			sb.hideDetail(sideBarFragment);
	}

	/**
	 * Assumes index 0 is the Sabias page; any other fragment type there throws ClassCastException.
	 */
	public SabiasListFragment getListFragment() {
		SabiasFragment sb = (SabiasFragment) mFragments.get(0);
		return sb.getListFragment();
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

	@Override
	public void notifyDataSetChanged() {

		// Any exception from the base refresh is discarded, so a failed refresh leaves the pages
		// unchanged without notice.
		try {
			super.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	@Override
	public int getItemPosition(Object item) {

		// POSITION_NONE makes the pager destroy and recreate every page on each refresh, so new
		// widths and arguments take effect.
		return POSITION_NONE;
	}

	/**
	 * Joins each date and hour with a space and parses them in the FULL_GUION format. The result
	 * is true only when Common.currentHour lies strictly between start and end, so the exact start
	 * or end instant gives false, and a parse failure also yields false.
	 */
	public boolean checkNow() {
		boolean check = false;
		try {
			Date today = Dates.StringToDate( mEmision.getFecha_Inicio() + " " + mEmision.getHora_Inicio(), common.Common.FULL_GUION);
			Date future = Dates.StringToDate( mEmision.getFecha_Final() + " " + mEmision.getHora_Final(), common.Common.FULL_GUION);
			Date currentHour = Common.currentHour;

			if (currentHour.after(today) && currentHour.before(future)) 
				check = true;
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		

		return check;

	}
}
