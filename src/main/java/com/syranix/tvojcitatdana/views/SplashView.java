/*
 * Builds the launch screen: the constructor loads a background, the app icon and a theme-dependent
 * logo as child views, and onLayout places them by hand from the view's own size. The background
 * is either a repeating tile or a bitmap sampled to the screen size, chosen by which drawable
 * resource exists. The app name label is recreated on every layout pass, sized from the current
 * height, and filled with the app name string. onDestroyView recycles the background bitmap and
 * drops the child references, so it belongs at the end of the view's use.
 */
package com.syranix.tvojcitatdana.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.Utils;
import com.syranix.quotes.shared.views.BottomRightImageView;
import com.syranix.tvojcitatdana.R;

import me.grantland.widget.AutofitTextView;

/**
 * Splash View. First screen in app.
 * 
 *
 */
public class SplashView extends RelativeLayout {

	/**
	 * Tag for class name.
	 */
	private static final String TAG = "SplashView";

	// class fields
	protected ImageView backgroundBox;
	protected ImageView appIconBox;
	protected ImageView syranixLogoBox;
	protected AutofitTextView appNameBox;

	// constructors
	public SplashView(Context context) {

		super(context);

		// Screen

		Screen mScreen = ScreenUtils.getScreen(context);

		// Background

		// A tiled pattern resource is used if present, otherwise a sampled
		// full-screen image

		int resBackgroundPattern = context.getResources().getIdentifier(
				"splash_background_bg", "drawable", "com.syranix.tvojcitatdana");
		// getIdentifier returns 0 when no drawable with that name exists, so a nonzero id selects
		// the tiled pattern.
		if (resBackgroundPattern != 0) {
			// Resource exist
			this.backgroundBox = new ImageView(context);
			BitmapDrawable tile = new BitmapDrawable(BitmapFactory
					.decodeResource(context.getResources(),
							resBackgroundPattern));
			// Repeating on both axes fills the box with copies of the pattern instead of
			// stretching one; the tile is set as the background, not as the image.
			tile.setTileModeX(Shader.TileMode.REPEAT);
			tile.setTileModeY(Shader.TileMode.REPEAT);
			this.backgroundBox.setBackgroundDrawable(tile);
		} else {
			int resBackground = context.getResources().getIdentifier(
					"splash_background", "drawable",
					"com.syranix.tvojcitatdana");
			this.backgroundBox = new BottomRightImageView(context);
			int screenWidth = mScreen.getWidth();
			int screenHeight = mScreen.getHeight();

			// Decoding is sampled against the screen size to limit the memory a full-screen image
			// takes.
			Bitmap bmp = Utils.decodeSampledBitmapFromResource(
					context.getResources(), resBackground, screenWidth,
					screenHeight);

			this.backgroundBox.setImageBitmap(bmp);

		}

		// Added first so the icon and logo are drawn over it.
		this.addView(backgroundBox);

		// Failures loading the icon or logo, OutOfMemoryError included, are logged instead of
		// aborting construction of the splash.
		try {

			this.appIconBox = new ImageView(context);
			this.appIconBox.setBackgroundResource(R.drawable.app_icon_border);
			this.syranixLogoBox = new ImageView(context);
			
			 // Logo variant depends on the active theme
			 if ("CLASSIC".equals(ThemeFactory.getActiveTheme())) {				
			     syranixLogoBox.setImageResource(R.drawable.syranix_splash_logo_dark);
			 } else {
				 syranixLogoBox.setImageResource(R.drawable.syranix_splash_logo);
			 }	
			
			this.appIconBox
					.setImageResource(context.getResources().getIdentifier(
							"app_icon", "drawable", "com.syranix.tvojcitatdana"));

			this.addView(appIconBox);
			this.addView(syranixLogoBox);
		} catch (OutOfMemoryError ex) {
			Log.i(TAG, "OutOfMemoryError: " + ex.getMessage());
		} catch (Exception ex) {
			Log.i(TAG, "Throwable: " + ex.getMessage());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean ori_portrait;
		int width = r - l;
		int height = b - t;
		// A square view counts as portrait.
		if (height >= width) {
			// Portrait
			ori_portrait = true;
		} else {
			// Landscape
			ori_portrait = false;
		}

		// Children are placed in this view's own coordinates, so the background spans 0 to width
		// and 0 to height.
		this.backgroundBox.layout(0, 0, width, height);

		// The label is replaced on every layout pass, so the earlier one is removed first to keep
		// a single label in the view.
		if (this.appNameBox != null) {
			this.removeView(this.appNameBox);
			this.appNameBox = null;
		}
		Context context = this.getContext();
		this.appNameBox = new AutofitTextView(context);

		this.appNameBox.setTextColor(Color.WHITE);
		// Translucent black behind the white text.
		this.appNameBox.setBackgroundColor(0x66000000);
		this.appNameBox.setPadding(10, 5, 10, 5);
		this.appNameBox.setGravity(Gravity.CENTER);
		this.addView(this.appNameBox);

		if (ori_portrait) {
			// Portrait Orientaion
			int margin = 0;

			// Set Dimensions
			int appIconWidth = (int) (width * 0.60);
			// Center Horizontally
			margin = (width - appIconWidth) / 2;
			// Example, 1080x1920 portrait: icon width 648, left (1080 - 648) / 2 = 216, and the
			// name box shares these horizontal bounds.
			int appIconLeft = margin;

			// App name
			margin = (int) (height * 0.15);
			int appNameTop = margin;
			// Set Dimensions
			int appNameHeight = (int) (height * 0.05);
			// The 40 px floor keeps the text size (height minus 20) positive; at height 1920 the
			// name box is 96 tall with max text 76, at top 288.
			if (appNameHeight < 40) {
				appNameHeight = 40;
			}
			this.appNameBox.setMaxTextSize(appNameHeight - 20);
			this.appNameBox.layout(appIconLeft, appNameTop, appIconLeft
					+ appIconWidth, appNameTop + appNameHeight);

			// AppIcon
			margin = (int) (height * 0.01);
			// The icon is a square of side appIconWidth just under the name: at height 1920, top
			// 288 + 96 + 19 = 403.
			int appIconTop = appNameTop + appNameHeight + margin;
			// Set Dimensions
			appIconBox.layout(appIconLeft, appIconTop, appIconLeft
					+ appIconWidth, appIconTop + appIconWidth);

			// Syranix Logo height = 42% of width
			int syranixLogoWidth = (int) (width * 0.45);
			int syranixLogoHeight = (syranixLogoWidth * 42) / 100;
			margin = (width - syranixLogoWidth) / 2;
			int syranixLogoLeft = margin;
			margin = (int) (height * 0.05);
			// At 1080x1920 the logo is 486 by 204, left 297, top 1920 - 96 - 204 = 1620, 5% of the
			// height above the bottom.
			int syranixLogoTop = height - margin - syranixLogoHeight;
			this.syranixLogoBox.layout(syranixLogoLeft, syranixLogoTop,
					syranixLogoLeft + syranixLogoWidth, syranixLogoTop
							+ syranixLogoHeight);

		} else {
			// Landscape Orientaion
			int margin = 0;

			// Set Dimensions
			int appIconWidth = (int) (height * 0.50);
			// Center Horizontally
			margin = (width - appIconWidth) / 2;
			// Landscape sizes from the height: at 1920x1080 the icon is 540 wide, left 690.
			int appIconLeft = margin;

			// App name
			margin = (int) (height * 0.10);
			int appNameTop = margin;
			// Set Dimensions
			int appNameHeight = (int) (height * 0.10);
			// Here the name box is 10% of the height with the same 40 px floor: 108 tall at top
			// 108, so the icon starts at 108 + 108 + 10 = 226.
			if (appNameHeight < 40) {
				appNameHeight = 40;
			}
			this.appNameBox.setMaxTextSize(appNameHeight - 20);
			this.appNameBox.layout(appIconLeft, appNameTop, appIconLeft
					+ appIconWidth, appNameTop + appNameHeight);

			// AppIcon
			margin = (int) (height * 0.01);
			int appIconTop = appNameTop + appNameHeight + margin;
			// Set Dimensions
			appIconBox.layout(appIconLeft, appIconTop, appIconLeft
					+ appIconWidth, appIconTop + appIconWidth);

			// Syranix Logo height = 42% of width
			int syranixLogoWidth = (int) (height * 0.35);
			int syranixLogoHeight = (syranixLogoWidth * 42) / 100;
			margin = (width - syranixLogoWidth) / 2;
			int syranixLogoLeft = margin;
			margin = (int) (height * 0.01);
			// At 1920x1080 the logo is 378 by 158, left 771, top 1080 - 10 - 158 = 912, below the
			// icon that ends at 766.
			int syranixLogoTop = height - margin - syranixLogoHeight;
			this.syranixLogoBox.layout(syranixLogoLeft, syranixLogoTop,
					syranixLogoLeft + syranixLogoWidth, syranixLogoTop
							+ syranixLogoHeight);

		}
		// Text is set last, after the label's bounds and maximum text size are fixed.
		this.appNameBox.setText(R.string.app_name);
	}

	public void onDestroyView() {
		// In the tiled case the bitmap is the background, not the image, so getDrawable returns
		// null and the resulting NullPointerException is only logged.
		try {
			// Free the bitmap resources
			((BitmapDrawable) backgroundBox.getDrawable()).getBitmap().recycle();
		} catch (NullPointerException e) {
			Log.i(TAG, "NullPointerException in recycle of Bitmap.");
		}
		this.appIconBox = null;
		this.syranixLogoBox = null;
		this.appNameBox = null;
	}
}
