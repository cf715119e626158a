/*
 * Receives system broadcasts and, for airplane-mode or connectivity-change actions, relays them as
 * the app's own internet-status broadcast through SyrivanBroadcastReceiver. All other actions are
 * ignored.
 */
package com.syrivan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrivan.services.SyrivanBroadcastReceiver;

public class ConnectivityReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("intent.getAction(): ").append(intent.getAction());
        // Matches by substring, so any action whose name contains either string passes.
        if ((intent.getAction().intern().contains("android.intent.action.AIRPLANE_MODE")) || (intent.getAction().contains("android.net.conn.CONNECTIVITY_CHANGE"))) {

            SyrivanBroadcastReceiver network = SyrivanBroadcastReceiver.getInstance(context);
            Intent internetStatusIntent = new Intent();
            internetStatusIntent.setAction(SyrivanBroadcastReceiver.actionConnect);
            // The extras tag the relay as an internet-status event with internet type 0; no
            // connection state is attached.
            internetStatusIntent.putExtra(SyrivanBroadcastReceiver.typeBroadcastKey, SyrivanBroadcastReceiver.statusInternetTypeKey);
            internetStatusIntent.putExtra(SyrivanBroadcastReceiver.typeInternetKey, 0);
            // Sent through the singleton's stored context rather than the context passed to
            // onReceive.
            network.context.sendBroadcast(internetStatusIntent);
        }
    }
}
