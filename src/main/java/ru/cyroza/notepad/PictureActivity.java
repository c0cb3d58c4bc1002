/*
 * Shows a full-screen finger-drawing canvas for one drawing note, lets the user edit it, and
 * stores it as a PNG in the Notepad folder of external storage with a matching record in
 * DataBaseHelper. onCreate reads the note bundle and either loads Drawing<num>.png for an existing
 * note or starts a blank canvas, then builds a toolbar of pencil/eraser, color, stroke, opacity
 * and undo buttons plus an edit/save button. Touches in MyView build Path objects and append them,
 * each with its own Paint, to the activity's paths and paints lists. The screen, sharing and
 * saving all replay those two lists over the loaded image. Saving starts from the edit button or
 * the back key, and the options and context menus add passwords, deletion, shortcuts, sharing and
 * timed reminders.
 */
package ru.cyroza.notepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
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
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * All drawing state lives in activity fields that the inner MyView shares, so the toolbar, dialogs
 * and menus change the brush that the next touch uses. colorChanged is the ColorPickerDialog
 * listener method; the visible color controls open AmbilWarnaDialog instead.
 */
public class PictureActivity extends GraphicsActivity implements ColorPickerDialog.OnColorChangedListener {

    /**
     * Last chosen drawing color. eraseMode saves the current paint color here before switching to
     * white so it can restore it later, and generatePaint reads it for each new stroke.
     */
    int color = Color.RED;
    /**
     * True while the eraser is on. Erasing draws strokes in white rather than clearing pixels, so
     * saved files show white where the user erased.
     */
    boolean erase = false;
    MyView mv;
    /**
     * True when the bundle marks the note as new. It decides whether a file is loaded, which menu
     * items exist, and whether saving prompts for a name.
     */
    boolean isnew = false;
    boolean delMode = false;
    Button clear;
    /**
     * Stroke width in pixels for new paints. It is set from a SeekBar whose default range is 0 to
     * 100 and starts at 12.
     */
    int stroke = 12;
    /**
     * Opacity setting from a SeekBar with range 0 to 100. Paints get alpha intens * 2, so alpha
     * runs from 0 to 200 and the default of 100 gives 200.
     */
    int intens = 100;
    int count = 0;
    Bitmap bg;
    Bitmap bmp;
    DataBaseHelper dh;
    Button edit;
    String date;
    String dateCalendar;
    /**
     * Drawing number read from the bundle's "color" extra. It names the file Drawing<num>.png and
     * is stored as the record's color.
     */
    int num;
    String name;
    private Paint mPaint;
    /**
     * Committed strokes and the Paint each one was drawn with, kept index-aligned. touch_up
     * appends to both lists and backAction removes the last entry of both, and every replay loop
     * reads paths.get(i) together with paints.get(i).
     */
    private final ArrayList<Path> paths = new ArrayList<Path>();
    private final ArrayList<Paint> paints = new ArrayList<Paint>();
    private Toast mToast;
    private MaskFilter mEmboss;
    private MaskFilter mBlur;
    /**
     * Touches only draw while this is true. New drawings start in edit mode; existing ones need a
     * tap on the edit button first.
     */
    boolean isEditMode = false;
    AdView mAdView;
    private static final int COLOR_MENU_ID = Menu.FIRST;
    private static final int EMBOSS_MENU_ID = Menu.FIRST + 1;
    private static final int BLUR_MENU_ID = Menu.FIRST + 2;
    private static final int ERASE_MENU_ID = Menu.FIRST + 3;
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

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdView = new AdView(PictureActivity.this);

