/*
 * Handles a broadcast by first clearing the notification with id 1001 and then opening a URI
 * carried in the extras. The URI string and an intent action are wrapped in a one-shot
 * PendingIntent that is sent at once. A broadcast without extras still clears the notification but
 * launches nothing.
 */
package com.pririra.launcher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import lib.core.util.LogUtil;

import ocs.KeyDecoder;
import ocs.NameDecoder;

public class NotificationReceiver extends BroadcastReceiver {

    private final static String logTag = KeyDecoder.decode("");

    @Override
    public void onReceive(Context context, Intent intent) {

        LogUtil.log(KeyDecoder.decode(""), NameDecoder.decode("") + context.getPackageName());
        // The notification is cleared before the extras check, so even an empty broadcast removes
        // it.
        cancelNotification(context);

        Bundle extras = intent.getExtras();
        if (extras == null) return;

        Uri uri = Uri.parse(extras.getString(KeyDecoder.decode("")));
        // With FLAG_ONE_SHOT the PendingIntent can be sent only once. Request code 0 makes every
        // call share the same PendingIntent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(NameDecoder.decode(""), uri), PendingIntent.FLAG_ONE_SHOT);
        if (pendingIntent == null) return;

        try {
            // A CanceledException is swallowed, so a failed launch ends the receiver quietly.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {

        }
    }

    private void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NameDecoder.decode(""));
        mNotificationManager.cancel(1001);
    }
}
