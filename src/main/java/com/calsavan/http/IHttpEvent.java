package com.calsavan.http;

import android.os.Message;

/**
 * Receives the replies and events that AppManager.onReceive hands on; msg.what is the ordinal of
 * proc.
 */
public interface IHttpEvent {
	void onReceiveEvent(Message msg, Procedure proc);
}
