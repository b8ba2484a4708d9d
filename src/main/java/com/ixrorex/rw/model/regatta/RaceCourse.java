/*
 * Typed access to a race course: the venue that contains it and the timing milestones it contains.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;

import org.eclipse.emf.common.util.EList;

public class RaceCourse extends DynamicModelObject {

	public RaceCourse() {
		super(RegattaPackage.RACE_COURSE);
	}

	public Venue getVenue() {
		return get("venue");
	}

	public EList<TimingMilestone> getTimingMilestones() {
		return getList("timingMilestones");
	}
}
