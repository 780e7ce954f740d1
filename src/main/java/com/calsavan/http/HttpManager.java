/*
 * Single entry point for server requests. send builds the URL with SendManager and runs it in a
 * TaskManager. The reply comes back through the handler, which maps msg.what back to a Procedure
 * and passes the body to ReceiveManager.recv.
 */
package com.calsavan.http;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.net.URL;

@SuppressLint("HandlerLeak")
public class HttpManager {
	// instance
	private static HttpManager instance = null;
	public static HttpManager getInstance() {
		if(instance == null) {
			instance = new HttpManager();
			instance.init();
		}
		return instance;
		
	}
	private ReceiveManager receive;
	private SendManager    send;
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
	 * that thread must have one, and replies are handled there.
	 */
	private Handler        handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Procedure proc = Procedure.values()[msg.what];
			receive.recv(proc, (String)msg.obj);
		}
	};
	
	private void init() {
		receive = ReceiveManager.getInstance();
		send    = SendManager.getInstance();
	}

	public URL get(Procedure proc, String ...data) {
		return send.get(proc, data);
	}

	public void send(Procedure proc) {
		URL url = get(proc);
		exec(proc, false, url);
	}
	
	public void send(Procedure proc, boolean loop, String ...data) {
		URL url = get(proc, data);
		exec(proc, loop, url);
		return;
	}
	
	public void send(Procedure proc, URL ...url) {
		exec(proc, false, url);
	}
	
	private void exec(Procedure proc, boolean loop, URL ...url) {
		TaskManager task = new TaskManager(proc, loop, handler);
		task.execute(url);
	}
}
