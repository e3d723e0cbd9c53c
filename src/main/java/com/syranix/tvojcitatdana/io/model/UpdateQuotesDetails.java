package com.syranix.tvojcitatdana.io.model;

/**
 * This class represents the quotes details inside the JSON handler.
 */
public class UpdateQuotesDetails{

	public String text;
	public String imageUrl;
	public String id;
	public String updateTime;
	public String author;
	public String source;
	public String applicationId;
	public String type;
	public String category;
	public String order;
	
	/**
	* Initialize all values in the class.
	*/
	public void init(){
		// order is held as a String, so it sorts as text unless parsed; "10" comes before "9".
		this.text = "";
		this.imageUrl = "";
		this.id = "";
		this.updateTime = "";
		this.author = "";
		this.source = "";
		this.applicationId = "";
		this.type = "";
		this.category = "";
		this.order = "";
	}
}
