package com.syranix.tvojcitatdana.io.model;

/**
 * This class represents the backgrounds Details inside the JSON handler.
 */
public class UpdateBackgroundsDetails {
	public String setName;
	public String path;

	/**
	* Initialize all values in the class.
	*/
	public void init(){
		// Sets both fields to empty strings so neither is null before use.
		this.setName = "";
		this.path = "";
	}
}
