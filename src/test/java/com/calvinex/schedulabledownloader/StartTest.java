/*
 * Robolectric tests that start MainActivity against state prepared by the Screens helpers. Two
 * tests save settings and schedule items first, then check what the schedule list shows and how it
 * lays out; the third starts with nothing saved and checks that the preference screen is launched
 * instead.
 */
package com.calvinex.schedulabledownloader;

import static com.calvinex.schedulabledownloader.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsOneRowPerSavedSchedule() {
        // Settings are saved before start, since a start without them launches the preference
        // screen, as the last test shows.
        saveSettings("/sdcard/dl", "OVERWRITE", "ON", 100, true);
        DLItem weekly = item("WEEKLY", "http://a.example/w.mp3", 2026, 1, 2, 3, 4, true);
        // Setting the Monday flag is what makes the mon marker visible in the final check.
        weekly.setblMon(true);
        saveItems(weekly, item("ONCE", "https://b.example/o.zip", 2027, 3, 5, 9, 7, true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.custom_list);
        assertEquals(2, list.getAdapter().getCount());
        // Adapter positions follow save order, so position 1 is the ONCE item, and its fields
        // 2027, 3, 5, 9, 7 render zero-padded as 2027-03-05 and 09:07.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("https://b.example/o.zip", ((TextView) row.findViewById(R.id.url)).getText().toString());
        assertEquals("2027-03-05", ((TextView) row.findViewById(R.id.exec_day)).getText().toString());
        assertEquals("09:07", ((TextView) row.findViewById(R.id.exec_time)).getText().toString());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("http://a.example/w.mp3", ((TextView) row.findViewById(R.id.url)).getText().toString());
        assertEquals("03:04", ((TextView) row.findViewById(R.id.exec_time)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.mon).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void phoneScreenLaysOutTheRows() {
        saveSettings("/sdcard/dl", "OVERWRITE", "ON", 100, true);
        saveItems(item("ONCE", "http://a.example/1", 2027, 1, 2, 3, 4, true),
                item("ONCE", "http://a.example/2", 2027, 3, 5, 9, 7, true));
        // visible() attaches the window so a layout pass runs; without it the list height and
        // child count would stay zero.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView list = main.findViewById(R.id.custom_list);
        assertTrue(list.getHeight() > 0);
        // On a 640dp-tall screen both rows fit, so each exists as a laid-out child.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void startWithoutSavedFolderOpensPreference() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preference screen is started for a result, so its intent is read from the for-result
        // queue.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(preference.class.getName(), intent.getComponent().getClassName());
        assertEquals(1000, intent.getIntExtra("MAXLINES", 0));
    }
}
