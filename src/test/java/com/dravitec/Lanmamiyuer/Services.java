package com.dravitec.Lanmamiyuer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/**
 * Test helper: starts the services' stand-in once and waits for the app's background work.
 */
final class Services {
	static void start() throws Exception {
		ContentServer.start("stubs/server/data.txt");
	}

	/** Runs the main looper, its clock going on with the time waited, until the condition holds, ten seconds at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
