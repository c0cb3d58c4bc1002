/*
 * Runs the launcher through Robolectric, starting each test from the state TestUtil.resetStatics
 * leaves. It checks what the first start and later starts open, and that the main list shows
 * stored notes with the one added last first.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.resetStatics();
    }

    /**
     * The intent a launcher would use, so the test starts whichever activity the manifest declares
     * as the launcher.
     */
    private Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void firstStartShowsTheOfferOverTheMainListUntilFree() throws Exception {
        StartActivity start = TestUtil.start(launcher());
        // StartActivity finishes itself right after it starts the other screens.
        assertTrue(start.isFinishing());
        // The test expects TestUtil.next to return the offer intent before the main one.
        Intent offerIntent = TestUtil.next(start);
        assertEquals(OfferActivity.class.getName(), offerIntent.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), TestUtil.next(start).getComponent().getClassName());

        OfferActivity offer = TestUtil.start(offerIntent);
        // After this answer, the next launch must start only MainActivity; the asserts below check
        // that no second intent follows.
        offer.findViewById(R.id.btn_free).performClick();
        assertTrue(offer.isFinishing());

        StartActivity again = TestUtil.start(launcher());
        assertEquals(MainActivity.class.getName(), TestUtil.next(again).getComponent().getClassName());
        assertNull(TestUtil.next(again));
    }

    @Test
    public void mainListShowsSavedNotesNewestFirst() throws Exception {
        DataBaseHelper dh = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
        dh.addObject(DataBaseHelperTest.note("Older", "10:00:00 01-02-2026", "a"));
        dh.addObject(DataBaseHelperTest.note("Newer", "11:00:00 01-02-2026", "b"));
        // Marks the offer as answered so that the launcher starts only MainActivity, whose intent
        // is then the first one that next returns.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacyShown", true).commit();

        MainActivity main = TestUtil.start(TestUtil.next(TestUtil.start(launcher())));
        ListView list = main.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        // "Newer" was added second, and update() reverses getNotes, so it is the first row.
        assertEquals("Newer", first.getText().toString());
        assertFalse(main.isFinishing());
    }
}
