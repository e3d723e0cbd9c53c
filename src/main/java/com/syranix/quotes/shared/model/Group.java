package com.syranix.quotes.shared.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of rows of the categories list.
 */
public class Group {

	public String string;
	public final List<String> children = new ArrayList<String>();

	public Group(String string) {
		this.string = string;
	}
}
