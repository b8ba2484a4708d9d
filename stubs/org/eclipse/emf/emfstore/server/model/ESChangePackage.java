/* Stand-in for EMFStore, which is not on Maven Central: the changes of one commit. */
package org.eclipse.emf.emfstore.server.model;

public interface ESChangePackage {
}
