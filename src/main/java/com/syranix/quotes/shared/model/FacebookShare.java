/*
 * Holds what a Facebook share screen reads: the quote and its id, the collection id, the link
 * name, the app title and one media url. The has-checks count a null, empty or whitespace-only
 * value as missing, so a reader can skip the parts that are empty.
 */
package com.syranix.quotes.shared.model;

/**
 * What a quote shares on Facebook.
 */
public class FacebookShare {

	private String fcShAppId;
	private String fcShFriendlyUrlName;
	private String fcShAppTitle;
	private String fcShQuoteId;
	private String fcShQuote;
	/**
	 * onConnectFacebook sets this only for a video article and otherwise puts the media url in
	 * fcShActualBackgUrl, so that caller fills at most one of the two.
	 */
	private String fcShVideoUrl;
	private String fcShActualBackgUrl;

	public String getFcShAppId() {
		return fcShAppId;
	}

	public void setFcShAppId(String fcShAppId) {
		this.fcShAppId = fcShAppId;
	}

	public String getFcShFriendlyUrlName() {
		return fcShFriendlyUrlName;
	}

	public void setFcShFriendlyUrlName(String fcShFriendlyUrlName) {
		this.fcShFriendlyUrlName = fcShFriendlyUrlName;
	}

	public String getFcShAppTitle() {
		return fcShAppTitle;
	}

	public void setFcShAppTitle(String fcShAppTitle) {
		this.fcShAppTitle = fcShAppTitle;
	}

	public boolean hasAppTitle() {
		return hasText(fcShAppTitle);
	}

	public String getFcShQuoteId() {
		return fcShQuoteId;
	}

	public void setFcShQuoteId(String fcShQuoteId) {
		this.fcShQuoteId = fcShQuoteId;
	}

	public String getFcShQuote() {
		return fcShQuote;
	}

	public void setFcShQuote(String fcShQuote) {
		this.fcShQuote = fcShQuote;
	}

	public boolean hasQuote() {
		return hasText(fcShQuote);
	}

	public String getFcShVideoUrl() {
		return fcShVideoUrl;
	}

	public void setFcShVideoUrl(String fcShVideoUrl) {
		this.fcShVideoUrl = fcShVideoUrl;
	}

	public boolean hasVideoUrl() {
		return hasText(fcShVideoUrl);
	}

	public String getFcShActualBackgUrl() {
		return fcShActualBackgUrl;
	}

	public void setFcShActualBackgUrl(String fcShActualBackgUrl) {
		this.fcShActualBackgUrl = fcShActualBackgUrl;
	}

	public boolean hasBackgUrl() {
		return hasText(fcShActualBackgUrl);
	}

	/**
	 * The value is trimmed before the comparison, so "  " counts as no text, and so does null.
	 */
	private static boolean hasText(String value) {
		return value != null && !value.trim().equals("");
	}
}
