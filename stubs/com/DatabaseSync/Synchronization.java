// Replacement for the outside com.DatabaseSync library: keeps a local SQLite copy of the tables of a sync server
// (its stand-in is stubs/sync_server.py) and sends the app's own statements back to it.
package com.DatabaseSync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Synchronization {

	private final Context context;
	private final SQLiteDatabase db;
	private final String server;
	private String[] tables;
	private boolean useUrlConnection = true;
	private final ArrayList<String> pending = new ArrayList<String>();

	/** Opens the app's local copy; the server's address is the manifest's meta-data com.DatabaseSync.server. */
	public Synchronization(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("sync.db", Context.MODE_PRIVATE, null);
		try {
			server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.DatabaseSync.server");
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The tables that Synchronize copies, comma separated; with none set, every table of the server. */
	public void setTables(String names) {
		tables = names.split("\\s*,\\s*");
	}

	/** Replaces the local copy of each table with the server's; when a transfer fails the local data stays and it throws. */
	public void Synchronize() {
		try {
			String[] names = tables;
			if (names == null) {
				JSONArray all = new JSONArray(request("tables", null));
				names = new String[all.length()];
				for (int i = 0; i < names.length; i++) names[i] = all.getString(i);
			}
			JSONObject[] copies = new JSONObject[names.length];
			for (int i = 0; i < names.length; i++) {
				copies[i] = new JSONObject(request("tables/" + Uri.encode(names[i]), null));
			}
			db.beginTransaction();
			try {
				for (int i = 0; i < names.length; i++) {
					String table = "\"" + names[i].replace("\"", "\"\"") + "\"";
					db.execSQL("DROP TABLE IF EXISTS " + table);
					db.execSQL(copies[i].getString("schema"));
					JSONArray rows = copies[i].getJSONArray("rows");
					for (int r = 0; r < rows.length(); r++) {
						JSONArray row = rows.getJSONArray(r);
						Object[] values = new Object[row.length()];
						StringBuilder marks = new StringBuilder();
						for (int c = 0; c < values.length; c++) {
							values[c] = row.isNull(c) ? null : row.get(c);
							marks.append(c == 0 ? "?" : ",?");
						}
						db.execSQL("INSERT INTO " + table + " VALUES (" + marks + ")", values);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Synchronize failed, the local data stays", e);
		}
	}

	/**
	 * 0 with no connected network, else 1 on Wi-Fi and 2 on another network. While the URL connection check is on,
	 * 0 also when the server does not answer.
	 */
	public int getStatusConnection() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) return 0;
		if (useUrlConnection) {
			try {
				request("", null);
			} catch (Exception e) {
				return 0;
			}
		}
		return network.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** Turns the server check of getStatusConnection on (the default) or off. */
	public void UseUrlConnection(boolean use) {
		useUrlConnection = use;
	}

	/** Runs a query on the local copy: each row a list of its columns as strings; null when the query fails. */
	public ArrayList<ArrayList<String>> ExecuteSelect(String sql, String[] args) {
		try {
			Cursor cursor = db.rawQuery(sql, args);
			try {
				ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
				while (cursor.moveToNext()) {
					ArrayList<String> row = new ArrayList<String>();
					for (int c = 0; c < cursor.getColumnCount(); c++) row.add(cursor.getString(c));
					rows.add(row);
				}
				return rows;
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.w("Synchronization", "ExecuteSelect failed", e);
			return null;
		}
	}

	/** Runs a statement on the local copy. localOnly 0 also keeps it for the server, to be sent by ApplyChanges. */
	public void ExecuteNonQuery(String sql, int localOnly) {
		db.execSQL(sql);
		if (localOnly == 0) pending.add(sql);
	}

	/** Sends the kept statements to the server, in order; they are dropped once it has applied them. */
	public void ApplyChanges() {
		try {
			request("apply", new JSONArray(pending).toString());
			pending.clear();
		} catch (Exception e) {
			Log.w("Synchronization", "ApplyChanges failed, the statements are kept", e);
		}
	}

	/** One request to the server, on a worker thread that the caller waits for; the answer's body, or an exception. */
	private String request(final String path, final String body) throws Exception {
		final String[] answer = new String[1];
		final Exception[] failure = new Exception[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + path).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(30000);
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/json");
						OutputStream out = connection.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("The sync server answered " + connection.getResponseCode());
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
					in.close();
					answer[0] = data.toString("UTF-8");
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		worker.start();
		worker.join();
		if (failure[0] != null) throw failure[0];
		return answer[0];
	}
}
