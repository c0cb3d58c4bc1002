package ru.cyroza.notepad;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The launcher: opens the main screen, and over it the privacy offer until the user has answered
 * it.
 */
public class StartActivity extends LocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("privacyShown", false)) {
            startActivity(new Intent(this, OfferActivity.class));
        }
        finish();
    }
}
