package ma.via.marocagenda;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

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
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/AgendaServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		// the service prints one line once it listens
		new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	protected void after() {
		process.destroy();
	}

	/** The service's reply to a GET of that path. */
	public static JSONObject get(String path) {
		return new JSONParser().makeHttpRequest("http://agenda.example" + path, "GET", new ArrayList<>());
	}

	/** Runs the main looper until the app's background tasks are done and their results shown. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
