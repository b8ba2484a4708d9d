/*
 * Builds a one-milestone regatta with a primary and a first backup workstation, captures five
 * split results through commands, prints the synchronizer's matched sets, then captures a sixth
 * and prints again. The model sits in a resource of the shared document's editing domain, and
 * every capture runs on that domain's command stack.
 */
package com.ixrorex.rw.rawresults.sync;

import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.FIRST_BACKUP;
import static com.ixrorex.rw.model.regatta.CapturedResultsVersion.PRIMARY;

import com.ixrorex.rw.model.manager.RegattaModelManager;
import com.ixrorex.rw.model.regatta.CapturedResultsVersion;
import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.RaceCourse;
import com.ixrorex.rw.model.regatta.Regatta;
import com.ixrorex.rw.model.regatta.SplitResult;
import com.ixrorex.rw.model.regatta.TimingMilestone;
import com.ixrorex.rw.model.regatta.TimingWorkstation;
import com.ixrorex.rw.model.regatta.Venue;
import com.ixrorex.rw.rawresults.MatchedRawSplitResults;
import com.ixrorex.rw.rawresults.RawSplitResult;
import com.ixrorex.rw.rawresults.SplitResultSet;
import com.ixrorex.utils.datetime.castor.Time;

import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.eclipse.emf.edit.command.ChangeCommand;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Runs the synchronizer as the application does: a regatta in the open document, split results
 * captured through commands, and the matched sets before and after one more capture.
 */
public class RawResultsSyncExample {

	public static void main(String[] args) {
		BasicConfigurator.configure();
		LogManager.getRootLogger().setLevel(Level.INFO);

		// Expected versions are PRIMARY then FIRST_BACKUP, with one workstation created for each.
		TimingMilestone finish = createTimingMilestone(PRIMARY, FIRST_BACKUP);
		TimingWorkstation primary = getTimingWorkstation(finish, PRIMARY);
		TimingWorkstation backup = getTimingWorkstation(finish, FIRST_BACKUP);
		Race race = new Race();
		race.getBowNumbers().addAll(Arrays.asList(1, 2, 3));

		// Primary captures bow numbers in the order 2, 1, 3, so their positions in its sequence
		// are 0, 1 and 2.
		capture(primary, 2, 60000);
		capture(primary, 1, 60500);
		capture(primary, 3, 61200);
		// Bow 2 lies 150 ms after its primary time, within the summed tolerances used for bow 1
		// below.
		capture(backup, 2, 60150);
		// 500 ms after the primary time, more than the 100 + 200 ms that the tolerances allow
		capture(backup, 1, 61000);

		RawResultsSynchronizer synchronizer = new RawResultsSynchronizer(Collections.singletonList(race), finish);
		synchronizer.updateMatchedSplits();
		print("Matched split results", synchronizer.getMatchedSplitResultsRoot());

		// Runs after the update with no further call, so the next print shows what the
		// synchronizer's root holds once this command has executed.
		capture(backup, 3, 61250);
		print("After the backup captured bow number 3", synchronizer.getMatchedSplitResultsRoot());
		synchronizer.dispose();
	}

	/**
	 * A regatta in a new resource of the document, with a milestone that expects the versions and one
	 * workstation of each version at it.
	 */
	static TimingMilestone createTimingMilestone(CapturedResultsVersion... versions) {
		Regatta regatta = new Regatta();
		Venue venue = new Venue();
		RaceCourse raceCourse = new RaceCourse();
		TimingMilestone timingMilestone = new TimingMilestone();
		// Each add goes into a containment list, so venue, race course and milestone get their
		// back references set.
		regatta.getVenues().add(venue);
		venue.getRaceCourses().add(raceCourse);
		raceCourse.getTimingMilestones().add(timingMilestone);
		timingMilestone.getExpectedVersions().addAll(Arrays.asList(versions));
		for (CapturedResultsVersion version : versions) {
			TimingWorkstation timingWorkstation = new TimingWorkstation();
			timingWorkstation.setVersion(version);
			timingWorkstation.setTimingMilestone(timingMilestone);
			regatta.getTimingWorkstations().add(timingWorkstation);
		}
		Resource resource = new ResourceImpl(URI.createURI("regatta"));
		resource.getContents().add(regatta);
		getEditingDomain().getResourceSet().getResources().add(resource);
		return timingMilestone;
	}

	static TimingWorkstation getTimingWorkstation(TimingMilestone timingMilestone, CapturedResultsVersion version) {
		// Climbs race course, venue and regatta through the back references, so a milestone
		// outside a regatta fails here with a NullPointerException.
		for (TimingWorkstation timingWorkstation : timingMilestone.getRaceCourse().getVenue().getRegatta()
				.getTimingWorkstations()) {
			// Matches by version alone, not by milestone, so with several milestones the first
			// workstation of that version wins; null when none has it.
			if (timingWorkstation.getVersion() == version) {
				return timingWorkstation;
			}
		}
		return null;
	}

	/**
	 * Captures a split result at the workstation through a command.
	 */
	static SplitResult capture(final TimingWorkstation timingWorkstation, int bowNumber, long millis) {
		// Bow number and time are set before the command runs, so the recorded changes are the two
		// list additions.
		final SplitResult splitResult = new SplitResult();
		splitResult.setBowNumber(bowNumber);
		splitResult.setTime(new Time(millis));
		execute(timingWorkstation, () -> {
			// The containing list makes the workstation its container; the sequential list
			// references the same object.
			timingWorkstation.getSplitResults().add(splitResult);
			timingWorkstation.getSequentialSplitResults().add(splitResult);
		});
		return splitResult;
	}

	/**
	 * Runs a change as one command on the document's command stack.
	 */
	static void execute(Notifier notifier, final Runnable change) {
		// ChangeCommand records what doExecute changes under the notifier, which lets the command
		// stack undo it.
		getEditingDomain().getCommandStack().execute(new ChangeCommand(notifier) {
			@Override
			protected void doExecute() {
				change.run();
			}
		});
	}

	static EditingDomain getEditingDomain() {
		// The manager keeps one document with one editing domain, so every command here shares one
		// command stack.
		return RegattaModelManager.getEDocumentManager().getEDocument().getEditingDomainProvider().getEditingDomain();
	}

	static void print(String title, MatchedRawSplitResults root) {
		System.out.println(title + ":");
		for (SplitResultSet splitResultSet : root.getSplitResultSet()) {
			// One line per set in the root's list order: bow, order and confidence, then each raw
			// result's version and status.
			StringBuilder line = new StringBuilder(String.format("  bow %d, order %d, %s:", splitResultSet.getBowNumber(),
					splitResultSet.getOrder(), splitResultSet.getConfidence()));
			for (RawSplitResult rawSplitResult : splitResultSet.getRawSplitResult()) {
				line.append(" ").append(rawSplitResult.getVersion()).append(" ").append(rawSplitResult.getStatus());
				if (rawSplitResult.getSplitResult() != null) {
					line.append(" ").append(rawSplitResult.getSplitResult().getTime());
				}
			}
			System.out.println(line);
		}
	}
}
