/*
 * Answers any broadcast it receives by starting MainService. From Android O onward it uses
 * startForegroundService, because plain background service starts are restricted there; older
 * systems use startService.
 */
package com.bririlix.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Restarts MainService when MainService.onTaskRemoved asks for it (and after boot).
 */
public class MainStartup extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MainService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
