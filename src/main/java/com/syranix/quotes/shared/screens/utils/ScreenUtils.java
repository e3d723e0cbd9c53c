/*
 * Builds a Screen from the display's pixel width and height, as the context's resources report
 * them for the current orientation.
 */
package com.syranix.quotes.shared.screens.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.syranix.quotes.shared.model.Screen;

/**
 * Size of the device screen.
 */
public class ScreenUtils {

	public static Screen getScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Screen(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Reads a whole Screen and keeps only its width.
	 */
	public static int getScreenWidth(Context context) {
		return getScreen(context).getWidth();
	}
}
