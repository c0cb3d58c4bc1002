package ru.cyroza.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Tests of the jobs that start on the main screen, after the privacy offer was answered.
 */
public abstract class MainScreenTest {

    ActivityController<MainActivity> mainScreen;
    MainActivity main;
    DataBaseHelper dh;

    @Before
    public void startMainScreen() throws Exception {
        TestUtil.resetStatics();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacyShown", true).commit();
        mainScreen = TestUtil.controller(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main = mainScreen.get();
        dh = DataBaseHelper.getHelper(main);
    }

    /** The "new note" menu of the main screen, then the kind at this row: what that asks to open. */
    Intent newNote(int row) {
        main.findViewById(R.id.addbtn).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(row);
        TestUtil.idle();
        return TestUtil.next(main);
    }

    /** Back on the main screen, a tap on a note of its list: the editor that opens. */
    Intent openRow(int row) {
        mainScreen.pause().resume();
        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(row);
        return TestUtil.next(main);
    }

    /** A note saved earlier, opened from the main list. */
    <T extends android.app.Activity> T openSaved(String name, String body) throws Exception {
        ru.cyroza.notepad.models.ObjectModel note = new ru.cyroza.notepad.models.ObjectModel();
        note.setName(name);
        note.setBody(body);
        note.setColor(1);
        note.setDate("10:00:00 01-02-2026");
        dh.addObject(note);
        return TestUtil.start(openRow(0));
    }

    /** A row of the main list as it shows now. */
    View row(int position) {
        return row((ListView) main.findViewById(R.id.listView1), position);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
