/*
 * Reads the screen size class and display metrics of a Context or Activity, and converts dp to
 * pixels.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Medidas y tipo de pantalla.
 */
public class Screens {

	private static int screenSize(Context ctx) {
		// The mask isolates the size class; its constants rise from small to xlarge, which is why
		// the checks use >=.
		return ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/** Tableta de pantalla extra grande. */
	public static boolean isTabletXLarge(Context ctx) {
		return screenSize(ctx) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	public static boolean isXlarge(Context ctx) {
		return isTabletXLarge(ctx);
	}

	/** Tableta: pantalla grande o extra grande. */
	public static boolean isTableta(Context ctx) {
		return screenSize(ctx) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int getAnchoPantalla(Activity act) {
		DisplayMetrics m = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(m);
		return m.widthPixels;
	}

	public static int getAltoPantalla(Activity act) {
		DisplayMetrics m = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(m);
		return m.heightPixels;
	}

	public static float convertDpToPixel(float dp, Context ctx) {
		// One dp is one pixel at 160 dpi, so 10 dp at 480 dpi gives 30 pixels.
		return dp * ctx.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
