/*
 * Shows avatar images in a grid and, when bSelect is set, tracks a single selected item. setData
 * replaces the list and marks the first item selected. A tap clears the old selection at
 * actualPosition, tells the observer, marks the tapped item and redraws. Selected items get a blue
 * overlay. Binding the row three from the end asks observerScroll for more data.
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
import com.sytenex.mastve.observer.Observer_Scroll;
import com.sytenex.mastve.structs.Struct_Avatar;
import com.sytenex.mastve.utils.MetodosComunes;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Struct_Avatar> comentariosGrid = new ArrayList<Struct_Avatar>();
	private Observer_Grid observer;
	private int actualPosition;
	private boolean bSelect;
	private Observer_Scroll observerScroll;

	public GridImageAdapter(Context context, Observer_Grid observer, boolean bSelect, Observer_Scroll observerScroll) {

		this.context = context;
		this.observer = observer;
		this.bSelect = bSelect;
		this.observerScroll = observerScroll;
	}

	/**
	 * Stores the list as given, so selection flags are set on the caller's objects. A null list
	 * makes getCount throw, and the selection resets to index 0.
	 */
	public void setData(ArrayList<Struct_Avatar> comentarios) {

		comentariosGrid = comentarios;
		actualPosition = 0;

		if (comentariosGrid != null && comentariosGrid.size() > 0)
			comentariosGrid.get(actualPosition).setSelect(true);
		notifyDataSetChanged();
	}

	public int getCount() {
		return comentariosGrid.size();
	}

	public Object getItem(int position) {
		return comentariosGrid.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View cv, ViewGroup parent) {

		// Pide más elementos al acercarse al final de la lista
		if (observerScroll != null && position == comentariosGrid.size() - 3) {
			// Fires only at exactly size - 3. For 20 items that is position 17; lists under three
			// items never trigger it, and it fires again whenever that row is re-bound.
			observerScroll.loadMore();

		}

		ViewHolder holder;
		if (cv == null) {

			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			cv = inflater.inflate(R.layout.item_friend, parent, false);

			holder.foto_user = (ImageView) cv.findViewById(R.id.foto_friend);

			cv.setTag(holder);

		} else {
			holder = (ViewHolder) cv.getTag();

		}

		MetodosComunes.getImageAvatar(comentariosGrid.get(position).getImageUrl(), holder.foto_user, context);

		// The overlay is redrawn on every bind because rows are recycled; transparent clears a
		// tint left by an earlier item.
		if (bSelect) {
			if (comentariosGrid.get(position).isSelect()) {

				holder.foto_user.setColorFilter(context.getResources().getColor(R.color.blue_image), PorterDuff.Mode.SRC_OVER);
			} else {

				holder.foto_user.setColorFilter(context.getResources().getColor(android.R.color.transparent), PorterDuff.Mode.SRC_OVER);
			}

			// Order matters: the old item is unselected before actualPosition moves, and the
			// redraw then shows exactly one tinted item. Any exception is printed and the click is
			// otherwise ignored.
			holder.foto_user.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						comentariosGrid.get(actualPosition).setSelect(false);
						actualPosition = position;
						observer.updateView(position);

						comentariosGrid.get(position).setSelect(true);
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		return cv;
	}

	public static class ViewHolder {
		ImageView foto_user;
	}
}
