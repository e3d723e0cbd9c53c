/*
 * Builds one list row per Frequency, with text taken from a string resource looked up by the
 * frequency's string name and a checkbox that starts checked only for the row matching the
 * frequency given to the constructor. Taps on either the checkbox or the rest of the row report
 * the row position and the new checked state to the listener, if one has been set.
 */
package com.syranix.tvojcitatdana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.interfaces.AboutFreqAdapterListener;
import com.syranix.tvojcitatdana.model.notifications.Frequency;

import java.util.List;

public class AboutFreqAdapter extends ArrayAdapter<Frequency> {
	private Context mContext;
	private AboutFreqAdapterListener mListener;
	/**
	 * Frequency whose row starts checked; rows are matched to it by freqId, so it must be non-null
	 * when rows are built.
	 */
	private Frequency actualFreq;

	public AboutFreqAdapter(Context context, List<Frequency> freqList, Frequency actualFreq) {
		// Resource id 0 is passed because getView inflates its own layout.
		super(context, 0, freqList);
		mContext = context;
		this.actualFreq = actualFreq;
	}

	public void setAboutFreqAdapterListener(AboutFreqAdapterListener mAboutFreqAdapterListener) {
		mListener = mAboutFreqAdapterListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View itemView = null;
		int identifier = 0;
		Frequency aFrequency = getItem(position);
		
		// A new item view is always inflated
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemView = layoutInflater.inflate(R.layout.about_freq_item, parent, false);
		
		TextView textFreqItem = (TextView) itemView.findViewById(R.id.textFreqItem);
		// getIdentifier returns 0 when no string resource has this name, and getString(0) then
		// throws, so every Frequency name must match a string resource.
		identifier = mContext.getResources().getIdentifier(aFrequency.string, "string", mContext.getPackageName());
		textFreqItem.setText(mContext.getResources().getString(identifier));
		
		final CheckBox checkboxFreqItem = (CheckBox) itemView.findViewById(R.id.checkboxFreqItem);
		// A fresh row starts unchecked, so only the matching frequency needs setting.
		if (isActualFreq(aFrequency)) {
			checkboxFreqItem.setChecked(true);
		}
		checkboxFreqItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// By the time this listener runs, the checkbox has already changed state, so
				// isChecked reports the new value.
				if (mListener != null) mListener.onItemAboutFreqClicked(position, ((CheckBox) view).isChecked());
			}
		});
		
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// toggle does not fire the checkbox's click listener, so a row tap reports exactly
				// once.
				checkboxFreqItem.toggle();
				if (mListener != null) mListener.onItemAboutFreqClicked(position, checkboxFreqItem.isChecked());
			}
		});
		
		return itemView;
	}
	
	private boolean isActualFreq(Frequency aFreq) {
		return (aFreq.freqId == actualFreq.freqId);
	}
	
	static class ViewHolder {
		View view;
	}
}
