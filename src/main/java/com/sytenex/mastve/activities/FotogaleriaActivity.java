/*
 * Shows a photo gallery whose address arrives in the "URL" intent extra. onCreate builds the
 * progress dialog and arrow and close handlers, then cargaFotogaleriaPrincipal fetches the gallery
 * list and passes the first entry's multimedia reference to cargarImagenes. cargarImagenes fetches
 * the images; on extra-large tablets createGallery builds a thumbnail strip before the pager, and
 * on other screens only the pager is built. The pager, the thumbnail strip and the arrows all read
 * and write actualPosition, with bArrow, bGone and oldView keeping the highlight and the visible
 * controls consistent. The images must be loaded before the pager is built, and on tablets the
 * strip must exist first.
 */
package com.sytenex.mastve.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cache.AsyncTask;

import com.sytenex.apiclient.controller.ApiClientRTVE;
import com.sytenex.apiclient.controller.ApiClientRTVE.ApiClientRTVEListener;
import com.sytenex.apiclient.model.Fotogalerias;
import com.sytenex.apiclient.model.Imagen;
import com.sytenex.mastve.R;
import com.sytenex.mastve.adapters.AdapterPagerFotogaleria;
import com.sytenex.mastve.adapters.GalleryAdapterImagenes;
import com.sytenex.mastve.adapters.GalleryAdapterImagenes.ViewHolder;
import com.sytenex.mastve.custom.ViewPagerCustomDuration;
import com.sytenex.mastve.utils.Common;
import com.sytenex.stats.StatsManage;

import java.util.List;

import utils.Screens;

public class FotogaleriaActivity extends FragmentActivity {
	
	/**
	 * Alias of the activity, used to build the dialog and the Toast from inside the anonymous
	 * listeners.
	 */
	private Context context = this;
	private final String TAG = "FOTOGALERIA";
	/**
	 * Created in onCreate; onStop and onDestroy forward to it.
	 */
	private ApiClientRTVE apiClientRTVE;
	
	 	/**
	 	 * Only assigned by createGallery, so on non-tablet screens it stays null.
	 	 */
	 	private Gallery gallery;
	 	private GalleryAdapterImagenes galleryAdapter;
	    private ImageButton rightArrow, leftArrow;
	    private ViewPagerCustomDuration mViewPager;
	    /**
	     * Stays "" when the intent carries no extras.
	     */
	    private String urlActivity = "";
	    private String urlImagenes;
	    /**
	     * Index of the image currently shown, shared by the pager, the thumbnail strip and the
	     * arrow handlers.
	     */
	    private int actualPosition = 0;
	    /**
	     * Set by a pager page change so that the strip's next onItemSelected moves the highlight;
	     * arrow clicks clear it so their jumps do not.
	     */
	    private boolean bArrow;
	    /**
	     * Thumbnail whose velado view was last hidden, so it can be made visible again when
	     * another one is chosen.
	     */
	    private View oldView;
	    private Intent mIntent;
	    private ProgressDialog pd;
	    
	    private AdapterPagerFotogaleria mPagerAdapter;
	    
	    private List<Fotogalerias> listaFotogalerias;
	    private List<Imagen> listaImagenes;
	    
	    protected String numeroTemporada;
	    
	    private String htmlUrlFotogaleria = "";
	    /**
	     * On phones, records whether the arrows and descriptions are hidden; page changes reapply
	     * it to the newly shown page.
	     */
	    private boolean bGone = false;


	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, otherwise the platform
	        // throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        setContentView(R.layout.activity_fotogaleria);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        
	        if(getIntent().getExtras() != null){
	        	urlActivity = getIntent().getExtras().getString("URL");
	        }
	        
	        apiClientRTVE = new ApiClientRTVE(this, false);
	        
	        pd =  new ProgressDialog(context);
			pd.setMessage(context.getString(R.string.loading));
			pd.closeOptionsMenu();
			// Back can dismiss the dialog, but a touch outside it cannot.
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			
			// The arrows are wired before any data exists; their handlers do nothing while
			// listaImagenes is null or empty.
			cargarFondosYBotones();
			
