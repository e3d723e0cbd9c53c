package com.syranix.quotes.shared.io;

import java.io.IOException;

/**
 * A request whose answer can not be handled, such as an HTTP error.
 */
public class HandlerException extends IOException {

	public HandlerException(String message) {
		super(message);
	}
}
