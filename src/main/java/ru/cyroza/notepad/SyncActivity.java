/*
 * Settings screen for a scheduled backup: whether it is used, daily or weekly, which weekday and
 * at what time. On open it loads these values from default shared preferences into the widgets. On
 * save it writes them back and, when backup is enabled, computes the first backup moment in epoch
 * milliseconds under "nextb". A banner ad loads in onCreate and is shown or hidden in onResume by
 * premium status. The background takes the stored "color" preference.
 */
package ru.cyroza.notepad;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class SyncActivity extends LocaleActivity {

    RelativeLayout bg;
    CheckBox use;
    RadioButton rb1, rb2;
    Spinner dow;
    TimePicker tp;
    Button save;

    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        use = findViewById(R.id.checkBox1);
        rb1 = findViewById(R.id.radio0);
        rb2 = findViewById(R.id.radio1);
        dow = findViewById(R.id.spinner1);
        tp = findViewById(R.id.timePicker1);
        save = findViewById(R.id.button1);

        // The "lang" string resource picks the weekday names. Both lists start with Sunday, so
        // spinner position p matches Calendar.DAY_OF_WEEK value p + 1.
        if (getString(R.string.lang).equals("en")) {
            String[] data = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            dow.setAdapter(adapter);
        } else {
            String[] data = {"Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            dow.setAdapter(adapter);
        }

        use.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use", false));
        // Defaults select daily (ed) and not weekly (ew), so a first visit shows daily.
        rb1.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ed", true));
        rb2.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ew", false));

        // Stored position 0 is Sunday, the default.
        dow.setSelection(PreferenceManager.getDefaultSharedPreferences(this).getInt("dow", 0));
        tp.setIs24HourView(true);
        // When no hour or minute is saved, the picker's own current value is the default, so it
        // keeps showing the present time.
        tp.setCurrentHour(PreferenceManager.getDefaultSharedPreferences(this).getInt("backupHour", tp.getCurrentHour()));
        tp.setCurrentMinute(PreferenceManager.getDefaultSharedPreferences(this).getInt("backupMinute", tp.getCurrentMinute()));

        bg = findViewById(R.id.bg);
        bg.setBackgroundColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color", Color.parseColor("#FFFAEB")));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each value is committed in its own synchronous edit before the schedule below is
                // worked out.
                PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putBoolean("use",use.isChecked()).commit();
                PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putBoolean("ed",rb1.isChecked()).commit();
                PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putBoolean("ew",rb2.isChecked()).commit();
                PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putInt("dow", dow.getSelectedItemPosition()).commit();

                // Hour and minute go in one edit, so they are always written together.
                PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putInt("backupHour", tp.getCurrentHour()).putInt("backupMinute", tp.getCurrentMinute()).commit();

                if(use.isChecked()) {
                    // The first backup comes at the picked time: today or tomorrow, or on the
                    // picked day of this week or the next.
                    Calendar calendar = Calendar.getInstance();
                    // Only hour and minute are replaced; the date, seconds and milliseconds stay
                    // as now. At 14:30 with 09:00 picked, today's 09:00 is already past, so one
                    // day is added, giving 09:00 tomorrow.
                    calendar.set(Calendar.HOUR_OF_DAY,tp.getCurrentHour());
                    calendar.set(Calendar.MINUTE,tp.getCurrentMinute());
                    if(rb1.isChecked()){
                        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1);
                        PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putLong("nextb", calendar.getTime().getTime()).commit();
                        // 86,400 s × 1,000 = 86,400,000 ms, one day.
                        PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putLong("period", 86400 * 1_000l).commit();
                    } else {
                        // Setting DAY_OF_WEEK moves the date within the calendar's current week.
                        // If that moment is not in the future, one week is added. On a Wednesday
                        // with Monday picked (position 1, value 2), this week's Monday is past, so
                        // next Monday is stored.
                        calendar.set(Calendar.DAY_OF_WEEK,dow.getSelectedItemPosition()+1);
                        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        PreferenceManager.getDefaultSharedPreferences(SyncActivity.this).edit().putLong("nextb", calendar.getTime().getTime()).commit();

                    }
                }

                // The screen closes either way; when backup is off, "nextb" keeps whatever value
                // it had.
                finish();
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so ad visibility follows the current premium status whenever
        // the screen returns to the foreground.
        if (AdsManager.getInstance().isPremium(this)) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }
    }
}
