package com.selvilia.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Loopers.idleUntil(condition, timeoutMs): the screens load in worker threads that post to the main looper
 * (BUILD.md); this idles the main looper every 10 ms of real time until the condition holds or the deadline
 * passes, and returns whether it held (e.g. assertTrue(Loopers.idleUntil(() -> adapter.getCount() > 0, 5000))).
 * Loopers.workersEnd(timeoutMs) does the same until no worker thread of the app's own (a Thread subclass in
 * com.selvilia) is alive.
 */
public final class Loopers {
	private Loopers() {
	}

	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	public static boolean workersEnd(long timeoutMs) {
		return idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().startsWith("com.selvilia.")), timeoutMs);
	}
}
