package com.calvinex.schedulabledownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/** Test helpers: saved state as the app writes it, and handing intents between screens. */
class Screens {
    static final int NEXT_YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void saveSettings(String path, String samename, String log, int maxlines, boolean service) {
        app().getSharedPreferences("PreferenceEx", Context.MODE_PRIVATE).edit()
                .putString("DOWNLOADPATH", path).putString("SAMENAME", samename)
                .putString("NOTIFICATION", "ON").putString("LOG", log)
                .putInt("MAXLINES", maxlines).putBoolean("ACTIVATESERVICE", service).commit();
    }

    static void saveItems(DLItem... items) {
        app().getSharedPreferences("dllist", Context.MODE_PRIVATE).edit()
                .putString("dlitem", new Gson().toJson(Arrays.asList(items))).commit();
    }

    static DLItem item(String wkl, String url, int year, int month, int day, int hh, int mm, boolean on) {
        DLItem item = new DLItem();
        item.setstrWkl(wkl);
        item.setstrUrl(url);
        item.setintYear(year);
        item.setintMonth(month);
        item.setintDay(day);
        item.setintHh(hh);
        item.setintMm(mm);
        item.setblOnoff(on);
        item.setStrFileNameMode("URLDEFAULT");
        item.setStrFilename("");
        return item;
    }

    /** The alarms set now, by request code. */
    static Map<Integer, ScheduledAlarm> alarms() {
        Map<Integer, ScheduledAlarm> alarms = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return alarms;
    }

    static Intent firedIntent(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Runs DLService with the intent that an alarm would start it with. */
    static void runService(Intent intent) {
        Robolectric.buildService(DLService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Starts the screen that {@code from} asked for next, with the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Checks the dialog on top, presses one of its buttons and lets its handler run. */
    static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity from, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(from).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
