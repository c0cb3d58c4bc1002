/*
 * Shows a single note for reading and editing, and saves it to the database every time the screen
 * stops. onCreate fills the editor and the fields name, isnew, date, color and bgcolor from the
 * intent extras. The menu handlers and onStop then read and change those same fields, so a rename,
 * recolor or reminder always uses the current note identity. A global-layout listener guesses
 * whether the soft keyboard is open and calls onVisibilityChanged, which swaps the edit button for
 * the undo/redo bar. It also re-locks the editor when the optional double-tap mode is on. Pinned
 * notifications, launcher shortcuts and deletion all key their data by the note name or its
 * hashCode.
 */
package ru.cyroza.notepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;
import ru.cyroza.notepad.utils.OnKeyboardVisibilityListener;
import ru.cyroza.notepad.utils.TextViewUndoRedo;
import yuku.ambilwarna.AmbilWarnaDialog;

public class AddActivity extends LocaleActivity implements OnKeyboardVisibilityListener{
	/**
	 * Text color of the note in ARGB form; a stored value of 0 is replaced by black when a note is
	 * opened.
	 */
	int color;
	/**
	 * Creation timestamp of an existing note, reused on save so the note keeps its original date.
	 */
	String date;
	/**
	 * Only read from the extras of a new note; when set, it takes priority over both date and the
	 * current time when saving.
	 */
	private String dateCalendar;
	DataBaseHelper dh;
	
