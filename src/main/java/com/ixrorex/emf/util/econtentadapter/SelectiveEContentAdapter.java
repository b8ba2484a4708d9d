package com.ixrorex.emf.util.econtentadapter;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;

/**
 * An EContentAdapter that attaches itself only to the objects that shouldInclude accepts, and so
 * walks only into their contents.
 */
public abstract class SelectiveEContentAdapter extends EContentAdapter {

	public abstract boolean shouldInclude(EObject eObject);

	@Override
	protected void addAdapter(Notifier notifier) {
		if (!(notifier instanceof EObject) || shouldInclude((EObject) notifier)) {
			super.addAdapter(notifier);
		}
	}
}
