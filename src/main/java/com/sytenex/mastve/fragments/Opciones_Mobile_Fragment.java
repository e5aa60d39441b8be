/*
 * Builds the mobile options panel from fragment_mobile_opciones, with its header and channel list
 * set up through MetodosComunes. The tutorial button shows only when the host is exactly
 * HomeActivity, where a tap toggles that activity and shows its tutorial.
 */
package com.sytenex.mastve.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.utils.MetodosComunes;

public class Opciones_Mobile_Fragment extends Fragment {
	
	private static final String TAG = "OPCIONES_FRAGMENT";
	private ImageButton btnTutorial;
	private View convertView;
	 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup
parent, Bundle savedInstanceState) {
		convertView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_mobile_opciones, null);
		btnTutorial = (ImageButton) convertView.findViewById(R.id.tutorialBton);
		// Compares exact classes, so a subclass of HomeActivity also hides the button.
		if(!getActivity().getClass().equals(HomeActivity.class))
			btnTutorial.setVisibility(View.GONE);
		else
			btnTutorial.setVisibility(View.VISIBLE);
				
		btnTutorial.setOnClickListener(new View.OnClickListener(){
	
	
			@Override
			public void onClick(View v){
				((HomeActivity)getActivity()).toggle();
				((HomeActivity)getActivity()).showTutorial(false);
			}
		});
		MetodosComunes.headerInicialize(convertView, getActivity());

		
		MetodosComunes.manageCanales(convertView, getActivity());

		return convertView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){		
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Returns the root view cast to RelativeLayout, which is null before onCreateView has run.
	 */
	public RelativeLayout getHeader(){
		return (RelativeLayout) convertView;
	}

}
