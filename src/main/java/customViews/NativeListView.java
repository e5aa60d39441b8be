/*
 * A plain ListView subclass; its three constructors mirror ListView's, so layouts can inflate it
 * with or without a style.
 */
package customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Lista de las pantallas sociales, declarada en los layouts.
 */
public class NativeListView extends ListView {

	public NativeListView(Context context) {
		super(context);
	}

	public NativeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NativeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
