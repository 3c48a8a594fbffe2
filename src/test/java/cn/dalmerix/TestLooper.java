package cn.dalmerix;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, with the clock, while background threads work.
 */
public class TestLooper {

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is on real time, because step() moves only the looper's clock (100 ms per
		// turn), which says nothing about how long background threads have run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			step();
		}
	}

	/** Runs the steps with every connection refused, as on a phone without network. */
	public static void withoutNetwork(Runnable steps) {
		ProxySelector old = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			// This is left empty so that no fallback is tried and the failure reaches the caller.
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			// This is restored in finally so that a failing step does not leave later tests
			// without network.
			ProxySelector.setDefault(old);
		}
	}

	/** One short turn: background threads get time, then the main looper runs 100 ms of clock. */
	public static void step() {
		try {
			// The real-time sleep lets background threads finish and post their results before the
			// looper runs them.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
