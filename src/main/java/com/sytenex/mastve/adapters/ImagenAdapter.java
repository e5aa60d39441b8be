/*
 * Lists recorded moments as thumbnails inside a capture screen. setData replaces the list and
 * addData appends to it; both refresh. getView hides the activity's progress indicator whenever it
 * inflates a new row. It then loads a resized thumbnail built from the view's size and the item's
 * thumbnail value, with AQuery caching in memory and on file.
 */
package com.sytenex.mastve.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.sytenex.mastve.R;
import com.sytenex.mastve.activities.CapturaActivity;
import com.sytenex.mastve.structs.Struct_MomentoGrabado;

import java.util.ArrayList;

public class ImagenAdapter extends BaseAdapter {
	private ArrayList<Struct_MomentoGrabado> items;
	private Context mCtx;

	public ImagenAdapter(Context context) {

		mCtx = context;
	}

	/**
	 * The lock covers only setData and addData, not getView. addData needs a prior setData, since
	 * items starts null.
	 */
	public synchronized void setData(ArrayList<Struct_MomentoGrabado> item) {
		items = item;
		notifyDataSetChanged();
	}

	public synchronized void addData(Struct_MomentoGrabado item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		ViewHolder holder;

		if (convertView == null) {
			// The context must be a CapturaActivity, or this cast throws.
			if (mCtx != null) {
				((CapturaActivity) mCtx).hideProgress();
			}
			LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.item_capture_list, parent, false);

			holder = new ViewHolder();

			holder.imageVideo = (ImageView) rowView.findViewById(R.id.imageView1);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		Struct_MomentoGrabado element = items.get(position);
		if (element.getImageThumbUrl() != null) {
			try {

				// The measured size is 0 until the view has been laid out, so early rows ask for
				// the size their layout gives.
				int imageWidth = holder.imageVideo.getMeasuredWidth();
				int imageHeight = holder.imageVideo.getMeasuredHeight();
				if (imageWidth == 0 || imageHeight == 0) {
					imageWidth = holder.imageVideo.getLayoutParams().width;
					imageHeight = holder.imageVideo.getLayoutParams().height;
				}

				// Imagen redimensionada al tamaño medido de la vista
				String imageUrl = "http://images.example/i/?w={id1}&h={id2}&i={id3}&crop=no";
				// For a 120x90 view and thumbnail "abc", the placeholders become w=120, h=90 and
				// i=abc.
				imageUrl = imageUrl.replace("{id1}", "" + imageWidth);
				imageUrl = imageUrl.replace("{id2}", "" + imageHeight);
				imageUrl = imageUrl.replace("{id3}", element.getImageThumbUrl());

				AQuery aq = new AQuery(mCtx);
				aq.id(holder.imageVideo).image(imageUrl, true, true, 0, -1);
			} catch (Exception e) {
			}

		} else {
			// Clears the image so a recycled row does not keep the previous item's thumbnail.
			holder.imageVideo.setImageResource(android.R.color.transparent);
		}

		return rowView;
	}

	public int getCount() {
		// Returns 0 before setData, so the list can be attached while the data is still loading.
		return (items != null) ? items.size():0;
	}

	public Object getItem(int position) {
		return (items != null) ? items.get(position):null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {

		ImageView imageVideo;

	}

}
