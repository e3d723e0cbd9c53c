package com.syranix.tvojcitatdana.io.model;

import java.util.Map;

/**
 * This class represents the response to a Request to update of the JSON in the server.
 */
public class AppUpdateResponse {

	public UpdateAppDetails[] applications;
	/**
	 * Quote and answer details are keyed by string, while apps and backgrounds arrive as arrays.
	 */
	public Map<String,UpdateQuotesDetails> quotes;
	public Map<String,UpdateAnswersDetails> answers;
	public UpdateBackgroundsDetails[] backgrounds;
	public String[] photos;
	public String[] assets;
	
}
