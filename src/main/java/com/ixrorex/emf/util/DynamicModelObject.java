/*
 * Gives subclasses typed accessors over a dynamic EClass, looking each feature up by name in
 * eClass() and passing it to eGet or eSet.
 */
package com.ixrorex.emf.util;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * A model object whose accessors read and write its dynamic features by name.
 */
public abstract class DynamicModelObject extends DynamicEObjectImpl {

	protected DynamicModelObject(EClass eClass) {
		super(eClass);
	}

	@SuppressWarnings("unchecked")
	protected <T> T get(String featureName) {
		// The cast is unchecked, so a mismatched type surfaces as ClassCastException at the
		// caller.
		return (T) eGet(eClass().getEStructuralFeature(featureName));
	}

	protected <T> EList<T> getList(String featureName) {
		return get(featureName);
	}

	protected void set(String featureName, Object value) {
		eSet(eClass().getEStructuralFeature(featureName), value);
	}
}
