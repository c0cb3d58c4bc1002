package ru.cyroza.notepad;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for a run: the app's static singletons are reset before
 * each test so that none points at an earlier test's context or database.
 */
public class TestUtil {

    public static void resetStatics() throws Exception {
        setStatic(DataBaseHelper.class, "instance", null);
        setStatic(AdsManager.class, "instance", null);
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
