/*
 * Shows and edits a note that pairs a picture with a text caption; the picture is kept as a PNG
 * under the Notepad folder of external storage, and the caption goes to the note store through
 * DataBaseHelper. onCreate loads an existing note from its extras and file, or takes a copy of
 * MainActivity.cambmp for a new one. Leaving with Back saves: an existing note is written back
 * right away, while a new one first asks for a name in showSave. Both paths run saveTask when the
 * picture must be written, and the screen finishes after a successful write. The options menu adds
 * sharing, deletion, a password, reminders, launcher shortcuts and a background colour, kept per
 * note name in default SharedPreferences.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;

/**
 * Many preference keys are built from the note name: the bare name holds the password flag, name +
 * "pass" holds the password, name + "notecolor" holds the caption background, and name + "_pinned"
 * is cleared on delete.
 */
public class GalleryTextActivity extends LocaleActivity {
	AdView mAdView;
	DataBaseHelper dh;
	private static final int SHARE_MENU_ID = 9;
	private static final int DELETE_MENU_ID = 5;
	private static final int SHORTCUT_MENU_ID = 10;
	private static final int HOME_MENU_ID = 11;
	private static final int REMIND_MENU_ID = 12;
	private static final int PASS_MENU_ID = 13;
	private static final int UNPASS_MENU_ID = 14;
	private static final int BGCOLOR_MENU_ID = 15;
	private static final int MORE_MENU_ID = 7;
	boolean erase = false;
	boolean isnew = false;
	EditText text;
	ImageView photo;
	boolean delMode = false;
	String name;
	String date;
	Bitmap bmp;
	Bitmap photoBitmap;
	/**
	 * Sequence number of the note, carried in the "color" extra and in ObjectModel.setColor;
	 * showSave uses it to suggest the default name.
	 */
	int num;
	int count = 0;
	/**
	 * Caption background as a hex string accepted by Color.parseColor; saved under name +
	 * "notecolor" when the note is saved.
	 */
	String bgcolor = "#FFFAEB";
	private static final int IDD_LOAD_PROGRESS = 1;
	ProgressDialog LoadProgress;
	/**
	 * Tells the Back handler whether the PNG must be rewritten; it is true for a new picture and
	 * is set again by each rotation.
	 */
	boolean imageChanged = false;
	Bitmap bg;
	Button turn;
	/**
	 * Creation date handed in only for new notes; when set, it takes the place of the current time
	 * as the saved date.
	 */
	private String dateCalendar;

