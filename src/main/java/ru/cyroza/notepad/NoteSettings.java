/*
 * Two switches for note-editing options. Each one reads its state from, and writes it straight
 * back to, default SharedPreferences under "showKeyboard" or "doubleTap", and both start as false
 * when unset.
 */
package ru.cyroza.notepad;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.Switch;

public class NoteSettings extends LocaleActivity {
    private Switch swEdit;
    private Switch swKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_settings);

        swKeyboard = (Switch) findViewById(R.id.switch_keyboard);
        // The saved state is set before the listeners are attached, so restoring it writes nothing
        // back.
        swKeyboard.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showKeyboard", false));

        swEdit = (Switch) findViewById(R.id.switch_edit);
        swEdit.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("doubleTap", false));


        swKeyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(NoteSettings.this);
                Editor ed = sPref.edit();
                ed.putBoolean("showKeyboard", isChecked);
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background, so other screens read the new value immediately.
                ed.apply();

            }
        });

        swEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(NoteSettings.this);
                Editor ed = sPref.edit();
                ed.putBoolean("doubleTap", isChecked);
                ed.apply();

            }
        });

    }

}
