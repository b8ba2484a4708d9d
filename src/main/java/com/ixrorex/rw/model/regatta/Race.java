/*
 * Typed access to a dynamic Race, whose one feature is a many-valued integer attribute.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.emf.util.DynamicModelObject;

import org.eclipse.emf.common.util.EList;

public class Race extends DynamicModelObject {

	public Race() {
		super(RegattaPackage.RACE);
	}

	/**
	 * The boats in the race.
	 */
	public EList<Integer> getBowNumbers() {
		return getList("bowNumbers");
	}
}
