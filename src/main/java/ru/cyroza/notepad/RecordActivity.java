/*
 * Records microphone audio into a 3GP file under the Notepad folder of external storage, plays it
 * back, and saves a note whose body is "Record/" followed by the typed text. A new note records
 * into temp.3gp. On Back, showSave asks for a name, stores the record, and then saveTask moves
 * temp.3gp to <name>.3gp. An existing note reads its extras, records straight into its own
 * <name>.3gp, and on Back runs saveTask2 to store the record with the chosen background color. The
 * fields audioTmp, name, bgcolor and the inRecording and inPlaying flags are shared by the
 * buttons, the menus and both tasks. Background color, password flags and pin state live in
 * default shared preferences, keyed by the note name.
 */
package ru.cyroza.notepad;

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
import android.util.Log;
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

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;

public class RecordActivity extends LocaleActivity {
	/**
	 * Runs after showSave has already added the record and set name. It only moves the audio file.
	 * It returns "err" on failure and null on success, and onPostExecute branches on that.
	 */
	public class saveTask extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showDialog(IDD_LOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... strings) {
			try {

				String newname = name + ".3gp";
				File to = recordFile(newname);
				// When nothing was recorded, audioTmp does not exist, and the save counts as a
				// success with no move. renameTo returning false is the only failure path here
				// besides an exception from recordFile.
				if (audioTmp.exists() && !audioTmp.renameTo(to)) return "err";

			} catch (Exception e) {
				e.printStackTrace();

				return "err";
			}
			return null;

		}

		@Override
		protected void onPostExecute(String s) {
			// finish() is called first, and the progress dialog is dismissed afterwards. A file that
			// can't be moved keeps the screen and its recording.
			if (s == null) finish();
			else Toast.makeText(RecordActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			LoadProgress.dismiss();
		}
	}

	/**
	 * Saves an existing note on Back. It rebuilds the record from the current text, the color
	 * number from the extras and the unchanged name, then passes it to dbHelper.addObject.
	 */
	public class saveTask2 extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showDialog(IDD_LOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... strings) {
			try {
				String txt = text.getText().toString();

				// An empty field is stored as a single space, so the body is never the bare
				// prefix.
				if (txt.length() == 0) {
					txt = " ";
				}

				ObjectModel record = new ObjectModel();
				record.setBody("Record/" + txt);
				record.setColor(num);
				record.setName(name);

				SimpleDateFormat sdf = new SimpleDateFormat(
						"HH:mm:ss MM-dd-yyyy");

				// Date precedence: dateCalendar, which is only read for new notes, comes first,
				// then the date from the extras, then the current time in 24-hour time followed by
				// month-day-year.
				if (dateCalendar == null) {
					if (date == null) {
						record.setDate(sdf.format(new Date(System
								.currentTimeMillis())));
					} else {
						record.setDate(date);
					}

				} else {
					record.setDate(dateCalendar);
				}

				dbHelper.addObject(record);
				// The color is saved under name + "notecolor", the same key onCreate reads back.
				// Without this, a color picked from the menu would not survive the save.
				PreferenceManager.getDefaultSharedPreferences(
						RecordActivity.this)
						.edit()
						.putString(name + "notecolor", bgcolor)
						.commit();

				String newname = name + ".3gp";
				File to = recordFile(newname);
				// For an existing note, audioTmp already is recordFile(name + ".3gp"), so this
				// renames the file onto itself. Its result is not checked.
				audioTmp.renameTo(to);

			} catch (Exception e) {
				e.printStackTrace();

				return "err";
			}
			return null;

		}

