/*
 * Typed access to one version's entry in a split result set: its version, status, and the split
 * result it points at, or null.
 */
package com.ixrorex.rw.rawresults;

import com.ixrorex.emf.util.DynamicModelObject;
import com.ixrorex.rw.model.regatta.CapturedResultsVersion;
import com.ixrorex.rw.model.regatta.SplitResult;

public class RawSplitResult extends DynamicModelObject {

	RawSplitResult() {
		super(RawResultsPackage.RAW_SPLIT_RESULT);
	}

	public CapturedResultsVersion getVersion() {
		return get("version");
	}

	public void setVersion(CapturedResultsVersion version) {
		set("version", version);
	}

	public SplitStatus getStatus() {
		return get("status");
	}

	public void setStatus(SplitStatus status) {
		set("status", status);
	}

	public SplitResult getSplitResult() {
		// A plain reference into the regatta model; the split result stays in its workstation.
		return get("splitResult");
	}

	public void setSplitResult(SplitResult splitResult) {
		set("splitResult", splitResult);
	}
}
