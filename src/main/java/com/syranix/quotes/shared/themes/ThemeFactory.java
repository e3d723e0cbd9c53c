/*
 * Loads a theme from two asset property files: the shared layout file becomes the defaults of a
 * Properties object, and the named theme's file overrides them. The result is wrapped as the
 * active ThemeProperties. The static name and properties change together only when both reads
 * succeed. On an IOException the previous values stay and a warning is logged, so both getters
 * return null until the first successful load.
 */
package com.syranix.quotes.shared.themes;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the active theme, read from the assets: themes/layout.properties (the boxes, shared by all
 * themes) under themes/NAME.properties (colours and drawables).
 */
public class ThemeFactory {

	private static final String TAG = "ThemeFactory";

	private static String activeTheme;
	private static ThemeProperties activeThemeProperties;

	public static void loadTheme(Context context, String theme) {
		try {
			Properties layout = read(context, "layout");
			// Layout keys act as fallbacks here: getProperty looks them up only when the theme
			// file lacks the key, so a theme can override any box value.
			Properties properties = new Properties(layout);
			properties.putAll(read(context, theme));
			activeThemeProperties = new ThemeProperties(properties);
			activeTheme = theme;
		} catch (IOException e) {
			Log.w(TAG, "Theme " + theme + " could not be read: " + e.getMessage());
		}
	}

	private static Properties read(Context context, String name) throws IOException {
		Properties properties = new Properties();
		InputStream in = context.getAssets().open("themes/" + name + ".properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties;
	}

	public static String getActiveTheme() {
		return activeTheme;
	}

	public static ThemeProperties getActiveThemeProperties() {
		return activeThemeProperties;
	}
}
