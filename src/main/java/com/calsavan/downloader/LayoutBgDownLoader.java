/*
 * Loads a bitmap from a URL and either sets it as a LinearLayout background or keeps a 50 by 50
 * copy in DataManager as the loading background, through one shared instance. download applies a
 * cached bitmap at once or starts a DownloaderTask, whose onPostExecute does the work on the main
 * thread. The optional FrameLayout is shown with a layout's new background. The optional Handler
 * gets empty message 0 when the work ends, including when the URL is malformed or the download
 * fails.
 */
package com.calsavan.downloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calsavan.manager.DataManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class LayoutBgDownLoader {
	private DataManager m_data_mgr = DataManager.getInstance();
	HashMap<String, Bitmap> mMapBitmap = new HashMap<String, Bitmap>();

	private static LayoutBgDownLoader mThis = null;
	/**
	 * Created on the first call and shared afterwards, so all callers see one cache.
	 */
	public static LayoutBgDownLoader getInstance() {
		if(mThis == null){
			mThis = new LayoutBgDownLoader();
		}
		return mThis;
	}
	
	/**
	 * setBackground needs API level 16, and the annotation only silences lint's check for it.
	 */
	@SuppressLint("NewApi")
	public void download(String url, LinearLayout view, Bitmap bit, FrameLayout parent, Handler handler) {
			Bitmap bitmap = getCacheBitmap(url);
			if (bitmap == null) {
				downloadBitmap(url, view, bit, parent,handler);
			} else {
				if(view!=null){
					BitmapDrawable bmpObj = new BitmapDrawable(bitmap);
					view.setBackground(bmpObj);
				}
				// On a cache hit, the loading background takes whatever the map holds. That may be
				// the full-size picture cached by a handler-only download rather than a 50 by 50
				// copy.
				if(handler!=null){
					if(bitmap!=null){
						m_data_mgr.m_loading_bg = bitmap;
					}
					handler.sendEmptyMessage(0);
				}
				if(parent!=null){
					parent.setVisibility(View.VISIBLE);
				}
			}
	}
	
	public void onRemoveBitmap() {
		mMapBitmap.clear();
	}
	
	private Bitmap getCacheBitmap(String url) {
		synchronized(mMapBitmap) {
			return mMapBitmap.get(url);
 		}
	}
	
	private void addCache(String url, Bitmap bitmap) {
		if(bitmap != null) {
			synchronized(mMapBitmap) {
				mMapBitmap.put(url, bitmap);
			}
		}
	}
	
	private void downloadBitmap(String url, LinearLayout view, Bitmap bit, FrameLayout parent, Handler handler) {
		try {
			DownloaderTask task = new DownloaderTask(url, view, bit, parent, handler);
			task.execute(new URL(url));
		} catch (MalformedURLException e) {
			// An empty or malformed URL brings nothing, and the handler is told so.
			if(handler!=null){
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	private class DownloaderTask extends AsyncTask<URL, Integer, Bitmap> {

		/**
		 * Ten seconds to connect; no read timeout is set.
		 */
		private static final int CONNECT_TIMEOUT = 10000;

		String mUrl;
		LinearLayout mView;
		FrameLayout mLayout;
		Handler mHandler;
		int mType;
		
		public DownloaderTask(String url, LinearLayout view, Bitmap bit, FrameLayout parent, Handler handler) {
			mUrl = url;
			mView = view;
			mLayout = parent;
			mHandler = handler;
		}
		
		/**
		 * Any failure in connecting, reading or decoding gives null, and onPostExecute then only
		 * notifies the handler.
		 */
		@Override
		protected Bitmap doInBackground(URL... params) {
			Bitmap bitmap = null;
			InputStream is = null;
			HttpURLConnection http = null;
			BufferedInputStream bis = null;
			
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				options.inPurgeable = true;
				options.inDither = true;
				
				URL url = params[0];
				http = (HttpURLConnection)url.openConnection();
				http.setConnectTimeout(CONNECT_TIMEOUT);
				http.connect();
				is = http.getInputStream();
				bis = new BufferedInputStream(is);
				bitmap = BitmapFactory.decodeStream(bis, null, options);
			} catch(Exception e) {
			} finally {
				if(http!=null){
					http.disconnect();
				}
			}
			return bitmap;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Bitmap result) {
			// Only this branch scales to the layout and caches the scaled bitmap, and it leaves
			// m_loading_bg alone. Example: a 720 by 300 layout gets and caches a 720 by 300
			// bitmap.
			if (mView != null && result != null) {
				// A layout not measured yet has no size to scale to, and takes the picture as it is.
				Bitmap scaled = mView.getWidth() > 0 && mView.getHeight() > 0
						? Bitmap.createScaledBitmap(result, mView.getWidth(),mView.getHeight(), true) : result;
				addCache(mUrl, scaled);
				BitmapDrawable bmpObj = new BitmapDrawable(scaled);
				mView.setBackground(bmpObj);
				if(mLayout!=null){
					mLayout.setVisibility(View.VISIBLE);
				}
				if(mHandler!=null){
					mHandler.sendEmptyMessage(0);
				}
			} else if (mHandler != null && result != null) {
				// DataManager gets a 50 by 50 copy whatever the source's shape.
				Bitmap scaled = Bitmap.createScaledBitmap(result, 50, 50,true);
				// The cache keeps the whole picture, since a layout may ask for this URL later.
				addCache(mUrl, result);
				m_data_mgr.m_loading_bg = scaled;
                mHandler.sendEmptyMessage(0);
			} else if (mHandler != null) {
				// The download failed: the handler is told all the same.
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
}
