package ru.cyroza.notepad;

import android.os.Bundle;

/**
 * The age step of the privacy offer.
 */
public class AgeActivity extends LocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty);
        OfferActivity.showAgePicker(this);
    }
}
