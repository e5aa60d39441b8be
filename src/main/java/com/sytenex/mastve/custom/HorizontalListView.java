/*
 * Shows every item of a ListAdapter side by side in one horizontal LinearLayout inside the scroll
 * view; setAdapter hooks an observer so that each data change rebuilds the row through fill.
 */
package com.sytenex.mastve.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views, scrolled by hand or to a position.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	/**
	 * Offers the child at the same index for reuse and swaps in any other view that getView
	 * returns, then trims leftovers: with 5 children and a count of 3, the last two are removed. A
	 * null adapter empties the row.
	 */
	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View v = adapter.getView(i, old, row);
			if (v != old) {
				if (old != null)
					row.removeViewAt(i);
				row.addView(v, i);
			}
		}
		while (row.getChildCount() > count)
			row.removeViewAt(row.getChildCount() - 1);
	}

	/** Scrolls so that the item at the given position is the first one in sight. */
	public void scrollTo(final int position) {
		// Posted so that it runs after layout has set getLeft; position 7 with 4 children scrolls
		// to child 3, and an empty row does nothing.
		post(new Runnable() {
			@Override
			public void run() {
				int index = Math.max(0, Math.min(position, row.getChildCount() - 1));
				if (index < row.getChildCount())
					smoothScrollTo(row.getChildAt(index).getLeft(), 0);
			}
		});
	}
}
