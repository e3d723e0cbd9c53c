/*
 * Runs the settings and information screen of the stand-alone quotes app. It shows the app
 * version, the current notification frequency and time, a support email row and a button that
 * upgrades the local database. A frequency is picked in a full-screen AboutFreqFragment and a time
 * in AboutTimeDialogFragment; both call back here, and this activity refreshes its labels and sets
 * hasToRegenerate. Notifications are rebuilt only when the user leaves through back or the home
 * button. The upgrade runs in UpdateDataBaseTask, which is retained across configuration changes,
 * and its progress dialog sits in a static field so a recreated instance can show it again and the
 * task can still dismiss it.
 */
package com.syranix.tvojcitatdana.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.About;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.quotes.shared.utils.UserTask;
import com.syranix.tvojcitatdana.R;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.data.StandAloneDataAccessLayer;
import com.syranix.tvojcitatdana.fragments.AboutFreqFragment;
import com.syranix.tvojcitatdana.fragments.AboutTimeDialogFragment;
import com.syranix.tvojcitatdana.interfaces.AboutFreqFragmentListener;
import com.syranix.tvojcitatdana.interfaces.AboutTimeDialogFragmentListener;
import com.syranix.tvojcitatdana.utils.RegenerateNotifsTask;
import com.syranix.tvojcitatdana.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

