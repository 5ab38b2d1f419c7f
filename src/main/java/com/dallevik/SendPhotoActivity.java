/*
 * Finds the photo files the database still lists as unsent and uploads them one by one on a
 * background thread. It uses either one FTP session for the whole run or one HTTP multipart POST
 * per file, and flags a file sent only after its upload reports success. collect builds the Job
 * list from the photos table and from the four photo slots of each check-list group row. start
 * runs the upload loop, and markSent maps a Job's kind back to the matching update call. The busy
 * flag is set on the UI thread before the worker starts and cleared on it at the end, so a second
 * press cannot start an overlapping run.
 */
package com.dallevik;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Uploads the photo files not sent yet: today's photos (photos.is_file_send) and the check-list
 * photos (doc_newcheck_grp.is_send1..4), to /<ca_num>/<yyyy>/<mm>/<dd>/ on the FTP server, or by
 * HTTP POST to /get/sendphoto.php, and marks each uploaded file sent.
 */
public class SendPhotoActivity extends Activity {

	/**
	 * Opened in onCreate and closed in onDestroy; collect and markSent use it from the UI thread
	 * and from the worker thread.
	 */
	DBHelper helper = null;
	ProgressBar progress = null;
	TextView info = null;
	/**
	 * True from the start of an upload run until its final UI-thread callback; start returns at
	 * once while it is set.
	 */
	boolean busy = false;
	/**
	 * Created anew by each ftpConnect and used by ftpUpload and ftpDisconnect within the same
	 * worker run.
	 */
	FTPClient mFTPClient = null;

	/** One file to upload; kind 0 is a photos row, 1..4 the slot of a doc_newcheck_grp row. */
	static class Job {
		/**
		 * file is the local absolute path, dir the remote folder built by dateDir, name the remote
		 * file name, and id the database row that markSent updates.
		 */
		String file, dir, name;
		int kind, id;

		Job(String file, String dir, String name, int kind, int id) {
			this.file = file;
			this.dir = dir;
			this.name = name;
			this.kind = kind;
			this.id = id;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the views inflated
		// below use it.
		if (EsaleActivity.shp.getBoolean("black_style", false)) {
			setTheme(android.R.style.Theme_Black);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_photo);
		setTitle("Отправка фото");

		helper = new DBHelper(this);
		progress = (ProgressBar) findViewById(R.id.progress_1);
		info = (TextView) findViewById(R.id.main_gps_status);
		// collect runs here only to show the count; start collects again, so files added or
		// removed after opening are counted only by the next run.
		info.setText("К отправке " + Integer.toString(collect().size()));

		((Button) findViewById(R.id.send_photo_send)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// false selects FTP to the host taken from getServer.
				start(false);
			}
		});
		((Button) findViewById(R.id.send_photo_send_internet)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// true selects one HTTP POST per file to getServer's address.
				start(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		helper.close();
		super.onDestroy();
	}

	/**
	 * is_tsm chooses company_ip over server_id; the value may carry a port or path, which the FTP
	 * branch strips and the HTTP branch keeps in the URL.
	 */
	private String getServer() {
		if (EsaleActivity.is_tsm == false) {
			return EsaleActivity.server_id;
		} else {
			return EsaleActivity.company_ip;
		}
	}

	/**
	 * d must hold at least 8 characters in yyyyMMdd form, or substring throws; characters 0-3
	 * become the year folder, 4-5 the month and 6-7 the day, all under ca_num.
	 */
	private String dateDir(String d) {
		return "/" + EsaleActivity.ca_num + "/" + d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6, 8);
	}

	/**
	 * Builds a fresh list on each call by reading both unsent sources; it only reads the database.
	 */
	private ArrayList<Job> collect() {
		ArrayList<Job> jobs = new ArrayList<Job>();
		// a missing local file (or a content:// uri) is skipped
		Cursor c = helper.getPhotoListFileNotSent();
		// On an empty cursor moveToFirst fails and isAfterLast is true, so the body never runs;
		// column 0 is the photos row id later passed to markSent.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			File f = new File(helper.getPhotoListUri(c));
			if (f.exists())
				jobs.add(new Job(f.getAbsolutePath(), dateDir(helper.getPhotoListDate(c)), f.getName(), 0, c.getInt(0)));
		}
		c.close();

