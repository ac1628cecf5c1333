/*
 * Checked exception carrying a message and cause for web-service proxy failures.
 */
package com.dallavan.esb.ws.exception;

public class WSException extends Exception {
	private static final long serialVersionUID = 1L;

	public WSException(String message, Throwable cause) {
		super(message, cause);
	}
}
