package com.syranix.tvojcitatdana.io;

import android.content.Context;
import android.util.Log;

import com.syranix.quotes.shared.io.JSONHandler;
import com.syranix.tvojcitatdana.io.model.AppUpdateResponse;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;

/**
 * Handler to de-serialize a response from the server about the application updates.
 */
public class AppUpdateHandler extends JSONHandler {

	private static final String TAG = "AppUpdateHandler";

	/**
	 * {@inheritDoc}
	 * @param context
	 * 	Context of the calling application.
	 */
	public AppUpdateHandler(Context context) {
		super(context);
	}

	@Override
	public Object parse(String json) throws IOException {

		AppUpdateResponse mAppUpdateResponse = null;
		try {
			
			// Malformed JSON is logged and yields null instead of throwing; callers must check for
			// null.
			mAppUpdateResponse = new Gson().fromJson(json, AppUpdateResponse.class);
		} catch (JsonSyntaxException jsonSyntaxEx) {
			// Error while parsing json
			Log.w( TAG,"Error generating JSON Object, JsonSyntaxException ", jsonSyntaxEx);
		} 

		return mAppUpdateResponse;
	}

	/**
	 * The Reader variant also catches JsonIOException, raised by read failures on the stream.
	 */
	@Override
	public Object parse(Reader json) throws IOException {
		AppUpdateResponse mAppUpdateResponse = null;
		try {
			
			mAppUpdateResponse = new Gson().fromJson(json, AppUpdateResponse.class);
		} catch (JsonSyntaxException jsonSyntaxEx) {
			// Error while parsing json
			Log.w( TAG,"Error generating JSON Object, JsonSyntaxException ", jsonSyntaxEx);
		} catch (JsonIOException jsonIOException) {
			// Error while reading json
			Log.w( TAG,"Error generating JSON Object, JsonIOException ", jsonIOException);
		} 

		// Null is returned both on parse errors and when Gson reads an empty document.
		return mAppUpdateResponse;
	}

}
