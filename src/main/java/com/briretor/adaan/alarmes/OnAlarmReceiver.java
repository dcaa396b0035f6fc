/*
 * Handles the broadcasts that OnBootReceiver schedules. A type extra of 99 rebuilds the day's
 * alarms through OnBootReceiver.setAlarm. Any other type clears the app's notifications and posts
 * one notification whose ticker text, sound and tap target depend on that type and on the saved
 * adaan-song preference. Tapping the notification opens AdaanActivity with the same type extra, so
 * the activity can tell which prayer fired.
 */
package com.briretor.adaan.alarmes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.briretor.adaan.AdaanActivity;
import com.briretor.adaan.R;

public class OnAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctxt, Intent intent) {
		// The sender must put a type extra; if the bundle lacks the key, getInt yields 0 and the
		// alarm is treated as Fajr.
		int type = intent.getExtras().getInt("type");
		if (type == 99) {
			// type 99 means reset pendingintent
			OnBootReceiver.setAlarm(ctxt);
		} else {
			NotificationManager notificationManager = (NotificationManager) ctxt
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Removing earlier notifications first leaves only the newest adaan notification on
			// screen.
			notificationManager.cancelAll();
			Notification nf = new Notification(R.drawable.ic_launcher,
					"Adaan time", System.currentTimeMillis());
			// The types match the indexes of OnBootReceiver's prayer-time list: 0, 2, 3, 5 and 6
			// are scheduled, while 1 and 4 never are. Any other value gets the generic ticker.
			switch (type) {
			case 0:
				nf.tickerText = "Fajr Adaan";
				break;
			case 2:
				nf.tickerText = "Duhr Adaan";
				break;
			case 3:
				nf.tickerText = "Asr Adaan";
				break;
			case 5:
				nf.tickerText = "Maghrib Adaan";
				break;
			case 6:
				nf.tickerText = "Isha Adaan";
				break;
			default:
				nf.tickerText = "Adaan time";
				break;
			}
		
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ctxt);
			// Listes des adaan
			String songListPreference = prefs.getString(
					"listAdaanSongPref", "default");
			// An empty or "default" song preference picks the same resource URI as option 7 below.
			if (songListPreference.equalsIgnoreCase("")
					|| songListPreference.equalsIgnoreCase("default")) {
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099654");
			} else {
			// Read the selected value and consequently check for the number
			int selectedSong = Integer.parseInt(songListPreference);
			// A non-numeric preference makes parseInt throw before anything is posted. A number
			// outside 1 to 17 matches no case, so nf.sound stays null and no custom sound is set.
			switch (selectedSong) {
			case 1:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099648");
				break;
			case 2:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099649");
				break;
			case 3:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099650");
				break;
			case 4:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099651");
				break;
			case 5:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099652");
				break;

			case 6:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099653");
				break;

			case 7:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099654");
				break;
			case 8:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099655");
				break;
			case 9:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099656");
				break;
			case 10:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099657");
				break;
			case 11:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099658");
				break;
			case 12:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099659");
				break;
			case 13:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099660");
				break;
			case 14:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099661");
				break;
			case 15:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099663");
				break;
			case 16:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099664");
				break;
			case 17:
				nf.sound = Uri.parse("android.resource://"
						+ ctxt.getPackageName() + "/2131099665");
				break;
			}
			}

			// The notification's body is drawn from the custom note layout instead of the standard
			// title and text.
			nf.contentView = new RemoteViews(ctxt.getPackageName(),
					R.layout.note);
			// Vibration pattern: wait 0 ms, vibrate 100 ms, pause 25 ms, vibrate 100 ms, played
			// once.
			long[] pattern = { 0, 100, 25, 100 };
			nf.vibrate = pattern;
			// The LED blinks red, 100 ms on and 25 ms off. The on/off values only take effect
			// because FLAG_SHOW_LIGHTS is set below.
			nf.ledOffMS = 25;
			nf.ledOnMS = 100;
			nf.ledARGB = Color.RED;
			nf.flags |= Notification.FLAG_SHOW_LIGHTS;
			Intent in = new Intent(ctxt, AdaanActivity.class);
			in.putExtra("type", type);
			// Request code 0 shares one PendingIntent; FLAG_UPDATE_CURRENT puts this type in it.
			PendingIntent pendingintent = PendingIntent.getActivity(ctxt, 0, in,
					PendingIntent.FLAG_UPDATE_CURRENT);
			nf.contentIntent = pendingintent;
			// Posting with the fixed id -1 means each later adaan notification replaces this one.
			notificationManager.notify(-1, nf);
		}
	}
}
