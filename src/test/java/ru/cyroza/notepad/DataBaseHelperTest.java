/*
 * Checks the storage rules of DataBaseHelper, one rule per test, on a helper from getHelper after
 * TestUtil.resetStatics. The tests cover how notes with the same name are saved, the trash,
 * reminders keyed by name, and notes filed into folders.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import ru.cyroza.notepad.models.ObjectModel;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    private DataBaseHelper dh;

    @Before
    public void setUp() throws Exception {
        TestUtil.resetStatics();
        dh = DataBaseHelper.getHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a note with the given fields and a fixed colour of 7, which no test checks.
     */
    static ObjectModel note(String name, String date, String body) {
        ObjectModel o = new ObjectModel();
        o.setName(name);
        o.setDate(date);
        o.setBody(body);
        o.setColor(7);
        return o;
    }

    @Test
    public void sameNameOtherDateGetsTimeSuffixSameDateOverwrites() {
        dh.addObject(note("Shop", "10:00:00 01-02-2026", "a"));
        dh.addObject(note("Shop", "10:00:00 01-02-2026", "b"));
        // The same name with the same date counts as one note, so the second add replaces body "a"
        // with "b".
        assertEquals(1, dh.getNotes().size());
        assertEquals("b", dh.getNoteByName("Shop").getBody());

        dh.addObject(note("Shop", "11:00:00 01-02-2026", "c"));
        ArrayList<ObjectModel> notes = dh.getNotes();
        assertEquals(2, notes.size());
        // The same name with another date keeps both notes. The later one is renamed to the name,
        // a space and a time of the form hh:mm:ss, and getNotes lists it second.
        assertTrue(notes.get(1).getName().matches("Shop \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void removedNoteGoesToTrashAndRestores() {
        dh.addObject(note("Todo", "10:00:00 01-02-2026", "milk"));
        // Removing by name takes the note off the list and puts it into the trash with its body.
        dh.removeObject("Todo");
        assertNull(dh.getNoteByName("Todo"));
        ObjectModel trashed = dh.getTrash().get(0);
        assertEquals("milk", trashed.getBody());

        // Restoring under the trashed name empties the trash and brings the note back with its
        // body.
        dh.restoreTrash(trashed, trashed.getName());
        assertEquals(0, dh.getTrash().size());
        assertEquals("milk", dh.getNoteByName("Todo").getBody());
    }

    @Test
    public void remindersAreKeyedByName() {
        ObjectModel r = note("Call", "10:00:00 01-02-2026", "mum");
        r.setWhen(1000L);
        dh.addRemind(r);
        r.setWhen(2000L);
        dh.addRemind(r);
        // A second addRemind under the same name updates the reminder, so one remains and it holds
        // the later time, 2000.
        assertEquals(1, dh.checkName("Call"));
        assertEquals(2000L, dh.getFirstRemind("Call").getWhen());

        // After the reminder is renamed, nothing is left under the old name, and removing it by
        // the new name leaves no reminder to find.
        dh.updateRemind("Call", "Call mum");
        assertEquals(0, dh.checkName("Call"));
        dh.removeRemind("Call mum");
        assertNull(dh.getFirstRemind("Call mum"));
    }

    @Test
    public void folderDataIsListedByFolder() {
        dh.addFolder("Work", "10:00 01-02-2026");
        dh.addFolder("Home", "10:00 01-02-2026");
        dh.addFolderData(note("Plan", "10:00:00 01-02-2026", "x"), "Work");
        dh.addFolderData(note("Keys", "10:00:00 01-02-2026", "y"), "Home");

        // Each note is filed under the folder named in addFolderData and is listed under that
        // folder.
        assertEquals("Plan", dh.getFolderData("Work").get(0).getName());
        assertEquals(1, dh.getFoldersCount("Home"));
        // The second filed note, Keys, is reported with its folder name, Home, in fname.
        assertEquals("Home", dh.getFoldersData().get(1).getFname());

        // Renaming a folder moves its notes with it: one is under "Job" and none is left under
        // "Work".
        dh.updateFolder("Work", "Job");
        assertEquals(1, dh.getFolderData("Job").size());
        assertEquals(0, dh.getFolderData("Work").size());
    }
}