	EditText main;
	String name = "";
	/**
	 * True until the first save in onStop. While true, the note name is derived from the text and
	 * menu items tied to an existing note are hidden.
	 */
	boolean isnew = true;
	/**
	 * Set only after a confirmed delete, so the onStop that follows finish() does not write the
	 * note back.
	 */
	boolean delMode = false;
	/**
	 * Background hex color for the editor, persisted per note under the key name + "notecolor".
	 */
	String bgcolor = "#FFFAEB";
	AdView mAdView;
	RelativeLayout editBar;
	/**
	 * Last keyboard state reported by onVisibilityChanged; the tap handlers and the back key read
	 * it.
	 */
	boolean kbVisible = false;
	TextViewUndoRedo helper;
	ImageView left, right;
	Button edit, done;
	RelativeLayout leftHolder, rightHolder;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		main = (EditText) findViewById(R.id.editText1);
		color = Color.BLACK;
		// Database helper kept for the whole activity; onStop, reminders and delete all write
		// through it.
		dh = DataBaseHelper.getHelper(this);
		RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
		// The outer layout uses the app-wide "color" preference, while the editor itself uses the
		// per-note bgcolor.
		bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#dbd080")));
		editBar = (RelativeLayout) findViewById(R.id.editBar);
		done = (Button) findViewById(R.id.done);
		left = (ImageView) findViewById(R.id.left);
		right = (ImageView) findViewById(R.id.right);
		leftHolder = (RelativeLayout) findViewById(R.id.leftHolder);
		rightHolder = (RelativeLayout) findViewById(R.id.rightHolder);
		edit = (Button) findViewById(R.id.edit);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				main.setFocusable(true);
				main.setFocusableInTouchMode(true);
				showKB();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The undo/redo helper watches the editor; the arrow holders below just forward clicks to
		// it.
		helper = new TextViewUndoRedo(main);
		rightHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.redo();
			}
		});
		leftHolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.undo();
			}
		});
		// Recomputes the undo/redo button states on every text change, so the icons track the
		// helper's history.
		main.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkRedoUndo();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Bundle extras = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());
		isnew = extras.getBoolean("new");
		if (!isnew) {
			name = extras.getString("name");
			main.setText(extras.getString("body"));
			color = extras.getInt("color");
			date = extras.getString("date");
			// Notes stored without a color come back as 0, which would be fully transparent text.
			if (color == 0) {
				color = Color.BLACK;
			}
			main.setTextColor(color);
			// The same preference is read twice: once to remember the hex string for saving, once
			// to paint the editor.
			bgcolor = PreferenceManager.getDefaultSharedPreferences(this).getString(name+"notecolor", "#dbd080");
			main.setBackgroundColor(Color.parseColor(PreferenceManager.getDefaultSharedPreferences(this).getString(name+"notecolor", "#dbd080")));
		} else {
			// Only new notes take a preset date from the extras; existing notes keep the date
			// loaded above.
			dateCalendar = extras.getString("dateCalendar");
		}
		setKeyboardVisibilityListener(this);
		// In double-tap mode, single taps only show a hint and a double tap opens the keyboard.
		// Taps are ignored while the keyboard is already up.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("doubleTap", false)) {
			final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				public boolean onDoubleTap(MotionEvent e) {
					if (!kbVisible) {
						doubleTap();
					} 
					return true;
				}
				public boolean onSingleTapUp(MotionEvent e) {
					if (!kbVisible) {
						Toast.makeText(AddActivity.this, getString(R.string.taptoedit), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
			main.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The preference is re-read on each touch. If double-tap was turned off after
					// this listener was set, any touch goes straight to doubleTap().
					if (PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean("doubleTap", false)) {
						return gestureDetector.onTouchEvent(event);
					}
					doubleTap();
					return true;
				}
			});
			// Blocks the text-selection toolbar and long press while the note is in read mode.
			setCustomNoKB();
			main.setLongClickable(false);
		}
		showAds();
		// Opening from a notification broadcasts KILL_ACTIVITY so other open instances listening
		// for it finish. The broadcast is sent before this instance registers its own receiver.
		if (getIntent().getExtras().getBoolean("fromNotif")) {
			Intent sendIntent = new Intent("KILL_ACTIVITY");
			sendBroadcast(sendIntent);
		}
		registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		// Text shared from another app opens as a new note holding that text.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
		    if ("text/plain".equals(type)) {
                isnew = true;
		        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                main.setText(sharedText);
            }
        }
		// The loaded text is where undo stops.
		helper.clearHistory();
		checkRedoUndo();

		// Runs after a 100 ms delay, after layout. A new note can open the keyboard at once when
		// "showKeyboard" is set. Otherwise, in double-tap mode, the editor is made non-focusable
		// so no keyboard appears until a double tap.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isnew) {
					if (PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean("showKeyboard", false)) {
						showKB();
					} else if (PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean("doubleTap", false)) {
						main.setFocusable(false);
						main.setFocusableInTouchMode(false);
					}
				} else {
					if (PreferenceManager.getDefaultSharedPreferences(AddActivity.this).getBoolean("doubleTap", false)) {
						main.setFocusable(false);
						main.setFocusableInTouchMode(false);
					}
				}
			}
		}, 100);
	}

	/**
	 * The editor is made focusable first. Showing the keyboard is delayed 100 ms so the focus
	 * change is in place before requestFocus runs.
	 */
	public void doubleTap() {
		main.setFocusable(true);
		main.setFocusableInTouchMode(true);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showKB();
			}
		}, 100);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
	
	public void setCustomNoKB() {
		// Returning false from onCreateActionMode stops the selection action mode from starting,
		// so no cut/copy/paste bar appears.
		main.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
             public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                   return false;
             }

             @Override
             public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                   return false;
             }

             @Override
             public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                   return false;
             }

             @Override
             public void onDestroyActionMode(ActionMode mode)
             {
             
             }
     });
	}
	public void showKB() {
		main.requestFocus();
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it. The cursor is then moved to the
		// end of the text.
		mgr.showSoftInput(main, InputMethodManager.SHOW_IMPLICIT);
		main.setSelection(main.getText().length());
	}

	public void hideKb() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(main.getWindowToken(), 0);
	}
	/**
	 * Each arrow is enabled only when the helper has a step to go back or forward to. After
	 * clearHistory in onCreate both start disabled.
	 */
	public void checkRedoUndo() {
		if (helper.getCanRedo()) {
			right.setImageResource(R.drawable.redo_on_icon);
			rightHolder.setClickable(true);
		} else {
			right.setImageResource(R.drawable.redo_icon);
			rightHolder.setClickable(false);
		}
		if (helper.getCanUndo()) {
			left.setImageResource(R.drawable.undo_on_icon);
			leftHolder.setClickable(true);
		} else {
			left.setImageResource(R.drawable.undo_icon);
			leftHolder.setClickable(false);
		}
	}
	public void showAds() {
		// A full-screen ad is loaded only for non-premium users when the "needShowAds" flag is
		// set. The flag is cleared once the ad is shown, so each time it is set gives at most one
		// ad.
		if (!AdsManager.getInstance().isPremium(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("needShowAds", false)) {
			final InterstitialAd mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
			mInterstitialAd.loadAd(new AdRequest.Builder().build());
			final Context ctx = this;
			mInterstitialAd.setAdListener(new AdListener() {
				@Override public void onAdLoaded() {
					mInterstitialAd.show();
					PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("needShowAds", false).commit();
				}
			});
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The banner is checked on every resume, so a premium state gained elsewhere hides it when
		// the user returns.
		if (AdsManager.getInstance().isPremium(this)) {
			mAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu items are later matched by their title text in onOptionsItemSelected, not by these
		// ids.
		menu.add(0, 101, 0, getString(R.string.color));
		menu.add(0, 102, 0, getString(R.string.share));
		if (!isnew) {
			menu.add(0, 102, 0, getString(R.string.delete));
			menu.add(0, 104, 0, getString(R.string.shortcut));
			menu.add(0, 105, 0, getString(R.string.remind));
			// A boolean preference keyed by the bare note name marks the note as
			// password-protected.
			if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
				menu.add(0, 106, 0, getString(R.string.setpass));
			}
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false)) {
				menu.add(0, 107, 0, getString(R.string.rempass));
			}
		}
		menu.add(0, 108, 0, getString(R.string.bgcolor));
		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Password items are rebuilt each time the menu opens, because setpass and rempass change
		// the flag without recreating the menu.
		menu.removeItem(106);
		menu.removeItem(107);
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false) && !isnew) {
			menu.add(0, 106, 0, getString(R.string.setpass));
		}
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(name, false) && !isnew) {
			menu.add(0, 107, 0, getString(R.string.rempass));
		}
		return true;
	}
	@Override
	public void onStop() {
		super.onStop();
		// Saves on every stop, including leaving for another app, so edits are not lost.
		if (!delMode) {
			String tmp = main.getText().toString();
			// A new note is named after its first 20 characters. For example, "Buy milk and bread
			// tomorrow" (27 chars) becomes "Buy milk and bread t". Empty text gives an empty name.
			if (tmp.length() > 20) {
				tmp = tmp.substring(0, 20);
			}
			ObjectModel om = new ObjectModel();
			om.setBody(fixBody(main.getText().toString()));
			om.setColor(color);
			if (!isnew) {
				om.setName(name);
			} else {
				om.setName(tmp);
			}
			// Date priority: the preset calendar date, then the note's original date, then the
			// current time.
			final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
	        if (dateCalendar == null) {
				if (date == null) {
					om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
				} else {
					om.setDate(date);
				}
			} else {
				om.setDate(dateCalendar);
			}
			dh.addObject(om);
			// From now on this is the saved note: later stops update it instead of adding copies.
			isnew = false;
			// Later stops and menu actions use the saved name and date.
			name = om.getName();
			date = om.getDate();
            // The background color is stored under the name that was just saved, so the next open
            // finds it.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(om.getName()+"notecolor", bgcolor).commit();
			// Refreshes the pinned notification so it opens the note with its latest body.
			checkIfPinned(om);
			try {
				MainActivity.update();
			} catch (Exception e) {

			}
		}
	}


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	menu.setHeaderTitle(getString(R.string.remind));
        // Menu items are matched by title in onContextItemSelected; the first four are fixed
        // delays and the last opens a date/time dialog.
        menu.add(getString(R.string.r5m));
        menu.add(getString(R.string.r15m));
        menu.add(getString(R.string.r25m));
        menu.add(getString(R.string.r60m));
        menu.add(getString(R.string.rchoose));
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Each fixed option builds the same note snapshot as onStop, dated now, and sets a trigger
    	// time of now plus an offset. For example, 300000 ms is 5 minutes.
    	if(item.getTitle().equals(getString(R.string.r5m))){
			String tmp = main.getText().toString();
			if (tmp.length() > 20) {
				tmp = tmp.substring(0, 20);
			}
			ObjectModel om = new ObjectModel();
			om.setBody(fixBody(main.getText().toString()));
			om.setColor(color);
			if (!isnew) {
				om.setName(name);
			} else {
				om.setName(tmp);
			}
			final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
	        // 300000 ms = 5 × 60 × 1000.
	        om.setWhen(System.currentTimeMillis()+300000);
	        dh.addRemind(om);
    	}
    	else if(item.getTitle().equals(getString(R.string.r15m))){
			String tmp = main.getText().toString();
			if (tmp.length() > 20) {
				tmp = tmp.substring(0, 20);
			}
			ObjectModel om = new ObjectModel();
			om.setBody(fixBody(main.getText().toString()));
			om.setColor(color);
			if (!isnew) {
				om.setName(name);
			} else {
				om.setName(tmp);
			}
			final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
	        // 900000 ms = 15 minutes.
	        om.setWhen(System.currentTimeMillis()+900000);
	        dh.addRemind(om);
    	}
    	else if(item.getTitle().equals(getString(R.string.r25m))){
			String tmp = main.getText().toString();
			if (tmp.length() > 20) {
				tmp = tmp.substring(0, 20);
			}
			ObjectModel om = new ObjectModel();
			om.setBody(fixBody(main.getText().toString()));
			om.setColor(color);
			if (!isnew) {
				om.setName(name);
			} else {
				om.setName(tmp);
			}
			final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
	        // 1500000 ms = 25 minutes.
	        om.setWhen(System.currentTimeMillis()+1500000);
	        dh.addRemind(om);
    	}
    	else if(item.getTitle().equals(getString(R.string.r60m))){
			String tmp = main.getText().toString();
			if (tmp.length() > 20) {
				tmp = tmp.substring(0, 20);
			}
			ObjectModel om = new ObjectModel();
			om.setBody(fixBody(main.getText().toString()));
			om.setColor(color);
			if (!isnew) {
				om.setName(name);
			} else {
				om.setName(tmp);
			}
			final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
	        // 3600000 ms = 60 minutes.
	        om.setWhen(System.currentTimeMillis()+3600000);
	        dh.addRemind(om);
    	}
    	else if(item.getTitle().equals(getString(R.string.rchoose))){
			final Dialog dialog = new Dialog(this);
	        dialog.setContentView(R.layout.settime);
	        dialog.setTitle(R.string.rchoose);
	        dialog.setCancelable(true);
	        final DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
	        final TimePicker tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
	        tp.setIs24HourView(true);
	        final Button button = (Button) dialog.findViewById(R.id.button1);
	        Button button2 = (Button) dialog.findViewById(R.id.button2);
	        button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		// Starts from now and overwrites day, month, year, hour and minute; seconds
		    		// and milliseconds keep their current values. DatePicker months are 0-based,
		    		// as Calendar months are, so the value is copied as is.
		    		Calendar cal = Calendar.getInstance();
		    		cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
		    		cal.set(Calendar.MONTH, dp.getMonth());
		    		cal.set(Calendar.YEAR, dp.getYear());
		    		cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
		    		cal.set(Calendar.MINUTE, tp.getCurrentMinute());
		    		
					String tmp = main.getText().toString();
					if (tmp.length() > 20) {
						tmp = tmp.substring(0, 20);
					}
					ObjectModel om = new ObjectModel();
					om.setBody(fixBody(main.getText().toString()));
					om.setColor(color);
					if (!isnew) {
						om.setName(name);
					} else {
						om.setName(tmp);
					}
					final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
					om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
			        om.setWhen(cal.getTime().getTime());
			        // The dialog closes only after the reminder is stored; the cancel button just
			        // closes it.
			        dh.addRemind(om);
					dialog.dismiss();
				}
			});
	        button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	        dialog.show();
    	} else {
    		// Titles not listed here fall through to the default handling.
    		return false;
    	}
    	return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem its) {
		final Intent i3 = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		if (its.getTitle().equals(getString(R.string.color))) {
			// The chosen text color is applied at once and stored with the note on the next
			// onStop.
			new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {

				}
				@Override
				public void onOk(AmbilWarnaDialog dialog, int col) {
					color = col;
					main.setTextColor(color);
				}
			}).show();
		} else if (its.getTitle().equals(getString(R.string.remind))) {
			// The reminder choices are a context menu; it is attached to the edit button and
			// opened from there.
			registerForContextMenu(edit);
			openContextMenu(edit);
		} else if (its.getTitle().equals(getString(R.string.share))) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, main.getText().toString());
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.shareus)));
		} else if (its.getTitle().equals(getString(R.string.save))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(AddActivity.this);
			final EditText input = new EditText(AddActivity.this);
			input.setText(name);
			alert.setView(input);
			alert.setTitle(getString(R.string.entername));
			alert.setPositiveButton(getString(R.string.save), new
					DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Saves under the name typed in the dialog, then finishes.
							String name2 = input.getText().toString();
							ObjectModel om = new ObjectModel();
							om.setBody(fixBody(main.getText().toString()));
							om.setColor(color);
							om.setName(name2);
							if (dateCalendar == null) {
                                final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
                                om.setDate(sdfmt1.format(new Date(System.currentTimeMillis())));
							} else {
								om.setDate(dateCalendar);
							}
							dh.addObject(om);
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putString(name+"notecolor", bgcolor).commit();
							finish();
						}
					});
			alert.setNegativeButton(getString(R.string.cancel), new
					DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
			alert.show();
		} else if (its.getTitle().equals(getString(R.string.delete))) {
			android.app.AlertDialog.Builder builder =
					new android.app.AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.remove));
			builder.setMessage(getString(R.string.areyousure));
			builder.setNegativeButton(getString(R.string.no), new
					DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});
			builder.setPositiveButton(getString(R.string.yes), new
					DialogInterface.OnClickListener() {
						// Clears the note's pinned flag, password flag and stored password,
						// removes its reminder, and cancels the pinned notification whose id is
						// name.hashCode(), as posted by pinObject.
						public void onClick(DialogInterface arg0, int arg1) {
							dh.removeObject(name);
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name+"_pinned", false).commit();
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, false).commit();
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putString(name+"pass", "").commit();
							dh.removeRemind(name);
							MainActivity.update();
							NotificationManager mNotificationManager =
									(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(name.hashCode());
							// Set before finish() so onStop does not save the deleted note again.
							delMode = true;
							finish();
						}
					});
			builder.setCancelable(true);
			android.app.AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else if (its.getTitle().equals(getString(R.string.mapps))) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")));
		} else if (its.getTitle().equals(getString(R.string.home))) {
			startActivity(new Intent(this, MainActivity.class));
		} else if (its.getTitle().equals(getString(R.string.shortcut))) {
			ShortcutManager shortcutManager = null;
			// The shortcut carries the whole note in its extras, so it reopens the note the same
			// way an existing-note intent does.
			Intent shortcutIntent = new Intent(AddActivity.this, AddActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body", main.getText().toString());
			if (date == null) {
				final SimpleDateFormat sdfmt1 = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
				shortcutIntent.putExtra("date", sdfmt1.format(new Date(System.currentTimeMillis())));
			} else {
				shortcutIntent.putExtra("date", date);
			}
			shortcutIntent.putExtra("color", color);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// On API 25 the manager is fetched but the else branch below still runs, so there the
			// legacy install broadcast is used.
			if (android.os.Build.VERSION.SDK_INT >= 25) {
				shortcutManager = getSystemService(ShortcutManager.class);
			}
			if (android.os.Build.VERSION.SDK_INT >= 26) {
				if (shortcutManager != null) {
					shortcutIntent.setAction(Intent.ACTION_MAIN);
					if(shortcutManager.isRequestPinShortcutSupported()) {
						// The shortcut id is the note name's hashCode, so pinning the same note
						// again reuses that id.
						ShortcutInfo pinShortcutInfo =
								new ShortcutInfo.Builder(this, Integer.toString(name.hashCode())).setShortLabel(name).setLongLabel(getString(R.string.shortcut))
										.setIcon(Icon.createWithResource(this, R.drawable.icon64text))
										.setIntent(shortcutIntent)
										.build();
						shortcutManager.requestPinShortcut(pinShortcutInfo, null);
					}
				}
			} else {
				Intent addIntent = new Intent();
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, getDrawable(this, "icon64text")));
				addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				sendBroadcast(addIntent);
			}
		} else if (its.getTitle().equals(getString(R.string.setpass))) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.code3);
			dialog.setTitle(R.string.setpass);
			dialog.setCancelable(false);
			final EditText value = (EditText) dialog.findViewById(R.id.editText1);
			final EditText value2 = (EditText) dialog.findViewById(R.id.editText2);
			Button button = (Button) dialog.findViewById(R.id.button1);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With both fields filled and equal, the note is flagged and the password
					// stored. If they differ, nothing happens and the dialog stays open, because
					// it cannot be cancelled. If either field is empty, the flag is cleared and
					// the dialog closes.
					if (value.getText().toString().length() > 0 && value2.getText().toString().length() > 0) {
						if (value.getText().toString().equals(value2.getText().toString())) {
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, true).commit();
							PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putString(name+"pass", value.getText().toString()).commit();
							dialog.dismiss();
						}
					} else {
						PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, false).commit();
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		} else if (its.getTitle().equals(getString(R.string.rempass))) {
			// Only the flag is cleared; the stored password string stays.
			PreferenceManager.getDefaultSharedPreferences(AddActivity.this).edit().putBoolean(name, false).commit();
		} else if (its.getTitle().equals(getString(R.string.bgcolor))) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.setcolor);
			dialog.setTitle(R.string.bgcolor);
			dialog.setCancelable(true);
			final Button button = (Button) dialog.findViewById(R.id.button1);
			final Button button2 = (Button) dialog.findViewById(R.id.button2);
			final Button button3 = (Button) dialog.findViewById(R.id.button3);
			final Button button4 = (Button) dialog.findViewById(R.id.button4);
			final Button button5 = (Button) dialog.findViewById(R.id.button5);
			final Button button6 = (Button) dialog.findViewById(R.id.button6);
			final Button button7 = (Button) dialog.findViewById(R.id.button7);
			final Button button8 = (Button) dialog.findViewById(R.id.button8);
			final Button button9 = (Button) dialog.findViewById(R.id.button9);
			// Each of the nine buttons sets one fixed background, paints the editor and closes the
			// dialog. The choice is persisted in onStop.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#fcdd76";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#79a0c1";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#e6e6fa";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#baffe8";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#e5ff7c";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#f2ddc6";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#f6b6ff";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#ffbea2";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			button9.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bgcolor = "#abffc7";
					main.setBackgroundColor(Color.parseColor(bgcolor));
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return true;
	}
	
	public static int getDrawable(Context context, String name) {
	    // Looks up a drawable id by its resource name; getIdentifier returns 0 if no drawable has
	    // that name.
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
	    final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);	    
	    parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	    
	        private boolean alreadyOpen;
	        private final int defaultKeyboardHeightDP = 100;
	        // The threshold is 100 dp, plus 48 dp on API 21 and up, for a total of 148 dp there.
	        private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
	        private final Rect rect = new Rect();
	
	        @Override
	        public void onGlobalLayout() {
	            int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
	            parentView.getWindowVisibleDisplayFrame(rect);
	            // The keyboard counts as shown when the hidden part of the root view is at least
	            // the threshold. For example, at density 3 the threshold is 444 px; a 2000 px root
	            // with a 1200 px visible frame hides 800 px, so the keyboard counts as shown.
	            final boolean isShown = parentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;
	            
	            // Layout passes fire often; only a real change of state is passed to the listener.
	            if (isShown == alreadyOpen) {
	                Log.i("Keyboard state", "Ignoring global layout change...");
	                return;
	            }
	            alreadyOpen = isShown;
	            onKeyboardVisibilityListener.onVisibilityChanged(isShown);
	        }
	    });
	}
	/**
	 * Finishes this screen when another instance broadcasts KILL_ACTIVITY.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    // Bodies equal to a reserved keyword get a trailing space so they are stored as plain text
    public String fixBody(String body) {
		// The comparison is case-sensitive. For example, "Shop" becomes "Shop ", while "shop" is
		// left unchanged.
		if (body.equals("drawing") || body.equals("Camera") || body.equals("PhotoText") ||
				body.equals("Record") || body.equals("Shop") ||
				body.equals("GalleryText") || body.equals("Video")) {
			body+=" ";
		}
		return body;
    }
	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			// While the keyboard is up, the normal selection toolbar and long press are allowed
			// again.
			main.setCustomSelectionActionModeCallback(null);
			edit.setVisibility(View.GONE);
			editBar.setVisibility(View.VISIBLE);
			main.setLongClickable(true);
		} else {
			edit.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.GONE);
			// In double-tap mode, hiding the keyboard puts the editor back into read mode until
			// the next double tap.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("doubleTap", false)) {
				setCustomNoKB();
				main.setFocusable(false);
				main.setFocusableInTouchMode(false);
				main.setLongClickable(false);
			}
		}
		kbVisible = visible;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the keyboard and consumes the key; a second back goes to the
			// default handling.
			if (kbVisible) {
				hideKb();
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return false;
		}
		// Keys other than back are reported as not handled and are not passed to the superclass.
		return false;
	}
	public void checkIfPinned(ObjectModel o) {
		// Only notes already flagged as pinned get a notification; the id is the note name's
		// hashCode, which delete also cancels.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(o.getName()+"_pinned", false)) {
			pinObject(o, o.getName().hashCode());
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(o.getName()+"_pinned", true).commit();
		}
	}
	public void pinObject(ObjectModel obj, int pos) {
		Intent ii3 = new Intent(this, AddActivity.class);
		ii3.putExtra("new", false);
		ii3.putExtra("date", obj.getDate());
		ii3.putExtra("name", obj.getName());
		ii3.putExtra("body", obj.getBody());
		ii3.putExtra("color", obj.getColor());
		// A protected note's notification opens PassActivity instead, with the same note extras.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(obj.getName(), false)) {
			AlarmController.pos = pos;
			ii3 = new Intent(this, PassActivity.class);
			ii3.putExtra("new", false);
			ii3.putExtra("name", obj.getName());
			ii3.putExtra("date", obj.getDate());
			ii3.putExtra("body", obj.getBody());
			ii3.putExtra("color", obj.getColor());
		}
		ii3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code is the notification id and FLAG_UPDATE_CURRENT replaces the extras, so
		// reposting for the same note refreshes the body it opens with.
		PendingIntent intents = PendingIntent.getActivity(this, pos, ii3, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.pushpin)
						.setContentTitle(getString(R.string.name_app))
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon64text))
						.setContentText(obj.getName()).setAutoCancel(false)
						.setOngoing(true).setVibrate(null)
						.setContentIntent(intents);
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a channel is required. Creating one whose id already exists does not add a
		// second channel.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			String CHANNEL_ID = "NotepadChannel";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.pin), importance);
			mChannel.setShowBadge(false);
			mChannel.enableVibration(false);
			mNotificationManager.createNotificationChannel(mChannel);
			mBuilder = mBuilder.setChannelId(CHANNEL_ID);
		}
		Notification mNotification = mBuilder.build();
		// Clears the default sound and vibration bits so reposting on every save stays silent.
		mNotification.defaults &= ~Notification.DEFAULT_SOUND;
		mNotification.defaults &= ~Notification.DEFAULT_VIBRATE;
		mNotificationManager.notify(pos, mNotification);
	}
}
