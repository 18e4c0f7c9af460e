/*
 * Checks that a boot broadcast re-creates the alarms of saved items using only the saved settings
 * and items. The main looper is idled after each broadcast so the receiver runs. Alarms are then
 * read back by request code. Firing two of them through DLService shows that each alarm carries
 * its own item's file name and URL.
 */
package com.calvinex.schedulabledownloader;

import static com.calvinex.schedulabledownloader.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyingPendingIntent.class)
public class BootTest {
    /**
     * Converts the trigger time to the default time zone so it can be compared with the item's
     * weekday, hour and minute.
     */
    static Calendar at(ScheduledAlarm alarm) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        return at;
    }

    /**
     * Runs DLService with the intent the alarm would fire, then returns the destination of the
     * newest queued request.
     */
    static Uri queuedBy(ScheduledAlarm alarm) {
        Intent intent = firedIntent(alarm);
        runService(intent);
        DownloadManager downloads = app().getSystemService(DownloadManager.class);
        int last = shadowOf(downloads).getRequestCount() - 1;
        return shadowOf(shadowOf(downloads).getRequest(last)).getDestination();
    }

    @Test
    public void bootSetsAlarmsOfItemsThatAreOnWithTheirOwnValues() {
        // The 2020 date is expected not to matter for a weekly item, which still gets alarms on
        // its ticked days.
        DLItem weekly = item("WEEKLY", "http://a.example/weekly.mp3", 2020, 1, 1, 6, 30, true);
        weekly.setblMon(true);
        weekly.setblWed(true);
        DLItem off = item("ONCE", "http://a.example/off.mp3", NEXT_YEAR, 1, 1, 0, 0, false);
        DLItem past = item("ONCE", "http://a.example/past.mp3", 2020, 1, 1, 0, 0, true);
        DLItem once = item("ONCE", "http://a.example/once.mp3", NEXT_YEAR, 4, 9, 21, 15, true);
        once.setStrFileNameMode("DEFBYUSER");
        once.setStrFilename("mine.mp3");
        saveItems(weekly, once, off, past);

        saveSettings("/sdcard/dl", "OVERWRITE", "OFF", 10, false);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // While ACTIVATESERVICE is false, the boot sets no alarm, even for items that are on.
        assertTrue(alarms().isEmpty());

        saveSettings("/sdcard/dl", "OVERWRITE", "OFF", 10, true);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Map<Integer, ScheduledAlarm> alarms = alarms();
        // Codes fit 100 × list position plus the Calendar weekday for a weekly day (MONDAY 2,
        // WEDNESDAY 4), or plus 8 for ONCE. So weekly at position 0 gives 2 and 4, and once at
        // position 1 gives 108. The off item and the past item add none.
        assertEquals("[2, 4, 108]", alarms.keySet().toString());
        assertEquals(Calendar.MONDAY, at(alarms.get(2)).get(Calendar.DAY_OF_WEEK));
        assertEquals(Calendar.WEDNESDAY, at(alarms.get(4)).get(Calendar.DAY_OF_WEEK));
        for (int code : new int[] {2, 4}) {
            long ahead = alarms.get(code).getTriggerAtMs() - System.currentTimeMillis();
            assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY * 7);
            assertEquals(6, at(alarms.get(code)).get(Calendar.HOUR_OF_DAY));
            assertEquals(30, at(alarms.get(code)).get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.get(code).getIntervalMs());
        }
        assertEquals(0, alarms.get(108).getIntervalMs());
        Calendar onceAt = at(alarms.get(108));
        assertEquals(NEXT_YEAR, onceAt.get(Calendar.YEAR));
        assertEquals(Calendar.APRIL, onceAt.get(Calendar.MONTH));
        assertEquals(9, onceAt.get(Calendar.DAY_OF_MONTH));
        assertEquals(21, onceAt.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, onceAt.get(Calendar.MINUTE));

        // This fires first, so it becomes request 0 and the ONCE alarm's download becomes request
        // 1.
        assertEquals(Uri.parse("file:///sdcard/dl/weekly.mp3"), queuedBy(alarms.get(4)));
        assertEquals(Uri.parse("file:///sdcard/dl/mine.mp3"), queuedBy(alarms.get(108)));
        DownloadManager downloads = app().getSystemService(DownloadManager.class);
        assertEquals(Uri.parse("http://a.example/once.mp3"), shadowOf(shadowOf(downloads).getRequest(1)).getUri());
    }
}
