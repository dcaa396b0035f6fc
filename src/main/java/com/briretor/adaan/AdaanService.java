/*
 * Computes daily prayer times for a location and acts on them in three ways: it posts a
 * notification with sound, vibration and a red light when the current minute equals a prayer time,
 * it hands alarms to the alarm clock app, and it writes a 30-day table to a PDF on external
 * storage. getPrefs copies the stored preferences into fields, and the calculations parse those
 * strings, so it must run before them. onCreate applies the interface language and computes
 * today's times in 12-hour form into prayerTimes. _startService, reached through onStart, compares
 * the current time against those strings. createAlarms and calcMonthPrayersDay recompute in
 * 24-hour form through calcDayPrayers, which replaces the shared prayers, prayerTimes, latitude
 * and longitude fields.
 */
package com.briretor.adaan;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

/**
 * AdaanService is an android background service that
 * enables the user to set adaan time alarms and calculate and generate prayer times to a pdf file.
 */

public class AdaanService extends Service implements LocationListener {
    /**
     * Log tag used by calcMonthPrayersDay.
     */
    private static final String TAG = "AdaanService";
    private static long UPDATE_INTERVAL = 60 * 1000;// 60 seconds
    private static long DELAY_INTERVAL = 0 * 1000;// 0 seconds
    LocationManager locationManager;
    Geocoder geocoder;
    NotificationManager notificationManager;
    /**
     * Filled by getPrefs: the first gates onStart, the second chooses between the GPS location and
     * the typed coordinates.
     */
    boolean checkboxEnableAdaan, checkboxPositionGPS;
    MediaPlayer player;
    String methodListPreference;
    /**
     * Decimal-degree strings parsed with Double.parseDouble in onCreate and calcDayPrayers, so a
     * non-numeric value throws NumberFormatException there.
     */
    private String editTextPositionLongitude, editTextPositionLatitude,
            volumeAdaanSongPreference;
    String songListPreference;
    private int ajustFajrListPreference, ajustSunriseListPreference, ajustDohrListPreference,
            ajustAsrListPreference, ajustMaghribListPreference, ajustIshaListPreference;
    /**
     * Replaced by a fresh instance on every calculation, so settings from one run do not carry
     * over to the next.
     */
    AdaanTimes prayers = new AdaanTimes();
    /**
     * Holds seven time strings in the order {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}, matching
     * the offsets arrays. Index 1 is sunrise and index 4 is sunset. onCreate stores them in
     * 12-hour form and calcDayPrayers in 24-hour form.
     */
    ArrayList<String> prayerTimes;
    /**
     * The pair (0, 0) stands for "no location yet"; calcDayPrayers replaces it with the typed
     * coordinates.
     */
    double latitude = 0, longitude = 0;

    public AdaanService() {
    }

