package com.ixrorex.rw.rawresults;

/**
 * How well the captured times of a split result set agree.
 */
public enum Confidence {
	HIGH, MEDIUM, LOW, NONE
}
