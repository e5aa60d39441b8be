/*
 * Shows up to six broadcasts from the after list. onCreateView inflates the layout, picks the slot
 * views for a phone or an extra-large tablet, and fills them through updateEmisionesAfter, which
 * maps list position 0 to the large highlight and positions 1 to 5 to the small slots. A tap plays
 * a short shrink animation. Then, unless touches are blocked, it opens in HomeActivity the
 * broadcast whose list index equals the tapped view's id. mCtx must be a HomeActivity for that
 * call.
 */
package com.sytenex.mastve.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.parsers.JsonParseEmision;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.utils.Common;
import com.sytenex.mastve.utils.MetodosComunes;

import java.util.ArrayList;

import utils.Screens;

public class AfterFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "AFTER";

	private View cv;

	private RelativeLayout highlight;
	private RelativeLayout small1;
	private RelativeLayout small2;
	private RelativeLayout small3;
	private RelativeLayout small4;
	private RelativeLayout small5;

	private LinearLayout nested;
	private LinearLayout duplicate;

	private LinearLayout scroll;
	private Context mCtx;
	private int numElements;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On phones all slots sit in the scroll container. On extra-large tablets the small slots
		// are split between two groups that reuse the small1/small2 ids, so each one is looked up
		// inside its own parent.
		cv = getActivity().getLayoutInflater().inflate(R.layout.fragment_after, null);
		if (!Screens.isTabletXLarge(getActivity())) {
			scroll = (LinearLayout) cv.findViewById(R.id.scroll);
			highlight = (RelativeLayout) scroll.findViewById(R.id.hightlight);
			small1 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small1);
			small2 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small2);
			small3 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small3);
			small4 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small4);
			small5 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small5);
		} else {
			nested = (LinearLayout) cv.findViewById(R.id.nested_dual_vertical);
			duplicate = (LinearLayout) cv.findViewById(R.id.duplicate);
			small1 = (RelativeLayout) duplicate.findViewById(R.id.hightlight_small1);
			small2 = (RelativeLayout) duplicate.findViewById(R.id.hightlight_small2);
			small3 = (RelativeLayout) duplicate.findViewById(R.id.hightlight_small3);
			
			highlight = (RelativeLayout) cv.findViewById(R.id.hightlight);
			small4 = (RelativeLayout) nested.findViewById(R.id.hightlight_small1);
			small5 = (RelativeLayout) nested.findViewById(R.id.hightlight_small2);
		}

		// On this screen the highlight never shows the seek bar or its time label.
		highlight.findViewById(R.id.seekBar1).setVisibility(View.GONE);
		highlight.findViewById(R.id.time_seek).setVisibility(View.GONE);

		// Set before the update, because updateEmisionesAfter does nothing while mCtx is null.
		mCtx = getActivity();
		updateEmisionesAfter();

		return cv;
	}

	public void setContext(Context ctx) {
		mCtx = ctx;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateEmisionesAfter() {

		if (mCtx != null) {
			// The list is read fresh on each call. A null or empty list leaves every slot as
			// inflated.
			ArrayList<Struct_Emision> result = JsonParseEmision.getEmisionesDespues();

			if (result != null && result.size() > 0) {

				Struct_Emision temp;
				for (int i = 0; i < result.size(); i++) {
					temp = result.get(i);

					// Items past index 5 fall to default and are not shown.
					switch (i) {

					case 0:
						MetodosComunes.setData(highlight, temp, i, mCtx, false, true);
						// duplica la lógica del highlight en tablet
						if (Screens.isTabletXLarge(mCtx)) {
							// On tablets the data label takes the text setData put in the title.
							// The title and description are then overwritten with the broadcast's
							// name and description.
							TextView data = (TextView) highlight.findViewById(R.id.data);
							data.setVisibility(View.VISIBLE);
							data.setText(((MetodosComunes.ViewHolder) highlight.getTag()).title.getText());
							((MetodosComunes.ViewHolder) highlight.getTag()).title.setText(temp.getEmision_Name());
							((MetodosComunes.ViewHolder) highlight.getTag()).desc.setText(temp.getEmision_Descripcion());						
						}
						highlight.setOnClickListener(this);
						break;
					case 1:
						MetodosComunes.setData(small1, temp, i, mCtx, false, false);
						small1.setOnClickListener(this);
						break;
					case 2:
						MetodosComunes.setData(small2, temp, i, mCtx, false, false);
						small2.setOnClickListener(this);
						break;
					case 3:
						MetodosComunes.setData(small3, temp, i, mCtx, false, false);
						small3.setOnClickListener(this);
						break;
					case 4:
						MetodosComunes.setData(small4, temp, i, mCtx, false, false);
						small4.setOnClickListener(this);					
						break;
					case 5:
						MetodosComunes.setData(small5, temp, i, mCtx, false, false);
						small5.setOnClickListener(this);	
						break;
						
					default:
						break;
						
						
					}
				}
			}
		}
	}

	/**
	 * numElements is only stored and read back through these two accessors.
	 */
	public int getNumElements() {
		return numElements;
	}

	public void setNumElements(int numElements) {
		this.numElements = numElements;
	}

	public void onClick(final View v) {


		// Shrinks the view to 95% around its centre for 100 ms, then snaps back because fill-after
		// is off.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, (float) 0.95, 1, (float) 0.95, Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		scaleAnimation.setDuration(100);
		scaleAnimation.setFillAfter(false);
		v.startAnimation(scaleAnimation);
		// The runnable runs 10 ms later on the thread that handled the click.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!Common.bBlockTouch) {
					final Struct_Emision emCompleta;

					// The tapped view's id is the index into the after list, so it must equal the
					// position the slot was filled from. An id at or past the list size throws
					// IndexOutOfBoundsException.
					emCompleta = JsonParseEmision.getEmisionesDespues().get(v.getId());

					// Only broadcasts flagged extra or comenta are opened; a tap on any other does
					// nothing.
					if (emCompleta != null && (emCompleta.isExtra() || emCompleta.isComenta())) {

						((Activity) mCtx).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								((HomeActivity) mCtx).inicia(emCompleta);

							}
						});
					}

				} else {
					// With touches blocked, the no-network toast appears only if bClose is also
					// set; otherwise the tap is ignored.
					if(Common.bClose)
						Toast.makeText(mCtx, getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}
		}, 10);

	}

}
