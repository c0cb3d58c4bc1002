/*
 * Exercises the audio and video note screens under Robolectric: recording and playback through
 * shadowed MediaRecorder and MediaPlayer, and video capture answered by a small content provider
 * that resolves media-store queries. Each note is saved through the back-press dialog, reopened
 * from the main list, and its menu items are run. Media files live in the Notepad folder of
 * external storage. Bytes are written there by hand where a recorder or camera would write them,
 * and the tests check those files alongside the notes in the helper from MainScreenTest.
 */
package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MediaNoteTest extends MainScreenTest {

    /**
     * The folder the media screens read and write. The tests look there for names such as
     * temp.3gp, Record 1.3gp and temp.mp4.
     */
    private final File notepad = new File(Environment.getExternalStorageDirectory(), "Notepad");

    /**
     * Resource id the view's background drawable was created from, used to tell which button image
     * is showing.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** What the recorder or the camera app would have written. */
    private static void someBytes(File file) throws Exception {
        // Creates the parent folders first. Four bytes are written, since only the file's presence
        // and length are at stake here.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
    }

    @Test
    public void audioNoteIsRecordedPlayedAndSaved() throws Exception {
        // Row 4 of the new-note menu opens the recorder.
        RecordActivity recorder = TestUtil.start(newNote(4));
        View rec = recorder.findViewById(R.id.button1), play = recorder.findViewById(R.id.button2);
        // The first click starts recording into temp.3gp with the record image. The shadowed
        // recorder writes no data, so the file is filled by hand before the stop click.
        TestUtil.click(rec);
        ShadowMediaRecorder recording = shadowOf(recorder.mediaRecorder);
        File temp = new File(notepad, "temp.3gp");
        assertEquals(temp.getPath(), recording.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        assertEquals(R.drawable.record, background(rec));
        someBytes(temp);
        TestUtil.click(rec);
        assertEquals(R.drawable.norecord, background(rec));
        assertFalse(recorder.inRecording);

        // The shadow player can only play a path registered with media info, here 1000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestUtil.click(play);
        assertTrue(recorder.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, background(play));
        // A second click pauses. A third starts over with a new player, and the earlier one must
        // reach END, meaning it was released.
        TestUtil.click(play);
        assertFalse(recorder.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, background(play));
        android.media.MediaPlayer first = recorder.mediaPlayer;
        TestUtil.click(play);
        assertEquals("a new start lets the old player go", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        TestUtil.click(play);

        ((EditText) recorder.findViewById(R.id.editText1)).setText("Song idea/chorus");
        // Back asks for a name. "Calls/May" contains a slash, so the screen stays open, keeps
        // temp.3gp and saves no note.
        TestUtil.pressBack(recorder);
        TestUtil.type(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "Calls/May");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        Thread.sleep(100);
        TestUtil.idle();
        assertFalse("a name that can't name the file keeps the screen", recorder.isFinishing());
        assertTrue(temp.exists());
        assertEquals(0, dh.getNotes().size());
        // A second back, accepting the offered name, saves Record 1. Its body is Record/ plus the
        // description, Record 1.3gp exists and temp.3gp is gone.
        TestUtil.pressBack(recorder);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        TestUtil.untilFinished(recorder);
        assertEquals("Record/Song idea/chorus", dh.getNoteByName("Record 1").getBody());
        assertTrue(new File(notepad, "Record 1.3gp").exists());
        assertFalse(temp.exists());

        // Reopening shows the description without the Record/ prefix and plays the named file,
        // once that path is registered too.
        RecordActivity again = TestUtil.start(openRow(0));
        assertEquals("Song idea/chorus", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(notepad, "Record 1.3gp").getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestUtil.click(again.findViewById(R.id.button2));
        assertTrue(again.mediaPlayer.isPlaying());

        // Rename from the main list row must rename the media file along with the note.
        mainScreen.pause().resume();
        row(0).findViewById(R.id.imageView3).performClick();
        TestUtil.type(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "Song");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue("the row's rename takes the file along", new File(notepad, "Song.3gp").exists());
    }

    @Test
    public void recorderIsLetGoWhenItsStopFails() throws Exception {
        RecordActivity recorder = TestUtil.start(newNote(4));
        View rec = recorder.findViewById(R.id.button1);
        TestUtil.click(rec);
        // Replacing the recorder with one whose stop throws checks that the second click still
        // leaves recording state and shows norecord.
        recorder.mediaRecorder = new android.media.MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");  // as right after a start
            }
        };
        TestUtil.click(rec);
        assertFalse(recorder.inRecording);
        assertEquals(R.drawable.norecord, background(rec));
    }

    @Test
    public void renameOntoAnotherNotesNameKeepsBothRecordings() throws Exception {
        // Memo is the newer note, so it is row 0 and is the one renamed onto Song's name.
        dh.addObject(DataBaseHelperTest.note("Song", "09:00:00 01-02-2026", "Record/first"));
        dh.addObject(DataBaseHelperTest.note("Memo", "10:00:00 01-02-2026", "Record/second"));
        org.apache.commons.io.FileUtils.writeStringToFile(new File(notepad, "Song.3gp"), "first", "UTF-8");
        org.apache.commons.io.FileUtils.writeStringToFile(new File(notepad, "Memo.3gp"), "second", "UTF-8");
        mainScreen.pause().resume();
        row(0).findViewById(R.id.imageView3).performClick();
        TestUtil.type(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), "Song");
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);

        // A clashing name becomes Song, a space and a time hh:mm:ss. Song.3gp keeps first, and the
        // renamed note's file holds second.
        String renamed = dh.getNotes().get(1).getName();
        assertTrue(renamed, renamed.matches("Song \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("first", org.apache.commons.io.FileUtils.readFileToString(new File(notepad, "Song.3gp"), "UTF-8"));
        assertEquals("second", org.apache.commons.io.FileUtils.readFileToString(new File(notepad, renamed + ".3gp"), "UTF-8"));
    }

    /** The media store of the device: it tells the file of a content Uri. */
    public static class MediaStoreFiles extends ContentProvider {
        /**
         * Set by a test before the provider is registered. Every query, whatever its Uri or
         * arguments, returns one row with this path in the DATA column.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void videoNoteIsCapturedSavedAndPlayed() throws Exception {
        // Row 7 of the new-note menu opens the video screen.
        VideoActivity video = TestUtil.start(newNote(7));
        TestUtil.click(video.findViewById(R.id.button1));
        // An OK result carrying no Uri must not create temp.mp4.
        shadowOf(video).receiveResult(TestUtil.next(video), Activity.RESULT_OK, new Intent());
        assertFalse("a camera's OK with no video brings none", new File(notepad, "temp.mp4").exists());
        TestUtil.click(video.findViewById(R.id.button1));
        Intent capture = TestUtil.next(video);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        MediaStoreFiles.file = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        someBytes(MediaStoreFiles.file);
        // Registered under the media store authority so the returned content Uri resolves here;
        // after the result, temp.mp4 must exist.
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        shadowOf(video).receiveResult(capture, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        assertTrue(new File(notepad, "temp.mp4").exists());
        // button2 sends the clip to a player. TestUtil.handsOn gets the intent, its Uri and the
        // file expected behind it.
        TestUtil.click(video.findViewById(R.id.button2));
        Intent player = TestUtil.next(video);
        TestUtil.handsOn(player, player.getData(), new File(notepad, "temp.mp4"));

        ((EditText) video.findViewById(R.id.editText1)).setText("Match 1/2");
        // Saving with the offered name gives Video 1 with body Video/ plus the description;
        // slashes in the description are kept.
        TestUtil.pressBack(video);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        TestUtil.untilFinished(video);
        assertEquals("Video/Match 1/2", dh.getNoteByName("Video 1").getBody());
        File saved = new File(notepad, "Video 1.mp4");
        assertTrue(saved.exists());

        VideoActivity again = TestUtil.start(openRow(0));
        assertEquals("Match 1/2", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        TestUtil.click(again.findViewById(R.id.button2));
        Intent viewer = TestUtil.next(again);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        TestUtil.handsOn(viewer, viewer.getData(), saved);
    }


    /** The menu items of the audio and video screens, each in its own code. */
    private void checkMenus(Activity editor, String name, String file, String type) throws Exception {
        // Share wraps a send intent in a chooser. The inner intent's type and stream are checked,
        // the stream being expected to lead to MyRecord with the note's extension, while the
        // note's own file must remain.
        TestUtil.menu(editor, R.string.share);
        Intent send = TestUtil.next(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        TestUtil.handsOn(send, send.getParcelableExtra(Intent.EXTRA_STREAM), new File(notepad, file.endsWith("3gp") ? "MyRecord.3gp" : "MyRecord.mp4"));
        assertTrue("the note keeps its own file", new File(notepad, file).exists());

        // The pinned shortcut must point back at this editor class, with the note's name as its
        // name extra.
        TestUtil.menu(editor, R.string.shortcut);
        Intent shortcut = editor.getSystemService(android.content.pm.ShortcutManager.class)
                .getPinnedShortcuts().get(0).getIntent();
        assertEquals(editor.getClass().getName(), shortcut.getComponent().getClassName());
        assertEquals(name, shortcut.getStringExtra("name"));

        TestUtil.menu(editor, R.string.remind);
        TestUtil.contextItem(editor, editor.findViewById(R.id.editText1), R.string.r60m);
        // Picking the 60-minute reminder must schedule it more than 59 and at most 60 minutes from
        // now, measured in milliseconds.
        long when = dh.getFirstRemind(name).getWhen() - System.currentTimeMillis();
        assertTrue(when > 59 * 60000 && when <= 60 * 60000);

        TestUtil.menu(editor, R.string.bgcolor);
        // button4 of the colour dialog stores #baffe8 under the note's name plus notecolor;
        // reopening must paint the text box with it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button4).performClick();
        TestUtil.pressBack(editor);
        TestUtil.untilFinished(editor);
        assertEquals("#baffe8", PreferenceManager.getDefaultSharedPreferences(main).getString(name + "notecolor", ""));
        Activity again = TestUtil.start(openRow(0));
        assertEquals(android.graphics.Color.parseColor("#baffe8"),
                ((android.graphics.drawable.ColorDrawable) again.findViewById(R.id.editText1).getBackground()).getColor());

        // Setting a password marks the note by storing true under its name in the default
        // preferences.
        TestUtil.setPassword(again, "12", "12");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(name, false));

        // Delete, once confirmed, closes the screen and moves the note to the trash, so checkName
        // then returns 0.
        TestUtil.menu(again, R.string.delete);
        TestUtil.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());
        assertEquals(name, dh.getTrash().get(0).getName());
        assertEquals(0, dh.checkName(name));
    }

    @Test
    public void audioNoteMenus() throws Exception {
        checkMenus(saved("Memo", "Record/call back", "Memo.3gp"), "Memo", "Memo.3gp", "audio/3gpp");
    }

    @Test
    public void videoNoteMenus() throws Exception {
        checkMenus(saved("Clip", "Video/party", "Clip.mp4"), "Clip", "Clip.mp4", "video/mp4");
    }

    /**
     * Writes the media file first so the reopened screen finds it, then stores the note and opens
     * it from row 0 of the main list.
     */
    private android.app.Activity saved(String name, String body, String file) throws Exception {
        someBytes(new File(notepad, file));
        return openSaved(name, body);
    }
}
