/*
 * Drives the shopping-list screen, BuyActivity, through Robolectric on the main screen and
 * database dh that MainScreenTest sets up. A list is made from the inherited newNote(5) intent and
 * filled by typing and tapping add. It is saved by back and a confirming answer, then reopened
 * from row 0 of the main list. Checks read the database, the main list's rows and
 * BuyActivity.item, the static list of items that the reopened screen holds. Each test builds on
 * savedList, so each relies on the saved list landing in row 0.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import ru.cyroza.notepad.models.BuyModel;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest extends MainScreenTest {

    /**
     * Starts the screen that newNote(5) names and runs its posted work; assigning the result to
     * BuyActivity fails unless that screen is BuyActivity.
     */
    private BuyActivity newList() throws Exception {
        return TestUtil.start(newNote(5));
    }

    private BuyActivity openList(int row) throws Exception {
        return TestUtil.start(openRow(row));
    }

    /**
     * Each name is typed into the entry field and added with button1 before the next is typed, so
     * items land in the order given.
     */
    private static void add(BuyActivity list, String... names) {
        for (String name : names) {
            ((EditText) list.findViewById(R.id.editText1)).setText(name);
            list.findViewById(R.id.button1).performClick();
        }
    }

    /**
     * Builds a fresh view for the adapter's item with no recycled view, so it shows the adapter's
     * state at the time of the call.
     */
    private static View row(BuyActivity list, int position) {
        ListView items = list.findViewById(R.id.listView1);
        return items.getAdapter().getView(position, null, items);
    }

    private static ArrayList<String> names(ArrayList<BuyModel> items) {
        ArrayList<String> names = new ArrayList<>();
        for (BuyModel item : items) names.add(item.getName());
        return names;
    }

    /**
     * Back asks whether to save; the positive answer saves and finishes the screen, and the list
     * is then reopened from row 0 of the main list.
     */
    private BuyActivity savedList(String... items) throws Exception {
        BuyActivity list = newList();
        add(list, items);
        TestUtil.pressBack(list);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        return openList(0);
    }

    @Test
    public void newListIsSavedAndReopenedInOrder() throws Exception {
        BuyActivity again = savedList("Milk", "Bread", "Eggs");
        // substring(0, 9) throws if the stored body is shorter than nine characters, so this also
        // checks that the body is not empty.
        assertEquals("ShopList/", dh.getNoteByName("ShopList 1").getBody().substring(0, 9));
        ListView rows = main.findViewById(R.id.listView1);
        ImageView kind = rows.getAdapter().getView(0, null, rows).findViewById(R.id.imageView1);
        assertEquals(R.drawable.iconbasket, shadowOf(kind.getDrawable()).getCreatedFromResId());
        // The reopened screen's static item list keeps the order the items were added in.
        assertEquals("[Milk, Bread, Eggs]", names(BuyActivity.item).toString());
        TestUtil.pressBack(again);

        // A second new list starts empty, so nothing of the reopened list carries over; its one
        // item is then dropped by the negative answer.
        BuyActivity cancelled = newList();
        assertEquals(0, ((ListView) cancelled.findViewById(R.id.listView1)).getAdapter().getCount());
        add(cancelled, "Tea");
        TestUtil.pressBack(cancelled);
        TestUtil.answer(AlertDialog.BUTTON_NEGATIVE);
        // A third new list is still empty, so the cancelled Tea was neither saved nor handed to
        // the next list.
        assertEquals(0, ((ListView) newList().findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void itemsAreEditedTickedMovedAndDeleted() throws Exception {
        BuyActivity list = savedList("Milk", "Bread", "Eggs", "Salt");
        // Tapping row 1, Bread, opens an edit dialog with fields for name, quantity and price; the
        // price is left empty.
        shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.editText1)).setText("Brown bread");
        ((EditText) edit.findViewById(R.id.editText2)).setText("2");
        ((EditText) edit.findViewById(R.id.editText3)).setText("");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Qty - 2", ((TextView) row(list, 1).findViewById(R.id.str1)).getText().toString());
        // Row 0's edit is confirmed with an empty name; tapping row 1 afterwards must still edit
        // row 1, Brown bread.
        shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(0);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).setText("");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(1);
        assertEquals("an empty name leaves the next item's edit to that item", "Brown bread",
                ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).getText().toString());
        // Cancelling and idling closes the dialog before the next tap, after which row 2's edit
        // must show Eggs.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TestUtil.idle();
        shadowOf((ListView) list.findViewById(R.id.listView1)).performItemClick(2);
        assertEquals("an edit left by back leaves the next item's edit to that item", "Eggs",
                ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1)).getText().toString());
        TestUtil.answer(AlertDialog.BUTTON_NEGATIVE);

        row(list, 0).findViewById(R.id.imageView1).performClick();
        TextView ticked = row(list, 0).findViewById(R.id.title);
        assertTrue((ticked.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // From [Milk, Brown bread, Eggs, Salt], the expected order [Milk, Eggs, Brown bread]
        // follows when this moves Eggs up one place and the next click deletes Salt.
        row(list, 2).findViewById(R.id.imageView2).performClick();
        row(list, 3).findViewById(R.id.imageView3).performClick();
        // No dialog is answered here, yet the reopened list shows every change, so these edits are
        // kept.
        TestUtil.pressBack(list);

        assertEquals("the list keeps its number", 1, dh.getNoteByName("ShopList 1").getColor());
        openList(0);
        ArrayList<BuyModel> items = BuyActivity.item;
        assertEquals("[Milk, Eggs, Brown bread]", names(items).toString());
        // The empty price field left -1 as the price.
        assertEquals(1, items.get(0).getisDone());
        assertEquals(2, items.get(2).getQuantity());
        assertEquals(-1, items.get(2).getPrice());
    }

    @Test
    public void listMenus() throws Exception {
        BuyActivity list = savedList("Soap");
        // Locking with 5 entered twice stores true under the list's name in the default
        // preferences.
        TestUtil.setPassword(list, "5", "5");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("ShopList 1", false));

        TestUtil.menu(list, R.string.shortcut);
        // The pinned shortcut opens BuyActivity and carries the list's number 1 as the color
        // extra.
        Intent shortcut = list.getSystemService(android.content.pm.ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent();
        assertEquals(BuyActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(1, shortcut.getIntExtra("color", 0));

        TestUtil.menu(list, R.string.remind);
        // The remind menu shows its choices as a context menu on the entry field; r5m stores a
        // reminder that also carries 1.
        TestUtil.contextItem(list, list.findViewById(R.id.editText1), R.string.r5m);
        assertEquals(1, dh.getFirstRemind("ShopList 1").getColor());

        TestUtil.menu(list, R.string.delete);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());
        assertNull(dh.getNoteByName("ShopList 1"));
        assertEquals("ShopList 1", dh.getTrash().get(0).getName());
        // checkName 0 means no reminder of that name remains after the delete.
        assertEquals(0, dh.checkName("ShopList 1"));
    }
}
