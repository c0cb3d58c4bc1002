/*
 * Tapping a note runs openNote, which asks for the note's password when one is set and then starts
 * the editor that noteIntent picks from the body's tag. Rows of the "new note" menu go to newNote.
 * Editor kinds start at once, while picture kinds go first to the camera or the gallery, and
 * onActivityResult passes the photo on through the static cambmp and photoFile before it starts
 * the editor. onResume reloads the list through update(), and onDestroy clears the static
 * references only if they still belong to this instance.
 */
package ru.cyroza.notepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import ru.cyroza.notepad.adapters.ObjectArrayAdapter;
import ru.cyroza.notepad.models.ObjectModel;

/**
 * The main screen: all notes, newest first, the "new note" menu and the way to the folders, the
 * calendar and More. The other screens call update() and funcMore() statically; both work on the
 * latest instance, and update() does nothing while there is none.
 */
public class MainActivity extends LocaleActivity {

    /**
     * The photo that CameraActivity and GalleryTextActivity start a new note with.
     */
    static Bitmap cambmp;
    /**
     * The captured photo that CameraTextActivity starts a new note with.
     */
    static File photoFile;

    /**
     * Request codes and dialog ids are separate number spaces, so CONTEXT_MENU_ID and CAM_REQUEST2
     * can both be 1.
     */
    private static final int CONTEXT_MENU_ID = 1, CAM_REQUEST = 0, CAM_REQUEST2 = 1, SELECT_PHOTO = 2;
    /**
     * The kinds of the "new note" menu, as on the other screens: title, icon, and the editor or
     * the request that brings the picture first. The action id is the row's index.
     */
    private static final Object[][] NEW_NOTE_MENU = {
            {R.string.note, R.drawable.pencil3, AddActivity.class},
            {R.string.pic, R.drawable.color2, PictureActivity.class},
            {R.string.photo, R.drawable.camera1, CAM_REQUEST},
            {R.string.phototext, R.drawable.textcamera, CAM_REQUEST2},
            {R.string.record, R.drawable.sound, RecordActivity.class},
            {R.string.shoplist, R.drawable.iconbasket, BuyActivity.class},
            {R.string.gallery, R.drawable.icongallary, SELECT_PHOTO},
            {R.string.video, R.drawable.iconvideo, VideoActivity.class}};
    /**
     * The body tags and their editors; any other body is a text note.
     */
    private static final String[] TAGS = {"drawing", "Camera", "PhotoText", "GalleryText", "Record", "Video"};
    /**
     * EDITORS[i] is the editor for TAGS[i], so the two arrays must keep the same length and order.
     */
    private static final Class<?>[] EDITORS = {PictureActivity.class, CameraActivity.class,
            CameraTextActivity.class, GalleryTextActivity.class, RecordActivity.class, VideoActivity.class};

