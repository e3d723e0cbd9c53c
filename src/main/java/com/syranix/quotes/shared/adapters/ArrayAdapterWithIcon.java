/*
 * Shows a dialog's rows in the platform's select_dialog_item layout and puts the icon with the
 * same index to the left of each text.
 */
package com.syranix.quotes.shared.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Dialog rows of a text with its icon on the left.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

	/**
	 * These are drawable resource ids matched to items by index, so icons[i] belongs to items[i]
	 * and the array must be at least as long as items.
	 */
	private final Integer[] icons;

	public ArrayAdapterWithIcon(Context context, String[] items, Integer[] icons) {
		super(context, android.R.layout.select_dialog_item, items);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
		// Converts 12 dp to pixels by the display density, for example 24 px at density 2.0.
		textView.setCompoundDrawablePadding((int) (12 * getContext().getResources().getDisplayMetrics().density));
		return view;
	}
}
