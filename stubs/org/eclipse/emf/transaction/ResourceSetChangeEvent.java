/* Stand-in for EMF Transaction (see TransactionalEditingDomain): the notifications of one command. */
package org.eclipse.emf.transaction;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;

public class ResourceSetChangeEvent {
	private final List<Notification> notifications;

	public ResourceSetChangeEvent(List<Notification> notifications) {
		this.notifications = notifications;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}
}
