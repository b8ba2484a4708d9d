/*
 * Status of a raw split result: captured, ignored or missing.
 */
package com.ixrorex.rw.rawresults;

public enum SplitStatus {
	CAPTURED, IGNORED, MISSING
}