    /**
     * The instance that the static update() and funcMore() act on; onCreate sets it and onDestroy
     * clears it.
     */
    private static MainActivity ctx;
    private static ListView listView;
    /**
     * Exactly the list the ListView shows; rows are looked up in it by position.
     */
    static ArrayList<ObjectModel> object = new ArrayList<ObjectModel>();
    private IconContextMenu iconContextMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx = this;
        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The positions match because object is the very list that update() hands to the
                // adapter.
                openNote(object.get(position));
            }
        });

        View.OnClickListener bar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.addbtn:
                        showDialog(CONTEXT_MENU_ID);
                        break;
                    case R.id.btn_folder:
                        startActivity(new Intent(MainActivity.this, FolderActivity.class));
                        break;
                    case R.id.btn_calendar:
                        startActivity(new Intent(MainActivity.this, CalendarActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        break;
                    case R.id.btn_more:
                        startActivity(new Intent(MainActivity.this, MoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                        break;
                }
            }
        };
        // One listener serves all four bar buttons and tells them apart by view id.
        for (int id : new int[]{R.id.addbtn, R.id.btn_folder, R.id.btn_calendar, R.id.btn_more}) {
            findViewById(id).setOnClickListener(bar);
        }

        iconContextMenu = new IconContextMenu(this, CONTEXT_MENU_ID);
        for (int i = 0; i < NEW_NOTE_MENU.length; i++) {
            // The action id is the row index i, which the listener below uses to read the row's
            // third column.
            iconContextMenu.addItem(getResources(), getString((Integer) NEW_NOTE_MENU[i][0]), (Integer) NEW_NOTE_MENU[i][1], i);
        }
        iconContextMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
            @Override
            public void onClick(int menuId) {
                // The third column holds either an editor class or an Integer request code, and
                // newNote tells the two apart.
                newNote(NEW_NOTE_MENU[menuId][2]);
            }
        });

        // Reminders are delivered by the alarm that this service arms.
        startService(new Intent(this, UpdateService.class));
        // The notification toolbar is on until its switch turns it off.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showPanel", true))
            ToolbarSettingsActivity.pinToolbar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance().isMainActive = true;
        // Reloads on every return to this screen, so notes added or changed on other screens show
        // up.
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When an older instance is destroyed after a newer one has taken over, this check keeps
        // it from clearing the newer one's references.
        if (ctx == this) {
            ctx = null;
            listView = null;
        }
    }

    public static void update() {
        if (ctx == null) return;
        object = DataBaseHelper.getHelper(ctx).getNotes();
        // Reverses the order that getNotes returns: with notes A then B saved, the list shows B,
        // then A.
        Collections.reverse(object);
        // Makes a new adapter on each reload, bound to the same list object that row taps and
        // funcMore read.
        listView.setAdapter(new ObjectArrayAdapter(ctx, object, true));
    }

    /**
     * The calendar's per-note actions (rename, pin, reminder, delete) on a note of this list.
     */
    public static void funcMore(int position) {
        // Passes the shown list so that position picks the note of the tapped row; the Runnable
        // reloads the list after the action.
        CalendarActivity.funcMore(ctx, object, position, new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    /**
     * Opens the note in the editor of its kind, after the password when it has one.
     */
    private void openNote(final ObjectModel note) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A true boolean stored under the note's name marks the note as locked, and its password
        // is stored under the name plus "pass".
        if (!prefs.getBoolean(note.getName(), false)) {
            startActivity(noteIntent(note));
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.code2);
        dialog.setTitle(R.string.confirmpass);
        final EditText value = (EditText) dialog.findViewById(R.id.editText1);
        dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on either outcome, so after a wrong password the note has to
                // be opened again.
                dialog.dismiss();
                if (value.getText().toString().equals(prefs.getString(note.getName() + "pass", ""))) {
                    startActivity(noteIntent(note));
                } else {
                    new AlertDialog.Builder(MainActivity.this).setTitle(R.string.setpass)
                            .setMessage(R.string.wrongpass).setNegativeButton("OK", null).show();
                }
            }
        });
        dialog.show();
    }

    private Intent noteIntent(ObjectModel note) {
        String body = note.getBody();
        // Shopping lists are matched first, as the body "Shop" or a body that starts with
        // "ShopList/"; any other body starts out as a text note.
        Class<?> editor = body.equals("Shop") || body.startsWith("ShopList/") ? BuyActivity.class : AddActivity.class;
        for (int i = 0; i < TAGS.length; i++) {
            // A tag matches the whole body or the body's start followed by "/": "Record/x" opens
            // RecordActivity, while "Recording" matches no tag and stays a text note.
            if (body.equals(TAGS[i]) || body.startsWith(TAGS[i] + "/")) editor = EDITORS[i];
        }
        // The editor gets the note's fields as extras, with "new" set to false, where newNote
        // passes true.
        return new Intent(this, editor).putExtra("new", false).putExtra("name", note.getName())
                .putExtra("body", body).putExtra("color", note.getColor()).putExtra("date", note.getDate());
    }

    private void newNote(Object what) {
        if (what instanceof Class) {
            startActivity(new Intent(this, (Class<?>) what).putExtra("new", true));
        } else if ((Integer) what == SELECT_PHOTO) {
            // Only the gallery row uses SELECT_PHOTO, and its result goes through EasyImage in
            // onActivityResult.
            EasyImage.openChooserWithGallery(this, "Select Picture", SELECT_PHOTO);
        } else {
            // Both camera rows write to the same fixed file, so each capture replaces the one
            // before; mkdirs creates the Notepad folder if it is missing.
            File dir = new File(Environment.getExternalStorageDirectory(), "Notepad");
            dir.mkdirs();
            photoFile = new File(dir, "cameraimg.jpg");
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getUriForFile throws IllegalArgumentException when no FileProvider with this
            // authority covers the file's path.
            capture.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", photoFile));
            // Lets the camera app write the picture through the content URI.
            capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The row's Integer, CAM_REQUEST or CAM_REQUEST2, is the request code, so
            // onActivityResult can tell the two camera kinds apart.
            startActivityForResult(capture, (Integer) what);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera wrote to the fixed file even when the app was ended meanwhile.
        if (photoFile == null) photoFile = new File(Environment.getExternalStorageDirectory(), "Notepad/cameraimg.jpg");
        if (requestCode == CAM_REQUEST && resultCode == RESULT_OK) {
            // The photo is decoded here for CameraActivity, while CameraTextActivity gets only
            // photoFile.
            cambmp = MoreActivity.decodeFile(photoFile);
            startActivity(new Intent(this, CameraActivity.class).putExtra("new", true));
        } else if (requestCode == CAM_REQUEST2 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, CameraTextActivity.class).putExtra("new", true));
        } else {
            // Every other result, both the gallery's and any camera result that is not RESULT_OK,
            // goes to EasyImage, which calls onImagePicked with the chosen file.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                    cambmp = MoreActivity.decodeFile(imageFile);
                    startActivity(new Intent(MainActivity.this, GalleryTextActivity.class).putExtra("new", true));
                }
            });
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this only the first time a managed dialog id is shown and reuses that
        // dialog after, so the menu is built once per activity instance.
        if (id == CONTEXT_MENU_ID) return iconContextMenu.createMenu(getString(R.string.newnote));
        return super.onCreateDialog(id);
    }
}
