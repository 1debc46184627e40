package com.elsanex.client.android;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** Starts the stand-in server on loopback for each test and points the app at it. */
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("elsanex.server", server.base());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies arrive on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}
}
