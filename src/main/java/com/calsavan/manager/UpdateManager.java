/*
 * Downloads an update APK and hands it to the system installer once its signing certificates match
 * this app's. Constructing the object starts the work: it builds the progress dialog, then an
 * AsyncTask streams the file into the cache directory while publishing percentages. On completion
 * it either launches the installer or shows a toast. The handler, if given, gets an empty message
 * 0 after either outcome, but not when the URL fails to parse, since no task runs then.
 */
package com.calsavan.manager;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.calsavan.longthanh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
	/**
	 * The "longthanh.apk_url" system property overrides the URL; the built-in address is used
	 * otherwise.
	 */
	private static final String APK_URL = System.getProperty("longthanh.apk_url", "http://203.0.113.10:8082/Down/exampletaxi.apk");
	private static final String TAG = UpdateManager.class.getSimpleName();
	
	// Kept in the app's own cache, where no other app can swap it between the signature check and
	// the installer; the installer reads it through the FileProvider in the manifest.
	private final String APK_PATH;
	private ProgressDialog mProgressDialog;

	private Context mContext;
	private Handler mHandler;
	/**
	 * Must be constructed on the main thread, since it creates a dialog and starts an AsyncTask.
	 */
	public UpdateManager(Context _context, Handler _handler) {
		mContext = _context;
		mHandler = _handler;
		APK_PATH = new File(_context.getCacheDir(), "exampletaxi.apk").getPath();
		
		initDialog();
		downloadApk();
	}
	
	private void initDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.alert_title);
		mProgressDialog.setMessage(mContext.getString(R.string.loading_update_body));
		mProgressDialog.setIcon(R.drawable.ic_file_download);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
	}

	private void downloadApk() {
		try {
			DownloadTask task = new DownloadTask();
			task.execute(new URL[] { new URL(APK_URL) });
		} catch (MalformedURLException e) {
			Log.e(TAG, "downloadApk : " + e.getMessage());
		}
	}

	/**
	 * Compares certificate sets, so their order does not matter. An unreadable archive, or an
	 * empty list on either side, counts as a mismatch.
	 */
	private boolean isSignedLikeThisApp() {
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(APK_PATH, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "isSignedLikeThisApp : " + e.getMessage());
			return false;
		}
	}

	private void installApk() {
		if (!isSignedLikeThisApp()) {
			Log.e(TAG, "installApk : signature mismatch");
			failedApk();
			return;
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		// The content URI comes from the FileProvider authority made of the package name plus
		// ".fileprovider", and the read grant lets the installer open the file.
		i.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(APK_PATH)), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		PendingIntent sender = PendingIntent.getActivity(mContext, 0, i, 0);

		try {
			sender.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(TAG, "installApk : " + e.getMessage());
		}
	}

	private void failedApk() {
		Toast.makeText(mContext, R.string.loading_update_body, Toast.LENGTH_LONG).show();
	}

	private class DownloadTask extends AsyncTask<URL, Integer, Integer> {
		@Override
		public void onPreExecute() {
			mProgressDialog.show();
		}


		@Override
		public Integer doInBackground(URL... urls) {
			int nTotalSize = 0;
			HttpURLConnection con = null;
			FileOutputStream fos = null;
			try {
				if (urls.length == 0) {
					return 0;
				}

				con = (HttpURLConnection) urls[0].openConnection();
				con.setDoOutput(false);
				con.connect();

				fos = new FileOutputStream(new File(APK_PATH));
				InputStream is = con.getInputStream();
				nTotalSize = con.getContentLength();

				int bufLen, nDownloadSize = 0;
				byte[] buf = new byte[8192];

				while ((bufLen = is.read(buf)) != -1) {
					// The percentage uses a long product because 30,000,000 bytes times 100 would
					// overflow int; 4,096 of 16,384 bytes publishes 25.
					nDownloadSize += bufLen;
					// A server that sends no length (-1) gets no progress, only the download.
					if (nTotalSize > 0) publishProgress((int) ((nDownloadSize * 100L) / nTotalSize));
					fos.write(buf, 0, bufLen);
				}
				fos.close();
				nTotalSize = nDownloadSize;
			} catch (Exception e) {
				Log.e(TAG, "AutoUpdateTask : " + e.getMessage());
				// A download cut short is a failure, whatever length the server announced.
				nTotalSize = 0;
			} finally {
				// On a failure too, the file is closed, and the connection with its stream.
				try { if (fos != null) fos.close(); } catch (IOException e) { }
				if (con != null) con.disconnect();
			}

			return nTotalSize;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
			// Runs on the main thread with the latest percentage, from 0 to 100 to match setMax.
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		public void onPostExecute(Integer result) {
			mProgressDialog.dismiss();

			boolean bOk = result > 0;
			if (bOk) {
				installApk();
			} else {
				failedApk();
			}

			if(mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}
		}
	}
}
