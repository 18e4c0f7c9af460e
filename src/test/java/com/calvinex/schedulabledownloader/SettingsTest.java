/*
 * Checks the settings screen and the folder picker, reached from MainActivity. The screens are
 * chained through next() and back() so each result reaches the screen that asked for it. Values
 * are checked both in the shown widgets and in the saved preferences, and for the first run also
 * in MainActivity's fields. Also covered are cancelling, the refused back key, and the input rules
 * of the max-lines field.
 */
package com.calvinex.schedulabledownloader;

import static com.calvinex.schedulabledownloader.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static SharedPreferences saved() {
        return app().getSharedPreferences("PreferenceEx", Context.MODE_PRIVATE);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Works for both the radio buttons and the checkbox, since both are CompoundButtons.
     */
    static boolean checked(Activity screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    /**
     * Passes the row number as both position and id. In the picker, 0 chooses the folder shown, 1
     * goes up, and 2 onward open subfolders.
     */
    static void pick(DirectoryPicker picker, int position) {
        picker.getListView().performItemClick(null, position, position);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    preference openSettings(MainActivity main) {
        // Opened from the menu, so this is not a first run.
        shadowOf(main).clickMenuItem(R.id.action_preference);
        return next(main, preference.class);
    }

    @Test
    public void firstRunPicksFolderAndSavesSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved settings, MainActivity starts the settings screen by itself, with an empty
        // DOWNLOADPATH. That screen then opens the picker flagged as firstRun.
        preference pref = next(main, preference.class);
        assertEquals("", pref.getIntent().getStringExtra("DOWNLOADPATH"));
        DirectoryPicker picker = next(pref, DirectoryPicker.class);
        assertTrue(picker.getIntent().getBooleanExtra("firstRun", false));
        // An empty start folder makes the picker show external storage, and row 0 returns it.
        pick(picker, 0);
        back(pref, picker);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(root, text(pref, R.id.downloadpath));
        // On a first run, Cancel is hidden, so the user must save. The line limit starts at 1000.
        assertEquals(View.INVISIBLE, pref.findViewById(R.id.button_cancel).getVisibility());
        assertEquals("1000", text(pref, R.id.logmaxlines));
        click(pref, R.id.radioButton_overwrite);
        click(pref, R.id.radioButton_notification_on);
        click(pref, R.id.radioButton_log_on);
        click(pref, R.id.button_ok);
        back(main, pref);

        assertEquals(root, saved().getString("DOWNLOADPATH", null));
        assertEquals("OVERWRITE", saved().getString("SAMENAME", null));
        assertEquals("ON", saved().getString("NOTIFICATION", null));
        assertEquals("ON", saved().getString("LOG", null));
        assertEquals(1000, saved().getInt("MAXLINES", 0));
        assertTrue(saved().getBoolean("ACTIVATESERVICE", false));
        // MainActivity must also update its own fields from the result, not just the preferences.
        assertEquals(root, main.strDownloadpath);
        assertEquals(1000, main.intMaxlines);
    }

    @Test
    public void settingsFromMenuShowCurrentValuesAndSaveChanges() {
        saveSettings("/sdcard/dl", "SUFFIX", "ON", 50, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        preference pref = openSettings(main);
        assertTrue(checked(pref, R.id.radioButton_suffix));
        assertTrue(checked(pref, R.id.radioButton_notification_on));
        assertTrue(checked(pref, R.id.radioButton_log_on));
        assertTrue(checked(pref, R.id.checkBox_activateservice));
        assertEquals("50", text(pref, R.id.logmaxlines));
        assertEquals("/sdcard/dl", text(pref, R.id.downloadpath));

        click(pref, R.id.radioButton_donothing);
        click(pref, R.id.radioButton_notification_off);
        click(pref, R.id.radioButton_log_off);
        click(pref, R.id.checkBox_activateservice);
        ((EditText) pref.findViewById(R.id.logmaxlines)).setText("");
        ((EditText) pref.findViewById(R.id.logmaxlines)).append("75");
        click(pref, R.id.button_ok);
        back(main, pref);
        assertEquals("NOTHING", saved().getString("SAMENAME", null));
        assertEquals("OFF", saved().getString("NOTIFICATION", null));
        assertEquals("OFF", saved().getString("LOG", null));
        assertEquals(75, saved().getInt("MAXLINES", 0));
        assertFalse(saved().getBoolean("ACTIVATESERVICE", true));
        assertFalse(main.blActivateService);
        assertEquals("OFF", main.strLog);
    }

    @Test
    public void folderPickerBrowsesFoldersAndReturnsTheChosenOne() throws Exception {
        File base = folder.getRoot();
        new File(base, "music").mkdir();
        new File(base, "video").mkdir();
        new File(base, "file.txt").createNewFile();
        saveSettings(base.getAbsolutePath(), "SUFFIX", "ON", 50, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        preference pref = openSettings(main);
        click(pref, R.id.button_folder);
        DirectoryPicker picker = next(pref, DirectoryPicker.class);
        ListView list = picker.getListView();
        // Two fixed rows plus the two folders gives 4. file.txt is not a folder, so it is left
        // out, and the folders are sorted by name.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("music", list.getAdapter().getItem(2));
        assertEquals("video", list.getAdapter().getItem(3));
        pick(picker, 2);
        // music is empty, so only the two fixed rows remain.
        assertEquals(2, list.getAdapter().getCount());
        // Goes up to the base folder, opens video at row 3, then chooses it.
        pick(picker, 1);
        pick(picker, 3);
        pick(picker, 0);
        back(pref, picker);
        assertEquals(new File(base, "video").getAbsolutePath(), text(pref, R.id.downloadpath));
        assertEquals(View.VISIBLE, pref.findViewById(R.id.button_cancel).getVisibility());
        // Returning from the picker keeps the choices loaded from the saved settings.
        assertTrue(checked(pref, R.id.radioButton_suffix));
        ((EditText) pref.findViewById(R.id.logmaxlines)).setText("");
        ((EditText) pref.findViewById(R.id.logmaxlines)).append("60");
        click(pref, R.id.button_ok);
        assertEquals(new File(base, "video").getAbsolutePath(), saved().getString("DOWNLOADPATH", null));
        assertEquals(60, saved().getInt("MAXLINES", 0));
    }

    @Test
    public void cancelSavesNothingBackIsRefusedAndMaxLinesRefusesZeroOrKeepsOldWhenEmpty() {
        saveSettings("/sdcard/dl", "SUFFIX", "ON", 50, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        preference pref = openSettings(main);
        click(pref, R.id.radioButton_overwrite);
        // Cancel finishes the screen without saving, so SAMENAME stays SUFFIX.
        click(pref, R.id.button_cancel);
        assertTrue(pref.isFinishing());
        assertEquals("SUFFIX", saved().getString("SAMENAME", null));

        pref = openSettings(main);
        // Back is consumed: it shows a toast and does not finish the screen.
        assertTrue(pref.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("HERE BACK BUTTON INVALIDED", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.isFinishing());

        EditText maxLines = pref.findViewById(R.id.logmaxlines);
        maxLines.setText("");
        // A leading zero is refused, so "0" typed into an empty field leaves it empty. A zero
        // after another digit is kept, so "1" then "0" gives "10".
        maxLines.append("0");
        assertEquals("", maxLines.getText().toString());
        maxLines.append("1");
        maxLines.append("0");
        assertEquals("10", maxLines.getText().toString());

        maxLines.setText("");
        // An empty field on OK keeps the saved 50 rather than storing zero.
        click(pref, R.id.button_ok);
        assertEquals(50, saved().getInt("MAXLINES", 0));
    }
}
