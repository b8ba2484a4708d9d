/*
 * Adds a change count to ChangeCommand, summed from its change description.
 */
package com.ixrorex.emf.util.edit;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.change.ChangeDescription;
import org.eclipse.emf.ecore.change.FeatureChange;
import org.eclipse.emf.edit.command.ChangeCommand;

/**
 * A ChangeCommand that tells how many changes its last execution recorded.
 */
public abstract class EnhancedChangeCommand extends ChangeCommand {

	public EnhancedChangeCommand(Notifier notifier) {
		super(notifier);
	}

	public int getChangeCount() {
		ChangeDescription description = getChangeDescription();
		// A missing description counts as zero changes.
		if (description == null) {
			return 0;
		}
		int count = description.getResourceChanges().size();
		// Each changed object adds its feature changes: two features changed on one object plus
		// one resource change give 3.
		for (EList<FeatureChange> featureChanges : description.getObjectChanges().values()) {
			count += featureChanges.size();
		}
		return count;
	}

	public boolean hasChanges() {
		return getChangeCount() > 0;
	}
}
