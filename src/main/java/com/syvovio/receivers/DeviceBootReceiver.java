/*
 * Broadcast receiver that calls Helper.startDownload with its context on every broadcast delivered
 * to it. It does not look at the intent's action.
 */
package com.syvovio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvovio.utils.Helper;

public class DeviceBootReceiver extends BroadcastReceiver {

    public DeviceBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Helper.startDownload(context);
    }

}
