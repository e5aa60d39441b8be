/*
 * Binds a list of images to recycled rows, each holding the image and a "velado" overlay view.
 * getView copies the item's description, URL and footer into shared fields, then pintarImagen
 * loads the URL with a fade-in through the home activity's image loader. Only the first time
 * position 0 is bound does the overlay get hidden.
 */
package com.sytenex.mastve.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenex.apiclient.model.Imagen;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.utils.Common;

import java.util.List;

public class GalleryAdapterImagenes extends BaseAdapter {

	/** The context. */
	private Context context;

	private int ancho;

	private boolean bFirst;

	private int alto;

	/** The image width. */
	private int imageWidth;

	/** The image height. */
	private int imageHeight;

	/**
	 * Hold the values of the item most recently bound by getView. pintarImagen reads img from
	 * here, so it must run after those assignments.
	 */
	String des = "";
	String img = "";
	String foot = "";

	private List<Imagen> listaImagenes;

	/**
	 * Instantiates a new gallery adapter.
	 * 
	 * @param c
	 *            the context
	 */
	public GalleryAdapterImagenes(Context c, List<Imagen> listaImagenes, int ancho, int alto) {
		
		this.listaImagenes = listaImagenes;
		context = c;
		this.ancho = ancho;
		this.alto = alto;
		this.imageWidth = ancho;
		this.imageHeight = alto;
		// Cleared after position 0 is first drawn, so the overlay is hidden at most once per
		// adapter.
		bFirst = true;
	}

	public int getCount() {
		return listaImagenes.size();
	}

	public Imagen getItem(int position) {
		return listaImagenes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		des = listaImagenes.get(position).getDescription();
		img = listaImagenes.get(position).getHtmlUrl();
		foot = listaImagenes.get(position).getFoot();

		ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are inflated once and reused through the ViewHolder tag, which avoids repeated
			// findViewById calls.
			convertView = inflater.inflate(R.layout.item_fotogaleria, null);

			holder = new ViewHolder();

			holder.imagen = (ImageView) convertView.findViewById(R.id.imagen);
			holder.velado = (ImageView) convertView.findViewById(R.id.velado);

			convertView.setTag(holder);
			

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		if(bFirst){
			
			if(position==0){
				holder.velado.setVisibility(View.INVISIBLE);
				bFirst = false;
			}
		}
		
		pintarImagen(holder);

		return convertView;
	}

	/**
	 * Does nothing when the current item has no URL.
	 */
	public void pintarImagen(ViewHolder holder) {
		if (img != null) {
			holder.imagen.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
			HomeActivity.getImageLoader().DisplayImage(img, holder.imagen, Common.recursoFotogaleriaSmall);

		}
	}

	/**
	 * Clase del holder
	 */
	public static class ViewHolder {
		public ImageView imagen;

		TextView tit;
		public ImageView velado;

	}

}
