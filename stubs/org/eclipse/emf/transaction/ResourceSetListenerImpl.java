/* Stand-in for EMF Transaction (see TransactionalEditingDomain): a listener that ignores changes. */
package org.eclipse.emf.transaction;

public class ResourceSetListenerImpl implements ResourceSetListener {
	public void resourceSetChanged(ResourceSetChangeEvent event) {
	}
}