public class AboutStandAlone extends About implements
		AboutFreqFragmentListener, AboutTimeDialogFragmentListener {

	// TAG used for LogCat
	private static final String TAG = "AboutStandAlone";
	
	/**
	 * Static, so the dialog that a recreated instance shows in onCheckUpdateDataBase is the same
	 * one that the retained task's onCancelled and onPostExecute dismiss; onDestroy also dismisses
	 * it and clears it.
	 */
	private static ProgressDialog progressBarUpdateDataBase;

	/**
	 * Running or finished upgrade task; passed to the next instance through
	 * onRetainCustomNonConfigurationInstance and picked up again in onCheckUpdateDataBase.
	 */
	private UpdateDataBaseTask mUpdateDataBaseTask;

	/**
	 * Disabled while an upgrade runs, so the button cannot start a second task; its enabled state
	 * is saved under "updateBtnEnabled" and restored in onCreate.
	 */
	private Button updatePopBtn;

	/**
	 * True between onResume and onPause; the upgrade result alert is shown only while this holds.
	 */
	private boolean isInFront;

	/**
	 * Set when the frequency or time changes; read on leaving through back or home, where it
	 * starts RegenerateNotifsTask once and is then cleared.
	 */
	private boolean hasToRegenerate = false;

	/**
	 * onCreate - called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setupViews must run before the saved state is read, because restoring the button's
		// enabled flag needs updatePopBtn to exist.
		super.onCreate(savedInstanceState);

		// Set title bar
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_acerca_label);

		setupViews();
		
		// The web view URL template is assigned only on first creation. On recreation only the
		// button state is restored, and onCheckUpdateDataBase may then disable the button again if
		// the retained task is still running.
		if (savedInstanceState == null){	        	
			urlWebView = "http://applications.vendor.example/webview/index.php?searchIcon=false&ref=Android&width=%&language=%";
		}else{
			updatePopBtn.setEnabled(savedInstanceState.getBoolean("updateBtnEnabled"));
		}
		
		onCheckUpdateDataBase();
			
		armarWebView();
	}

	/**
	 * Inflates the layout, fills the version and current notification labels, and wires each row
	 * to its handler; the pickers those rows open later refresh the same labels through the
	 * listener callbacks.
	 */
	private void setupViews() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Inflate View
		setContentView(R.layout.about);

		// Show the version name
		TextView appNameAndVersion = (TextView) findViewById(R.id.version_number_text);
		setAppNameAndVersion(appNameAndVersion,
				getResources().getString(R.string.app_name));

		updatePopBtn = (Button) findViewById(R.id.update_Btn);

		updatePopBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				onUpdateDataBase();
			}
		});

		// Contact support
		RelativeLayout contactSupportLine = (RelativeLayout) findViewById(R.id.contact_support_line);
		contactSupportLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSendEmailSupport();
			}
		});

		// Freqs
		RelativeLayout notifsFreqLine = (RelativeLayout) findViewById(R.id.notifs_freq_line);
		notifsFreqLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onFreqsSelected();
			}
		});

		// Time
		RelativeLayout notifsTimeLine = (RelativeLayout) findViewById(R.id.notifs_time_line);
		notifsTimeLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onTimeSelected();
			}
		});

		setFrequencyText();

		setTimeText();

		webViewLinksApps = (WebView) findViewById(R.id.webview_links_apps);
	}

	/**
	 * Only a retained task still in RUNNING status disables the button and reopens the progress
	 * dialog; for any other status, or when nothing was retained, the restored screen is left as
	 * it is.
	 */
	private void onCheckUpdateDataBase() {
		mUpdateDataBaseTask = (UpdateDataBaseTask) getLastCustomNonConfigurationInstance();
		if (mUpdateDataBaseTask != null) {
			// If AsyncTask for refreshing is still running, restore spinner
			// notice
			if (mUpdateDataBaseTask.getStatus() == UserTask.Status.RUNNING) {
				updatePopBtn.setEnabled(false);
				progressBarUpdateDataBase = ProgressDialog.show(
						AboutStandAlone.this, "",
						getResources().getString(R.string.message_on_update_base),
						true);
			}
		}
		
	}

	public void setFrequencyText() {
		// The current frequency holds a resource name in its string field, which is looked up as a
		// string resource of this package; getIdentifier returns 0 when no such resource exists,
		// and the label then keeps its previous text.
		int identId = getResources().getIdentifier(
				StandAloneApp.getInstance().getNotifications()
						.getActualFrequency().string,
				"string", getActivity().getPackageName());

		TextView notifsActualFreqText = (TextView) findViewById(R.id.notifs_actual_freq_text);

		if (identId != 0) {
			notifsActualFreqText.setText(identId);
		}

	}

	public void setTimeText() {
		TextView notifsTimeText = (TextView) findViewById(R.id.notifs_time_text);

		notifsTimeText.setText(StandAloneApp.getInstance().getNotifications()
				.actualTimeToString());
	}

	public void loadAboutFreqFragment() {
		// An attached fragment tagged "about_freq_fragment" is detached and reattached so its view
		// is rebuilt. When it is absent or detached, a new one gets this activity as its listener
		// and is put into android.R.id.content.
		AboutFreqFragment mFragment = (AboutFreqFragment) getSupportFragmentManager()
			.findFragmentByTag("about_freq_fragment");
		if (mFragment == null || mFragment.isDetached()) {
			AboutFreqFragment newFragment = new AboutFreqFragment();
			newFragment.setAboutFreqFragmentListener(this);
			getSupportFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, newFragment,
						"about_freq_fragment").commit();
		} else {
			getSupportFragmentManager().beginTransaction().detach(mFragment)
					.commit();
			getSupportFragmentManager().beginTransaction().attach(mFragment)
					.commit();
		}
	}

	public void showAboutTimeDialogFragment() {
		// A new dialog is created on each call; it reports back through onTimeChanged.
		AboutTimeDialogFragment newFragment = new AboutTimeDialogFragment();
		newFragment.setAboutTimeDialogFragmentListener(this);
		newFragment.show(getSupportFragmentManager(), "about_time_picker");
	}

	private void onSendEmailSupport() {
		String[] mailto = { "support@vendor.example" };

		// App version, API level, device, model, product and manufacturer are appended after the
		// support body text, so each support message carries the device details.
		String s = "\n\n App Version: "
				+ Utils.getAppNameAndVersion(this, getResources().getString(R.string.app_name));
		s += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
		s += "\n Device: " + android.os.Build.DEVICE;
		s += "\n Model: " + android.os.Build.MODEL + " ("
				+ android.os.Build.PRODUCT + ")  " + android.os.Build.MANUFACTURER;

		EmailIntentData emailIntentData = new EmailIntentData();
		emailIntentData.setEDataActionTitle(getString(R.string.send_support));
		emailIntentData.setEDataActionType("application/octet-stream");
		emailIntentData.setEDataExtraEmail(mailto);
		emailIntentData.setEDataExtraSubject(getString(R.string.support_subject));
		emailIntentData.setEDataExtraText(getString(R.string.support_body)
				.concat(s));
		emailIntentData.setEDataExtraStream(null);
		// The email data is stored with Communicator rather than placed on the intent;
		// SendEmailActivity is started with no extras.
		Communicator.setObjeto(emailIntentData);
		Intent intent = new Intent(this,
				SendEmailActivity.class);
		this.startActivity(intent);
	}

	private void onUpdateDataBase() {
		// Disabling before execute keeps repeated taps from launching a second upgrade;
		// onPostExecute enables the button again.
		updatePopBtn.setEnabled(false);
		mUpdateDataBaseTask = (UpdateDataBaseTask) new UpdateDataBaseTask()
				.execute();
	}

	private void onFreqsSelected() {
		loadAboutFreqFragment();
	}

	public void onTimeSelected() {
		showAboutTimeDialogFragment();
	}

	@Override
	public void onListFreqItemClicked() {
		setFrequencyText();
		hasToRegenerate = true;

		AboutFreqFragment mFragment = (AboutFreqFragment) getSupportFragmentManager()
				.findFragmentByTag("about_freq_fragment");
		if (mFragment != null && !mFragment.isDetached()) {
			mFragment.releaseAboutFreqFragmentListener(this);
			getSupportFragmentManager().beginTransaction().remove(mFragment)
					.commit();
		}

	}

	@Override
	public void onTimeChanged() {
		// Called by the time dialog; as with a frequency change, regeneration is only flagged here
		// and runs when the screen is left.
		setTimeText();
		hasToRegenerate = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		isInFront = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


		// Dismissing a dialog whose window is already gone can throw IllegalArgumentException,
		// which is logged so onDestroy still completes.
		if (progressBarUpdateDataBase != null && progressBarUpdateDataBase.isShowing()){
			try{
				progressBarUpdateDataBase.dismiss();
				progressBarUpdateDataBase = null;
			}catch (IllegalArgumentException e) {
	    	    Log.w(TAG, "onDestroy, dismiss IllegalArgumentException= " + e.getMessage() );
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    // Read back in onCreate, so a disabled button stays disabled across recreation.
	    savedInstanceState.putBoolean("updateBtnEnabled", updatePopBtn.isEnabled());
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A default analytics event is sent only when the app reports it came back from the
		// background; onStop passes this activity to checkIfAppIsGoingToBackground for the other
		// half of that check.
		if (mQuotesApp.AppCameFromBackground()){
		Event mAnalyticalEvent = new Event(
				EasyTracker.getInstance(this), mQuotesApp.getAnalyticsLabel());
		mAnalyticalEvent.sendDefaultEvent();
		
		}
		
		isInFront = true;

	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Handing the task over keeps a rotation from losing a running upgrade.
		return mUpdateDataBaseTask;
	}

	/**
	 * (non-Javadoc)
	 * @see com.google.analytics.tracking.android.EasyTracker
	 */
	@Override
	public void onStart() {
		super.onStart();

		EasyTracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		
		mQuotesApp.checkIfAppIsGoingToBackground(this);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);

		easyTracker.activityStop(this);
	}
	
    @Override
    public void onBackPressed(){
    	// While the frequency fragment is shown, back only removes it and stays on this screen;
    	// otherwise the screen closes and any pending regeneration runs once.
    	if (getSupportFragmentManager()
    			   .findFragmentByTag("about_freq_fragment")!= null){
    		getSupportFragmentManager()
			.beginTransaction()
			.remove(getSupportFragmentManager()
					   .findFragmentByTag("about_freq_fragment"))
			.commit();
    	}else{
    		super.onBackPressed();

    		if (hasToRegenerate){
    			triggerRegenerateNotifs();
    			hasToRegenerate = false;
    		}
				
    		finish();
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
    		    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    		}

    	}
    	
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button follows the same exit path as back, including the one-time
			// regeneration and the slide transition.
			if (hasToRegenerate){
				triggerRegenerateNotifs();
				hasToRegenerate = false;
			}

			finish();
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
		        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		    }
			break;
		default:
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	
	private void triggerRegenerateNotifs(){
		new RegenerateNotifsTask().execute();
	}
	
	@Override
	protected void setApplicationClass(){
		// Uses the StandAloneApp instance only when the shared app object has not been set yet.
		if (mQuotesApp == null)
			mQuotesApp = StandAloneApp.getInstance();
	}
	
	
	// ================================
	// =====Classes=====================
	// ================================

	private class UpdateDataBaseTask extends
			UserTask<Void, Void, Boolean> {
    	
		@Override
		public void onPreExecute() {

			// Indeterminate dialog shown on the UI thread before the upgrade starts; it is stored
			// in the static field so later callbacks and a recreated instance can reach it.
			progressBarUpdateDataBase = ProgressDialog.show(AboutStandAlone.this, "",getResources().getString(R.string.message_on_update_base),
					true);
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Runs off the UI thread. The data access layer is cast to StandAloneDataAccessLayer
			// to call UpgradeBBDD for the selected app id, and the Boolean it returns is the
			// success flag read in onPostExecute.
			return ((StandAloneDataAccessLayer) mQuotesApp
					.getDataAccessLayer()).UpgradeBBDD(getActivity(),
							mQuotesApp.getAppIdSelected());
		}

		@Override
		public void onCancelled() {
			if (progressBarUpdateDataBase != null&&progressBarUpdateDataBase.isShowing()){
				try{
					progressBarUpdateDataBase.dismiss();
					progressBarUpdateDataBase = null;
				}catch (IllegalArgumentException e) {
		    		Log.w(TAG, "onCancelled, dismiss IllegalArgumentException= " + e.getMessage() );
				}
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// A failed dismissal is only logged, so the button below is re-enabled in every case.
			if (progressBarUpdateDataBase != null&&progressBarUpdateDataBase.isShowing()){
				try{
					progressBarUpdateDataBase.dismiss();

				}catch (IllegalArgumentException e) {
		    		Log.w(TAG, "onPostExecute, dismiss IllegalArgumentException= " + e.getMessage() );
				}
			}
			updatePopBtn.setEnabled(true);
			if (getActivity() != null) {
						
				// The active collection is reloaded only after a successful, uncancelled task. The
				// alert also needs the activity in front, so a result that arrives while paused
				// updates the data without telling the user.
				if (!isCancelled() && result)
					mQuotesApp.reloadActiveCollection();
				if (!isCancelled() && isInFront){
					if (result){					
						new AlertDialog.Builder(AboutStandAlone.this)
								.setTitle(getString(R.string.alert_title))
								.setMessage(getString(R.string.update_ok))
								.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,int sumthin) {
									}
								}).show();

					} else {
						new AlertDialog.Builder(AboutStandAlone.this)
								.setTitle("Error")
								.setMessage(getString(R.string.update_ko))
								.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,int sumthin) {
									}
								}).show();
					}
				}
				

			}

		}
	}

}
