/*
 * Typed access to a regatta's two containment lists: its venues and its timing workstations.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;

import org.eclipse.emf.common.util.EList;

public class Regatta extends DynamicModelObject {

	public Regatta() {
		super(RegattaPackage.REGATTA);
	}

	public EList<Venue> getVenues() {
		return getList("venues");
	}

	public EList<TimingWorkstation> getTimingWorkstations() {
		return getList("timingWorkstations");
	}
}
