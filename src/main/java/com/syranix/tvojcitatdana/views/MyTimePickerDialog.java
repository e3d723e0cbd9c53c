/*
 * Passes its arguments unchanged to TimePickerDialog and adds no behaviour of its own.
 */
package com.syranix.tvojcitatdana.views;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The picker of the notification time.
 */
public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
