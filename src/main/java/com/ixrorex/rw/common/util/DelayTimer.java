package com.ixrorex.rw.common.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs update once, delayMillis after queueUpdate, on a daemon thread. A queueUpdate while a run is
 * pending postpones that run when restart is true, and joins it when false.
 */
public abstract class DelayTimer {

	private static final ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "DelayTimer");
					thread.setDaemon(true);
					return thread;
				}
			});

	private final boolean restart;
	private final int delayMillis;
	private boolean pending = false;
	private long due;

	public DelayTimer(boolean restart, int delayMillis) {
		this.restart = restart;
		this.delayMillis = delayMillis;
	}

	public abstract void update();

	public synchronized void queueUpdate() {
		if (!pending || restart) {
			due = System.currentTimeMillis() + delayMillis;
		}
		if (!pending) {
			pending = true;
			schedule(delayMillis);
		}
	}

	private void schedule(long delay) {
		executor.schedule(new Runnable() {
			public void run() {
				synchronized (DelayTimer.this) {
					long wait = due - System.currentTimeMillis();
					if (wait > 0) {
						schedule(wait);
						return;
					}
					pending = false;
				}
				update();
			}
		}, delay, TimeUnit.MILLISECONDS);
	}
}
