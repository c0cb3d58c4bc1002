package ru.cyroza.notepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/**
 * Helpers of the tests. Robolectric keeps one class loader for a run: the app's static
 * singletons are reset before each test so that none points at an earlier test's context or
 * database.
 */
public class TestUtil {

    public static void resetStatics() throws Exception {
        setStatic(DataBaseHelper.class, "instance", null);
        setStatic(AdsManager.class, "instance", null);
        setStatic(MainActivity.class, "ctx", null);
        setStatic(MainActivity.class, "listView", null);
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

    /** The screen that an activity asked to start last. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
