/*
 * Drives the More and Settings screens from the main screen. It covers More's rows and bar, backup
 * export and import, the automatic backup schedule and its alarm run, the notification toolbar,
 * birth date and ad rating, privacy and purchases, language, and the small widget. settings() goes
 * from the main screen to More and then to row 6, and tap() taps a settings row by its position,
 * so the tests depend on row order. sampleData stores one of each kind of data that a backup must
 * carry.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MainScreenTest {

    /**
     * Editors keep their files in Notepad, and the backup writes database.sql and data.zip into
     * NotepadBackup.
     */
    private final File notepad = new File(Environment.getExternalStorageDirectory(), "Notepad");
    private final File backup = new File(Environment.getExternalStorageDirectory(), "NotepadBackup");

    private MoreActivity more() throws Exception {
        main.findViewById(R.id.btn_more).performClick();
        return TestUtil.start(TestUtil.next(main));
    }

    private SettingsActivity settings() throws Exception {
        MoreActivity more = more();
        // Row 6 of More is the settings row, matching the last entry of the expected list below.
        TestUtil.tapRow((RecyclerView) more.findViewById(R.id.recycler_settings), 6);
        return TestUtil.start(TestUtil.next(more));
    }

    private static void tap(SettingsActivity settings, int row) {
        TestUtil.tapRow((RecyclerView) settings.findViewById(R.id.recycler_settings), row);
    }

    @Test
    public void moreRowsAndBarLeadToTheirScreens() throws Exception {
        MoreActivity more = more();
        RecyclerView rows = more.findViewById(R.id.recycler_settings);
        // One entry per More row in order: explicit intents are compared by class, and the share
        // and view rows by action, because they have no component.
        String[] expected = {TrashActivity.class.getName(), PremiumActivity.class.getName(), Intent.ACTION_SEND,
                RateActivity.class.getName(), Intent.ACTION_VIEW, SupportActivity.class.getName(),
                SettingsActivity.class.getName()};
        for (int row = 0; row < expected.length; row++) {
            TestUtil.tapRow(rows, row);
            Intent next = TestUtil.next(more);
            assertEquals(expected[row], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
        }
        more.findViewById(R.id.btn_home_2).performClick();
        assertEquals(MainActivity.class.getName(), TestUtil.next(more).getComponent().getClassName());
        more.findViewById(R.id.btn_calendar_2).performClick();
        assertEquals(CalendarActivity.class.getName(), TestUtil.next(more).getComponent().getClassName());
        more.findViewById(R.id.addbtn).performClick();
        // Item 0 of the add dialog opens AddActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(AddActivity.class.getName(), TestUtil.next(more).getComponent().getClassName());
    }

    private void sampleData() throws Exception {
        // The body holds an apostrophe and a newline, and the export must keep both so that import
        // brings back exactly the same text.
        ObjectModel memo = DataBaseHelperTest.note("Memo", "10:00:00 01-02-2026", "Record/it's late\nsorry");
        dh.addObject(memo);
        // The time is set after the note is stored, so only the reminder carries it.
        memo.setWhen(123456789L);
        dh.addRemind(memo);
        dh.addObject(DataBaseHelperTest.note("ShopList 1", "11:00:00 01-02-2026", "ShopList/abc"));
        BuyModel milk = new BuyModel();
        // List id abc ties the milk item to the ShopList/abc note.
        milk.setListId("abc");
        milk.setName("Milk");
        milk.setQuantity(2);
        dh.addBuy(milk);
        dh.addFolder("Work", "10:00 01-02-2026");
        dh.addFolderData(memo, "Work");
        // A file in the Notepad folder that the backup has to carry besides the database.
        FileUtils.writeStringToFile(new File(notepad, "Memo.3gp"), "sound", "UTF-8");
    }

    @Test
    public void exportThenImportIntoAnEmptyAppBringsEverythingBack() throws Exception {
        sampleData();
        SettingsActivity settings = settings();
        // Row 0 exports; waiting for SaveProgress to close makes sure database.sql is written
        // before it is checked.
        tap(settings, 0);
        TestUtil.untilClosed(settings.SaveProgress);
        assertTrue(new File(backup, "database.sql").exists());

        // To get an empty app, the database is closed, DataBaseHelper's static instance cleared,
        // and the database file and Notepad folder deleted before a fresh helper is taken.
        dh.close();
        TestUtil.setStatic(DataBaseHelper.class, "instance", null);
        RuntimeEnvironment.getApplication().deleteDatabase("notepaddapp.db");
        FileUtils.deleteDirectory(notepad);
        dh = DataBaseHelper.getHelper(main);
        assertEquals(0, dh.getNotes().size());

        SettingsActivity fresh = TestUtil.start(new Intent(main, SettingsActivity.class));
        // Row 1 imports on a new screen and brings back both notes, the body, the reminder time,
        // the quantity, the folder's member and the sound file.
        tap(fresh, 1);
        TestUtil.untilClosed(fresh.ImportProgress);
        assertEquals("Record/it's late\nsorry", dh.getNoteByName("Memo").getBody());
        assertEquals(2, dh.getNotes().size());
        assertEquals(123456789L, dh.getFirstRemind("Memo").getWhen());
        assertEquals(2, dh.getShops("abc").get(0).getQuantity());
        assertEquals("Memo", dh.getFolderData("Work").get(0).getName());
        assertEquals("sound", FileUtils.readFileToString(new File(notepad, "Memo.3gp"), "UTF-8"));

        // A truncated data.zip makes the import end in the badimport dialog.
        FileUtils.writeStringToFile(new File(backup, "data.zip"), "cut short", "UTF-8");
        tap(fresh, 1);
        TestUtil.untilClosed(fresh.ImportProgress);
        assertEquals("files that can't be restored fail the import", fresh.getString(R.string.badimport),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With no backup folder at all, the import ends in the same badimport dialog.
        FileUtils.deleteDirectory(backup);
        tap(fresh, 1);
        TestUtil.untilClosed(fresh.ImportProgress);
        assertEquals(fresh.getString(R.string.badimport),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The backup schedule saved with this choice, weekday and time: when the first backup comes. */
    private Calendar schedule(int choice, int weekday, int hour, int minute) throws Exception {
        // Row 2 opens SyncActivity, checkBox1 turns backups on, and choice picks the frequency
        // radio button.
        SettingsActivity settings = settings();
        tap(settings, 2);
        SyncActivity sync = TestUtil.start(TestUtil.next(settings));
        sync.findViewById(R.id.checkBox1).performClick();
        sync.findViewById(choice).performClick();
        ((android.widget.Spinner) sync.findViewById(R.id.spinner1)).setSelection(weekday - 1);
        TimePicker time = sync.findViewById(R.id.timePicker1);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        sync.findViewById(R.id.button1).performClick();
        assertTrue(sync.isFinishing());
        Calendar next = Calendar.getInstance();
        // nextb holds the first run in milliseconds; it must have the picked hour and minute and
        // lie in the future.
        next.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(main).getLong("nextb", 0));
        assertEquals(hour, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, next.get(Calendar.MINUTE));
        assertTrue("not in the past", next.getTimeInMillis() > System.currentTimeMillis());
        return next;
    }

    @Test
    public void automaticBackupRunsWhenDue() throws Exception {
        sampleData();
        // Two hours ahead with radio0 stores a daily period of 86,400,000 ms, and the first run is
        // still today's slot, less than two hours away.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        Calendar next = schedule(R.id.radio0, 1, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(prefs.getBoolean("use", false));
        long day = 86400 * 1000L;
        assertEquals(day, prefs.getLong("period", 0));
        assertTrue("the picked time comes first", next.getTimeInMillis() - System.currentTimeMillis() < 2 * 3600 * 1000L);
        // A reopened SyncActivity shows the saved hour again.
        SyncActivity again = TestUtil.start(new Intent(main, SyncActivity.class));
        assertEquals(later.get(Calendar.HOUR_OF_DAY),
                (int) ((TimePicker) again.findViewById(R.id.timePicker1)).getCurrentHour());

        // nextb is moved one second into the past and the Notepad folder is deleted before the
        // alarm receiver runs by hand.
        prefs.edit().putLong("nextb", System.currentTimeMillis() - 1000).commit();
        FileUtils.deleteDirectory(notepad);
        new AlarmController().onReceive(main, new Intent(main, AlarmController.class));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to about three seconds for notification 100; the run writes database.sql with
        // 'Memo' quoted and a non-empty data.zip, and pushes nextb into the future.
        for (int i = 0; i < 300 && shadowOf(nm).getNotification(100) == null; i++) {
            Thread.sleep(10);
            TestUtil.idle();
        }
        assertNotNull(shadowOf(nm).getNotification(100));
        assertTrue(FileUtils.readFileToString(new File(backup, "database.sql"), "UTF-8").contains("'Memo'"));
        assertTrue(new File(backup, "data.zip").length() > 0);
        assertTrue(prefs.getLong("nextb", 0) > System.currentTimeMillis());
    }

    @Test
    public void weeklyBackupComesOnThePickedDayNotInThePast() throws Exception {
        Calendar now = Calendar.getInstance();
        // Today's weekday at the current minute is already at or before now, so the run lands on
        // that weekday up to a week later; the extra minute covers time passing during the test.
        Calendar next = schedule(R.id.radio1, now.get(Calendar.DAY_OF_WEEK), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals(now.get(Calendar.DAY_OF_WEEK), next.get(Calendar.DAY_OF_WEEK));
        assertTrue(next.getTimeInMillis() - now.getTimeInMillis() < 7 * 86400 * 1000L + 60000);
    }

    @Test
    public void notificationToolbarIsPinnedInTheChosenStyle() throws Exception {
        SettingsActivity settings = settings();
        tap(settings, 3);
        ToolbarSettingsActivity toolbar = TestUtil.start(TestUtil.next(settings));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 888 is already pinned by the main screen when it starts.
        assertNotNull("the main screen pinned it at its start", shadowOf(nm).getNotification(888));
        View panel = toolbar.findViewById(R.id.switch_panel);
        // Switching the panel off removes notification 888, and switching it on pins it again with
        // the light layout.
        panel.performClick();
        assertEquals(null, shadowOf(nm).getNotification(888));
        panel.performClick();
        Notification pinned = shadowOf(nm).getNotification(888);
        assertEquals(R.layout.toolbar_light, pinned.contentView.getLayoutId());

        ((RadioGroup) toolbar.findViewById(R.id.radio_group)).check(R.id.btn_dark);
        // The preference stores the radio button's view id itself, and the notification is pinned
        // again with the dark layout.
        assertEquals(R.id.btn_dark, PreferenceManager.getDefaultSharedPreferences(main).getInt("panelStyle", 0));
        assertEquals(R.layout.toolbar_dark, shadowOf(nm).getNotification(888).contentView.getLayoutId());
    }

    @Test
    public void birthDateSetsTheAgeAndTheAdRating() throws Exception {
        SettingsActivity settings = settings();
        tap(settings, 4);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // A birth date 14 years back sets rating T; month index 2 is March because DatePicker
        // months start at 0.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 14;
        ((DatePicker) picker.findViewById(R.id.date_pick)).updateDate(year, 2, 7);
        picker.findViewById(R.id.btn_date_ok).performClick();
        TestUtil.idle();
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T,
                MobileAds.getRequestConfiguration().getMaxAdContentRating());
        RecyclerView rows = settings.findViewById(R.id.recycler_settings);
        rows.scrollToPosition(4);
        TestUtil.idle();
        View ageRow = rows.getLayoutManager().findViewByPosition(4);
        // The age row shows the age and then the date as day, month and year, padded to two digits
        // with the month counted from 1, so index 2 and day 7 read 07.03.
        assertEquals(settings.getString(R.string.age) + " 14", ((TextView) ageRow.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(settings.getString(R.string.dateofbirth) + ": 07.03." + year,
                ((TextView) ageRow.findViewById(R.id.tv_desc)).getText().toString());

        tap(settings, 4);
        picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.date_pick)).updateDate(year - 2, 0, 1);
        // Moving back two more years, to January 1, crosses 16 and lifts the rating to MA.
        picker.findViewById(R.id.btn_date_ok).performClick();
        assertEquals("16 and over", RequestConfiguration.MAX_AD_CONTENT_RATING_MA,
                MobileAds.getRequestConfiguration().getMaxAdContentRating());
    }

    @Test
    public void privacyConsentAndPurchasesFromSettings() throws Exception {
        SettingsActivity settings = settings();
        // In settings, item 2 of row 6's dialog opens PremiumActivity, and row 7 answers with the
        // purchaserestored2 toast.
        tap(settings, 6);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(PremiumActivity.class.getName(), TestUtil.next(settings).getComponent().getClassName());

        tap(settings, 7);
        assertEquals(settings.getString(R.string.purchaserestored2), ShadowToast.getTextOfLatestToast());

        // Row 5 clears privacyShown and opens StartActivity, which then goes on to OfferActivity.
        tap(settings, 5);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("privacyShown", true));
        StartActivity start = TestUtil.start(TestUtil.next(settings));
        assertEquals(OfferActivity.class.getName(), TestUtil.next(start).getComponent().getClassName());
    }

    @Test
    public void chosenLanguageShowsOnTheNextScreen() throws Exception {
        SettingsActivity settings = settings();
        // Item 2 of row 9's dialog shows the languagechange message, and a More screen started
        // afterwards already has the title asserted here.
        tap(settings, 9);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(settings.getString(R.string.languagechange),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MoreActivity more = TestUtil.start(new Intent(main, MoreActivity.class));
        assertEquals("Ещё", more.getTitle().toString());
    }

    @Test
    public void widgetOpensTheMainScreen() throws Exception {
        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        // A widget created with the smallwidget layout opens MainActivity when its ll view is
        // clicked.
        int id = shadowOf(widgets).createWidget(SmallWidgetProvider.class, R.layout.smallwidget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.ll).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