    /**
     * Returns no binder, so clients get no interface by binding; the service works through start
     * requests.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Uses today's prayer times, calculated from the latitude and longitude values of the preferences,
     * then asks the alarm clock app to set an alarm for each prayer (sunrise and sunset excluded).
     */
    @TargetApi(9)
    void createAlarms() {//Set Alarms
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        // The coordinates are the GPS fix in the fields, or else the typed latitude and longitude
        // preferences (see calcDayPrayers).
        calcDayPrayers(cal);

        // Walks indices 0 to 6. calcDayPrayers has just set the 24-hour format, so a time such as
        // "17:45" splits into hour 17 and minute 45 for EXTRA_HOUR and EXTRA_MINUTES.
        for (int i = 0; i < 6+1; i++) {

            if(i!=4 && i!=1) {
                // A separate intent is built for each prayer, so the five alarms each get their
                // own message and time.
                Intent alarm = new Intent(android.provider.AlarmClock.ACTION_SET_ALARM);
                if(i==0) alarm.putExtra(AlarmClock.EXTRA_MESSAGE, getResources().getString(R.string.fajr) + " " + getResources().getString(R.string.app_name));
                if(i==2) alarm.putExtra(AlarmClock.EXTRA_MESSAGE, getResources().getString(R.string.dhuhr) + " " + getResources().getString(R.string.app_name));
                if(i==3) alarm.putExtra(AlarmClock.EXTRA_MESSAGE, getResources().getString(R.string.asr) + " " + getResources().getString(R.string.app_name));
                if(i==5) alarm.putExtra(AlarmClock.EXTRA_MESSAGE, getResources().getString(R.string.maghrib) + " " + getResources().getString(R.string.app_name));
                if(i==6) alarm.putExtra(AlarmClock.EXTRA_MESSAGE, getResources().getString(R.string.isha) + " " + getResources().getString(R.string.app_name));
                String[] time = prayerTimes.get(i).split(":");
                alarm.putExtra(AlarmClock.EXTRA_HOUR, Integer.parseInt(time[0]));
                alarm.putExtra(AlarmClock.EXTRA_MINUTES, Integer.parseInt(time[1]));
                // A Service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK. Each of the five startActivity calls opens the alarm
                // clock app once.
                alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alarm);

            }

        }
    }

    /**
     * Runs once when the service is created. It loads preferences, switches the resources to the
     * chosen language, picks coordinates and computes today's times in 12-hour format into
     * prayerTimes. _startService later compares the clock against that list without recomputing
     * it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        getPrefs();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // The language preference defaults to "en". It is lowercased into a Locale and pushed into
        // the resource configuration, so later getString calls, such as the alarm messages in
        // createAlarms, use that language.
        String lang = prefs.getString("listInterfaceLanguagePref", "en");
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);

        // Both coordinates start from zero on each creation. With GPS on and no last known
        // location they stay (0, 0), and the times below are computed for that point; only
        // calcDayPrayers falls back to the typed values.
        latitude = 0;
        longitude = 0;

        // getPrefs reads this preference again in _startService before the sound is chosen.
        songListPreference = "";
        if (checkboxPositionGPS) {//GPS
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            geocoder = new Geocoder(this);
            // getLastKnownLocation returns a cached location from the GPS provider, or null if it
            // has none.
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);//To getLongitude and latitude from gps provider
            if (location != null) {
                // The direct call runs the geocoder lookup in onLocationChanged, which sets the
                // same two fields as the next lines.
                onLocationChanged(location);
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } else {//Custom
            // Without GPS the typed preferences, or getPrefs' defaults, are parsed into the
            // coordinate fields.
            latitude = Double.parseDouble(editTextPositionLatitude);
            longitude = Double.parseDouble(editTextPositionLongitude);

        }

        TimeZone tz = TimeZone.getDefault();
        // The raw offset is in milliseconds and excludes daylight saving. The hours keep their
        // fraction, so +5:30 (19800000 ms) becomes 5.5. The summer-hour preference below adds the
        // daylight shift separately.
        double timezone = tz.getRawOffset() / (60 * 60 * 1000.0);
        prayers = new AdaanTimes();


        // The 12-hour strings are compared against SimpleDateFormat("hh:mm a") in _startService. A
        // match needs AdaanTimes' output to have that same shape; equalsIgnoreCase only forgives
        // the case of the AM/PM marker.
        prayers.setTimeFormat(prayers.Time12);

        // Method for calculating prayer times
        if (methodListPreference.equalsIgnoreCase("")
                || methodListPreference.equalsIgnoreCase("default")) {
            // An empty or "default" preference chooses Egypt, the same as value 1.
            prayers.setCalcMethod(prayers.Egypt);
        } else {

            // Values 1 to 7 map to the seven methods. Any other number matches no case and leaves
            // the method AdaanTimes starts with, and a non-numeric string throws here.
            int method = Integer.parseInt(methodListPreference);
            switch (method) {
                case 1:
                    prayers.setCalcMethod(prayers.Egypt);
                    break;
                case 2:
                    prayers.setCalcMethod(prayers.Jafari);
                    break;
                case 3:
                    prayers.setCalcMethod(prayers.ISNA);
                    break;
                case 4:
                    prayers.setCalcMethod(prayers.Karachi);
                    break;
                case 5:
                    prayers.setCalcMethod(prayers.Makkah);
                    break;
                case 6:
                    prayers.setCalcMethod(prayers.MWL);
                    break;
                case 7:
                    prayers.setCalcMethod(prayers.Tehran);
                    break;

            }
        }


        // asr juristic method
        prayers.setAsrJuristic(prayers.Shafii);
        // The Asr rule and the high-latitude rule are fixed here and are not read from
        // preferences.
        prayers.setAdjustHighLats(prayers.AngleBased);

        // The offsets are minutes added to each computed time by tune. The sunset slot stays 0 in
        // every branch below.
        int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}


        // The summer-hour preference shifts every offset except sunset by that many hours. For
        // example, value 1 with a Fajr adjustment of "3" gives 3 + 60 = 63 minutes. Values outside
        // -2 to 2 take the default branch, which matches 0.
        int summerHour=Integer.parseInt(prefs.getString("listSummerHourPref", "0"));
        switch (summerHour) {
            case -2:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))-120;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))-120;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))-120;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))-120;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))-120;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))-120;
                break;
            case -1:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))-60;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))-60;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))-60;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))-60;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))-60;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))-60;
                break;
            case 0:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"));
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"));
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"));
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"));
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"));
                break;
            case 1:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))+60;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))+60;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))+60;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))+60;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))+60;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))+60;
                break;
            case 2:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))+120;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))+120;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))+120;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))+120;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))+120;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))+120;
                break;
            default:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"));
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"));
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"));
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"));
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"));
        }

        // The offsets must be tuned in before getPrayerTimes so that they apply to the result.
        prayers.tune(offsets);

        Date now = new Date();
        Calendar cal = Calendar.getInstance();

        cal.setTime(now);

        // The times are for today in the device's default time zone, at the coordinates chosen
        // above.
        prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);
    }

    /**
     * Rereads preferences and the GPS location, but compares against the prayerTimes list from
     * onCreate. When the current minute equals Fajr, Dhuhr, Asr, Maghrib or Isha, it replaces all
     * of this app's notifications with one that vibrates, plays the chosen sound, flashes red and
     * opens AdaanActivity when tapped.
     */
    private void _startService() {


        getPrefs();

        if (checkboxPositionGPS) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            geocoder = new Geocoder(this);
            Location location = locationManager
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);//To getLongitude and latitude from gps provider
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }


        // Formats the current time as two-digit 12-hour clock plus an AM/PM marker, so 17:45
        // becomes "05:45 PM". The seconds are dropped, so a match holds for a whole minute.
        DateFormat sdfr = new SimpleDateFormat("hh:mm a");
        Date currentDate = new Date();
        String currentTime = sdfr.format(currentDate);


        // Sunrise (index 1) and sunset (index 4) are left out of the check. A prayer is caught
        // only if this runs during its exact minute.
        if (currentTime.equalsIgnoreCase(prayerTimes.get(0)) || currentTime.equalsIgnoreCase(prayerTimes.get(2)) || currentTime.equalsIgnoreCase(prayerTimes.get(3)) ||currentTime.equalsIgnoreCase(prayerTimes.get(5)) ||  currentTime.equalsIgnoreCase(prayerTimes.get(6)) ) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Clears this app's earlier notifications, so only the new one is shown.
            notificationManager.cancelAll();
            Notification nf = new Notification(R.drawable.ic_launcher,
                    "Adaan time", System.currentTimeMillis());
            nf.contentView = new RemoteViews(getPackageName(),
                    R.layout.note);
            // In Android's vibrate array the first value is the delay before starting; here there
            // is no wait, then 100 ms on, 25 ms off and 100 ms on.
            long[] pattern = new long[]{0, 100, 25, 100};
            nf.vibrate = pattern;



            // An empty or "default" preference uses the same sound resource as option 7. Values 1
            // to 17 select a packaged resource by its numeric id, and any other number leaves
            // nf.sound unset.
            if (songListPreference.equalsIgnoreCase("")
                    || songListPreference.equalsIgnoreCase("default")) {

                nf.sound = Uri.parse("android.resource://" + getPackageName()
                        + "/2131099654");//set default notification tone
            } else {
                int song = Integer.parseInt(songListPreference);
                switch (song) {
                    case 1:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099648");
                        break;
                    case 2:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099649");
                        break;
                    case 3:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099650");
                        break;
                    case 4:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099651");
                        break;
                    case 5:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099652");
                        break;
                    case 6:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099653");
                        break;
                    case 7:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099654");
                        break;
                    case 8:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099655");
                        break;
                    case 9:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099656");
                        break;
                    case 10:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099657");
                        break;
                    case 11:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099658");
                        break;
                    case 12:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099659");
                        break;
                    case 13:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099660");
                        break;
                    case 14:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099661");
                        break;
                    case 15:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099663");
                        break;
                    case 16:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099664");
                        break;
                    case 17:
                        nf.sound = Uri.parse("android.resource://" + getPackageName()
                                + "/2131099665");
                        break;
                }


            }

            // With FLAG_SHOW_LIGHTS set, the device light blinks red, 100 ms on and 25 ms off,
            // where the hardware supports it.
            nf.ledOffMS = 25;//LED OFF time in milliseconds
            nf.ledOnMS = 100;//LED ON time in milliseconds
            nf.ledARGB = Color.RED;
            nf.flags |= Notification.FLAG_SHOW_LIGHTS;

            Intent intent = new Intent(this, AdaanActivity.class);
            intent.putExtra("param", 1);
            // The PendingIntent lets the notification system start AdaanActivity, with extra
            // "param" set to 1, on this app's behalf when the user taps the notification.
            PendingIntent pendingintent = PendingIntent
                    .getActivity(this, 0, intent, 0);
            nf.contentIntent = pendingintent;
            // The fixed id -1 means a later notify with the same id replaces this one instead of
            // adding another.
            notificationManager.notify(-1, nf);
        }

    }

    protected void doServiceWork() {
    }

    /**
     * Stopping the service ends the timer's background thread through _shutdownService.
     */
    public void onDestroy() {
        _shutdownService();
    }

    /**
     * The null check guards the cancel; cancelling a java.util.Timer ends its thread and any
     * scheduled tasks.
     */
    private void _shutdownService() {
        if (timer != null)
            timer.cancel();
    }

    /**
     * checkboxEnableAdaan is the value getPrefs loaded in onCreate or the last _startService, so a
     * change in the settings takes effect after the next reload.
     */
    public void onStart(Intent intent, int startid) {
        if (checkboxEnableAdaan) {

            _startService();
        }
    }

    /**
     * A java.util.Timer starts its own thread when constructed, so this one exists from service
     * creation until _shutdownService cancels it.
     */
    private Timer timer = new Timer();

    /**
     * Copies the stored settings into fields, with fallback coordinates when none are typed. The
     * adjustment preferences are parsed to ints here, so a non-numeric value throws
     * NumberFormatException from every caller.
     */
    private void getPrefs() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());

        checkboxPositionGPS = prefs.getBoolean("cbPositionGPS", false);
        checkboxEnableAdaan = prefs.getBoolean("cbEnableAdaan", false);
        editTextPositionLongitude = prefs.getString("tvPositionTextLongitude",
                "-6.830043");
        editTextPositionLatitude = prefs.getString("tvPositionTextLatitude",
                "34.019648");


        songListPreference = prefs.getString("listAdaanSongPref", "default");


        methodListPreference = prefs.getString("listCalculationMethodsPref",
                "default");

        volumeAdaanSongPreference = prefs.getString("prefVolumeAdaanSongPrefScreen",
                "default");
        methodListPreference = prefs.getString("listCalculationMethodsPref",
                "default");
        ajustFajrListPreference = Integer.parseInt(prefs.getString(
                "listAjustementFajrPref", "0"));
        ajustSunriseListPreference = Integer.parseInt(prefs.getString(
                "listAjustementSunrisePref", "0"));
        ajustDohrListPreference = Integer.parseInt(prefs.getString(
                "listAjustementDohrPref", "0"));
        ajustAsrListPreference = Integer.parseInt(prefs.getString(
                "listAjustementAsrPref", "0"));
        ajustMaghribListPreference = Integer.parseInt(prefs.getString(
                "listAjustementMaghribPref", "0"));
        ajustIshaListPreference = Integer.parseInt(prefs.getString(
                "listAjustementIshaPref", "0"));


    }

    /**
     * The reverse-geocoding result is discarded. The coordinate fields are assigned after the
     * lookup, so an IOException leaves them unchanged. The geocoder is created only on the GPS
     * paths.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 10);
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        } catch (IOException e) {
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Writes a table of 30 days, starting today, to Prayer_Times/Prayers_Times.pdf on external
     * storage. Each day goes through calcDayPrayers, so afterwards prayerTimes holds the 24-hour
     * times of the last day written.
     */
    void calcMonthPrayersDay() {
        getPrefs();

        Date now = new Date();
        Log.v(TAG, "calcMonthPrayersDay1");


        Calendar cal = Calendar.getInstance();
        try {

            cal.setTime(now);
        } catch (Exception e) {
            e.printStackTrace();
        }

        prayers = new AdaanTimes();

        System.out.println("table splitting");
        // An A4 page with 50-point left and right margins and 10-point top and bottom margins.
        Document document = new Document(PageSize.A4, 50, 50, 10, 10);

        String urlPDF = Environment.getExternalStorageDirectory() + File.separator + "Prayer_Times" + File.separator
                + "Prayers_Times.pdf";
        try {
            File direct = new File(Environment.getExternalStorageDirectory() + "/Prayer_Times");

            // The folder is created only when it is missing. One writer opens the file, in that
            // branch or else below.
            PdfWriter writer = null;
            if (!direct.exists()) {
                if (direct.mkdir()) {
                    writer = PdfWriter.getInstance(document, new FileOutputStream(urlPDF));

                }
            }

            // This opens the file when the folder already existed or mkdir failed; if the folder
            // is missing, FileOutputStream throws and the catch below prints it.
            if (writer == null)
                writer = PdfWriter.getInstance(document, new FileOutputStream(urlPDF));

            // Let's add some meta information to the document.
            document.addAuthor("Karim Haddad");
            document.addSubject("file generated by Adaan prayers times.");
            // we open the document
            document.open();
            // a table of the prayer times for the next 30 days
            Table datatable = new Table(7);
            // The widths are relative, summing to 80, so the date column takes 20/80 = 25% and
            // each time column 12.5%.
            datatable.setWidths(new int[]{20, 10, 10, 10, 10, 10, 10});
            // The table fills 100 percent of the width between the margins.
            datatable.setWidth(100f);
            datatable.setPadding(2f);
            // The title cell spans all seven columns and has no border, so it reads as a heading
            // inside the table.
            Cell cell = new Cell(new Phrase("Prayers Times", FontFactory.getFont(FontFactory.HELVETICA, 24, Font.BOLD)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setLeading(30.0f);
            cell.setColspan(7);
            cell.setBorder(Cell.NO_BORDER);
            datatable.addCell(cell);
            datatable.getDefaultCell().setBorderWidth(2);
            datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            datatable.addCell("Day");
            datatable.addCell("Fajr");
            datatable.addCell("Sunrise");
            datatable.addCell("Duhr");
            datatable.addCell("Asr");
            datatable.addCell("Sunset");
            datatable.addCell("Ishaa");
            // Rows added before endHeaders count as header rows, which iText repeats at the top of
            // each new page of the table.
            datatable.endHeaders();
            datatable.getDefaultCell().setBorderWidth(1);


            // For each day the list is cleared and recomputed for cal's date; cal.add then moves
            // to the next day, carrying across month and year ends.
            for (int i = 1; i <= 30; i++) {
                datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                prayerTimes.clear();
                calcDayPrayers(cal);
                // The pattern prints the full weekday name, the day number and the short month,
                // for example "Monday, 3 Mar", in the default locale.
                SimpleDateFormat pdfDate = new SimpleDateFormat("EEEEE, d MMM");
                datatable.addCell(pdfDate.format(cal.getTime()));
                datatable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

                // Six of the seven times are written, leaving out index 4, so with the date each
                // row fills the seven columns.
                datatable.addCell(prayerTimes.get(0));
                datatable.addCell(prayerTimes.get(1));
                datatable.addCell(prayerTimes.get(2));
                datatable.addCell(prayerTimes.get(3));
                datatable.addCell(prayerTimes.get(5));
                datatable.addCell(prayerTimes.get(6));
                cal.add(Calendar.DAY_OF_YEAR, 1);

            }
            document.add(new Paragraph("Prayer Times PDF generaterd by Adaan android App."));
            document.add(datatable);

            datatable.setConvert2pdfptable(true);
        } catch (Exception e) {
            // Any failure while writing the table is printed, and the document is still closed
            // below.
            e.printStackTrace();
        }


        // we close the document
        document.close();


    }

    /**
     * Computes one day's times for cal in 24-hour format and the current preferences. It replaces
     * the prayers and prayerTimes fields. The GPS fix that onCreate or _startService put in
     * latitude and longitude is kept; without GPS positioning, or with no fix (0, 0), the typed
     * coordinates are used.
     */
    void calcDayPrayers(Calendar cal) {
        // Without GPS, the typed strings are parsed on every call. With GPS but no location yet,
        // they are written into the fields once, so later calls see non-zero values and keep them.
        if (!checkboxPositionGPS || (latitude == 0 && longitude == 0)) {
            latitude = Double.parseDouble(editTextPositionLatitude);
            longitude = Double.parseDouble(editTextPositionLongitude);
        }

        TimeZone tz = TimeZone.getDefault();
        // The raw offset in hours, as in onCreate, so a +5:30 zone gives 5.5.
        double timezone = tz.getRawOffset() / (60 * 60 * 1000.0);
        prayers = new AdaanTimes();


        // The 24-hour format is what createAlarms needs, because it parses the hour directly into
        // EXTRA_HOUR.
        prayers.setTimeFormat(prayers.Time24);

        // Method for calculating prayer times
        if (methodListPreference.equalsIgnoreCase("")
                || methodListPreference.equalsIgnoreCase("default")) {
            // An empty or "default" method preference chooses Egypt, the same as value 1, as in
            // onCreate.
            prayers.setCalcMethod(prayers.Egypt);
        } else {

            // Values 1 to 7 select a method; any other number keeps the AdaanTimes default, and a
            // non-numeric string throws.
            int method = Integer.parseInt(methodListPreference);
            switch (method) {
                case 1:
                    prayers.setCalcMethod(prayers.Egypt);
                    break;
                case 2:
                    prayers.setCalcMethod(prayers.Jafari);
                    break;
                case 3:
                    prayers.setCalcMethod(prayers.ISNA);
                    break;
                case 4:
                    prayers.setCalcMethod(prayers.Karachi);
                    break;
                case 5:
                    prayers.setCalcMethod(prayers.Makkah);
                    break;
                case 6:
                    prayers.setCalcMethod(prayers.MWL);
                    break;
                case 7:
                    prayers.setCalcMethod(prayers.Tehran);
                    break;

            }
        }


        // The summer hour and adjustments are read fresh from storage here, not from the fields
        // filled by getPrefs.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // asr juristic method
        prayers.setAsrJuristic(prayers.Shafii);

        // higher latitudes adjustment method
        prayers.setAdjustHighLats(prayers.AngleBased);

        // time adjustments (offsets)
        // You can add offsets to adjust the prayer times

        int[] offsets = {0, 0, 0, 0, 0, 0, 0}; // {Fajr,Sunrise,Dhuhr,Asr,Sunset,Maghrib,Isha}


        // Same mapping as in onCreate: for example, value -1 with an Isha adjustment of "5" gives
        // 5 - 60 = -55 minutes. Any value outside -2 to 2 adds no shift.
        int summerHour=Integer.parseInt(prefs.getString("listSummerHourPref", "0"));
        switch (summerHour) {
            case -2:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))-120;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))-120;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))-120;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))-120;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))-120;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))-120;
                break;
            case -1:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))-60;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))-60;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))-60;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))-60;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))-60;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))-60;
                break;
            case 0:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"));
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"));
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"));
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"));
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"));
                break;
            case 1:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))+60;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))+60;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))+60;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))+60;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))+60;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))+60;
                break;
            case 2:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"))+120;
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"))+120;
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"))+120;
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"))+120;
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"))+120;
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"))+120;
                break;
            default:
                offsets[0] = Integer.parseInt(prefs.getString("listAjustementFajrPref", "0"));
                offsets[1] = Integer.parseInt(prefs.getString("listAjustementSunrisePref", "0"));
                offsets[2] = Integer.parseInt(prefs.getString("listAjustementDohrPref", "0"));
                offsets[3] = Integer.parseInt(prefs.getString("listAjustementAsrPref", "0"));
                offsets[4] = 0;
                offsets[5] = Integer.parseInt(prefs.getString("listAjustementMaghribPref", "0"));
                offsets[6] = Integer.parseInt(prefs.getString("listAjustementIshaPref", "0"));
        }

        // The offsets are applied before getPrayerTimes so that they affect the result.
        prayers.tune(offsets);
        // The time zone is the device default's raw offset, so the summer-hour shift above is the
        // only daylight adjustment applied.
        prayerTimes = prayers.getPrayerTimes(cal, latitude, longitude, timezone);


    }

}
