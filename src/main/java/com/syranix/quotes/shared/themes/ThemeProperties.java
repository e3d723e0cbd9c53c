package com.syranix.quotes.shared.themes;

import android.graphics.Color;
import android.view.Gravity;

import java.util.Properties;

/**
 * The values of one theme: colours, drawable and font names, and the boxes of the article views
 * as fractions of the view ("text__textBox_port_left" = 0.05 ...).
 */
public class ThemeProperties {

	private final Properties properties;

	public ThemeProperties(Properties properties) {
		this.properties = properties;
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}

	public int getInt(String key) {
		return Integer.parseInt(getString(key));
	}

	public int getColor(String key) {
		return Color.parseColor(getString(key));
	}

	public float getPercent(String key) {
		return Float.parseFloat(getString(key));
	}

	/**
	 * The key of a box value: getPercent("img", "textBox", "port", "left") reads
	 * "img__textBox_port_left"; a null view type reads "textBox_port_left".
	 */
	public float getPercent(String viewType, String box, String orientation, String property) {
		return getPercent(getKey(viewType, box, orientation, property));
	}

	/**
	 * "left", "right" or "center" horizontally; anything else is centered too.
	 */
	public int getGravity(String viewType, String box, String orientation, String property) {
		String align = getString(getKey(viewType, box, orientation, property));
		if (align.equals("left")) {
			return Gravity.LEFT;
		} else if (align.equals("right")) {
			return Gravity.RIGHT;
		}
		return Gravity.CENTER_HORIZONTAL;
	}

	private String getKey(String viewType, String box, String orientation, String property) {
		return (viewType == null ? "" : viewType + "__") + box + "_" + orientation + "_" + property;
	}
}
