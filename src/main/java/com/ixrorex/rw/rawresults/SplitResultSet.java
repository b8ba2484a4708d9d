/*
 * Typed access to one bow number's entry in the matched results: order, confidence, the contained
 * raw results, and a lookup of the raw result for a given version.
 */
package com.ixrorex.rw.rawresults;

import com.ixrorex.emf.util.DynamicModelObject;
import com.ixrorex.rw.model.regatta.CapturedResultsVersion;
import com.ixrorex.rw.rawresults.util.RawResultsException;

import org.eclipse.emf.common.util.EList;

/**
 * The raw results of one bow number, one per expected version.
 */
public class SplitResultSet extends DynamicModelObject {

	SplitResultSet() {
		super(RawResultsPackage.SPLIT_RESULT_SET);
	}

	public int getBowNumber() {
		return get("bowNumber");
	}

	public void setBowNumber(int bowNumber) {
		set("bowNumber", bowNumber);
	}

	public int getOrder() {
		return get("order");
	}

	public void setOrder(int order) {
		set("order", order);
	}

	public Confidence getConfidence() {
		return get("confidence");
	}

	public void setConfidence(Confidence confidence) {
		set("confidence", confidence);
	}

	public EList<RawSplitResult> getRawSplitResult() {
		return getList("rawSplitResult");
	}

	/**
	 * That version's raw result, or null; throws when the set holds two of them.
	 */
	public RawSplitResult getRawSplitResult(CapturedResultsVersion version) throws RawResultsException {
		// The loop runs to the end instead of returning the first match, so a second raw result of
		// the same version always throws.
		RawSplitResult found = null;
		for (RawSplitResult rawSplitResult : getRawSplitResult()) {
			// Enum constants compare by identity; a null version matches raw results whose version
			// is unset.
			if (rawSplitResult.getVersion() == version) {
				if (found != null) {
					throw new RawResultsException("Two raw split results of version " + version + " for bow number "
							+ getBowNumber());
				}
				found = rawSplitResult;
			}
		}
		return found;
	}
}