		// the check-list screen keeps only "_mini.jpg" once it has scaled a photo
		c = helper.getNewCheck_GrpNotSent();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			// Index k of both arrays is slot k+1 of the row.
			String[] uri = { helper.getNewCheck_GrpUri1(c), helper.getNewCheck_GrpUri2(c), helper.getNewCheck_GrpUri3(c), helper.getNewCheck_GrpUri4(c) };
			int[] sent = { helper.getNewCheck_GrpIsSent1(c), helper.getNewCheck_GrpIsSent2(c), helper.getNewCheck_GrpIsSent3(c), helper.getNewCheck_GrpIsSent4(c) };
			for (int k = 0; k < 4; k++) {
				// An empty uri means the slot holds no photo; a non-zero flag means it was already
				// uploaded.
				if (uri[k].equals("") || sent[k] != 0)
					continue;
				// Prefers the scaled copy, so "a.jpg" is looked up as "a_mini.jpg" first, and the
				// original path is used only when no scaled copy exists.
				File f = new File(uri[k].replace(".jpg", "_mini.jpg"));
				if (!f.exists())
					f = new File(uri[k]);
				// The remote name is slot and row id, so slot 3 of row 42 is sent as "3-42.jpg"
				// with kind 3; the row's integer date goes through dateDir.
				if (f.exists())
					jobs.add(new Job(f.getAbsolutePath(), dateDir(Integer.toString(helper.getNewCheck_GrpDate(c))),
							Integer.toString(k + 1) + "-" + Integer.toString(helper.getNewCheck_GrpId(c)) + ".jpg", k + 1, helper.getNewCheck_GrpId(c)));
			}
		}
		c.close();
		return jobs;
	}

	/**
	 * Kind 0 flags the photos row and kinds 1 to 4 set the matching slot flag to 1; collect only
	 * produces kinds 0 to 4.
	 */
	private void markSent(Job j) {
		if (j.kind == 0)
			helper.updatePhotoFileSent(j.id);
		else if (j.kind == 1)
			helper.updateNewCheck_GrpPhotoSend1(j.id, 1);
		else if (j.kind == 2)
			helper.updateNewCheck_GrpPhotoSend2(j.id, 1);
		else if (j.kind == 3)
			helper.updateNewCheck_GrpPhotoSend3(j.id, 1);
		else
			helper.updateNewCheck_GrpPhotoSend4(j.id, 1);
	}

	private void start(final boolean internet) {
		if (busy)
			return;
		// Collects again at press time so the run reflects the database now.
		final ArrayList<Job> jobs = collect();
		if (jobs.size() == 0) {
			Toast.makeText(this, "Нет фото снимков для отправки.", Toast.LENGTH_LONG).show();
			return;
		}
		// Set only after the empty check, so a press with nothing to send leaves busy false.
		busy = true;
		// Progress advances by one per job, failed uploads included, so it always ends at the job
		// count.
		progress.setMax(jobs.size());
		progress.setProgress(0);

		new Thread(new Runnable() {
			public void run() {
				int sent = 0;
				// HTTP needs no session, so it starts as connected; for FTP the login result
				// replaces it.
				boolean connected = internet;
				if (!internet) {
					String host = getServer();
					// Strips the path first and then the port, so "srv:8080/x" becomes "srv".
					if (host.indexOf("/") >= 0)
						host = host.substring(0, host.indexOf("/"));
					if (host.indexOf(":") >= 0)
						host = host.substring(0, host.indexOf(":"));
					// FTP always uses port 21, whatever port the server value carried; the
					// credentials come from shared preferences with fallback defaults.
					connected = ftpConnect(host, EsaleActivity.shp.getString("ftp_user", "user"), EsaleActivity.shp.getString("ftp_psw", "psw"), 21);
				}
				// When the FTP connect failed, the loop never runs and every job stays unsent.
				for (int i = 0; connected && i < jobs.size(); i++) {
					Job j = jobs.get(i);
					// A failed upload is neither marked nor counted, so it stays unsent and the
					// next collect picks it up again.
					if (internet ? httpUpload(j) : ftpUpload(j)) {
						markSent(j);
						sent++;
					}
					// msg and pos are copied into finals because the Runnable runs later on the UI
					// thread, after i and sent may have moved on.
					final String msg = "Отправлено " + Integer.toString(sent) + " из " + Integer.toString(jobs.size());
					final int pos = i + 1;
					runOnUiThread(new Runnable() {
						public void run() {
							progress.setProgress(pos);
							info.setText(msg);
						}
					});
				}
				// Disconnects only when a session was opened.
				if (!internet && connected)
					ftpDisconnect();

				// Only a failed FTP connect yields the no-connection text; HTTP failures show as a
				// lower count, such as 2 of 5.
				final String msg = connected ? "Отправлено " + Integer.toString(sent) + " из " + Integer.toString(jobs.size())
						: "Нет связи с FTP сервером";
				runOnUiThread(new Runnable() {
					public void run() {
						info.setText(msg);
						Toast.makeText(SendPhotoActivity.this, msg, Toast.LENGTH_LONG).show();
						// Cleared last, on the UI thread, so a new run can start only after the
						// final message.
						busy = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Uses a 10-second default timeout and returns false on a non-positive greeting or any
	 * exception; binary type and passive mode are set after login so the JPEG bytes pass
	 * unchanged.
	 */
	public boolean ftpConnect(String host, String username, String password, int port) {
		try {
			mFTPClient = new FTPClient();
			mFTPClient.setDefaultTimeout(10000);
			mFTPClient.connect(host, port);
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
				boolean status = mFTPClient.login(username, password);
				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				mFTPClient.enterLocalPassiveMode();
				return status;
			}
		} catch (Exception e) {
			Log.e("FTP", "Error: could not connect to host " + host + "   " + e.getMessage());
		}
		return false;
	}

	/**
	 * Logs out, then closes the socket; failures are only logged.
	 */
	public void ftpDisconnect() {
		try {
			mFTPClient.logout();
			mFTPClient.disconnect();
		} catch (Exception e) {
			Log.d("FTP", "Error occurred while disconnecting from ftp server.");
		}
	}

	/** Makes each folder of j.dir (an existing one just fails), then stores the file there. */
	public boolean ftpUpload(Job j) {
		boolean status = false;
		try {
			String path = "";
			// substring(1) drops the leading slash so split yields no empty first segment;
			// "/7/y/m/d" creates /7, /7/y, /7/y/m, then /7/y/m/d, each parent before its child.
			for (String seg : j.dir.substring(1).split("/")) {
				path = path + "/" + seg;
				mFTPClient.makeDirectory(path);
			}
			FileInputStream srcFileStream = new FileInputStream(j.file);
			// status stays false if storeFile fails or any earlier step throws.
			status = mFTPClient.storeFile(j.dir + "/" + j.name, srcFileStream);
			srcFileStream.close();
		} catch (Exception e) {
			Log.d("FTP", "upload failed");
		}
		return status;
	}

	/** multipart/form-data with the file in field "file" under its remote name; the reply "OK" means stored. */
	public boolean httpUpload(Job j) {
		try {
			String boundary = "----esale" + Long.toString(System.currentTimeMillis());
			// The server value is used as given, port and path included, with base_id and the hash
			// code in the query.
			URL url = new URL("http://" + getServer() + "/get/sendphoto.php?base_id=" + EsaleActivity.ca_num + "&" + EsaleActivity.getHasCode());
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 5 seconds to connect and 20 seconds per read, so a stalled upload fails instead of
			// holding the worker.
			con.setConnectTimeout(5000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			// One form part: a header naming the file, then the raw bytes, then the closing
			// delimiter "--boundary--".
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + j.name
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(j.file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, which ends the copy.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// Any status other than 200 fails without reading the body.
			if (con.getResponseCode() != 200)
				return false;
			InputStream is = con.getInputStream();
			String reply = "";
			while ((n = is.read(buf)) > 0)
				reply = reply + new String(buf, 0, n, "UTF-8");
			is.close();
			con.disconnect();
			// Only a trimmed body of exactly "OK" counts as stored; any other reply leaves the
			// file unsent.
			return reply.trim().equals("OK");
		} catch (Exception e) {
			Log.d("HTTP", "upload failed " + e.getMessage());
		}
		return false;
	}
}
