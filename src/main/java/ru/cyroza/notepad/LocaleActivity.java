/*
 * Passes each activity's base context through LocaleHelper.onAttach, so subclasses run under the
 * locale it applies.
 */
package ru.cyroza.notepad;

import android.app.Activity;
import android.content.Context;

import ru.cyroza.notepad.utils.LocaleHelper;

public class LocaleActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
