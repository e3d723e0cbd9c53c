package com.syranix.tvojcitatdana.io.model;

/**
 * This class represents the answer details inside the JSON handler.
 */
public class UpdateAnswersDetails {
	public String text;
	public String imageUrl;
	public String id;
	public String author;
	public String source;
	public String quoteId;

	/**
	* Initialize all values in the class.
	*/
	public void init(){
		// Empty strings instead of null let callers store or compare fields without null checks.
		this.text = "";
		this.imageUrl = "";
		this.id = "";
		this.author = "";
		this.source = "";
		this.quoteId = "";
	}
}
