/*
 * Shows a full-screen drawing surface over a photo note, which is either a new photo copied from
 * MainActivity.cambmp or an existing Camera<num>.png read from the Notepad folder on external
 * storage. Touches on the inner MyView build Path objects, and each one is stored with its Paint
 * in the parallel lists paths and paints. The view, share(), showSave() and saveTask each replay
 * those lists over a background to render the picture. A bottom toolbar and the options menu
 * change the shared color, stroke, intens and erase fields, which generatePaint copies into each
 * new stroke's Paint. Back saves the note, through a naming dialog for new photos and a background
 * task for existing ones.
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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.cyroza.notepad.models.ObjectModel;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * colorChanged from ColorPickerDialog changes only the current paint, while the toolbar and menu
 * pick colors through AmbilWarnaDialog.
 */
public class CameraActivity extends GraphicsActivity implements
		ColorPickerDialog.OnColorChangedListener {
	/**
	 * Item ids are offsets from Menu.FIRST, and each case in onOptionsItemSelected matches one of
	 * them, so the values must stay distinct.
	 */
	private static final int COLOR_MENU_ID = Menu.FIRST;

	private static final int EMBOSS_MENU_ID = Menu.FIRST + 1;
	private static final int ERASE_MENU_ID = Menu.FIRST + 3;
	private static final int BLUR_MENU_ID = Menu.FIRST + 2;
	private static final int DELETE_MENU_ID = Menu.FIRST + 4;
	private static final int STROKE_MENU_ID = Menu.FIRST + 5;
	private static final int MORE_MENU_ID = Menu.FIRST + 6;
	private static final int BACK_MENU_ID = Menu.FIRST + 7;
	private static final int SHARE_MENU_ID = Menu.FIRST + 8;
	private static final int SHORTCUT_MENU_ID = Menu.FIRST + 9;
	private static final int HOME_MENU_ID = Menu.FIRST + 10;
	private static final int REMIND_MENU_ID = Menu.FIRST + 11;
	private static final int PASS_MENU_ID = Menu.FIRST + 12;
	private static final int UNPASS_MENU_ID = Menu.FIRST + 13;

	/**
	 * Created by onCreateDialog the first time saveTask calls showDialog(IDD_LOAD_PROGRESS), and
	 * dismissed in saveTask.onPostExecute.
	 */
	ProgressDialog LoadProgress;
	private static final int IDD_LOAD_PROGRESS = 1;
	/**
	 * Set only for new photos: the camera image scaled to fit the screen. onDraw and showSave draw
	 * it, and the rotate button replaces it with a turned copy.
	 */
	Bitmap photoBitmap;
	private Paint mPaint;
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	Button clear;
	/**
	 * Pen color as ARGB, opaque red at start. While erase is on it keeps the pen color so
	 * eraseMode can restore it.
	 */
	int color = 0xFFFF0000;
	/**
	 * When true, generatePaint gives new strokes a white color instead of color.
	 */
	boolean erase = false;
	/**
	 * Read from the "new" extra. True means new-photo mode (photoBitmap, showSave on Back). False
	 * means edit mode (bmp and bg from the file, saveTask on Back, and the extra menu items).
	 */
	boolean isnew = false;
	/**
	 * bmp is the decoded file as a mutable copy that becomes MyView's mBitmap. bg is a second copy
	 * that share and saveTask use as the background under the strokes.
	 */
	Bitmap bmp, bg;
	DataBaseHelper dh;
	MyView mv;
	boolean delMode = false;
	private String dateCalendar;
	String name;
	/**
	 * Taken from the "color" extra. It is the number in the file name Camera<num>.png and also the
	 * color field of the saved record, the reminders and the shortcut.
	 */
	int num;
	String date;
	/**
	 * Stroke width in pixels for the next stroke. setStroke sets it from a SeekBar with the
	 * default range 0 to 100.
	 */
	int stroke = 12;
	/**
	 * Opacity setting from 0 to 100, applied as alpha intens * 2. For example, 100 gives alpha 200
	 * of 255 and 50 gives 100.
	 */
	int intens = 100;
	int count = 0;

	/**
	 * Parallel lists: paints.get(i) draws paths.get(i). touch_up appends to both and backAction
	 * removes the last of both, so their sizes stay equal.
	 */
	private final ArrayList<Path> paths = new ArrayList<Path>();
	private final ArrayList<Paint> paints = new ArrayList<Paint>();
	/**
	 * Set on the first touch. saveTask skips rewriting the PNG while it is false.
	 */
	boolean imageChanged = false;

	/**
	 * Closes this activity on a "KILL_ACTIVITY" broadcast. onCreate sends that broadcast when
	 * opened from a notification, and registers this receiver only afterwards.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			CameraActivity.this.finish();
		}
	};

	/**
	 * Every key below is read from the extras returned by DataBaseHelper.withStoredNote, not from
	 * the raw intent.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());
		isnew = extras.getBoolean("new");
		// For an existing note, a missing file shows a dialog that can't be cancelled and whose OK
		// closes the activity. The return skips the rest of setup, so mv, mPaint and the receiver
		// are never created.
		if (!isnew) {
			num = extras.getInt("color");
			if (!new File(Environment.getExternalStorageDirectory()
					+ "/Notepad/" + "Camera" + num + ".png").exists()) {
				AlertDialog.Builder ald = new AlertDialog.Builder(this);
				ald.setTitle(getString(R.string.error));
				ald.setMessage(getString(R.string.nocontent));

				ald.setCancelable(false);
				ald.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CameraActivity.this.finish();
							}
						});

				ald.show();
				return;

			}
			// The decoded bitmap is copied as mutable ARGB_8888 because onSizeChanged wraps
			// mBitmap in a Canvas, and a Canvas needs a mutable bitmap.
			bmp = BitmapFactory.decodeFile(
					Environment.getExternalStorageDirectory() + "/Notepad/"
							+ "Camera" + num + ".png").copy(
					Bitmap.Config.ARGB_8888, true);
			// Kept apart from bmp because touch_up draws every finished stroke into bmp through
			// mCanvas.
			bg = bmp.copy(bmp.getConfig(), true);
			mv = new MyView(this, bmp);
			name = extras.getString("name");
			date = extras.getString("date");

		} else {
			// A new note keeps only the optional calendar date. MyView without a bitmap allocates
			// a blank one of its own size in onSizeChanged.
			dateCalendar = extras.getString("dateCalendar");
			mv = new MyView(this);

		}

		// The layout is built in code: a white RelativeLayout holds the drawing view, a rotate
		// button in the top right corner and a centred row of tool buttons along the bottom.
		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(mv);

		rl.setBackgroundColor(0xffffffff);
		Resources r = getResources();

		Button turn = new Button(this);
		// applyDimension turns dp into pixels. For example, 50 dp on a display with density 2.0
		// gives 100 px.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								r.getDisplayMetrics()));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlp.setMargins(
				0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, r.getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, r.getDisplayMetrics()), 0);
		turn.setLayoutParams(rlp);
		turn.setBackgroundResource(R.drawable.turn);

		// Each tap replaces photoBitmap with a copy turned 90 degrees. Strokes already in paths
		// are not turned with it.
		turn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoBitmap = rotate(photoBitmap, 90);
				mv.invalidate();
			}
		});

		// Hidden for existing notes, which draw their file background rather than photoBitmap.
		if (!isnew) {
			turn.setVisibility(View.GONE);
		}

		Button attach = new Button(this);
		rlp = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								r.getDisplayMetrics()));
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		attach.setLayoutParams(rlp);
		attach.setBackgroundResource(R.drawable.color);

		// setColor also sets alpha from the picked color, so the OK handler applies intens * 2
		// again. Picking a color also leaves erase mode and shows the pencil icon.
		attach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AmbilWarnaDialog dialog = new AmbilWarnaDialog(
						CameraActivity.this, color,
						new AmbilWarnaDialog.OnAmbilWarnaListener() {
							public void onOk(AmbilWarnaDialog dialog, int color2) {
								color = color2;
								mPaint.setColor(color);
								mPaint.setAlpha(intens * 2);
								erase = false;
								clear.setBackgroundResource(R.drawable.pencil);
							}

							public void onCancel(AmbilWarnaDialog dialog) {
							}
						});
				dialog.show();

			}
		});

		Button intensity = new Button(this);
		intensity.setLayoutParams(rlp);
		intensity.setBackgroundResource(R.drawable.opacity);

		intensity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setIntens();
			}
		});

		Button stroke = new Button(this);
		stroke.setLayoutParams(rlp);
		stroke.setBackgroundResource(R.drawable.stroke);

		stroke.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setStroke();
			}

		});

		Button undo = new Button(this);
		undo.setLayoutParams(rlp);
		undo.setBackgroundResource(R.drawable.undo);

		// The size check is needed because backAction removes the last element without checking,
		// and would throw on empty lists.
		undo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (paths.size() > 0) {
					mv.backAction();
					mv.invalidate();
				}
			}
		});

		RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						50, r.getDisplayMetrics()), (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								r.getDisplayMetrics()));
		rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp2.setMargins(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						20, r.getDisplayMetrics()), 0, 0, 0);

		clear = new Button(this);
		clear.setLayoutParams(rlp);
		clear.setBackgroundResource(R.drawable.pencil);

		// Toggles between pen and eraser. The button's icon shows the current tool.
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mv.eraseMode();
			}
		});
		// Bottom row, from left to right: eraser/pencil, color, stroke, intensity, undo. It is
		// centred with a 10 dp bottom margin.
		LinearLayout ll = new LinearLayout(this);

		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		llp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.setMargins(0, 0, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						10, r.getDisplayMetrics()));

		ll.setGravity(Gravity.CENTER);

		ll.setLayoutParams(llp);

		ll.addView(clear);
		ll.addView(attach);

		ll.addView(stroke);
		ll.addView(intensity);
		ll.addView(undo);

		rl.addView(ll);

		rl.addView(turn);

		setContentView(rl);

		// The smaller of the two ratios is used so the whole photo fits. For example, a 4000x3000
		// photo on a 1080x1920 display gives scaleWidth 0.27 and scaleHeight 0.64, so it is scaled
		// by 0.27 to 1080x810.
		if (isnew) {
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			Bitmap bmp = MainActivity.cambmp.copy(MainActivity.cambmp
					.getConfig(), true);
			float scaleWidth = ((float) display.getWidth()) / bmp.getWidth();
			float scaleHeight = ((float) display.getHeight()) / bmp.getHeight();
			float scale = scaleWidth;
			// try to fit bitmap in screen
			if (scaleWidth > scaleHeight) {
				scale = scaleHeight;
			}
			// photoBitmap is assigned here, before the view's first onDraw, which runs only after
			// onCreate returns.
			photoBitmap = Bitmap.createScaledBitmap(bmp,
					(int) (bmp.getWidth() * scale),
					(int) (bmp.getHeight() * scale), true);

			imageChanged = true;
		}

		dh = DataBaseHelper.getHelper(CameraActivity.this);
		checkAndCreateDirectory("/Notepad");

		// mPaint is the paint of the stroke in progress. touch_up moves it into paints and
		// replaces it, so menu changes to it reach the current or next stroke. The first stroke
		// starts at alpha 255, and later strokes get intens * 2 from generatePaint.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFFFF0000);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(12);

		mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

		// A blur of radius 8 that BLUR_MENU_ID switches on and off in mPaint.
		mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		showAds();

		// Reads the intent's own extras, not the merged bundle used above.
		if (this.getIntent().getExtras().getBoolean("fromNotif")) {
			sendBroadcast(new Intent("KILL_ACTIVITY"));

		}
		registerReceiver(broadcastReceiver,
				new IntentFilter("KILL_ACTIVITY"));

	}

	/**
	 * Does nothing for premium users. Otherwise, when the "needShowAds" preference is true, it
	 * loads an interstitial, shows it once loaded and clears the flag with a synchronous commit,
	 * so one setting of the flag gives one ad.
	 */
	public void showAds() {

		if (!AdsManager.getInstance().isPremium(this)) {
			final Context ctx = this;
			boolean needShowAds = PreferenceManager.getDefaultSharedPreferences(
					this).getBoolean("needShowAds", false);
			if (needShowAds) {
				final InterstitialAd interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				interstitialAd.loadAd(new AdRequest.Builder().build());
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						interstitialAd.show();
						PreferenceManager.getDefaultSharedPreferences(ctx)
								.edit().putBoolean("needShowAds", false)
								.commit();
					}

				});
			}
		}
	}

	@Override
	public void colorChanged(int color) {
		mPaint.setColor(color);
	}

	/**
	 * Each frame, the view draws the background, then every committed stroke from paths and
	 * paints, then the path in progress. mBitmap is the offscreen target that touch_up draws into,
	 * and its size sets the size of the shared and saved images.
	 */
	public class MyView extends View {

		private static final float MINP = 0.25f;
		private static final float MAXP = 0.75f;

		private Bitmap mBitmap;
		private Canvas mCanvas;
		private Path mPath;
		private final Paint mBitmapPaint;
		private Bitmap background;
		/**
		 * Shadows the activity's isnew. True means no file bitmap, so onSizeChanged allocates a
		 * blank one and onDraw draws photoBitmap.
		 */
		boolean isnew = true;
		boolean drawed = false;

		public MyView(Context c) {
			super(c);

			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		}

		public MyView(Context context, Bitmap bmp) {
			super(context);
			mBitmap = bmp;
			background = mBitmap.copy(mBitmap.getConfig(), true);
			mPath = new Path();
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);

			isnew = false;
		}
		/**
		 * Entering erase mode saves mPaint's color into color and sets opaque white. Leaving it
		 * restores color. setColor resets alpha to 255 both ways, so intens * 2 applies again only
		 * from the next generatePaint.
		 */
		public void eraseMode(){


		if (!erase) {
			clear
					.setBackgroundResource(R.drawable.lastik);
			color = mPaint.getColor();
			mPaint.setColor(0xFFFFFFFF);
			erase = true;

		} else {
			clear
					.setBackgroundResource(R.drawable.pencil);
			erase = false;
			mPaint.setColor(color);
		}
		}
		/**
		 * Builds a new Paint for the next stroke from color or white, stroke and intens, so stored
		 * paints don't change afterwards. It also syncs the eraser icon. A mask filter set on
		 * mPaint is not copied, so the blur lasts for the current stroke only.
		 */
		public Paint generatePaint() {
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setDither(true);
			if (erase) {
				clear.setBackgroundResource(R.drawable.lastik);
				p.setColor(0xFFFFFFFF);

			} else {
				clear.setBackgroundResource(R.drawable.pencil);
				p.setColor(color);
			}

			p.setStyle(Paint.Style.STROKE);
			p.setStrokeJoin(Paint.Join.ROUND);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(stroke);
			// For example, intens 75 gives alpha 150.
			p.setAlpha((int) (intens * 2));
			return p;
		}

		/**
		 * Only a new view allocates a bitmap of the view's size. An existing note keeps the file
		 * bitmap whatever the view size. The Canvas is rebuilt on each size change, while strokes
		 * already made remain in paths.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (isnew)
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
		}

		/**
		 * Everything is drawn at (0,0) without scaling. The background comes first so the strokes
		 * sit on top, and mPath last is the stroke still being drawn. mBitmap's pixels are not
		 * drawn here, because the strokes are replayed from the lists.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			if (!isnew)
				canvas.drawBitmap(background, 0, 0, null);
			else {
				Paint backPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
				canvas.drawBitmap(photoBitmap, 0, 0, backPaint);
			}

			for (int i = 0; i < paths.size(); i++) {
				canvas.drawPath(paths.get(i), paints.get(i));
			}

			canvas.drawPath(mPath, mPaint);
		}

		/**
		 * Returns a new bitmap with bmp1's size and config, with bmp2 drawn over bmp1 at the top
		 * left corner.
		 */
		private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
			Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(),
					bmp1.getHeight(), bmp1.getConfig());
			Canvas canvas = new Canvas(bmOverlay);
			canvas.drawBitmap(bmp1, new Matrix(), null);
			canvas.drawBitmap(bmp2, new Matrix(), null);
			return bmOverlay;
		}

		/**
		 * The stroke also stays in mBitmap's pixels. onDraw, share, showSave and saveTask read
		 * only mBitmap's size, so it vanishes from every render.
		 */
		public void backAction() {
			paths.remove(paths.size() - 1);
			paints.remove(paints.size() - 1);
		}

		/**
		 * Last accepted touch point, the start of the next curve segment.
		 */
		private float mX, mY;
		/**
		 * A move is accepted only when it goes at least 4 px on some axis.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void touch_start(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		/**
		 * Each accepted move adds a quadratic curve that uses the previous point as control point
		 * and ends at the midpoint, which smooths the line. For example, from (10,10) a move to
		 * (20,10) adds quadTo(10,10,15,10) and sets mX to 20, and a later move to (22,11) is
		 * ignored (dx 2, dy 1).
		 */
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		/**
		 * The path and its paint are handed over to the lists. A new Path and a new Paint follow,
		 * so later changes don't alter the committed stroke.
		 */
		private void touch_up() {
			mPath.lineTo(mX, mY);
			// commit the path to our offscreen
			mCanvas.drawPath(mPath, mPaint);
			paths.add(mPath);

			paints.add(mPaint);
			mPaint = generatePaint();

			// kill this so we don't double draw
			mPath = new Path();
		}

		/**
		 * Returns true for every event so the view keeps getting the move and up events after the
		 * down. Actions other than these three, such as a second finger, match no case and do
		 * nothing.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				imageChanged = true;
				touch_start(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touch_up();
				invalidate();
				break;
			}
			return true;
		}

		public Bitmap getBmp() {
			return mBitmap;
		}

	}

	/**
	 * mkdirs also creates any missing parent folders.
	 */
	public void checkAndCreateDirectory(String dirName) {
		File new_dir = new File(Environment.getExternalStorageDirectory()
				+ dirName);
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}

	/**
	 * The note-only items appear when isnew is false, and the password item shown depends on the
	 * boolean preference keyed by the note's name.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, COLOR_MENU_ID, 0, getString(R.string.color)).setShortcut(
				'1', 'c');

		menu.add(0, EMBOSS_MENU_ID, 0, getString(R.string.dep)).setShortcut(
				'4', 's');
		menu.add(0, ERASE_MENU_ID, 0, getString(R.string.erase))
				.setShortcut('2', 'z');
		menu.add(0, STROKE_MENU_ID, 0, getString(R.string.stroke)).setShortcut(
				'3', 'z');

		// isnew is tested first because name is null for new notes, so preferences are never read
		// with a null key.
		if (!isnew)
			menu.add(0, DELETE_MENU_ID, 0, getString(R.string.delete))
					.setShortcut('4', 'd');
		if (!isnew)
			menu.add(0, REMIND_MENU_ID, 0, getString(R.string.remind))
					.setShortcut('4', 'd');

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
		menu.add(0, SHARE_MENU_ID, 0, getString(R.string.share)).setShortcut(
				'6', 'm');
		if (!isnew)
			menu.add(0, SHORTCUT_MENU_ID, 0, getString(R.string.shortcut))
					.setShortcut('7', 'd');

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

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

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection clears the transfer mode and makes mPaint opaque. The color and
		// intensity handlers apply intens * 2 again.
		mPaint.setXfermode(null);
		mPaint.setAlpha(0xFF);

		switch (item.getItemId()) {
		case COLOR_MENU_ID:
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color,
					new AmbilWarnaDialog.OnAmbilWarnaListener() {
						public void onOk(AmbilWarnaDialog dialog, int color2) {
							color = color2;
							mPaint.setColor(color);

							mPaint.setAlpha(intens * 2);
							erase = false;
							clear
									.setBackgroundResource(R.drawable.pencil);
						}

						public void onCancel(AmbilWarnaDialog dialog) {
						}
					});
			dialog.show();

			return true;
		case EMBOSS_MENU_ID:
			setIntens();
			return true;
		case BLUR_MENU_ID:
			mPaint.setColor(color);
			// The filter is compared by identity, so a second selection removes the blur.
			if (mPaint.getMaskFilter() != mBlur) {
				mPaint.setMaskFilter(mBlur);
			} else {
				mPaint.setMaskFilter(null);
			}
			return true;
		case ERASE_MENU_ID:
			mv.eraseMode();
			return true;
		case MORE_MENU_ID:
			Intent implicit = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Example+Developer"));
			startActivity(implicit);
			return true;
		case STROKE_MENU_ID:
			setStroke();
			return true;
		case DELETE_MENU_ID:
			// Yes removes the record and clears the pinned flag, password flag, password and
			// reminder keyed by name. It then refreshes the main list, cancels the notification
			// whose id is name.hashCode() and closes. No does nothing.
			AlertDialog.Builder ald = new AlertDialog.Builder(this);
			ald.setTitle(getString(R.string.remove));
			ald.setMessage(getString(R.string.areyousure));
			ald.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {

						}
					});

			ald.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {

							dh.removeObject(name);
							PreferenceManager
									.getDefaultSharedPreferences(
											CameraActivity.this).edit()
									.putBoolean(name + "_pinned", false)
									.commit();
							PreferenceManager.getDefaultSharedPreferences(
									CameraActivity.this).edit()
									.putBoolean(name, false).commit();
							PreferenceManager.getDefaultSharedPreferences(
									CameraActivity.this).edit()
									.putString(name + "pass", "").commit();
							dh.removeRemind(name);
							MainActivity.update();
							NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.cancel(name.hashCode());

							delMode = true;
							finish();

						}
					});

			ald.setCancelable(true);
			ald.create().show();

			return true;
		case SHARE_MENU_ID:
			share();
			return true;

		case BACK_MENU_ID:
			return true;

		case SHORTCUT_MENU_ID: {

			// The shortcut carries the same extras onCreate reads for an existing note, and the
			// date falls back to the current time. API 26 and above ask ShortcutManager to pin a
			// shortcut with id name.hashCode(). Lower levels send the launcher's INSTALL_SHORTCUT
			// broadcast.
			final Intent shortcutIntent = new Intent(this, CameraActivity.class);
			shortcutIntent.putExtra("new", false);
			shortcutIntent.putExtra("name", name);
			shortcutIntent.putExtra("body", "Camera");
			if (date == null) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"HH:mm:ss MM-dd-yyyy");
				String tmpDate = sdf
						.format(new Date(System.currentTimeMillis()));
				shortcutIntent.putExtra("date", tmpDate);
			} else
				shortcutIntent.putExtra("date", date);

			shortcutIntent.putExtra("color", num);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (android.os.Build.VERSION.SDK_INT >= 25) {
				final ShortcutManager shortcutManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
						? getSystemService(ShortcutManager.class) : null;

				if (android.os.Build.VERSION.SDK_INT >= 26) {
					if (shortcutManager != null) {
						shortcutIntent.setAction(Intent.ACTION_MAIN);
						if (shortcutManager.isRequestPinShortcutSupported()) {
							final ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(this, Integer.toString(name.hashCode()))
									.setShortLabel(name).setLongLabel(name)
									.setIcon(Icon.createWithResource(this, R.drawable.icon64photo))
									.setIntent(shortcutIntent).build();
							shortcutManager.requestPinShortcut(pinShortcutInfo,
									null);
						} 
					}
				} else {
							final Intent addIntent = new Intent();
							addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
									shortcutIntent);
							addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
							final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
									.fromContext(
											this,
											getDrawable(this,
													"icon64photo"));
							addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
									iconResource);
							addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
							sendBroadcast(addIntent);
				}

			} else {
				final Intent addIntent = new Intent();
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				final Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
						.fromContext(this,
								getDrawable(this, "icon64photo"));
				addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						iconResource);
				addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
				sendBroadcast(addIntent);
			}

			return true;
		}
		case HOME_MENU_ID: {

			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);

			return true;
		}
		
		case PASS_MENU_ID: {

			// If both fields are filled and equal, the flag and password are stored and the dialog
			// closes. If both are filled but differ, the dialog stays open. If either field is
			// empty, the flag is cleared and the dialog closes. For example, "12" and "13" keeps
			// it open, and an empty first field closes it with no password.
			final Dialog  timeDialog = new Dialog(CameraActivity.this);
			timeDialog.setContentView(R.layout.code3);

			timeDialog.setTitle(R.string.setpass);

			timeDialog.setCancelable(false);

			final EditText value = (EditText) timeDialog
					.findViewById(R.id.editText1);
			final EditText value2 = (EditText) timeDialog
					.findViewById(R.id.editText2);

			Button okButton = (Button) timeDialog.findViewById(R.id.button1);

			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (value.getText().toString().length() > 0
							&& value2.getText().toString().length() > 0
							) {
						if (
								value.getText().toString().equals(
										value2.getText().toString())) {

							PreferenceManager.getDefaultSharedPreferences(
									CameraActivity.this).edit()
									.putBoolean(name, true).commit();
							PreferenceManager.getDefaultSharedPreferences(
									CameraActivity.this).edit()
									.putString(name + "pass",
											value.getText().toString())
									.commit();
							timeDialog.dismiss();
							

						}
					} else {
						PreferenceManager.getDefaultSharedPreferences(
								CameraActivity.this).edit()
								.putBoolean(name, false).commit();
						timeDialog.dismiss();
					}
				}

			});

			timeDialog.show();
			return true;
		}
		case UNPASS_MENU_ID: {

			// Only the flag is cleared. The name + "pass" entry is left as it is.
			PreferenceManager.getDefaultSharedPreferences(
					CameraActivity.this).edit().putBoolean(name, false)
					.commit();

			return true;
		}
		case REMIND_MENU_ID: {
			// Registering mv first lets openContextMenu show the reminder choices built in
			// onCreateContextMenu.
			registerForContextMenu(mv);
			openContextMenu(mv);
			return true;
		}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Looks up a drawable id by name at run time. getIdentifier returns 0 when no such resource
	 * exists.
	 */
	public static int getDrawable(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	
	/**
	 * Renders a white fill, the background (photoBitmap for a new photo, bg otherwise) and all
	 * committed strokes into a bitmap the size of mBitmap. It writes that to NotepadSharing.png,
	 * overwriting it each time, and offers it through a chooser. The stroke in progress is left
	 * out, and PNG ignores the quality value 85.
	 */
	public void share(){
		
		String fullPath = Environment.getExternalStorageDirectory() +"/Notepad";
		File sdImageMainDirectory = new File(fullPath, "NotepadSharing"
				+ ".png");
		OutputStream fOut = null;

		try {
			fOut = new FileOutputStream(sdImageMainDirectory);
			
			// For a new photo mBitmap has the view's size, so any area beyond the scaled photo
			// stays white.
			Bitmap tmpbmp = Bitmap.createBitmap(mv.mBitmap.getWidth(), mv.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tmpbmp);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(isnew ? photoBitmap : bg, 0, 0, null);
			
			for (int i = 0; i < paths.size(); i++) {
				canvas.drawPath(paths.get(i), paints.get(i));
			}
			
			tmpbmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			
			fOut.flush();
			fOut.close();
			
		} catch (Exception e) {
			// Nothing to share when the picture can't be written.
			Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/png");

		// The authority string has to match a FileProvider declared for the app, and the read
		// grant lets the receiving app open the content URI.
		emailIntent.putExtra(Intent.EXTRA_STREAM,
				FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", sdImageMainDirectory));
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(emailIntent, "Share Image"));
		
	}

	/**
	 * Rotation by 90 degrees swaps width and height. For example, 1080x810 becomes 810x1080.
	 */
	public static Bitmap rotate(Bitmap bitmap, float degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
				.getHeight(), matrix, true);
		return bitmap;
	}

	/**
	 * The SeekBar uses its default range 0 to 100 and starts at intens. Save stores the value and
	 * sets mPaint's alpha to twice it, and Cancel changes nothing.
	 */
	public void setIntens() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.setdep));

		LinearLayout ll = new LinearLayout(this);

		ll.setOrientation(LinearLayout.VERTICAL);

		final SeekBar seek = new SeekBar(this);

		seek.setProgress(intens);

		ll.addView(seek);

		dialog.setView(ll);

		dialog.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						intens = seek.getProgress();
						mPaint.setAlpha(intens * 2);
					}
				});

		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	/**
	 * onContextItemSelected matches these items by title, so the five strings must differ.
	 */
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

		// Each preset stores a reminder with body "Camera", color num, the note name, creation
		// date now and a due time of now plus N minutes. For example, 15 minutes adds 900000 ms.
		if (item.getTitle().equals(getString(R.string.r5m))) {

			ObjectModel model = new ObjectModel();

			model.setBody("Camera");
			model.setColor(num);

			model.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			String tmpDate = sdf.format(new Date(System.currentTimeMillis()));
			model.setDate(tmpDate);

			model.setWhen(System.currentTimeMillis() + 5 * 60 * 1000);

			dh.addRemind(model);

		} else if (item.getTitle().equals(getString(R.string.r15m))) {
			ObjectModel model = new ObjectModel();

			model.setBody("Camera");
			model.setColor(num);

			model.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			String tmpDate = sdf.format(new Date(System.currentTimeMillis()));
			model.setDate(tmpDate);

			model.setWhen(System.currentTimeMillis() + 15 * 60 * 1000);

			dh.addRemind(model);

		} else if (item.getTitle().equals(getString(R.string.r25m))) {
			ObjectModel model = new ObjectModel();

			model.setBody("Camera");
			model.setColor(num);

			model.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			String tmpDate = sdf.format(new Date(System.currentTimeMillis()));
			model.setDate(tmpDate);

			model.setWhen(System.currentTimeMillis() + 25 * 60 * 1000);

			dh.addRemind(model);

		} else if (item.getTitle().equals(getString(R.string.r60m))) {
			ObjectModel model = new ObjectModel();

			model.setBody("Camera");
			model.setColor(num);

			model.setName(name);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
			String tmpDate = sdf.format(new Date(System.currentTimeMillis()));
			model.setDate(tmpDate);

			model.setWhen(System.currentTimeMillis() + 60 * 60 * 1000);

			dh.addRemind(model);

		} else if (item.getTitle().equals(getString(R.string.rchoose))) {

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.settime);

			dialog.setTitle(R.string.rchoose);

			dialog.setCancelable(true);

			final DatePicker dp = (DatePicker) dialog
					.findViewById(R.id.datePicker1);
			final TimePicker tp = (TimePicker) dialog
					.findViewById(R.id.timePicker1);

			tp.setIs24HourView(true);

			Button okButton = (Button) dialog.findViewById(R.id.button1);
			Button cancelButton = (Button) dialog.findViewById(R.id.button2);

			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Calendar starts at the current local time, and only date, hour and minute
					// are replaced, so seconds and milliseconds stay at now's. DatePicker months
					// start at 0, the same as Calendar's.
					Calendar cal = Calendar.getInstance();

					cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
					cal.set(Calendar.MONTH, dp.getMonth());
					cal.set(Calendar.YEAR, dp.getYear());

					cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
					cal.set(Calendar.MINUTE, tp.getCurrentMinute());

					ObjectModel model = new ObjectModel();

					model.setBody("Camera");
					model.setColor(num);

					model.setName(name);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm:ss MM-dd-yyyy");
					String tmpDate = sdf.format(new Date(System
							.currentTimeMillis()));
					model.setDate(tmpDate);

					model.setWhen(cal.getTime().getTime());

					dh.addRemind(model);

					dialog.dismiss();

				}

			});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}

			});

			dialog.show();
		} else
			return false;

		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * The SeekBar uses its default range 0 to 100 and starts at stroke. Save sets the width of the
	 * field and of mPaint, and a width of 0 draws hairlines.
	 */
	public void setStroke() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.setstroke));

		LinearLayout ll = new LinearLayout(this);

		ll.setOrientation(LinearLayout.VERTICAL);

		final SeekBar seek = new SeekBar(this);

		seek.setProgress(stroke);

		ll.addView(seek);

		dialog.setView(ll);

		dialog.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						stroke = seek.getProgress();
						mPaint.setStrokeWidth(seek.getProgress());
					}
				});

		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

	public void showSave() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.setname));

		LinearLayout ll = new LinearLayout(this);

		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText edit = new EditText(this);

		ll.addView(edit);

		dialog.setView(ll);
		final int count;

		// The same number N is the suggested name "Camera N", the file Camera<N>.png and the
		// record's color. For example, if freeNumber returns 4, count is 3 and all three use 4.
		if (isnew)
			count = DataBaseHelper.freeNumber("Camera", dh.getCameraCount() + 1) - 1;
		else
			count = num - 1;
		edit.setText("Camera" + " " + (count + 1));
		final int count2 = count;
		dialog.setPositiveButton(getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						ObjectModel model = new ObjectModel();

						model.setBody("Camera");
						model.setColor(count2 + 1);

						model.setName(edit.getText().toString());

						if (dateCalendar == null) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"HH:mm:ss MM-dd-yyyy");
							String tmpDate = sdf.format(new Date(System
									.currentTimeMillis()));
							model.setDate(tmpDate);
						} else
							model.setDate(dateCalendar);

						String fullPath = Environment.getExternalStorageDirectory() +"/Notepad";
						File sdImageMainDirectory = new File(fullPath, "Camera" + (count2 + 1)
								+ ".png");
						OutputStream fOut = null;

						try {
							fOut = new FileOutputStream(sdImageMainDirectory);
							// Only photoBitmap and the strokes are drawn, with no fill, so any
							// area outside the photo is transparent. onKeyDown calls showSave only
							// for new photos, where photoBitmap is set.
							Bitmap tmpbmp = Bitmap.createBitmap(mv.mBitmap.getWidth(), mv.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(tmpbmp);
							Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
							canvas.drawBitmap(photoBitmap,0,0,paint);
							
							for (int i = 0; i < paths.size(); i++) {
								canvas.drawPath(paths.get(i), paints.get(i));
							}
							
							
							tmpbmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
							
							fOut.flush();
							fOut.close();
							
						} catch (Exception e) {
							// Nothing is stored, and the photo stays on the screen, when its file
							// can't be written.
							e.printStackTrace();
							Toast.makeText(CameraActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
							return;
						}
						// The record is added only after the file is written, so a write failure
						// stores nothing.
						dh.addObject(model);
						finish();
					}
				});

		dialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the activity without saving the photo.
						finish();
					}
				});
		dialog.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves instead of closing. The activity closes only through the finish() calls in
		// showSave or saveTask.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!isnew) {
				new saveTask().execute();

			} else
				showSave();

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Managed dialog: it is built on the first showDialog with this id and reused after that.
		case IDD_LOAD_PROGRESS:
			LoadProgress = new ProgressDialog(this);
			LoadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			LoadProgress.setTitle(getString(R.string.saving));
			LoadProgress.setMessage(getString(R.string.savingimg));
			LoadProgress.setCancelable(false);
			return LoadProgress;
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A note whose file is missing closes before the receiver is registered.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Refreshes the main list each time this activity leaves the screen.
		MainActivity.update();
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, and doInBackground writes the
	 * record and then the PNG. It returns null on success and "err" on failure, and onPostExecute
	 * acts on that result.
	 */
	public class saveTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			showDialog(IDD_LOAD_PROGRESS);
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				{

					// The record is written on every save. Its date comes from dateCalendar,
					// otherwise from the note's own date, otherwise from the current time.
					ObjectModel model = new ObjectModel();

					model.setBody("Camera");
					model.setColor(num);

					model.setName(name);

					SimpleDateFormat sdf = new SimpleDateFormat(
							"HH:mm:ss MM-dd-yyyy");

					if (dateCalendar == null) {
						if (date == null) {
							String tmpDate = sdf.format(new Date(System
									.currentTimeMillis()));
							model.setDate(tmpDate);
						} else
							model.setDate(date);
					} else
						model.setDate(dateCalendar);

					dh.addObject(model);
				}

				// With no touches, the file is left untouched and the task counts as a success.
				if (!imageChanged)
					return null;
				String fullPath = Environment
						.getExternalStorageDirectory() + "/Notepad";
				File sdImageMainDirectory = new File(fullPath, "Camera" + num
						+ ".png");
				OutputStream fOut = null;

				try {
					fOut = new FileOutputStream(sdImageMainDirectory);

					// The size comes from mBitmap, which is the file's size for an existing note.
					// bg and then the strokes are drawn, and the result overwrites
					// Camera<num>.png.
					Bitmap tmpbmp = Bitmap.createBitmap(
							mv.mBitmap.getWidth(),
							mv.mBitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(tmpbmp);
					if (!isnew)
						canvas.drawBitmap(bg, 0, 0, null);

					for (int i = 0; i < paths.size(); i++) {
						canvas.drawPath(paths.get(i), paints.get(i));
					}

					tmpbmp.compress(Bitmap.CompressFormat.PNG,85,
							fOut);

					fOut.flush();
					fOut.close();

				} catch (Exception e) {
					// A file failure returns "err" from this inner catch. Failures earlier, such
					// as writing the record, reach the outer catch.
					return "err";
				}

			} catch (Exception e) {
				e.printStackTrace();
				return "err";
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// A file that can't be written keeps the screen and its photo.
			if (result == null) CameraActivity.this.finish();
			else Toast.makeText(CameraActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
			LoadProgress.dismiss();

		}

	}

}
