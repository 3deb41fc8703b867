/*
 * Reacts to connectivity broadcasts by comparing the status string from NetworkUtil. On Wi-Fi or
 * mobile data, a new thread waits until XMPPService.connection is null and then starts
 * XMPPService. With no connection, it disconnects and stops the service.
 */
package com.cymeto.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.cymeto.database.CymetoDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkChangeReceiver extends BroadcastReceiver {

	CymetoDatabase db;
	Handler handler = new Handler();
	String formattedDate, formattedDateS, sender_id, user_ID, user_Name,
			user_type;
	ArrayList<String> arr_num_msg = new ArrayList<String>();
	HashMap<String, String> arrayList_friend = new HashMap<String, String>();
	Context context;
	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context con, Intent intent) {

		// Kept in a field so the threads started below can still use it after onReceive returns.
		context = con;

		String status = NetworkUtil.getConnectivityStatusString(context);

		if (status.equals("Wifi enabled")) {

			Thread t = new Thread() {

				@Override
				public void run() {

					try {

						// Polls every 5 seconds with no time limit; the service starts only after
						// the static connection has been cleared.
						while (XMPPService.connection != null) {
							sleep(5000);
						}
						Intent intservice = new Intent(context,
								XMPPService.class);
						context.startService(intservice);

					} catch (Exception e) {
					}
				}
			};

			t.start();

		}

		if (status.equals("Mobile data enabled")) {

			Thread t = new Thread() {

				@Override
				public void run() {

					try {

						// Same wait as for Wi-Fi, but it polls every 3 seconds.
						while (XMPPService.connection != null) {
							sleep(3000);
						}
						Intent intservice = new Intent(context,
								XMPPService.class);
						context.startService(intservice);

					} catch (Exception e) {
					}
				}
			};

			t.start();
		}
		if (status.equals("Not connected to Internet")) {

			// The disconnect and stop happen only when a connection object exists.
			if (XMPPService.connection != null) {
				XMPPService.connection.disconnect();
				Intent intent2 = new Intent(context, XMPPService.class);
				context.stopService(intent2);
			}
		}

	}

}
