/*
 * Edits one video note, made of a caption in an EditText and an .mp4 file in the Notepad folder of
 * external storage. On open, an existing note's caption, name, color number and date come from the
 * launch extras, and its video path is derived from its name. A new note starts from
 * Notepad/temp.mp4. Capturing a video copies the camera result into temp.mp4 and points audioTmp
 * at it, so play, share and save all use that file. Pressing back saves: an existing note is
 * rewritten at once, while a new note first asks for a name in showSave. saveTask then moves
 * audioTmp onto name + ".mp4". Per-note settings live in default shared preferences under keys
 * built from the note name.
 */
package ru.cyroza.notepad;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;

/**
 * The menu ids are numbers passed to Menu.add and matched in onOptionsItemSelected. HOME_MENU_ID
 * and MORE_MENU_ID have switch cases, but onCreateOptionsMenu never adds them.
 */
public class VideoActivity extends LocaleActivity {

    private static final int UNPASS_MENU_ID = 14;
    private static final int PASS_MENU_ID = 13;

    /**
     * isnew comes from the "new" extra and decides whether the screen saves in place or asks for a
     * name. It also hides the delete, shortcut, reminder and password items.
     */
    boolean isnew=false, delMode=false;


    private static final int MORE_MENU_ID = 7;
    private static final int SHARE_MENU_ID = 9;

    private static final int SHORTCUT_MENU_ID = 10;

    /**
     * Stored timestamp of an existing note in the form "HH:mm:ss MM-dd-yyyy". It stays null for
     * new notes.
     */
    String date;
    MediaRecorder recorder = null;
    MediaPlayer player = null;
    boolean inRecording=false, inPlaying=false;
    /**
     * uriVideo is only cleared when a capture is canceled; the captured file path goes into
     * audioTmp instead.
     */
    Uri uriVideo = null;

    /**
     * The caption's background color as a "#RRGGBB" string. It is written to the "<name>notecolor"
     * preference only when the note is saved.
     */
    String bgcolor = "#FFFAEB";

    private static final int HOME_MENU_ID = 11;

    private static final int REMIND_MENU_ID = 12;
    private static final int BGCOLOR_MENU_ID = 15;

    EditText text;
    Button rec, start, stop;
    TextView time;
    /**
     * Color number of the note, taken from the "color" extra. It is written back unchanged on save
     * and copied into reminders and shortcuts.
     */
    int num;
    /**
     * The video file that play, share and saveTask read. It is either the note's own name.mp4 or
     * Notepad/temp.mp4 after a capture or for a new note.
     */
    File audioTmp;

    DataBaseHelper dh;

    String name;

    AdView mAdView;
    Bitmap bg;

    Bitmap bmp;

    boolean erase=false;

    private static final int DELETE_MENU_ID = 5;

    /**
     * Id for showDialog/onCreateDialog. It shares the value 1 with REQUEST_VIDEO_CAPTURED, which
     * is harmless because the two are matched in separate callbacks.
     */
    private static final int IDD_LOAD_PROGRESS = 1;

    /**
     * Set only for new notes, from the "dateCalendar" extra. When present, it replaces the current
     * time as the saved date.
     */
    private String dateCalendar;



    int count=0;

    /**
     * Request code checked in onActivityResult to recognise the camera's answer.
     */
    static final int REQUEST_VIDEO_CAPTURED = 1;

