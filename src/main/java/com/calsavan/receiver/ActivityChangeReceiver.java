/*
 * Launches the activity named in a received broadcast: the class comes from the KEY_CLASS
 * serializable extra and the launch flags from KEY_FLAG, which default to 0. The launch intent is
 * wrapped in a PendingIntent and sent, and a cancelled PendingIntent only prints its stack trace.
 */
package com.calsavan.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityChangeReceiver extends BroadcastReceiver {
    public static final String KEY_CLASS = "ActivityClass";
    public static final String KEY_FLAG = "ActivityFlag";

    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null when the intent has no extras, which makes this line throw
        // NullPointerException.
        Class<?> cls = (Class<?>) intent.getExtras().getSerializable(KEY_CLASS);
        int flag = intent.getIntExtra(KEY_FLAG, 0);

        this.startActivity(context, cls, flag);
    }

    private void startActivity(Context context, Class<?> cls, int flag) {
        Intent i = new Intent(context, cls);

        i.setFlags(flag);

        PendingIntent pending = PendingIntent.getActivity(context, 0, i, 0);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
