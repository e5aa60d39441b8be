/*
 * Shows the programmes currently on air, read from the shared list
 * JsonParseEmision.getEmisionesAhora(), in a large highlight slot and up to three small slots, and
 * opens a tapped programme through HomeActivity. onCreateView inflates the root and snapshots the
 * list, and onActivityCreated finds the highlight slot and calls updateEmisionesNow. That method
 * fills live URLs from Common.directos, has updateView inflate a layout sized to the list, then
 * fills each slot and draws its elapsed-time bar. updateDuration later redraws only the bars. A
 * slot's view id serves as its index into the list, both for clicks and for bars.
 */
package com.sytenex.mastve.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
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
import com.sytenex.mastve.utils.MetodosComunes.ViewHolder;
import com.sytenex.mastve.utils.TimeCalculator;

import java.util.ArrayList;

import utils.Screens;

public class NowFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view from onCreateView; until it exists, updateEmisionesNow does nothing.
	 */
	private View cv;
	private Context mCtx;
	public final static String TAG="NOW_FRAGMENT";
	
	/**
	 * highlight is found in onActivityCreated. updateView reassigns the small slots from whichever
	 * layout it inflated, and they keep their last value when fewer slots are inflated.
	 */
	private RelativeLayout highlight, small1,small2,small3;
	private LinearLayout nested;
	/**
	 * The list seen at the previous update, compared with the current one to announce a new
	 * programme and read by equalsArray.
	 */
	private ArrayList<Struct_Emision> old;
	
	/**
	 * Container the slot layouts are inflated into: the root itself, or the view with id scroll on
	 * screens that are not extra-large tablets.
	 */
	private View aux;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Inflated without a parent, so the container argument goes unused.
		cv = getActivity().getLayoutInflater().
				inflate(R.layout.fragment_now, null);
		aux=cv;
		// Taken at creation, so the first update compares against the list present when the view
		// was made.
		old =JsonParseEmision.getEmisionesAhora();
		mCtx=getActivity();
		return cv;
	}
	
	public void setContext(Context ctx){
		mCtx=ctx;
	}
	
	/**
	 * Rebuilds the small-slot area for the list size. One entry uses only_one with its small slot
	 * hidden, two use only_one with small1 shown, three use nested_dual, and four or more use
	 * nested_hightlights with three small slots. Inflating with attachToRoot true returns the
	 * container itself, so nested and the slot lookups search the whole container.
	 */
	public void updateView(){
		
		if(!Screens.isTabletXLarge(mCtx) && cv!=null){
			aux = cv.findViewById(R.id.scroll);
		}
			
			// Removes the container's second child before a new block is added. This is skipped on
			// the first pass, while nested is still null, and whenever the list holds one entry or
			// none.
			if(nested!=null && JsonParseEmision.getEmisionesAhora().size()>1){
				((ViewGroup) aux).removeViewAt(1);
			}
			
			switch (JsonParseEmision.getEmisionesAhora().size()){
				// With no entries nothing is inflated, and the slot fields keep their previous
				// views.
				case 0:
					break;
				case 1:
					nested = (LinearLayout) ((Activity)mCtx).getLayoutInflater().inflate(R.layout.only_one,(ViewGroup) aux, true);
					nested.findViewById(R.id.hightlight_small1).setVisibility(View.INVISIBLE);
					break;
				case 2:
					nested = (LinearLayout) ((Activity)mCtx).getLayoutInflater().inflate(R.layout.only_one,(ViewGroup) aux, true );
					small1 = (RelativeLayout) nested.findViewById(R.id.hightlight_small1);
					break;
				case 3:
					nested = (LinearLayout) ((Activity)mCtx).getLayoutInflater().inflate(R.layout.nested_dual, (ViewGroup) aux, true );
					small1 = (RelativeLayout) nested.findViewById(R.id.hightlight_small1);
					small2 = (RelativeLayout) nested.findViewById(R.id.hightlight_small2);
					break;
				case 4:
					nested = (LinearLayout) ((Activity)mCtx).getLayoutInflater().inflate(R.layout.nested_hightlights, (ViewGroup)aux, true );
					small1 = (RelativeLayout) nested.findViewById(R.id.hightlight_small1);
					small2 = (RelativeLayout) nested.findViewById(R.id.hightlight_small2);
					small3 = (RelativeLayout) nested.findViewById(R.id.hightlight_small3);
					break;
				// Five or more entries reuse the four-entry layout, and entries past the fourth
				// get no slot.
				default:
					nested = (LinearLayout) ((Activity)mCtx).getLayoutInflater().inflate(R.layout.nested_hightlights, (ViewGroup)aux, true );
					small1 = (RelativeLayout) nested.findViewById(R.id.hightlight_small1);
					small2 = (RelativeLayout) nested.findViewById(R.id.hightlight_small2);
					small3 = (RelativeLayout) nested.findViewById(R.id.hightlight_small3);
					break;
			}
			
			cv.invalidate();
	}
		
		/**
		 * Stores the context even when it returns early; it does nothing until both a context and
		 * the root view exist. URLs are filled first so the programmes carry their live URLs when
		 * slots are filled. updateView must run before the loop so the small slot fields point at
		 * the views it just inflated.
		 */
		public void updateEmisionesNow(Context context){
			
			mCtx = context;
			if(mCtx!=null && cv!=null){
				
				ArrayList<Struct_Emision> result = JsonParseEmision.getEmisionesAhora();
				if(result!=null && result.size()>0){
					
					updatesUrlsDirecto();		// Recuperamos las URL de los directos
					
		 			updateView();
					// The index picks the slot: 0 goes to highlight, 1 to small1, 2 to small2 and
					// 3 to small3; later entries are skipped.
					for (int i = 0; i < result.size(); i++){
						Struct_Emision temp=result.get(i);
						
							switch (i) {
								case 0:
									
									MetodosComunes.setData(highlight, temp, i, mCtx, true, true);
									// On extra-large tablets the text setData left in the title
									// moves to the data view. Title and description are then
									// rewritten from the programme, with a null name first
									// becoming empty.
									if(Screens.isTabletXLarge(mCtx)){
										TextView data=(TextView)highlight.findViewById(R.id.data);
										data.setVisibility(View.VISIBLE);
										if(((ViewHolder)highlight.getTag()).title!=null)
											data.setText(((ViewHolder)highlight.getTag()).title.getText());
										
										if(temp.getEmision_Name()==null)
											temp.setEmision_Name("");
										
										((ViewHolder)highlight.getTag()).title.setText(temp.getEmision_Name());
										((ViewHolder)highlight.getTag()).desc.setText(temp.getEmision_Descripcion());
									}
									// Start and end show their first five characters, so
									// "21:30:00" becomes "21:30". Any exception here, such as a
									// time shorter than five characters, is dropped silently and
									// also skips making the highlight visible, clickable and
									// drawing its bar.
									try{
										TextView inicio=(TextView)highlight.findViewById(R.id.inicio);
								 		inicio.setText(temp.getHora_Inicio().substring(0, 5));
								 		TextView fin=(TextView)highlight.findViewById(R.id.fin);
								 		fin.setText(temp.getHora_Final().substring(0,5));
								 		
								 		highlight.setVisibility(View.VISIBLE);
								 		highlight.setOnClickListener(this);
								 	
								 		drawPercentageEmision(highlight, true);
									}catch(Exception e){
									}
									
									break;
								case 1:
									try{
										// small1 takes the large style, with its capture image
										// hidden, only on smaller screens with fewer than four
										// programmes. Two programmes on a phone give true; four
										// give false.
										boolean bHigh = (!Screens.isTabletXLarge(mCtx) && JsonParseEmision.getEmisionesAhora().size()<4);
										MetodosComunes.setData(small1, temp, i, mCtx, true, bHigh);
										if(bHigh){
											small1.findViewById(R.id.captura).setVisibility(View.INVISIBLE);
					 					}
										small1.setOnClickListener(this);
										
										drawPercentageEmision(small1, !Screens.isTabletXLarge(mCtx));
									}catch (NullPointerException e){
										// A missing slot or view is only logged, and the slot
										// keeps its previous content.
										Log.e(TAG, e.toString());
									}
									
									break;
								case 2:
									// This case has no guard: it runs only with three or more
									// entries, after updateView has just assigned small2. small3
									// likewise needs four entries.
									MetodosComunes.setData(small2, temp, i, mCtx, true, false);
									small2.setOnClickListener(this);
									
									drawPercentageEmision(small2, false);
									break;
								case 3:
									MetodosComunes.setData(small3, temp, i, mCtx, true, false);
									small3.setOnClickListener(this);
									
									drawPercentageEmision(small3, false);
									break;
								default:
									break;
							}
					}
					// The toast shows only when the first entry's id differs from the previous
					// list's first id and the fragment is visible. Nothing is shown while old is
					// null.
					if (old!=null && !JsonParseEmision.getEmisionesAhora().get(0).getId_Emision().equals(old.get(0).getId_Emision()) && isVisible()){
						String s = "Ha comenzado un nuevo programa en "+JsonParseEmision.getEmisionesAhora().get(0).getId_CanalName();
						Toast.makeText(mCtx, s, Toast.LENGTH_LONG).show();
					}
					old = JsonParseEmision.getEmisionesAhora();
				}
			}
		}
		
		
	/**
	 * Actualizamos las URLs del directos de las emisiones en curso desde <b>Common</b>
	 */
	private void updatesUrlsDirecto() {
		
		if(JsonParseEmision.getEmisionesAhora() == null || JsonParseEmision.getEmisionesAhora().size()==0)
			return;
		
		// Channel names map case-insensitively to Common.directos keys: LA1 to LA1, LA2 to LA2,
		// Teledeporte to TDP and 24h to 24H. Other channels keep whatever directos they already
		// had.
		for (int i = 0; i < JsonParseEmision.getEmisionesAhora().size(); i++) {
		
			if(JsonParseEmision.getEmisionesAhora().get(i).getId_CanalName().equalsIgnoreCase("LA1")) {
				
				JsonParseEmision.getEmisionesAhora().get(i).setDirectos(Common.directos.get("LA1"));
			
			}else if(JsonParseEmision.getEmisionesAhora().get(i).getId_CanalName().equalsIgnoreCase("LA2")) {
				
				JsonParseEmision.getEmisionesAhora().get(i).setDirectos(Common.directos.get("LA2"));
			
			}else if(JsonParseEmision.getEmisionesAhora().get(i).getId_CanalName().equalsIgnoreCase("Teledeporte")) {
				
				JsonParseEmision.getEmisionesAhora().get(i).setDirectos(Common.directos.get("TDP"));
			
			}else if(JsonParseEmision.getEmisionesAhora().get(i).getId_CanalName().equalsIgnoreCase("24h")) {
				
				JsonParseEmision.getEmisionesAhora().get(i).setDirectos(Common.directos.get("24H"));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be looked up before updateEmisionesNow runs, because that method fills the
		// highlight first.
		highlight=((RelativeLayout) cv.findViewById(R.id.hightlight));
		
		if(JsonParseEmision.getEmisionesAhora() !=null && JsonParseEmision.getEmisionesAhora().size()>0){
			updateEmisionesNow(getActivity());
		}
	}
	
	@Override
	public void onClick(View v) {
		final View vista = v;
		// Press feedback shrinks the view to 95 % around its centre over 100 ms, then snaps back
		// because the end state is not kept.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100); // duration - 100 ms
        animation.setFillAfter(false);  
        v.startAnimation(animation);
       
		try{
			// The handler is created on the thread running onClick, so the runnable runs there 10
			// ms later, outside this try; the catch covers only the posting.
			Handler handler=new Handler();
			
			handler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						
						if(Common.bBlockTouch==false){
							// The view id is used as the index into the current emissions list;
							// only extra or commented emissions open, and none past its end.
							Struct_Emision emision=vista.getId()<JsonParseEmision.getEmisionesAhora().size()?JsonParseEmision.getEmisionesAhora().get(vista.getId()):null;
							if(emision!=null && (emision.isExtra() || emision.isComenta()))
								((HomeActivity)mCtx).inicia(emision);
						}else if (Common.bClose){
							
							// With touches blocked, the no-network message appears only when
							// Common.bClose is set; otherwise the tap does nothing.
							Toast.makeText(mCtx,getString(R.string.no_net), Toast.LENGTH_LONG).show();
						}
							
							
					}
	
				}, 10);
			
			}catch(IndexOutOfBoundsException e){
			}
		
		
	}
		/**
		 * Sizes the slot's progress bar by the share of the programme already aired, using the
		 * view id as the list index. Times come from the second space-separated field of
		 * Common.time_CurrentString and from the programme's start and end, converted by
		 * TimeCalculator.
		 */
		public void drawPercentageEmision(View v, boolean highlight) {
			try{
				if(v.getVisibility()==View.VISIBLE){
					FrameLayout fl = (FrameLayout) v.findViewById(R.id.seekBar1);
					Struct_Emision e=JsonParseEmision.getEmisionesAhora().get(v.getId());
					// Needs a current time string and a start time longer than four characters;
					// otherwise the bar is left as it was.
					if (Common.time_CurrentString != null && e!=null && e.getHora_Inicio().length()>4){
						String datestr = Common.time_CurrentString;
						long timeNow = TimeCalculator.getMillisFromTime(datestr.split(" ")[1]);			
						
						long timeEmisionFin = TimeCalculator.getMillisFromTime(e.getHora_Final());
						long timeEmisionInicio = TimeCalculator.getMillisFromTime((e.getHora_Inicio()));
						// A programme on past midnight ends, and may be watched, on the next day.
						if (timeEmisionFin <= timeEmisionInicio)
							timeEmisionFin += 24 * 3600 * 1000L;
						if (timeNow < timeEmisionInicio)
							timeNow += 24 * 3600 * 1000L;
							
						float time;
						fl.setVisibility(View.VISIBLE);
						// Long arithmetic truncates to a whole percent before scaling. For 21:00
						// to 23:00 at 22:20, 80 of 120 minutes gives 66, then 0.66. Across
						// midnight, 23:30 to 00:30 at 00:10 gives 40 of 60 minutes, also 0.66.
						time = (timeNow - timeEmisionInicio)*100/(timeEmisionFin - timeEmisionInicio);
						time = time /100;
						// The bar spans its slot, drawn from the left edge to the elapsed share
						// (half the slot at 50 %), 3 px high.
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 3);
						fl.setPivotX(0);
						fl.setScaleX(time);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						fl.setLayoutParams(rlp);
						fl.invalidate();
					}
				
				}
			}catch(NullPointerException | IndexOutOfBoundsException e){
			}		
	 	}

		/**
		 * Redraws the bars of the slots that exist, and sets mCtx only if none was set yet. small3
		 * is drawn only when its id is 3, its index in the list.
		 */
		public void updateDuration(Context context){
			if(mCtx == null)
				mCtx=context;
			if (highlight != null){
				drawPercentageEmision(highlight, true);
			}
			if (small1 != null){
				drawPercentageEmision(small1, false);
			}
			
			if (small2 != null){
				drawPercentageEmision(small2, false);
			}
			
			if (small3 != null && small3.getId()==3){
				drawPercentageEmision(small3, false);
			}
			
			
		}
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * True only when every entry of the previous list equals the current entry at the same index;
	 * false with no previous list, or when the current list is shorter.
	 */
	public boolean equalsArray(){
		if (old!=null){
			// Extra entries in the current list do not matter: a previous [A, B] against a current
			// [A, B, C] gives true.
			for (int i=0;i<old.size();i++){
				if (i>=JsonParseEmision.getEmisionesAhora().size() || !old.get(i).equals(JsonParseEmision.getEmisionesAhora().get(i)))
					return false;
			}
			return true;
		}
		else{
			return false;
		}
	}
}
