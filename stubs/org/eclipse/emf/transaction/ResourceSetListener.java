/* Stand-in for EMF Transaction (see TransactionalEditingDomain): a listener to committed changes. */
package org.eclipse.emf.transaction;

public interface ResourceSetListener {
	void resourceSetChanged(ResourceSetChangeEvent event);
}
