/*
 * Builds the raw results model with the regatta package's helpers, in a package of its own. Its
 * features refer to regatta classes and data types, which exist once RegattaPackage has loaded;
 * the first field triggers that. Containment runs from root to sets to raw results with no back
 * references, so children reach their parent only through eContainer.
 */
package com.ixrorex.rw.rawresults;

import static com.ixrorex.rw.model.regatta.RegattaPackage.addFeature;
import static com.ixrorex.rw.model.regatta.RegattaPackage.createEClass;
import static com.ixrorex.rw.model.regatta.RegattaPackage.createEDataType;

import com.ixrorex.rw.model.regatta.RegattaPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the matched raw split results model in code. Features are added in the order of their
 * feature ids.
 */
public class RawResultsPackage {

	public static final EPackage ePackage = RegattaPackage.createPackage("rawresults");

	public static final EClass MATCHED_RAW_SPLIT_RESULTS = createEClass(ePackage, "MatchedRawSplitResults");
	public static final EClass SPLIT_RESULT_SET = createEClass(ePackage, "SplitResultSet");
	public static final EClass RAW_SPLIT_RESULT = createEClass(ePackage, "RawSplitResult");

	public static final EDataType CONFIDENCE = createEDataType(ePackage, Confidence.class);
	public static final EDataType SPLIT_STATUS = createEDataType(ePackage, SplitStatus.class);

	static {
		EcorePackage ecore = EcorePackage.eINSTANCE;
		addFeature(MATCHED_RAW_SPLIT_RESULTS, "primaryTolerance", ecore.getELong(), 1);
		addFeature(MATCHED_RAW_SPLIT_RESULTS, "firstBackupTolerance", ecore.getELong(), 1);
		addFeature(MATCHED_RAW_SPLIT_RESULTS, "secondBackupTolerance", ecore.getELong(), 1);
		// A plain reference, so the regatta keeps containing the milestone.
		addFeature(MATCHED_RAW_SPLIT_RESULTS, "timingMilestone", RegattaPackage.TIMING_MILESTONE, 1);
		addFeature(MATCHED_RAW_SPLIT_RESULTS, "expectedVersions", RegattaPackage.CAPTURED_RESULTS_VERSION, -1);
		((EReference) addFeature(MATCHED_RAW_SPLIT_RESULTS, "splitResultSet", SPLIT_RESULT_SET, -1)).setContainment(true);

		// Both EInt attributes read 0 until set.
		addFeature(SPLIT_RESULT_SET, "bowNumber", ecore.getEInt(), 1);
		addFeature(SPLIT_RESULT_SET, "order", ecore.getEInt(), 1);
		addFeature(SPLIT_RESULT_SET, "confidence", CONFIDENCE, 1);
		((EReference) addFeature(SPLIT_RESULT_SET, "rawSplitResult", RAW_SPLIT_RESULT, -1)).setContainment(true);

		// Versions and statuses are stored as the enum objects themselves, through their data
		// types.
		addFeature(RAW_SPLIT_RESULT, "version", RegattaPackage.CAPTURED_RESULTS_VERSION, 1);
		addFeature(RAW_SPLIT_RESULT, "status", SPLIT_STATUS, 1);
		// A plain reference; the split result stays contained by its workstation.
		addFeature(RAW_SPLIT_RESULT, "splitResult", RegattaPackage.SPLIT_RESULT, 1);
	}
}
