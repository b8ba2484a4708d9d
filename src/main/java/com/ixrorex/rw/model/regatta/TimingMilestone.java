/*
 * Typed access to a timing milestone: its containing race course and the captured versions
 * expected at it.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;

import org.eclipse.emf.common.util.EList;

public class TimingMilestone extends DynamicModelObject {

	public TimingMilestone() {
		super(RegattaPackage.TIMING_MILESTONE);
	}

	public RaceCourse getRaceCourse() {
		return get("raceCourse");
	}

	public EList<CapturedResultsVersion> getExpectedVersions() {
		return getList("expectedVersions");
	}
}
