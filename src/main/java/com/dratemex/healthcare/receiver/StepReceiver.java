/*
 * Restarts StepService when it receives the broadcast with action
 * com.dratemex.patient.StepGuardService.destroy; other actions are ignored.
 */
package com.dratemex.healthcare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratemex.healthcare.activity.step.StepService;

public class StepReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.dratemex.patient.StepGuardService.destroy"))
		{
			Intent myIntent = new Intent(context, StepService.class);
			// Calling startService on a service that is already running does not create a second
			// instance.
			context.startService(myIntent);
		}
	}
}