			cargaFotogaleriaPrincipal(urlActivity);

	    }

	    @Override
	    protected void onPause() {
	    	StatsManage.pauseActivity();
	        super.onPause();
	    }
	  
	    /**
	     * Requires listaImagenes to be loaded, and on tablets requires gallery, whose selected
	     * view seeds oldView. An offscreen limit equal to the image count keeps every page
	     * resident once created; with 12 images the limit is 12.
	     */
	    public void viewPagerInicialize() {
	    	mViewPager = (ViewPagerCustomDuration) findViewById(R.id.pager);
	    	mViewPager.setPageMargin(50);
			mViewPager.setHorizontalFadingEdgeEnabled(true);
			mViewPager.setFadingEdgeLength(30);
			mPagerAdapter = new AdapterPagerFotogaleria(getSupportFragmentManager(), FotogaleriaActivity.this);
			mPagerAdapter.addFragment(listaImagenes);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setOffscreenPageLimit(listaImagenes.size());
			
			if (Screens.isTabletXLarge(FotogaleriaActivity.this)) {
				oldView = gallery.getSelectedView();
			}

			else {
				// A tap (no real swipe) toggles the arrows and the description
				mViewPager.setOnTouchListener(new OnTouchListener() {
					float start;
					public boolean onTouch(View v, MotionEvent event) {
						
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							start = event.getX();
							
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							
							// A horizontal movement under 15 pixels either way counts as a tap:
							// down at 100 and up at 110 gives 10 and toggles, while up at 130
							// gives 30 and is treated as a swipe.
							float dif = event.getX() - start;
							
							if (-15 < dif && dif < 15) {
							
								RelativeLayout rlDescription = (RelativeLayout)mViewPager.getChildAt(actualPosition).findViewById(R.id.rlDescription);
								
								if (!bGone) {
									rightArrow.setVisibility(View.GONE);
									leftArrow.setVisibility(View.GONE);
									rlDescription.setVisibility(View.GONE);
									bGone = true;
									
								} else {
									rightArrow.setVisibility(View.VISIBLE);
									leftArrow.setVisibility(View.VISIBLE);									
									rlDescription.setVisibility(View.VISIBLE);
									bGone = false;
								}
								
							}
						}
						
						// Returning false leaves the event to the pager, so swipes still turn
						// pages.
						return false;
					}
				});
			}

			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

				// On tablets, selecting the thumbnail with bArrow set makes onItemSelected move
				// the highlight. On phones, each page has its own description, so the current
				// bGone state is reapplied to it.
				public void onPageSelected(int position) {
					bArrow = true;
					actualPosition = position;
					
					if (Screens.isTabletXLarge(getApplicationContext())) {
						gallery.setSelection(position);
					}
					else {
						RelativeLayout rlDescription = (RelativeLayout)mViewPager.getChildAt(actualPosition).findViewById(R.id.rlDescription);
						
						if (bGone) {
							rlDescription.setVisibility(View.GONE);
						}
						else {
							rlDescription.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int position) {
				}
			});

			
		}
	  
		protected void onResume() {
			super.onResume();
			StatsManage.resumeActivity(this);
		}
		
		
		/**
		 * Only the first returned gallery is used. If it has no multimedia reference, the dialog
		 * has already been dismissed and nothing further loads. An empty or null result only shows
		 * a Toast and leaves the activity open.
		 */
		public void cargaFotogaleriaPrincipal(final String urlFotogaleria){
			
			if(!pd.isShowing()){
		    	pd.show();
		    }
			
			// The request is started from doInBackground, and the result is handled in the
			// listener passed to the client.
			AsyncTask<Void, Void, Void> asin = new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... arg0) {

					apiClientRTVE.getListaFotogaleriasByUrl(urlFotogaleria, new ApiClientRTVEListener() {
						@Override
						public void onFinish(List<?> results) {
							if(pd.isShowing()){
								pd.dismiss();
							}
							if(results != null && results.size() > 0){
								listaFotogalerias = (List<Fotogalerias>) results;
								
								htmlUrlFotogaleria = listaFotogalerias.get(0).getHtmlUrl();
								
								if(listaFotogalerias.get(0).getLinks().getMultimediasRef() != null){
									
									urlImagenes = listaFotogalerias.get(0).getLinks().getMultimediasRef();
									cargarImagenes(urlImagenes);
									
								}
									
							} else {
								Toast.makeText(context, "No se han podido descargar las im\u00ef\u00bf\u00bdgenes", Toast.LENGTH_LONG).show();
							}
							
							}
						});
					
					return null;
				}

			};
			
			asin.execute();
			
		}
	    
	    
	    /**
	     * Shows the dialog again if the first callback dismissed it. A non-empty result clears
	     * Common.bBlockTouch and builds the tablet or phone view. An empty or null result shows a
	     * modal alert whose OK button closes the activity through onBackPressed.
	     */
	    public void cargarImagenes(String urlImagenes){
	    	if(!pd.isShowing()){
	    		pd.show();
	    	}
	    	
	    	apiClientRTVE.getListaImagenesByUrl(urlImagenes, new ApiClientRTVEListener() {
				
				@Override
				public void onFinish(List<?> results) {
					
					pd.dismiss();
					
					if(results != null && results.size() > 0){
						listaImagenes = (List<Imagen>) results;
						
						Common.bBlockTouch = false;
						
						if (Screens.isTabletXLarge(getApplicationContext())){
							createGallery(listaImagenes);
							
						} else{
							viewPagerInicialize();
						}
						
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(FotogaleriaActivity.this);
						builder.setMessage("Lo lamentamos, no se ha podido recuperar la fotogaler\u00eda")
								.setCancelable(false)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										onBackPressed();
									}
								});
					
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
	    }
	    
	    /**
	     * Thumbnails are sized from Common.ancho and Common.alto scaled by 0.75 and 0.6; values of
	     * 1280 and 800 give 960 by 480. The pager is built after the adapter and selection are
	     * set, because viewPagerInicialize reads the selected view.
	     */
	    private void createGallery(List<Imagen> listaImagenes) {
	    	
	    	gallery = (Gallery) findViewById(R.id.gallery);
	    	gallery.setSpacing(30);
	    	
			galleryAdapter = new GalleryAdapterImagenes(this, listaImagenes, (int) (Common.ancho * 0.75), (int) (Common.alto * 0.6));
			gallery.setAdapter(galleryAdapter);
			gallery.setSelection(0);
			actualPosition = 0;
			
			viewPagerInicialize();

			gallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The pager follows the tapped thumbnail. The previously highlighted view gets
					// its velado view back, or the strip's selected view does on the first tap,
					// and the tapped view's velado view is hidden.
					mViewPager.setCurrentItem(position);
					if (oldView != null) {
						((ViewHolder) oldView.getTag()).velado.setVisibility(View.VISIBLE);	
					}
					else {
						((ViewHolder) gallery.getSelectedView().getTag()).velado.setVisibility(View.VISIBLE);
					}
					((ViewHolder)view.getTag()).velado.setVisibility(View.INVISIBLE);
					oldView = view;
					actualPosition = position;
				}
				
			});
			
			gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Acts only for selections caused by a pager page change; selections from
					// tablet arrow jumps and from the initial setSelection leave the highlight
					// alone.
					if (bArrow) {
						if (oldView != null) {
							((ViewHolder) oldView.getTag()).velado.setVisibility(View.VISIBLE);
						}
						((ViewHolder)view.getTag()).velado.setVisibility(View.INVISIBLE);
						oldView = view;
						actualPosition = pos;
						bArrow = false;
					}
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			
		}
		
	    
	    public void cargarFondosYBotones() {

	        rightArrow = (ImageButton) findViewById(R.id.right);
	        leftArrow = (ImageButton) findViewById(R.id.left);

	        // Tablet arrows move the strip selection by five, clamped to the list. With 12 images,
	        // right from 9 goes to 11 and left from 3 goes to 0. They set only the strip
	        // selection, not the pager page.
	        if (Screens.isTabletXLarge(getApplicationContext())) {
	            rightArrow.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                    bArrow = false;
	                    int next = actualPosition+5;
	                    if(listaImagenes != null && listaImagenes.size() > 0){
	                        if(next <= listaImagenes.size()-1){
	                            gallery.setSelection(next);
	                            actualPosition = next;
	                        }else{
	                            gallery.setSelection(listaImagenes.size()-1);
	                            actualPosition = listaImagenes.size()-1;
	                        }
	                    }
	                }
	            });

	            leftArrow.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                    bArrow = false;
	                    int next = actualPosition-5;
	                    if(listaImagenes != null && listaImagenes.size() > 0){
	                        if(next >= 0){
	                            gallery.setSelection(next);
	                            actualPosition = next;
	                        }else{
	                            gallery.setSelection(0);
	                            actualPosition = 0;
	                        }
	                    }
	                }
	            });
	        }
	        else{
	            rightArrow.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                    bArrow = false;
	                    // Phone arrows step one page, clamped to 0..size-1, then move the pager;
	                    // before the images have come they do nothing.
	                    int next = actualPosition+1;
	                    if(listaImagenes != null && listaImagenes.size() > 0){
	                        if(next <= listaImagenes.size()-1){
	                            actualPosition = next;
	                        }else{
	                            actualPosition = listaImagenes.size()-1;
	                        }
	                        mViewPager.setCurrentItem(actualPosition);
	                    }
	                }

	            });

	            leftArrow.setOnClickListener(new OnClickListener() {

	                @Override
	                public void onClick(View v) {
	                    bArrow = false;
	                    int next = actualPosition-1;
	                    if(listaImagenes != null && listaImagenes.size() > 0){
	                        if(next >= 0){
	                            actualPosition = next;
	                        }else{
	                            actualPosition = 0;
	                        }
	                        mViewPager.setCurrentItem(actualPosition);
	                    }
	                }

	            });
	        }



	        // The close button ends the activity the same way as the back key.
	        View closeBtn = findViewById(R.id.close);
	        closeBtn.setOnClickListener(new View.OnClickListener() {
	        	
	            @Override
	            public void onClick(View v) {
	            	onBackPressed();
	            }
	        });

	    }
	    
	    /**
	     * Returns RESULT_OK with the intent that started the activity, then finishes.
	     */
	    public void onBackPressed() {
	    	mIntent = getIntent();
			setResult(RESULT_OK,mIntent);
			finish(); 
		}
	    
	    @Override
	    protected void onStart() {
	    	super.onStart();
	    }
	    
	    @Override
	    protected void onStop() {
	    	// The API client is told before the activity stops; onDestroy does the same before
	    	// super.
	    	apiClientRTVE.onStop();
	    	super.onStop();
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	apiClientRTVE.onDestroy();
	    	super.onDestroy();
	    }
	    
}
