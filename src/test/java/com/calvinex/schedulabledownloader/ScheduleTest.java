/*
 * Works MainActivity and its setting_item screen together, the way a user would. Adding, editing,
 * cancelling and deleting rows is checked against the saved JSON list and the alarms. Each helper
 * clicks a button on a screen. It then either starts the screen that MainActivity requested or
 * hands a finished screen's result back through back(). This order is needed so MainActivity sees
 * the result before anything is checked. Alarm request codes depend on each item's list position,
 * so removing a row shifts the codes of the rows after it.
 */
package com.calvinex.schedulabledownloader;

import static com.calvinex.schedulabledownloader.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyingPendingIntent.class)
public class ScheduleTest {
    /**
     * Set by open() and used by every helper that starts or returns to a screen.
     */
    MainActivity main;

    @Before
    public void start() {
        // With settings saved, opening MainActivity leads straight to its list. SettingsTest shows
        // that without them it first starts the settings screen.
        saveSettings("/sdcard/dl", "SUFFIX", "ON", 50, true);
    }

    MainActivity open() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks add, starts the setting_item screen that MainActivity requested, and fills in only
     * the URL.
     */
    setting_item add(String url) {
        main.findViewById(R.id.button_add).performClick();
        setting_item screen = next(main, setting_item.class);
        ((EditText) screen.findViewById(R.id.url)).setText(url);
        return screen;
    }

    /**
     * The list position is passed as both position and id.
     */
    setting_item edit(int position) {
        ((ListView) main.findViewById(R.id.custom_list)).performItemClick(null, position, position);
        return next(main, setting_item.class);
    }

    /**
     * Delivers the screen's result code and intent to MainActivity. Without this step, no list
     * change, save or alarm would follow.
     */
    void press(setting_item screen, int button) {
        screen.findViewById(button).performClick();
        back(main, screen);
    }

    /** Two future ONCE items that are on: http://a.example/1 and http://a.example/2. */
    void openWithTwoItems() {
        saveItems(item("ONCE", "http://a.example/1", NEXT_YEAR, 2, 3, 4, 5, true),
                item("ONCE", "http://a.example/2", NEXT_YEAR, 6, 7, 8, 9, true));
        open();
    }

    static String saved() {
        // Returns the raw Gson JSON, so checks match field names such as strUrl and intMonth.
        return app().getSharedPreferences("dllist", Context.MODE_PRIVATE).getString("dlitem", "");
    }

