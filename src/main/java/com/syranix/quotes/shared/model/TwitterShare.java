/*
 * Carries the parts of a tweet from the screen that builds it to TwitterActivity: the quote, the
 * collection id, the link name, the quote id and the hashtag. TwitterActivity.getTweet joins these
 * into the tweet text.
 */
package com.syranix.quotes.shared.model;

/**
 * What a quote shares on Twitter.
 */
public class TwitterShare {

	private String twShQuote;
	private String twShAppId;
	private String twShFriendlyUrlName;
	private String twShQuoteId;
	/**
	 * newTwitterShare stores the hashtag with its leading "#", so getTweet appends it as it is.
	 */
	private String twShHashtag;
	/** 1 from the quotes screen, 2 from the widget. */
	private int twShTipoAlerta;

	public String getTwShQuote() {
		return twShQuote;
	}

	public void setTwShQuote(String twShQuote) {
		this.twShQuote = twShQuote;
	}

	public String getTwShAppId() {
		return twShAppId;
	}

	public void setTwShAppId(String twShAppId) {
		this.twShAppId = twShAppId;
	}

	public String getTwShFriendlyUrlName() {
		return twShFriendlyUrlName;
	}

	public void setTwShFriendlyUrlName(String twShFriendlyUrlName) {
		this.twShFriendlyUrlName = twShFriendlyUrlName;
	}

	public String getTwShQuoteId() {
		return twShQuoteId;
	}

	public void setTwShQuoteId(String twShQuoteId) {
		this.twShQuoteId = twShQuoteId;
	}

	public String getTwShHashtag() {
		return twShHashtag;
	}

	public void setTwShHashtag(String twShHashtag) {
		this.twShHashtag = twShHashtag;
	}

	public void setTwShTipoAlerta(int twShTipoAlerta) {
		this.twShTipoAlerta = twShTipoAlerta;
	}
}
