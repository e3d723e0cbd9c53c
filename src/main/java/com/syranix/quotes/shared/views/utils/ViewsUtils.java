package com.syranix.quotes.shared.views.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Text sizes that follow the size of the screen.
 */
public class ViewsUtils {

	/** Width, in dp, of the screen the given text sizes are meant for. */
	private static final float REFERENCE_WIDTH_DP = 480f;

	/**
	 * A size in sp given for the reference screen, scaled to this screen's width: 30 on a 360 dp
	 * wide phone gives 22.5.
	 */
	public static float getTextSize(float size) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return size * (Math.min(dm.widthPixels, dm.heightPixels) / dm.density) / REFERENCE_WIDTH_DP;
	}

	/**
	 * Title size, in sp, for a view of the given size in pixels: a twentieth of its shorter side.
	 */
	public static float calculateTitleFontSize(Context context, int width, int height) {
		return Math.min(width, height) / 20f / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
