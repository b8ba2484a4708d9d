package com.ixrorex.rw.model.regatta;

/**
 * The versions that timing workstations capture, in their order of priority.
 */
public enum CapturedResultsVersion {
	PRIMARY, FIRST_BACKUP, SECOND_BACKUP, CHECKED
}
