/*
 * Lets the user show or hide a pinned notification toolbar and choose its look, and builds that
 * toolbar. Both controls save their state to default shared preferences ("showPanel",
 * "panelStyle") and then rebuild the notification by cancelling it and posting it again under id
 * 888. The static pinToolbar reads only the stored style, so any context can call it without this
 * screen being open. unpinToolbar and pinToolbar must share id 888 for the cancel to reach the
 * posted notification.
 */
package ru.cyroza.notepad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.Switch;

import androidx.core.app.NotificationCompat;

public class ToolbarSettingsActivity extends LocaleActivity {

    private Switch show;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar);
        this.setTitle(getString(R.string.nottool));

        show = (Switch) findViewById(R.id.switch_panel);

        // The switch starts from the stored flag, and shows the panel when nothing has been saved
        // yet.
        show.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showPanel", true));

        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The old notification is always cleared first, so turning the switch on never
                // leaves two panels and turning it off just removes it. The flag is written only
                // after the notification has been updated.
                unpinToolbar();
                if (b)
                    pinToolbar(ToolbarSettingsActivity.this);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ToolbarSettingsActivity.this);
                sp.edit().putBoolean("showPanel", b).commit();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // The saved value is the view id of the checked radio button, so it goes straight back
        // into check(). With nothing saved, the system-style button is selected.
        radioGroup.check(
                PreferenceManager.getDefaultSharedPreferences(ToolbarSettingsActivity.this)
                        .getInt("panelStyle", R.id.btn_system));

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The style is written before re-pinning because pinToolbar reads it from
                // preferences rather than taking it as an argument; in the reverse order the panel
                // would be redrawn with the previous style. The panel is rebuilt only when it is
                // shown.
                PreferenceManager.getDefaultSharedPreferences(ToolbarSettingsActivity.this).edit().putInt("panelStyle", checkedId).commit();
                if (show.isChecked()) {
                    unpinToolbar();
                    pinToolbar(ToolbarSettingsActivity.this);
                }
            }
        });

    }

    public void unpinToolbar() {
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(888);
    }

    /**
     * Also called by the main screen when it starts while "showPanel" is on.
     */
    public static void pinToolbar(Context context) {

        RemoteViews updateViews = null;

        // System style follows the night-mode bits of the current configuration: UI_MODE_NIGHT_NO
        // selects toolbar_light and UI_MODE_NIGHT_YES selects toolbar_dark.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("panelStyle", R.id.btn_system) == R.id.btn_system) {
            switch (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                case Configuration.UI_MODE_NIGHT_NO:
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.toolbar_light);
                    break;

                case Configuration.UI_MODE_NIGHT_YES:
                    updateViews = new RemoteViews(context.getPackageName(), R.layout.toolbar_dark);
                    break;
            }
        } else {
            // Explicit style: the light button gives toolbar_light, and any other stored id gives
            // toolbar_dark.
            if (PreferenceManager.getDefaultSharedPreferences(context).getInt("panelStyle", R.id.btn_system) == R.id.btn_light) {
                updateViews = new RemoteViews(context.getPackageName(), R.layout.toolbar_light);
            } else
                updateViews = new RemoteViews(context.getPackageName(), R.layout.toolbar_dark);
        }

        // Each toolbar area opens a different activity. All of these PendingIntents use request
        // code 0, but their Intents name different component classes, so the system keeps them
        // apart. FLAG_UPDATE_CURRENT refreshes the extras on an existing one.
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.lin_home, pi);

        Intent ai = new Intent(context, AddActivity.class);
        ai.putExtra("new", true);
        pi = PendingIntent.getActivity(context, 0,
                ai,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.lin_note, pi);

        Intent ai2 = new Intent(context, PictureActivity.class);
        ai2.putExtra("new", true);
        pi = PendingIntent.getActivity(context, 0,
                ai2,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.lin_draw, pi);

        Intent ai3 = new Intent(context, BuyActivity.class);
        ai3.putExtra("new", true);
        pi = PendingIntent.getActivity(context, 0,
                ai3,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.lin_list, pi);

        Intent ai4 = new Intent(context, ToolbarSettingsActivity.class);
        ai4.putExtra("new", true);
        pi = PendingIntent.getActivity(context, 0,
                ai4,
                PendingIntent.FLAG_UPDATE_CURRENT);
        updateViews.setOnClickPendingIntent(R.id.lin_menu, pi);

        // The notification is ongoing and not auto-cancelled, so the panel stays until
        // unpinToolbar cancels it. The custom view replaces the standard content layout.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.pushpin)
                .setContentTitle(context.getString(R.string.name_app))
                .setAutoCancel(false)
                .setOngoing(true)
                .setCustomContentView(updateViews)
                .setVibrate(null);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a channel is required. Creating a channel that already exists does not
        // change its sound or vibration, so the settings below only take effect the first time it
        // is created.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "NotepadPanel";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.nottool),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableVibration(false);
            channel.setShowBadge(false);
            channel.setSound(null, null);

            mNotifyMgr.createNotificationChannel(channel);
            mBuilder.setChannelId(CHANNEL_ID);
            Notification mn = mBuilder.build();
            // Clearing these bits removes default vibration and sound from the built notification
            // before it is posted.
            mn.defaults &= ~Notification.DEFAULT_VIBRATE;
            mn.defaults &= ~Notification.DEFAULT_SOUND;
            mNotifyMgr.notify(888, mn);
        } else {
            // Before API 26 there is no channel, and the notification is posted directly under the
            // same id.
            Notification mn = mBuilder.build();
            mn.defaults &= ~Notification.DEFAULT_VIBRATE;
            mn.defaults &= ~Notification.DEFAULT_SOUND;
            mNotifyMgr.notify(888, mn);
        }


    }

}
