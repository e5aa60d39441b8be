/*
 * Shows up to five broadcasts from the before list, with the slot lookup put off until the first
 * update. onCreateView clears highlight, so the next updateEmisionesBefore runs findViews against
 * the new layout before filling slots. Position 0 goes to the highlight and positions 1 to 4 go to
 * the small slots. A tap animates the view and, 10 ms later, opens in HomeActivity the broadcast
 * whose list index equals the tapped view's id.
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

public class BeforeFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "BEFORE";

	private View cv;
	private RelativeLayout highlight;
	private RelativeLayout small1;
	private RelativeLayout small2;
	private RelativeLayout small3;
	private RelativeLayout small4;

	private LinearLayout dual_vertical;
	private LinearLayout dual_horizontal;

	private LinearLayout scroll;
	private Context mCtx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cv = getActivity().getLayoutInflater().inflate(R.layout.fragment_before, null);
		// A newly inflated layout has its slots looked up again by the update below.
		highlight = null;

		// Must be set before the update, since both the update and findViews read mCtx.
		mCtx = getActivity();
		updateEmisionesBefore();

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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Chooses slots for a phone or an extra-large tablet by checking mCtx. On tablets, two groups
	 * each hold small1/small2 ids, giving the four small slots.
	 */
	public void findViews() {
		if (!Screens.isTabletXLarge(mCtx)) {
			scroll = (LinearLayout) cv.findViewById(R.id.scroll);
			highlight = (RelativeLayout) scroll.findViewById(R.id.hightlight);
			small1 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small1);
			small2 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small2);
			small3 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small3);
			small4 = (RelativeLayout) scroll.findViewById(R.id.hightlight_small4);
		} else {
			highlight = (RelativeLayout) cv.findViewById(R.id.hightlight);
			dual_vertical = (LinearLayout) cv.findViewById(R.id.dual_vertical);
			small1 = (RelativeLayout) dual_vertical.findViewById(R.id.hightlight_small1);
			small2 = (RelativeLayout) dual_vertical.findViewById(R.id.hightlight_small2);
			dual_horizontal = (LinearLayout) cv.findViewById(R.id.dual_horizontal);
			small3 = (RelativeLayout) dual_horizontal.findViewById(R.id.hightlight_small1);
			small4 = (RelativeLayout) dual_horizontal.findViewById(R.id.hightlight_small2);
		}

		// The small slots drop their seek bar entirely. The highlight's bar and time label are
		// made invisible instead, so they keep their space.
		small1.findViewById(R.id.seekBar1).setVisibility(View.GONE);
		small2.findViewById(R.id.seekBar1).setVisibility(View.GONE);
		small3.findViewById(R.id.seekBar1).setVisibility(View.GONE);
		small4.findViewById(R.id.seekBar1).setVisibility(View.GONE);

		highlight.findViewById(R.id.seekBar1).setVisibility(View.INVISIBLE);
		highlight.findViewById(R.id.time_seek).setVisibility(View.INVISIBLE);

	}

	public void updateEmisionesBefore() {

		if (mCtx != null) {

			// Views are looked up on the first update after each inflate.
			if (highlight == null) {
				findViews();
			}

			// Read fresh on each call. A null list skips the fill and leaves the slots as they
			// were.
			ArrayList<Struct_Emision> result = JsonParseEmision.getEmisionesAntes();
			// A NullPointerException while filling ends the fill silently. Slots not yet reached
			// keep their earlier content.
			try {
				if (result != null) {
					Struct_Emision temp;
					for (int i = 0; i < result.size(); i++) {
						temp = result.get(i);
						// Positions above 4 match no case and are not shown.
						switch (i) {
						case 0:
							MetodosComunes.setData(highlight, temp, i, mCtx, false, true);
							// duplica la lógica del highlight en tablet
							if (Screens.isTabletXLarge(mCtx)) {
								// The data label takes the title text setData wrote. The title and
								// description are then replaced by the broadcast's name and
								// description.
								TextView data = (TextView) highlight.findViewById(R.id.data);
								data.setVisibility(View.VISIBLE);
								data.setText(((MetodosComunes.ViewHolder) highlight.getTag()).title.getText());
								// A null name or description is replaced with an empty string on
								// the list item itself, so other readers of the same item see the
								// change.
								if(temp.getEmision_Name() == null)
									temp.setEmision_Name("");
								((MetodosComunes.ViewHolder) highlight.getTag()).title.setText(temp.getEmision_Name());
								if(temp.getEmision_Descripcion() == null)
									temp.setEmision_Descripcion("");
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
						}
					}
				}
			} catch (NullPointerException e) {

			}
		}
	}

	@Override
	public void onClick(final View v) {

		// Shrinks the view to 95% around its centre for 100 ms, then snaps back because fill-after
		// is off.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, (float) 0.95, 1, (float) 0.95, Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		scaleAnimation.setDuration(100);
		scaleAnimation.setFillAfter(false);
		v.startAnimation(scaleAnimation);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!Common.bBlockTouch) {
					final Struct_Emision emCompleta;

					// The tapped view's id is the index into the before list. An id that does not
					// match the slot's fill position opens the wrong item, or throws
					// IndexOutOfBoundsException if it is past the end.
					emCompleta = JsonParseEmision.getEmisionesAntes().get(v.getId());

					// Only broadcasts flagged extra or comenta open HomeActivity.
					if (emCompleta != null && (emCompleta.isExtra() || emCompleta.isComenta())) {

						((Activity) mCtx).runOnUiThread(new Runnable() {

							@Override
							public void run() {

								((HomeActivity) mCtx).inicia(emCompleta);

							}
						});
					}

				} else {
					// With touches blocked, the no-network toast shows only when bClose is also
					// set.
					if(Common.bClose)
						Toast.makeText(mCtx, getString(R.string.no_net), Toast.LENGTH_LONG).show();
				}
			}
		}, 10);

	}

}
