package com.ixrorex.rw.rawresults.util;

import com.ixrorex.rw.model.regatta.CapturedResultsVersion;
import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.Regatta;
import com.ixrorex.rw.model.regatta.SplitResult;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.model.regatta.TimingWorkstation;
import com.ixrorex.rw.rawresults.Confidence;
import com.ixrorex.rw.rawresults.MatchedRawSplitResults;
import com.ixrorex.rw.rawresults.RawResultsFactory;
import com.ixrorex.rw.rawresults.RawSplitResult;
import com.ixrorex.rw.rawresults.SplitResultSet;
import com.ixrorex.rw.rawresults.SplitStatus;

import java.util.ArrayList;
import java.util.List;

public class RawResultsUtils {

	public static final long DEFAULT_PRIMARY_TOLERANCE = 100;
	public static final long DEFAULT_FIRST_BACKUP_TOLERANCE = 200;
	public static final long DEFAULT_SECOND_BACKUP_TOLERANCE = 300;

	/**
	 * Where the split results of the workstations are read.
	 */
	public static enum SplitResultDataSource {
		SEQUENTIAL_SPLIT_RESULT
	}

	public static MatchedRawSplitResults createDefaultMatchedRawSplitResults(TimingMilestone timingMilestone) {
		MatchedRawSplitResults root = RawResultsFactory.eINSTANCE.createMatchedRawSplitResults();
		root.setTimingMilestone(timingMilestone);
		root.getExpectedVersions().addAll(timingMilestone.getExpectedVersions());
		root.setPrimaryTolerance(DEFAULT_PRIMARY_TOLERANCE);
		root.setFirstBackupTolerance(DEFAULT_FIRST_BACKUP_TOLERANCE);
		root.setSecondBackupTolerance(DEFAULT_SECOND_BACKUP_TOLERANCE);
		return root;
	}

	/**
	 * One set for each bow number of the race that has split results at the milestone's workstations
	 * of the expected versions.
	 */
	public static List<SplitResultSet> createUncheckedSplitResultSets(Regatta regatta,
			TimingMilestone timingMilestone, Race race, SplitResultDataSource source,
			List<CapturedResultsVersion> expectedVersions) throws RawResultsException {
		if (regatta == null || timingMilestone == null) {
			throw new RawResultsException("No regatta or timing milestone to create split result sets from");
		}
		List<SplitResultSet> splitResultSets = new ArrayList<SplitResultSet>();
		for (int bowNumber : race.getBowNumbers()) {
			SplitResultSet splitResultSet = RawResultsFactory.eINSTANCE.createSplitResultSet();
			splitResultSet.setBowNumber(bowNumber);
			if (fillSplitResultSet(regatta, timingMilestone, splitResultSet, expectedVersions)) {
				splitResultSets.add(splitResultSet);
			}
		}
		return splitResultSets;
	}

	public static void refreshSplitResultSet(Regatta regatta, TimingMilestone timingMilestone,
			SplitResultSet splitResultSet, List<CapturedResultsVersion> expectedVersions) throws RawResultsException {
		if (regatta == null) {
			throw new RawResultsException("No regatta to refresh split result set " + splitResultSet.getBowNumber());
		}
		fillSplitResultSet(regatta, timingMilestone, splitResultSet, expectedVersions);
	}

	/**
	 * Gives the set one raw result per expected version, pointing at the first split result of its
	 * bow number at that version's workstation, and the position of its first split result in its
	 * workstation's sequence as order. False when no split result was found.
	 */
	private static boolean fillSplitResultSet(Regatta regatta, TimingMilestone timingMilestone,
			SplitResultSet splitResultSet, List<CapturedResultsVersion> expectedVersions) {
		List<RawSplitResult> rawSplitResults = new ArrayList<RawSplitResult>();
		boolean found = false;
		for (CapturedResultsVersion version : expectedVersions) {
			RawSplitResult rawSplitResult = RawResultsFactory.eINSTANCE.createRawSplitResult();
			rawSplitResult.setVersion(version);
			for (TimingWorkstation timingWorkstation : regatta.getTimingWorkstations()) {
				if (timingWorkstation.getTimingMilestone() == timingMilestone && timingWorkstation.getVersion() == version
						&& rawSplitResult.getSplitResult() == null) {
					List<SplitResult> splitResults = timingWorkstation.getSequentialSplitResults();
					for (int i = 0; i < splitResults.size(); i++) {
						if (splitResults.get(i).getBowNumber() == splitResultSet.getBowNumber()) {
							rawSplitResult.setSplitResult(splitResults.get(i));
							if (!found) {
								splitResultSet.setOrder(i);
								found = true;
							}
							break;
						}
					}
				}
			}
			refreshRawSplitResultStatus(rawSplitResult);
			rawSplitResults.add(rawSplitResult);
		}
		splitResultSet.getRawSplitResult().clear();
		splitResultSet.getRawSplitResult().addAll(rawSplitResults);
		return found;
	}

