/*
 * Typed access to a timing workstation: the version it captures, the milestone it times, its
 * containing regatta and its split results.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;

import org.eclipse.emf.common.util.EList;

public class TimingWorkstation extends DynamicModelObject {

	public TimingWorkstation() {
		super(RegattaPackage.TIMING_WORKSTATION);
	}

	public CapturedResultsVersion getVersion() {
		return get("version");
	}

	public void setVersion(CapturedResultsVersion version) {
		set("version", version);
	}

	public TimingMilestone getTimingMilestone() {
		// A plain reference; the milestone stays contained by its race course.
		return get("timingMilestone");
	}

	public void setTimingMilestone(TimingMilestone timingMilestone) {
		set("timingMilestone", timingMilestone);
	}

	public Regatta getRegatta() {
		return get("regatta");
	}

	public EList<SplitResult> getSplitResults() {
		// The containing list: adding a split result here makes this workstation its container.
		return getList("splitResults");
	}

	/**
	 * The split results in the order they were captured.
	 */
	public EList<SplitResult> getSequentialSplitResults() {
		return getList("sequentialSplitResults");
	}
}
