package com.syranix.tvojcitatdana.interfaces;

/**
 * Interface for the dialog AboutTimeDialogFragment class.
 */
public interface AboutTimeDialogFragmentListener {

	/**
	 * When the time of notification has been modified.
	 */
	public void onTimeChanged();
}
