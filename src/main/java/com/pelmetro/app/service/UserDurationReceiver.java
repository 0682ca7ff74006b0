/*
 * Starts UserDurationService on every broadcast it receives, ignoring the intent's action and
 * extras.
 */
package com.pelmetro.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserDurationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive ( Context context, Intent intent )
	{
		context.startService(new Intent(context, UserDurationService.class));
	}

}