        // withStoredNote turns the launch extras into the note bundle read below. "new" selects a
        // blank canvas; otherwise "color" carries the drawing number.
        Bundle k = DataBaseHelper.getHelper(this).withStoredNote(getIntent().getExtras());
        isnew = k.getBoolean("new");
        if (!isnew) {
            num = k.getInt("color");

            // An existing note's image lives at Drawing<num>.png in the Notepad folder of external
            // storage; for num 3 that is Drawing3.png.
            File f = new File(Environment.getExternalStorageDirectory()
                    + "/Notepad/Drawing" + num + ".png");
            // When the file is gone, a non-cancelable dialog ends the activity. The early return
            // skips building the views and registering the receiver, and onDestroy tolerates the
            // missing registration.
            if (!f.exists()) {
                new AlertDialog.Builder(PictureActivity.this)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.nocontent))
                        .setCancelable(false)
                        .setNegativeButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        finish();
                                    }
                                }).show();
                return;
            }
            // The decoded bitmap is copied as mutable ARGB_8888 because a Canvas can only draw
            // into a mutable bitmap. bg keeps a separate copy that share and saveTheDraw paint
            // under the strokes.
            bmp = BitmapFactory.decodeFile(
                    Environment.getExternalStorageDirectory()
                            + "/Notepad/Drawing" + num + ".png").copy(
                    Bitmap.Config.ARGB_8888, true);
            bg = bmp.copy(bmp.getConfig(), true);
            // MyView receives the loaded bitmap and makes its own background copy for display.
            mv = new MyView(PictureActivity.this, bmp);
            name = k.getString("name");
            date = k.getString("date");
        } else {
            // A new drawing is editable at once. Its dateCalendar extra, when present, becomes the
            // saved date.
            isEditMode = true;
            mv = new MyView(PictureActivity.this);
            dateCalendar = k.getString("dateCalendar");
        }

        // The root RelativeLayout stacks the canvas, the edit-button row, the toolbar and the
        // banner, in that order, on a white background.
        RelativeLayout b = new RelativeLayout(PictureActivity.this);
        b.addView(mv);
        b.setBackgroundColor(Color.WHITE);

        Resources r = getResources();
        Button greenB = new Button(this);
        // Buttons get 10 dp extra on screens denser than 1.5. At density 2.0 a button is 50 dp,
        // which is 100 px; at density 1.5 it is 40 dp, which is 60 px.
        int alg = 10;
        if (getResources().getDisplayMetrics().density <= 1.5)
            alg = 0;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 + alg, r.getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 + alg, r.getDisplayMetrics()));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        greenB.setLayoutParams(lp);
        greenB.setBackgroundResource(R.drawable.color);
        // The color button opens AmbilWarnaDialog at the current color. OK sets the chosen color
        // on the current brush with the chosen opacity and turns the eraser off.
        greenB.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new AmbilWarnaDialog(PictureActivity.this, color,
                        new OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int c2) {
                                color = c2;
                                mPaint.setColor(color);
                                // Alpha is reapplied because setColor replaces the paint's alpha
                                // with the color's own alpha.
                                mPaint.setAlpha(intens * 2);
                                erase = false;
                                clear.setBackgroundResource(R.drawable.pencil);
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {
                            }
                        }).show();
            }
        });

        Button greenB2 = new Button(this);
        greenB2.setLayoutParams(lp);
        greenB2.setBackgroundResource(R.drawable.opacity);
        greenB2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setIntens();
            }
        });

        Button greenB3 = new Button(this);
        greenB3.setLayoutParams(lp);
        greenB3.setBackgroundResource(R.drawable.stroke);
        greenB3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setStroke();

            }
        });

        Button greenB5 = new Button(this);
        greenB5.setLayoutParams(lp);
        greenB5.setBackgroundResource(R.drawable.undo);
        greenB5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undo only acts when a stroke exists, because backAction removes the last entry
                // without checking.
                if (paths.size() > 0) {
                    mv.backAction();
                    mv.invalidate();
                }
            }
        });

        RelativeLayout.LayoutParams klp = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 + alg, r.getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 + alg, r.getDisplayMetrics()));
        klp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        klp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        klp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    20, r.getDisplayMetrics()), 0, 0, 0);
        clear = new Button(this);
        clear.setLayoutParams(lp);
        clear.setBackgroundResource(R.drawable.pencil);
        clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pencil button toggles between pencil and eraser, and its own icon shows the
                // current mode.
                mv.eraseMode();
            }
        });

        LinearLayout l = new LinearLayout(this);
        RelativeLayout o = new RelativeLayout(this);
        RelativeLayout.LayoutParams lk = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lk.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The edit row spans the bottom with 10 dp right and bottom margins, so the edit button
        // sits just off the corner.
        lk.setMargins(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, r.getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, r.getDisplayMetrics()));
        o.setLayoutParams(lk);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, r.getDisplayMetrics()));
        // Toolbar order is pencil/eraser, color, stroke, opacity, undo. The row is centered at the
        // bottom with a 10 dp bottom margin.
        l.setGravity(Gravity.CENTER);
        l.setLayoutParams(lp2);
        l.addView(clear);
        l.addView(greenB);
        l.addView(greenB3);
        l.addView(greenB2);
        l.addView(greenB5);
        edit = new Button(this);
        RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 + alg, r.getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 + alg, r.getDisplayMetrics()));
        dlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        edit.setLayoutParams(dlp);
        // Existing notes show an edit icon until edit mode starts; new ones show the save icon
        // from the start.
        if (!isnew)
            edit.setBackgroundResource(R.drawable.paint_edit);
        else
            edit.setBackgroundResource(R.drawable.paint_save);
        o.addView(edit);
        edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On an existing note, the first tap enables drawing and swaps in the save icon.
                // Any tap in edit mode saves without asking for a name.
                if (!isEditMode) {
                    edit.setBackgroundResource(R.drawable.paint_save);
                    isEditMode = true;
                } else {
                    saveTheDraw(true);
                }
            }
        });

        b.addView(o);
        b.addView(l);
        setContentView(b);

        dh = DataBaseHelper.getHelper(PictureActivity.this);
        // Ensures the Notepad folder exists before any file is written there.
        checkAndCreateDirectory("/Notepad");
        // The first brush is opaque red with round joins and caps, so strokes have smooth corners
        // and ends, and its width comes from stroke. Later brushes come from generatePaint.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(stroke);

        mEmboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
        mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        AdRequest.Builder builder = new AdRequest.Builder();
        // Because it is added after the toolbar, the banner draws above it in the RelativeLayout.
        b.addView(mAdView);
        mAdView.loadAd(builder.build());

        showAds();

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // A launch from a notification has fromNotif set.
            boolean yournameEdttextValue = extras.getBoolean("fromNotif");
            if (yournameEdttextValue) {
                // closes any other open instance before this one registers
                Intent closeIntent = new Intent("KILL_ACTIVITY");
                sendBroadcast(closeIntent);
            }

        }
        // Any later launch from a notification sends KILL_ACTIVITY, which closes this instance
        // through this receiver.
        registerReceiver(broadcastReceiver, new IntentFilter("KILL_ACTIVITY"));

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
    public void onResume() {
        super.onResume();
        // Checked on every resume, not just at creation, so the banner always follows the current
        // premium state.
        if (AdsManager.getInstance().isPremium(this))
            mAdView.setVisibility(AdView.GONE);
        else
            mAdView.setVisibility(AdView.VISIBLE);
    }

    /**
     * Loads an interstitial only for non-premium users with needShowAds set. The listener shows it
     * as soon as it loads and then clears the flag, so later screens skip it until something sets
     * the flag again.
     */
    public void showAds() {
        if (!AdsManager.getInstance().isPremium(this)) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                    "needShowAds", false)) {
                final InterstitialAd mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                final Context ctx = this;
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                        PreferenceManager.getDefaultSharedPreferences(ctx)
                                .edit().putBoolean("needShowAds", false)
                                .commit();
                    }
                });
            }
        }
    }

    /**
     * Canvas view that turns touches into paths in the activity's shared lists and paints them
     * over the loaded image. It reads and replaces the activity's mPaint directly.
     */
    public class MyView extends View {

        /**
         * Backing bitmap: the loaded image for existing notes, or a blank bitmap the size of the
         * view for new ones. Committed strokes are also drawn into it, but onDraw shows background
         * plus the path lists, and the exports use its width and height as the output size.
         */
        private Bitmap mBitmap;
        private Canvas mCanvas;
        private Path mPath;
        private final Paint mBitmapPaint;
        private static final float MINP = 0.25f;
        private static final float MAXP = 0.75f;
        /**
         * Separate from the activity's isnew; set by whichever constructor ran.
         */
        boolean isnew;
        boolean drawed = false;
        /**
         * Snapshot of the loaded image, drawn under the strokes. It stays null for new drawings,
         * which onDraw skips.
         */
        private Bitmap background;

        public MyView(Context c) {
            super(c);
            isnew = true;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }

        public MyView(Context c, Bitmap m) {
            super(c);
            this.mBitmap = m;
            this.background = m.copy(m.getConfig(), true);
            isnew = false;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        }

        /**
         * Switching to the eraser stores the current paint color in color and paints in white;
         * switching back restores that color. Only the current brush changes here, and
         * generatePaint picks up the erase flag for later strokes.
         */
        public void eraseMode() {
            if (!erase) {
                clear.setBackgroundResource(R.drawable.lastik);
                color = mPaint.getColor();
                mPaint.setColor(Color.WHITE);
                erase = true;
            } else {
                clear.setBackgroundResource(R.drawable.pencil);

                erase = false;
                mPaint.setColor(color);
            }
        }

        /**
         * Builds a fresh Paint from the activity fields for the next stroke, because the previous
         * Paint now belongs to a committed path. The color follows the erase flag, alpha is intens
         * * 2, and the toolbar icon is resynced to the mode.
         */
        public Paint generatePaint() {
            Paint pincel = new Paint();
            pincel.setAntiAlias(true);
            pincel.setDither(true);
            if (erase) {
                clear.setBackgroundResource(R.drawable.lastik);
                pincel.setColor(Color.WHITE);
            } else {
                clear.setBackgroundResource(R.drawable.pencil);
                pincel.setColor(color);
            }
            pincel.setStyle(Paint.Style.STROKE);
            pincel.setStrokeJoin(Paint.Join.ROUND);
            pincel.setStrokeCap(Paint.Cap.ROUND);
            pincel.setStrokeWidth(stroke);
            pincel.setAlpha(intens * 2);
            return pincel;
        }

        /**
         * Runs on layout, before any touch. A new drawing gets a blank ARGB_8888 bitmap of the
         * view's size, and the canvas is rebuilt over whichever bitmap is current; touch_up relies
         * on mCanvas being set here.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (isnew)
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        /**
         * Paints the loaded image at the top-left, unscaled, then every committed path with its
         * own paint, then the stroke in progress with the current brush, so the live stroke always
         * shows on top.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (!isnew) {
                canvas.drawBitmap(background, 0, 0, null);
            }
            int cnt = 0;
            for (; cnt < paths.size(); cnt++) {
                canvas.drawPath(paths.get(cnt), paints.get(cnt));

            }
            canvas.drawPath(mPath, mPaint);
        }

        /**
         * Drops the newest stroke and its paint together so the lists stay aligned. On empty lists
         * ArrayList.remove(-1) throws, which is why the undo button checks the size first.
         */
        public void backAction() {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
        }

        private float mX, mY;
        /**
         * Minimum movement in pixels on either axis before a move extends the path.
         */
        private static final float TOUCH_TOLERANCE = 4;

        private void touch_start(float x, float y) {
            // Resetting mPath starts a new stroke at the finger. mX and mY track the last accepted
            // point.
            mPath.reset();
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Smooths the stroke by curving to the midpoint with the last point as the control point.
         * From (10,10), a move to (13,12) is ignored because both offsets are under 4. A move to
         * (16,10) adds a curve with control (10,10) ending at (13,10), and (16,10) becomes the
         * last point.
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

        private void touch_up() {
            // The final line reaches the last accepted point, which the midpoint curves stop short
            // of.
            mPath.lineTo(mX, mY);
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
            // The committed path keeps this Paint object, so the brush is replaced rather than
            // changed. If the same Paint were reused, later color or width changes would repaint
            // the old strokes.
            paths.add(mPath);
            paints.add(mPaint);
            mPaint = generatePaint();
            mPath = new Path();
        }

        /**
         * Outside edit mode, events only show a hint toast. Returning true in both cases keeps
         * move and up events coming for the gesture, since a view that declines ACTION_DOWN gets
         * no further events of that gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isEditMode) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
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
            } else {
                showToast(PictureActivity.this, getString(R.string.passtoedit));

            }
            return true;
        }
           
        public Bitmap getBmp() {
            return mBitmap;
        }
    }

    /**
     * Sets only the current brush; the color field is left as it is.
     */
    @Override
    public void colorChanged(int color) {
        mPaint.setColor(color);
    }

    /**
     * Creates the folder under external storage, with any missing parents, when it is absent. A
     * failed mkdirs is not reported.
     */
    public void checkAndCreateDirectory(String d) {
        File f = new File(Environment.getExternalStorageDirectory().toString()
                + d);
        if (f.exists())
            return;
        f.mkdirs();
    }

    /**
     * Password items depend on the boolean preference keyed by the note's name: setpass appears
     * when it is false or unset, rempass when it is true. Delete, shortcut and reminder items
     * appear only for stored notes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, COLOR_MENU_ID, 0, getString(R.string.color)).setShortcut(
                '1', 'c');
        menu.add(0, EMBOSS_MENU_ID, 0, getString(R.string.dep)).setShortcut(
                '4', 's');
        menu.add(0, ERASE_MENU_ID, 0, getString(R.string.erase)).setShortcut(
                '2', 'z');
        menu.add(0, STROKE_MENU_ID, 0, getString(R.string.stroke)).setShortcut(
                '3', 'z');
        if (!isnew) {
            if (!PreferenceManager.getDefaultSharedPreferences(
                    PictureActivity.this).getBoolean(name, false))
                menu.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
                        .setShortcut('4', 'd');
        }
        if (!isnew) {
            if (PreferenceManager.getDefaultSharedPreferences(
                    PictureActivity.this).getBoolean(name, false))
                menu.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
                        .setShortcut('4', 'd');
        }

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
        return true;
    }

    /**
     * Runs before each menu display and rebuilds the two password items, because setting or
     * removing a password changes which one applies.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        super.onPrepareOptionsMenu(m);
        m.removeItem(PASS_MENU_ID);
        m.removeItem(UNPASS_MENU_ID);

        if (!isnew) {
            if (!PreferenceManager.getDefaultSharedPreferences(
                    PictureActivity.this).getBoolean(name, false))
                m.add(0, PASS_MENU_ID, 0, getString(R.string.setpass))
                        .setShortcut('4', 'd');
        }
        if (!isnew) {
            if (PreferenceManager.getDefaultSharedPreferences(
                    PictureActivity.this).getBoolean(name, false))
                m.add(0, UNPASS_MENU_ID, 0, getString(R.string.rempass))
                        .setShortcut('4', 'd');
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu choice first clears the transfer mode and makes the current brush fully opaque,
        // so the next stroke is opaque. generatePaint restores alpha intens * 2 for the strokes
        // after it.
        mPaint.setXfermode(null);
        mPaint.setAlpha(0xFF);

        switch (item.getItemId()) {
        case COLOR_MENU_ID:
            new AmbilWarnaDialog(PictureActivity.this, color,
                    new OnAmbilWarnaListener() {

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int c2) {
                            color = c2;
                            mPaint.setColor(color);
                            mPaint.setAlpha(intens * 2);
                            erase = false;
                            clear.setBackgroundResource(R.drawable.pencil);
                        }

                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    }).show();
            return true;
        case EMBOSS_MENU_ID:
            // The item labelled with R.string.dep opens the opacity dialog.
            setIntens();
            return true;
        case BLUR_MENU_ID:
            mPaint.setColor(color);
            // Toggles blur on the current brush by comparing its mask filter with the shared mBlur
            // object.
            if (mPaint.getMaskFilter() != mBlur)
                mPaint.setMaskFilter(mBlur);
            else
                mPaint.setMaskFilter(null);
            return true;
        case ERASE_MENU_ID:
            mv.eraseMode();
            return true;
        case SHORTCUT_MENU_ID:
            // The shortcut intent carries the same extras onCreate reads for a stored note, so
            // launching it reopens Drawing<num>.png. With no stored date, the current time is
            // formatted as HH:mm:ss MM-dd-yyyy.
            Intent shortcutIntent = new Intent(PictureActivity.this,
                    PictureActivity.class);
            shortcutIntent.putExtra("new", false);
            shortcutIntent.putExtra("name", name);
            shortcutIntent.putExtra("body", "drawing");
            if (date == null)
                shortcutIntent.putExtra("date",
                        new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
                                .format(new Date(System.currentTimeMillis())));
            else
                shortcutIntent.putExtra("date", date);
            shortcutIntent.putExtra("color", num);
            // NEW_TASK lets the launcher start the activity, and CLEAR_TOP removes activities
            // stacked above an existing instance.
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            ShortcutManager mShortCutManager = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                mShortCutManager = getSystemService(ShortcutManager.class);
            }

            // Before Android O, the launcher install broadcast is used, with the icon resolved by
            // name through getDrawable. From O on, a pinned shortcut is requested when the
            // launcher supports it; otherwise nothing happens.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                Parcelable iconResource = Intent.ShortcutIconResource
                        .fromContext(
                                PictureActivity.this,
                                getDrawable(PictureActivity.this,
                                        "icon64draw"));
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        iconResource);

                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mShortCutManager == null)
                        return true;
                    shortcutIntent.setAction(Intent.ACTION_MAIN);
                    if (mShortCutManager.isRequestPinShortcutSupported()) {
                        // The shortcut id is the name's hash code as text, so two notes with the
                        // same name map to the same pinned shortcut id.
                        ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder(
                                PictureActivity.this, Integer.toString(name
                                        .hashCode()))
                                .setShortLabel(name)
                                .setLongLabel(name)
                                .setIcon(
                                        Icon.createWithResource(
                                                PictureActivity.this,
                                                R.drawable.icon64draw))
                                .setIntent(shortcutIntent).build();

                        mShortCutManager.requestPinShortcut(pinShortcutInfo,
                                null);
                    }
                }
            }
            return true;

        case MORE_MENU_ID:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://search?q=pub:ExampleDev")));
            return true;
        case BACK_MENU_ID:
            return true;
        case HOME_MENU_ID:
            startActivity(new Intent(PictureActivity.this, MainActivity.class));
            return true;
        case REMIND_MENU_ID:
            // The reminder choices live in the context menu, so the view is registered and the
            // menu opened from code.
            registerForContextMenu(mv);
            openContextMenu(mv);
            return true;
        case PASS_MENU_ID:

            // The dialog is not cancelable. It closes when either field is empty, which clears the
            // password flag, or when both entries match, which sets the flag and stores the text
            // under name + "pass". Mismatched entries leave it open.
            final Dialog pass2 = new Dialog(PictureActivity.this);
            pass2.setContentView(R.layout.code3);
            pass2.setTitle(R.string.setpass);
            pass2.setCancelable(false);

            final EditText pass = (EditText) pass2.findViewById(R.id.editText1);
            final EditText confirmpass = (EditText) pass2
                    .findViewById(R.id.editText2);
            Button GotIt2 = (Button) pass2.findViewById(R.id.button1);
            GotIt2.setOnClickListener(new OnClickListener() {
                @SuppressWarnings("deprecation")
                public void onClick(View view) {
                    if (!(pass.getText().toString().length() > 0 && confirmpass
                            .getText().toString().length() > 0)) {
                        PreferenceManager.getDefaultSharedPreferences(
                                PictureActivity.this).edit()
                                .putBoolean(name, false).commit();
                        pass2.dismiss();
                        return;
                    }
                    if (pass.getText().toString()
                            .equals(confirmpass.getText().toString())) {
                        PreferenceManager.getDefaultSharedPreferences(
                                PictureActivity.this).edit()
                                .putBoolean(name, true).commit();
                        PreferenceManager.getDefaultSharedPreferences(
                                PictureActivity.this).edit()
                                .putString(name + "pass", pass.getText().toString())
                                .commit();
                        pass2.dismiss();
                    }
                }
            });
            pass2.show();
            return true;
        case DELETE_MENU_ID:
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    PictureActivity.this);
            alert.setTitle(getString(R.string.remove));
            alert.setMessage(getString(R.string.areyousure));
            alert.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            alert.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting removes the record, clears the pinned flag, the password
                            // flag and the password, and removes the stored reminder. It then
                            // refreshes the main list, cancels the notification with id
                            // name.hashCode(), and closes.
                            dh.removeObject(name);
                            PreferenceManager
                                    .getDefaultSharedPreferences(
                                            PictureActivity.this)
                                    .edit()
                                    .putBoolean(name + "_pinned", false)
                                    .commit();
                            PreferenceManager
                                    .getDefaultSharedPreferences(
                                            PictureActivity.this)
                                    .edit()
                                    .putBoolean(name, false)
                                    .commit();
                            PreferenceManager
                                    .getDefaultSharedPreferences(
                                            PictureActivity.this)
                                    .edit()
                                    .putString(name + "pass", "")
                                    .commit();
                            dh.removeRemind(name);
                            MainActivity.update();
                            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            mNotifyMgr.cancel(name.hashCode());
                            delMode = true;
                            finish();

                        }
                    });
            alert.setCancelable(true);
            alert.create().show();
            return true;
        case STROKE_MENU_ID:
            setStroke();
            return true;
        case UNPASS_MENU_ID:
            PreferenceManager.getDefaultSharedPreferences(PictureActivity.this)
                    .edit().putBoolean(name, false).commit();

            return true;
        case SHARE_MENU_ID:
            share();
            // Falls through to the final return true.
            break;
        default:
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Looks up a drawable id by resource name in this package; getIdentifier returns 0 when no
     * such resource exists.
     */
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Five choices. onContextItemSelected matches them by title text, so the strings must
        // differ from each other.
        menu.setHeaderTitle(getString(R.string.remind));
        menu.add(getString(R.string.r5m));
        menu.add(getString(R.string.r15m));
        menu.add(getString(R.string.r25m));
        menu.add(getString(R.string.r60m));
        menu.add(getString(R.string.rchoose));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each fixed choice stores a reminder for this drawing due that many milliseconds from
        // now: 300000 is 5 minutes, 900000 is 15, 1500000 is 25 and 3600000 is 60. The record's
        // date is the current time, not the due time.
        if (item.getTitle().equals(getString(R.string.r5m))) {
            ObjectModel dh1 = new ObjectModel();
            dh1.setBody("drawing");
            dh1.setColor(num);
            dh1.setName(name);
            dh1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
                    .format(new Date(System.currentTimeMillis())));
            dh1.setWhen(System.currentTimeMillis() + 300000);
            dh.addRemind(dh1);
        } else if (item.getTitle().equals(getString(R.string.r15m))) {
            ObjectModel dh1 = new ObjectModel();
            dh1.setBody("drawing");
            dh1.setColor(num);
            dh1.setName(name);
            dh1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
                    .format(new Date(System.currentTimeMillis())));
            dh1.setWhen(System.currentTimeMillis() + 900000);
            dh.addRemind(dh1);
        } else if (item.getTitle().equals(getString(R.string.r25m))) {
            ObjectModel dh1 = new ObjectModel();
            dh1.setBody("drawing");
            dh1.setColor(num);
            dh1.setName(name);
            dh1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
                    .format(new Date(System.currentTimeMillis())));
            dh1.setWhen(System.currentTimeMillis() + 1500000);
            dh.addRemind(dh1);
        } else if (item.getTitle().equals(getString(R.string.r60m))) {
            ObjectModel dh1 = new ObjectModel();
            dh1.setBody("drawing");
            dh1.setColor(num);
            dh1.setName(name);
            dh1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
                    .format(new Date(System.currentTimeMillis())));
            dh1.setWhen(System.currentTimeMillis() + 3600000);
            dh.addRemind(dh1);
        } else if (item.getTitle().equals(getString(R.string.rchoose))) {
            // The custom choice reads the date and time pickers into a Calendar.
            // Calendar.getInstance starts at now and only the date, hour and minute are replaced,
            // so seconds and milliseconds keep the current time's values.
            final Dialog pass2 = new Dialog(this);
            pass2.setContentView(R.layout.settime);
            pass2.setTitle(R.string.rchoose);
            pass2.setCancelable(true);

            final DatePicker dp = (DatePicker) pass2
                    .findViewById(R.id.datePicker1);
            final TimePicker tp = (TimePicker) pass2
                    .findViewById(R.id.timePicker1);
            tp.setIs24HourView(true);
            Button ok = (Button) pass2.findViewById(R.id.button1);
            Button cancel = (Button) pass2.findViewById(R.id.button2);

            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    // DatePicker months are zero-based, like Calendar.MONTH, so they are copied
                    // unchanged.
                    calendar.set(Calendar.DATE, dp.getDayOfMonth());
                    calendar.set(Calendar.MONTH, dp.getMonth());
                    calendar.set(Calendar.YEAR, dp.getYear());
                    calendar.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    calendar.set(Calendar.MINUTE, tp.getCurrentMinute());
                    ObjectModel dh1 = new ObjectModel();
                    dh1.setBody("drawing");
                    dh1.setColor(num);
                    dh1.setName(name);
                    dh1.setDate(new SimpleDateFormat("HH:mm:ss MM-dd-yyyy")
                            .format(new Date(System.currentTimeMillis())));
                    dh1.setWhen(calendar.getTime().getTime());
                    dh.addRemind(dh1);
                    pass2.dismiss();
                }
            });

            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    pass2.dismiss();
                }
            });

            pass2.show();
        } else
            return false;
        return true;
    }

    /**
     * Writes a flattened PNG to the fixed file NotepadSharing.png, replaced on each share, then
     * offers it through the share chooser.
     */
    public void share() {

        String path = Environment.getExternalStorageDirectory() + "/Notepad";
        File file = new File(path, "NotepadSharing" + ".png");

        try {
            FileOutputStream out = new FileOutputStream(file);

            // The output has the canvas bitmap's size. A white fill goes first, so undrawn areas
            // are white rather than transparent; then come the loaded image and all strokes.
            Bitmap dbb = Bitmap.createBitmap(mv.mBitmap.getWidth(),
                    mv.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dbb);
            canvas.drawColor(Color.WHITE);
            if (!isnew)
                canvas.drawBitmap(bg, 0, 0, null);
            int cnt = 0;
            for (; cnt < paths.size(); cnt++) {
                canvas.drawPath(paths.get(cnt), paints.get(cnt));

            }
            // PNG is lossless, so the quality value 85 has no effect.
            dbb.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            // Nothing to share when the picture can't be written.
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/png");
        // The file is handed out as a content URI through FileProvider, which needs this authority
        // to match a provider declared for the app. The read grant lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "ru.cyroza.notepad.easyphotopicker.fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share Image"));
    }

    /**
     * Opacity dialog. The SeekBar starts at intens, and Save stores the new value and applies
     * alpha intens * 2 to the current brush; the default range of 0 to 100 gives alpha 0 to 200.
     */
    public void setIntens() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PictureActivity.this);
        alert.setTitle(getString(R.string.setdep));
        LinearLayout ll = new LinearLayout(PictureActivity.this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final SeekBar tt = new SeekBar(PictureActivity.this);
        tt.setProgress(intens);
        ll.addView(tt);
        alert.setView(ll);
        alert.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        intens = tt.getProgress();
                        mPaint.setAlpha(intens * 2);

                    }
                });
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alert.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Stroke width dialog. Save stores the value in stroke for later brushes and applies it to the
     * current one. A width of 0 makes Paint draw one-pixel hairlines.
     */
    public void setStroke() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PictureActivity.this);
        alert.setTitle(getString(R.string.setstroke));
        LinearLayout ll = new LinearLayout(PictureActivity.this);
        ll.setOrientation(LinearLayout.VERTICAL);
        final SeekBar tt = new SeekBar(PictureActivity.this);
        tt.setProgress(stroke);
        ll.addView(tt);
        alert.setView(ll);
        alert.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        stroke = tt.getProgress();
                        mPaint.setStrokeWidth(tt.getProgress());

                    }
                });
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alert.show();
    }

    /**
     * Name prompt used when leaving a new drawing with the back key. Cancel closes the screen
     * without saving anything.
     */
    public void showSave() {
        AlertDialog.Builder alert = new AlertDialog.Builder(PictureActivity.this);
        alert.setTitle(getString(R.string.setname));
        LinearLayout ll = new LinearLayout(PictureActivity.this);
        ll.setOrientation(LinearLayout.VERTICAL);

        final EditText tt = new EditText(PictureActivity.this);
        ll.addView(tt);
        alert.setView(ll);

        // count is zero-based. For a new drawing it is one less than freeNumber("Drawing",
        // getDrawCount() + 1); for an existing one it is num - 1. count + 1 is the number used in
        // the default name, the record's color and the file name.
        final int count = isnew ? DataBaseHelper.freeNumber("Drawing", dh.getDrawCount() + 1) - 1 : num - 1;
        tt.setText("Drawing " + (count + 1));
        alert.setPositiveButton(getString(R.string.save),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ObjectModel dh1 = new ObjectModel();
                        dh1.setBody("drawing");
                        dh1.setColor(count + 1);
                        dh1.setName(tt.getText().toString());
                        // A date passed in as dateCalendar takes priority over the current time.
                        if (dateCalendar == null)
                            dh1.setDate(new SimpleDateFormat(
                                    "HH:mm:ss MM-dd-yyyy").format(new Date(System
                                    .currentTimeMillis())));
                        else
                            dh1.setDate(dateCalendar);
                        OutputStream out = null;
                        String path = Environment
                                .getExternalStorageDirectory() + "/Notepad";
                        File file = new File(path, "Drawing" + (count + 1)
                                + ".png");

                        try {
                            out = new FileOutputStream(file);

                            // Only the strokes are drawn, on a transparent bitmap of the canvas
                            // size, with no white fill.
                            Bitmap dbb = Bitmap.createBitmap(
                                    mv.mBitmap.getWidth(),
                                    mv.mBitmap.getHeight(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(dbb);
                            int cnt = 0;
                            for (; cnt < paths.size(); cnt++) {
                                canvas.drawPath(paths.get(cnt), paints.get(cnt));

                            }
                            dbb.compress(Bitmap.CompressFormat.PNG, 85, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            // Nothing is stored, and the drawing stays on the screen, when its
                            // file can't be written.
                            e.printStackTrace();
                            Toast.makeText(PictureActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The record is added only after the file write succeeds.
                        dh.addObject(dh1);
                        finish();

                    }
                });
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves directly. It goes through saveTheDraw, which prompts for a name for
        // new drawings and saves existing ones in place.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            saveTheDraw(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * b is true for the save button and false for the back key. When the button saves a new
     * drawing, it gets the number from freeNumber and the name "Drawing <num>" without a prompt.
     * Existing notes keep num and name, so their file is overwritten.
     */
    public void saveTheDraw(boolean b) {
        if (isnew && !b)
            showSave();
        else {
            if (b && isnew) {
                num = DataBaseHelper.freeNumber("Drawing", dh.getDrawCount() + 1);
                name = "Drawing " + num;
            }

            ObjectModel dh1 = new ObjectModel();
            dh1.setBody("drawing");
            dh1.setColor(num);
            dh1.setName(name);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy");
            // Date priority: dateCalendar from the launch bundle, then the stored date, then the
            // current time.
            if (dateCalendar == null
                    && date == null)
                dh1.setDate(format.format(new Date(System.currentTimeMillis())));
            else if (dateCalendar != null)
                dh1.setDate(dateCalendar);
            else
                dh1.setDate(date);
            OutputStream out = null;
            String path = Environment.getExternalStorageDirectory() + "/Notepad";
            File file = new File(path, "Drawing" + num + ".png");

            try {
                out = new FileOutputStream(file);

                Bitmap dbb = Bitmap.createBitmap(mv.mBitmap.getWidth(),
                        mv.mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dbb);
                // Existing notes are exported as their loaded image plus the strokes. No white
                // fill is drawn first.
                if (!isnew)
                    canvas.drawBitmap(bg, 0, 0, null);
                int cnt = 0;
                for (; cnt < paths.size(); cnt++) {
                    canvas.drawPath(paths.get(cnt), paints.get(cnt));

                }
                dbb.compress(Bitmap.CompressFormat.PNG, 85, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                // Nothing is stored, and the drawing stays on the screen, when its file can't be
                // written.
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The record is stored and the screen closed only after the write succeeds.
            dh.addObject(dh1);
            finish();
        }
    }

    /**
     * Refreshes the main list whenever this screen stops, which covers saves and deletes.
     */
    public void onStop() {
        super.onStop();
        MainActivity.update();
    }

    /**
     * Finishes this screen when a KILL_ACTIVITY broadcast arrives, which a notification launch
     * sends.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    };

    /**
     * Reuses one Toast and shows it only while it isn't on screen, so repeated touches outside
     * edit mode don't queue up messages. The context given on the first call is kept.
     */
    public void showToast(Context c, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(c, msg, Toast.LENGTH_SHORT);
        }

        if (!mToast.getView().isShown()) {
            mToast.setText(msg);
            mToast.show();
        }
    }

}
