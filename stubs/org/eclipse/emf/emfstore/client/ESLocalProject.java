/* Stand-in for EMFStore, which is not on Maven Central: a local project under version control. */
package org.eclipse.emf.emfstore.client;

public interface ESLocalProject {
}
