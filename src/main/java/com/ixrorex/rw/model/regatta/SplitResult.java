/*
 * Typed access to a captured split result: bow number, time, the ignored and deleted flags, and
 * the workstation containing it.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;
import com.ixrorex.utils.datetime.castor.Time;

public class SplitResult extends DynamicModelObject {

	public SplitResult() {
		super(RegattaPackage.SPLIT_RESULT);
	}

	/**
	 * 0 while the boat is not yet identified.
	 */
	public int getBowNumber() {
		return get("bowNumber");
	}

	public void setBowNumber(int bowNumber) {
		set("bowNumber", bowNumber);
	}

	public TimingWorkstation getTimingWorkstation() {
		return get("timingWorkstation");
	}

	public boolean isIgnored() {
		// A boolean attribute, so it reads false until set.
		return get("ignored");
	}

	public void setIgnored(boolean ignored) {
		set("ignored", ignored);
	}

	public Time getTime() {
		// Null until set, since Time is an object data type.
		return get("time");
	}

	public void setTime(Time time) {
		set("time", time);
	}

	public boolean isDeleted() {
		return get("deleted");
	}

	public void setDeleted(boolean deleted) {
		set("deleted", deleted);
	}
}
