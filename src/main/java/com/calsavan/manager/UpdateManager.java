package com.calsavan.manager;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.calsavan.longthanh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateManager {
	private static final String APK_URL = System.getProperty("longthanh.apk_url", "http://203.0.113.10:8082/Down/exampletaxi.apk");
	private static final String TAG = UpdateManager.class.getSimpleName();
	
	private static final String APK_PATH = Environment.getExternalStorageDirectory() + "/exampletaxi.apk";
	private ProgressDialog mProgressDialog;

	private Context mContext;
	private Handler mHandler;
	public UpdateManager(Context _Context, Handler _Handler) {
		mContext = _Context;
		mHandler = _Handler;
		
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
			DownlaodTask task = new DownlaodTask();
			task.execute(new URL[] { new URL(APK_URL) });
		} catch (MalformedURLException e) {
			Log.e(TAG, "downloadApk : " + e.getMessage());
		}
	}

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
		i.setDataAndType(Uri.fromFile(new File(APK_PATH)), "application/vnd.android.package-archive");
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

	private class DownlaodTask extends AsyncTask<URL, Integer, Integer> {
		@Override
		public void onPreExecute() {
			mProgressDialog.show();
		}


		@Override
		public Integer doInBackground(URL... urls) {
			int nTotalSize = 0;
			try {
				if (urls.length == 0) {
					return 0;
				}

				HttpURLConnection con = (HttpURLConnection) urls[0].openConnection();
				con.setDoOutput(false);
				con.connect();

				FileOutputStream fos = new FileOutputStream(new File(APK_PATH));
				InputStream is = con.getInputStream();
				nTotalSize = con.getContentLength();

				int bufLen, nDownloadSize = 0;
				byte[] buf = new byte[nTotalSize];

				while ((bufLen = is.read(buf)) != -1) {
					nDownloadSize += bufLen;
					publishProgress((nDownloadSize * 100) / nTotalSize);
					fos.write(buf, 0, bufLen);
				}
				fos.close();
			} catch (Exception e) {
				Log.e(TAG, "AutoUpdateTask : " + e.getMessage());
			}

			return nTotalSize;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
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
