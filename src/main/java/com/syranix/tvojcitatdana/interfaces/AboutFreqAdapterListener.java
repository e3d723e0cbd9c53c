package com.syranix.tvojcitatdana.interfaces;

/**
 * Listener for item clicks in the frequency list adapter.
 */
public interface AboutFreqAdapterListener {

	/**
	 * When the item of the list is clicked.
	 * @param position
	 * 	The position of the item clicked.
	 * @param checked
	 * 	The status if the item is selected or not.
	 */
	void onItemAboutFreqClicked(int position,boolean checked);
}
