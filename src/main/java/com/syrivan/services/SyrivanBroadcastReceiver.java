/*
 * Hands every received intent to one optional listener and sends push broadcasts that listeners
 * can recognise by their extras. getInstance lazily creates a shared instance under a lock, but
 * the constructor is public, so other instances can exist. sendPushBroadcast sends through the
 * stored context an intent with action actionConnect and four string extras whose keys are the
 * constants below. Callers set the public listener field themselves; while it is null, received
 * intents are dropped.
 */
package com.syrivan.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class in charge of receiving broadcast message throughout the application
 * 
 */
public final class SyrivanBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Listener class for receiving background tasks result which required immediate action on UI.
	 * 
	 */
	public interface BroadcastListener {
		public void onBroadcast(Context context, Intent intent);
	}

	private static SyrivanBroadcastReceiver instance;

	/**
	 * Each key upper-cases the prefix and appends a suffix, so this one is
	 * "SYRIVAN_TYPE_BROADCAST".
	 */
	public final static String typeBroadcastKey = "Syrivan".toUpperCase() + "_TYPE_BROADCAST";
	public final static String actionConnect = "Syrivan".toUpperCase() + "_INTENT_ACTION_CONNECT";

	// Subscribe for push notification
	public final static String pushNotificationTypeKey = "Syrivan".toUpperCase() + "_PUSH_NOTIFICATION_TYPE";
	public final static String pushTypeKey  = "Syrivan".toUpperCase() + "_PUSH_TYPE";
	public final static String pushTitleKey = "Syrivan".toUpperCase() + "_PUSH_TITLE";
	public final static String pushMessageKey = "Syrivan".toUpperCase() + "_PUSH_MESSAGE";

	public final static String statusInternetTypeKey = "Syrivan".toUpperCase() + "_STATUS_INTERNET_TYPE";
	public final static String typeInternetKey = "Syrivan".toUpperCase() + "_TYPE_INTERNET";

	private static final Object lock = new Object();
	public BroadcastListener listener;
	public Context context;

	public static SyrivanBroadcastReceiver getInstance(Context context) {
		synchronized (lock) {
			if (instance == null)
				instance = new SyrivanBroadcastReceiver(context.getApplicationContext());
			return instance;
		}
	}

	public SyrivanBroadcastReceiver(Context context) {
		this.listener = null;
		this.context = context;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (this.listener != null)
			this.listener.onBroadcast(context, intent);
	}

	public final void sendPushBroadcast(String typePush, String titlePush, String messagePush) {
		Intent i = new Intent();
		i.setAction(SyrivanBroadcastReceiver.actionConnect);
		// The value under typeBroadcastKey is the pushNotificationTypeKey constant itself, so a
		// listener can tell push broadcasts from other kinds by comparing against it.
		i.putExtra(SyrivanBroadcastReceiver.typeBroadcastKey, pushNotificationTypeKey);
		i.putExtra(SyrivanBroadcastReceiver.pushTypeKey, typePush);
		i.putExtra(SyrivanBroadcastReceiver.pushTitleKey, titlePush);
		i.putExtra(SyrivanBroadcastReceiver.pushMessageKey, messagePush);
		this.context.sendBroadcast(i);
	}
}
