/*
 * Shows the day's five prayer times on a home-screen widget and highlights the next one. onEnabled
 * starts a repeating one-minute alarm that broadcasts CLOCK_WIDGET_UPDATE, and onDisabled cancels
 * it. onUpdate reads the default preferences into the static prefs, runs calcPrayersTimes to fill
 * the static prayerTimes list, then redraws each requested instance with updateAppWidget. The
 * minute broadcast redraws every placed instance from the list already held, so that only the
 * highlight moves. calcPrayersTimes needs prefs to be set first, and updateAppWidget and
 * nextAdaanTime need prayerTimes.
 */
package com.briretor.adaan;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ExampleAppWidgetProvider extends AppWidgetProvider {

    /**
     * Action of the broadcast that the minute alarm sends and that onReceive listens for. The
     * alarm is set and cancelled through createClockTickIntent, which builds its intent from this
     * value.
     */
    public static String CLOCK_WIDGET_UPDATE =
        "com.briretor.adaan.widget.TECHADAAN_WIDGET_UPDATE";
private static final String LOG_TAG = "ExampleWidget";

// Intent to launch the main UI for this application.
private static Intent getLaunchIntent(Context context, int appWidgetId) {
  Intent launchIntent = context.getPackageManager()
    .getLaunchIntentForPackage("com.briretor.adaan");
  launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
  // Using the widget id as the data path makes intents for different widgets unequal under Intent
  // equality, so PendingIntents built from them stay separate instead of being merged.
  launchIntent.setData(new Uri.Builder().path(String.valueOf(appWidgetId)).build());
  return launchIntent;
}

@Override
public void onReceive(Context context, Intent intent) {
    // The superclass turns the standard widget broadcasts into calls to onUpdate, onEnabled and
    // onDisabled, so the custom action is the only one checked below.
    super.onReceive(context, intent);
    Log.d(LOG_TAG, "Clock update" + intent.getAction());
    
    // Only the minute-tick broadcast is handled here. It refreshes every instance of this provider
    // without recalculating the times, unless a restarted process has none yet.
    if (CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {
    	// Static fields are lost when the process restarts. prefs is reloaded here because
    	// calcPrayersTimes reads it directly.
    	if (prayerTimes == null) {
    		prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		calcPrayersTimes();
    	}
    	ComponentName thisAppWidget = new ComponentName(context.getPackageName(), 
    			getClass().getName());
    	
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Asks for every instance of this provider, not just one, so a single tick refreshes all
        // placed widgets.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        
        for (int widgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, widgetId);
        }
        return;
    }
}

private PendingIntent createClockTickIntent(Context context) {
    Intent intent = new Intent(CLOCK_WIDGET_UPDATE);
    // The action, request code 0 and lack of extras are the same on every call. The PendingIntent
    // built in onDisabled therefore matches the one given to setRepeating, which is what lets
    // cancel find it.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
	return pendingIntent;
}

@Override
public void onDisabled(Context context) {
	super.onDisabled(context);
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	// Called when the last instance is removed, so ticks stop once no widget is left to refresh.
	alarmManager.cancel(createClockTickIntent(context));
}

@Override
public void onEnabled(Context context) {
	super.onEnabled(context);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    
    // The first tick fires one minute from now, and the 60,000 ms interval repeats from there. RTC
    // alarms do not wake a sleeping device, so ticks wait until it is awake.
    calendar.add(Calendar.MINUTE, 1);

    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
    		60 * 1000 /* 1000 ms = 1s */, createClockTickIntent(context));
}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		// Times are computed once per update batch, before the loop, because every instance shows
		// the same list.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		calcPrayersTimes();

		for (int i = 0; i < N; i++) {
		    int appWidgetId = appWidgetIds[i];
		    updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Set by onUpdate or onReceive before calcPrayersTimes runs. calcPrayersTimes throws a
	 * NullPointerException if it is still null.
	 */
	static SharedPreferences prefs;
	static final String[] SALAT_NAME = new String[] { "Fajr", "Duhr", "Asr", "Maghrib",
			"Isha" };

	/**
	 * Builds a fresh RemoteViews for one widget and pushes it. If prayerTimes is null, get throws,
	 * the outer catch only logs it, and no update is sent for that widget.
	 */
	public static void updateAppWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		try {

			RemoteViews updateViews;
			updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget1);
		    // to open the activity on click of image or textview
		    Intent intent = new Intent(context,
		            AdaanActivity.class);
		    // Using the widget id as the request code gives each widget its own PendingIntent to
		    // open AdaanActivity.
		    PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId,
		            intent, 0);
		    try {
		        // The click handlers go on the views that are sent below, so every update, the
		        // minute tick's too, keeps them.
		        updateViews.setOnClickPendingIntent(R.id.WidTVishaText, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVishaLabel, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVmaghribText, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVmaghribLabel, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVasrText, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVasrLabel, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVduhrLabel, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WidTVduhrText, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.WIDhomewidgetlayout, pendingIntent);
		        updateViews.setOnClickPendingIntent(R.id.fajrlayout, pendingIntent);
		    } catch (Exception ex) {
		        ex.printStackTrace();
		    }
			// Checks only the five displayed slots (0, 2, 3, 5, 6). If any of them is null, the
			// views are still sent, but with the layout's own texts and backgrounds.
			if (prayerTimes.get(0) != null && prayerTimes.get(2) != null
					&& prayerTimes.get(3) != null && prayerTimes.get(5) != null
					&& prayerTimes.get(6) != null) {
				// All five backgrounds are reset first, so the highlight from the previous tick is
				// cleared before the switch below sets a new one.
				updateViews.setInt(R.id.fajrlayout, "setBackgroundResource",
						R.drawable.gradiant_transparent);
				updateViews.setInt(R.id.duhrlayout, "setBackgroundResource",
						R.drawable.gradiant_transparent);
				updateViews.setInt(R.id.asrlayout, "setBackgroundResource",
						R.drawable.gradiant_transparent);
				updateViews.setInt(R.id.maghriblayout, "setBackgroundResource",
						R.drawable.gradiant_transparent);
				updateViews.setInt(R.id.ishalayout, "setBackgroundResource",
						R.drawable.gradiant_transparent);

				// Indices follow the prayerTimes list, which also holds a sunrise slot at 1 and a
				// sunset slot at 4. So 1 lights Duhr, 4 or 5 lights Maghrib, and any other value,
				// including -1, falls back to Fajr.
				switch (nextAdaanTime()) {
				case 0:
					updateViews.setInt(R.id.fajrlayout,
							"setBackgroundResource", R.drawable.gradiant);
					break;
				case 1:
					updateViews.setInt(R.id.duhrlayout,
							"setBackgroundResource", R.drawable.gradiant);
					break;
				case 2:
					updateViews.setInt(R.id.duhrlayout,
							"setBackgroundResource", R.drawable.gradiant);
					break;
				case 3:
					updateViews.setInt(R.id.asrlayout, "setBackgroundResource",
							R.drawable.gradiant);
					break;
				case 4:
					updateViews.setInt(R.id.maghriblayout,
							"setBackgroundResource", R.drawable.gradiant);
					break;
				case 5:
					updateViews.setInt(R.id.maghriblayout, "setBackgroundResource",
							R.drawable.gradiant);
					break;
				case 6:
					updateViews.setInt(R.id.ishalayout, "setBackgroundResource",
							R.drawable.gradiant);
					break;

				default:
					updateViews.setInt(R.id.fajrlayout,
							"setBackgroundResource", R.drawable.gradiant);
					break;
				}

				// The sunrise and sunset slots (1 and 4) are skipped, which leaves five texts.
				updateViews.setTextViewText(R.id.WidTVfajrText,
						prayerTimes.get(0));
				updateViews.setTextViewText(R.id.WidTVduhrText,
						prayerTimes.get(2));
				updateViews.setTextViewText(R.id.WidTVasrText,
						prayerTimes.get(3));
				updateViews.setTextViewText(R.id.WidTVmaghribText,
						prayerTimes.get(5));
				updateViews.setTextViewText(R.id.WidTVishaText,
						prayerTimes.get(6));

			}
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	static void calcPrayersTimes() {

		// The position is stored as strings. A value that does not parse throws
		// NumberFormatException out of this method and out of the caller that invoked it.
		double latitude = Double.parseDouble(prefs.getString("tvPositionTextLatitude", "34.019648"));
		double longitude = Double.parseDouble(prefs.getString("tvPositionTextLongitude", "-6.830043"));
		// The device's raw offset in hours; daylight saving comes from the summer-hour offsets
		// below. The default coordinates are used when no position has been saved.
		double timezone = TimeZone.getDefault().getRawOffset() / 3600000.0;
		AdaanTimes daytimes = new AdaanTimes();
		daytimes.setTimeFormat(daytimes.Time24);
		daytimes.setAsrJuristic(daytimes.Shafii);
		daytimes.setAdjustHighLats(daytimes.AngleBased);

		int[] offsets;
		offsets = new int[7];

		// The summer-hour setting shifts every user adjustment by 60 per step. For example, a
		// setting of "1" with a Fajr adjustment of "2" gives offsets[0] = 62. Settings outside
		// -2..2 act like 0.
		switch (Integer.parseInt(prefs.getString("listSummerHourPref", "0"))) {
		case 2:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) + 120; 			//Fajr
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) + 120;		//Sunrise
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) + 120;			//Dhuhr
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) + 120; 			//Asr
			// The sunset slot is never adjusted, whatever the summer-hour setting.
			offsets[4] = 0; 						// Sunset
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) + 120; 		//Maghrib
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) + 120; 			//Isha

			break;
		case 1:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) + 60; 			//Fajr
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) + 60; 			//Sunrise
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) + 60; 			//Dhuhr
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) + 60; 				//Asr
			offsets[4] = 0; 							// Sunset
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) + 60; 			//Maghrib
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) + 60; 			//Isha
			break;
		case 0:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")); 				//Fajr
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")); 				//Sunrise
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")); 			//Dhuhr
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")); 					//Asr
			offsets[4] = 0; 								// Sunset
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")); 				//Maghrib
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")); 				//Isha
			break;
		case -1:

			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) - 60; 		// Fajr
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) - 60; 		// Sunrise
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) - 60; 		// Dhuhr
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) - 60; 			// Asr
			offsets[4] = 0;								// Sunset
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) - 60; 		// Maghrib
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) - 60; 			// Isha
			break;

		case -2:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")) - 120; 		// Fajr
			offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0")) - 120; 	// Sunrise
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")) - 120; 		// Dhuhr
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")) - 120; 		// Asr
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")) - 120; 	// Maghrib
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")) - 120; 		// Isha
			break;

		default:
			offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0")); 		// Fajr
			offsets[1] = Integer
					.parseInt(prefs.getString("listAjustementSunrisePref", "0")); // Sunrise
			offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0")); 		// Dhuhr
			offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0")); 			// Asr
			offsets[4] = 0;
			offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0")); 	// Maghrib
			offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0")); 		// Isha
			break;
		}

		// The offsets go in as seven slots, in the same order that prayerTimes comes back.
		daytimes.tune(offsets);

		// Times are computed for the current date, so the list held in memory reflects the day of
		// the last run.
		Date now = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime(now);

		daytimes.setCalcMethod(daytimes.Egypt);

		// The result is static and shared by updateAppWidget and nextAdaanTime. It is recomputed
		// from onUpdate, so updates driven by the minute alarm reuse the last computed list once
		// there is one.
		prayerTimes = daytimes.getPrayerTimes(cal, latitude, longitude, timezone);
	}

	/**
	 * Seven entries: Fajr, sunrise, Duhr, Asr, sunset, Maghrib, Isha. It is null until
	 * calcPrayersTimes first runs.
	 */
	static ArrayList<String> prayerTimes;

	/**
	 * Returns the prayerTimes index of the first entry not yet passed, by recording the last entry
	 * earlier than now and stepping one past it. For example, with entries 05:30, 07:00, 13:30 and
	 * 17:00 at 14:20, record ends at 2 and the method returns 3 (Asr). Before Fajr, record stays
	 * -1 and becomes 0.
	 */
	public static short nextAdaanTime() {
		short record = -1;
		int nowTime = 0;
		Calendar cal = new GregorianCalendar();

		try {
			// Builds the time as an integer with two-digit minutes: 9:05 becomes "9" + "05" = 905,
			// and 14:20 becomes 1420. If this fails, nowTime stays 0, so no entry counts as
			// passed.
			String nowSt = String.valueOf(cal.getTime().getHours());
			if (cal.getTime().getMinutes() < 10) {

				nowSt += "0" + String.valueOf(cal.getTime().getMinutes());
			} else {
				nowSt += String.valueOf(cal.getTime().getMinutes());
			}
			nowTime = Integer.parseInt(nowSt);
		} catch (NumberFormatException num) {
			num.printStackTrace();
		}

		try {
			for (short i = 0; i <= 6; i++) {

				try {

					// Removing the colon turns "05:30" into 530, so plain integer order matches
					// clock order. An entry that is null or does not parse is logged and skipped,
					// and leaves record unchanged.
					int time = Integer.parseInt(prayerTimes.get(i).replace(":", ""));
					// The comparison is strict, so at exactly 13:30 a Duhr time of 13:30 is not
					// yet passed and is still returned as next.
					if (nowTime > time) {
						record = i;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// after the last prayer of the day, wrap around to the first one
			if (record >= 6) {
				record = 0;
			} else {
				record++;
			}

		} catch (NumberFormatException num) {
			num.printStackTrace();
		}

		return record;
	}

	/**
	 * Finds the slot whose hour span contains the current hour, comparing whole hours only. For
	 * example, at 15h with Duhr at 13:30 and Asr at 17:00, the first pair that brackets the hour
	 * is 2 and 3, so it returns 2. If no pair matches, it returns 0.
	 */
	@SuppressLint("SimpleDateFormat")
	public static short nextAdaanTimeByHour() {
		Calendar nowHour = null;
		Calendar adaanCal;
		Calendar nextAdaanCal;

		nowHour = new GregorianCalendar();
		adaanCal = Calendar.getInstance();
		nextAdaanCal = Calendar.getInstance();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

		for (short i = 0; i < 6; i++) {

			try {
				// If a parse fails, the calendar keeps its previous value, so the comparison below
				// uses the last time that parsed.
				adaanCal.setTime(sdf.parse(prayerTimes.get(i)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				nextAdaanCal.setTime(sdf.parse(prayerTimes.get(i + 1)));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int hour1 = adaanCal.getTime().getHours();
			int hour2 = nextAdaanCal.getTime().getHours();
			int nowhour = nowHour.getTime().getHours();

			// The bound is inclusive at the start and exclusive at the end. An hour equal to the
			// next entry's hour is handled by the branch below, which returns that next slot.
			if ((hour1 == nowhour) || ((nowhour >= hour1)&&(nowhour<hour2))) {
				return i;
			} else if (nowhour == hour2) {

				return (short) (i + 1);
			}

		}

		return 0;

	}

}
