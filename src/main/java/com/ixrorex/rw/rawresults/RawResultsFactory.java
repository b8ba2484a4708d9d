/*
 * One shared factory that can reach the package-private constructors because it sits in the same
 * package.
 */
package com.ixrorex.rw.rawresults;

public class RawResultsFactory {

	public static final RawResultsFactory eINSTANCE = new RawResultsFactory();

	public MatchedRawSplitResults createMatchedRawSplitResults() {
		return new MatchedRawSplitResults();
	}

	public SplitResultSet createSplitResultSet() {
		return new SplitResultSet();
	}

	public RawSplitResult createRawSplitResult() {
		return new RawSplitResult();
	}
}
