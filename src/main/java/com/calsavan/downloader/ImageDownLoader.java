/*
 * Loads bitmaps from URLs into ImageViews and into the two logos that DataManager keeps, through
 * one shared instance. download checks an in-memory map keyed by URL. A hit is applied at once. A
 * miss starts a DownloaderTask, which fetches and decodes on a background thread and applies the
 * result on the main thread. Either way the optional Handler gets empty message 0 when the work
 * ends, even if nothing was loaded.
 */
package com.calsavan.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calsavan.manager.DataManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ImageDownLoader {
	private DataManager m_data_mgr = DataManager.getInstance();
	/**
	 * Lookups and inserts lock on the map itself. Entries are added only by a finished task that
	 * had a view, and each holds the bitmap as scaled for that view.
	 */
	HashMap<String, Bitmap> mMapBitmap = new HashMap<String, Bitmap>();

	private static ImageDownLoader mThis = null;
	/**
	 * Created on the first call and shared afterwards, so every caller sees one cache.
	 */
	public static ImageDownLoader getInstance() {
		if(mThis == null){
			mThis = new ImageDownLoader();
		}
		return mThis;
	}
	
	/**
	 * url must not be null, since equals is called on it. An empty url skips both the cache and
	 * the network and only notifies the handler.
	 */
	public void download(String url, ImageView view, Bitmap bit, FrameLayout parent, Handler handler, int type) {
		if(url.equals("")){
			if(handler!=null){
				handler.sendEmptyMessage(0);
			}
		}else{
			Bitmap bitmap = getCacheBitmap(url);
			if (bitmap == null) {
				downloadBitmap(url, view, bit, parent,handler,type);
			} else {
				if(view!=null){
					view.setImageBitmap(bitmap);
				}
				// As in the task, the logo is stored only when a handler is given.
				if(handler!=null){
					if(bitmap!=null){
						setLogo(bitmap, type);
					}
					handler.sendEmptyMessage(0);
				}
				if(parent!=null){
					parent.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	// Type 1 is the small logo and type 2 the big one that DataManager keeps.
	private void setLogo(Bitmap bitmap, int type) {
		if (type == 1) {
			m_data_mgr.m_logo_s = bitmap;
		} else if (type == 2) {
			m_data_mgr.m_logo_b = bitmap;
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
	
	private void downloadBitmap(String url, ImageView view, Bitmap bit, FrameLayout parent, Handler handler, int type) {
		try {
			DownloaderTask task = new DownloaderTask(url, view, bit, parent, handler, type);
			task.execute(new URL(url));
		} catch (MalformedURLException e) {
			// As for an empty URL, the handler is told that nothing came.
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
		ImageView mImageView;
		FrameLayout mLayout;
		Handler mHandler;
		int mType;
		
		public DownloaderTask(String url, ImageView view, Bitmap bit, FrameLayout parent, Handler handler, int type) {
			mUrl = url;
			mImageView = view;
			mLayout = parent;
			mHandler = handler;
			mType = type;
		}
		
		/**
		 * Any failure in connecting, reading or decoding gives null, which onPostExecute reports
		 * only to the handler, if one is set. inSampleSize 1 decodes at full size.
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

		@Override
		protected void onPostExecute(Bitmap result) {
			// Example: a 400 by 300 download into a 120 by 80 view is scaled, cached and shown at
			// 120 by 80.
			if (mImageView != null && result != null) {
				// A view not laid out yet has no size to scale to, and takes the picture as it is.
				Bitmap scaled = mImageView.getWidth() > 0 && mImageView.getHeight() > 0
						? Bitmap.createScaledBitmap(result, mImageView.getWidth(),mImageView.getHeight(), true) : result;
				addCache(mUrl, scaled);
				mImageView.setImageBitmap(scaled);
				if(mLayout!=null){
					mLayout.setVisibility(View.VISIBLE);
				}
				if(mHandler!=null){
					setLogo(scaled, mType);
					mHandler.sendEmptyMessage(0);
				}
			} else if (mHandler != null && result != null) {
                // Without a view nothing is cached. The small logo is kept as downloaded, and the
                // big one is forced to 300 by 250 whatever its shape.
                if (mType == 1) {
                    m_data_mgr.m_logo_s = result;
                } else if (mType == 2) {
                    Bitmap scaled = Bitmap.createScaledBitmap(result, 300, 250,true);
                    m_data_mgr.m_logo_b = scaled;
                }
                mHandler.sendEmptyMessage(0);
			} else if (mHandler != null) {
				// The download failed: the handler is told all the same, as for an empty URL.
				mHandler.sendEmptyMessage(0);
			}
		}
	}
	
}
