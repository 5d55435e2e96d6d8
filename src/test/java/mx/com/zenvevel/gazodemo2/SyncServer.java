/*
 * Runs the Python server script as a child process around each test and stops it afterwards,
 * keeping the address it announces so that rows() can fetch a table over HTTP. Tests may also call
 * stop and then start during a test to cut the server off for a while.
 */
package mx.com.zenvevel.gazodemo2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;

/** Runs the sync server stand-in, stubs/sync_server.py, on a fresh seed for each test, at the address the app's manifest names. */
public class SyncServer extends ExternalResource {

	private Process process;
	private String url;

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public void start() throws Exception {
		process = new ProcessBuilder("python3", "stubs/sync_server.py")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The server prints its address once it listens.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		// A null line means the script closed its output before printing anything.
		if (line == null || !line.contains("http://")) throw new IllegalStateException("sync server did not start: " + line);
		url = line.substring(line.indexOf("http://"));
	}

	public void stop() {
		process.destroy();
		try {
			// Waiting for the exit keeps a later start from overlapping a server that is still
			// running.
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The rows that the server holds in a table. */
	public JSONArray rows(String table) throws Exception {
		try (InputStream in = new URL(url + "/tables/" + table).openStream()) {
			// The "\\A" delimiter makes the whole body a single token; the JSON object must hold a
			// "rows" array.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("rows");
		}
	}
}
