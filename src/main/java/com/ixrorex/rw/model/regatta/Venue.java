/*
 * Typed access to a venue: the regatta containing it and the race courses it contains.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;

import org.eclipse.emf.common.util.EList;

public class Venue extends DynamicModelObject {

	public Venue() {
		super(RegattaPackage.VENUE);
	}

	public Regatta getRegatta() {
		return get("regatta");
	}

	public EList<RaceCourse> getRaceCourses() {
		return getList("raceCourses");
	}
}
