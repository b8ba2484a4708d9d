/*
 * Keeps a MatchedRawSplitResults root for one timing milestone in step with the split results
 * captured for a list of races, with one SplitResultSet per bow number, each carrying a confidence
 * and ordered raw results. init builds a default root from the milestone, attaches an adapter to
 * the regatta the milestone leads to, and registers a listener on the document's transactional
 * editing domain; dispose undoes both. The listener reacts to committed changes on non-CHECKED
 * workstations and on split results: it refreshes the affected sets and, when results were added
 * or removed or feature 10 changed, builds a desired root and merges it into the live one by bow
 * number. The adapter watches the regatta, its CHECKED workstations and all split results, logs
 * duplicate bow numbers and queues a delayed rebuild that runs as a ChangeCommand on the regatta's
 * command stack. Rebuilds end by sorting each set's raw results by version and then the sets by
 * the time of their highest-priority captured result.
 */
package com.ixrorex.rw.rawresults.sync;

import com.ixrorex.emf.util.econtentadapter.SelectiveEContentAdapter;
import com.ixrorex.emf.util.edit.EnhancedChangeCommand;
import com.ixrorex.rw.common.util.DelayTimer;
import com.ixrorex.rw.model.manager.RegattaModelManager;
import com.ixrorex.rw.model.regatta.CapturedResultsVersion;
import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.Regatta;
import com.ixrorex.rw.model.regatta.SplitResult;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.model.regatta.TimingWorkstation;
import com.ixrorex.rw.model.utils.SplitUtils;
import com.ixrorex.rw.rawresults.Confidence;
import com.ixrorex.rw.rawresults.MatchedRawSplitResults;
import com.ixrorex.rw.rawresults.RawResultsFactory;
import com.ixrorex.rw.rawresults.RawSplitResult;
import com.ixrorex.rw.rawresults.SplitResultSet;
import com.ixrorex.rw.rawresults.SplitStatus;
import com.ixrorex.rw.rawresults.util.RawResultsException;
import com.ixrorex.rw.rawresults.util.RawResultsUtils;
import com.ixrorex.utils.datetime.castor.Time;
import com.ixrorex.utils.exception.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.command.ChangeCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.emfstore.client.ESLocalProject;
import org.eclipse.emf.emfstore.client.observer.ESUpdateObserver;
import org.eclipse.emf.emfstore.server.model.ESChangePackage;
import org.eclipse.emf.transaction.ResourceSetChangeEvent;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.ResourceSetListenerImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Also observes EMFStore updates: inspectChanges marks a batch update as running, and
 * updateCompleted clears that mark and rebuilds the matched splits through a command.
 */
