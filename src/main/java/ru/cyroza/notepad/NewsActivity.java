/*
 * Shows the news layout under a localized title and does nothing else.
 */
package ru.cyroza.notepad;

import android.os.Bundle;

public class NewsActivity extends LocaleActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setTitle(getString(R.string.news));
    }


}
