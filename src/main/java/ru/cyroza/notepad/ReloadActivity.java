/*
 * Shows the reload screen, whose only button finishes the activity and returns to the screen
 * beneath it.
 */
package ru.cyroza.notepad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ReloadActivity extends LocaleActivity {

    Button btnReload;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_reload);

        btnReload = findViewById(R.id.btnreload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
