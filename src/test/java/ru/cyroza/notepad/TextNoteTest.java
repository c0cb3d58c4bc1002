/*
 * Drives the text-note editor, AddActivity, and the main screen's row controls through
 * Robolectric, on the main screen and database dh that MainScreenTest sets up. A note is made from
 * the inherited newNote(0) intent and saved when its screen stops; savedNote then reopens it from
 * row 0 through openRow(0). Locks live in the default shared preferences: a flag under the note's
 * name and its password under the name followed by pass. Reminders live in the database, and pins
 * are notifications whose id is the name's hash code. fireReminders runs UpdateService and its
 * scheduled alarm so that due reminders post notifications, which reminders() and pinned() then
 * find.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import ru.cyroza.notepad.models.ObjectModel;

@RunWith(RobolectricTestRunner.class)
public class TextNoteTest extends MainScreenTest {

    @Test
    public void newTextNoteIsSavedOnceAndEditedInPlace() throws Exception {
        ActivityController<AddActivity> editor = TestUtil.controller(newNote(0));
        ((EditText) editor.get().findViewById(R.id.editText1)).setText("Buy milk");
        // The first stop saves the note; the restart and second stop must update it rather than
        // add a second note.
        editor.pause().stop();
        editor.restart().resume().pause().stop();
        TestUtil.idle();

        ArrayList<ObjectModel> notes = dh.getNotes();
        assertEquals(1, notes.size());
        assertEquals("Buy milk", notes.get(0).getName());
        // The main screen is paused and resumed before its rows are read, so row 0 shows the saved
        // note.
        mainScreen.pause().resume();
        assertEquals(R.drawable.pencil3, shadowOf(((ImageView) row(0).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
        // Only the date is compared: substring(6) drops the time and its space, so 14:05
        // 03-15-2026 becomes 03-15-2026 and a minute turning over between save and check does not
        // fail the test.
        assertEquals(new java.text.SimpleDateFormat("HH:mm MM-dd-yyyy").format(new java.util.Date()).substring(6),
                ((android.widget.TextView) row(0).findViewById(R.id.str1)).getText().toString().substring(6));

        // Editing the reopened row 0 changes the same note's body; the count stays 1.
        ActivityController<AddActivity> again = TestUtil.controller(openRow(0));
        ((EditText) again.get().findViewById(R.id.editText1)).setText("Buy milk and tea");
        again.pause().stop();
        notes = dh.getNotes();
        assertEquals(1, notes.size());
        assertEquals("Buy milk and tea", notes.get(0).getBody());
    }

    @Test
    public void aNameThatAnotherNoteHasIsKeptOnLaterSaves() throws Exception {
        // This note's name, with its trailing space, is exactly the first 20 characters of the
        // text typed below.
        dh.addObject(DataBaseHelperTest.note("Weekly plan: Monday ", "10:00:00 01-02-2026", "Weekly plan: Monday gym"));
        ActivityController<AddActivity> editor = TestUtil.controller(newNote(0));
        EditText text = editor.get().findViewById(R.id.editText1);
        text.setText("Weekly plan: Monday swim");
        // The first save adds the new note beside the existing one; the save after the append must
        // update the new note and leave the existing body, ending in gym, unchanged.
        editor.pause().stop();
        editor.restart().resume();
        text.append(" 7am");
        editor.pause().stop();

        assertEquals(2, dh.getNotes().size());
        assertEquals("Weekly plan: Monday gym", dh.getNoteByName("Weekly plan: Monday ").getBody());
    }

    /**
     * Saves a new note with this text, destroying its screen and running posted work, then returns
     * a started controller for row 0, where the saved note must be the first row.
     */
    private ActivityController<AddActivity> savedNote(String text) throws Exception {
        ActivityController<AddActivity> editor = TestUtil.controller(newNote(0));
        ((EditText) editor.get().findViewById(R.id.editText1)).setText(text);
        editor.pause().stop().destroy();
        TestUtil.idle();
        return TestUtil.controller(openRow(0));
    }

    @Test
    public void undoAndRedoWhileTyping() throws Exception {
        AddActivity editor = savedNote("Hello").get();
        EditText text = editor.findViewById(R.id.editText1);
        ImageView undoIcon = editor.findViewById(R.id.left);
        // Undo right after opening changes nothing and the icon stays undo_icon, so the loaded
        // text is not an undo step.
        editor.findViewById(R.id.leftHolder).performClick();
        assertEquals("Hello", text.getText().toString());
        assertEquals(R.drawable.undo_icon, shadowOf(undoIcon.getDrawable()).getCreatedFromResId());

        // Appending through the Editable counts as typing and turns the icon to undo_on_icon.
        text.getText().append(" world");
        assertEquals(R.drawable.undo_on_icon, shadowOf(undoIcon.getDrawable()).getCreatedFromResId());
        // Undo removes the appended word and redo, on rightHolder, puts it back.
        editor.findViewById(R.id.leftHolder).performClick();
        assertEquals("Hello", text.getText().toString());
        editor.findViewById(R.id.rightHolder).performClick();
        assertEquals("Hello world", text.getText().toString());
    }

    @Test
    public void textAndBackgroundColoursStayWithTheNote() throws Exception {
        ActivityController<AddActivity> editor = savedNote("Colours");
        // The color menu opens an ambilwarna picker; the touch in its saturation-brightness square
        // must pick a colour other than black, as checked below.
        TestUtil.menu(editor.get(), R.string.color);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View shade = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shade.getWidth() * 0.8f, shade.getHeight() * 0.2f, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.menu(editor.get(), R.string.bgcolor);
        // The background dialog's button3 sets the background to #e6e6fa, the value checked after
        // reopening.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        // Destroying the screen saves; the note's getColor then holds the text colour, which the
        // reopened editor applies together with the background.
        editor.pause().stop().destroy();

        int textColour = dh.getNoteByName("Colours").getColor();
        assertNotEquals(Color.BLACK, textColour);
        EditText text = TestUtil.controller(openRow(0)).get().findViewById(R.id.editText1);
        assertEquals(textColour, text.getCurrentTextColor());
        assertEquals(Color.parseColor("#e6e6fa"), ((ColorDrawable) text.getBackground()).getColor());
    }

    @Test
    public void shareTheTextAndReceiveSharedText() throws Exception {
        AddActivity editor = savedNote("Shared words").get();
        // The share menu starts a chooser wrapping an ACTION_SEND intent that carries the note's
        // text.
        TestUtil.menu(editor, R.string.share);
        Intent chooser = TestUtil.next(editor);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Shared words", send.getStringExtra(Intent.EXTRA_TEXT));

        // A plain-text ACTION_SEND, limited to this app's package, is resolved to the screen that
        // accepts it; starting and stopping that screen saves the text as a note of that name.
        Intent incoming = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "From another app");
        incoming.setPackage(main.getPackageName());
        Intent resolved = new Intent(incoming).setComponent(main.getPackageManager()
                .resolveActivity(incoming, 0).getComponentInfo().getComponentName());
        TestUtil.controller(resolved).pause().stop();
        assertEquals("From another app", dh.getNoteByName("From another app").getBody());
    }

    @Test
    public void deleteMovesTheNoteToTheTrashAndClearsItsReminderAndLock() throws Exception {
        AddActivity editor = savedNote("Old").get();
        // A reminder a minute ahead and a lock flag are set so that the delete can be seen
        // clearing both.
        ObjectModel remind = dh.getNoteByName("Old");
        remind.setWhen(System.currentTimeMillis() + 60000);
        dh.addRemind(remind);
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("Old", true).commit();

        TestUtil.menu(editor, R.string.delete);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertNull(dh.getNoteByName("Old"));
        // The deleted note goes to the trash; checkName 0 shows its reminder is gone, its lock
        // flag is cleared and the main list is left empty.
        assertEquals("Old", dh.getTrash().get(0).getName());
        assertEquals(0, dh.checkName("Old"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Old", false));
        assertEquals(0, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    /**
     * Types into the latest dialog's first field and presses its button1, then runs posted work so
     * the outcome of the check is visible at once.
     */
    private void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(password);
        dialog.findViewById(R.id.button1).performClick();
        TestUtil.idle();
    }

    @Test
    public void lockedNoteOpensOnlyWithItsPassword() throws Exception {
        ActivityController<AddActivity> editor = savedNote("Secret");
        // Locking with 1234 entered twice and destroying the editor shows the lock icon imageView5
        // on the row.
        TestUtil.setPassword(editor.get(), "1234", "1234");
        editor.pause().stop().destroy();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imageView5).getVisibility());

        // Tapping a locked row asks for the password; a wrong one starts no screen and shows the
        // wrongpass alert.
        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(0);
        enterPassword("0000");
        assertNull(TestUtil.next(main));
        assertEquals(main.getString(R.string.wrongpass),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(0);
        enterPassword("1234");
        // The right password makes main start the editor, which is built here from that started
        // intent.
        AddActivity opened = TestUtil.<AddActivity>controller(TestUtil.next(main)).get();
        assertEquals("Secret", ((EditText) opened.findViewById(R.id.editText1)).getText().toString());

        TestUtil.menu(opened, R.string.rempass);
        // Removing the password hides the row's lock icon again.
        assertEquals(View.GONE, row(0).findViewById(R.id.imageView5).getVisibility());
    }

    /** The notification that a reminder posts when UpdateService's alarm fires. */
    private Notification fireReminders() throws Exception {
        // The next service started by main's application is built as UpdateService and given a
        // start command so that it schedules its alarm. Sending that alarm's PendingIntent runs
        // the reminder check, and get(0) throws when no reminder notification was posted.
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        UpdateService running = Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1).get();
        AlarmManager alarms = (AlarmManager) running.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        TestUtil.idle();
        return reminders().get(0);
    }

    /** The reminder notifications that are posted (the toolbar panel and pins aside). */
    private ArrayList<Notification> reminders() {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<Notification> reminders = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Reminder notifications are told apart by their title, the newremind string.
            if (main.getString(R.string.newremind).equals(n.extras.getString(Notification.EXTRA_TITLE))) reminders.add(n);
        }
        return reminders;
    }

    @Test
    public void dueReminderIsNotifiedAndOpensTheNoteAsItIsNow() throws Exception {
        dh.addObject(DataBaseHelperTest.note("Call mum", "10:00:00 01-02-2026", "Call mum"));
        ActivityController<AddActivity> controller = TestUtil.controller(openRow(0));
        AddActivity editor = controller.get();
        TestUtil.menu(editor, R.string.remind);
        TestUtil.contextItem(editor, editor.findViewById(R.id.edit), R.string.rchoose);
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar past = Calendar.getInstance();
        // The picker is set to two minutes before now; date and time come from the same Calendar,
        // so a moment just after midnight still yields a past date.
        past.add(Calendar.MINUTE, -2);
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(past.get(Calendar.YEAR),
                past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        TimePicker time = picker.findViewById(R.id.timePicker1);
        time.setHour(past.get(Calendar.HOUR_OF_DAY));
        time.setMinute(past.get(Calendar.MINUTE));
        picker.findViewById(R.id.button1).performClick();
        // checkName 1: one reminder is stored under the note's name.
        assertEquals(1, dh.checkName("Call mum"));
        ((EditText) editor.findViewById(R.id.editText1)).setText("Call mum about the tickets");
        controller.pause().stop();

        Notification notification = fireReminders();
        // The notification text is the note's name, and firing removes the reminder, so checkName
        // drops to 0.
        assertEquals("Call mum", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, dh.checkName("Call mum"));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<AddActivity> opened = TestUtil.controller(open);
        assertEquals("Call mum about the tickets", ((EditText) opened.get().findViewById(R.id.editText1)).getText().toString());
        opened.pause().stop();
        // Stopping the opened editor saves again without adding a note.
        assertEquals(1, dh.getNotes().size());
    }

    @Test
    public void dueRemindersEachGetTheirOwnNotification() throws Exception {
        for (String name : new String[]{"Buy bread", "Email the landlord"}) {
            ObjectModel due = DataBaseHelperTest.note(name, "10:00:00 01-02-2026", name);
            dh.addObject(due);
            // Each reminder is a second overdue, so one alarm run posts both.
            due.setWhen(System.currentTimeMillis() - 1000);
            dh.addRemind(due);
        }
        // This pin uses the name's hash code as its notification id, the id pinned() looks up; it
        // must survive the reminder notifications.
        CalendarActivity.pinObject(main, dh.getNoteByName("Buy bread"), "Buy bread".hashCode());

        fireReminders();
        // A TreeSet sorts the text -> name pairs, so the check does not depend on posting order;
        // each notification's intent must carry its own note's name.
        java.util.Set<String> opened = new java.util.TreeSet<>();
        for (Notification n : reminders()) {
            opened.add(n.extras.getString(Notification.EXTRA_TEXT) + " -> "
                    + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("name"));
        }
        assertEquals("[Buy bread -> Buy bread, Email the landlord -> Email the landlord]", opened.toString());
        assertNotNull(pinned("Buy bread"));
    }

    @Test
    public void reminderOfALockedNoteOpensThroughThePassword() throws Exception {
        savedNote("Pin code").get();
        // The lock is set straight in preferences: true under Pin code and the password 42 under
        // Pin codepass.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("Pin code", true)
                .putString("Pin codepass", "42").commit();
        ObjectModel due = dh.getNoteByName("Pin code");
        due.setWhen(System.currentTimeMillis() - 1000);
        dh.addRemind(due);

        Intent open = shadowOf(fireReminders().contentIntent).getSavedIntent();
        // The reminder's intent opens PassActivity; the right password then starts AddActivity
        // with the note's name as the name extra.
        PassActivity pass = TestUtil.start(open);
        enterPassword("42");
        Intent editor = TestUtil.next(pass);
        assertEquals(AddActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Pin code", editor.getStringExtra("name"));
    }

    private Notification pinned(String name) {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notification posted with the name's hash code as its id, or null when there
        // is none.
        return shadowOf(nm).getNotification(name.hashCode());
    }

    /** The row's "more" menu (MainActivity.funcMore), then one of its actions. */
    private void more(int action) {
        row(0).findViewById(R.id.btnMore).performClick();
        // Clicks the item at this index of the alert's list: 1 toggles the pin and 0 starts a
        // rename, as the tests below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        TestUtil.idle();
    }

    @Test
    public void pinAndUnpinFromTheRowMenu() throws Exception {
        savedNote("Groceries").pause().stop().destroy();
        more(1);
        Notification pin = pinned("Groceries");
        // A pin is an ongoing notification that opens AddActivity; the row shows pinIv while it
        // lasts.
        assertTrue((pin.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(pin.contentIntent).getSavedIntent();
        assertEquals(AddActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.pinIv).getVisibility());

        // A second more(1) removes the pin and hides the icon.
        more(1);
        assertNull(pinned("Groceries"));
        assertEquals(View.GONE, row(0).findViewById(R.id.pinIv).getVisibility());
    }

    @Test
    public void renamedNoteKeepsItsLockAndPin() throws Exception {
        savedNote("Groceries").pause().stop().destroy();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("Groceries", true)
                .putString("Groceriespass", "7").commit();
        // The note is locked, pinned and given a reminder before it is renamed twice, first
        // through more(0), then through the row's imageView3.
        more(1);
        ObjectModel remind = dh.getNoteByName("Groceries");
        remind.setWhen(System.currentTimeMillis() + 60000);
        dh.addRemind(remind);

        more(0);
        TestUtil.type(ShadowAlertDialog.getLatestAlertDialog(), "Shopping");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        row(0).findViewById(R.id.imageView3).performClick();
        TestUtil.type(ShadowAlertDialog.getLatestAlertDialog(), "Food");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);

        // Neither old name keeps the note or a pin, and Shopping keeps no lock; the lock flag, the
        // password 7, the pin and one reminder all move to Food.
        assertNull(dh.getNoteByName("Groceries"));
        assertNull(dh.getNoteByName("Shopping"));
        assertEquals("Food", dh.getNotes().get(0).getName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(prefs.getBoolean("Food", false));
        assertEquals("7", prefs.getString("Foodpass", ""));
        assertFalse(prefs.getBoolean("Shopping", false));
        assertNull(pinned("Groceries"));
        assertNull(pinned("Shopping"));
        assertEquals("Food", pinned("Food").extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, dh.checkName("Food"));
    }

    @Test
    public void shortcutOpensTheNote() throws Exception {
        AddActivity editor = savedNote("Keys").get();
        TestUtil.menu(editor, R.string.shortcut);
        // The pinned shortcut is labelled with the note's name and opens AddActivity with the text
        // as the body extra.
        ShortcutInfo shortcut = editor.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("Keys", shortcut.getShortLabel().toString());
        Intent open = shortcut.getIntent();
        assertEquals(AddActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Keys", open.getStringExtra("body"));
    }

    @Test
    public void noteSettingsChangeHowNotesOpen() throws Exception {
        MoreActivity more = TestUtil.start(new Intent(main, MoreActivity.class));
        // Rows are chosen by position: row 6 of the more screen opens settings and row 8 there
        // opens the note settings, so reordering either list breaks this test.
        TestUtil.tapRow((RecyclerView) more.findViewById(R.id.recycler_settings), 6);
        SettingsActivity settings = TestUtil.start(TestUtil.next(more));
        TestUtil.tapRow((RecyclerView) settings.findViewById(R.id.recycler_settings), 8);
        NoteSettings noteSettings = TestUtil.start(TestUtil.next(settings));
        // Both switches are flipped; the checks below show a new note then opens with the keyboard
        // and a saved note opens for reading.
        noteSettings.findViewById(R.id.switch_keyboard).performClick();
        noteSettings.findViewById(R.id.switch_edit).performClick();

        AddActivity fresh = TestUtil.<AddActivity>controller(newNote(0)).get();
        // Idling 200 ms lets delayed posted work run before the soft keyboard is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        InputMethodManager keyboard = (InputMethodManager) fresh.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        AddActivity opened = savedNote("Read first").get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The reopened note's text field is not focusable, so the note cannot be typed into until
        // the field is made editable.
        assertFalse(opened.findViewById(R.id.editText1).isFocusable());
    }

    @Test
    public void rowButtonsMoveToAFolderAndDelete() throws Exception {
        savedNote("Plan").pause().stop().destroy();
        dh.addFolder("Work", "10:00 01-02-2026");
        // imageView6 opens a folder picker listing Work; choosing it files the note there.
        row(0).findViewById(R.id.imageView6).performClick();
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        shadowOf(folders).performItemClick(0);
        assertEquals("Plan", dh.getFolderData("Work").get(0).getName());

        more(1);
        ObjectModel remind = dh.getNoteByName("Plan");
        remind.setWhen(System.currentTimeMillis() + 60000);
        dh.addRemind(remind);
        // The note is pinned, given a reminder and locked through its editor, then deleted with
        // imageView2 and a positive answer, which must clear all three and empty the main list.
        TestUtil.setPassword(TestUtil.start(openRow(0)), "5", "5");
        row(0).findViewById(R.id.imageView2).performClick();
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Plan", dh.getTrash().get(0).getName());
        assertNull(pinned("Plan"));
        assertEquals(0, dh.checkName("Plan"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Plan", false));
        assertEquals(0, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void aTextThatIsAKindTagStaysATextNote() throws Exception {
        ActivityController<AddActivity> editor = TestUtil.controller(newNote(0));
        ((EditText) editor.get().findViewById(R.id.editText1)).setText("Video");
        editor.pause().stop();
        // The body is stored as Video with a trailing space, and the row still opens AddActivity
        // rather than another editor.
        assertEquals("Video ", dh.getNoteByName("Video").getBody());
        assertEquals(AddActivity.class.getName(), openRow(0).getComponent().getClassName());
    }

    @Test
    public void differingPasswordsLockNothing() throws Exception {
        AddActivity editor = savedNote("Diary").get();
        android.app.Dialog setPass = TestUtil.setPassword(editor, "1234", "1243");
        // With 1243 not matching 1234, the dialog stays open and no lock flag is stored.
        assertTrue(setPass.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Diary", false));
    }
}
