/*
 * Handles a fired alarm broadcast. If the intent carries a nonzero interval, it re-arms the same
 * intent through AlarmManagerUtil for now plus that interval, so the alarm repeats. It then opens
 * ClockAlarmActivity with the message and the sound-or-vibrate flag copied from the intent. A
 * private helper builds an auto-cancelling notification that opens RemindActivity.
 */
package com.dratemex.healthcare.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.dratemex.healthcare.R;
import com.dratemex.healthcare.activity.ClockAlarmActivity;
import com.dratemex.healthcare.activity.RemindActivity;
import com.dratemex.healthcare.util.AlarmManagerUtil;


public class AlarmReceiver extends BroadcastReceiver {
	MediaPlayer mediaPlayer;

	@Override
	public void onReceive(Context context, Intent intent) {

		long intervalMillis = intent.getLongExtra("intervalMillis", 0);
		String msg = intent.getStringExtra("msg");
		// Zero, the default when the extra is absent, means a one-shot alarm with no re-arm; for
		// example, an interval of 86400000 schedules the next firing one day after this one.
		if (intervalMillis != 0)
			AlarmManagerUtil.setAlarmTime(context, System.currentTimeMillis()
					+ intervalMillis, intent);
		int flag = intent.getIntExtra("soundOrVibrator", 0);

		Intent mIntent = new Intent(context, ClockAlarmActivity.class);
		mIntent.putExtra("msg", msg);
		mIntent.putExtra("flag", flag);
		// A receiver's context is not an Activity, so starting an activity from it needs a new
		// task.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mIntent);
		
	}

	private void showNotification(Context ctx, String msg) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);


		int jhicon = R.drawable.icon;
    	String text = "您有新的提醒";
	    Intent intent = new Intent(ctx, RemindActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    PendingIntent  pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

	       
         Notification notifi =new  Notification.Builder(ctx)  
         .setSmallIcon(jhicon)
         .setTicker(text)
         .setContentTitle("提醒")
         .setContentText(msg)
         .setContentIntent(pendingIntent)
         .getNotification();                  
         
	    // Assigning, rather than OR-ing, makes sound the only default; auto-cancel removes the
	    // notification once it is tapped.
	    notifi.defaults =Notification.DEFAULT_SOUND;
	    notifi.flags |= Notification.FLAG_AUTO_CANCEL;
    	// With the fixed id 1, each call replaces the notification already shown instead of adding
    	// another.
    	nm.notify(1, notifi);


	}
}
