/*
 * Shows a photo with an editable caption and saves both as one note, either a new picture read and
 * downsampled from MainActivity.photoFile or a stored note whose PNG is read from the Notepad
 * folder on external storage. The back key is the save point: a stored note is written back
 * through DataBaseHelper.addObject under its name and its PNG is rewritten only after a change,
 * while a new note goes through the naming dialog in showSave. saveTask writes the PNG in the
 * background and closes the screen on success. Default shared preferences hold per-note state
 * under keys built from the note name: the caption color under name+"notecolor", the lock flag
 * under name and the password under name+"pass". Reminders are offered through a context menu that
 * is registered on the caption field on demand.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;

public class CameraTextActivity extends LocaleActivity {
    /**
     * These ids only need to be distinct from each other; onOptionsItemSelected dispatches on
     * them, and onCreateOptionsMenu and onPrepareOptionsMenu decide which of them appear.
     */
    private static final int DELETE_MENU_ID = Menu.FIRST + 4;
    private static final int MORE_MENU_ID = Menu.FIRST + 6;
    private static final int SHARE_MENU_ID = Menu.FIRST + 8;
    private static final int BGCOLOR_MENU_ID = Menu.FIRST + 14;
    private static final int SHORTCUT_MENU_ID = Menu.FIRST + 9;
    private static final int REMIND_MENU_ID = Menu.FIRST + 11;
    private static final int HOME_MENU_ID = Menu.FIRST + 10;
    private static final int PASS_MENU_ID = Menu.FIRST + 12;
    private static final int UNPASS_MENU_ID = Menu.FIRST + 13;
    /**
     * Id passed to showDialog by saveTask and matched in onCreateDialog, which also stores the
     * created dialog in LoadProgress so onPostExecute can dismiss it.
     */
    private static final int IDD_LOAD_PROGRESS = 1;

    /**
     * photoBitmap is the single image the screen works on: it is shown, replaced on each rotation,
     * shared, and written to disk by saveTask.
     */
    Bitmap photoBitmap, bmp, bg;
    Button turn;
    EditText text;
    ImageView photo;
    /**
     * isnew picks the save path on back (showSave for true, in-place save under name for false)
     * and hides the delete, shortcut, reminder and lock entries, since those need a stored name.
     */
    boolean erase = false, isnew = false, delMode = false;
    /**
     * For a stored note num comes from the "color" extra and is written back as the model's color;
     * showSave derives count = num - 1 so that count + 1 gives num again, e.g. num 3 suggests
     * "PhotoText 3" and keeps color 3.
     */
    int num, count = 0;
    /**
     * bgcolor is the caption field's background, a hex string for Color.parseColor; it is
     * persisted under name+"notecolor" only when the note is saved.
     */
    String name, bgcolor="#FFFAEB", date;
    DataBaseHelper dh;
    ProgressDialog LoadProgress;
    /**
     * Set only for new notes, from the "dateCalendar" extra; when present it replaces the current
     * timestamp as the saved date.
     */
    private String dateCalendar;
    AdView mAdView;
	
	/**
	 * Closes this screen on a KILL_ACTIVITY broadcast; onCreate registers it after sending its own
	 * broadcast, so a screen opened from a notification closes older instances but not itself.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	/**
	 * True for every new photo and after each rotation; back on a stored note rewrites the PNG
	 * only when it is set, otherwise it finishes straight away.
	 */
	boolean imageChanged = false;
	
    /**
     * Applies the saved layout color, starts the banner ad, then loads the note from the intent
     * extras as passed through DataBaseHelper.withStoredNote, and finally wires the rotate button
     * and the kill broadcast.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phototext);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        RelativeLayout r = (RelativeLayout) findViewById(R.id.bg);
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#dbd080"));
        r.setBackgroundColor(color);
        mAdView = (AdView)findViewById(R.id.adView);
		mAdView.loadAd(new AdRequest.Builder().build());
        photo = (ImageView) findViewById(R.id.imageView1);
        text = (EditText) findViewById(R.id.editText1);
        turn = (Button) findViewById(R.id.button1);
        Bundle extras = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());
        // A missing "new" key also reads as false, so any intent without it, such as the pinned
        // shortcut's, opens a stored note.
        if (extras.getBoolean("new") == false) {
            isnew = false;
            num = extras.getInt("color");
            name = extras.getString("name");
            // The error dialog does not stop this method; decodeFile then returns null for the
            // missing file, and the rotate button checks for that null.
            File f = new File(Environment.getExternalStorageDirectory() + "/Notepad/" + name + ".png");
            if (!f.exists()) {
                show404();
            }
            photoBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Notepad/" + name + ".png");
            // Bodies are stored as "PhotoText/<caption>"; a limit of 2 splits only at the first
            // slash, so "PhotoText/a/b" gives the caption "a/b".
            text.setText(extras.getString("body").split("/", 2)[1]);
            bgcolor = PreferenceManager.getDefaultSharedPreferences(this).getString(name+"notecolor", "#FFFAEB");
            text.setBackgroundColor(Color.parseColor(bgcolor));
            date = extras.getString("date");
        } else {
            isnew = true;
            dateCalendar = extras.getString("dateCalendar");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inJustDecodeBounds = false;
            // Asks the decoder to subsample the fresh camera picture rather than decode it at full
            // size, keeping the in-memory bitmap smaller.
            options.inSampleSize = 3;
            options.mCancel = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            photoBitmap = BitmapFactory.decodeFile(MainActivity.photoFile.getAbsolutePath(), options);
            imageChanged = true;
        }
        photo.setImageBitmap(photoBitmap);
        dh = DataBaseHelper.getHelper(this);
        // Creates the Notepad folder up front so share and saveTask can write their PNG files into
        // it.
        checkAndCreateDirectory("/Notepad");
        turn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoBitmap != null) {
                    // Each press turns the current bitmap by a further 90 degrees, so four presses
                    // restore the starting orientation; the flag makes the back key write the
                    // turned image.
                    photoBitmap = rotate(photoBitmap, 90);
                    photo.setImageBitmap(photoBitmap);
                    imageChanged = true;
                } else {
                    show404();
                }
            }
        });
        showAds();
		// The broadcast is sent before this screen registers its own receiver, so only earlier
		// instances receive it and finish.
		if(getIntent().getExtras().getBoolean("fromNotif")){
			sendBroadcast(new Intent("KILL_ACTIVITY"));
		}
		registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));		
    }

    /**
     * Shows a non-cancelable error dialog; OK only closes the dialog and the screen stays open.
     */
    public void show404(){
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.error)).setMessage(getString(R.string.nocontent)).setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                }).show();
    }

    /**
     * Shows one interstitial only for non-premium users while the "needShowAds" preference is
     * true; the flag is reset to false once an ad has loaded and been shown, so a later call does
     * nothing until the flag is set true again.
     */
    public void showAds(){
		if(!AdsManager.getInstance().isPremium(this)){
			if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("needShowAds", false)){
				final InterstitialAd adNotePad = new InterstitialAd(this);
				adNotePad.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest.Builder().build();
				adNotePad.loadAd(adRequest);
				final CameraTextActivity ctx = this;
				adNotePad.setAdListener(new AdListener(){
					public void onAdLoaded(){
						adNotePad.show();
						PreferenceManager.getDefaultSharedPreferences(ctx).
						edit().putBoolean("needShowAds", false).commit();
					}
				});
			}
		}
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume(){
    	super.onResume();
    	// Checked on every resume so a premium state change takes effect when the user comes back
    	// to this screen.
    	if(AdsManager.getInstance().isPremium(this)){
    		mAdView.setVisibility(View.GONE);
    	}
    	else{
    		mAdView.setVisibility(View.VISIBLE);
    	}
    }
    
    @SuppressLint("SimpleDateFormat")
	public void checkAndCreateDirectory(String dirName) {
        File new_dir = new File(Environment.getExternalStorageDirectory() + dirName);
        if (!new_dir.exists()) {
            new_dir.mkdirs();
        }
    }

    /**
     * Rotates about the origin over the whole source; createBitmap shifts the result so it fits,
     * so for 90 degrees the size swaps, e.g. 400x300 becomes 300x400. A new bitmap is returned and
     * filtering is on.
     */
    public static Bitmap rotate(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (isnew == false) {
            menu.add(0, DELETE_MENU_ID, Menu.NONE, getString(R.string.delete)).setShortcut('4', 'd');
        }
        menu.add(0, SHARE_MENU_ID, Menu.NONE, getString(R.string.share)).setShortcut('6', 'm');
        menu.add(0, BGCOLOR_MENU_ID, Menu.NONE, getString(R.string.bgcolor)).setShortcut('6', 'm');
        if (isnew == false) {
            menu.add(0, SHORTCUT_MENU_ID, Menu.NONE, getString(R.string.shortcut)).setShortcut('7', 'd');
            menu.add(0, REMIND_MENU_ID, Menu.NONE, getString(R.string.remind)).setShortcut('8', 'd');
        }
        if (isnew == false) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
                menu.add(0, PASS_MENU_ID, Menu.NONE, getString(R.string.setpass)).setShortcut('4', 'd');
            }
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
                menu.add(0, UNPASS_MENU_ID, Menu.NONE, getString(R.string.rempass)).setShortcut('4', 'd');
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.removeItem(PASS_MENU_ID);
        menu.removeItem(UNPASS_MENU_ID);
        if (isnew == false) {
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
                menu.add(0, PASS_MENU_ID, Menu.NONE, getString(R.string.setpass)).setShortcut('4', 'd');
            }
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
                menu.add(0, UNPASS_MENU_ID, Menu.NONE, getString(R.string.rempass)).setShortcut('4', 'd');
            }
        }

        return true;
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MORE_MENU_ID:
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:ExamplePublisher"));
                startActivity(i);
                return true;
            case SHARE_MENU_ID:
                share();
                return true;
            case SHORTCUT_MENU_ID:
                // Rebuilds the extras that onCreate reads for a stored note, using the caption as
                // it is now and the "PhotoText/" body prefix, so the shortcut reopens this note.
                Intent shortcutIntent = new Intent(this, CameraTextActivity.class);
                shortcutIntent.putExtra("new", false);
                shortcutIntent.putExtra("name", name);
                shortcutIntent.putExtra("body", "PhotoText/" + text.getText().toString());
                // A note without a stored date gets the current time in the same "HH:mm:ss
                // MM-dd-yyyy" form used elsewhere in this class.
                if (date == null) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
                    Date d = new Date(System.currentTimeMillis());
                    String s = format.format(d);
                    shortcutIntent.putExtra("date", s);
                } else {
                    shortcutIntent.putExtra("date", date);
                }
                shortcutIntent.putExtra("color", num);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ShortcutManager shortcutManager = null;
                // Only API 26 and up use the pin request; every lower level, 25 included, goes
                // through the launcher broadcast in the else branch.
                if(Build.VERSION.SDK_INT >= 25)
                	shortcutManager = getSystemService(ShortcutManager.class);
                if(Build.VERSION.SDK_INT >= 26){
	                if(shortcutManager != null){
	                	// ShortcutInfo.Builder.setIntent rejects an intent without an action, so
	                	// one is set before building.
	                	shortcutIntent.setAction(Intent.ACTION_MAIN);
	            	    if (shortcutManager.isRequestPinShortcutSupported()) {
	            	        ShortcutInfo pinShortcutInfo =
	            	                new ShortcutInfo.Builder(this, Integer.toString(name.hashCode())).
	            	                		setShortLabel(name).setLongLabel(name).
	            	                		setIcon(Icon.createWithResource(this, R.drawable.icon64phototext)).
	            	                		setIntent(shortcutIntent).build();
	            	        shortcutManager.requestPinShortcut(pinShortcutInfo, null);
	            	    }
	                }
                }
                else
                {	
                	Intent intent = new Intent();
    				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    				// The icon resource id is looked up by name through getDrawable below.
    				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, getDrawable(this, "icon64phototext")));
    				intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    				sendBroadcast(intent);
    			}
                return true;
            case HOME_MENU_ID:
                Intent hm = new Intent(CameraTextActivity.this, MainActivity.class);
                startActivity(hm);
                return true;
            case REMIND_MENU_ID:
                // Registering on the caption field and opening its menu at once shows the reminder
                // choices built in onCreateContextMenu.
                registerForContextMenu(text);
                openContextMenu(text);
                return true;
            case PASS_MENU_ID:
                final Dialog dialog2 = new Dialog(this);
                dialog2.setContentView(R.layout.code3);
                dialog2.setTitle(R.string.setpass);
                dialog2.setCancelable(false);
                final EditText a = (EditText) dialog2.findViewById(R.id.editText1);
                final EditText b = (EditText) dialog2.findViewById(R.id.editText2);
                Button ok = (Button) dialog2.findViewById(R.id.button1);
                ok.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If either field is empty the else branch turns the lock off and closes
                        // the dialog, e.g. "abc" with an empty second field clears the lock
                        // instead of setting it.
                        if (a.getText().toString().length() > 0 && b.getText().toString().length() > 0) {
                            // The dialog stays open until both entries match
                            if (a.getText().toString().equals(b.getText().toString())) {
                                PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this).edit().putBoolean(name, true).commit();
                                PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this)
                                        .edit().putString(name + "pass", a.getText().toString()).commit();
                                dialog2.dismiss();
                            }
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this).edit().putBoolean(name, false).commit();
                            dialog2.dismiss();
                        }
                        return;
                    }
                });
                dialog2.show();
                return true;
            case DELETE_MENU_ID:
                // Asks for confirmation; only the positive button deletes.
                AlertDialog.Builder b1 = new AlertDialog.Builder(this);
                b1.setTitle(getString(R.string.remove));
                b1.setMessage(getString(R.string.areyousure));
                b1.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                b1.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes the stored note and its reminder, resets its pinned and lock
                        // flags, blanks its password, asks the main list to refresh, and cancels
                        // the notification whose id is name.hashCode().
                        dh.removeObject(name);
                        PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this)
                                .edit().putBoolean(name + "_pinned", false).commit();
                        PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this)
                                .edit().putBoolean(name, false).commit();
                        PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this)
                                .edit().putString(name + "pass", "").commit();
                        dh.removeRemind(name);
                        MainActivity.update();
                        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(name.hashCode());
                        delMode = true;
                        finish();
                    }
                });
                b1.setCancelable(true);
                b1.create().show();
                return true;
            case BGCOLOR_MENU_ID:
                // Each of the nine buttons sets bgcolor, repaints the caption and closes the
                // dialog; the choice reaches preferences only when the note is saved from the back
                // key or the naming dialog.
                final Dialog dialog3 = new Dialog(this);
                dialog3.setContentView(R.layout.setcolor);
                dialog3.setTitle(R.string.bgcolor);
                dialog3.setCancelable(true);
                final Button col1 = (Button) dialog3.findViewById(R.id.button1);
                final Button col2 = (Button) dialog3.findViewById(R.id.button2);
                final Button col3 = (Button) dialog3.findViewById(R.id.button3);
                final Button col4 = (Button) dialog3.findViewById(R.id.button4);
                final Button col5 = (Button) dialog3.findViewById(R.id.button5);
                final Button col6 = (Button) dialog3.findViewById(R.id.button6);
                final Button col7 = (Button) dialog3.findViewById(R.id.button7);
                final Button col8 = (Button) dialog3.findViewById(R.id.button8);
                final Button col9 = (Button) dialog3.findViewById(R.id.button9);
                col1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#fcdd76";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#79a0c1";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#e6e6fa";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#baffe8";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#e5ff7c";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#f2ddc6";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col7.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#f6b6ff";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col8.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#ffbea2";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                col9.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bgcolor = "#abffc7";
                        text.setBackgroundColor(Color.parseColor(bgcolor));
                        dialog3.dismiss();
                    }
                });
                dialog3.show();
                return true;
            case UNPASS_MENU_ID:
                // Clears only the lock flag; the value under name+"pass" is not changed here.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(name, false).commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves a drawable id from its resource name in this package; getIdentifier returns 0 when
     * no such drawable exists.
     */
    public static int getDrawable(Context context, String name)
    {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Writes photoBitmap to a fixed NotepadSharing.png, overwriting any earlier one, then sends it
     * through a FileProvider URI with read permission granted to the chosen app. PNG is lossless,
     * so the quality argument has no effect. Any write failure, a null bitmap included, shows the
     * error toast and stops before the share.
     */
    public void share() {
        File file;
        String extr = Environment.getExternalStorageDirectory() + "/Notepad";
        String fileName = "NotepadSharing" + ".png";
        file = new File(extr, fileName);
        try {
            OutputStream out = new FileOutputStream(file);
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Nothing to share when the picture can't be written.
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        Uri uri = FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", file);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Image"));

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        String note = " ";
        if (item.getTitle().equals(getString(R.string.r5m))) {
            if (text.getText().toString().length() != 0) note = text.getText().toString();
            ObjectModel o = new ObjectModel();
            o.setBody("PhotoText/" + note);
            o.setColor(num);
            o.setName(name);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            Date d = new Date(System.currentTimeMillis());
            String s = format.format(d);
            o.setDate(s);
            o.setWhen(System.currentTimeMillis() + 5 * 60 * 1000);
            dh.addRemind(o);
            return true;
        } else if (item.getTitle().equals(getString(R.string.r15m))) {
            if (text.getText().toString().length() != 0) note = text.getText().toString();
            ObjectModel o = new ObjectModel();
            o.setBody("PhotoText/" + note);
            o.setColor(num);
            o.setName(name);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            Date d = new Date(System.currentTimeMillis());
            String s = format.format(d);
            o.setDate(s);
            o.setWhen(System.currentTimeMillis() + 15 * 60 * 1000);
            dh.addRemind(o);
            return true;
        } else if (item.getTitle().equals(getString(R.string.r25m))) {
            if (text.getText().toString().length() != 0) note = text.getText().toString();
            ObjectModel o = new ObjectModel();
            o.setBody("PhotoText/" + note);
            o.setColor(num);
            o.setName(name);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            Date d = new Date(System.currentTimeMillis());
            String s = format.format(d);
            o.setDate(s);
            o.setWhen(System.currentTimeMillis() + 25 * 60 * 1000);
            dh.addRemind(o);
            return true;
        } else if (item.getTitle().equals(getString(R.string.r60m))) {
            if (text.getText().toString().length() != 0) note = text.getText().toString();
            ObjectModel o = new ObjectModel();
            o.setBody("PhotoText/" + note);
            o.setColor(num);
            o.setName(name);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            Date d = new Date(System.currentTimeMillis());
            String s = format.format(d);
            o.setDate(s);
            o.setWhen(System.currentTimeMillis() + 60 * 60 * 1000);
            dh.addRemind(o);
            return true;
        } else if (item.getTitle().equals(getString(R.string.rchoose))) {
            // The custom choice opens a date and time picker dialog; only its first button stores
            // a reminder.
            final Dialog d = new Dialog(this);
            d.setContentView(R.layout.settime);
            d.setTitle(R.string.rchoose);
            d.setCancelable(true);
            final DatePicker dp = (DatePicker) d.findViewById(R.id.datePicker1);
            final TimePicker tp = (TimePicker) d.findViewById(R.id.timePicker1);
            tp.setIs24HourView(true);
            Button b1 = (Button) d.findViewById(R.id.button1);
            Button b2 = (Button) d.findViewById(R.id.button2);
            b1.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Calendar starts at the current moment, so the seconds and milliseconds are
                    // not set from the pickers: picking 14:30 at 09:12:45.500 gives 14:30:45.500
                    // on the picked day.
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                    c.set(Calendar.MONTH, dp.getMonth());
                    c.set(Calendar.YEAR, dp.getYear());
                    c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    c.set(Calendar.MINUTE, tp.getCurrentMinute());
                    String note = " ";
                    if (text.getText().toString().length() != 0) note = text.getText().toString();
                    ObjectModel o = new ObjectModel();
                    o.setBody("PhotoText/" + note);
                    o.setColor(num);
                    o.setName(name);
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
                    Date now = new Date(System.currentTimeMillis());
                    String s = format.format(now);
                    o.setDate(s);
                    o.setWhen(c.getTime().getTime());
                    dh.addRemind(o);
                    d.dismiss();
                }
            });
            b2.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            d.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.remind));
        menu.add(getString(R.string.r5m));
        menu.add(getString(R.string.r15m));
        menu.add(getString(R.string.r25m));
        menu.add(getString(R.string.r60m));
        menu.add(getString(R.string.rchoose));
    }

    /**
     * Writes photoBitmap to Notepad/<name>.png off the UI thread behind the progress dialog. It
     * returns null on success, which closes the screen, or "err", which keeps it open with a
     * toast. Being an inner class, it reads the activity's current bitmap when it runs.
     */
    public class saveTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            showDialog(IDD_LOAD_PROGRESS);
        }

        @Override
        protected String doInBackground(String... params) {
            File file;
            try {
                String extr = Environment.getExternalStorageDirectory() + "/Notepad";
                // The file name is the note name plus ".png", e.g. "PhotoText 3" gives "PhotoText
                // 3.png", the same path onCreate reads a stored note from.
                String fileName = params[0] + ".png";
                file = new File(extr, fileName);
                try {
                    OutputStream out = new FileOutputStream(file);
                    photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    return "err";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A file that can't be written keeps the screen and its photo.
            if (result == null) finish();
            else Toast.makeText(CameraTextActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            LoadProgress.dismiss();
        }
    }

    /**
     * Offers a default name "PhotoText N": a new note takes N from dh.getCameraTextCount() + 1,
     * e.g. a count of 4 gives "PhotoText 5" and color 5. Save stores the note under the typed
     * name, persists the caption color, and starts saveTask, which closes the screen on success;
     * Cancel closes the screen without saving.
     */
    public void showSave() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.setname));
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        final EditText edit = new EditText(this);
        body.addView(edit);
        b.setView(body);
        final int count;
        if (isnew) {
            count = dh.getCameraTextCount();
        } else {
            count = num - 1;
        }
        edit.setText("PhotoText " + (count + 1));
        b.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String note = " ";
                if (text.getText().toString().length() != 0) note = text.getText().toString();
                ObjectModel o = new ObjectModel();
                o.setBody("PhotoText/" + note);
                o.setColor(count + 1);
                o.setName(edit.getText().toString());
                // dateCalendar, when a new note was started with one, becomes the note's date
                // instead of the current time.
                if (dateCalendar == null) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
                    Date d = new Date(System.currentTimeMillis());
                    String s = format.format(d);
                    o.setDate(s);
                } else {
                    o.setDate(dateCalendar);
                }
                dh.addObject(o);
                PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this).edit().putString(o.getName() + "notecolor", bgcolor).commit();
                new saveTask().execute(o.getName());
            }
        });
        b.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        b.show();
    }

    /**
     * Back is consumed here (returns true) so the screen closes only through these save paths or
     * through saveTask finishing.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isnew == false) {
                String note = " ";
                if (text.getText().toString().length() != 0) note = text.getText().toString();
                ObjectModel o = new ObjectModel();
                o.setBody("PhotoText/" + note);
                o.setColor(num);
                o.setName(name);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
                // dateCalendar is set only for new notes, so for a stored note this keeps the date
                // it was opened with, or uses the current time when it had none.
                if (dateCalendar == null) {
                    if (date == null) {
                        Date d = new Date(System.currentTimeMillis());
                        String s = format.format(d);
                        o.setDate(s);
                    } else {
                        o.setDate(date);
                    }
                } else {
                    o.setDate(dateCalendar);
                }
                // Saves under the unchanged name with the current caption and the num read at
                // open.
                dh.addObject(o);
                PreferenceManager.getDefaultSharedPreferences(CameraTextActivity.this).edit().putString(name + "notecolor", bgcolor).commit();

                if (!imageChanged) {
                    finish();
                } else {
                    new saveTask().execute(name);
                }
            } else {
                showSave();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case IDD_LOAD_PROGRESS:
                LoadProgress = new ProgressDialog(this);
                LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                LoadProgress.setTitle(getString(R.string.saving));
                LoadProgress.setMessage(getString(R.string.savingimg));
                LoadProgress.setCancelable(false);
                return LoadProgress;
            default:
                return null;
        }
    }

    /**
     * Calls MainActivity.update() every time this screen stops, including after saving or
     * deleting.
     */
    public void onStop() {
        super.onStop();
        MainActivity.update();
    }

}
