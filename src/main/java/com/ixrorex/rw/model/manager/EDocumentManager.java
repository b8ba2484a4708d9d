package com.ixrorex.rw.model.manager;

/**
 * Holds the open document, made on first use.
 */
public class EDocumentManager {

	private EDocument eDocument;

	public synchronized EDocument getEDocument() {
		if (eDocument == null) {
			eDocument = new EDocument();
		}
		return eDocument;
	}
}
