package com.syranix.tvojcitatdana.interfaces;

/**
 * Interface for the fragment AboutFreqFragment class.
 */
public interface AboutFreqFragmentListener {

	/**
	 * When the item of the list is clicked.
	 */
	void onListFreqItemClicked();
	
}
