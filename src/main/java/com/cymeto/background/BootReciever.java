/*
 * Starts XMPPService whenever this receiver gets a broadcast, whatever the intent's action.
 */
package com.cymeto.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReciever extends BroadcastReceiver {	     
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent myIntent = new Intent(context, XMPPService.class);
		context.startService(myIntent);	
	}
	
	
}