public class RawResultsSynchronizer implements INotifyChangedListener, ESUpdateObserver,
		IMatchedSplitResultsProvider {

	/**
	 * Sort orders for the matched sets, each with a display label; the rebuild paths and the batch
	 * listener always apply TIME, while callers can pass BOW_NUMBER to sortMatchedSplitResults.
	 */
	public static enum UncheckedSplitsSortCriteria {

		BOW_NUMBER("Bow Number"), TIME("Highest Priority Time");

		private String name;

		UncheckedSplitsSortCriteria(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private static Logger logger = LogManager.getLogger(RawResultsSynchronizer.class);

	/**
	 * True from inspectChanges until updateCompleted runs.
	 */
	private boolean executingBatchUpdate = false;

	private List<Race> allRaces;
	private TimingMilestone timingMilestone;
	/**
	 * Live root handed out by getMatchedSplitResultsRoot; the merge and the listener change its
	 * list of sets in place rather than replacing the root, and only setMatchedSplitResultsRoot
	 * swaps it.
	 */
	MatchedRawSplitResults matchedSplitResultsRoot;

	EContentAdapter approvalAdapter;
	private Regatta approvalRegatta;

	/**
	 * Initialised true and not reassigned in this class, so each updateMatchedSplits(useUpdate)
	 * call takes the merging path rather than clearing the root.
	 */
	private boolean useUpdate = true;

	/**
	 * Watches the approval side of the model: it logs duplicate bow numbers on workstations and
	 * split results, and queues the delayed rebuild when a split result's feature 10 changes.
	 */
	public class ApprovalEContentAdapter extends SelectiveEContentAdapter {

		/**
		 * Returns true for the regatta, for every split result, and for a timing workstation only
		 * when its version is CHECKED; any other object gets false.
		 */
		public boolean shouldInclude(EObject eObject) {
			boolean shouldInclude = false;

			if (eObject instanceof Regatta) {
				shouldInclude = true;
			} else if (eObject instanceof TimingWorkstation) {
				TimingWorkstation timingWorkstation = (TimingWorkstation) eObject;
				if (timingWorkstation.getVersion() == CapturedResultsVersion.CHECKED) {
					shouldInclude = true;
				}
			} else if (eObject instanceof SplitResult) {
				shouldInclude = true;
			}
			return shouldInclude;
		}

		@Override
		public void notifyChanged(Notification notification) {
			// The inherited content-adapter handling runs first, so adapters follow added and
			// removed contents before the checks below.
			super.notifyChanged(notification);

			Object notifier = notification.getNotifier();

			if (notifier instanceof SplitResult) {
				// A feature 10 change queues the outer delay timer, whose update calls
				// updateCompleted and so rebuilds through a command.
				switch (notification.getFeatureID(SplitResult.class)) {
				case 10:
					timer.queueUpdate();
					break;
				default:
				}
			}
			if (notifier instanceof TimingWorkstation) {
				TimingWorkstation timingWorkstation = (TimingWorkstation) notifier;
				// Only workstations still attached to a regatta are checked; of the features
				// listed, only 9 and 11 run the duplicate check, and the others change nothing
				// here.
				if (timingWorkstation.getRegatta() != null) {
					switch (notification.getFeatureID(TimingWorkstation.class)) {
					// features that need no duplicate check
					case 8:
					case 10:
					case 12:
					case 13:
						break;
					// features that may introduce duplicate bow numbers
					case 9:
					case 11:
						List<SplitResult> duplicates = SplitUtils.findDuplicateBowNumbersInSplitResults(
								timingWorkstation, true);
						if (duplicates.size() > 0) {
							logDuplicates(duplicates);
						}
						break;
					}
				}
			}
			// Any change on a split result with a workstation rechecks that whole workstation, so
			// a feature 10 change both queues the rebuild and may log duplicates.
			if (notifier instanceof SplitResult) {
				SplitResult splitResult = (SplitResult) notifier;
				TimingWorkstation timingWorkstation = splitResult.getTimingWorkstation();
				if (timingWorkstation != null) {
					List<SplitResult> duplicates = SplitUtils.findDuplicateBowNumbersInSplitResults(timingWorkstation,
							true);
					if (duplicates.size() > 0) {
						logDuplicates(duplicates);
					}
				}
			}
		}
	}

	/**
	 * Logs one warning per entry; each entry's workstation is read for its version, so entries
	 * must belong to a workstation.
	 */
	private void logDuplicates(List<SplitResult> duplicates) {
		for (SplitResult result : duplicates) {
			logger.warn("Duplicate bow number " + result.getBowNumber() + " at the "
					+ result.getTimingWorkstation().getVersion() + " timing workstation");
		}
	}

	/**
	 * The race list is held by reference, so races added to it later are included in the next
	 * rebuild. init runs at once, so construction already registers the adapter and the listener.
	 */
	public RawResultsSynchronizer(List<Race> allRaces, TimingMilestone timingMilestone) {
		this.allRaces = allRaces;
		this.timingMilestone = timingMilestone;
		init();
	}

	public void init() {
		// The root starts as the default one for the milestone; its tolerances and milestone are
		// later copied into each desired root.
		matchedSplitResultsRoot = RawResultsUtils.createDefaultMatchedRawSplitResults(timingMilestone);
		approvalAdapter = new ApprovalEContentAdapter();
		// init needs the milestone to reach a regatta, because the adapter is added to the result
		// of getRegatta without a null check.
		Regatta regatta = getRegatta();
		regatta.eAdapters().add(approvalAdapter);
		approvalRegatta = regatta;

		addBatchListener();
	}

	/**
	 * Removes the adapter from the regatta that init added it to, even when the milestone no longer
	 * reaches it. The editing domain lookup must still succeed.
	 */
	public void dispose() {
		removeBatchListener();
		if (approvalRegatta != null) {
			approvalRegatta.eAdapters().remove(approvalAdapter);
		}
	}

	/**
	 * With update true, builds a separate desired root for all races and merges it into the live
	 * root by bow number; with false, clears the live root and refills it. Either way the result
	 * is analysed and sorted by TIME.
	 */
	public void updateMatchedSplits(boolean update) {
		UncheckedSplitsSortCriteria sortCriteria = UncheckedSplitsSortCriteria.TIME;

		if (update) {

			// The desired root copies the live root's three tolerances and milestone, so
			// equalsSplitResultSet compares sets built under the same settings.
			MatchedRawSplitResults desiredResults = RawResultsFactory.eINSTANCE.createMatchedRawSplitResults();
			desiredResults.setFirstBackupTolerance(matchedSplitResultsRoot.getFirstBackupTolerance());
			desiredResults.setPrimaryTolerance(matchedSplitResultsRoot.getPrimaryTolerance());
			desiredResults.setSecondBackupTolerance(matchedSplitResultsRoot.getSecondBackupTolerance());
			desiredResults.setTimingMilestone(matchedSplitResultsRoot.getTimingMilestone());
			// Expected versions come from the live root's milestone, while each race's sets are
			// built against the timingMilestone field, which differs after setTimingMilestone.
			desiredResults.getExpectedVersions().addAll(matchedSplitResultsRoot.getTimingMilestone().getExpectedVersions());

			Iterator<Race> iter = allRaces.iterator();
			while (iter.hasNext()) {
				Race race = iter.next();
				// A failure for one race is logged and the loop moves on, so the desired root then
				// lacks only that race's sets and the merge removes them from the live root.
				try {
					this.createAndAddUncheckedSplitResultSets(desiredResults, timingMilestone, race);
				} catch (RawResultsException e) {
					logger.error(ExceptionUtil.getStackTrace(e), e);
				}
			}

			try {
				this.syncMatchedSplits(this.matchedSplitResultsRoot, desiredResults);
			} catch (RawResultsException e) {
				logger.error(ExceptionUtil.getStackTrace(e), e);
			}
			// Sorting still runs when the merge failed part way, so the live root is ordered
			// whatever state the merge left.
			sortAndAnalyzeMatchedSplitResults(sortCriteria);
		} else {
			// The clear path drops every set before refilling, so any reference held to an old set
			// is no longer in the root afterwards.
			matchedSplitResultsRoot.getSplitResultSet().clear();

			for (Race race : allRaces) {
				try {
					this.createAndAddUncheckedSplitResultSets(matchedSplitResultsRoot, timingMilestone, race);
					// The root is re-analysed and re-sorted after each race, so with N races the
					// sets of the first race are sorted N times.
					sortAndAnalyzeMatchedSplitResults(sortCriteria);
				} catch (RawResultsException e) {
					logger.error(ExceptionUtil.getStackTrace(e), e);
				}
			}
		}
	}

	/**
	 * Each set is analysed and its raw results sorted by version before the sets themselves are
	 * sorted, because the TIME order reads the first captured raw result of each set.
	 */
	private void sortAndAnalyzeMatchedSplitResults(UncheckedSplitsSortCriteria sortCriteria) {
		EList<SplitResultSet> splitResultSets = this.matchedSplitResultsRoot.getSplitResultSet();
		for (SplitResultSet splitResultSet : splitResultSets) {
			sortAndAnalyzeSplitResultSet(splitResultSet);
		}
		sortMatchedSplitResults(sortCriteria);
	}

	/**
	 * With BOW_NUMBER the order is ascending by bow number. With TIME the order is by the time of
	 * each set's highest priority raw result, and sets without one come last in their current
	 * order.
	 */
	public void sortMatchedSplitResults(final UncheckedSplitsSortCriteria sortCriteria) {
		EList<SplitResultSet> splitResultSets = this.matchedSplitResultsRoot.getSplitResultSet();
		// Sorts the live list in place, so listeners on the root see a move for each set that
		// changes position.
		ECollections.sort(splitResultSets, new Comparator<SplitResultSet>() {
			public int compare(SplitResultSet s1, SplitResultSet s2) {
				int compare;
				switch (sortCriteria) {
				case BOW_NUMBER:
					// BOW_NUMBER compares bow numbers as ints; for example, bow 3 sorts before bow
					// 12.
					compare = new Integer(s1.getBowNumber()).compareTo(s2.getBowNumber());
					break;
				case TIME:
					// Both sets are looked up in their current raw-result order, which
					// sortAndAnalyzeSplitResultSet has set by version beforehand.
					RawSplitResult rawSplitResult1 = getHighestPriorityRawSplitResult(s1);
					RawSplitResult rawSplitResult2 = getHighestPriorityRawSplitResult(s2);
					if (rawSplitResult1 != null && rawSplitResult2 != null) {
						SplitResult splitResult1 = rawSplitResult1.getSplitResult();
						SplitResult splitResult2 = rawSplitResult2.getSplitResult();

						// A missing split result counts as time zero, which would sort that set
						// before any timed set.
						Time time1;
						if (splitResult1 != null) {
							time1 = splitResult1.getTime();
						} else {
							time1 = new Time(0L);
						}
						Time time2;
						if (splitResult2 != null) {
							time2 = splitResult2.getTime();
						} else {
							time2 = new Time(0L);
						}
						compare = time1.compareTo(time2);
					}else{
						// When either side lacks a result, false sorts before true: s1 with a
						// result and s2 without gives compare(false, true) = -1, so s1 comes
						// first; with neither, the result is 0.
						compare = Boolean.compare(rawSplitResult1 == null, rawSplitResult2 == null);
					}
					break;
				default:
					// An unknown criterion falls back to bow-number order and logs an error on
					// every comparison.
					compare = new Integer(s1.getBowNumber()).compareTo(s2.getBowNumber());
					logger.error("Unknown sort criteria " + sortCriteria);
					break;
				}
				return compare;
			}
		});
	}

	/**
	 * Follows milestone, race course, venue and regatta, and returns null as soon as any link is
	 * missing.
	 */
	private Regatta getRegatta() {
		Regatta regatta = null;
		if (timingMilestone != null && timingMilestone.getRaceCourse() != null
				&& timingMilestone.getRaceCourse().getVenue() != null) {
			regatta = timingMilestone.getRaceCourse().getVenue().getRegatta();
		}
		return regatta;
	}

	/**
	 * Returns the first raw result in list order whose status is CAPTURED and whose split result
	 * has a time, or null when none qualifies; the list order therefore decides the priority.
	 */
	private RawSplitResult getHighestPriorityRawSplitResult(SplitResultSet splitResultSet) {
		RawSplitResult rawSplitResult = null;
		List<RawSplitResult> rawSplitResults = splitResultSet.getRawSplitResult();
		for (RawSplitResult oneRawSplitResult : rawSplitResults) {
			if (oneRawSplitResult.getStatus() == SplitStatus.CAPTURED) {
				if (oneRawSplitResult.getSplitResult() != null) {
					if (oneRawSplitResult.getSplitResult().getTime() != null) {
						rawSplitResult = oneRawSplitResult;
						break;
					}
				}
			}
		}
		return rawSplitResult;
	}

	/**
	 * Recomputes the set's confidence, then sorts its raw results by their version's compareTo.
	 */
	private void sortAndAnalyzeSplitResultSet(SplitResultSet splitResultSet) {
		Confidence confidence = RawResultsUtils.analyzeSplitResultSet(splitResultSet);
		
		// The setter is skipped when the confidence is unchanged, so re-analysing a stable set
		// makes no model write.
		if (splitResultSet.getConfidence() != confidence) {
			splitResultSet.setConfidence(confidence);
		}
		
		ECollections.sort(splitResultSet.getRawSplitResult(), new Comparator<RawSplitResult>() {
			public int compare(RawSplitResult s1, RawSplitResult s2) {
				return s1.getVersion().compareTo(s2.getVersion());
			}
		});
	}

	/**
	 * Appends to the given root the sets built for one race; the root may be the live one or a
	 * desired one under construction.
	 */
	private void createAndAddUncheckedSplitResultSets(final MatchedRawSplitResults matchedRawSplitResults,
			final TimingMilestone timingMilestone, final Race race) throws RawResultsException {

		final Regatta regatta = getRegatta();

		final boolean useCommand = false;
		if (useCommand) {
			ChangeCommand command = new ChangeCommand(regatta) {
				@Override
				protected void doExecute() {
					try {
						List<SplitResultSet> resultSets = RawResultsUtils.createUncheckedSplitResultSets(regatta,
								timingMilestone, race, RawResultsUtils.SplitResultDataSource.SEQUENTIAL_SPLIT_RESULT,
								timingMilestone.getExpectedVersions());
						if (resultSets.size() > 0) {
							matchedRawSplitResults.getSplitResultSet().addAll(resultSets);
						}
					} catch (RawResultsException e) {
						logger.error(ExceptionUtil.getExceptionSummary(e), e);
					}
				}
			};
			EditingDomain ed = AdapterFactoryEditingDomain.getEditingDomainFor(regatta);
			ed.getCommandStack().execute(command);
		} else {
			try {
				// Builds the race's sets from the sequential split results for the milestone's
				// expected versions; an empty list adds nothing, and a failure is logged here
				// rather than passed to the caller.
				List<SplitResultSet> resultSets = RawResultsUtils.createUncheckedSplitResultSets(regatta, timingMilestone,
						race, RawResultsUtils.SplitResultDataSource.SEQUENTIAL_SPLIT_RESULT,
						timingMilestone.getExpectedVersions());
				if (resultSets.size() > 0) {
					matchedRawSplitResults.getSplitResultSet().addAll(resultSets);
				}
			} catch (RawResultsException e) {
				logger.error(ExceptionUtil.getExceptionSummary(e), e);
			}
		}
	}

	/**
	 * Does nothing when the milestone reaches no regatta; otherwise updateMatchedSplits(useUpdate)
	 * runs directly in the calling thread, outside any command.
	 */
	public void updateMatchedSplits() {
		Regatta regatta = this.getRegatta();
		if (regatta != null) {
			boolean useChangeCommand = false;
			if (useChangeCommand) {
				EditingDomain ed = RegattaModelManager.getEDocumentManager().getEDocument()
						.getEditingDomainProvider().getEditingDomain();

				EnhancedChangeCommand changeCommand = new EnhancedChangeCommand(regatta) {
					@Override
					protected void doExecute() {
						updateMatchedSplits(useUpdate);
					}

					@Override
					public boolean canUndo() {
						return false;
					}
				};
				ed.getCommandStack().execute(changeCommand);
				if (changeCommand.hasChanges()) {
					logger.debug("Recorded " + changeCommand.getChangeCount() + " changes");
				} else {
					logger.debug("No changes recorded");
				}
			} else {
				updateMatchedSplits(useUpdate);
			}
		}
	}

	/**
	 * Merges desired into current by bow number in three passes: remove, insert, replace. Example:
	 * current bows 1, 2, 3 and desired bows 2, 3, 4 with set 3 different gives removal of 1,
	 * insertion of 4 at the end, and 3 replaced in place, leaving 2, 3', 4.
	 */
	private void syncMatchedSplits(MatchedRawSplitResults current, MatchedRawSplitResults desired)
			throws RawResultsException {

		List<SplitResultSet> setsToRemove = new ArrayList<SplitResultSet>();
		List<SplitResultSet> setsToInsert = new ArrayList<SplitResultSet>();
		Map<SplitResultSet, SplitResultSet> setsToReplace = new HashMap<SplitResultSet, SplitResultSet>();

		// This is the live list, so removals are first gathered and then applied after the loop,
		// which avoids changing the list while iterating it.
		List<SplitResultSet> currentSplitResultSets = current.getSplitResultSet();
		for (SplitResultSet currentSplitResultSet : currentSplitResultSets) {
			SplitResultSet desiredSplitResultSet = RawResultsUtils.findSplitResultSet(desired,
					currentSplitResultSet.getBowNumber());
			if (desiredSplitResultSet == null) {
				setsToRemove.add(currentSplitResultSet);
			}
		}

		logger.debug("Removing " + setsToRemove.size() + " SplitResultSets");
		for (SplitResultSet currentSplitResultSet : setsToRemove) {
			current.getSplitResultSet().remove(currentSplitResultSet);
		}

		List<SplitResultSet> desiredSplitResultSets = desired.getSplitResultSet();
		for (SplitResultSet desiredSplitResultSet : desiredSplitResultSets) {
			SplitResultSet currentSplitResultSet = RawResultsUtils.findSplitResultSet(current,
					desiredSplitResultSet.getBowNumber());
			if (currentSplitResultSet == null) {
				setsToInsert.add(desiredSplitResultSet);
			}
		}

		logger.debug("Inserting " + setsToInsert.size() + " SplitResultSets");
		for (SplitResultSet desiredSplitResultSet : setsToInsert) {
			current.getSplitResultSet().add(desiredSplitResultSet);
		}

		// The third pass runs after the inserts, over the updated live list, and queues a
		// replacement only for sets that equalsSplitResultSet finds different from the desired one
		// with the same bow number.
		for (SplitResultSet currentSplitResultSet : currentSplitResultSets) {
			SplitResultSet desiredSplitResultSet = RawResultsUtils.findSplitResultSet(desired,
					currentSplitResultSet.getBowNumber());
			if (desiredSplitResultSet != null) {
				if (!RawResultsUtils.equalsSplitResultSet(currentSplitResultSet, desiredSplitResultSet)) {
					// When two current sets share a bow number, they match the same desired set;
					// only the first gets it, and the second is left and logged.
					if (setsToReplace.containsValue(desiredSplitResultSet)) {
						logger.warn("Desired already in setToReplace");
						continue;
					}
					setsToReplace.put(currentSplitResultSet, desiredSplitResultSet);
				}
			}
		}

		logger.debug("Replacing " + setsToReplace.size() + " SplitResultSets");
		// EcoreUtil.replace puts the desired set at the current set's position in its container,
		// so the order of replacements from the hash map does not matter.
		for (SplitResultSet currentSplitResultSet : setsToReplace.keySet()) {
			SplitResultSet desiredSplitResultSet = setsToReplace.get(currentSplitResultSet);
			EcoreUtil.replace(currentSplitResultSet, desiredSplitResultSet);
		}
	}

	/**
	 * Changes reach this class through the adapter and the batch listener; this callback takes no
	 * action.
	 */
	public synchronized void notifyChanged(Notification notification) {
	}

	/**
	 * Refreshes each given set in place against the regatta and the expected versions; the first
	 * failure stops the loop and propagates.
	 */
	private void updateSplitResultSets(Regatta regatta, TimingMilestone timingMilestone,
			List<SplitResultSet> splitResultSets, List<CapturedResultsVersion> expectedVersions)
			throws RawResultsException {
		for (SplitResultSet splitResultSet : splitResultSets) {
			RawResultsUtils.refreshSplitResultSet(regatta, timingMilestone, splitResultSet, expectedVersions);
		}
	}

	public TimingMilestone getTimingMilestone() {
		return timingMilestone;
	}

	/**
	 * Neither the root nor the adapter is rebuilt here. getRegatta follows the new milestone from
	 * now on, while dispose still removes the adapter from the regatta that init used.
	 */
	public void setTimingMilestone(TimingMilestone timingMilestone) {
		this.timingMilestone = timingMilestone;
	}

	public MatchedRawSplitResults getMatchedSplitResultsRoot() {
		return matchedSplitResultsRoot;
	}

	public void setMatchedSplitResultsRoot(MatchedRawSplitResults matchedSplitResultsRoot) {
		this.matchedSplitResultsRoot = matchedSplitResultsRoot;
	}

	/**
	 * Delayed rebuild timer queued by the adapter; when it fires, update runs updateCompleted,
	 * which executes the rebuild as a command.
	 */
	DelayTimer timer = new DelayTimer(true, 2000) {
		public void update() {
			logger.debug("updating unchecked splits");
			updateCompleted();
		}

		public synchronized void queueUpdate() {
			super.queueUpdate();
		}
	};

	/**
	 * Only marks the batch update as running and returns true.
	 */
	public boolean inspectChanges(ESLocalProject project, List<ESChangePackage> changePackages,
			IProgressMonitor monitor) {
		executingBatchUpdate = true;

		return true;
	}

	public void updateCompleted(ESLocalProject project, IProgressMonitor monitor) {
		updateCompleted();
	}

	/**
	 * Clears the batch flag, then runs the rebuild inside a ChangeCommand on the editing domain of
	 * the regatta, so the model changes go through that domain's command stack.
	 */
	public void updateCompleted() {
		executingBatchUpdate = false;
		Regatta regatta = this.getRegatta();
		final ChangeCommand command = new ChangeCommand(regatta) {
			@Override
			protected void doExecute() {
				updateMatchedSplits(useUpdate);
			}
		};
		EditingDomain ed = AdapterFactoryEditingDomain.getEditingDomainFor(regatta);
		ed.getCommandStack().execute(command);
	}

	/**
	 * One pending-update timer per root, created on first use by getUncheckedResultsUpdateTimer.
	 */
	Map<MatchedRawSplitResults, SplitResultSetUpdateDelayTimer> timers = new HashMap<MatchedRawSplitResults, SplitResultSetUpdateDelayTimer>();

	/**
	 * Collects sets to refresh and refreshes them in one pass when the timer fires; each pending
	 * set is held once.
	 */
	public class SplitResultSetUpdateDelayTimer extends DelayTimer {

		List<SplitResultSet> splitResultsSetsToUpdate = new ArrayList<SplitResultSet>();
		/**
		 * Guards the pending list, since adds and the drain in update can come from different
		 * threads; only the write lock is used.
		 */
		ReadWriteLock lock = new ReentrantReadWriteLock();
		MatchedRawSplitResults matchedRawSplitResults;

		public SplitResultSetUpdateDelayTimer(MatchedRawSplitResults matchedRawSplitResults) {
			super(false, 1000);
			this.matchedRawSplitResults = matchedRawSplitResults;
		}

		/**
		 * Drains the pending list first, so sets added while the refresh runs wait for the next
		 * run; one failure stops the remaining refreshes of this run.
		 */
		public void update() {
			List<SplitResultSet> splitResultsSets = removeAllSplitResultSetToUpdate();
			logger.debug("Updating " + splitResultsSets.size() + " SplitResultSets");

			Regatta regatta = getRegatta();
			TimingMilestone timingMilestone = this.matchedRawSplitResults.getTimingMilestone();
			try {
				for (SplitResultSet splitResultSet : splitResultsSets) {
					updateSplitResultSets(regatta, timingMilestone, Collections.singletonList(splitResultSet),
							this.matchedRawSplitResults.getTimingMilestone().getExpectedVersions());
				}
			} catch (RawResultsException e) {
				logger.error(ExceptionUtil.getStackTrace(e), e);
			}
		}

		/**
		 * A set already pending is not added twice, so repeated changes to one bow number cause a
		 * single refresh.
		 */
		public void addSplitResultSetToUpdate(SplitResultSet splitResultSet) {
			lock.writeLock().lock();
			try {
				if (!splitResultsSetsToUpdate.contains(splitResultSet)) {
					splitResultsSetsToUpdate.add(splitResultSet);
				}
			} finally {
				lock.writeLock().unlock();
			}
		}

		/**
		 * Returns a copy and empties the list under the same lock, so no set is both returned and
		 * left pending.
		 */
		public List<SplitResultSet> removeAllSplitResultSetToUpdate() {
			List<SplitResultSet> allSets;
			lock.writeLock().lock();
			try {
				allSets = new ArrayList<SplitResultSet>(splitResultsSetsToUpdate);
				splitResultsSetsToUpdate.clear();
			} finally {
				lock.writeLock().unlock();
			}
			return allSets;
		}
	}

	/**
	 * Finds or creates the set for the result's bow number, queues it on the root's timer,
	 * creating the timer when absent, and returns that timer; a null set throws instead.
	 */
	private DelayTimer getUncheckedResultsUpdateTimer(SplitResult splitResult,
			MatchedRawSplitResults matchedRawSplitResults) throws RawResultsException {
		SplitResultSet splitResultSet = RawResultsUtils.findOrCreateSplitResultSet(matchedRawSplitResults,
				splitResult.getBowNumber());
		if (splitResultSet != null) {
			SplitResultSetUpdateDelayTimer timer = timers.get(matchedRawSplitResults);
			if (timer == null) {
				timer = new SplitResultSetUpdateDelayTimer(matchedRawSplitResults);
				timers.put(matchedRawSplitResults, timer);
			}
			timer.addSplitResultSetToUpdate(splitResultSet);
			return timer;
		} else {
			throw new RawResultsException("Null split result set");
		}
	}

	/**
	 * Rebuilds one race's sets and puts each into the live root: a known bow number replaces its
	 * old set at the same index, and a new one is appended before the root is re-sorted by order.
	 */
	private void updateUncheckedRaceMatchedSplits(Race race, TimingMilestone timingMilestone) {
		Regatta regatta = getRegatta();
		MatchedRawSplitResults root = this.matchedSplitResultsRoot;
		try {
			List<CapturedResultsVersion> expectedVersions = root.getTimingMilestone().getExpectedVersions();
			List<SplitResultSet> resultSets = RawResultsUtils.createUncheckedSplitResultSets(regatta, timingMilestone,
					race, RawResultsUtils.SplitResultDataSource.SEQUENTIAL_SPLIT_RESULT, expectedVersions);
			if (resultSets.size() > 0) {
				for (SplitResultSet newSplitResultSet : resultSets) {
					SplitResultSet oldSplitResultSet = RawResultsUtils.findSplitResultSet(root,
							newSplitResultSet.getBowNumber());
					if (oldSplitResultSet != null) {
						// Adding at the old index first shifts the old set one place down: with
						// the old set at index 3, the new set goes to 3, the old one moves to 4
						// and is then removed, leaving the new set at 3.
						int splitResultSetIndex = root.getSplitResultSet().indexOf(oldSplitResultSet);
						root.getSplitResultSet().add(splitResultSetIndex, newSplitResultSet);
						root.getSplitResultSet().remove(oldSplitResultSet);
					} else {
						// Only the new-bow case re-sorts the root by order and sorts the new set's
						// raw results by version; a replaced set keeps the raw-result order it was
						// built with.
						root.getSplitResultSet().add(newSplitResultSet);
						ECollections.sort(this.matchedSplitResultsRoot.getSplitResultSet(),
								new Comparator<SplitResultSet>() {
									public int compare(SplitResultSet s1, SplitResultSet s2) {
										return new Integer(s1.getOrder()).compareTo(s2.getOrder());
									}
								});
						sortAndAnalyzeSplitResultSet(newSplitResultSet);
					}
					// The confidence is set on every new set, so both branches end with an
					// analysed set.
					Confidence confidence = RawResultsUtils.analyzeSplitResultSet(newSplitResultSet);
					newSplitResultSet.setConfidence(confidence);

				}
			}
		} catch (RawResultsException e) {
			logger.error(ExceptionUtil.getStackTrace(e), e);
		}
	}

	/**
	 * Set by addBatchListener; removeBatchListener passes this same instance to the editing
	 * domain.
	 */
	ResourceSetListener batchListener;

	/**
	 * Both registration and removal fetch the domain from the model manager's document and cast it
	 * to a transactional one, so that document must use a TransactionalEditingDomain.
	 */
	private void addBatchListener() {
		TransactionalEditingDomain ted = (TransactionalEditingDomain) RegattaModelManager.getEDocumentManager()
				.getEDocument().getEditingDomainProvider().getEditingDomain();
		batchListener = new ResourceSetListenerImpl() {

			@Override
			public void resourceSetChanged(ResourceSetChangeEvent event) {

				// The event carries every notification of one committed transaction, so the flags
				// and lists below cover the whole batch.
				List<Notification> notifications = event.getNotifications();

				// Collects results from all workstation notifications in this event and is never
				// cleared between them.
				List<SplitResult> addedOrRemovedSplitResults = new ArrayList<SplitResult>();

				boolean shouldUpdateMatchedSplits = false;

				for (Notification notification : notifications) {

					Object notifier = notification.getNotifier();

					if (notifier instanceof TimingWorkstation) {
						switch (notification.getFeatureID(TimingWorkstation.class)) {
						// Feature 12 also requests a full rebuild and then falls through, so both
						// 12 and 11 collect the added or removed split results below.
						case 12:

							shouldUpdateMatchedSplits = true;

						// falls through to collect the added or removed split results
						case 11:

							TimingWorkstation timingWorkstation = (TimingWorkstation) notification.getNotifier();

							// Changes on the CHECKED workstation are skipped here; the approval
							// adapter watches those.
							if (timingWorkstation.getVersion() != CapturedResultsVersion.CHECKED) {
								switch (notification.getEventType()) {

								case Notification.ADD: {
									SplitResult objectAdded = (SplitResult) notification.getNewValue();
									addedOrRemovedSplitResults.add(objectAdded);
									break;
								}
								case Notification.REMOVE: {
									SplitResult objectRemoved = (SplitResult) notification.getOldValue();
									addedOrRemovedSplitResults.add(objectRemoved);
									break;
								}
								case Notification.ADD_MANY:
									List<?> addList = (List<?>) notification.getNewValue();
									Iterator<?> iter = addList.iterator();
									while (iter.hasNext()) {
										SplitResult splitResult = (SplitResult) iter.next();
										addedOrRemovedSplitResults.add(splitResult);
									}
									break;
								case Notification.REMOVE_MANY:
									List<?> removeList = (List<?>) notification.getOldValue();
									iter = removeList.iterator();
									while (iter.hasNext()) {
										SplitResult splitResult = (SplitResult) iter.next();
										addedOrRemovedSplitResults.add(splitResult);
									}
									break;
								default:
								}
							}
							break;
						default:
							break;
						}
						// Runs for every workstation notification, with any feature, over
						// everything collected so far, so a later notification in the same event
						// refreshes earlier sets again. Results whose bow number has no set are
						// skipped here but still trigger the full rebuild below.
						List<SplitResultSet> changedSplitResultSets = new ArrayList<SplitResultSet>();
						MatchedRawSplitResults matchedRawSplitResults = matchedSplitResultsRoot;
						try {
							for (SplitResult changedSplitResult : addedOrRemovedSplitResults) {
								SplitResultSet changedSplitResultSet = RawResultsUtils.findSplitResultSet(
										matchedRawSplitResults, changedSplitResult.getBowNumber());
								if (changedSplitResultSet != null) {
									changedSplitResultSets.add(changedSplitResultSet);
								}
							}

							if (changedSplitResultSets.size() > 0) {
								Regatta regatta = getRegatta();
								updateSplitResultSets(regatta, matchedRawSplitResults.getTimingMilestone(),
										changedSplitResultSets, matchedRawSplitResults.getTimingMilestone()
												.getExpectedVersions());
								// After refreshing, every set is re-analysed and the root
								// re-sorted by TIME, because refreshed raw results can change both
								// confidence and order.
								sortAndAnalyzeMatchedSplitResults(UncheckedSplitsSortCriteria.TIME);
							}

						} catch (RawResultsException e) {
							logger.error(ExceptionUtil.getStackTrace(e), e);
						}
					}
					// A split result change counts only when its workstation, that workstation's
					// milestone and its version are all set, and a set for its bow number already
					// exists in the live root.
					if (notifier instanceof SplitResult) {
						SplitResult splitResult = (SplitResult) notification.getNotifier();
						TimingWorkstation timingWorkstation = splitResult.getTimingWorkstation();
						if (timingWorkstation != null) {
							TimingMilestone timingMilestone = timingWorkstation.getTimingMilestone();
							CapturedResultsVersion version = timingWorkstation.getVersion();

							if (timingMilestone != null && version != null) {
								MatchedRawSplitResults root = matchedSplitResultsRoot;

								SplitResultSet splitResultSet = RawResultsUtils.findSplitResultSet(root,
										splitResult.getBowNumber());
								if (splitResultSet != null) {
									try {
										RawSplitResult rawSplitResult = splitResultSet.getRawSplitResult(version);
										if (rawSplitResult != null) {

											// Features 6 and 11 only refresh the status of the
											// matching raw result; feature 10 requests the full
											// rebuild.
											switch (notification.getFeatureID(SplitResult.class)) {
											case 6:
											case 11:
												RawResultsUtils.refreshRawSplitResultStatus(rawSplitResult);
												break;
											case 10:
												shouldUpdateMatchedSplits = true;
												break;
											default:
												break;
											}

										}
									} catch (RawResultsException e) {
										logger.error(ExceptionUtil.getStackTrace(e), e);
									}
								}
							}
						}
					}
				}
				// Any added or removed split result forces the full rebuild after the whole event
				// has been processed, so a batch of changes causes one rebuild.
				if (addedOrRemovedSplitResults.size() > 0) {
					shouldUpdateMatchedSplits = true;
				}
				if (shouldUpdateMatchedSplits) {
					updateMatchedSplits(true);
				}
			}

		};
		// The listener is active from here until removeBatchListener removes it.
		ted.addResourceSetListener(batchListener);
	}

	/**
	 * Removes the instance saved in batchListener; called from dispose, and it needs the
	 * document's editing domain to still be reachable.
	 */
	public void removeBatchListener() {
		TransactionalEditingDomain ted = (TransactionalEditingDomain) RegattaModelManager.getEDocumentManager()
				.getEDocument().getEditingDomainProvider().getEditingDomain();
		ted.removeResourceSetListener(batchListener);
	}
}
