package com.briretor.adaan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class that is in charge of initiating an Action when triggered.
 * 
 */
public class AdaanStartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Starts AdaanService for any broadcast received. The incoming intent's action and extras
		// are not passed on.
		Intent service = new Intent(context, AdaanService.class);
		context.startService(service);

	}

}
