/*
 * Each share channel sends the quote followed by a link from Utils.getQuoteLink, whose last
 * argument names the channel, for example "-whatsapp" or "-sms". Facebook, e-mail and the Twitter
 * web page go through a helper screen that reads its data from Communicator, so the object is
 * stored there just before startActivity. The WhatsApp, SMS, generic and Twitter-app shares send
 * an intent straight to another app.
 */
package com.syranix.quotes.shared.screens;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.model.FacebookShare;
import com.syranix.quotes.shared.model.TwitterShare;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.syranix.quotes.shared.sharing.TwitterActivity;
import com.syranix.quotes.shared.utils.Utils;

/**
 * Base of the quote screens: the application object, the ad unit ids of the manifest and the share
 * channels of a quote.
 */
public abstract class BaseSherlockFragmentActivity extends SherlockFragmentActivity {

	protected QuotesApp mQuotesApp;
	/**
	 * This is true between onResume and onPause, so callbacks can tell whether this screen is
	 * visible.
	 */
	private boolean isInFront;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every other method reads mQuotesApp, so the subclass must assign it here.
		setApplicationClass();
	}

	@Override
	public void onResume() {
		super.onResume();
		isInFront = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isInFront = false;
	}

	protected abstract void setApplicationClass();

	/**
	 * The screen that shares on Facebook.
	 */
	protected abstract Class<? extends Activity> getFacebookImplementClass();

	public QuotesApp getApplicationClass() {
		return mQuotesApp;
	}

	public FragmentActivity getActivity() {
		return this;
	}

	public boolean isInFront() {
		return isInFront;
	}

	public String getAppTitle() {
		return mQuotesApp.getAppTitle();
	}

	public String getAdUnitId() {
		// This is the phone banner id; getAdUnitIdTablet reads the tablet id under a separate
		// manifest key.
		return mQuotesApp.getManifestMetadata("com.mopub.mobileads.BANNER_UNIT_ID");
	}

	public String getAdUnitIdTablet() {
		return mQuotesApp.getManifestMetadata("com.mopub.mobileads.BANNER_UNIT_ID_TABLET");
	}

	public void onConnectFacebook(Article article) {
		FacebookShare fcShare = new FacebookShare();
		// The collection id comes from the article itself. The link name and the title come from
		// the active collection through the app object, which loads the collection first if
		// needed.
		fcShare.setFcShAppId(article.getCollection().getId());
		fcShare.setFcShFriendlyUrlName(mQuotesApp.getFriendlyUrlName());
		fcShare.setFcShAppTitle(getAppTitle());
		fcShare.setFcShQuoteId(article.getId());
		fcShare.setFcShQuote(article.getText());
		// A video is shared as its source, any other media as the picture.
		if (article.getYTVideoId() != null) {
			fcShare.setFcShVideoUrl(article.getMediaUrl());
		} else {
			fcShare.setFcShActualBackgUrl(article.getMediaUrl());
		}
		// The share goes into the static slot that the started screen reads; any later share
		// overwrites it.
		Communicator.setObjeto(fcShare);
		startActivity(new Intent(this, getFacebookImplementClass()));
	}

	/**
	 * Hands the tweet to the Twitter app; false when it is not installed.
	 */
	public boolean onSendToTwitterApp(String argQuoteText, String argAppId, String argQuoteId) {
		// setPackage limits the send to the Twitter app, so resolveActivity returns null when that
		// app is absent, and the method returns false instead of letting startActivity throw
		// ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.twitter.android")
				.putExtra(Intent.EXTRA_TEXT, TwitterActivity.getTweet(newTwitterShare(argQuoteText, argAppId, argQuoteId)));
		if (intent.resolveActivity(getPackageManager()) == null) {
			return false;
		}
		startActivity(intent);
		return true;
	}

	public void onConnectTwitter(String argQuoteText, String argAppId, String argQuoteId) {
		// TwitterActivity reads this slot in onSetVariables and opens the web tweet page instead
		// of the app.
		Communicator.setObjeto(newTwitterShare(argQuoteText, argAppId, argQuoteId));
		startActivity(new Intent(this, TwitterActivity.class));
	}

	private TwitterShare newTwitterShare(String argQuoteText, String argAppId, String argQuoteId) {
		TwitterShare twShare = new TwitterShare();
		twShare.setTwShQuote(argQuoteText);
		twShare.setTwShAppId(argAppId);
		twShare.setTwShFriendlyUrlName(mQuotesApp.getFriendlyUrlName());
		twShare.setTwShQuoteId(argQuoteId);
		twShare.setTwShHashtag("#" + mQuotesApp.getHashtag());
		twShare.setTwShTipoAlerta(1);
		return twShare;
	}

	public void onConnectWhatsApp(Article article) {
		// setPackage limits the send to WhatsApp. When it is not installed, startActivity throws
		// ActivityNotFoundException, which is caught below to show a toast instead.
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp")
				.putExtra(Intent.EXTRA_TEXT, getShareText(article.getText(), article.getCollection().getId(), article.getId(), "-whatsapp"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
		}
	}

	public void onSendEmail(String argQuote, String argAppId, String argQuoteId, String argImageUrl) {
		EmailIntentData emailIntentData = new EmailIntentData();
		emailIntentData.setEDataActionTitle(getString(R.string.send_email));
		emailIntentData.setEDataActionType("text/plain");
		emailIntentData.setEDataExtraSubject(getAppTitle());
		// The body is the quote, a blank line, the app title and the link, for example
		// "Q\n\nTitle\nlink"; the subject is the title as well.
		emailIntentData.setEDataExtraText(argQuote + "\n\n" + getAppTitle() + "\n"
				+ Utils.getQuoteLink(argAppId, mQuotesApp.getFriendlyUrlName(), argQuoteId, "-email"));
		// There is no attachment, so SendEmailActivity adds no EXTRA_STREAM.
		emailIntentData.setEDataExtraStream(null);
		Communicator.setObjeto(emailIntentData);
		startActivity(new Intent(this, SendEmailActivity.class));
	}

	public void onGenericShare(String argQuote, String argAppId, String argQuoteId) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, getShareText(argQuote, argAppId, argQuoteId, "-generic"));
		// No package is set, so the chooser offers every app that accepts plain text.
		startActivity(Intent.createChooser(intent, getString(R.string.share_generic)));
	}

	public void onSendSms(String argQuote, String argAppId, String argQuoteId) {
		// The "sms:" uri has no number, so the messaging app opens with no recipient and the text
		// is put in sms_body.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"))
				.putExtra("sms_body", getShareText(argQuote, argAppId, argQuoteId, "-sms"));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.twitter_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The quote and the link go on separate lines, and argRef names the channel in the link, for
	 * example "-sms".
	 */
	private String getShareText(String argQuote, String argAppId, String argQuoteId, String argRef) {
		return argQuote + "\n" + Utils.getQuoteLink(argAppId, mQuotesApp.getFriendlyUrlName(), argQuoteId, argRef);
	}
}
