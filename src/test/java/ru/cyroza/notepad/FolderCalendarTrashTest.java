/*
 * Drives the folder, folder-contents, calendar and trash screens under Robolectric, on top of the
 * main screen and database helper that MainScreenTest prepares before each test. Notes go straight
 * into the database. The screens are opened by clicking buttons on the main screen and starting
 * the intent each click leaves behind. Assertions cover the rows the adapters build and what the
 * database holds afterwards. Dialogs are reached through Robolectric's record of the latest
 * dialog, so each answer must come right after the click that opened that dialog.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.shrikanthravi.collapsiblecalendarview.widget.CollapsibleCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import ru.cyroza.notepad.models.ObjectModel;

@RunWith(RobolectricTestRunner.class)
public class FolderCalendarTrashTest extends MainScreenTest {

    /**
     * Stores the note through the shared helper dh and returns the same model. The date string is
     * passed on unchanged, so the calendar tests format it with the pattern HH:mm:ss MM-dd-yyyy
     * that the screens are expected to read.
     */
    private ObjectModel note(String name, String date, String body) {
        ObjectModel note = new ObjectModel();
        note.setName(name);
        note.setDate(date);
        note.setBody(body);
        dh.addObject(note);
        return note;
    }

    /**
     * Builds a fresh row view from the adapter through row and reads its title, so the result
     * follows the adapter's data as it is now, not views already laid out.
     */
    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Clicks the main screen's folder button and starts, as a live activity, the intent that click
     * recorded.
     */
    private FolderActivity folders() throws Exception {
        main.findViewById(R.id.btn_folder).performClick();
        return TestUtil.start(TestUtil.next(main));
    }

    @Test
    public void foldersAreAddedRenamedAndDeleted() throws Exception {
        FolderActivity folders = folders();
        ListView list = folders.findViewById(R.id.listView1);
        // button1 opens the new-folder dialog. Confirming while the text box is still empty must
        // leave the dialog open.
        folders.findViewById(R.id.button1).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.button1).performClick();
        assertTrue("an empty name is refused", name.isShowing());
        ((EditText) name.findViewById(R.id.editText1)).setText("Work");
        name.findViewById(R.id.button1).performClick();
        assertFalse(name.isShowing());
        assertEquals("Work", title(list, 0));

        // imageView3 on a row opens a rename prompt. TestUtil.type fills its text box before the
        // positive answer is given.
        row(list, 0).findViewById(R.id.imageView3).performClick();
        TestUtil.type(ShadowAlertDialog.getLatestAlertDialog(), "Job");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Job", title(list, 0));

        // imageView2 asks for deletion, and once it is confirmed the adapter has no rows left.
        row(list, 0).findViewById(R.id.imageView2).performClick();
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Notes filed into a folder from the main list, then the folder opened. */
    private FolderDataActivity folderWith(String folder, String... notes) throws Exception {
        // The folder is created directly in the database. The notes, by contrast, are filed
        // through the main screen's own row buttons, so that path is exercised on every use.
        dh.addFolder(folder, "10:00 01-02-2026");
        for (String name : notes) {
            note(name, "10:00:00 01-02-2026", name + " text");
        }
        // Pausing and resuming the main screen lets its list show the notes just stored before any
        // row is read.
        mainScreen.pause().resume();
        ListView mainList = main.findViewById(R.id.listView1);
        for (int i = 0; i < notes.length; i++) {
            // imageView6 on row i opens a dialog listing folders. Item 0 is the only folder here,
            // so each note in turn is filed into it.
            row(mainList, i).findViewById(R.id.imageView6).performClick();
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(0);
        }
        FolderActivity folders = folders();
        // The folder list has a single row, so item 0 opens it and the contents screen is started
        // from the intent left behind.
        shadowOf((ListView) folders.findViewById(R.id.listView1)).performItemClick(0);
        return TestUtil.start(TestUtil.next(folders));
    }

    @Test
    public void folderNotesAreSearchedAndOpenedInPlace() throws Exception {
        FolderDataActivity folder = folderWith("Home", "Plan", "Keys");
        ListView list = folder.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        EditText search = folder.findViewById(R.id.editText1);
        // Neither name nor text contains a lowercase "pl", so one remaining row shows the search
        // ignores case. Clearing the box must bring back both rows.
        search.setText("pl");
        assertEquals(1, ((ListView) folder.findViewById(R.id.listView1)).getAdapter().getCount());
        search.setText("");
        assertEquals(2, ((ListView) folder.findViewById(R.id.listView1)).getAdapter().getCount());

        // Row order is not fixed by the test, so Plan's position is taken from the first row's
        // title.
        int plan = title(list, 0).equals("Plan") ? 0 : 1;
        shadowOf((ListView) folder.findViewById(R.id.listView1)).performItemClick(plan);
        // A controller is kept instead of a started activity, so the editor can be paused and
        // stopped; the edited text is checked in the database only after that.
        ActivityController<AddActivity> editor = TestUtil.controller(TestUtil.next(folder));
        ((EditText) editor.get().findViewById(R.id.editText1)).setText("Plan for Monday");
        editor.pause().stop();
        // Still two notes: the edit changed Plan's body instead of adding another note.
        assertEquals(2, dh.getNotes().size());
        assertEquals("Plan for Monday", dh.getNoteByName("Plan").getBody());
    }

    @Test
    public void aFolderTextNoteThatBeginsWithAKindWordStaysText() throws Exception {
        FolderDataActivity folder = folderWith("Home", "Shopping at Lidl");
        ListView list = folder.findViewById(R.id.listView1);
        // Even though the name begins with a word that could name a note kind, the row must show
        // the plain note drawable and a tap must open AddActivity.
        assertEquals(R.drawable.note, shadowOf(((android.widget.ImageView) row(list, 0)
                .findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        shadowOf(list).performItemClick(0);
        assertEquals(AddActivity.class.getName(), TestUtil.next(folder).getComponent().getClassName());
    }

    @Test
    public void folderRowsRenameAndDelete() throws Exception {
        FolderDataActivity folder = folderWith("Home", "Plan");
        ListView list = folder.findViewById(R.id.listView1);
        row(list, 0).findViewById(R.id.imageView3).performClick();
        TestUtil.type(ShadowAlertDialog.getLatestAlertDialog(), "Plan B");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        // The rename must reach both the folder's list and the stored note's name.
        assertEquals("Plan B", title((ListView) folder.findViewById(R.id.listView1), 0));
        assertEquals("Plan B", dh.getNotes().get(0).getName());

        row((ListView) folder.findViewById(R.id.listView1), 0).findViewById(R.id.imageView2).performClick();
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) folder.findViewById(R.id.listView1)).getAdapter().getCount());
        // After the delete, the folder holds no data for Home.
        assertEquals(0, dh.getFolderData("Home").size());
    }

    @Test
    public void folderMenus() throws Exception {
        FolderDataActivity folder = folderWith("Home", "Plan");
        // A body with a line break, added after filing, checks that export and import carry
        // multi-line text unchanged.
        note("Packing", "10:00:00 01-02-2026", "Packing list\nPassport");
        TestUtil.menu(folder, R.string.exportto);
        File backup = new File(Environment.getExternalStorageDirectory(), "NotepadBackup");
        // Export runs outside the calling thread. The loop waits up to 300 rounds of 10 ms, about
        // three seconds, for data.zip in NotepadBackup, idling the looper each round so posted
        // work can finish.
        for (int i = 0; i < 300 && !new File(backup, "data.zip").exists(); i++) {
            Thread.sleep(10);
            TestUtil.idle();
        }
        // A last pause and idle before checking database.sql, which the export also writes next to
        // data.zip.
        Thread.sleep(200);
        TestUtil.idle();
        assertTrue(new File(backup, "database.sql").exists());

        // The folder and every note are wiped so that only the import can bring them back. The
        // same polling waits until the folder list is non-empty.
        dh.removeFolder("Home");
        dh.makeQuery("DELETE FROM Notes;");
        TestUtil.menu(folder, R.string.importto);
        for (int i = 0; i < 300 && dh.getFolders().isEmpty(); i++) {
            Thread.sleep(10);
            TestUtil.idle();
        }
        assertEquals("Home", dh.getFolders().get(0).getName());
        assertEquals("Packing list\nPassport", dh.getNoteByName("Packing").getBody());

        // Add and sync only start screens, so just the target class of each intent is checked.
        TestUtil.menu(folder, R.string.add);
        assertEquals(AddActivity.class.getName(), TestUtil.next(folder).getComponent().getClassName());
        TestUtil.menu(folder, R.string.sync);
        assertEquals(SyncActivity.class.getName(), TestUtil.next(folder).getComponent().getClassName());

        TestUtil.menu(folder, R.string.colorset);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View shade = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // One touch at the centre of the saturation-brightness square picks a colour.
        shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shade.getWidth() * 0.5f, shade.getHeight() * 0.5f, 0));
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        // After OK, the color preference must be non-zero and differ from #FFFAEB.
        int colour = PreferenceManager.getDefaultSharedPreferences(main).getInt("color", 0);
        assertTrue(colour != 0 && colour != Color.parseColor("#FFFAEB"));
    }

    /**
     * Walks every view under the calendar and returns the first TextView whose text is exactly the
     * day number, as the walk meets it. If no cell matches, it fails the test with an
     * AssertionError.
     */
    private static TextView dayCell(CollapsibleCalendar calendar, int day) {
        for (View view : TestUtil.allViews(calendar)) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(String.valueOf(day))) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no day " + day);
    }

    @Test
    public void calendarListsTheNotesOfTheChosenDay() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        // The other day is 1, or 2 when today is the first. The two notes therefore always fall on
        // different days of the shown month.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        SimpleDateFormat stored = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
        note("Today's", stored.format(today.getTime()), "a");
        note("Earlier", stored.format(other.getTime()), "b");

        main.findViewById(R.id.btn_calendar).performClick();
        CalendarActivity calendarScreen = TestUtil.start(TestUtil.next(main));
        // Idling the main looper for 600 ms lets the calendar's delayed work run before its list
        // is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView list = calendarScreen.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Today's", title(list, 0));
        // On opening, only today's note is listed and the count text begins with 1.
        assertTrue(((TextView) calendarScreen.findViewById(R.id.tv_found_count)).getText().toString().startsWith("1 "));
        CollapsibleCalendar calendar = calendarScreen.findViewById(R.id.calendar);
        // A day that has a note, other than the selected one, is drawn in bold.
        assertEquals(Typeface.BOLD, dayCell(calendar, other.get(Calendar.DAY_OF_MONTH)).getTypeface().getStyle());

        dayCell(calendar, other.get(Calendar.DAY_OF_MONTH)).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Earlier", title((ListView) calendarScreen.findViewById(R.id.listView1), 0));

        // Item 0 of the add dialog leads to a new-note intent. Its dateCalendar extra must fall on
        // the tapped day of the month.
        calendarScreen.findViewById(R.id.addbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent newNote = TestUtil.next(calendarScreen);
        String stamp = newNote.getStringExtra("dateCalendar");
        // Date.getDate returns the day of the month, so only that part of the two stamps is
        // compared.
        assertEquals(stored.parse(stored.format(other.getTime())).getDate(), stored.parse(stamp).getDate());

        // The screen's own btn_calendar brings the selection back to today.
        calendarScreen.findViewById(R.id.btn_calendar).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Today's", title((ListView) calendarScreen.findViewById(R.id.listView1), 0));
        dayCell(calendar, other.get(Calendar.DAY_OF_MONTH) == 1 ? 3 : 1).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, calendarScreen.findViewById(R.id.tv_not_found).getVisibility());
    }

    @Test
    public void calendarRowMenuActsOnTheDaysNote() throws Exception {
        // Dated now, so the note falls on the day the calendar shows first.
        note("Dentist", new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date()), "at 9");
        main.findViewById(R.id.btn_calendar).performClick();
        CalendarActivity calendarScreen = TestUtil.start(TestUtil.next(main));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView list = calendarScreen.findViewById(R.id.listView1);

        // btnMore opens the row menu. Item 2 opens a second list, whose item 0 is taken;
        // afterwards checkName must return 1 for Dentist.
        row(list, 0).findViewById(R.id.btnMore).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, dh.checkName("Dentist"));

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        row((ListView) calendarScreen.findViewById(R.id.listView1), 0).findViewById(R.id.btnMore).performClick();
        // Item 3 of the row menu, once confirmed, moves the note to the trash.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Dentist", dh.getTrash().get(0).getName());
    }

    @Test
    public void trashListsNewestFirstRestoresAndDeletesForGood() throws Exception {
        // Two notes a year apart, both removed to the trash, so the list must show the newer one
        // first.
        note("Old", "10:00:00 01-02-2025", "x");
        note("New", "10:00:00 01-02-2026", "y");
        dh.removeObject("Old");
        dh.removeObject("New");
        // The trash screen is reached through the first row of MoreActivity's settings list.
        MoreActivity more = TestUtil.start(new Intent(main, MoreActivity.class));
        TestUtil.tapRow((androidx.recyclerview.widget.RecyclerView) more.findViewById(R.id.recycler_settings), 0);
        TrashActivity trash = TestUtil.start(TestUtil.next(more));
        ListView list = trash.findViewById(R.id.listView1);
        assertEquals("New", title(list, 0));
        // These four row buttons must all be INVISIBLE in the trash list.
        for (int button : new int[]{R.id.imageView2, R.id.imageView3, R.id.imageView6, R.id.btnMore}) {
            assertEquals(View.INVISIBLE, row(list, 0).findViewById(button).getVisibility());
        }

        // A tap on a trash row offers a choice. Item 0 restores the note with its body; item 1, on
        // the row that remains, deletes it for good, emptying both the trash table and the list.
        shadowOf(list).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("y", dh.getNoteByName("New").getBody());
        shadowOf((ListView) trash.findViewById(R.id.listView1)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, dh.getTrash().size());
        assertEquals(0, ((ListView) trash.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
