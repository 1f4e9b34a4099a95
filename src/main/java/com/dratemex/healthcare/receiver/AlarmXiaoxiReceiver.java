/*
 * Answers every broadcast it receives by posting a fixed medication reminder notification. The
 * notification plays the default sound, opens RemindActivity when tapped and is removed after the
 * tap.
 */
package com.dratemex.healthcare.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.RemindActivity;


public class AlarmXiaoxiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		showNotification(context, "百灵健康提醒您：该用药了！");
	}

	private void showNotification(Context ctx, String msg) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);


		int jhicon = R.drawable.icon;
    	String text = "您有新的提醒";
	    Intent intent = new Intent(ctx, RemindActivity.class);
	    // SINGLE_TOP with CLEAR_TOP reuses an existing RemindActivity: activities above it are
	    // cleared, rather than a second copy being stacked.
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    PendingIntent  pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

	       
         Notification notifi =new  Notification.Builder(ctx)  
         .setSmallIcon(jhicon)
         .setTicker(text)
         .setContentTitle("提醒")
         .setContentText(msg)
         .setContentIntent(pendingIntent)
         .getNotification();                  
         
	    notifi.defaults =Notification.DEFAULT_SOUND;
	    notifi.flags |= Notification.FLAG_AUTO_CANCEL;
    	// AlarmReceiver uses the same id 1, so a reminder from either receiver replaces the one
    	// already shown.
    	nm.notify(1, notifi);


	}
}
