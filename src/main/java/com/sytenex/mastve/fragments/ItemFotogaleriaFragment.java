/*
 * Shows one gallery image with its HTML description as a page of a pager. The constructor stores
 * the image URL and description as arguments. onCreateView inflates the views, and
 * onActivityCreated reads the arguments back, renders the description and passes the URL to
 * HomeActivity's shared image loader with a fade-in. recycle frees the bitmap currently on the
 * image view.
 */
package com.sytenex.mastve.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenex.apiclient.model.Imagen;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.HomeActivity;
import com.sytenex.mastve.utils.Common;

@SuppressLint("ValidFragment")
public class ItemFotogaleriaFragment extends Fragment {
	private String TAG = "ItemFotogaleriaView";
	int ancho = 0;
	int alto = 0;
	private String img;
	private TextView texto;
	private ImageView imagen;
	private Context context;
	private View view;
	private ProgressDialog pd;

    /**
     * The system recreates fragments through this no-argument constructor; the restored arguments
     * carry the data.
     */
    public ItemFotogaleriaFragment() {
    }

    public ItemFotogaleriaFragment(Imagen fotogaleria) {
        // Kept as arguments, so a fragment the system makes again shows the same image.
        Bundle args = new Bundle();
        args.putString("url", fotogaleria.getHtmlUrl());
        args.putString("descripcion", fotogaleria.getDescription());
        setArguments(args);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = getActivity().getLayoutInflater().inflate(R.layout.item_pager_fotogaleria, null);
		
        imagen = (ImageView) view.findViewById(R.id.imagen);
		texto = (TextView) view.findViewById(R.id.descripcion);

		return view;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imagen and texto are already bound when setData uses them.
        setData();
    }

	public void setData() {
        img = getArguments().getString("url");
        texto.setText(Html.fromHtml(getArguments().getString("descripcion")));

		pintarImagen();
	}
	
	public void pintarImagen() {

		// A null URL leaves the image view empty and starts no animation.
		if (img != null) {
			Animation fadein = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
			imagen.startAnimation(fadein);
			HomeActivity.getImageLoader().DisplayImage(img, imagen, Common.recursoFotogaleria);
		}
	}

	/**
	 * Call only once the image is no longer displayed, as a recycled bitmap cannot be drawn. The
	 * cast expects a BitmapDrawable, and the isRecycled check makes a second call do nothing.
	 */
	public void recycle() {
		if ((BitmapDrawable) imagen.getDrawable() != null && ((BitmapDrawable) imagen.getDrawable()).getBitmap() != null) {
			Bitmap bm = ((BitmapDrawable) imagen.getDrawable()).getBitmap();
			if (!bm.isRecycled()) {
				bm.recycle();
			}
		}
	}
}
