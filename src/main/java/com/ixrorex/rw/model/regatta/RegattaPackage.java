/*
 * Defines the regatta Ecore model when the class loads: one package, seven classes, two data types
 * wrapping Java classes, and their features. Fields initialize in text order, so the package
 * exists before classes join it, and the static block runs after every class exists. Each
 * containment list is paired with a single-valued back reference, so adding a child sets its
 * container reference too.
 */
package com.ixrorex.rw.model.regatta;

import com.ixrorex.utils.datetime.castor.Time;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the regatta model in code. Features are added in the order of their feature ids.
 */
public class RegattaPackage {

	/**
	 * Must stay above the class fields, which add themselves to it.
	 */
	public static final EPackage ePackage = createPackage("regatta");

	public static final EClass REGATTA = createEClass(ePackage, "Regatta");
	public static final EClass VENUE = createEClass(ePackage, "Venue");
	public static final EClass RACE_COURSE = createEClass(ePackage, "RaceCourse");
	public static final EClass TIMING_MILESTONE = createEClass(ePackage, "TimingMilestone");
	public static final EClass RACE = createEClass(ePackage, "Race");
	public static final EClass TIMING_WORKSTATION = createEClass(ePackage, "TimingWorkstation");
	public static final EClass SPLIT_RESULT = createEClass(ePackage, "SplitResult");

	public static final EDataType CAPTURED_RESULTS_VERSION = createEDataType(ePackage, CapturedResultsVersion.class);
	public static final EDataType TIME = createEDataType(ePackage, Time.class);

	static {
		EcorePackage ecore = EcorePackage.eINSTANCE;
		// An upper bound of -1 makes the feature many-valued, so eGet returns a list.
		EReference venues = (EReference) addFeature(REGATTA, "venues", VENUE, -1);
		EReference workstations = (EReference) addFeature(REGATTA, "timingWorkstations", TIMING_WORKSTATION, -1);

		// Venue.regatta becomes the opposite of Regatta.venues, so adding a venue to that list
		// also sets its regatta.
		setContainment(venues, (EReference) addFeature(VENUE, "regatta", REGATTA, 1));
		EReference raceCourses = (EReference) addFeature(VENUE, "raceCourses", RACE_COURSE, -1);
		setContainment(raceCourses, (EReference) addFeature(RACE_COURSE, "venue", VENUE, 1));
		EReference milestones = (EReference) addFeature(RACE_COURSE, "timingMilestones", TIMING_MILESTONE, -1);
		setContainment(milestones, (EReference) addFeature(TIMING_MILESTONE, "raceCourse", RACE_COURSE, 1));
		addFeature(TIMING_MILESTONE, "expectedVersions", CAPTURED_RESULTS_VERSION, -1);

		addFeature(RACE, "bowNumbers", ecore.getEInt(), -1);

		// Eight single-valued string attributes, added in this array's order.
		for (String name : new String[] { "id", "name", "description", "hostName", "operatorName", "location",
				"deviceName", "active" }) {
			addFeature(TIMING_WORKSTATION, name, ecore.getEString(), 1);
		}
		addFeature(TIMING_WORKSTATION, "version", CAPTURED_RESULTS_VERSION, 1);
		// A plain reference: the milestone itself stays contained by its race course.
		addFeature(TIMING_WORKSTATION, "timingMilestone", TIMING_MILESTONE, 1);
		setContainment(workstations, (EReference) addFeature(TIMING_WORKSTATION, "regatta", REGATTA, 1));
		EReference splitResults = (EReference) addFeature(TIMING_WORKSTATION, "splitResults", SPLIT_RESULT, -1);
		// Not a containment, so a split result held in splitResults can also be listed here in a
		// separate order.
		addFeature(TIMING_WORKSTATION, "sequentialSplitResults", SPLIT_RESULT, -1);
		addFeature(TIMING_WORKSTATION, "comment", ecore.getEString(), 1);

		// EInt attributes read 0 until set; EBoolean ones read false.
		addFeature(SPLIT_RESULT, "bowNumber", ecore.getEInt(), 1);
		setContainment(splitResults, (EReference) addFeature(SPLIT_RESULT, "timingWorkstation", TIMING_WORKSTATION, 1));
		for (String name : new String[] { "id", "lane", "source", "comment" }) {
			addFeature(SPLIT_RESULT, name, ecore.getEString(), 1);
		}
		addFeature(SPLIT_RESULT, "ignored", ecore.getEBoolean(), 1);
		for (String name : new String[] { "captureTime", "operatorName", "note" }) {
			addFeature(SPLIT_RESULT, name, ecore.getEString(), 1);
		}
		addFeature(SPLIT_RESULT, "time", TIME, 1);
		addFeature(SPLIT_RESULT, "deleted", ecore.getEBoolean(), 1);
	}

	public static EPackage createPackage(String name) {
		EPackage ePackage = EcoreFactory.eINSTANCE.createEPackage();
		ePackage.setName(name);
		ePackage.setNsPrefix(name);
		// The namespace prefix equals the name, and the URI appends the name to a fixed base.
		ePackage.setNsURI("http://www.ixrorex.com/rw/" + name);
		return ePackage;
	}

	public static EClass createEClass(EPackage ePackage, String name) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		// Joining the classifier list gives the class its package; call order decides classifier
		// order.
		ePackage.getEClassifiers().add(eClass);
		return eClass;
	}

	public static EDataType createEDataType(EPackage ePackage, Class<?> instanceClass) {
		EDataType eDataType = EcoreFactory.eINSTANCE.createEDataType();
		eDataType.setName(instanceClass.getSimpleName());
		eDataType.setInstanceClass(instanceClass);
		ePackage.getEClassifiers().add(eDataType);
		return eDataType;
	}

	/**
	 * An attribute for a data type, else a reference; upperBound -1 makes it many-valued.
	 */
	public static EStructuralFeature addFeature(EClass eClass, String name, EClassifier type, int upperBound) {
		// Any EClass type yields a reference; any other classifier, such as EInt or an enum data
		// type, yields an attribute.
		EStructuralFeature feature = type instanceof EClass ? EcoreFactory.eINSTANCE.createEReference()
				: EcoreFactory.eINSTANCE.createEAttribute();
		feature.setName(name);
		feature.setEType(type);
		// The lower bound keeps its default of 0, so every feature is optional.
		feature.setUpperBound(upperBound);
		eClass.getEStructuralFeatures().add(feature);
		return feature;
	}

	public static void setContainment(EReference containment, EReference container) {
		// Only the list side is marked containment; opposites are set both ways so each end names
		// the other.
		containment.setContainment(true);
		containment.setEOpposite(container);
		container.setEOpposite(containment);
	}
}
