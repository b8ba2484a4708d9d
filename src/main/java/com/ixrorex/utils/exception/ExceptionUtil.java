/*
 * Renders a throwable as its full printed stack trace or as a one-line class-and-message summary.
 */
package com.ixrorex.utils.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static String getExceptionSummary(Throwable throwable) {
		// A null message appears as null.
		return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
	}
}
