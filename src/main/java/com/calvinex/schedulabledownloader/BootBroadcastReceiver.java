/*
 * Logs download-completion broadcasts to the Logtext table, can show a notification, and rebuilds
 * the schedule alarms after a boot or an app update. onReceive first loads the logging, line-limit
 * and notification settings into fields, because both branches and the helper methods read them.
 * For a finished download, CheckDownloadStatus asks DownloadManager for the row, sets strUrl and
 * strLogletter and passes them to LogWriter. The notification is then built from those same
 * fields, so that call must come first. On boot, each saved DLItem becomes one or more
 * PendingIntents aimed at DLService, each under a request code built from the item's list index
 * and a day slot.
 */
package com.calvinex.schedulabledownloader;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles a finished download, which is logged and can raise a notification. On device boot or
 * package replacement, it registers every enabled schedule saved under "dllist" with AlarmManager
 * again, unless the service setting is off. The fields pass values from CheckDownloadStatus to the
 * notification within one onReceive call.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    /**
     * Copied from PreferenceEx at the start of each onReceive. Only the exact string "ON" turns
     * logging or notifications on; any other value, the empty default included, leaves them off.
     */
    String strLog;
    String strNotification;
    /**
     * How many of the newest log rows LogWriter keeps; 0 when the setting was never saved.
     */
    int intMaxlines;
    /**
     * Download URI and status text set by CheckDownloadStatus and read by LogWriter and the
     * notification. When the query finds no row or the status matches no case, they keep the
     * values they already held.
     */
    String strUrl;
    String strLogletter;
    /**
     * Highest ROWID read right after the latest insert; only LogWriter uses it, to work out the
     * trim cutoff.
     */
    int intMaxROWID = 0;
    /**
     * DownloadManager id taken from the broadcast, or -1 when the extra is absent.
     */
    long id;

    /**
     * The two action checks are separate ifs, but an intent carries a single action, so at most
     * one branch runs per call.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        //設定読み込み
        SharedPreferences pref = context.getSharedPreferences("PreferenceEx", Context.MODE_PRIVATE);
        strLog = pref.getString("LOG","");
        intMaxlines = pref.getInt("MAXLINES",0);
        strNotification = pref.getString("NOTIFICATION","");


        //ダウンロード結果受信時
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //ダウンロード状態確認・ログ出力
            CheckDownloadStatus(context, id);
            //Notificationを作成
            if(strNotification.equals("ON")) {
                // strLogletter and strUrl used below come from the CheckDownloadStatus call just
                // above.
                NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The second setSmallIcon replaces the first, so ic_notif is the icon shown.
                // DEFAULT_ALL asks for the default sound, vibration and lights.
                Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("DOWNLOAD " + strLogletter)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("DOWNLOAD " + strLogletter)
                        .setContentText(strUrl)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();

                // One fixed id (the app_name resource) is used, so each new result replaces the
                // previous notification instead of adding another.
                manager.notify(R.string.app_name, notification);
            }
        }


        //端末起動時・パッケージ更新時
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // Filled from the saved JSON; its order sets each item's request codes below.
            ArrayList<DLItem> alstDlitem = new ArrayList<>();
            Gson gson = new Gson();
            SharedPreferences prfBoot = context.getSharedPreferences("dllist", Context.MODE_PRIVATE);
            // Without a saved "dlitem" entry, nothing is scheduled.
            if (prfBoot.contains("dlitem")) {
                String json = prfBoot.getString("dlitem", null);
                Type type = new TypeToken<ArrayList<DLItem>>() {
                }.getType();
                // Gson builds an ArrayList<DLItem> by matching JSON keys to DLItem field names;
                // the TypeToken carries the generic element type.
                ArrayList<DLItem> alstTemp = gson.fromJson(json, type);
                alstDlitem.addAll(alstTemp);


                //アラーム設定
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // One Intent serves every alarm. The per-item and per-day extras are overwritten
                // on it before each getService call, so each PendingIntent is made from the values
                // set at that moment.
                Intent almintent = new Intent(context.getApplicationContext(), DLService.class);
                // The saved settings are the same for every alarm.
                almintent.putExtra("DOWNLOADPATH", pref.getString("DOWNLOADPATH", ""));
                almintent.putExtra("SAMENAME", pref.getString("SAMENAME", ""));
                almintent.putExtra("NOTIFICATION", strNotification);
                almintent.putExtra("LOG", strLog);
                almintent.putExtra("MAXLINES", intMaxlines);
                // Read once for the whole loop; when false, no item gets an alarm.
                boolean blActivateService = pref.getBoolean("ACTIVATESERVICE", false);
                almintent.putExtra("ACTIVATESERVICE", blActivateService);

                String strWkl;
                int intYear, intMonth, intDay, intHh, intMm;
                boolean blOnoff, blSun, blMon, blTue, blWed, blThu, blFri, blSat;
                String strFileNameMode;
                String strFilename;


                int intMaxCount = alstDlitem.size();
                // count is the item's index in the saved list and sets its request codes, so
                // reordering or deleting items changes which codes belong to which item.
                for (int count = 0; count < intMaxCount; count++) {
                    // String.valueOf turns a null schedule type into the text "null". That text
                    // matches neither case below, so such an item is skipped rather than throwing.
                    strWkl = String.valueOf(alstDlitem.get(count).getstrWkl());
                    intYear = alstDlitem.get(count).getintYear();
                    intMonth = alstDlitem.get(count).getintMonth();
                    intDay = alstDlitem.get(count).getintDay();
                    intHh = alstDlitem.get(count).getintHh();
                    intMm = alstDlitem.get(count).getintMm();
                    blOnoff = alstDlitem.get(count).getblOnoff();
                    blSun = alstDlitem.get(count).getblSun();
                    blMon = alstDlitem.get(count).getblMon();
                    blTue = alstDlitem.get(count).getblTue();
                    blWed = alstDlitem.get(count).getblWed();
                    blThu = alstDlitem.get(count).getblThu();
                    blFri = alstDlitem.get(count).getblFri();
                    blSat = alstDlitem.get(count).getblSat();
                    strFileNameMode = String.valueOf(alstDlitem.get(count).getStrFileNameMode());
                    strFilename = String.valueOf(alstDlitem.get(count).getStrFilename());
                    // DLService reads this item's values under the keys that MainActivity puts on
                    // its alarms.
                    almintent.putExtra("URL", String.valueOf(alstDlitem.get(count).getstrUrl()));
                    // These two extras are turned into text the same way, so a null value arrives
                    // at DLService as "null".
                    almintent.putExtra("FILENAMEMODE", strFileNameMode);
                    almintent.putExtra("FILENAME", strFilename);


                    //スイッチがONのときのみ有効
                    // As in MainActivity, no item gets an alarm while the service setting is off.
                    if (blOnoff && blActivateService) {
                        switch (strWkl) {

                            case "WEEKLY":
                                //アイテムごとに重複しないRequest Codeをcountごとに設定する。
                                //1=Sun, 2=Mon, 3=Tue, 4=Wed, 5=Thu, 6=Fri, 7=Sat, 8=Once
                                if (blSun) {
                                    // Request code is count * 100 plus the day slot; for example,
                                    // item 2 on Wednesday gets 4 + 200 = 204. PendingIntent
                                    // matching ignores extras, so these codes are what keep each
                                    // item's alarms apart, and slots must stay below 100.
                                    int ALARM_REQUEST_CD = 1 + (count * 100);
                                    // Starts from the current moment; only the weekday and time
                                    // fields are changed below.
                                    Calendar calSun = Calendar.getInstance();
                                    // Setting DAY_OF_WEEK moves the date to Sunday within the
                                    // calendar's current week, which may be earlier than today.
                                    calSun.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                    calSun.set(Calendar.HOUR_OF_DAY, intHh);
                                    calSun.set(Calendar.MINUTE, intMm);
                                    // Seconds and milliseconds are zeroed so the alarm falls
                                    // exactly on the minute.
                                    calSun.set(Calendar.SECOND, 0);
                                    calSun.set(Calendar.MILLISECOND, 0);
                                    // A time already past is pushed one week ahead. For example,
                                    // setting Sunday 09:00 on a Thursday lands on this week's
                                    // Sunday; if that moment has passed, the first alarm goes to
                                    // the next Sunday.
                                    if (calSun.getTimeInMillis() < System.currentTimeMillis()) {
                                        calSun.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    // Set right before getService so this PendingIntent carries
                                    // its own code for DLService.
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the
                                    // same code take these new extras, so running this again
                                    // replaces the alarm rather than adding a second one.
                                    PendingIntent sunpendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    // Repeats every seven days. Inexact repeating lets the system
                                    // shift delivery to batch it with other alarms.
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calSun.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, sunpendingIntent);
                                }
                                if (blMon) {
                                    // Monday through Saturday repeat the Sunday steps, using slots
                                    // 2 to 7.
                                    int ALARM_REQUEST_CD = 2 + (count * 100);
                                    Calendar calMon = Calendar.getInstance();
                                    calMon.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                    calMon.set(Calendar.HOUR_OF_DAY, intHh);
                                    calMon.set(Calendar.MINUTE, intMm);
                                    calMon.set(Calendar.SECOND, 0);
                                    calMon.set(Calendar.MILLISECOND, 0);
                                    if (calMon.getTimeInMillis() < System.currentTimeMillis()) {
                                        calMon.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    PendingIntent monpendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calMon.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, monpendingIntent);
                                }
                                if (blTue) {
                                    // Slot 3; for example, item 0 gets code 3 and item 1 gets 103.
                                    int ALARM_REQUEST_CD = 3 + (count * 100);
                                    Calendar calTue = Calendar.getInstance();
                                    calTue.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                    calTue.set(Calendar.HOUR_OF_DAY, intHh);
                                    calTue.set(Calendar.MINUTE, intMm);
                                    calTue.set(Calendar.SECOND, 0);
                                    calTue.set(Calendar.MILLISECOND, 0);
                                    if (calTue.getTimeInMillis() < System.currentTimeMillis()) {
                                        calTue.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    PendingIntent tuependingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calTue.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, tuependingIntent);
                                }
                                if (blWed) {
                                    // Slot 4, with the same week-ahead rule for a time already
                                    // past.
                                    int ALARM_REQUEST_CD = 4 + (count * 100);
                                    Calendar calWed = Calendar.getInstance();

                                    calWed.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                    calWed.set(Calendar.HOUR_OF_DAY, intHh);
                                    calWed.set(Calendar.MINUTE, intMm);
                                    calWed.set(Calendar.SECOND, 0);
                                    calWed.set(Calendar.MILLISECOND, 0);
                                    if (calWed.getTimeInMillis() < System.currentTimeMillis()) {
                                        calWed.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    PendingIntent wedpendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calWed.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, wedpendingIntent);
                                }
                                if (blThu) {
                                    // Slot 5.
                                    int ALARM_REQUEST_CD = 5 + (count * 100);
                                    Calendar calThu = Calendar.getInstance();

                                    calThu.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                    calThu.set(Calendar.HOUR_OF_DAY, intHh);
                                    calThu.set(Calendar.MINUTE, intMm);
                                    calThu.set(Calendar.SECOND, 0);
                                    calThu.set(Calendar.MILLISECOND, 0);
                                    if (calThu.getTimeInMillis() < System.currentTimeMillis()) {
                                        calThu.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    PendingIntent thupendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calThu.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, thupendingIntent);
                                }
                                if (blFri) {
                                    // Slot 6.
                                    int ALARM_REQUEST_CD = 6 + (count * 100);
                                    Calendar calFri = Calendar.getInstance();

                                    calFri.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                    calFri.set(Calendar.HOUR_OF_DAY, intHh);
                                    calFri.set(Calendar.MINUTE, intMm);
                                    calFri.set(Calendar.SECOND, 0);
                                    calFri.set(Calendar.MILLISECOND, 0);
                                    if (calFri.getTimeInMillis() < System.currentTimeMillis()) {
                                        calFri.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    PendingIntent fripendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calFri.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, fripendingIntent);
                                }
                                if (blSat) {
                                    // Slot 7, the last weekday slot; slot 8 is left for the
                                    // one-time case.
                                    int ALARM_REQUEST_CD = 7 + (count * 100);
                                    Calendar calSat = Calendar.getInstance();

                                    calSat.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                    calSat.set(Calendar.HOUR_OF_DAY, intHh);
                                    calSat.set(Calendar.MINUTE, intMm);
                                    calSat.set(Calendar.SECOND, 0);
                                    calSat.set(Calendar.MILLISECOND, 0);
                                    if (calSat.getTimeInMillis() < System.currentTimeMillis()) {
                                        calSat.add(Calendar.DAY_OF_YEAR, 7);
                                    }
                                    almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                    PendingIntent satpendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calSat.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, satpendingIntent);
                                }
                                // Weekday flags that are false get no alarm.
                                break;
                            case "ONCE":
                                //8=Once
                                int ALARM_REQUEST_CD = 8 + (count * 100);
                                Calendar cal = Calendar.getInstance();
                                // The fields set here are set again one by one below. The later
                                // MONTH set with intMonth - 1 is the one that counts, so the
                                // stored month is 1-based: 3 becomes Calendar.MONTH 2, which is
                                // March.
                                cal.set(intYear, intMonth, intDay, intHh, intMm, 0);
                                cal.set(Calendar.YEAR, intYear);
                                cal.set(Calendar.MONTH, intMonth - 1);
                                cal.set(Calendar.DAY_OF_MONTH, intDay);
                                cal.set(Calendar.HOUR_OF_DAY, intHh);
                                cal.set(Calendar.MINUTE, intMm);
                                cal.set(Calendar.SECOND, 0);
                                cal.set(Calendar.MILLISECOND, 0);
                                almintent.putExtra("ALM_RCD", ALARM_REQUEST_CD);
                                // A moment already past gets no alarm; unlike the weekly case, it
                                // is not moved forward.
                                if (cal.getTimeInMillis() >= System.currentTimeMillis()) {
                                    PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), ALARM_REQUEST_CD, almintent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    // A one-time alarm fires once and does not repeat.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
                                }
                                break;
                        }

                    }
                }

            }
        }

    }
    /**
     * Appends "url status" to Logtext and trims the table to the newest intMaxlines rows by ROWID.
     * With a highest ROWID of 120 and intMaxlines 100, it deletes ROWID <= 20 and keeps 21 to 120.
     * With intMaxlines 0, every row is deleted, the new one included.
     */
    private void LogWriter(Context context,String LogLetter){
        //ログ出力
        if (strLog.equals("ON")){
            LogDB hlpr = new LogDB(context);
            SQLiteDatabase db = hlpr.getWritableDatabase();
            // The line is passed as a bound argument, so quotes in the URL do not alter the
            // statement.
            db.execSQL("INSERT INTO Logtext(Logline) VALUES(?);", new Object[]{strUrl + " " + LogLetter});
            // Read after the insert, so the cutoff counts the new row as well.
            Cursor c = db.rawQuery("SELECT MAX(ROWID) FROM Logtext", null);
            c.moveToFirst();
            intMaxROWID = c.getInt(0);
            db.execSQL("DELETE FROM Logtext WHERE ROWID <=" + String.valueOf(intMaxROWID - intMaxlines) + ";");
            c.close();
            db.close();
        }
    }


    /**
     * Looks up the download by id, stores its URI in strUrl and a status text in strLogletter, and
     * logs that text through LogWriter. A status outside the five cases sets no text and logs
     * nothing.
     */
    private void CheckDownloadStatus(Context context,long id){


        //状態確認
        DownloadManager.Query query = new DownloadManager.Query();
        DownloadManager dlman = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        query.setFilterById(id);
        Cursor cursor = dlman.query(query);


        // it shouldn't be empty, but just in case
        if (!cursor.moveToFirst()) {
            // Returns before strUrl or strLogletter is set, so nothing is logged for this id.
            cursor.close();
            return;
        }
        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
        int status = cursor.getInt(columnIndex);
        int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
        // COLUMN_REASON holds a pause reason for paused downloads and an error code for failed
        // ones, which is why each of those statuses reads it through its own switch.
        int reason = cursor.getInt(columnReason);
        strUrl=cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                // A reason not listed below leaves the text empty.
                String strPaused = "";
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        strPaused = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        strPaused = "PAUSED_UNKNOWN";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        strPaused = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        strPaused = "PAUSED_WAITING_TO_RETRY";
                        break;
                }
                strLogletter = strPaused;
                LogWriter(context, strLogletter);
                break;

            case DownloadManager.STATUS_PENDING:
                strLogletter = "PENDING";
                LogWriter(context, strLogletter);
                break;

            case DownloadManager.STATUS_RUNNING:
                strLogletter = "RUNNING";
                LogWriter(context, strLogletter);
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                strLogletter = "SUCCESSFUL";
                LogWriter(context, strLogletter);
                break;

            case DownloadManager.STATUS_FAILED:
                // A reason not listed below leaves just "FAILED: " with nothing after it.
                String strFailed = "";
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        strFailed = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        strFailed = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        strFailed = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        strFailed = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        strFailed = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        strFailed = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        strFailed = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        strFailed = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        strFailed = "ERROR_UNKNOWN";
                        break;
                }
                strLogletter = "FAILED: "+strFailed;
                LogWriter(context, strLogletter);
                break;
        }
        // Closed here on the normal path; the empty-result path closes the cursor before
        // returning.
        cursor.close();
    }

}
