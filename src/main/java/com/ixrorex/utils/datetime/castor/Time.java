/*
 * Wraps a millisecond count, ordered by that count and rendered as hours:minutes:seconds.millis.
 */
package com.ixrorex.utils.datetime.castor;

/**
 * A time of day in milliseconds.
 */
public class Time implements Comparable<Time> {

	private final long millis;

	public Time(long millis) {
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}

	public int compareTo(Time other) {
		return Long.compare(millis, other.millis);
	}

	@Override
	public String toString() {
		// Hours do not wrap at 24: 3723004 ms gives 01:02:03.004.
		return String.format("%02d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60,
				millis % 1000);
	}
}
