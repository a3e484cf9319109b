package de.hx.ebmapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in evidence server of stubs/server once for the test run, and waits for the
 * app's background requests.
 */
public class TestServer {

	static Process server;

	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/EvidenceServer.java", "8080")
				.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.destroy();
			}
		});
		for (int i = 0; i < 300 && !answers(); i++) {
			Thread.sleep(100);
		}
		if (!answers()) {
			fail("the evidence server did not start");
		}
	}

	static boolean answers() {
		try {
			new Socket("localhost", 8080).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until done holds, as the background requests end. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for the app");
	}
}
