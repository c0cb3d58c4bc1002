/*
 * Exercises the four picture editors: finger painting, photo, photo with text, and gallery picture
 * with text. They are reached from the main screen, from More and from Calendar. Native graphics
 * mode lets the saved PNG files be decoded and their pixels checked. takePhoto plays the camera by
 * writing a green JPEG to the capture intent's output URI and returning RESULT_OK; the gallery is
 * played the same way with a file URI in the result's data. saveFailsWithoutItsFolder makes a save
 * fail by putting a plain file where the Notepad folder belongs, then restores the folder.
 * checkMenus runs the menu items that all four editors share.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LegacyToast.class)
public class PictureNoteTest extends MainScreenTest {

    /**
     * The folder on external storage that holds the editors' picture files and the shared copy;
     * tests seed files here first and check the files here afterwards.
     */
    private final File notepad = new File(Environment.getExternalStorageDirectory(), "Notepad");

    /** The finger-paint view: the first view of the screen's own layout. */
    private static View canvas(Activity activity) {
        // Takes the first child of the layout root under android.R.id.content, so every stroke
        // below depends on the painting view coming first in each editor's layout.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** A picture of 300x200 pixels, green. */
    private static void writePhoto(OutputStream out) throws Exception {
        // A plain green picture, so any pixel that is not green afterwards shows a stroke or the
        // white left by the pencil.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing the stream here flushes the JPEG before the caller delivers its result, which
        // matters most for the resolver stream in takePhoto.
        out.close();
    }

    private static void writePhoto(File file) throws Exception {
        // Parent folders are made first, so seeding the Notepad or cache folder works even before
        // any editor has created it.
        file.getParentFile().mkdirs();
        writePhoto(new FileOutputStream(file));
    }

    /** The camera app writes its picture where the capture intent asks, and returns. */
    private static void takePhoto(Activity screen, Intent capture) throws Exception {
        // Confirms that the intent really is a capture request before trusting its EXTRA_OUTPUT
        // URI.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes through the screen's own resolver to the URI the screen chose, then returns
        // RESULT_OK with an empty data intent, as a camera that saved to EXTRA_OUTPUT does.
        writePhoto(screen.getContentResolver().openOutputStream(output));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
        TestUtil.idle();
    }

    private static void saveUnderTheOfferedName() {
        // Presses the positive button of the name dialog, keeping whatever name it proposes.
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** Leaving the editor while a file stands where the Notepad folder should be: it stays and tells. */
    private void saveFailsWithoutItsFolder(Activity editor, boolean named) throws Exception {
        // The real folder is moved to Notepad-away and an empty file takes its name, so any write
        // into Notepad fails.
        File folder = new File(notepad.getPath() + "-away");
        assertTrue(notepad.renameTo(folder));
        assertTrue(notepad.createNewFile());
        // Back triggers the save; named says whether a name dialog must be answered first, and the
        // reopened-note tests pass false.
        TestUtil.pressBack(editor);
        if (named) saveUnderTheOfferedName();
        // The error toast can arrive after background work, so this waits up to about three
        // seconds for it, idling the looper each turn.
        for (int i = 0; i < 300 && !main.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            TestUtil.idle();
        }
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse("the picture stays on its screen", editor.isFinishing());
        // Deletes the blocking file and moves the folder back; the assert makes sure the next
        // steps see the real folder again.
        assertTrue(notepad.delete() && folder.renameTo(notepad));
    }

    @Test
    public void drawingIsSavedAndChangedAgain() throws Exception {
        writePhoto(new File(notepad, "Drawing1.png"));  // a drawing's file that a note in the trash keeps
        // newNote(1) yields the intent that opens the painter for a new note.
        PictureActivity painter = TestUtil.start(newNote(1));
        // The colour button opens a colour dialog, and a touch at 90% of the width and 10% of the
        // height of its square sets the pen colour. The checks further down expect red above 150
        // and green below 100 on that pen line.
        TestUtil.click(TestUtil.withBackground(painter, R.drawable.color));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View shade = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shade.getWidth() * 0.9f, shade.getHeight() * 0.1f, 0));
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        TestUtil.click(TestUtil.withBackground(painter, R.drawable.stroke));
        // The width dialog's only SeekBar is found by walking its views; progress 40 makes the
        // stroke wide enough that a pixel 15 px below the line is painted.
        AlertDialog width = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) TestUtil.allViews(width.getWindow().getDecorView()).stream()
                .filter(v -> v instanceof SeekBar).findFirst().get()).setProgress(40);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);

        View canvas = canvas(painter);
        // Three horizontal strokes at y 60, 160 and 260: the first with the pen, the second after
        // the pencil button and the third after lastik.
        TestUtil.stroke(canvas, 20, 60, 280, 60);
        TestUtil.click(TestUtil.withBackground(painter, R.drawable.pencil));
        TestUtil.stroke(canvas, 20, 160, 280, 160);
        TestUtil.click(TestUtil.withBackground(painter, R.drawable.lastik));
        TestUtil.stroke(canvas, 20, 260, 280, 260);
        // The failed save adds no note and keeps the painter open, so the second back can save.
        saveFailsWithoutItsFolder(painter, true);
        assertEquals(0, dh.getNotes().size());
        TestUtil.pressBack(painter);
        saveUnderTheOfferedName();
        assertTrue(painter.isFinishing());

        // Drawing1.png already belongs to a trashed note, so the offered name is Drawing 2 and its
        // file Drawing2.png, leaving the old file alone.
        assertEquals("drawing", dh.getNoteByName("Drawing 2").getBody());
        Bitmap saved = BitmapFactory.decodeFile(new File(notepad, "Drawing2.png").getPath());
        int pen = saved.getPixel(150, 60);
        assertTrue(Color.red(pen) > 150 && Color.green(pen) < 100);
        assertTrue("the width reaches 15 px off the line", Color.alpha(saved.getPixel(150, 75)) > 0);
        // Both sides get full alpha before comparing, so the pencil line counts as white whatever
        // its transparency; the pen colour returns on the line drawn after lastik.
        assertEquals(Color.WHITE | 0xFF000000, saved.getPixel(150, 160) | 0xFF000000);
        assertEquals("after the eraser the pen keeps its colour", pen | 0xFF000000, saved.getPixel(150, 260) | 0xFF000000);

        // A reopened drawing is locked: a stroke only toasts passtoedit until paint_edit unlocks
        // it, and paint_save then finishes the screen.
        PictureActivity again = TestUtil.start(openRow(0));
        TestUtil.stroke(canvas(again), 20, 360, 280, 360);
        assertEquals(main.getString(R.string.passtoedit), ShadowToast.getTextOfLatestToast());
        TestUtil.click(TestUtil.withBackground(again, R.drawable.paint_edit));
        TestUtil.stroke(canvas(again), 20, 360, 280, 360);
        TestUtil.click(TestUtil.withBackground(again, R.drawable.paint_save));
        assertTrue(again.isFinishing());
        Bitmap changed = BitmapFactory.decodeFile(new File(notepad, "Drawing2.png").getPath());
        // The first line's pixel is unchanged and the y 360 line is added, so the old image is
        // loaded as the base; there is still one note.
        assertEquals(pen, changed.getPixel(150, 60));
        assertTrue(Color.alpha(changed.getPixel(150, 360)) > 0);
        assertEquals(1, dh.getNotes().size());
    }

    @Test
    public void photoNoteIsDrawnOnAndSaved() throws Exception {
        writePhoto(new File(notepad, "Camera1.png"));  // a photo's file that a note in the trash keeps
        // newNote(2) yields a capture request, and once takePhoto answers it the main screen
        // starts CameraActivity.
        takePhoto(main, newNote(2));
        CameraActivity camera = TestUtil.start(TestUtil.next(main));
        // Strokes at y 20, 60 and 100 follow the drawing test: pen, white after pencil, then pen
        // again after lastik.
        TestUtil.stroke(canvas(camera), 10, 20, 100, 20);
        TestUtil.click(TestUtil.withBackground(camera, R.drawable.pencil));
        TestUtil.stroke(canvas(camera), 10, 60, 100, 60);
        TestUtil.click(TestUtil.withBackground(camera, R.drawable.lastik));
        TestUtil.stroke(canvas(camera), 10, 100, 100, 100);
        // Share writes NotepadSharing.png; at 150,150, away from every stroke, red stays low,
        // which shows the green photo lies under the strokes.
        TestUtil.menu(camera, R.string.share);
        Bitmap shared = BitmapFactory.decodeFile(new File(notepad, "NotepadSharing.png").getPath());
        assertTrue("the photo under the strokes", Color.red(shared.getPixel(150, 150)) < 100);
        saveFailsWithoutItsFolder(camera, true);
        assertEquals(0, dh.getNotes().size());
        TestUtil.pressBack(camera);
        saveUnderTheOfferedName();
        assertTrue(camera.isFinishing());

        // Camera1.png is already taken, so the new note is Camera 2, stored with the body Camera
        // and saved as Camera2.png.
        assertEquals("Camera", dh.getNoteByName("Camera 2").getBody());
        Bitmap saved = BitmapFactory.decodeFile(new File(notepad, "Camera2.png").getPath());
        assertTrue(Color.green(saved.getPixel(150, 150)) > 200);
        assertTrue(Color.red(saved.getPixel(50, 20)) > 200);
        assertEquals(Color.WHITE, saved.getPixel(50, 60));
        assertTrue("after the eraser the pen keeps its colour", Color.red(saved.getPixel(50, 100)) > 150);

        // Reopening the saved photo keeps the editor open and shows no dialog.
        CameraActivity again = TestUtil.start(openRow(0));
        assertFalse(again.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void photoWithTextIsSavedAndReopened() throws Exception {
        // newNote(3) yields a capture for the photo-with-text editor, which shows the photo once
        // the result arrives.
        takePhoto(main, newNote(3));
        CameraTextActivity phototext = TestUtil.start(TestUtil.next(main));
        assertNotNull(((ImageView) phototext.findViewById(R.id.imageView1)).getDrawable());
        ((EditText) phototext.findViewById(R.id.editText1)).setText("Taxi 12/03 paid");
        TestUtil.pressBack(phototext);
        saveUnderTheOfferedName();
        TestUtil.untilFinished(phototext);

        assertEquals("PhotoText/Taxi 12/03 paid", dh.getNoteByName("PhotoText 1").getBody());
        // Unlike Drawing2.png, this file name keeps the space: PhotoText 1.png.
        assertTrue(new File(notepad, "PhotoText 1.png").exists());
        CameraTextActivity again = TestUtil.start(openRow(0));
        assertEquals("Taxi 12/03 paid", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        assertNotNull(((ImageView) again.findViewById(R.id.imageView1)).getDrawable());
        TestUtil.click(again.findViewById(R.id.button1));  // turned
        // A reopened note saves under its own name, so no name dialog is answered here.
        saveFailsWithoutItsFolder(again, false);
    }

    @Test
    public void photoWithTextUnderATakenNameKeepsItsOwnFile() throws Exception {
        // The name Trip is already taken by a text note before the photo is saved.
        dh.addObject(DataBaseHelperTest.note("Trip", "10:00:00 01-02-2026", "Trip plan"));
        takePhoto(main, newNote(3));
        CameraTextActivity phototext = TestUtil.start(TestUtil.next(main));
        TestUtil.pressBack(phototext);
        // Typing Trip into the name dialog still saves the photo note under a name that starts
        // with Trip and a space, and its picture file follows that name, so no Trip.png is
        // written.
        TestUtil.type(ShadowAlertDialog.getLatestAlertDialog(), "Trip");
        saveUnderTheOfferedName();
        TestUtil.untilFinished(phototext);

        // The new note is found by its PhotoText/ body, because its exact name is only known to
        // start with Trip.
        String stored = dh.getNotes().stream().filter(n -> n.getBody().startsWith("PhotoText/")).findFirst().get().getName();
        assertTrue(stored.startsWith("Trip "));
        assertTrue(new File(notepad, stored + ".png").exists());
        assertFalse(new File(notepad, "Trip.png").exists());
    }

    @Test
    public void galleryPictureWithTextIsSavedAndReopened() throws Exception {
        // newNote(6) yields a chooser; the picked picture comes back as a file URI in the result's
        // data rather than through EXTRA_OUTPUT.
        Intent chooser = newNote(6);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        writePhoto(picked);
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestUtil.idle();
        GalleryTextActivity gallery = TestUtil.start(TestUtil.next(main));
        assertNotNull(((ImageView) gallery.findViewById(R.id.imageView1)).getDrawable());
        ((EditText) gallery.findViewById(R.id.editText1)).setText("Sunset/dusk");
        TestUtil.pressBack(gallery);
        saveUnderTheOfferedName();
        TestUtil.untilFinished(gallery);

        assertEquals("GalleryText/Sunset/dusk", dh.getNoteByName("GalleryText 1").getBody());
        assertTrue(new File(notepad, "GalleryText 1.png").exists());
        GalleryTextActivity again = TestUtil.start(openRow(0));
        assertEquals("Sunset/dusk", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        TestUtil.click(again.findViewById(R.id.button1));  // turned
        saveFailsWithoutItsFolder(again, false);
    }


    /** The menu items that the four picture screens share, each in its own code. */
    private void checkMenus(Activity editor, String name, boolean backgroundColour) throws Exception {
        // Share starts a chooser whose EXTRA_INTENT is an image/png send, and writes
        // NotepadSharing.png first.
        TestUtil.menu(editor, R.string.share);
        Intent send = TestUtil.next(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(new File(notepad, "NotepadSharing.png").exists());
        TestUtil.handsOn(send, send.getParcelableExtra(Intent.EXTRA_STREAM), new File(notepad, "NotepadSharing.png"));

        // Setting a password with matching entries stores true in the default preferences under
        // the note's name.
        TestUtil.setPassword(editor, "12", "12");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(name, false));

        // The pinned shortcut reopens this same editor class and passes the note name as the name
        // extra.
        TestUtil.menu(editor, R.string.shortcut);
        android.content.pm.ShortcutInfo shortcut = editor.getSystemService(android.content.pm.ShortcutManager.class)
                .getPinnedShortcuts().get(0);
        assertEquals(editor.getClass().getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals(name, shortcut.getIntent().getStringExtra("name"));

        TestUtil.menu(editor, R.string.remind);
        TestUtil.contextItem(editor, editor.getWindow().getDecorView(), R.string.r15m);
        // A 15-minute reminder lies between 14 and 15 minutes ahead by the time it is read; the
        // lower bound allows up to a minute of test time.
        long when = dh.getFirstRemind(name).getWhen() - System.currentTimeMillis();
        assertTrue(when > 14 * 60000 && when <= 15 * 60000);

        // Only the two text editors pass true; button2 of their colour dialog sets the text
        // field's background to #79a0c1.
        if (backgroundColour) {
            TestUtil.menu(editor, R.string.bgcolor);
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
            assertEquals(Color.parseColor("#79a0c1"),
                    ((android.graphics.drawable.ColorDrawable) editor.findViewById(R.id.editText1).getBackground()).getColor());
        }

        // Confirmed delete finishes the editor and puts the note first in the trash, and checkName
        // then returns 0 for its name.
        TestUtil.menu(editor, R.string.delete);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertEquals(name, dh.getTrash().get(0).getName());
        assertEquals(0, dh.checkName(name));
    }

    @Test
    public void drawingMenus() throws Exception {
        // Each menu test seeds the picture file and then opens a saved note whose body matches
        // what that editor stores: drawing, Camera, PhotoText/ or GalleryText/.
        checkMenus(saved("Sketch", "drawing", "Drawing1.png"), "Sketch", false);
    }

    @Test
    public void photoMenus() throws Exception {
        checkMenus(saved("Snap", "Camera", "Camera1.png"), "Snap", false);
    }

    @Test
    public void photoWithTextMenus() throws Exception {
        checkMenus(saved("Bill", "PhotoText/paid", "Bill.png"), "Bill", true);
    }

    @Test
    public void galleryPictureMenus() throws Exception {
        checkMenus(saved("Beach", "GalleryText/sea", "Beach.png"), "Beach", true);
    }

    @Test
    public void photoComesThroughWhenTheAppWasEndedDuringCapture() throws Exception {
        // The capture intent is taken before MainActivity.photoFile is cleared, so the result
        // arrives with no static file to look at, yet the editor started next still sets cambmp.
        Intent capture = newNote(2);
        MainActivity.photoFile = null;  // the static fields die with the app
        takePhoto(main, capture);
        TestUtil.start(TestUtil.next(main));
        assertNotNull(MainActivity.cambmp);

        // The same is checked through More: item 2 of its add dialog asks for a capture, and
        // cambmp and both static photoFile fields are cleared before the result.
        MoreActivity more = TestUtil.start(new Intent(main, MoreActivity.class));
        more.findViewById(R.id.addbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        capture = TestUtil.next(more);
        MainActivity.cambmp = null;
        MoreActivity.photoFile = MainActivity.photoFile = null;
        takePhoto(more, capture);
        // The editor started after the result does not finish itself, and cambmp is set again.
        assertFalse(TestUtil.start(TestUtil.next(more)).isFinishing());
        assertNotNull(MainActivity.cambmp);
    }

    @Test
    public void moreAndCalendarHandTheNewPhotoToTheEditors() throws Exception {
        // Item 3 of More's add dialog leads, after the photo, to CameraTextActivity with the
        // picture already shown.
        MoreActivity more = TestUtil.start(new Intent(main, MoreActivity.class));
        more.findViewById(R.id.addbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        takePhoto(more, TestUtil.next(more));
        CameraTextActivity phototext = TestUtil.start(TestUtil.next(more));
        assertNotNull(((ImageView) phototext.findViewById(R.id.imageView1)).getDrawable());

        CalendarActivity calendar = TestUtil.start(new Intent(main, CalendarActivity.class));
        // Item 2 of Calendar's add dialog leads to an editor intent that carries dateCalendar, and
        // that editor stays open with cambmp set.
        calendar.findViewById(R.id.addbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        takePhoto(calendar, TestUtil.next(calendar));
        Intent camera = TestUtil.next(calendar);
        assertNotNull(camera.getStringExtra("dateCalendar"));
        assertFalse(TestUtil.start(camera).isFinishing());
        assertNotNull(MainActivity.cambmp);
    }

    @Test
    public void calendarOpensNoCameraWhenThePhotoHasNoFile() throws Exception {
        // A plain file named Notepad inside Pictures blocks that folder, so item 2 starts nothing,
        // not even the capture request.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new FileOutputStream(new File(pictures, "Notepad")).close();  // a file where its folder would be
        CalendarActivity calendar = TestUtil.start(new Intent(main, CalendarActivity.class));
        calendar.findViewById(R.id.addbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(null, TestUtil.next(calendar));
    }

    @Test
    public void closedScreensLetGoOfTheirReceiver() throws Exception {
        // A prepared bitmap and photo file give every screen what it reads when opened with new
        // set to true.
        MainActivity.cambmp = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        writePhoto(MainActivity.photoFile = new File(notepad, "cameraimg.jpg"));
        Class<?>[] screens = {TrashActivity.class, BuyActivity.class, RecordActivity.class, VideoActivity.class,
                PictureActivity.class, CameraActivity.class, CameraTextActivity.class, GalleryTextActivity.class};
        for (Class<?> screen : screens) {
            // Each screen is started with new set to true, then paused, stopped and destroyed;
            // afterwards no receiver for KILL_ACTIVITY may remain registered.
            TestUtil.controller(new Intent(main, screen).putExtra("new", true)).pause().stop().destroy();
        }
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("KILL_ACTIVITY")));
    }

    private android.app.Activity saved(String name, String body, String file) throws Exception {
        // The picture file is written before the note is opened, so the editor opens onto an
        // existing picture; openSaved comes from MainScreenTest.
        writePhoto(new File(notepad, file));
        return openSaved(name, body);
    }
}
