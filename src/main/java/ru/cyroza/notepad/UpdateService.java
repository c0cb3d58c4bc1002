/*
 * Sets a repeating RTC_WAKEUP alarm that broadcasts to AlarmController each time the service
 * receives a start request. onStart stores the service in the static context field and calls
 * SetAlarm. CancelAlarm builds a matching PendingIntent so it can stop the same alarm. Static
 * fields hold state that other classes can reach without a service instance.
 */
package ru.cyroza.notepad;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import ru.cyroza.notepad.models.ObjectModel;

public class UpdateService extends Service {

    public static final String CHANNEL_ID = "UpdateServiceChannel";

    /**
     * Multiplier for the alarm interval; with the value 1 the alarm repeats every 90000 ms.
     */
    static int period = 1;
    static Context context;
    public static ArrayList<ObjectModel> rev = new ArrayList<ObjectModel>();
    /**
     * Starts at -1. It and rev are static, so the whole process shares them and they outlast any
     * one service instance.
     */
    public static int pos = -1;

    @Override
    public void onCreate() {
    }

    /**
     * Puts the service in the foreground with notification id 2. On API 26 and later, a silent
     * channel with no badge and IMPORTANCE_NONE is created first; on older versions the channel id
     * given to the builder has no effect.
     */
    private void startMyOwnForeground() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "Notepad Channel",
                    NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null,null);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setOngoing(true)
                    .setContentText(getString(R.string.backgroundmode))
                    .setVibrate(null)
                    .setSmallIcon(R.drawable.ic_notepad)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(2, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setOngoing(true)
                    .setContentText(getString(R.string.backgroundmode))
                    .setVibrate(null)
                    .setSmallIcon(R.drawable.ic_notepad)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            startForeground(2, notification);
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void SetAlarm(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmController.class);
        // Request code 0 and flags 0 on an AlarmController intent make this PendingIntent equal to
        // the one CancelAlarm builds, which is what lets the cancel find it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // repeats every period * 90 seconds
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                period * 90000, pi);
    }

    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, AlarmController.class);
        // This must match SetAlarm's PendingIntent (same component, request code 0) for cancel to
        // remove the alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        // This runs on every start request. setRepeating with an equal PendingIntent replaces the
        // earlier alarm, so repeated starts reschedule one alarm rather than stacking several. The
        // first firing is immediate because the trigger time is the current time.
        context = this;
        SetAlarm(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
