/*
 * Stand-in for EMF Transaction: its only build on Maven Central runs only inside an OSGi platform.
 * The domain's command stack collects the non-touch notifications of its resource set while a
 * command executes and hands them afterwards to every listener in one event, as a commit does.
 */
package org.eclipse.emf.transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;

/**
 * Factory.INSTANCE yields Impl, whose depth counter lets only the outermost execute deliver the
 * collected notifications.
 */
public interface TransactionalEditingDomain extends EditingDomain {

	void addResourceSetListener(ResourceSetListener listener);

	void removeResourceSetListener(ResourceSetListener listener);

	interface Factory {
		Factory INSTANCE = new Factory() {
			public TransactionalEditingDomain createEditingDomain() {
				return new Impl();
			}
		};

		TransactionalEditingDomain createEditingDomain();
	}

	class Impl extends AdapterFactoryEditingDomain implements TransactionalEditingDomain {
		private final List<ResourceSetListener> resourceSetListeners = new CopyOnWriteArrayList<ResourceSetListener>();
		private final List<Notification> notifications = new ArrayList<Notification>();
		private int depth;

		Impl() {
			super(new AdapterFactoryImpl(), null);
			commandStack = new BasicCommandStack() {
				@Override
				public void execute(Command command) {
					depth++;
					try {
						super.execute(command);
					} finally {
						depth--;
					}
					if (depth == 0 && !notifications.isEmpty()) {
						ResourceSetChangeEvent event = new ResourceSetChangeEvent(new ArrayList<Notification>(notifications));
						notifications.clear();
						for (ResourceSetListener listener : resourceSetListeners) {
							listener.resourceSetChanged(event);
						}
					}
				}
			};
			getResourceSet().eAdapters().add(new EContentAdapter() {
				@Override
				public void notifyChanged(Notification notification) {
					super.notifyChanged(notification);
					// Changes outside execute are simply not collected here, whereas EMF
					// Transaction rejects resource set writes outside a write transaction with an
					// IllegalStateException.
					if (depth > 0 && !notification.isTouch()) {
						notifications.add(notification);
					}
				}
			});
		}

		public void addResourceSetListener(ResourceSetListener listener) {
			resourceSetListeners.add(listener);
		}

		public void removeResourceSetListener(ResourceSetListener listener) {
			resourceSetListeners.remove(listener);
		}
	}
}
