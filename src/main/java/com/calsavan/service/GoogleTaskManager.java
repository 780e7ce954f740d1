package com.calsavan.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calsavan.http.Procedure;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the body of each given URL in turn on a background thread and hands the last body to a
 * Handler on the main thread. If any request fails, the whole set is tried again after a pause.
 * When the retries run out, an empty string is delivered instead. The delivered Message's what
 * field is the Procedure ordinal, so one Handler can tell events apart.
 */
public class GoogleTaskManager extends AsyncTask<URL, Integer, String> {
    private static final String TAG = GoogleTaskManager.class.getSimpleName();

    private static final int TIMEOUT_CONNECT = 10000;
    private static final int TIMEOUT_READ = 5000;
    /**
     * A failing request is tried up to 11 times (one try plus 10 retries), with a 2000 ms sleep
     * after every failure, so a URL that always fails holds this task for about 22 s of sleeps
     * plus timeouts.
     */
    private static final int RECONNECT_COUNT = 10;
    private static final int RECONNECT_SLEEP = 2000;
    private static final String CHARSET_NAME = "UTF-8";

    Handler mHandler;
    Handler mProgress;
    Procedure mEvent;
    
    public GoogleTaskManager(Procedure event, Handler handler) {
    	mEvent = event;
    	mHandler = handler;
    }
    
    public GoogleTaskManager(Procedure event, Handler handler, Handler progress) {
    	mEvent = event;
        mHandler = handler;
        mProgress = progress;
    }

    @Override
    protected String doInBackground(URL... params) {
        // Counts failed passes; it is checked only in the catch block.
        int counter = 0;
        String value = "";
        URL url = null;
        HttpURLConnection hc = null;
        int progress = 0;

        // Retry the whole request set until it succeeds or the retry limit is reached
        while (true) {
            try {
                log("Event => " + mEvent.name());

                // Every pass, including a retry, starts again at the first URL. Because value is
                // overwritten for each URL, only the last URL's body is returned.
                for (int i = 0; i < params.length; i++) {
                    url = params[i];

                    hc = (HttpURLConnection) url.openConnection();
                    hc.setDoOutput(false);
                    hc.setConnectTimeout(TIMEOUT_CONNECT);
                    hc.setReadTimeout(TIMEOUT_READ);
                    hc.connect();

                    InputStream is = hc.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is, CHARSET_NAME);
                    BufferedReader br = new BufferedReader(isr);

                    StringBuilder builder = new StringBuilder();
                    int ch;
                    // Reads one UTF-8 decoded char at a time until read() returns -1 at the end of
                    // the stream.
                    while ((ch = br.read()) > -1)
                        builder.append((char) ch);

                    value = builder.toString();

                    br.close();
                    hc.disconnect();
                    progress++;
                    onProgressUpdate(progress, params.length);
                }
            } catch (Exception ex) {
                log("Event => " + mEvent.name() + ", URL => " + url, ex.getCause());
                // The failed connection and its stream are closed before the next attempt.
                if (hc != null) hc.disconnect();

                try {
                    Thread.sleep(RECONNECT_SLEEP);
                } catch (InterruptedException e) {
                }
                
                // Trace: failures 1 to 10 see counter 0 to 9, which is below 10, so the loop
                // retries. Failure 11 sees 10 and falls through.
                if (counter++ < RECONNECT_COUNT) {
                    continue;
                }
                // Any body read by an earlier URL in the failed pass is discarded.
                value = "";
            }
            return value;
        }
    }
    @Override
    protected void onPostExecute(String result) {
        // After exhausted retries the empty string is still sent, so the receiver must cope with a
        // body that is not JSON.
        if (result != null && mHandler != null) {
            log("Post Execute Message.");

            Message msg = mHandler.obtainMessage(mEvent.ordinal());
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }

    private void log(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
