/*
 * Exercises RawResultsSynchronizer on a primary and first-backup milestone whose captures exist
 * before the synchronizer does. setUp builds it over one race of bows 1 to 3 and attaches a log4j
 * appender; tearDown detaches that and disposes it. Tests update or change captures, directly or
 * through commands, then read the root's split result sets.
 */
package com.ixrorex.rw.rawresults.sync;

import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.CHECKED;
import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.FIRST_BACKUP;
import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.PRIMARY;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.capture;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.createTimingMilestone;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.execute;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.getTimingWorkstation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.SplitResult;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.model.regatta.TimingWorkstation;
import com.ixrorex.rw.rawresults.Confidence;
import com.ixrorex.rw.rawresults.MatchedRawSplitResults;
import com.ixrorex.rw.rawresults.SplitResultSet;
import com.ixrorex.rw.rawresults.SplitStatus;
import com.ixrorex.rw.rawresults.sync.RawResultsSynchronizer.UncheckedSplitsSortCriteria;
import com.ixrorex.utils.datetime.castor.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RawResultsSynchronizerTest {

	TimingMilestone milestone = createTimingMilestone(PRIMARY, FIRST_BACKUP);
	TimingWorkstation primary = getTimingWorkstation(milestone, PRIMARY);
	TimingWorkstation backup = getTimingWorkstation(milestone, FIRST_BACKUP);
	Race race = new Race();
	/**
	 * Bow 2 is 150 ms apart and bow 1 500 ms apart; bow 2 holds the earliest time, so time order
	 * lists it first.
	 */
	SplitResult primary2 = capture(primary, 2, 60000);
	SplitResult primary1 = capture(primary, 1, 60500);
	SplitResult backup2 = capture(backup, 2, 60150);
	SplitResult backup1 = capture(backup, 1, 61000);
	RawResultsSynchronizer synchronizer;
	List<String> logged = new ArrayList<String>();
	/**
	 * Records level, space and rendered message, which logged(start) matches by prefix.
	 */
	AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			logged.add(event.getLevel() + " " + event.getRenderedMessage());
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	@Before
	public void setUp() {
		race.getBowNumbers().addAll(Arrays.asList(1, 2, 3));
		synchronizer = new RawResultsSynchronizer(Collections.singletonList(race), milestone);
		Logger.getLogger(RawResultsSynchronizer.class).addAppender(appender);
	}

	@After
	public void tearDown() {
		// The logger is static and shared, so the appender must come off before the next test adds
		// its own.
		Logger.getLogger(RawResultsSynchronizer.class).removeAppender(appender);
		synchronizer.dispose();
	}

	boolean logged(String start) {
		return logged.stream().anyMatch(line -> line.startsWith(start));
	}

	List<SplitResultSet> sets() {
		// A copy, so a snapshot keeps the old set instances for identity checks after later
		// updates.
		return new ArrayList<SplitResultSet>(synchronizer.getMatchedSplitResultsRoot().getSplitResultSet());
	}

	List<Integer> bowNumbers() {
		List<Integer> bowNumbers = new ArrayList<Integer>();
		for (SplitResultSet set : sets()) {
			bowNumbers.add(set.getBowNumber());
		}
		return bowNumbers;
	}

	@Test
	public void startsWithDefaultRootAndListensToCommands() {
		MatchedRawSplitResults root = synchronizer.getMatchedSplitResultsRoot();
		assertSame(milestone, root.getTimingMilestone());
		assertEquals(Arrays.asList(PRIMARY, FIRST_BACKUP), root.getExpectedVersions());
		assertEquals(Arrays.asList(100L, 200L, 300L), Arrays.asList(root.getPrimaryTolerance(),
				root.getFirstBackupTolerance(), root.getSecondBackupTolerance()));
		// The root stays empty until an update despite four captures, yet one new capture brings
		// in all three bows.
		assertEquals(0, root.getSplitResultSet().size());
		capture(primary, 3, 62000);
		assertEquals(Arrays.asList(2, 1, 3), bowNumbers());
	}

	@Test
	public void updateKeepsUnchangedSetsAndReplacesChangedOnes() {
		synchronizer.updateMatchedSplits(true);
		List<SplitResultSet> sets = sets();
		assertEquals(Arrays.asList(2, 1), bowNumbers());
		assertEquals(Arrays.asList(PRIMARY, FIRST_BACKUP), Arrays.asList(sets.get(1).getRawSplitResult().get(0)
				.getVersion(), sets.get(1).getRawSplitResult().get(1).getVersion()));
		assertSame(backup1, sets.get(1).getRawSplitResult().get(1).getSplitResult());
		// Bow 2's 150 ms gap gives HIGH, bow 1's 500 ms gap LOW.
		assertEquals(Confidence.HIGH, sets.get(0).getConfidence());
		assertEquals(Confidence.LOW, sets.get(1).getConfidence());

		synchronizer.updateMatchedSplits(true);
		assertEquals(sets, sets());

		backup1.setDeleted(true);
		// With backup1 deleted, bow 1 has only a primary time: its set is replaced and drops to
		// MEDIUM while bow 2's set stays the same instance.
		synchronizer.updateMatchedSplits(true);
		assertSame(sets.get(0), sets().get(0));
		assertNotSame(sets.get(1), sets().get(1));
		assertEquals(Confidence.MEDIUM, sets().get(1).getConfidence());
	}

	@Test
	public void updateWithoutSyncRebuildsTheRoot() {
		synchronizer.updateMatchedSplits(true);
		List<SplitResultSet> sets = sets();
		// false builds every set anew even when nothing changed.
		synchronizer.updateMatchedSplits(false);
		assertEquals(Arrays.asList(2, 1), bowNumbers());
		assertNotSame(sets.get(0), sets().get(0));
		assertNotSame(sets.get(1), sets().get(1));
	}

	@Test
	public void updateNeedsARegattaBehindTheMilestone() {
		synchronizer.updateMatchedSplits();
		assertEquals(Arrays.asList(2, 1), bowNumbers());

		milestone.getRaceCourse().getVenue().getRaceCourses().clear();
		// Once the venue's race courses are cleared, the no-argument update leaves the old sets in
		// place, while the synced update empties them and logs the exception at ERROR.
		synchronizer.updateMatchedSplits();
		assertEquals(Arrays.asList(2, 1), bowNumbers());
		synchronizer.updateMatchedSplits(true);
		assertEquals(0, sets().size());
		assertTrue(logged("ERROR RawResultsException: No regatta"));
	}

	@Test
	public void sortsByBowNumberAndTime() {
		synchronizer.updateMatchedSplits();
		// Bow 3 at 59000 ms is the earliest time, so it comes first.
		capture(primary, 3, 59000);
		assertEquals(Arrays.asList(3, 2, 1), bowNumbers());
		primary2.setIgnored(true);
		backup2.setIgnored(true);
		synchronizer.updateMatchedSplits(true);

		synchronizer.sortMatchedSplitResults(UncheckedSplitsSortCriteria.BOW_NUMBER);
		assertEquals(Arrays.asList(1, 2, 3), bowNumbers());
		// With both bow 2 times ignored, bow 2 sorts after bow 1 by time although its ignored
		// times are earlier.
		synchronizer.sortMatchedSplitResults(UncheckedSplitsSortCriteria.TIME);
		assertEquals(Arrays.asList(3, 1, 2), bowNumbers());
	}

	@Test
	public void followsChangesMadeByCommands() {
		synchronizer.updateMatchedSplits();
		final SplitResult primary3 = capture(primary, 3, 62000);
		assertEquals(Confidence.MEDIUM, sets().get(2).getConfidence());
		execute(primary, () -> {
			primary.getSplitResults().remove(primary3);
			primary.getSequentialSplitResults().remove(primary3);
		});
		assertEquals(Arrays.asList(2, 1), bowNumbers());

		execute(primary2, () -> primary2.setIgnored(true));
		assertEquals(SplitStatus.IGNORED, sets().get(0).getRawSplitResult().get(0).getStatus());

		// 60600 against primary1's 60500 ms is a 100 ms gap, lifting bow 1 from LOW to HIGH.
		execute(backup1, () -> backup1.setTime(new Time(60600)));
		assertEquals(Confidence.HIGH, sets().get(1).getConfidence());
	}

	@Test
	public void checkedWorkstationRefreshesLaterAndLogsDuplicates() throws Exception {
		TimingMilestone checkedMilestone = createTimingMilestone(PRIMARY, CHECKED);
		TimingWorkstation checked = getTimingWorkstation(checkedMilestone, CHECKED);
		capture(getTimingWorkstation(checkedMilestone, PRIMARY), 1, 1000);
		SplitResult checked1 = capture(checked, 1, 1000);
		// The setUp synchronizer is disposed so it stops listening; tearDown disposes this
		// replacement.
		synchronizer.dispose();
		synchronizer = new RawResultsSynchronizer(Collections.singletonList(race), checkedMilestone);
		synchronizer.updateMatchedSplits();
		assertEquals(Confidence.HIGH, sets().get(0).getConfidence());

		capture(checked, 1, 1000);
		assertTrue(logged("WARN Duplicate bow number 1"));

		// The changed checked time takes effect only later: after 2.5 s the 4000 ms gap shows as
		// LOW.
		checked1.setTime(new Time(5000));
		assertEquals(Confidence.HIGH, sets().get(0).getConfidence());
		Thread.sleep(2500);
		assertEquals(Confidence.LOW, sets().get(0).getConfidence());
	}

	@Test
	public void updateObserverRefreshesAfterAnUpdate() {
		synchronizer.updateMatchedSplits();
		assertTrue(synchronizer.inspectChanges(null, Collections.emptyList(), null));
		// backup1 is deleted outside any command; updateCompleted then refreshes its status to
		// MISSING.
		backup1.setDeleted(true);
		synchronizer.updateCompleted(null, null);
		assertEquals(SplitStatus.MISSING, sets().get(1).getRawSplitResult().get(1).getStatus());
	}

	@Test
	public void disposeStopsListening() {
		synchronizer.updateMatchedSplits();
		synchronizer.dispose();
		// After dispose a new capture adds no bow 3, and a second dispose must not throw.
		capture(primary, 3, 62000);
		assertEquals(Arrays.asList(2, 1), bowNumbers());
		milestone.getRaceCourse().getVenue().getRaceCourses().clear();
		synchronizer.dispose();
	}
}