	public static void refreshRawSplitResultStatus(RawSplitResult rawSplitResult) {
		SplitResult splitResult = rawSplitResult.getSplitResult();
		if (splitResult == null || splitResult.isDeleted()) {
			rawSplitResult.setStatus(SplitStatus.MISSING);
		} else if (splitResult.isIgnored()) {
			rawSplitResult.setStatus(SplitStatus.IGNORED);
		} else {
			rawSplitResult.setStatus(SplitStatus.CAPTURED);
		}
	}

	public static SplitResultSet findSplitResultSet(MatchedRawSplitResults root, int bowNumber) {
		for (SplitResultSet splitResultSet : root.getSplitResultSet()) {
			if (splitResultSet.getBowNumber() == bowNumber) {
				return splitResultSet;
			}
		}
		return null;
	}

	public static SplitResultSet findOrCreateSplitResultSet(MatchedRawSplitResults root, int bowNumber) {
		SplitResultSet splitResultSet = findSplitResultSet(root, bowNumber);
		if (splitResultSet == null) {
			splitResultSet = RawResultsFactory.eINSTANCE.createSplitResultSet();
			splitResultSet.setBowNumber(bowNumber);
			root.getSplitResultSet().add(splitResultSet);
		}
		return splitResultSet;
	}

	/**
	 * Compares bow number, order and the raw results version by version. Confidence is left out: it
	 * is recomputed after each sync.
	 */
	public static boolean equalsSplitResultSet(SplitResultSet set1, SplitResultSet set2) throws RawResultsException {
		if (set1.getBowNumber() != set2.getBowNumber() || set1.getOrder() != set2.getOrder()
				|| set1.getRawSplitResult().size() != set2.getRawSplitResult().size()) {
			return false;
		}
		for (RawSplitResult raw1 : set1.getRawSplitResult()) {
			RawSplitResult raw2 = set2.getRawSplitResult(raw1.getVersion());
			if (raw2 == null || raw1.getStatus() != raw2.getStatus() || raw1.getSplitResult() != raw2.getSplitResult()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * NONE without a captured time. Else each captured time must lie within the sum of its version's
	 * and the reference's tolerance of the reference, the captured time of the first version: LOW
	 * when one does not, HIGH when all do and every raw result is captured, else MEDIUM.
	 */
	public static Confidence analyzeSplitResultSet(SplitResultSet splitResultSet) {
		List<RawSplitResult> captured = new ArrayList<RawSplitResult>();
		RawSplitResult reference = null;
		for (RawSplitResult rawSplitResult : splitResultSet.getRawSplitResult()) {
			if (rawSplitResult.getStatus() == SplitStatus.CAPTURED && rawSplitResult.getSplitResult() != null
					&& rawSplitResult.getSplitResult().getTime() != null) {
				captured.add(rawSplitResult);
				if (reference == null || rawSplitResult.getVersion().compareTo(reference.getVersion()) < 0) {
					reference = rawSplitResult;
				}
			}
		}
		if (reference == null) {
			return Confidence.NONE;
		}
		MatchedRawSplitResults root = splitResultSet.eContainer() instanceof MatchedRawSplitResults
				? (MatchedRawSplitResults) splitResultSet.eContainer()
				: null;
		long referenceTime = reference.getSplitResult().getTime().getMillis();
		for (RawSplitResult rawSplitResult : captured) {
			long difference = Math.abs(rawSplitResult.getSplitResult().getTime().getMillis() - referenceTime);
			if (difference > getTolerance(root, reference.getVersion()) + getTolerance(root, rawSplitResult.getVersion())) {
				return Confidence.LOW;
			}
		}
		return captured.size() == splitResultSet.getRawSplitResult().size() ? Confidence.HIGH : Confidence.MEDIUM;
	}

	/**
	 * The root's tolerance for a version, or the default one outside a root; CHECKED has none.
	 */
	private static long getTolerance(MatchedRawSplitResults root, CapturedResultsVersion version) {
		switch (version) {
		case PRIMARY:
			return root != null ? root.getPrimaryTolerance() : DEFAULT_PRIMARY_TOLERANCE;
		case FIRST_BACKUP:
			return root != null ? root.getFirstBackupTolerance() : DEFAULT_FIRST_BACKUP_TOLERANCE;
		case SECOND_BACKUP:
			return root != null ? root.getSecondBackupTolerance() : DEFAULT_SECOND_BACKUP_TOLERANCE;
		default:
			return 0;
		}
	}
}
