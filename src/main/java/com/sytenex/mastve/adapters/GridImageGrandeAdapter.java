/*
 * Shows comment avatars in a grid with the same single-selection behaviour as the small avatar
 * grid. The constructor, rather than a setter, marks the first item selected. A tap moves the
 * selection, reports the position to the observer and redraws. Each row's tag holds the row
 * itself, so the image view is looked up on every bind.
 */
package com.sytenex.mastve.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sytenex.mastve.R;
import com.sytenex.mastve.observer.Observer_Grid;
import com.sytenex.mastve.structs.Struct_Comentario;
import com.sytenex.mastve.utils.MetodosComunes;

import java.util.ArrayList;

public class GridImageGrandeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Struct_Comentario> avataresGrid = new ArrayList<Struct_Comentario>();
	private int actualPosition;
	private Observer_Grid observer;
	private boolean bSelect;

	/**
	 * A null list is accepted; getCount then returns 0. Otherwise item 0 starts selected.
	 */
	public GridImageGrandeAdapter(Context context, ArrayList<Struct_Comentario> comentarios, Observer_Grid observer, boolean bSelect) {
		this.context = context;
		avataresGrid = comentarios;
		actualPosition = 0;

		if (avataresGrid != null && avataresGrid.size() > 0)
			avataresGrid.get(actualPosition).setSelect(true);
		this.observer = observer;
		this.bSelect = bSelect;
	}

	public int getCount() {
		return (avataresGrid != null) ? avataresGrid.size():0;
	}

	public Object getItem(int position) {
		return avataresGrid.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View cv, ViewGroup parent) {
		View rowView;

		if (cv == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_friend_detalle, parent, false);
			cv = rowView;
			// The tag is the row view itself, so on reuse rowView equals cv and findViewById runs
			// each time.
			cv.setTag(rowView);
		} else {
			rowView = (View) cv.getTag();
		}

		ImageView image = (ImageView) rowView.findViewById(R.id.foto_friend);

		MetodosComunes.getImageAvatar(avataresGrid.get(position).getAvatar(), image, context);

		if(bSelect){
			if (avataresGrid.get(position).isSelect()) {

				image.setColorFilter(context.getResources().getColor(R.color.blue_image), PorterDuff.Mode.SRC_OVER);
			} else {

				image.setColorFilter(context.getResources().getColor(android.R.color.transparent), PorterDuff.Mode.SRC_OVER);
			}

			// Clears the previous selection, records the new position, notifies the observer,
			// marks the item and redraws. Exceptions are dropped silently.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						avataresGrid.get(actualPosition).setSelect(false);
						actualPosition = position;
						observer.updateView(position);
						avataresGrid.get(position).setSelect(true);
						notifyDataSetChanged();
					} catch (Exception e) {
					}

				}
			});
		}
		
		
		return cv;
	}
}
