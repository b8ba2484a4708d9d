/*
 * Checked exception carrying only a message, thrown on inconsistent raw results input.
 */
package com.ixrorex.rw.rawresults.util;

public class RawResultsException extends Exception {

	private static final long serialVersionUID = 1L;

	public RawResultsException(String message) {
		super(message);
	}
}
