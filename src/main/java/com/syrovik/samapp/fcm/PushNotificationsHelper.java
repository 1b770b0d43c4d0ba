/*
 * Activity-bound helper that starts token registration and hands tokens to a listener. The
 * constructor registers a local receiver for the registration success action, so tokens from both
 * first registration and refreshes reach listener.onTokenArrived. release must be called to
 * unregister that receiver. getToken checks Google Play services first and starts the registration
 * service only when they are available; otherwise it shows a toast.
 */
package com.syrovik.samapp.fcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PushNotificationsHelper
{
	private Activity activity;
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Set after construction; tokens that arrive while it is null are dropped.
	 */
	public Listener listener;

	public interface Listener
	{
		void onTokenArrived(String token);
	}

	public PushNotificationsHelper(Activity activity)
	{
		this.activity = activity;
		listenForTokenArrived();
	}

	private void listenForTokenArrived()
	{
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String token = intent.getStringExtra("token");
				// Broadcasts without a token extra are ignored.
				if (token != null && listener != null)
				{
					listener.onTokenArrived(token);
				}
			}
		};

		// With a null activity no receiver is registered, and release then does nothing.
		if(activity != null)
		{
			LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver
					, new IntentFilter(FCMRegistrationIntentService.REGISTRATION_SUCCESS));
		}
	}

	/**
	 * Unregisters the token receiver; called when the activity is destroyed.
	 */
	public void release()
	{
		if (activity != null)
		{
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
		}
	}

	public void getToken()
	{
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

		if (status != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(status))
			{
				Toast.makeText(activity,"Google play services not installed, cannot use push notifications", Toast.LENGTH_LONG).show();
				// For recoverable cases a system notification lets the user fix Play services;
				// unsupported devices get only the toast.
				GooglePlayServicesUtil.showErrorNotification(status, activity);
			} else
			{
				Toast.makeText(activity,"Google play services not supported on this device, cannot use push notifications", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Intent intent = new Intent(activity, FCMRegistrationIntentService.class);
			activity.startService(intent);
		}
	}

	public void clearAllNotifications()
	{
		// Cancels every notification this app has posted, including those from the messaging
		// service.
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
