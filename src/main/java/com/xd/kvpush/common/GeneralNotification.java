/*
 * Handles the Android 13 notification permission and the push notification channel on behalf of
 * native code. askNotificationPermission either requests POST_NOTIFICATIONS or, when it is already
 * granted, reports the result immediately through the native onNotificationPermission. The outcome
 * of an actual request arrives later through onRequestPermissionsResult, which the host activity
 * must forward. createNotificationChannel makes sure the single fixed channel exists with the
 * requested importance.
 */
package com.xd.kvpush.common;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class GeneralNotification
{
	/**
	 * Request code matched in onRequestPermissionsResult to pick out this request among the others
	 * the activity receives.
	 */
	private static int PERMISSION_CODE = 256;
	private static final String NOTIFICATION_CHANNEL_ID = "ue4-push-notification-channel-id";
	
	/**
	 * Implemented in native code; it receives PackageManager.PERMISSION_GRANTED (0) or
	 * PERMISSION_DENIED (-1).
	 */
	public native static void onNotificationPermission(int resultCode);

	public static void askNotificationPermission(Activity activity)
	{
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) 
		{
			if ( ContextCompat.checkSelfPermission(activity,"android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED )
			{
				ActivityCompat.requestPermissions(activity,new String[]{"android.permission.POST_NOTIFICATIONS"}, PERMISSION_CODE );
			}
			else
			{
				onNotificationPermission( PackageManager.PERMISSION_GRANTED );				
			}
		}
		else
		{
			// Below API 33 no runtime request is made and nothing is reported to native code.
			Log.i( "KvPush", "askNotificationPermission: SDK Version too low!");
		}
	}
	

	public static void onRequestPermissionsResult( int requestCode, String[] permissions, int[] results )
	{
		// Only the first result is read because the request asks for a single permission. An empty
		// array, which is what a cancelled request delivers, is ignored.
		if( requestCode == PERMISSION_CODE && results.length > 0 )
		{
			onNotificationPermission( results[0] );
		}
	}

	public static boolean isPermissionGranted(Activity activity)
	{
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) 
		{
			return (ContextCompat.checkSelfPermission(activity,"android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
		}
		// Below API 33 notifications need no runtime permission, so it counts as granted.
		return true;
	}

	public static boolean createNotificationChannel( Context context, String channelName, int importance)
	{
		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) 
		{
			NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationChannel notificationChannel = mgr.getNotificationChannel( NOTIFICATION_CHANNEL_ID );
			// An app cannot change a channel's importance after creating it. A channel whose
			// importance differs, for example 3 when 4 is requested, is therefore deleted and
			// recreated.
			if( notificationChannel != null && notificationChannel.getImportance() != importance )
			{
				// delete previous channel
				mgr.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
				notificationChannel = null;
			}

			if( notificationChannel == null )
			{
				notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
				notificationChannel.enableVibration(true);
				notificationChannel.enableLights(true);
				mgr.createNotificationChannel(notificationChannel);
			}
			// True means the channel exists on an API 26+ device; older devices have no channels
			// and get false.
			return true;
		}
		return false;
	}

}
