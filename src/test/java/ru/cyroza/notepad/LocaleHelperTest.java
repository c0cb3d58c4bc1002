package ru.cyroza.notepad;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.cyroza.notepad.utils.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void savedLanguageIsAppliedToTheNextScreen() {
        Context app = RuntimeEnvironment.getApplication();
        LocaleHelper.setLocale(app, "ru");
        assertEquals("ru", LocaleHelper.getLanguage(app));

        LocaleActivity screen = Robolectric.buildActivity(LocaleActivity.class).setup().get();
        assertEquals("ru", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
