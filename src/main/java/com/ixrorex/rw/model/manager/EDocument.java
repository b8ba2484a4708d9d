package com.ixrorex.rw.model.manager;

import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * A regatta belongs to the document when it is in a resource of the editing domain's resource set.
 */
public class EDocument implements IEditingDomainProvider {

	private final TransactionalEditingDomain editingDomain = TransactionalEditingDomain.Factory.INSTANCE
			.createEditingDomain();

	public IEditingDomainProvider getEditingDomainProvider() {
		return this;
	}

	public EditingDomain getEditingDomain() {
		return editingDomain;
	}
}
