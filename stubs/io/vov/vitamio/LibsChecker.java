/*
 * Stand-in for Vitamio's LibsChecker (a native media renderer, not rebuilt): there are no native
 * libraries to unpack, so the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
