package ru.cyroza.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import android.view.MenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Helpers of the tests. Robolectric keeps one class loader for a run: the app's static
 * singletons are reset before each test so that none points at an earlier test's context or
 * database.
 */
public class TestUtil {

    /** The Play Store's billing service, which this host lacks. */
    static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";

    public static void resetStatics() throws Exception {
        // Like a device without the store: binding to its billing service fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BILLING);
        // As on a device, the public folders (Pictures, ...) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        setStatic(DataBaseHelper.class, "instance", null);
        setStatic(AdsManager.class, "instance", null);
        setStatic(MainActivity.class, "ctx", null);
        setStatic(MainActivity.class, "listView", null);
        MainActivity.cambmp = null;
        MainActivity.photoFile = null;
        ((java.util.Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the screen that an intent names, as the device would, and runs its posted work. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controller(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** Chooses the options menu item with this title, as a tap on it does. */
    static void menu(Activity activity, int title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(activity.getString(title))) {
                activity.onOptionsItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /** Chooses the item with this title from the context menu that the activity builds for a view. */
    static void contextItem(Activity activity, View view, int title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, view, null);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                // The title is an equal text, not always the very String the screen compares it with.
                menu.getItem(i).setTitle(new String(activity.getString(title)));
                activity.onContextItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no context menu item " + activity.getString(title));
    }

    /** The intent hands this file of the app to another app: by FileProvider's Uri, with leave to read it. */
    static void handsOn(Intent intent, android.net.Uri uri, java.io.File file) {
        org.junit.Assert.assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "ru.cyroza.notepad.easyphotopicker.fileprovider", file), uri);
        org.junit.Assert.assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The screen that an activity asked to start last. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the button of the latest alert dialog: AlertDialog.BUTTON_POSITIVE and so on. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The set-password dialog of an editor, answered with a password and its repetition. */
    static android.app.Dialog setPassword(Activity editor, String password, String again) {
        menu(editor, R.string.setpass);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(password);
        ((EditText) dialog.findViewById(R.id.editText2)).setText(again);
        dialog.findViewById(R.id.button1).performClick();
        return dialog;
    }

    /** Types into the first text field of a dialog. */
    static void type(android.app.Dialog dialog, String text) {
        for (View field : allViews(dialog.getWindow().getDecorView())) {
            if (field instanceof EditText) {
                ((EditText) field).setText(text);
                return;
            }
        }
        throw new AssertionError("no text field");
    }

    static ArrayList<View> allViews(View view) {
        ArrayList<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(allViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    /** A finger's tap on the row at this position of a list. */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Time passes between taps, so that two taps are not one double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The view whose background is this drawable: the drawing screens build their buttons in code. */
    static View withBackground(Activity activity, int drawable) {
        for (View view : allViews(activity.getWindow().getDecorView())) {
            if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable) {
                return view;
            }
        }
        throw new AssertionError("no view on " + activity.getResources().getResourceEntryName(drawable));
    }

    /** A finger's stroke across a view, from one point to another. */
    static void stroke(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void pressBack(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Runs the main looper until the activity finishes, as its background saving ends with that. */
    static void untilFinished(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!activity.isFinishing()) throw new AssertionError(activity + " did not finish");
    }

    /** Runs the main looper until a dialog that background work shows is closed again. */
    static void untilClosed(android.app.Dialog dialog) throws InterruptedException {
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (dialog.isShowing()) throw new AssertionError("still showing: " + dialog);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
