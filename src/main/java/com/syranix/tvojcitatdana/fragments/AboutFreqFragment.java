package com.syranix.tvojcitatdana.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.adapters.AboutFreqAdapter;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.interfaces.AboutFreqAdapterListener;
import com.syranix.tvojcitatdana.interfaces.AboutFreqFragmentListener;
import com.syranix.tvojcitatdana.model.notifications.Frequency;

import java.util.List;

/**
 * A basic fragment that presents the list of notification frequencies. 
 * It cannot be selected more than one option at the same time.
 */
public class AboutFreqFragment extends SherlockListFragment implements AboutFreqAdapterListener{

	//=========================
	// MEMBERS
	//=========================
	private AboutFreqFragmentListener mListener;
	private AboutFreqAdapter adapter;
	private ListView freqsListView;
	private List<Frequency> freqsList;
	
	//=========================
	// OVERRIDE / IMPLEMENTS
	//=========================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes
	    setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.about_freq_fragment, container,false);
        
        // The list is looked up under android.R.id.list, so the layout must give its ListView that
        // id.
        freqsListView = (ListView) rootView.findViewById(android.R.id.list);
        return rootView;

	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The adapter is built here, not in onCreateView, so getActivity() is attached; the saved
        // frequency seeds the checked row.
        adapter = new AboutFreqAdapter(getActivity(), getFreqsList(),
        		StandAloneApp.getInstance().getNotifications().getActualFrequency());
        // Single choice mode keeps at most one frequency checked at a time.
        freqsListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        freqsListView.setAdapter(adapter);
        adapter.setAboutFreqAdapterListener(this);
	}
	
	//=========================
	// ACTIONS
	//=========================
	@Override
	public void onItemAboutFreqClicked(int position,boolean checked) {
		StandAloneApp app = StandAloneApp.getInstance();
		// position indexes the cached list, so it must be the same list the adapter was given.
		app.getNotifications().saveActualFrequency(app.getPreferences(),
				getFreqsList().get(position));
		if(mListener!=null)
			mListener.onListFreqItemClicked();
	}
	
	//=========================
	// PRIVATE METHODS
	//=========================
	/**
	 * Get the possible frequencies of notifications.
	 * @return
	 */
	private List<Frequency> getFreqsList() {
		// Cached on first use; with a retained fragment this list survives rotation until
		// onDestroy clears it.
		if(freqsList==null)
			freqsList = Frequency.getFrequencies();
		return freqsList;
	}
	
	//=========================
	// PUBLIC METHODS
	//=========================
	/**
	 * Sets the listener for this fragment.
	 * @param mAboutFreqFragmentListener
	 * 	The listener of class AboutFreqFragmentListener.
	 */
	public void setAboutFreqFragmentListener(
			AboutFreqFragmentListener mAboutFreqFragmentListener) {
		this.mListener = mAboutFreqFragmentListener;
	}
	
	/**
	 * Release the listener for this class if it is the same given.
	 * @param mAboutFreqFragmentListener
	 * 	The listener to release.
	 */
	public void releaseAboutFreqFragmentListener(
			AboutFreqFragmentListener mAboutFreqFragmentListener) {
		// Only clears when the caller is the current listener, so a newer listener set by another
		// owner is not dropped.
		if(this.mListener == mAboutFreqFragmentListener)
			this.mListener = null;
	}

	//=========================
	// CLASS IMPLEMENTATIONS
	//=========================
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing here drops the listener so a destroyed fragment cannot call back into an old
		// activity.
		freqsList=null;
		mListener=null;
	}

}
