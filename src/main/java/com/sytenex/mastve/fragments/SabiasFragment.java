/*
 * Shows one programme through two child fragments, a list and a sidebar detail, built from the
 * emision and activo arguments. Until the programme is active, a veil layer shows its description,
 * the sidebar is added hidden, and onTouch returns true. addList marks the programme active and
 * shows the sidebar. setDetail fills the sidebar for a chosen event; on screens that are not
 * extra-large tablets it also swaps the list for the sidebar and shows a back button, a swap that
 * hideDetail and botonCerrar undo.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytenex.mastve.R;
import com.sytenex.mastve.structs.Struct_Emision;
import com.sytenex.mastve.structs.Struct_Evento;

import java.util.Date;

import utils.Screens;

@SuppressLint("ValidFragment")
public class SabiasFragment extends Fragment implements View.OnTouchListener {

	private final static String TAG = "SABIAS_FRAGMENT";
	private View convertView;
	/**
	 * The programme shown; it must be set whenever the fragment is inactive, because its
	 * description fills the veil.
	 */
	private Struct_Emision mEmision;
	private SabiasSideBarFragment sidebar;
	private SabiasListFragment list;
	/**
	 * Stays false when the argument is absent, so a missing activo key shows the veil.
	 */
	private boolean bActivo;
	/**
	 * Back button, assigned only on screens that are not extra-large tablets and null elsewhere.
	 */
	private ImageButton volver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sabias, null);
		
		if(getArguments() != null){
			
			if(getArguments().containsKey("emision"))
				mEmision=getArguments().getParcelable("emision");
			if(getArguments().containsKey("activo"))
				bActivo=getArguments().getBoolean("activo");
			}
		// The back button stays hidden until a detail is opened.
		if (!Screens.isTabletXLarge(getActivity())){
			volver = (ImageButton) convertView.findViewById(R.id.volverSabias);
			volver.setVisibility(View.INVISIBLE);
			
			volver.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					botonCerrar();
					
					
				}
			});
		}
		if(!bActivo){
			LinearLayout velado=(LinearLayout) convertView.findViewById(R.id.velado);
			velado.setVisibility(View.VISIBLE);
			
			TextView textoVelado=(TextView) velado.findViewById(R.id.textView1);
			textoVelado.setText(mEmision.getEmision_Descripcion());
		}
		return convertView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){		
		super.onActivityCreated(savedInstanceState);
		// A recreated fragment keeps the list and sidebar restored with it instead of adding more.
		if (savedInstanceState != null && getChildFragmentManager().findFragmentById(R.id.fragment_list_sabias) != null) {
			list = (SabiasListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_list_sabias);
			sidebar = (SabiasSideBarFragment) getChildFragmentManager().findFragmentById(R.id.fragment_sidebar_sabias);
		} else
			setEmision(mEmision);
	}
	
	/**
	 * Creates a new list and sidebar on every call and adds both to their containers. The list
	 * receives the programme and the active flag; the sidebar receives the programme name. When
	 * inactive, the veil is shown and the sidebar is hidden in a second transaction right after
	 * being added, until addList reveals it.
	 */
	public void setEmision(Struct_Emision emision) {
		
		mEmision=emision;
		//aquí creo la lista
		
			list= new SabiasListFragment();
			
			Bundle arguments=new Bundle();
			arguments.putParcelable("emision", mEmision);
			arguments.putBoolean("activo", bActivo);
			list.setArguments(arguments);
			if(!bActivo){
				LinearLayout velado=(LinearLayout) convertView.findViewById(R.id.velado);
				velado.setVisibility(View.VISIBLE);
				Bundle sidebarArguments=new Bundle();
				sidebarArguments.putString("namePrograma", mEmision.getEmision_Name());
				sidebar = new SabiasSideBarFragment();
				sidebar.setArguments(sidebarArguments);
				TextView textoVelado=(TextView) velado.findViewById(R.id.textView1);
				textoVelado.setText(mEmision.getEmision_Descripcion());
				getChildFragmentManager().beginTransaction().add(R.id.fragment_list_sabias, list).
					add( R.id.fragment_sidebar_sabias, sidebar).commit();
				
				getChildFragmentManager().beginTransaction().hide(sidebar).commit();
				
				}
			else{
				Bundle sidebarArguments=new Bundle();
				sidebarArguments.putString("namePrograma", mEmision.getEmision_Name());
				sidebar = new SabiasSideBarFragment();
				sidebar.setArguments(sidebarArguments);
				getChildFragmentManager().beginTransaction().add(R.id.fragment_list_sabias, list).
					add( R.id.fragment_sidebar_sabias, sidebar).commit();
				}
			
			
		
	}
	
	public void addList(){
		
		// Set before showing, so later setDetail calls fill the sidebar instead of collapsing it.
		bActivo=true;
		getChildFragmentManager().beginTransaction().show(sidebar).commit();
		
	}
	
	public void setDetail(Struct_Evento event,Date fecha,Date fin){
		// On smaller screens the sidebar container replaces the list and the back button appears;
		// volver is assigned on exactly these screens.
		if(getActivity()!=null && !Screens.isTabletXLarge(getActivity())){
			convertView.findViewById(R.id.fragment_sidebar_sabias).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.fragment_list_sabias).setVisibility(View.INVISIBLE);
			volver.setVisibility(View.VISIBLE);
			  
		}
		// Fills the sidebar and marks the event in the list only when active with both an event
		// and a start date. Otherwise the sidebar's timer is cancelled and its view collapsed.
		if(bActivo  && event!=null && fecha !=null){
			sidebar.getView().setVisibility(View.VISIBLE);
			sidebar.setElement(event, fecha,fin);
			list.setActualElement(event);	
		}
		else{
			sidebar.cancelTimerDirectos();
			sidebar.getView().setVisibility(View.GONE);
			}
		
		
	}

	public SabiasListFragment getListFragment() {
		
		return list;
	}

	/**
	 * Undoes the small-screen swap and hides the given sidebar fragment with a transaction, unlike
	 * botonCerrar, which only changes visibility.
	 */
	public void hideDetail(SabiasSideBarFragment f){
		
		if(!Screens.isTabletXLarge(getActivity())){
			
			convertView.findViewById(R.id.fragment_sidebar_sabias).setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.fragment_list_sabias).setVisibility(View.VISIBLE);
			volver.setVisibility(View.INVISIBLE);
		}
		
		getChildFragmentManager().beginTransaction().hide(f).commit();
		convertView.invalidate();
		
	}
	
	/**
	 * Reached from the back button, so volver is set; the sidebar fragment stays shown and only
	 * its container is hidden.
	 */
	public void botonCerrar(){
		convertView.findViewById(R.id.fragment_sidebar_sabias).setVisibility(View.INVISIBLE);
		convertView.findViewById(R.id.fragment_list_sabias).setVisibility(View.VISIBLE);
		volver.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return (convertView.findViewById(R.id.velado).getVisibility() == View.VISIBLE);
	}
	
	/**
	 * true shows the veil with the programme's description, which needs mEmision; false takes the
	 * veil out of the layout.
	 */
	public void setVelado(boolean b) {
		if(b){
			LinearLayout velado=(LinearLayout) convertView.findViewById(R.id.velado);
			velado.setVisibility(View.VISIBLE);
			
			TextView textoVelado=(TextView) velado.findViewById(R.id.textView1);
			textoVelado.setText(mEmision.getEmision_Descripcion());
		}else{
			convertView.findViewById(R.id.velado).setVisibility(View.GONE);
		}
	}
	
	

}
