/*
 * Drives DLService directly with alarm-style intents against a temporary download folder and
 * checks the results. It checks the queued DownloadManager requests, the same-name rules, the
 * media-scanner broadcast and the trimmed log table. It also sends the download-complete broadcast
 * to check the result line and notification. Finally it opens the log screen to check how rows are
 * shown and cleared. Log rows are always read back in ROWID order, which is insertion order.
 */
package com.calvinex.schedulabledownloader;

import static com.calvinex.schedulabledownloader.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Serves as DOWNLOADPATH, so the same-name rules run against files that really exist.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static final String URL = "http://a.example/path/song.mp3";
    DownloadManager downloads = app().getSystemService(DownloadManager.class);

    /** The extras that MainActivity puts on each alarm's intent. */
    Intent alarm(String url, String fileNameMode, String fileName, String samename, String log, int maxlines) {
        return new Intent(app(), DLService.class).putExtra("URL", url).putExtra("FILENAMEMODE", fileNameMode)
                .putExtra("FILENAME", fileName).putExtra("DOWNLOADPATH", folder.getRoot().getAbsolutePath())
                .putExtra("SAMENAME", samename).putExtra("NOTIFICATION", "ON").putExtra("LOG", log)
                .putExtra("MAXLINES", maxlines).putExtra("ACTIVATESERVICE", true);
    }

    ShadowDownloadManager queue() {
        return shadowOf(downloads);
    }

    /**
     * Gives the file name part of request id's destination; ids count from 0 in queue order.
     */
    String queuedName(int id) {
        return new File(shadowOf(queue().getRequest(id)).getDestination().getPath()).getName();
    }

    static List<String> logLines() {
        List<String> lines = new ArrayList<>();
        SQLiteDatabase db = new LogDB(app()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT Logline FROM Logtext ORDER BY ROWID", null);
        while (c.moveToNext()) lines.add(c.getString(0));
        c.close();
        db.close();
        return lines;
    }

    @Test
    public void serviceQueuesUrlIntoFolderLogsAndAsksMediaScanner() {
        // Taken before the run, because the STARTED line starts with the current date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        runService(alarm(URL, "URLDEFAULT", "", "OVERWRITE", "ON", 10));

        assertEquals(1, queue().getRequestCount());
        assertEquals(Uri.parse(URL), shadowOf(queue().getRequest(0)).getUri());
        File target = new File(folder.getRoot(), "song.mp3");
        assertEquals(target.getAbsolutePath(), shadowOf(queue().getRequest(0)).getDestination().getPath());
        // The request's private scannable flag is expected to be set.
        assertTrue(ReflectionHelpers.<Boolean>getField(queue().getRequest(0), "mScannable"));
        List<String> lines = logLines();
        assertEquals(1, lines.size());
        // The STARTED line is the date, then hour and minute, then the URL and STARTED.
        assertTrue(lines.get(0), lines.get(0).matches(today + " \\d\\d:\\d\\d " + URL + " STARTED"));
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(target), scan.getData());
    }

    @Test
    public void sameNameRulesAndOwnFileName() throws Exception {
        File existing = folder.newFile("song.mp3");
        // With NOTHING and a file already named song.mp3, nothing is queued and the old file
        // stays.
        runService(alarm(URL, "URLDEFAULT", "", "NOTHING", "ON", 10));
        assertEquals(0, queue().getRequestCount());
        assertTrue(existing.exists());

        Calendar now = Calendar.getInstance();
        runService(alarm(URL, "URLDEFAULT", "", "SUFFIX", "ON", 10));
        // The stamp is year, month and day joined without padding: for example, 2024, month 3, day
        // 7 gives "202437". The service adds more digits after it.
        String stamp = "" + now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) + 1) + now.get(Calendar.DATE);
        assertTrue(queuedName(0), queuedName(0).matches("song_" + stamp + "\\d+\\.mp3"));
        assertTrue(existing.exists());

        // OVERWRITE deletes the existing file and queues the plain name. This is request 1,
        // because the NOTHING run queued nothing.
        runService(alarm(URL, "URLDEFAULT", "", "OVERWRITE", "ON", 10));
        assertEquals("song.mp3", queuedName(1));
        assertFalse(existing.exists());

        folder.newFile("mine.bin");
        runService(alarm(URL, "DEFBYUSER", "mine.bin", "SUFFIX", "ON", 10));
        assertTrue(queuedName(2), queuedName(2).matches("mine_" + stamp + "\\d+\\.bin"));
        // A user name with no extension and no clash is used exactly as typed.
        runService(alarm(URL, "DEFBYUSER", "new name", "NOTHING", "ON", 10));
        assertEquals("new name", queuedName(3));
    }

    @Test
    public void logKeepsNewestMaxLinesAndLogOffWritesNothing() {
        runService(alarm("http://a.example/1", "URLDEFAULT", "", "OVERWRITE", "ON", 2));
        runService(alarm("http://a.example/2", "URLDEFAULT", "", "OVERWRITE", "ON", 2));
        runService(alarm("http://a.example/3", "URLDEFAULT", "", "OVERWRITE", "ON", 2));
        List<String> lines = logLines();
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith("http://a.example/2 STARTED"));
        assertTrue(lines.get(1).endsWith("http://a.example/3 STARTED"));

        // LOG OFF on the intent adds no line.
        runService(alarm("http://a.example/4", "URLDEFAULT", "", "OVERWRITE", "OFF", 2));
        assertEquals(lines, logLines());
    }

    /**
     * The service runs with LOG OFF, so the only new line comes from the completion receiver. That
     * receiver follows the saved LOG setting, not the intent's. The last request index doubles as
     * the download id, and idling lets the receiver handle the broadcast.
     */
    void finish(int status) {
        runService(alarm(URL, "URLDEFAULT", "", "OVERWRITE", "OFF", 10));
        long id = queue().getRequestCount() - 1;
        shadowOf(queue().getRequest(id)).setStatus(status);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest posted notification, or null when none was posted.
     */
    static Notification posted() {
        List<Notification> all = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void finishedDownloadIsLoggedAndNotified() {
        saveSettings("/sdcard/dl", "OVERWRITE", "ON", 10, true);
        finish(DownloadManager.STATUS_SUCCESSFUL);
        // The result line has no date, unlike the STARTED line.
        assertEquals("[" + URL + " SUCCESSFUL]", logLines().toString());
        Notification notification = posted();
        assertEquals("DOWNLOAD SUCCESSFUL", shadowOf(notification).getContentTitle().toString());
        assertEquals(URL, shadowOf(notification).getContentText().toString());
    }

    @Test
    public void failedDownloadIsLoggedAndNotificationsOffPostNothing() {
        saveSettings("/sdcard/dl", "OVERWRITE", "ON", 10, true);
        app().getSharedPreferences("PreferenceEx", 0).edit().putString("NOTIFICATION", "OFF").commit();
        finish(DownloadManager.STATUS_FAILED);
        // A failed download logs FAILED, a colon and an empty reason here. With NOTIFICATION OFF
        // saved, no notification is posted.
        assertEquals("[" + URL + " FAILED: ]", logLines().toString());
        assertNull(posted());

        // Once LOG is saved as OFF, a successful finish adds nothing to the single line.
        app().getSharedPreferences("PreferenceEx", 0).edit().putString("LOG", "OFF").commit();
        finish(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(1, logLines().size());
    }

    @Test
    public void logScreenShowsOldestFirstAndClearsAfterConfirming() {
        saveSettings("/sdcard/dl", "OVERWRITE", "ON", 10, true);
        SQLiteDatabase db = new LogDB(app()).getWritableDatabase();
        for (String line : new String[] {"first", "second"}) {
            ContentValues row = new ContentValues();
            row.put("Logline", line);
            db.insert("Logtext", null, row);
        }
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_logfile);
        logdisplay screen = next(main, logdisplay.class);
        TextView area = screen.findViewById(R.id.LogArea);
        // Each row is shown after a newline, so two rows give a leading newline.
        assertEquals("\nfirst\nsecond", area.getText().toString());

        screen.findViewById(R.id.button_clear).performClick();
        // Cancelling the confirmation keeps both the table and the text shown.
        answer("DELETE LOG TEXT", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, logLines().size());
        assertEquals("\nfirst\nsecond", area.getText().toString());

        screen.findViewById(R.id.button_clear).performClick();
        // Confirming empties the table and the text area.
        answer("DELETE LOG TEXT", DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, logLines().size());
        assertEquals("", area.getText().toString());

        screen.findViewById(R.id.button_ok).performClick();
        assertTrue(screen.isFinishing());
    }
}