    @Test
    public void addOnceSavesRowAndSetsAlarmAtItsDate() {
        open();
        setting_item screen = add("http://a.example/file.mp3");
        Intent sent = screen.getIntent();
        assertEquals("ADD", sent.getStringExtra("MODE"));
        assertEquals("ONCE", sent.getStringExtra("WEEKLY"));
        Calendar now = Calendar.getInstance();
        // The MONTH extra is 1-based: Calendar.MONTH + 1.
        assertEquals(now.get(Calendar.MONTH) + 1, sent.getIntExtra("MONTH", 0));
        assertEquals(now.get(Calendar.DATE), sent.getIntExtra("DAY", 0));
        screen.findViewById(R.id.execday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker takes a 0-based month (JUNE is 5), but the saved intMonth is expected to be
        // 6.
        picker.updateDate(NEXT_YEAR, Calendar.JUNE, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(screen, R.id.button_ok);

        assertEquals(1, ((ListView) main.findViewById(R.id.custom_list)).getAdapter().getCount());
        assertTrue(saved().contains("\"strUrl\":\"http://a.example/file.mp3\""));
        assertTrue(saved().contains("\"intMonth\":6"));
        Map<Integer, ScheduledAlarm> alarms = alarms();
        // The one item at position 0 gets code 8. Interval 0 makes it a one-shot alarm.
        assertEquals("[8]", alarms.keySet().toString());
        assertEquals(0, alarms.get(8).getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.get(8).getTriggerAtMs());
        assertEquals(NEXT_YEAR, at.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, at.get(Calendar.MONTH));
        assertEquals(20, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(sent.getIntExtra("HH", -1), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(sent.getIntExtra("MM", -1), at.get(Calendar.MINUTE));
        Intent fired = firedIntent(alarms.get(8));
        assertEquals(DLService.class.getName(), fired.getComponent().getClassName());
        assertEquals("http://a.example/file.mp3", fired.getStringExtra("URL"));
        assertEquals("URLDEFAULT", fired.getStringExtra("FILENAMEMODE"));
        assertEquals("", fired.getStringExtra("FILENAME"));
        // The path, same-name rule, log setting and line limit come from the settings saved in
        // start(). The other extras come from the item.
        assertEquals("/sdcard/dl", fired.getStringExtra("DOWNLOADPATH"));
        assertEquals("SUFFIX", fired.getStringExtra("SAMENAME"));
        assertEquals("ON", fired.getStringExtra("LOG"));
        assertEquals(50, fired.getIntExtra("MAXLINES", 0));
    }

    @Test
    public void weeklyGetsOneRepeatingAlarmPerTickedDay() {
        // This item is off, but it holds position 0, so the new weekly item takes position 1.
        saveItems(item("ONCE", "http://first.example/a", NEXT_YEAR, 1, 1, 0, 0, false));
        open();
        setting_item screen = add("https://b.example/weekly.zip");
        screen.findViewById(R.id.radioButton_weekly).performClick();
        screen.findViewById(R.id.checkBox_mon).performClick();
        screen.findViewById(R.id.checkBox_wed).performClick();
        press(screen, R.id.button_ok);

        Map<Integer, ScheduledAlarm> alarms = alarms();
        // 100 for position 1, plus Calendar MONDAY (2) and WEDNESDAY (4), gives 102 and 104.
        assertEquals("[102, 104]", alarms.keySet().toString());
        int[] days = {Calendar.MONDAY, Calendar.WEDNESDAY};
        for (int i = 0; i < 2; i++) {
            ScheduledAlarm alarm = alarms.get(102 + 2 * i);
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
            long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
            // The first trigger is at most one week ahead, and it repeats every 7 days.
            assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY * 7);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(days[i], at.get(Calendar.DAY_OF_WEEK));
            assertEquals(screen.getIntent().getIntExtra("HH", -1), at.get(Calendar.HOUR_OF_DAY));
            assertEquals("https://b.example/weekly.zip", firedIntent(alarm).getStringExtra("URL"));
        }
    }

    @Test
    public void editOverwritesTheTappedItemAndCancelKeepsIt() {
        openWithTwoItems();
        setting_item screen = edit(1);
        assertEquals("EDIT", screen.getIntent().getStringExtra("MODE"));
        // POSITION tells MainActivity which row to overwrite on OK.
        assertEquals(1, screen.getIntent().getIntExtra("POSITION", -1));
        assertEquals("http://a.example/2", ((EditText) screen.findViewById(R.id.url)).getText().toString());
        ((EditText) screen.findViewById(R.id.url)).setText("http://a.example/changed");
        press(screen, R.id.button_ok);
        assertEquals("http://a.example/changed", main.alstDlitem.get(1).getstrUrl());
        assertEquals("http://a.example/1", main.alstDlitem.get(0).getstrUrl());
        assertTrue(saved().contains("http://a.example/changed"));
        // OK re-sets alarms for both items, at codes 8 and 108.
        assertEquals("[8, 108]", alarms().keySet().toString());

        String before = saved();
        screen = edit(0);
        ((EditText) screen.findViewById(R.id.url)).setText("http://a.example/dropped");
        press(screen, R.id.button_cancel);
        // Cancel must leave the saved JSON unchanged, so the whole string is compared.
        assertEquals(before, saved());
        assertEquals("http://a.example/1", main.alstDlitem.get(0).getstrUrl());
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnOk() {
        openWithTwoItems();
        // An unchanged OK sets both items' alarms before deletion is tried.
        press(edit(0), R.id.button_ok);
        press(edit(0), R.id.button_delete);
        answer("DELETE THE ITEM", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, main.alstDlitem.size());
        assertEquals("[8, 108]", alarms().keySet().toString());

        press(edit(0), R.id.button_delete);
        answer("DELETE THE ITEM", DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, main.alstDlitem.size());
        assertEquals(1, ((ListView) main.findViewById(R.id.custom_list)).getAdapter().getCount());
        // The second item moves up to position 0, so its alarm takes code 8 and 108 is gone.
        assertEquals("http://a.example/2", main.alstDlitem.get(0).getstrUrl());
        assertFalse(saved().contains("http://a.example/1"));
        assertEquals("[8]", alarms().keySet().toString());
        assertEquals("http://a.example/2", firedIntent(alarms().get(8)).getStringExtra("URL"));
    }

    /**
     * A refused OK shows the message, keeps the screen open and adds nothing to the list.
     */
    void assertRefused(setting_item screen, String message) {
        screen.findViewById(R.id.button_ok).performClick();
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        assertEquals(0, main.alstDlitem.size());
    }

    setting_item ownName(String name) {
        setting_item screen = add("http://a.example/x");
        screen.findViewById(R.id.radioButton_DefByUser).performClick();
        ((EditText) screen.findViewById(R.id.textFilename)).setText(name);
        return screen;
    }

    @Test
    public void okRefusesBadInputWithADialog() {
        open();
        assertRefused(add("ftp://a.example/x"), "URL MUST START WITH http:// OR https://");
        // The URL must start with the scheme; containing it elsewhere is not enough.
        assertRefused(add("a.example/http://x"), "URL MUST START WITH http:// OR https://");
        setting_item weekly = add("http://a.example/x");
        weekly.findViewById(R.id.radioButton_weekly).performClick();
        assertRefused(weekly, "IN CASE OF WEEKLY, YOU NEED TO CHECK DAY(S).");
        // Each of these nine characters is refused, and so is an empty name.
        for (String bad : new String[] {"<", ">", ":", "*", "?", "\"", "/", "\\", "|"}) {
            assertRefused(ownName("a" + bad + "b"), "FILE NAME FIELD INVALIDED");
        }
        assertRefused(ownName(""), "FILE NAME FIELD INVALIDED");
    }

    @Test
    public void ownFileNameSurvivesOk() {
        open();
        setting_item screen = ownName("my file.mp3");
        press(screen, R.id.button_ok);
        // DEFBYUSER must reach both the result intent and the stored item.
        assertEquals("DEFBYUSER", shadowOf(screen).getResultIntent().getStringExtra("FILENAMEMODE"));
        assertEquals("DEFBYUSER", main.alstDlitem.get(0).getStrFileNameMode());
        assertEquals("my file.mp3", main.alstDlitem.get(0).getStrFilename());
    }

    @Test
    public void switchedOffItemOrServiceLosesItsAlarms() {
        openWithTwoItems();
        press(edit(0), R.id.button_ok);
        assertEquals("[8, 108]", alarms().keySet().toString());

        setting_item screen = edit(1);
        // Unticking activate on the item at position 1 removes only its alarm, 108.
        screen.findViewById(R.id.checkBox_activate).performClick();
        press(screen, R.id.button_ok);
        assertEquals("[8]", alarms().keySet().toString());

        // Once the saved service switch is off, the next OK leaves no alarm at all.
        saveSettings("/sdcard/dl", "SUFFIX", "ON", 50, false);
        press(edit(0), R.id.button_ok);
        assertTrue(alarms().isEmpty());
    }
}
