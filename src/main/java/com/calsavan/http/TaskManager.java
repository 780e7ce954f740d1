/*
 * Fetches reply bodies on a background thread and posts the text to a Handler, with msg.what set
 * to the procedure's ordinal. Failed requests are retried after a two-second pause unless repeat
 * is set. After the last failure an empty string is posted.
 */
package com.calsavan.http;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskManager extends AsyncTask<URL, Integer, String> {
  /**
   * Four seconds each to connect and to read.
   */
  private static final int TIMEOUT_READ = 4000;
  private static final int TIMEOUT_CONNECT = 4000;
  private static final String CHARSET_NAME = "UTF-8";
  private static final int RECONNECT_SLEEP = 2000;
  private static final int RECONNECT_COUNT = 10;
  private Handler post;
  private Procedure proc;
  private boolean repeat;

  public TaskManager(Procedure proc, boolean repeat, Handler post) {
    this.proc = proc;
    this.post = post;
    this.repeat = repeat;
  }

  @Override
  protected String doInBackground(URL... urls) {
    String line = "";
    String retval = "";
    int retry = 0;
    InputStream is = null;
    HttpURLConnection http = null;
    InputStreamReader isr = null;
    BufferedReader br = null;
    while (true) {
      try {
        // With several URLs, each is fetched in turn and only the last body is kept. Null URLs are
        // skipped, so an array holding only nulls yields an empty string.
        for (URL url : urls) {
          if (url == null) {
            continue;
          }
          http = (HttpURLConnection) url.openConnection();
          http.setConnectTimeout(TIMEOUT_CONNECT);
          http.setReadTimeout(TIMEOUT_READ);
          http.connect();
          is = http.getInputStream();
          isr = new InputStreamReader(is, CHARSET_NAME);
          br = new BufferedReader(isr);
          StringBuffer sb = new StringBuffer();
          // readLine drops line breaks, so a body with the two lines "[" and "]" becomes "[]".
          while ((line = br.readLine()) != null) {
            sb.append(line);
          }
          retval = sb.toString();
          br.close(); // http close
          isr.close();
          is.close();
          http.disconnect();
        }
      } catch (Exception e) {
        // The failed connection and its stream are closed before the next attempt.
        if (http != null) {
          http.disconnect();
        }
        try {
          Thread.sleep(RECONNECT_SLEEP);
        } catch (InterruptedException ex1) {
        }
        // retry the whole request up to RECONNECT_COUNT times when repeat is not set
        if (repeat == false) {
          // retry runs from 0 to 9 here, giving 10 retries and 11 attempts in all; each retry
          // starts again from the first URL.
          if (retry++ < RECONNECT_COUNT) {
            continue;
          }
        }
        retval = "";
      }
      return retval;
    }
  }

  @Override
  protected void onPostExecute(String result) {
    if (result == null || post == null) {
      return;
    }

    Message msg = new Message();
    msg.what = proc.ordinal();
    msg.obj = result;
    post.sendMessage(msg);
  }
}
