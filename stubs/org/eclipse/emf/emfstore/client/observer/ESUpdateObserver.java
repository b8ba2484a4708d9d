/* Stand-in for EMFStore, which is not on Maven Central: told before and after a project's update. */
package org.eclipse.emf.emfstore.client.observer;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.emfstore.client.ESLocalProject;
import org.eclipse.emf.emfstore.server.model.ESChangePackage;

public interface ESUpdateObserver {
	boolean inspectChanges(ESLocalProject project, List<ESChangePackage> changePackages, IProgressMonitor monitor);

	void updateCompleted(ESLocalProject project, IProgressMonitor monitor);
}
