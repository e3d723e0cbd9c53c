package com.syranix.tvojcitatdana.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.interfaces.AboutTimeDialogFragmentListener;
import com.syranix.tvojcitatdana.views.MyTimePickerDialog;

/**
 * Shows the time choosing dialog for the preference of automatic notification.
 */
public class AboutTimeDialogFragment extends SherlockDialogFragment implements TimePickerDialog.OnTimeSetListener{
	
	//=========================
	// MEMBERS
	//=========================
	private AboutTimeDialogFragmentListener mListener;

	
	//=========================
	// OVERRIDE / IMPLEMENTS
	//=========================
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Retain this fragment across configuration changes
	    setRetainInstance(true);
	    
	    StandAloneApp app = StandAloneApp.getInstance();
		
		// The picker opens at the stored notification time, not the current clock time.
		int hour = app.getNotifications().getActualHour();
		int minute = app.getNotifications().getActualMinute();

		// Create a new instance of TimePickerDialog and return it
		return new MyTimePickerDialog(getActivity(), this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));

	}
	
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		StandAloneApp app = StandAloneApp.getInstance();
		// The time is saved before the listener fires, so onTimeChanged can read the new value.
		app.getNotifications().saveActualTime(app.getPreferences(), hourOfDay, minute);
		
		if(mListener!=null)
			mListener.onTimeChanged();
	}
	
	//=========================
	// PUBLIC METHODS
	//=========================
	/**
	 * Sets the listener for this fragment.
	 * @param mAboutTimeDialogFragmentListener
	 * 	The listener of class AboutTimeDialogFragmentListener.
	 */
	public void setAboutTimeDialogFragmentListener(
			AboutTimeDialogFragmentListener mAboutTimeDialogFragmentListener) {
		this.mListener = mAboutTimeDialogFragmentListener;
	}
	
}
