/*
 * Stand-in for the BucketListAdapter library (com.cyrarex.bucket), which no registry serves: a
 * small working replacement. Each row of the list holds bucketSize cells, made by
 * getBucketElement, side by side in the library's layout "bucket". enableAutoMeasure chooses the
 * number of cells from the list's width.
 */
package com.cyrarex.bucket;

import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public abstract class BucketListAdapter<T> extends BaseAdapter {

	protected final Activity ctx;
	protected final List<T> elements;
	protected Integer bucketSize;
	private float minBucketElementWidthDip = -1;

	public BucketListAdapter(Activity ctx, List<T> elements, Integer bucketSize) {
		this.ctx = ctx;
		this.elements = elements;
		this.bucketSize = Math.max(1, bucketSize == null ? 1 : bucketSize);
	}

	/** Chooses the cells of a row so that none is narrower than minBucketElementWidthDip. */
	public void enableAutoMeasure(float minBucketElementWidthDip) {
		this.minBucketElementWidthDip = minBucketElementWidthDip;
		notifyDataSetChanged();
	}

	protected abstract View getBucketElement(int position, T currentElement, View convertView);

	@Override
	public int getCount() {
		int n = elements == null ? 0 : elements.size();
		return (n + bucketSize - 1) / bucketSize;
	}

	@Override
	public T getItem(int position) {
		return elements != null && position >= 0 && position < elements.size() ? elements.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (minBucketElementWidthDip > 0 && parent != null && parent.getWidth() > 0) {
			float density = ctx.getResources().getDisplayMetrics().density;
			bucketSize = Math.max(1, (int) (parent.getWidth() / (minBucketElementWidthDip * density)));
		}
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView
				: (LinearLayout) ctx.getLayoutInflater().inflate(R.layout.bucket, parent, false);
		for (int i = 0; i < bucketSize; i++) {
			int index = position * bucketSize + i;
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			T item = getItem(index);
			View cell = item != null ? getBucketElement(index, item, old) : (old != null ? old : new View(ctx));
			if (cell != old) {
				if (old != null)
					row.removeViewAt(i);
				if (cell.getParent() != null)
					((ViewGroup) cell.getParent()).removeView(cell);
				row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			cell.setVisibility(item != null ? View.VISIBLE : View.INVISIBLE);
		}
		while (row.getChildCount() > bucketSize)
			row.removeViewAt(row.getChildCount() - 1);
		return row;
	}
}
