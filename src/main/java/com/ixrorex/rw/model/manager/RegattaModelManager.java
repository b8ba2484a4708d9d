/*
 * Holds one document manager for the whole application, created when the class loads.
 */
package com.ixrorex.rw.model.manager;

public class RegattaModelManager {

	private static final EDocumentManager eDocumentManager = new EDocumentManager();

	public static EDocumentManager getEDocumentManager() {
		return eDocumentManager;
	}
}
