package com.ixrorex.rw.model.utils;

import com.ixrorex.rw.model.regatta.SplitResult;
import com.ixrorex.rw.model.regatta.TimingWorkstation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitUtils {

	/**
	 * The workstation's split results whose bow number occurs more than once among them. With
	 * ignoreUnidentified, split results with bow number 0 are left out.
	 */
	public static List<SplitResult> findDuplicateBowNumbersInSplitResults(TimingWorkstation timingWorkstation,
			boolean ignoreUnidentified) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (SplitResult splitResult : timingWorkstation.getSplitResults()) {
			counts.merge(splitResult.getBowNumber(), 1, Integer::sum);
		}
		List<SplitResult> duplicates = new ArrayList<SplitResult>();
		for (SplitResult splitResult : timingWorkstation.getSplitResults()) {
			if (counts.get(splitResult.getBowNumber()) > 1 && !(ignoreUnidentified && splitResult.getBowNumber() == 0)) {
				duplicates.add(splitResult);
			}
		}
		return duplicates;
	}
}
