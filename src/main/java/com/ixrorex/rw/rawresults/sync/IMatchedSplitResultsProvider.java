/*
 * Defines one no-argument getter that yields a MatchedRawSplitResults object.
 */
package com.ixrorex.rw.rawresults.sync;

import com.ixrorex.rw.rawresults.MatchedRawSplitResults;

public interface IMatchedSplitResultsProvider {
	public MatchedRawSplitResults getMatchedSplitResultsRoot();
}