    /** Called when the activity is first created. */





    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.recordvideo);

        // The banner request goes out on every create; onResume decides whether the banner is
        // visible.
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        text = (EditText) findViewById(R.id.editText1);
        rec = (Button) findViewById(R.id.button1);

        start=(Button)findViewById(R.id.button2);


        // Every later extra read in onCreate uses the bundle returned by withStoredNote, not the
        // raw launch extras.
        Bundle extras = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());

        isnew=extras.getBoolean("new");

        // Existing note: fields are filled from the extras and the video path is derived from the
        // name.
        if(!isnew) {

            num = extras.getInt("color");

            name = extras.getString("name");

            // Stored bodies have the form "Video/<caption>", and split with limit 2 removes only
            // the prefix. For example, "Video/a/b" becomes ["Video", "a/b"], so the caption "a/b"
            // is kept whole. The body must contain a slash, which every body written by this class
            // does.
            text.setText(extras.getString("body").split("/", 2)[1]);

            // Missing colors fall back to "#FFFAEB", the same default as the field. The next line
            // reads the same preference again to paint the caption.
            bgcolor=PreferenceManager.getDefaultSharedPreferences(this).getString(name+"notecolor", "#FFFAEB");

            text.setBackgroundColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(this).getString(name + "notecolor", "#FFFAEB")));

            // A name that resolves outside the Notepad folder makes noteFile throw, and the screen
            // closes before anything else is set up.
            try {
                audioTmp = noteFile(name + ".mp4");
            } catch (IOException e) {
                e.printStackTrace();
                finish();
                return;
            }

            date = extras.getString("date");

        } else {

            // A new note has no name yet. Its video lives in the shared temp.mp4 until showSave
            // picks a name and saveTask renames it.
            dateCalendar = extras.getString("dateCalendar");

            audioTmp = new File(Environment.getExternalStorageDirectory().toString() + "/Notepad/temp.mp4");

        }

        // Hands capture to any app that handles ACTION_VIDEO_CAPTURE; the result arrives in
        // onActivityResult.
        rec.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(videoIntent, REQUEST_VIDEO_CAPTURED);

            }
        });

        // Playback is handed to an external viewer through playaudio, or a dialog explains that
        // there is no video yet.
        start.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Playback reads audioTmp: the new capture, or the note's own file.
                File f = audioTmp;

                // A new note with no capture yet, or an existing note whose file is gone, ends up
                // here.
                if(f == null || !f.exists()) {

                    AlertDialog.Builder helpBuilder = new AlertDialog.Builder(VideoActivity.this);
                    helpBuilder.setTitle(getString(R.string.error));
                    helpBuilder.setMessage(getString(R.string.nocontent));

                    helpBuilder.setCancelable(false);

                    // Add the button
                    helpBuilder.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    // Finally, make the alert dialog using builder
                    AlertDialog helpDialog = helpBuilder.create();

                    helpDialog.show();

                } else playaudio();

            }
        });


        dh=DataBaseHelper.getHelper(VideoActivity.this);

        // Creates the Notepad folder if it is missing, so later copies and renames into it have a
        // parent directory.
        checkAndCreateDirectory("/Notepad");

        showAds();

        // When opened from a notification, a KILL_ACTIVITY broadcast is sent before this instance
        // registers its own receiver. Registered VideoActivity instances finish on it.
        if (getIntent().getExtras().getBoolean("fromNotif")) {
            sendBroadcast(new Intent("KILL_ACTIVITY"));
        }

        // Unregistered in onDestroy, which tolerates the case where onCreate returned before
        // reaching this line.
        registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));

    }


    /**
     * Shows a full-screen ad at most once per time the "needShowAds" preference is set, and never
     * for premium users. The flag is cleared only after an ad has actually loaded and shown, so a
     * failed load leaves it set for a later screen.
     */
    public void showAds() {

        if(!AdsManager.getInstance().isPremium(this)) {

            if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("needShowAds", false)) {

                final InterstitialAd mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                AdRequest adrequest = new AdRequest.Builder().build();

                mInterstitialAd.loadAd(adrequest);

                final Context ctx=this;

                // The listener is attached after loadAd is called, and show happens only in
                // onAdLoaded.
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {

                        mInterstitialAd.show();

                        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("needShowAds", false).commit();

                    }
                });

            }

        }

    }

    /**
     * Finishes this screen whenever a KILL_ACTIVITY broadcast arrives.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }

    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful capture with a data URI changes audioTmp. A cancel clears uriVideo,
        // and any other result code does nothing.
        if (resultCode == RESULT_OK) {
            // A camera app may answer OK with no video.
            if (requestCode == REQUEST_VIDEO_CAPTURED && intent != null && intent.getData() != null) {
                Uri videoUri = intent.getData();

                String path = "";

                // Content URIs are resolved to a file path through the DATA column. That column
                // name is shared by every MediaStore media table, so it also works for video rows.
                // Other schemes, such as file URIs, give their path directly.
                if (videoUri != null && "content".equals(videoUri.getScheme())) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor c = getContentResolver().query(videoUri, filePathColumn,
                            null, null, null);
                    c.moveToFirst();

                    path = c.getString(0);

                    c.close();
                } else {
                    path = videoUri.getPath();
                }

                File src = new File(path);

                // The capture is always copied to temp.mp4, even for an existing note. The note's
                // own file is replaced only when saveTask renames temp.mp4 onto it during save.
                audioTmp = new File(Environment.getExternalStorageDirectory().toString() + "/Notepad/temp.mp4");

                try {
                    copy(src, audioTmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if(resultCode == RESULT_CANCELED) {
            uriVideo = null;

        }
    }

    /**
     * Copies src to dst byte for byte in 1024-byte chunks, creating or overwriting dst. Open or
     * read failures surface as IOException to the caller.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop. A positive count is written as-is,
        // so the last partial chunk is not padded.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Builds a file inside Notepad and rejects any name whose canonical parent is not exactly that
     * folder. For example, "a/b.mp4" has parent Notepad/a and "../x.mp4" has the storage root as
     * parent, so both throw. "Video 4.mp4" passes. No file is created.
     */
    private static File noteFile(String fileName) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/Notepad");
        File f = new File(dir, fileName);
        // Canonical paths resolve "." and ".." segments before the comparison.
        if (!dir.getCanonicalFile().equals(f.getCanonicalFile().getParentFile())) {
            throw new IOException("Invalid note name: " + fileName);
        }
        return f;
    }

    /**
     * The name is appended directly to the storage root, so it must start with "/". mkdirs also
     * creates missing parents.
     */
    public void checkAndCreateDirectory(String dirName){
        File new_dir = new File( Environment.getExternalStorageDirectory() + dirName );
        if( !new_dir.exists() ){
            new_dir.mkdirs();
        }
    }

    /**
     * Builds the reminder menu. onContextItemSelected identifies the choice by comparing item
     * titles with these same strings.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(getString(R.string.remind));

        menu.add(getString(R.string.r5m));
        menu.add(getString(R.string.r15m));
        menu.add(getString(R.string.r25m));
        menu.add(getString(R.string.r60m));
        menu.add(getString(R.string.rchoose));



    }

    /**
     * Each fixed choice stores a reminder whose "when" is the current time plus a delay in
     * milliseconds. A blank caption is replaced by a single space, presumably so the "Video/" body
     * always has text after the slash. "date" records when the reminder was made, not when it
     * fires.
     */
    @SuppressLint("SimpleDateFormat") @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getTitle().equals(getString(R.string.r5m))) {

            String body=text.getText().toString();

            if(body.length()==0)
                body=" ";


            ObjectModel ritem = new ObjectModel();

            ritem.setBody("Video/"+body);
            ritem.setColor(num);
            ritem.setName(name);

            ritem.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));

            // 300 * 1000 ms is 5 minutes. For example, tapping at 10:00:00 schedules the reminder
            // for 10:05:00.
            ritem.setWhen(System.currentTimeMillis() + (300 * 1000));

            dh.addRemind(ritem);

        } else if(item.getTitle().equals(getString(R.string.r15m))) {

            String body=text.getText().toString();

            if(body.length()==0)
                body=" ";


            ObjectModel ritem = new ObjectModel();

            ritem.setBody("Video/"+body);
            ritem.setColor(num);
            ritem.setName(name);

            ritem.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));

            // 900 * 1000 ms is 15 minutes.
            ritem.setWhen(System.currentTimeMillis() + (900 * 1000));

            dh.addRemind(ritem);

        } else if(item.getTitle().equals(getString(R.string.r25m))) {

            String body=text.getText().toString();

            if(body.length()==0)
                body=" ";


            ObjectModel ritem = new ObjectModel();

            ritem.setBody("Video/"+body);
            ritem.setColor(num);
            ritem.setName(name);

            ritem.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));

            // 1500 * 1000 ms is 25 minutes.
            ritem.setWhen(System.currentTimeMillis() + (1500 * 1000));

            dh.addRemind(ritem);

        } else if(item.getTitle().equals(getString(R.string.r60m))) {

            String body=text.getText().toString();

            if(body.length()==0)
                body=" ";


            ObjectModel ritem = new ObjectModel();

            ritem.setBody("Video/"+body);
            ritem.setColor(num);
            ritem.setName(name);

            ritem.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));

            // 3600 * 1000 ms is 60 minutes.
            ritem.setWhen(System.currentTimeMillis() + (3600 * 1000));

            dh.addRemind(ritem);

        } else if(item.getTitle().equals(getString(R.string.rchoose))) {

            // Custom time: a dialog with date and 24-hour time pickers. The reminder is stored
            // only when OK is pressed.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.settime);
            dialog.setTitle(R.string.rchoose);

            dialog.setCancelable(true);

            final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
            final TimePicker tp= (TimePicker) dialog.findViewById(R.id.timePicker1);
            tp.setIs24HourView(true);

            Button ok = (Button) dialog.findViewById(R.id.button1);
            Button cancel = (Button) dialog.findViewById(R.id.button2);

            ok.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {

                    // The Calendar starts at now, and only the picked day, month, year, hour and
                    // minute are overwritten. Seconds and milliseconds keep their current values.
                    // For example, picking 18:30 at 09:12:47 gives 18:30:47.
                    Calendar c = Calendar.getInstance();

                    c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                    c.set(Calendar.MONTH, dp.getMonth());
                    c.set(Calendar.YEAR, dp.getYear());

                    c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    c.set(Calendar.MINUTE, tp.getCurrentMinute());


                    String body=text.getText().toString();

                    if(body.length()==0)
                        body=" ";

                    ObjectModel ritem = new ObjectModel();

                    ritem.setBody("Video/"+body);
                    ritem.setColor(num);
                    ritem.setName(name);

                    ritem.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));

                    // A time already in the past is stored as is; no check is made here.
                    ritem.setWhen(c.getTime().getTime());

                    dh.addRemind(ritem);

                    dialog.dismiss();


                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();


        } else return false;

        // Returns true for the five reminder titles and false otherwise, so unknown items fall
        // through to the default handling.
        return true;

    }


    public void startrecording() {

    }



    public void stoprecording() {

        try
        {

            inRecording=false;

            rec.setBackgroundResource(R.drawable.norecord);

        }

        catch(Exception e) {}

    }




    public void stopaudio() {

        try
        {

            player.stop();

        }

        catch(Exception e) {System.out.println("ERROR in playaudio FUNCTION");}

    }

    /**
     * Opens the video in an external viewer through a FileProvider URI. The read-permission flag
     * lets the receiving app open the file. Nothing happens while inRecording is true.
     */
    public void playaudio() {

        if(!inRecording) {

            Uri uri = FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", audioTmp);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        }

    }



    /**
     * Items are added in display order. Delete, shortcut, reminder and the password pair only
     * appear for saved notes, because they all need a name.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if(!isnew)
            menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete)).setShortcut('4', 'd');

        menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut('6', 'm');

        if(!isnew)
            menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut)).setShortcut('7', 'd');

        if(!isnew)
            menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind)).setShortcut('7', 'd');

        // The boolean preference stored under the bare note name marks the note as
        // password-locked, and exactly one of "set" or "remove password" is shown.
        if(!isnew && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false))
            menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass)).setShortcut('4', 'd');

        if(!isnew && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false))
            menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass)).setShortcut('4', 'd');

        menu.add(0, BGCOLOR_MENU_ID, 0, getString(R.string.bgcolor)).setShortcut('6', 'm');

        return true;
    }

    /**
     * The password items are removed and re-added on every menu open, so the visible choice
     * follows the current lock preference after the password dialog or removal changes it.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.removeItem(PASS_MENU_ID);
        menu.removeItem(UNPASS_MENU_ID);

        if(!isnew && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false))
            menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass)).setShortcut('4', 'd');

        if(!isnew && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false))
            menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass)).setShortcut('4', 'd');

        return true;

    }

    /**
     * Handles the options menu. Every per-note preference key is built from name, so these actions
     * depend on the note having been saved.
     */
    @SuppressLint("SimpleDateFormat") @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Delete removes the stored note and its reminders and resets its pinned, lock and
            // password preferences. It then refreshes the main list and cancels the notification
            // whose id is the name's hashCode.
            case DELETE_MENU_ID:
                dh.removeObject(name);

                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(name+"_pinned", false).commit();

                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(name, false).commit();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(name+"pass", "").commit();
                dh.removeRemind(name);
                MainActivity.update();
                NotificationManager nm = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(name.hashCode());
                delMode = true;
                finish();
                return true;

            // The reminder menu is a context menu on the caption field, registered here when it is
            // first needed and opened straight away.
            case REMIND_MENU_ID:
                registerForContextMenu(text);
                openContextMenu(text);
                return true;


            // Nine fixed swatches each set bgcolor and repaint the caption. The choice is kept
            // only if the note is later saved, because only the save paths write
            // "<name>notecolor".
            case BGCOLOR_MENU_ID:

                final Dialog long_pressed = new Dialog(this);
                long_pressed.setContentView(R.layout.setcolor);
                long_pressed.setTitle(R.string.bgcolor);

                long_pressed.setCancelable(true);

                final Button gen = (Button) long_pressed.findViewById(R.id.button1);
                final Button phy = (Button) long_pressed.findViewById(R.id.button2);
                final Button thought = (Button) long_pressed.findViewById(R.id.button3);
                final Button love = (Button) long_pressed.findViewById(R.id.button4);
                final Button ideas = (Button) long_pressed.findViewById(R.id.button5);
                final Button jokes = (Button) long_pressed.findViewById(R.id.button6);
                final Button additional = (Button) long_pressed.findViewById(R.id.button7);
                final Button important = (Button) long_pressed.findViewById(R.id.button8);
                final Button other = (Button) long_pressed.findViewById(R.id.button9);

                gen.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                            bgcolor = "#fcdd76";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                phy.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#79a0c1";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                thought.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#e6e6fa";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                love.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#baffe8";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                ideas.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#e5ff7c";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                jokes.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#f2ddc6";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                additional.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#f6b6ff";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                important.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#ffbea2";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });

                other.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {


                            bgcolor = "#abffc7";

                        text.setBackgroundColor(Color.parseColor(bgcolor));

                        long_pressed.dismiss();

                    }
                });


                long_pressed.show();
                return true;


            // Sets a password with two entries. The dialog cannot be cancelled, so it closes only
            // through its OK button.
            case PASS_MENU_ID:


                final Dialog help3 = new Dialog(this);
                help3.setContentView(R.layout.code3);
                help3.setTitle(R.string.setpass);

                help3.setCancelable(false);



                final EditText firsttb = (EditText) help3.findViewById(R.id.editText1);
                final EditText secondtb = (EditText) help3.findViewById(R.id.editText2);

                Button ok3 = (Button) help3.findViewById(R.id.button1);

                ok3.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // Both entries non-empty and equal stores the lock flag and the password.
                        // If either entry is empty, the note is marked unlocked and the dialog
                        // closes.
                        if(firsttb.getText().toString().length()>0 && secondtb.getText().toString().length()>0) {

                            // Mismatching entries keep the dialog open
                            if(firsttb.getText().toString().equals(secondtb.getText().toString())) {

                                PreferenceManager.getDefaultSharedPreferences(VideoActivity.this).edit().putBoolean(name, true).commit();
                                PreferenceManager.getDefaultSharedPreferences(VideoActivity.this).edit().putString(name+"pass", firsttb.getText().toString()).commit();

                                help3.dismiss();
                            }
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(VideoActivity.this).edit().putBoolean(name, false).commit();
                            help3.dismiss();
                        }



                    }
                });

                help3.show();

                return true;

            // Removing the lock clears only the flag; the stored "<name>pass" string stays in
            // preferences.
            case UNPASS_MENU_ID:

                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(name, false).commit();


                return true;


            case SHARE_MENU_ID:

                share();

                return true;

            case HOME_MENU_ID:

                Intent i = new Intent(this, MainActivity.class);

                startActivity(i);

                return true;

            // Creates a launcher shortcut that reopens this note. Its intent carries the same
            // "new", "name", "body", "date" and "color" extras that onCreate reads, with "new"
            // false so the note loads as existing.
            case SHORTCUT_MENU_ID:

                Intent shortcutIntent = new Intent(this, VideoActivity.class);
                shortcutIntent.putExtra("new", false);
                shortcutIntent.putExtra("name", name);
                shortcutIntent.putExtra("body", "Video/"+text.getText().toString());
                // A note opened without a stored date gets the current time in the shortcut
                // instead.
                if(date==null)
                    shortcutIntent.putExtra("date", new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));
                else shortcutIntent.putExtra("date", date);
                shortcutIntent.putExtra("color", num);

                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                ShortcutManager shortcutManager = null;
                // ShortcutManager exists from API 25, but pinning is requested only from API 26.
                // Older versions use the launcher's INSTALL_SHORTCUT broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    shortcutManager = getSystemService(ShortcutManager.class);
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (shortcutManager != null
                            ) {
                        shortcutIntent.setAction(Intent.ACTION_MAIN);

                        // The shortcut id is the name's hashCode as a string, so a second request
                        // for the same note reuses the same id. Launchers that cannot pin get no
                        // shortcut and no message.
                        if (shortcutManager.isRequestPinShortcutSupported()) {
                            ShortcutInfo pinShortcutInfo =
                                    new ShortcutInfo.Builder(this, Integer.toString(name.hashCode())).
                                            setShortLabel(name).setLongLabel(name).setIcon(Icon.createWithResource(this, R.drawable.icon64video)).setIntent(shortcutIntent).build();

                            shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                        }
                    }
                } else {
                    Intent addIntent = new Intent();
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    // The icon resource is looked up by name through getDrawable below.
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(this,
                                    getDrawable(this, "icon64video")));
                    addIntent
                            .setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                    sendBroadcast(addIntent);
                }


                return true;

            case MORE_MENU_ID:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:ExamplePublisher")));
                return true;



            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Resolves a drawable resource id from its name through getIdentifier, which returns 0 when no
     * drawable has that name.
     */
    public static int getDrawable(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }


    /**
     * Shares the current video by copying audioTmp to Notepad/MyRecord.mp4, overwriting any
     * earlier copy, and sending that copy through a FileProvider URI. A failed copy shows an error
     * toast and sends nothing.
     */
    public void share() {

        File dir = new File(Environment.getExternalStorageDirectory().toString()+"/Notepad");

        File from = audioTmp;
        File to = new File(Environment.getExternalStorageDirectory().toString()+"/Notepad/MyRecord.mp4");
        try {
            copy(from, to);
        } catch (IOException e) {
            // Nothing to share when the video can't be copied.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent2 = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent2.setType("video/mp4");
        // The read grant lets the chosen app open the content URI.
        shareIntent2.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", to));
        shareIntent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent2, "Share Image"));


    }

    @Override
    public void onConfigurationChanged(Configuration conf)
    {
        super.onConfigurationChanged(conf);
    }

    /**
     * Asks for the name of a new note, defaulting to "Video N". For a new note, N is one more than
     * getVideosCount, and the same number becomes the note's color. For example, with 3 stored
     * videos the default is "Video 4" with color 4. Cancel closes the screen without saving.
     */
    public void showSave() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.setname));

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final EditText et = new EditText(this);
        ll.addView(et);
        alert.setView(ll);


        int count=num;

        if(isnew)
            count=dh.getVideosCount();

        else count--;

        et.setText("Video "+(count+1));

        final int videosCount = count;



        // The name is checked with noteFile before anything is stored. A rejected name shows an
        // error and leaves the dialog's work undone, so the video stays in audioTmp.
        alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // A name that can't name the file stores nothing: the video stays, for another name.
                try {
                    noteFile(et.getText() + ".mp4");
                } catch (IOException e) {
                    Toast.makeText(VideoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    return;
                }
                String body = text.getText().toString();

                if (body.length() == 0)
                    body = " ";

                ObjectModel item = new ObjectModel();

                item.setBody("Video/" + body);
                item.setColor(videosCount + 1);
                item.setName(et.getText().toString());

                if (dateCalendar == null) {
                    item.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(new Date(System.currentTimeMillis())));
                } else {
                    item.setDate(dateCalendar);
                }

                // The note row is added before the rename. Setting name next is what lets saveTask
                // move the video to "<name>.mp4".
                dh.addObject(item);

                name = item.getName();

                // The background color is stored under the new name, so reopening the note
                // restores it.
                PreferenceManager.getDefaultSharedPreferences(VideoActivity.this).edit().putString(item.getName() + "notecolor", bgcolor).commit();

                new saveTask().execute();


            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                finish();
            }
        });

        alert.show();

    }



    /**
     * Back saves instead of leaving straight away. Existing notes are written here, and new notes
     * go through showSave. Other keys fall through to the default handling.
     */
    @SuppressLint("SimpleDateFormat") @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {

            case KeyEvent.KEYCODE_BACK:

                if(!isnew) {

                    String body = text.getText().toString();

                    if (body.length() == 0)
                        body = " ";

                    ObjectModel item = new ObjectModel();

                    item.setBody("Video/" + body);
                    item.setColor(num);
                    item.setName(name);

                    SimpleDateFormat timestamp = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");

                    // The saved date prefers dateCalendar, then the note's stored date, and
                    // finally the current time.
                    if (dateCalendar == null) {
                        if (date == null)
                            item.setDate(timestamp.format(new Date(System.currentTimeMillis())));
                        else item.setDate(date);
                    } else {
                        item.setDate(dateCalendar);
                    }

                    // The note is written again under its unchanged name with the current caption
                    // and the original color number.
                    dh.addObject(item);

                    PreferenceManager.getDefaultSharedPreferences(VideoActivity.this).edit().putString(item.getName() + "notecolor", bgcolor).commit();

                    // After a new capture, audioTmp is temp.mp4 and the task moves it over the
                    // note's own file. Otherwise audioTmp is already that file.
                    new saveTask().execute();

                    // The screen finishes without waiting for the background rename to complete.
                    finish();

                } else showSave();

                return true;

        }

        return super.onKeyDown(keyCode, event);

    }


    ProgressDialog LoadProgress;

    /**
     * Builds the non-cancellable spinner shown while saveTask runs. LoadProgress keeps a reference
     * so onPostExecute can dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case IDD_LOAD_PROGRESS:
                LoadProgress = new ProgressDialog(this);
                LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                LoadProgress.setTitle(getString(R.string.saving));
                LoadProgress.setMessage(getString(R.string.savingrec));
                LoadProgress.setCancelable(false);

                return LoadProgress;
            default:
                return null;
        }
    }

    /**
     * Moves audioTmp onto the note's file off the main thread. It shows the progress dialog first
     * and finishes the screen only when the move succeeds.
     */
    public class saveTask extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         * */
        @Override
        protected void onPreExecute() {
            showDialog(IDD_LOAD_PROGRESS);
        }

        /**
         * Moves the recorded video to its note's file name
         * */
        @Override
        protected String doInBackground(String... params) {
            try
            {

                // Reads the field name when the task runs, so showSave must set it before execute.
                String tempName = name+".mp4";

                File from = audioTmp;
                File to = noteFile(tempName);
                // A missing source is not an error and returns null. Only a failed rename, or an
                // invalid name thrown by noteFile, yields "err".
                if (from.exists() && !from.renameTo(to)) return "err";


            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }

            return null;

        }

        /**
         * After completing background task close the activity and dismiss the progress dialog. A
         * file that can't be moved keeps the screen and its video.
         * **/
        @Override
        protected void onPostExecute(String res) {

            // A null result means the video is in place. On "err" the screen stays open with its
            // video so the user can try again.
            if (res == null) finish();
            else Toast.makeText(VideoActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

            LoadProgress.dismiss();

        }

    }



    /**
     * Refreshes the main list each time this screen stops, so saves and deletes show up there.
     */
    @Override
    public void onStop() {
        super.onStop();

                MainActivity.update();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A note whose name makes no file closes before the receiver is registered.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The banner is hidden for premium users and shown otherwise. This is checked on every resume,
     * so a premium change takes effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(AdsManager.getInstance().isPremium(this)) {

            mAdView.setVisibility(View.GONE);

        }
        else mAdView.setVisibility(View.VISIBLE);

    }


}
