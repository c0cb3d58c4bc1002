/*
 * Passes the application's base context through LocaleHelper.onAttach, giving application-level
 * resources the same locale handling as activities.
 */
package ru.cyroza.notepad;

import android.app.Application;
import android.content.Context;

import ru.cyroza.notepad.utils.LocaleHelper;

public class MainApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

}