		/**
		 * Unlike saveTask, this finishes whatever doInBackground returned, including "err".
		 */
		@Override
		protected void onPostExecute(String s) {
			finish();
			LoadProgress.dismiss();
		}

	}

	/**
	 * True only between a successful startrecording and the next stoprecording. The record button
	 * reads it to choose which of the two to call.
	 */
	boolean erase = false;
	boolean isnew = false;
	boolean delMode = false;
	int count = 0;
	MediaRecorder mediaRecorder = null;
	MediaPlayer mediaPlayer = null;
	boolean inRecording = false;
	boolean inPlaying = false;
	Button rec, start, stop;
	/**
	 * The note name. It keys the stored record, the audio file name, the preference entries, the
	 * shortcut id and the notification id.
	 */
	String name;
	String date;
	Bitmap bmp, bg;
	int num;
	/**
	 * The one file the recorder writes and the player and share read: temp.3gp for a new note,
	 * <name>.3gp for an existing one.
	 */
	File audioTmp;
	/**
	 * Set only for new notes, from the "dateCalendar" extra. When present, it overrides the
	 * current time as the saved date.
	 */
	private String dateCalendar;
	/**
	 * The hex color last picked. Color.parseColor needs the leading "#".
	 */
	String bgcolor = "#FFFAEB";

	EditText text;
	TextView time;
	/**
	 * Item ids compared in onOptionsItemSelected. PASS_MENU_ID and UNPASS_MENU_ID are also removed
	 * and re-added in onPrepareOptionsMenu.
	 */
	private static final int SHARE_MENU_ID = 9;
	private static final int DELETE_MENU_ID = 5;
	private static final int SHORTCUT_MENU_ID = 10;

	private static final int REMIND_MENU_ID = 12;
	private static final int BGCOLOR_MENU_ID = 15;
	private static final int PASS_MENU_ID = 13;
	private static final int MORE_MENU_ID = 7;
	private static final int HOME_MENU_ID = 11;

	private static final int UNPASS_MENU_ID = 14;

	DataBaseHelper dbHelper;

	/**
	 * Passed to showDialog by both tasks. onCreateDialog builds LoadProgress for it, and each
	 * task's onPostExecute dismisses that same field.
	 */
	static final private int IDD_LOAD_PROGRESS = 1;
	ProgressDialog LoadProgress;

	AdView mAdView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.record);

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		text = (EditText) findViewById(R.id.editText1);
		rec = (Button) findViewById(R.id.button1);

		start = (Button) findViewById(R.id.button2);
		// The intent extras go through DataBaseHelper.withStoredNote before use. The bundle it
		// returns supplies the new, color, name, body, date and dateCalendar keys read below.
		final Bundle extras = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());

		isnew = extras.getBoolean("new");

		if (isnew == false) {
			num = extras.getInt("color");
			name = extras.getString("name");

			final String bodyfull = extras.getString("body");
			// With a limit of 2, any later slashes stay in the text: "Record/a/b" splits into
			// "Record" and "a/b".
			final String[] body = bodyfull.split("/", 2);
			// Bodies are stored as "Record/" + text, so element 1 is all the text after the prefix.
			text.setText(body[1]);
			// bgcolor is reloaded so that a later save writes back the same color unless the user
			// changes it.
			bgcolor = PreferenceManager
					.getDefaultSharedPreferences(RecordActivity.this)
					.getString(name + "notecolor", "#FFFAEB");
			text.setBackgroundColor(Color.parseColor(PreferenceManager
					.getDefaultSharedPreferences(RecordActivity.this)
					.getString(name + "notecolor", "#FFFAEB")));
			// Because an existing note records into its own file, starting a new recording
			// overwrites the old audio at once.
			audioTmp = recordFile(name + ".3gp");
			date = extras.getString("date");
		} else {

			dateCalendar = extras.getString("dateCalendar");

			// The temp path is built directly, not through recordFile, because it does not depend
			// on a user-given name.
			audioTmp = new File(
					Environment.getExternalStorageDirectory() + "/Notepad",
					"temp.3gp");
		}

		Log.d("Test", audioTmp.getAbsolutePath());

		// inRecording becomes true only when startrecording succeeds, so a failed start leaves the
		// next press trying to start again.
		rec.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				if (inRecording == false) {
					startrecording();
				} else {
					stoprecording();
				}

			}
		});
		start.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Playback reads audioTmp: the new recording, or the note's own file.
				File wrk = audioTmp;

				// A missing file, for example a new note not yet recorded, gets an error dialog
				// whose OK button only closes it.
				if (!wrk.exists()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RecordActivity.this);
					builder.setTitle(getString(R.string.error))
							.setMessage(getString(R.string.nocontent))
							.setCancelable(false)
							.setNegativeButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {

										}
									}).show();
				} else {
					playaudio();
				}

			}
		});
		dbHelper = DataBaseHelper.getHelper(this);
		// The folder is created when absent. Both temp.3gp and <name>.3gp sit in it, and recording
		// into it needs it to exist.
		checkAndCreateDirectory("/Notepad");
		showAds();

		Bundle ext = getIntent().getExtras();
		// For a launch from a notification, KILL_ACTIVITY is sent before this instance registers
		// its own receiver below. Instances that already registered finish when they receive it.
		boolean restart = ext.getBoolean("fromNotif");
		if (restart) {
			sendBroadcast(new Intent("KILL_ACTIVITY"));
		}

		// set up filter to listen to corresponding broadcast
		registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on each resume, so a change in premium state shows when the user returns to the
		// screen.
		if (AdsManager.getInstance().isPremium(this))
			mAdView.setVisibility(View.GONE);
		else
			mAdView.setVisibility(View.VISIBLE);
	}

	/**
	 * An interstitial is requested only for non-premium users while the needShowAds preference is
	 * true. Once an ad loads, it is shown and the flag is cleared, so each time the flag is set
	 * yields at most one shown ad.
	 */
	public void showAds() {
		if (!AdsManager.getInstance().isPremium(this)
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean("needShowAds", false)) {
			InterstitialAd mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd
					.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			mInterstitialAd.loadAd(new AdRequest.Builder().build());

			RecordActivity ctx = this;
			mInterstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					mInterstitialAd.show();
					PreferenceManager.getDefaultSharedPreferences(ctx).edit()
							.putBoolean("needShowAds", false).commit();
				}
			});
		}
	}

	public void checkAndCreateDirectory(final String dirName) {
		// The path is plain string concatenation onto the storage root, so dirName must start with
		// a slash, as "/Notepad" does.
		final File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * Accepts a name only if its canonical parent is exactly the Notepad folder. "a.3gp" passes,
	 * while "x/a.3gp", whose parent is Notepad/x, or any "../" name throws
	 * IllegalArgumentException. An IOException during canonicalization also ends in that
	 * exception.
	 */
	private static File recordFile(final String fileName) {
		final File dir = new File(Environment.getExternalStorageDirectory()
				+ "/Notepad");
		final File file = new File(dir, fileName);
		try {
			if (dir.getCanonicalFile().equals(
					file.getCanonicalFile().getParentFile())) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		throw new IllegalArgumentException("Invalid record name: " + fileName);
	}

	/**
	 * Lists the five reminder choices. onContextItemSelected matches them by title, not by id.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.remind));
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));
		menu.add(getString(R.string.rchoose));

	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Context menu item selected...
		if (item.getTitle().equals(getString(R.string.r5m))) {
			String txt = text.getText().toString();

			if (txt.length() == 0) {
				txt = " ";
			}

			ObjectModel record = new ObjectModel();
			record.setBody("Record/" + txt);
			record.setColor(num);
			record.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");

			record.setDate(sdf
					.format(new Date(System.currentTimeMillis())));
			// 1000 * 60 * 5 = 300000 ms. The largest offset, 60 minutes, is 3600000 ms, well
			// inside int range before it is added to the long time.
			record.setWhen(System.currentTimeMillis() + 1000 * 60 * 5);

			dbHelper.addRemind(record);
		} else if (item.getTitle().equals(getString(R.string.r15m))) {
			String txt = text.getText().toString();

			if (txt.length() == 0) {
				txt = " ";
			}

			ObjectModel record = new ObjectModel();
			record.setBody("Record/" + txt);
			record.setColor(num);
			record.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");

			record.setDate(sdf
					.format(new Date(System.currentTimeMillis())));
			record.setWhen(System.currentTimeMillis() + 1000 * 60 * 15);

			dbHelper.addRemind(record);
		} else if (item.getTitle().equals(getString(R.string.r25m))) {
			String txt = text.getText().toString();

			if (txt.length() == 0) {
				txt = " ";
			}

			ObjectModel record = new ObjectModel();
			record.setBody("Record/" + txt);
			record.setColor(num);
			record.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");

			record.setDate(sdf
					.format(new Date(System.currentTimeMillis())));
			record.setWhen(System.currentTimeMillis() + 1000 * 60 * 25);

			dbHelper.addRemind(record);
		} else if (item.getTitle().equals(getString(R.string.r60m))) {
			String txt = text.getText().toString();

			if (txt.length() == 0) {
				txt = " ";
			}

			ObjectModel record = new ObjectModel();
			record.setBody("Record/" + txt);
			record.setColor(num);
			record.setName(name);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");

			record.setDate(sdf
					.format(new Date(System.currentTimeMillis())));
			record.setWhen(System.currentTimeMillis() + 1000 * 60 * 60);

			dbHelper.addRemind(record);
		} else if (item.getTitle().equals(getString(R.string.rchoose))) {
			// The custom choice collects a date and a time of day in a dialog and stores the
			// reminder only when its first button is pressed.
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.settime);
			dialog.setTitle(R.string.rchoose);
			dialog.setCancelable(true);
			final DatePicker dp = (DatePicker) dialog
					.findViewById(R.id.datePicker1);

			final TimePicker tp = (TimePicker) dialog
					.findViewById(R.id.timePicker1);

			tp.setIs24HourView(true);

			final Button button = (Button) dialog.findViewById(R.id.button1);
			final Button button1 = (Button) dialog.findViewById(R.id.button2);
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The Calendar starts at the current instant, so seconds and milliseconds come
					// from now, and only day, month, year, hour and minute come from the pickers.
					// A time in the past is not rejected.
					Calendar ctm = Calendar.getInstance();
					ctm.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					ctm.set(Calendar.MONTH, dp.getMonth());
					ctm.set(Calendar.YEAR, dp.getYear());

					ctm.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour()
							.intValue());

					ctm.set(Calendar.MINUTE, tp.getCurrentMinute().intValue());

					String txt = text.getText().toString();

					if (txt.length() == 0) {
						txt = " ";
					}

					ObjectModel record = new ObjectModel();
					record.setBody("Record/" + txt);
					record.setColor(num);
					record.setName(name);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm:ss MM-dd-yyyy");

					record.setDate(sdf.format(new Date(System
							.currentTimeMillis())));
					record.setWhen(ctm.getTime().getTime());

					dbHelper.addRemind(record);

					dialog.dismiss();
				}
			});
			button1.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else {
			// Titles other than the five reminder choices are reported as unhandled.
			return false;
		}

		return true;
	}

	/**
	 * Gets a resource ID from the application package.
	 * 
	 * @param ctx
	 *            the context to use
	 * @param resName
	 *            the name of the resource to get
	 * @return returns the id of the resource
	 */
	public static int getDrawable(Context ctx, String resName) {
		// getIdentifier yields 0 when no drawable of that name exists in this package.
		return ctx.getResources().getIdentifier(resName, "drawable",
				ctx.getPackageName());
	}

	/**
	 * Shares a copy named MyRecord.3gp in the Notepad folder. Each share overwrites that copy.
	 */
	public void share() {
		final String file_dir = Environment.getExternalStorageDirectory()
				+ "/Notepad";
		File from = audioTmp;
		File to = new File(Environment.getExternalStorageDirectory()
				+ "/Notepad/MyRecord.3gp");
		// A copy is shared, so the note keeps its recording.
		try {
			FileUtils.copyFile(from, to);
		} catch (IOException e) {
			// Nothing to share when the recording can't be copied.
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			return;
		}

		// The copy is sent as a FileProvider content URI. The read-permission flag lets the
		// receiving app open it.
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("audio/3gpp");
		i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", to));
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(i, "Share Image"));
	}

	/**
	 * Asks for a name for a new note. The default is "Record N", where N is the stored record
	 * count plus one for a new note, or the note's color number for an existing one. With 3
	 * records stored, a new note suggests "Record 4". Cancel finishes without storing anything,
	 * and temp.3gp stays on disk.
	 */
	public void showSave() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.setname));

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText edit = new EditText(this);
		ll.addView(edit);

		alert.setView(ll);

		int count = 0;

		if (isnew)
			count = dbHelper.getRecordsCount();
		else
			count = num - 1;

		edit.setText("Record " + (count + 1));

		final int count2 = count;
		alert.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// A name that can't name the file stores nothing: the recording stays, for
						// another name.
						try {
							recordFile(edit.getText() + ".3gp");
						} catch (IllegalArgumentException e) {
							Toast.makeText(RecordActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
							return;
						}
						String txt = text.getText().toString();

						if (txt.length() == 0) {
							txt = " ";
						}

						ObjectModel record = new ObjectModel();
						record.setBody("Record/" + txt);
						// The color number is the same N as in the suggested name, for example 4
						// for "Record 4".
						record.setColor(count2 + 1);
						record.setName(edit.getText().toString());

						if (dateCalendar == null) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"HH:mm:ss MM-dd-yyyy");
							record.setDate(sdf.format(new Date(System
									.currentTimeMillis())));
						} else {
							record.setDate(dateCalendar);
						}

						dbHelper.addObject(record);

						// name must be set before saveTask runs, because saveTask builds the
						// target file from it.
						name = record.getName();

						PreferenceManager.getDefaultSharedPreferences(
								RecordActivity.this).edit()
								.putString(record.getName() + "notecolor",
										bgcolor).commit();
						// The record is already in the database when the move starts. A failed
						// move only shows the toast described in saveTask.
						new saveTask().execute();
					}
				});

		alert.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});

		alert.show();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Any failure here, including a player never created, is only printed.
	 */
	public void stopaudio() {
		try {
			mediaPlayer.stop();

		} catch (Exception e) {
			System.out.println("ERROR in playaudio FUNCTION");
		}
	}

	public void playaudio() {
		// A second press pauses. Because inPlaying becomes false, the next press builds a new
		// player, letting the old one go, and starts from the beginning.
		if (!inPlaying) {
			try {
				// The previous player is released before a new one replaces it, so only one player
				// holds the file.
				if (mediaPlayer != null) mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(audioTmp.getAbsolutePath());
				// prepare runs synchronously on the UI thread and reads the file before start. If
				// any step throws, inPlaying stays false and the button keeps its play image.
				mediaPlayer.prepare();
				mediaPlayer.start();
				inPlaying = true;
				start.setBackgroundResource(R.drawable.pause);
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							// Resets the button and flag when playback ends on its own, so the
							// next press builds a fresh player.
							public void onCompletion(final MediaPlayer mp) {
								start.setBackgroundResource(R.drawable.play);
								inPlaying = false;
							}
						});

			} catch (Exception e) {
				System.out.println("ERROR in playaudio FUNCTION");
			}
		} else {
			mediaPlayer.pause();
			start.setBackgroundResource(R.drawable.play);
			inPlaying = false;
		}
	}

	/**
	 * The recorder overwrites audioTmp. inRecording and the button image change only after start
	 * succeeds.
	 */
	public void startrecording() {

		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setOutputFile(audioTmp.getAbsolutePath());
			mediaRecorder
					.setAudioEncoder(MediaRecorder.OutputFormat.DEFAULT);
			mediaRecorder.prepare();
			mediaRecorder.start();
			inRecording = true;
			rec.setBackgroundResource(R.drawable.record);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stoprecording() {

		try {
			mediaRecorder.stop();
		} catch (Exception e) {
			// A stop right after the start fails; the recorder is let go all the same.
			e.printStackTrace();
		}
		// Reset and release run whether or not stop succeeded. The field keeps the released
		// recorder until startrecording creates a new one.
		mediaRecorder.reset();
		mediaRecorder.release();
		inRecording = false;
		rec.setBackgroundResource(R.drawable.norecord);

	}

	/**
	 * Delete, shortcut, reminder and password items appear only for existing notes. Which password
	 * item appears depends on the boolean preference stored under the note name.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (!isnew)
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete))
					.setShortcut('4', 'd');
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut(
				'6', 'm');
		if (!isnew)
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut))
					.setShortcut('7', 'd');
		if (!isnew)
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind))
					.setShortcut('7', 'd');
		if (!isnew
				&& !PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');
		menu.add(0, BGCOLOR_MENU_ID, 0, getString(R.string.bgcolor))
				.setShortcut('6', 'm');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The password items are rebuilt each time the menu is prepared. This way a flag changed
		// by PASS or UNPASS shows the matching item the next time the menu opens.
		menu.removeItem(PASS_MENU_ID);
		menu.removeItem(UNPASS_MENU_ID);
		if (!isnew
				&& !PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
					.setShortcut('4', 'd');
		if (!isnew
				&& PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(name, false))
			menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
					.setShortcut('4', 'd');

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case HOME_MENU_ID:
			startActivity(new Intent(this, MainActivity.class));
			return true;
		case DELETE_MENU_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.remove));
			builder.setMessage(getString(R.string.areyousure));
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int which) {

						}
					});
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface dialog,
								final int which) {
							// Deleting clears the database entry and reminders by name, resets the
							// pinned flag, the password flag and the stored password, refreshes
							// the main list, and cancels the notification whose id is
							// name.hashCode(). It then finishes.
							dbHelper.removeObject(name);
							PreferenceManager
									.getDefaultSharedPreferences(
											RecordActivity.this).edit()
									.putBoolean(name + "_pinned", false)
									.commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											RecordActivity.this).edit()
									.putBoolean(name, false).commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											RecordActivity.this).edit()
									.putString(name + "pass", "").commit();
							dbHelper.removeRemind(name);
							MainActivity.update();
							@SuppressWarnings("static-access")
							final NotificationManager ntfmgr = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
							ntfmgr.cancel(name.hashCode());

							delMode = true;
							finish();
						}
					});
			builder.setCancelable(true);
			builder.create();
			builder.create().show();
			return true;
		case SHARE_MENU_ID:
			share();
			return true;
		case MORE_MENU_ID:
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:ExampleDeveloper")));
			return true;
		case SHORTCUT_MENU_ID:

			// The shortcut reopens this activity with the extras onCreate reads for an existing
			// note. The body uses the current text, and the date falls back to now when the note
			// had none.
			final Intent shortcutIntent = new Intent(this, RecordActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body", "Record/"
					+ text.getText().toString());

			if (date == null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"HH:mm:ss MM-dd-yyyy");
				shortcutIntent.putExtra("date",
						sdf.format(new Date(System.currentTimeMillis())));
			} else {
				shortcutIntent.putExtra("date", date);
			}

			shortcutIntent.putExtra("color", num);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// ShortcutManager exists from API 25, but pinning is requested only from API 26, with
			// id name.hashCode(). On API 25 and below, the launcher install broadcast runs
			// instead.
			ShortcutManager mgr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? getSystemService(ShortcutManager.class) : null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (mgr != null) {
					shortcutIntent.setAction(Intent.ACTION_MAIN);
					if (mgr.isRequestPinShortcutSupported()) {
						// don't forget to use a different ID for each shortcut
						mgr.requestPinShortcut(
								new ShortcutInfo.Builder(
										RecordActivity.this,
										Integer.toString(name.hashCode()))
										.setShortLabel(name)
										.setLongLabel(name)
										.setIcon(
												Icon.createWithResource(
														RecordActivity.this,
														R.drawable.icon64record))
										.setIntent(shortcutIntent).build(),
								null);
					}
				}
			} else {
				final Intent intent2 = new Intent();
				intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				intent2.putExtra(
						Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(
								RecordActivity.this,
								getDrawable(RecordActivity.this, "icon64record")));
				intent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				sendBroadcast(intent2);
			}
			return true;
		case BGCOLOR_MENU_ID:

			// Each of the nine buttons sets bgcolor and repaints the field. The color reaches
			// preferences only when the note is later saved through showSave or saveTask2.
			final Dialog dialog1 = new Dialog(RecordActivity.this);
			dialog1.setContentView(R.layout.setcolor);
			dialog1.setTitle(R.string.bgcolor);
			dialog1.setCancelable(true);

			final Button button1 = (Button) dialog1
					.findViewById(R.id.button1);
			final Button button2 = (Button) dialog1
					.findViewById(R.id.button2);
			final Button button3 = (Button) dialog1
					.findViewById(R.id.button3);
			final Button button4 = (Button) dialog1
					.findViewById(R.id.button4);
			final Button button5 = (Button) dialog1
					.findViewById(R.id.button5);
			final Button button6 = (Button) dialog1
					.findViewById(R.id.button6);
			final Button button7 = (Button) dialog1
					.findViewById(R.id.button7);
			final Button button8 = (Button) dialog1
					.findViewById(R.id.button8);
			final Button button9 = (Button) dialog1
					.findViewById(R.id.button9);

			button1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					bgcolor = "#fcdd76";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});

			button2.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#79a0c1";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button3.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#e6e6fa";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button4.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#baffe8";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button5.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#e5ff7c";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button6.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#f2ddc6";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button7.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#f6b6ff";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button8.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#ffbea2";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			button9.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					bgcolor = "#abffc7";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					dialog1.dismiss();
				}
			});
			dialog1.show();
			return true;
		case REMIND_MENU_ID:

			// The reminder choices live in a context menu, registered on the text field and
			// opened from there.
			registerForContextMenu(text);
			openContextMenu(text);
			return true;

		case PASS_MENU_ID:
			// The dialog cannot be cancelled. Two equal non-empty entries set the flag and store
			// the password. Two non-empty entries that differ leave the dialog open. If either
			// entry is empty, the flag is cleared and the dialog closes.
			final Dialog dialog = new Dialog(RecordActivity.this);
			dialog.setContentView(R.layout.code3);
			dialog.setTitle(R.string.setpass);
			dialog.setCancelable(false);
			final EditText edit1 = (EditText) dialog.findViewById(R.id.editText1);
			final EditText edit2 = (EditText) dialog.findViewById(R.id.editText2);

			final Button button = (Button) dialog.findViewById(R.id.button1);
			button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (edit1.getText().toString().length() > 0
							&& edit2.getText().toString().length() > 0) {
						if (edit1
								.getText()
								.toString()
								.equals(edit2.getText()
										.toString())) {
							PreferenceManager
									.getDefaultSharedPreferences(
											RecordActivity.this)
									.edit()
									.putBoolean(
											name,
											true)
									.commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											RecordActivity.this)
									.edit()
									.putString(
											name
													+ "pass",
											edit1.getText()
													.toString())
									.commit();

							dialog.dismiss();
						}
					} else {
						PreferenceManager
								.getDefaultSharedPreferences(
										RecordActivity.this)
								.edit()
								.putBoolean(name, false)
								.commit();
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			return true;
		case UNPASS_MENU_ID:
			// Only the flag is cleared. The string under name + "pass" is left as stored.
			PreferenceManager
					.getDefaultSharedPreferences(RecordActivity.this)
					.edit()
					.putBoolean(name, false)
					.commit();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Finishes this screen when a KILL_ACTIVITY broadcast arrives, which is how a launch from a
	 * notification closes other open instances.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent msg) {

		// Back saves an existing note in the background, or asks a new note for its name. A new
		// note returns true, consuming the key while the name dialog is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!isnew)
				new saveTask2().execute();
			else
				showSave();

			if (!isnew) {
				return false;
			} else {
				return true;
			}
		}

		return super.onKeyDown(keyCode, msg);

	}

	/**
	 * Managed dialogs are cached by the Activity, so LoadProgress is built on the first showDialog
	 * and reused by later calls.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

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

	@Override
	public void onStop() {
		super.onStop();
		// Refreshes the main list whenever this screen stops, covering saves and deletes made
		// here.
		MainActivity.update();
	}

}
