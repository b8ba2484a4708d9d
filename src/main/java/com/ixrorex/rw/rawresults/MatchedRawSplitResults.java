/*
 * Root of the matched results for one milestone: three tolerances, the milestone, the expected
 * versions and the contained split result sets. The package-private constructor leaves creation to
 * the factory.
 */
package com.ixrorex.rw.rawresults;

import com.ixrorex.emf.util.DynamicModelObject;
import com.ixrorex.rw.model.regatta.CapturedResultsVersion;
import com.ixrorex.rw.model.regatta.TimingMilestone;

import org.eclipse.emf.common.util.EList;

/**
 * The split result sets of one timing milestone. Tolerances are in milliseconds.
 */
public class MatchedRawSplitResults extends DynamicModelObject {

	MatchedRawSplitResults() {
		super(RawResultsPackage.MATCHED_RAW_SPLIT_RESULTS);
	}

	public long getPrimaryTolerance() {
		// A long attribute, so it reads 0 until set.
		return get("primaryTolerance");
	}

	public void setPrimaryTolerance(long tolerance) {
		set("primaryTolerance", tolerance);
	}

	public long getFirstBackupTolerance() {
		return get("firstBackupTolerance");
	}

	public void setFirstBackupTolerance(long tolerance) {
		set("firstBackupTolerance", tolerance);
	}

	public long getSecondBackupTolerance() {
		return get("secondBackupTolerance");
	}

	public void setSecondBackupTolerance(long tolerance) {
		set("secondBackupTolerance", tolerance);
	}

	public TimingMilestone getTimingMilestone() {
		// A plain reference; the milestone stays in the regatta's tree.
		return get("timingMilestone");
	}

	public void setTimingMilestone(TimingMilestone timingMilestone) {
		set("timingMilestone", timingMilestone);
	}

	public EList<CapturedResultsVersion> getExpectedVersions() {
		return getList("expectedVersions");
	}

	public EList<SplitResultSet> getSplitResultSet() {
		// Containing list: each set added here gets this root as its eContainer.
		return getList("splitResultSet");
	}
}