	// Closes this screen when another instance announces itself via "KILL_ACTIVITY"
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phototext);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		photo = (ImageView) findViewById(R.id.imageView1);
		text = (EditText) findViewById(R.id.editText1);
		turn = (Button) findViewById(R.id.button1);
		// The bundle returned here, not the raw intent extras, supplies every note field read
		// below.
		Bundle extras = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());
		isnew = extras.getBoolean("new");
		if (!isnew) {
			num = extras.getInt("color");
			name = extras.getString("name");
			// A missing PNG only shows the error dialog; execution continues, and
			// BitmapFactory.decodeFile returns null for a missing file, so photoBitmap can be
			// null.
			if (!new File(Environment.getExternalStorageDirectory()
					+ "/Notepad/" + name + ".png").exists()) {
				show404();
			}

			photoBitmap = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ "/Notepad/"
					+ name
					+ ".png");
			// Stored bodies carry a type prefix; splitting at the first "/" only keeps the rest,
			// so "GalleryText/a/b" shows "a/b".
			text.setText(extras.getString("body").split("/", 2)[1]);
			bgcolor = PreferenceManager.getDefaultSharedPreferences(this)
					.getString(name + "notecolor", "#FFFAEB");

			text.setBackgroundColor(Color.parseColor(PreferenceManager
					.getDefaultSharedPreferences(this).getString(
							name + "notecolor", "#FFFAEB")));
			date = extras.getString("date");
		} else {
			dateCalendar = extras.getString("dateCalendar");
			// A mutable copy is taken so that rotating or saving here does not depend on the
			// shared bitmap staying the same.
			photoBitmap = MainActivity.cambmp.copy(
					MainActivity.cambmp.getConfig(), true);
			imageChanged = true;
		}
		photo.setImageBitmap(photoBitmap);
		dh = DataBaseHelper.getHelper(this);
		checkAndCreateDirectory("/Notepad");
		turn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoBitmap != null) {
					imageChanged = true;
					// Each tap rotates the bitmap by another quarter turn and replaces it, so four
					// taps bring it back to its first orientation.
					photoBitmap = rotate(photoBitmap, 90);
					photo.setImageBitmap(photoBitmap);
				} else {
					show404();
				}
			}
		});
		showAds();
		// The broadcast goes out before this screen registers its own receiver, so older instances
		// close while this one stays open.
		if (getIntent().getExtras().getBoolean("fromNotif")) {
			Intent in1 = new Intent("KILL_ACTIVITY");
			sendBroadcast(in1);
		}

		registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));

	}

	/**
	 * Error dialog that only offers OK; it neither closes the screen nor clears any state.
	 */
	public void show404() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.error))
				.setMessage(getString(R.string.nocontent))
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
	}

	/**
	 * Writes photoBitmap to Notepad/<actions[0]>.png off the UI thread, with the progress dialog
	 * shown around it. It returns null on success and "err" on any failure, and onPostExecute
	 * turns that into finishing the screen or showing a toast.
	 */
	public class saveTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			showDialog(IDD_LOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... actions) {
			File file;
			OutputStream outStream;
			String filePath;
			String extension = ".png";
			try {
				filePath = Environment.getExternalStorageDirectory()
						+ "/Notepad";
				file = new File(filePath, actions[0] + extension);
				// Stops names that would leave the folder: a name such as "../x" resolves outside
				// Notepad, and the task then returns "err".
				if (!isInsideFolder(new File(filePath), file)) {
					return "err";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "err";
			}

			try {
				outStream = new FileOutputStream(file);
				// PNG is lossless, so the quality value 85 does not change the output.
				photoBitmap.compress(Bitmap.CompressFormat.PNG, 85, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				return "err";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A file that can't be written keeps the screen and its picture.
			if (result == null) finish();
			else Toast.makeText(GalleryTextActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			// LoadProgress is the instance built by onCreateDialog when onPreExecute called
			// showDialog.
			LoadProgress.dismiss();
		}
	}

	/**
	 * Shows at most one interstitial each time the "needShowAds" flag is set, and only for users
	 * who are not premium. The flag is cleared only after an ad has loaded and been shown, so a
	 * failed load keeps it for the next visit.
	 */
	public void showAds() {
		if (!AdsManager.getInstance().isPremium(this)) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					"needShowAds", false)) {
				final InterstitialAd mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd
						.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				AdRequest adRequest = new AdRequest.Builder().build();
				mInterstitialAd.loadAd(adRequest);
				final Context ctx = this;
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						mInterstitialAd.show();
						PreferenceManager.getDefaultSharedPreferences(ctx)
								.edit()
								.putBoolean("needShowAds", false)
								.commit();
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AdsManager.getInstance().isPremium(this)) {
			mAdView.setVisibility(View.GONE);
		} else {
			mAdView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator is added so a sibling folder with a longer name is not accepted: with base
	 * "/s/Notepad", the target "/s/NotepadX/a" fails the check and "/s/Notepad/a" passes.
	 */
	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base
				: base + File.separator);
	}

	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory() + ""
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	public static Bitmap rotate(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// A 90 degree turn swaps the sides, so a 400x300 bitmap comes back as 300x400; filtering
		// smooths the resampled pixels.
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Delete, password, shortcut and reminder items need a stored note name, so a new note
		// only gets Share and Background colour.
		if (!isnew) {
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete))
					.setShortcut('4', 'd');
		}
		if (!isnew) {
			if (!PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(name, false))
				menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
						.setShortcut('4', 'd');
		}
		if (!isnew) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					name, false))
				menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
						.setShortcut('4', 'd');
		}
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut(
				'6', 'm');
		if (!isnew) {
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut))
					.setShortcut('7', 'd');
		}
		if (!isnew) {
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind))
					.setShortcut('7', 'd');
		}
		menu.add(0, BGCOLOR_MENU_ID, 0, getString(R.string.bgcolor))
				.setShortcut('6', 'm');
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The password items are rebuilt each time the menu opens, so after setting or removing a
		// password the menu shows the other choice.
		menu.removeItem(PASS_MENU_ID);
		menu.removeItem(UNPASS_MENU_ID);
		if (!isnew) {
			if (!PreferenceManager.getDefaultSharedPreferences(this)
					.getBoolean(name, false))
				menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
						.setShortcut('4', 'd');
		}
		if (!isnew) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
					name, false))
				menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
						.setShortcut('4', 'd');
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case REMIND_MENU_ID:
			// A reminder is picked from a context menu attached to the caption field;
			// onContextItemSelected handles the choice.
			registerForContextMenu(text);
			openContextMenu(text);
			break;
		case BGCOLOR_MENU_ID:
			// Each of the nine buttons sets a fixed colour and closes the dialog. The colour
			// reaches storage only when the note is saved.
			final Dialog setcol = new Dialog(this);
			setcol.setContentView(R.layout.setcolor);
			setcol.setTitle(R.string.bgcolor);
			setcol.setCancelable(true);
			Button r1 = (Button) setcol.findViewById(R.id.button1);
			Button r2 = (Button) setcol.findViewById(R.id.button2);
			Button r3 = (Button) setcol.findViewById(R.id.button3);
			Button r4 = (Button) setcol.findViewById(R.id.button4);
			Button r5 = (Button) setcol.findViewById(R.id.button5);
			Button r6 = (Button) setcol.findViewById(R.id.button6);
			Button r7 = (Button) setcol.findViewById(R.id.button7);
			Button r8 = (Button) setcol.findViewById(R.id.button8);
			Button r9 = (Button) setcol.findViewById(R.id.button9);
			r1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#fcdd76";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();
				}
			});
			r2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#79a0c1";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();
				}
			});
			r3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#e6e6fa";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();

				}
			});
			r4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#baffe8";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();

				}
			});
			r5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#e5ff7c";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();

				}
			});
			r6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#f2ddc6";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();

				}
			});
			r7.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#f6b6ff";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();

				}
			});
			r8.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#ffbea2";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();

				}
			});
			r9.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bgcolor = "#abffc7";
					text.setBackgroundColor(Color.parseColor(bgcolor));
					setcol.dismiss();
				}
			});
			setcol.show();
			break;

		case PASS_MENU_ID:
			final Dialog sp = new Dialog(this);
			sp.setContentView(R.layout.code3);
			sp.setTitle(R.string.setpass);
			sp.setCancelable(false);
			final EditText e1 = (EditText) sp.findViewById(R.id.editText1);
			final EditText e2 = (EditText) sp.findViewById(R.id.editText2);
			Button ok = (Button) sp.findViewById(R.id.button1);
			ok.setOnClickListener(new View.OnClickListener() {
				// Both fields filled and equal: the flag and the password are stored. Both filled
				// but different: nothing happens, and the dialog cannot be cancelled, so it stays
				// open. Either field empty: the flag is cleared and the dialog closes.
				@Override
				public void onClick(View v) {
					if (e1.getText().toString().length() > 0
							&& e2.getText().toString().length() > 0) {
						if (e1.getText().toString()
								.equals(e2.getText().toString())) {
							PreferenceManager
									.getDefaultSharedPreferences(
											GalleryTextActivity.this).edit()
									.putBoolean(name, true).commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											GalleryTextActivity.this)
									.edit()
									.putString(name + "pass",
											e1.getText().toString()).commit();
							sp.dismiss();
						}
					} else {
						PreferenceManager
								.getDefaultSharedPreferences(
										GalleryTextActivity.this).edit()
								.putBoolean(name, false).commit();
						sp.dismiss();
					}

				}
			});
			sp.show();
			break;
		case UNPASS_MENU_ID:
			// Only the flag is cleared here; the stored password under name + "pass" is left as it
			// is.
			PreferenceManager.getDefaultSharedPreferences(GalleryTextActivity.this).edit().putBoolean(name, false).commit();
			break;
		case HOME_MENU_ID: {
			Intent intent = new Intent(GalleryTextActivity.this,
					MainActivity.class);
			startActivity(intent);
		}
			break;
		case DELETE_MENU_ID: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.remove));
			builder.setMessage(getString(R.string.areyousure));
			builder.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes the record and then every per-name preference and reminder.
							// The notification cancelled is the one whose id is name.hashCode().
							dh.removeObject(name);
							PreferenceManager
									.getDefaultSharedPreferences(
											GalleryTextActivity.this)
									.edit()
									.putBoolean(name + "_pinned", false)
									.commit();
							PreferenceManager.getDefaultSharedPreferences(
									GalleryTextActivity.this).edit()
									.putBoolean(name, false).commit();
							PreferenceManager
									.getDefaultSharedPreferences(
											GalleryTextActivity.this).edit()
									.putString(name + "pass", "").commit();
							dh.removeRemind(name);
							// MainActivity.update() refreshes the list before this screen
							// finishes.
							MainActivity.update();
							((NotificationManager) GalleryTextActivity.this
									.getSystemService(Context.NOTIFICATION_SERVICE))
									.cancel(name.hashCode());
							delMode = true;
							finish();
						}
					});
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
			break;
		case SHARE_MENU_ID:
			share();
			break;
		case MORE_MENU_ID:
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Power"));
			startActivity(intent);
			break;
		case SHORTCUT_MENU_ID: {
			// The extras copy what onCreate reads, so the shortcut reopens this note. The body
			// gets its "GalleryText/" prefix back so that the split in onCreate removes it again.
			Intent shortcutIntent = new Intent(GalleryTextActivity.this,
					GalleryTextActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body",
					"GalleryText/" + text.getText().toString());
			if (date == null) {
				shortcutIntent.putExtra("date", new SimpleDateFormat(
						"HH:mm:ss MM-dd-yyyy").format(new Date(System
						.currentTimeMillis())));
			} else {
				shortcutIntent.putExtra("date", date);
			}
			shortcutIntent.putExtra("color", num);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ShortcutManager shcMgr = null;
			// On API 25 the manager is fetched but not used, because only API 26 and above take
			// the pinning branch; API 25 falls through to the launcher broadcast.
			if (Build.VERSION.SDK_INT >= 25)
				shcMgr = getSystemService(ShortcutManager.class);
			if (Build.VERSION.SDK_INT >= 26) {
				if (shcMgr == null)
					return true;
				shortcutIntent.setAction(Intent.ACTION_MAIN);
				if (shcMgr.isRequestPinShortcutSupported()) {

					// The shortcut id is the hash of the name, so asking again for the same note
					// reuses the same id. Launchers that do not support pinning get nothing.
					ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(
							GalleryTextActivity.this,
							Integer.toString(name.hashCode()))
							.setShortLabel(name)
							.setLongLabel(name)
							.setIcon(
									Icon.createWithResource(
											GalleryTextActivity.this,
											R.drawable.icon64gallery))
							.setIntent(shortcutIntent).build();

					shcMgr.requestPinShortcut(pinShortcutInfo, null);
				}
			} else {
				// Legacy launcher shortcut for pre-O devices
				Intent shortcut = new Intent();
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				Parcelable iconResource = Intent.ShortcutIconResource
						.fromContext(
								GalleryTextActivity.this,
								getDrawable(GalleryTextActivity.this,
										"icon64gallery"));
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						iconResource);
				shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				sendBroadcast(shortcut);
			}

		}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.remind));
		menu.add(getString(R.string.r5m));
		menu.add(getString(R.string.r15m));
		menu.add(getString(R.string.r25m));
		menu.add(getString(R.string.r60m));
		menu.add(getString(R.string.rchoose));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items are matched by their visible titles, so the strings added in onCreateContextMenu
		// must match these exactly. A title that matches none returns false.
		if (item.getTitle().equals(getString(R.string.r5m))) {
			String t = text.getText().toString();
			// An empty caption is saved as one space, so the body after the prefix is never empty;
			// every save and reminder path here does the same.
			if (t.length() == 0) {
				t = " ";
			}
			ObjectModel rm1 = new ObjectModel();
			rm1.setBody("GalleryText/" + t);
			rm1.setColor(num);
			rm1.setName(name);
			rm1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
					.format(new Date(System.currentTimeMillis())));
			// The preset reminders fire 300000, 900000, 1500000 and 3600000 ms ahead, that is 5,
			// 15, 25 and 60 minutes.
			rm1.setWhen(System.currentTimeMillis() + 300000);
			dh.addRemind(rm1);
		} else if (item.getTitle().equals(getString(R.string.r15m))) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}
			ObjectModel rm1 = new ObjectModel();
			rm1.setBody("GalleryText/" + t);
			rm1.setColor(num);
			rm1.setName(name);
			rm1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
					.format(new Date(System.currentTimeMillis())));
			rm1.setWhen(System.currentTimeMillis() + 900000);
			dh.addRemind(rm1);
		} else if (item.getTitle().equals(getString(R.string.r25m))) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}
			ObjectModel rm1 = new ObjectModel();
			rm1.setBody("GalleryText/" + t);
			rm1.setColor(num);
			rm1.setName(name);
			rm1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
					.format(new Date(System.currentTimeMillis())));
			rm1.setWhen(System.currentTimeMillis() + 1500000);
			dh.addRemind(rm1);
		} else if (item.getTitle().equals(getString(R.string.r60m))) {
			String t = text.getText().toString();
			if (t.length() == 0) {
				t = " ";
			}
			ObjectModel rm1 = new ObjectModel();
			rm1.setBody("GalleryText/" + t);
			rm1.setColor(num);
			rm1.setName(name);
			rm1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
					.format(new Date(System.currentTimeMillis())));
			rm1.setWhen(System.currentTimeMillis() + 3600000);
			dh.addRemind(rm1);
		} else if (item.getTitle().equals(getString(R.string.rchoose))) {
			final Dialog settime = new Dialog(this);
			settime.setContentView(R.layout.settime);
			settime.setTitle(R.string.rchoose);
			settime.setCancelable(true);
			final DatePicker dp = (DatePicker) settime
					.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) settime
					.findViewById(R.id.timePicker1);
			tp.setIs24HourView(true);
			Button ok = (Button) settime.findViewById(R.id.button1);
			Button can = (Button) settime.findViewById(R.id.button2);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Only the date, hour and minute are set, so seconds and milliseconds are
					// those of the moment OK was pressed.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					calendar.set(Calendar.MONTH, dp.getMonth());
					calendar.set(Calendar.YEAR, dp.getYear());

					calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					calendar.set(Calendar.MINUTE, tp.getCurrentMinute());

					String t = text.getText().toString();
					if (t.length() == 0) {
						t = " ";
					}
					ObjectModel rm1 = new ObjectModel();
					rm1.setBody("GalleryText/" + t);
					rm1.setColor(num);
					rm1.setName(name);
					rm1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
							.format(new Date(System.currentTimeMillis())));
					rm1.setWhen(calendar.getTime().getTime());
					dh.addRemind(rm1);
					settime.dismiss();
				}
			});
			can.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settime.dismiss();
				}
			});
			settime.show();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Looks up a drawable id by resource name in this package; getIdentifier returns 0 when there
	 * is no such resource.
	 */
	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	/**
	 * Writes the picture to a fixed NotepadSharing.png, which each share overwrites, and passes it
	 * through the FileProvider authority with read permission granted to the receiving app. If the
	 * bitmap is null or the write fails, the exception is caught and the method returns before any
	 * intent is sent.
	 */
	public void share() {
		OutputStream outStream = null;
		Bitmap.CompressFormat format;
		String filePath;
		String extension = ".png";
		String mtype = "image/png";
		filePath = Environment.getExternalStorageDirectory() + ""
				+ "/Notepad";
		File file = new File(filePath, "NotepadSharing" + extension);
		try {
			format = Bitmap.CompressFormat.PNG;
			outStream = new FileOutputStream(file);
			photoBitmap.compress(format, 85, outStream);

			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			// Nothing to share when the picture can't be written.
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mtype);
		intent.putExtra(Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", file));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "Share Image"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Asks for a name before the first save. The suggested number is the gallery note count plus
	 * one for a new note, or num for an existing one, so with 3 notes stored a new note offers
	 * "GalleryText 4" and is saved with color 4.
	 */
	public void showSave() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.setname));
		LinearLayout lin_ll = new LinearLayout(this);
		lin_ll.setOrientation(LinearLayout.VERTICAL);
		final EditText tv = new EditText(this);
		lin_ll.addView(tv);
		builder.setView(lin_ll);
		int c = 0;
		if (isnew) {
			c = dh.getGalleryTextCount();
		} else {
			c = num - 1;
		}
		tv.setText("GalleryText " + (c + 1));
		final int count = c;
		builder.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						String t = text.getText().toString();
						if (t.length() == 0) {
							t = " ";
						}
						ObjectModel rm1 = new ObjectModel();
						rm1.setBody("GalleryText/" + t);
						rm1.setColor(count + 1);
						rm1.setName(tv.getText().toString());
						if (dateCalendar == null) {
							rm1.setDate(new SimpleDateFormat(
									"HH:mm:ss MM-dd-yyyy").format(new Date(
									System.currentTimeMillis())));
						} else {
							rm1.setDate(dateCalendar);
						}
						// The colour preference and the PNG both use the name typed here, which
						// can differ from the suggestion.
						dh.addObject(rm1);
						PreferenceManager
								.getDefaultSharedPreferences(
										GalleryTextActivity.this).edit()
								.putString(rm1.getName() + "notecolor", bgcolor)
								.commit();
						new saveTask().execute(rm1.getName());
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// Cancel closes the screen without storing anything.
						finish();
					}
				});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always used as the save action and consumed, so it never goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isnew) {
				String t = text.getText().toString();
				if (t.length() == 0) {
					t = " ";
				}
				ObjectModel rm1 = new ObjectModel();
				rm1.setBody("GalleryText/" + t);
				rm1.setColor(num);
				rm1.setName(name);
				SimpleDateFormat format = new SimpleDateFormat(
						"HH:mm:ss MM-dd-yyyy");
				// The saved date comes from dateCalendar first, then from the note's existing
				// date, then from the current time.
				if (dateCalendar == null) {
					if (date == null) {
						rm1.setDate(format.format(new Date(System
								.currentTimeMillis())));
					} else {
						rm1.setDate(date);
					}
				} else {
					rm1.setDate(dateCalendar);
				}
				dh.addObject(rm1);
				PreferenceManager
						.getDefaultSharedPreferences(GalleryTextActivity.this)
						.edit().putString(name + "notecolor", bgcolor)
						.commit();
				if (imageChanged) {
					// The PNG is rewritten only when the picture was rotated; otherwise the screen
					// closes as soon as the record and colour are stored.
					new saveTask().execute(name);
				} else {
					finish();
				}
			} else {
				showSave();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		// Activity manages dialogs created through showDialog and can reuse them, so LoadProgress
		// is set the first time this id is shown.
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

	@Override
	public void onStop() {
		super.onStop();
		// Refreshes the main list whenever this screen leaves view, after saves, deletes and plain
		// exits alike.
		MainActivity.update();
	}
}
