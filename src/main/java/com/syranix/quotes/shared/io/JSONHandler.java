package com.syranix.quotes.shared.io;

import android.content.Context;

import java.io.IOException;
import java.io.Reader;

/**
 * Turns the JSON answer of a request into the handler's model object.
 */
public abstract class JSONHandler {

	/**
	 * @param context
	 * 	Context of the calling application.
	 */
	public JSONHandler(Context context) {
	}

	public abstract Object parse(String json) throws IOException;

	public abstract Object parse(Reader json) throws IOException;
}
