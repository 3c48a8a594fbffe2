package cn.dalmerix;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, with the clock, while background threads work.
 */
public class TestLooper {

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			step();
		}
	}

	/** One short turn: background threads get time, then the main looper runs 100 ms of clock. */
	public static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
