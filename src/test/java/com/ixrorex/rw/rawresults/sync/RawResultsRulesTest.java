/*
 * Checks single rules of the raw-results utilities and of DelayTimer on a milestone with a primary
 * and a first-backup workstation. Captures go through the example helpers, then createSets builds
 * the race's unchecked split result sets, whose confidence, status and duplicates the tests
 * inspect. The timer test sleeps for real, so it takes seconds.
 */
package com.ixrorex.rw.rawresults.sync;

import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.FIRST_BACKUP;
import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.PRIMARY;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.capture;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.createTimingMilestone;
import static com.ixrorex.rw.rawresults.sync.RawResultsSyncExample.getTimingWorkstation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixrorex.rw.common.util.DelayTimer;
import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.SplitResult;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.model.regatta.TimingWorkstation;
import com.ixrorex.rw.model.utils.SplitUtils;
import com.ixrorex.rw.rawresults.Confidence;
import com.ixrorex.rw.rawresults.RawSplitResult;
import com.ixrorex.rw.rawresults.SplitResultSet;
import com.ixrorex.rw.rawresults.SplitStatus;
import com.ixrorex.rw.rawresults.util.RawResultsException;
import com.ixrorex.rw.rawresults.util.RawResultsUtils;
import com.ixrorex.rw.rawresults.util.RawResultsUtils.SplitResultDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RawResultsRulesTest {

	/**
	 * JUnit makes a new instance per test, so each test starts with its own milestone,
	 * workstations and race.
	 */
	TimingMilestone milestone = createTimingMilestone(PRIMARY, FIRST_BACKUP);
	TimingWorkstation primary = getTimingWorkstation(milestone, PRIMARY);
	TimingWorkstation backup = getTimingWorkstation(milestone, FIRST_BACKUP);
	Race race = new Race();

	List<SplitResultSet> createSets() throws RawResultsException {
		// The race must list its bows before sets are built; each call adds bows 1 to 5 again.
		race.getBowNumbers().addAll(Arrays.asList(1, 2, 3, 4, 5));
		return RawResultsUtils.createUncheckedSplitResultSets(milestone.getRaceCourse().getVenue().getRegatta(),
				milestone, race, SplitResultDataSource.SEQUENTIAL_SPLIT_RESULT, milestone.getExpectedVersions());
	}

	@Test
	public void confidenceFollowsTheTolerances() throws Exception {
		// Bow 1 differs by 300 ms and bow 2 by 301 ms, on either side of HIGH; bow 3 has only a
		// primary time, bow 4 only an ignored one.
		capture(primary, 1, 10000);
		capture(backup, 1, 10300);
		capture(primary, 2, 20000);
		capture(backup, 2, 20301);
		capture(primary, 3, 30000);
		capture(primary, 4, 40000).setIgnored(true);
		List<Confidence> confidences = new ArrayList<Confidence>();
		for (SplitResultSet set : createSets()) {
			confidences.add(RawResultsUtils.analyzeSplitResultSet(set));
		}
		// Four results for five listed bows: bow 5, never captured, gets no set.
		assertEquals(Arrays.asList(Confidence.HIGH, Confidence.LOW, Confidence.MEDIUM, Confidence.NONE), confidences);
	}

	@Test
	public void statusFollowsTheSplitResult() throws Exception {
		SplitResult captured = capture(primary, 1, 10000);
		capture(backup, 1, 10000).setIgnored(true);
		SplitResultSet set = createSets().get(0);
		RawSplitResult raw = set.getRawSplitResult(PRIMARY);
		// A deleted split result and a raw result with no split result both read MISSING, but only
		// once refreshRawSplitResultStatus runs.
		assertEquals(SplitStatus.CAPTURED, raw.getStatus());
		assertEquals(SplitStatus.IGNORED, set.getRawSplitResult(FIRST_BACKUP).getStatus());
		captured.setDeleted(true);
		RawResultsUtils.refreshRawSplitResultStatus(raw);
		assertEquals(SplitStatus.MISSING, raw.getStatus());
		raw.setSplitResult(null);
		RawResultsUtils.refreshRawSplitResultStatus(raw);
		assertEquals(SplitStatus.MISSING, raw.getStatus());
	}

	@Test
	public void setsNeedARegatta() {
		assertThrows(RawResultsException.class, () -> RawResultsUtils.createUncheckedSplitResultSets(null,
				milestone, race, SplitResultDataSource.SEQUENTIAL_SPLIT_RESULT, milestone.getExpectedVersions()));
	}

	@Test
	public void duplicatesLeaveOutUnidentifiedOnlyWhenAsked() {
		List<SplitResult> splitResults = new ArrayList<SplitResult>();
		// Bows 0 and 1 each appear twice; true returns only the two bow 1 captures, false adds the
		// bow 0 pair, in capture order.
		for (int bowNumber : new int[] { 0, 0, 1, 1, 2 }) {
			splitResults.add(capture(primary, bowNumber, 1000));
		}
		assertEquals(splitResults.subList(2, 4), SplitUtils.findDuplicateBowNumbersInSplitResults(primary, true));
		assertEquals(splitResults.subList(0, 4), SplitUtils.findDuplicateBowNumbersInSplitResults(primary, false));
	}

	/**
	 * Queues twice, 400 ms apart, and counts the runs 1200 and 1800 ms after the first queue.
	 */
	List<Integer> runsAfterTwoQueues(boolean restart) throws InterruptedException {
		final AtomicInteger runs = new AtomicInteger();
		DelayTimer timer = new DelayTimer(restart, 1000) {
			public void update() {
				runs.incrementAndGet();
			}
		};
		timer.queueUpdate();
		Thread.sleep(400);
		timer.queueUpdate();
		Thread.sleep(800);
		int early = runs.get();
		Thread.sleep(600);
		return Arrays.asList(early, runs.get());
	}

	@Test
	public void delayTimerPostponesOrJoinsAPendingRun() throws Exception {
		// With restart the second queue at 400 ms moves the run to 1400 ms, so 0 then 1; without
		// it that queue joins the run due at 1000 ms, so 1 and 1.
		assertEquals(Arrays.asList(0, 1), runsAfterTwoQueues(true));
		assertEquals(Arrays.asList(1, 1), runsAfterTwoQueues(false));
	}
}
