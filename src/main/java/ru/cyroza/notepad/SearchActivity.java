/*
 * Shows the search layout and sets the window title from the search2 string; it adds nothing
 * beyond LocaleActivity.
 */
package ru.cyroza.notepad;

import android.os.Bundle;

public class SearchActivity extends LocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(getString(R.string.search2));
    }
}
