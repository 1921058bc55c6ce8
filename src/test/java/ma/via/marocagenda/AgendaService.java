/*
 * JUnit rule that runs the stub agenda service in a child JVM for a test class and routes the
 * app's HTTP through it as a proxy. Its static helpers query the service, cut the app off from it,
 * and wait for the app's background work.
 */
package ma.via.marocagenda;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import ma.via.util.JSONParser;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Starts the agenda service from stubs/ as the README does, on a free port, and points the app's
 * HTTP at it through the proxy settings.
 */
public class AgendaService extends ExternalResource {

	private Process process;

	@Override
	protected void before() throws Exception {
		int port;
		// Binding port 0 makes the system choose a free port. The socket is closed before the
		// service binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/AgendaServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// the service prints one line once it listens
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		// The proxy is set only after the service listens, and from then on every http URL reaches
		// the stub whatever its host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	protected void after() {
		process.destroy();
	}

	/** The service's reply to a GET of that path. */
	public static JSONObject get(String path) {
		// The host is only a name; the proxy sends the request to the stub.
		return new JSONParser().makeHttpRequest("http://agenda.example" + path, "GET", new ArrayList<>());
	}

	/** Runs that with the service out of the app's reach, and gives its result. */
	public static <T> T offline(Callable<T> action) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Points the proxy at port 1, where the stub does not listen, so the app's requests fail.
		// finally restores the real port even if the action throws.
		System.setProperty("http.proxyPort", "1");
		try {
			return action.call();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Runs the main looper until the app's background tasks are done and their results shown. */
	public static void settle() throws Exception {
		// AsyncTask's serial executor holds a task in mActive from its start until its end
		Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
		active.setAccessible(true);
		// Gives up after 20 seconds, so a task that never ends cannot hang the test.
		long end = System.currentTimeMillis() + 20000;
		boolean busy;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (AsyncTask.SERIAL_EXECUTOR) {
				busy = active.get(AsyncTask.SERIAL_EXECUTOR) != null;
			}
			if (busy)
				Thread.sleep(10);
		} while ((busy || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}
}
