/*
 * Runs when the alarm broadcast arrives: it posts a notification for each reminder that is due
 * and, when backups are enabled, may start a background backup. Reminders are reloaded from the
 * database into the static rev list. Each due one gets an activity chosen by its body and is
 * removed from the database. The list and its index are then handed to UpdateService. The backup
 * task writes every purchase item, note and reminder as SQL text, zips the files of the Notepad
 * folder and then posts a notice. All of this runs between acquiring and releasing a wake lock.
 */
package ru.cyroza.notepad;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import ru.cyroza.notepad.models.BuyModel;
import ru.cyroza.notepad.models.ObjectModel;
import ru.cyroza.notepad.utils.Compress;

public class AlarmController extends BroadcastReceiver {

    /**
     * Reminders as read on the last broadcast; shared statically with UpdateService, which
     * receives the same list reference in pushNot.
     */
    public static ArrayList<ObjectModel> rev = new ArrayList<ObjectModel>();
    /**
     * Index into rev of the last fired reminder whose name is password-protected; stays -1 until
     * one fires.
     */
    public static int pos = -1;
    Context ctx;
    DataBaseHelper dh;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        dh = DataBaseHelper.getHelper(ctx);

        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wakeLock;
        // Held from here until the release at the end of onReceive, so the device stays awake
        // while notifications are built.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ALARMSERVICE");
        wakeLock.acquire();

        // Reloaded on every broadcast so the list matches the database, including removals made by
        // earlier runs.
        rev = dh.getReminds();

        for (int i = 0; i < rev.size(); i++) {

            // A reminder is due when its time is at or before now. pushNot removes it from the
            // database only, not from rev, so the indices in this loop stay valid.
            if (rev.get(i).getWhen() <= System.currentTimeMillis())
                pushNot(i);
        }

        // backup
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("use", false)) {

            // Captured once as "now". The weekly branch below compares it and shifts it forward
            // from this moment.
            Calendar c = Calendar.getInstance();
            // "nextb" defaults to 0, so with both flags on the first broadcast always starts a
            // backup.
            if (System.currentTimeMillis() >= PreferenceManager.getDefaultSharedPreferences(ctx).getLong("nextb", 0)
            && PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ed", true)) {
                // The task runs asynchronously; the next time is stored at once, without waiting
                // for the backup to finish.
                new saveTask().execute();
                if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ed", true)) {
                    // The next backup is now plus "period" milliseconds. For example, a period of
                    // 86400000 schedules it 24 hours later.
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                            .putLong("nextb", System.currentTimeMillis() + PreferenceManager.getDefaultSharedPreferences(ctx).getLong("period", 0))
                            .commit();
                } else {
                    // Calendar.SUNDAY is 1, so the stored "dow" value 0 maps to Sunday, 1 to
                    // Monday, and so on.
                    c.set(Calendar.DAY_OF_WEEK, PreferenceManager.getDefaultSharedPreferences(ctx).getInt("dow", 0) + 1);
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                            .putLong("nextb", c.getTime().getTime()).commit();
                }
            }
            // A second check against the captured time and the "ew" flag. It only passes if
            // "nextb" was not already moved past that moment above.
            if (c.getTime().getTime() >= PreferenceManager.getDefaultSharedPreferences(ctx).getLong("nextb", 0)
                    && PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ew", true)) {
                new saveTask().execute();
                if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("ed", true)) {
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                            .putLong("nextb", System.currentTimeMillis() + PreferenceManager.getDefaultSharedPreferences(ctx).getLong("period", 0))
                            .commit();
                } else {//weekly
                    // Calendar normalizes the overflow. In a 365-day year, day 362 plus 7 becomes
                    // day 4 of the next year.
                    c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) + 7);
                    // Moves the target two minutes past the same time one week later.
                    c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) + 2);
                    Log.d("Test", "next:" + c.getTime().getTime());
                    PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                            .putLong("nextb", c.getTime().getTime()).commit();
                }
            }
        }

        wakeLock.release();

    }

    /**
     * Builds the backup off the main thread and posts a notice when it is done.
     */
    class saveTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            checkAndCreateDirectory("/NotepadBackup");
            File t = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/database.sql");
            // appendSQLLog always appends, so the old dump is deleted first. Otherwise each backup
            // would add its statements after the previous ones.
            t.delete();

            ArrayList<BuyModel> bu = new ArrayList<>();
            ArrayList<ObjectModel> no = new ArrayList<>();
            ArrayList<ObjectModel> re = new ArrayList<>();
            // Reads a snapshot of all three tables before any writing begins.
            bu = dh.getBuy();
            no = dh.getNotes();
            re = dh.getReminds();

            // backup buy

            for (int i = 0; i < bu.size(); i++) {
                BuyModel c = bu.get(i);
                // Doubling single quotes keeps them inside the quoted SQL literal; It's becomes
                // It''s. String.valueOf turns a null name into the text "null".
                String name = String.valueOf(c.getName()).replaceAll("'", "''");
                // REPLACE INTO inserts a row, or replaces the row that clashes on a unique key.
                // Every value is written as a quoted literal.
                appendSQLLog("REPLACE INTO Buy(`listId`, `name`, `price`, `quantity`,`pos`,`isDone`) VALUES ('" + c.getListId() + "','" + name + "','" + c.getPrice()
                        + "','" + c.getQuantity() + "','" + c.getPos() + "','" + c.getisDone() + "');");
            }

            // backup Notes

            for (int i = 0; i < no.size(); i++) {
                ObjectModel c = no.get(i);
                // Body and name are escaped the same way as purchase names before being quoted.
                String body = c.getBody().replaceAll("'", "''");
                String name = c.getName().replaceAll("'", "''");
                appendSQLLog("REPLACE INTO Notes(`name`, `date`, `body`, `color`) VALUES ('" + name + "','" + c.getDate() + "','" + body + "','" + c.getColor()
                        + "');");
            }

            // backup Remindes

            for (int i = 0; i < re.size(); i++) {
                ObjectModel c = re.get(i);
                String body = c.getBody().replaceAll("'", "''");
                String name = c.getName().replaceAll("'", "''");
                // Reminder rows also carry their trigger time, so restoring them keeps the
                // scheduled moment.
                appendSQLLog("REPLACE INTO Remind(`whentime`, `name`, `date`, `body`, `color`) VALUES ('" + c.getWhen() + "','" + name + "','" + c.getDate()
                        + "','" + body + "','" + c.getColor() + "');");
            }

            // zip
            File dir = new File(Environment.getExternalStorageDirectory() + "/Notepad");
            // Created empty if absent, so Compress always has a target path.
            File f = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/data.zip");
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            File[] old = dir.listFiles();
            // listFiles() returns null when the data folder is missing or can't be read
            if (old == null) {
                old = new File[0];
            }
            // listFiles is not recursive, so only the top-level entries of the folder are passed
            // to the zip.
            String[] ar = new String[old.length];
            for (int i = 0; i < old.length; i++) {
                ar[i] = old[i].getAbsolutePath();
            }

            Compress cur = new Compress(ar, f.getAbsolutePath());
            cur.zip();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground returns.
            notifyBackup();

        }

    }

    public void notifyBackup() {
        // A fixed id of 100, so each new backup notice replaces the previous one instead of
        // stacking.
        Notification notif = new Notification(R.drawable.ic_launcher, "Backup", System.currentTimeMillis());
        Intent notificationIntent = new Intent(ctx,MainActivity.class);
        // Tapping the notice opens MainActivity; request code 0 is shared by every backup notice.
        notif.contentIntent = PendingIntent.getActivity(ctx,0, notificationIntent, 0);
        // Replaces the icon given to the constructor.
        notif.icon = R.drawable.notepad;
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        nm.notify(100, notif);
    }

    public void checkAndCreateDirectory(String dirName) {
        File new_dir = new File(Environment.getExternalStorageDirectory() + dirName);
        if (new_dir.exists() == false) {
            new_dir.mkdirs();

        }
    }

    /**
     * Opens, appends and closes the file on every call. A missing file is created first. IO errors
     * are printed and swallowed, so a failed write only drops that statement.
     */
    public void appendSQLLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory() + "/NotepadBackup/database.sql");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // Each statement ends with the "#SQLITE#" marker followed by a line break, so the end
            // of a statement is marked even when a value contains newlines.
            buf.append(text + "#SQLITE#");
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the activity and large icon from the body: either the exact type word or that word
     * followed by a slash. For example, "Record/x" opens RecordActivity. All branches pass the
     * same four extras with "new" set to false.
     */
    public void pushNot(int i) {

        Intent notIntent = null;

        int img;
        if (rev.get(i).getBody().equals("drawing") || rev.get(i).getBody().startsWith("drawing/")) {
            notIntent = new Intent(ctx, PictureActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64draw;
        } else if (rev.get(i).getBody().equals("Camera") || rev.get(i).getBody().startsWith("Camera/")) {
            notIntent = new Intent(ctx, CameraActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64photo;
        } else if (rev.get(i).getBody().equals("PhotoText") || rev.get(i).getBody().startsWith("PhotoText/")) {
            notIntent = new Intent(ctx, CameraTextActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64phototext;
        } else if (rev.get(i).getBody().equals("Record") || rev.get(i).getBody().startsWith("Record/")) {
            notIntent = new Intent(ctx, RecordActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64record;
        } else if (rev.get(i).getBody().equals("Shop") || rev.get(i).getBody().startsWith("ShopList/")) {
            notIntent = new Intent(ctx, BuyActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64basket;
        } else if (rev.get(i).getBody().equals("GalleryText") || rev.get(i).getBody().startsWith("GalleryText/")) {
            notIntent = new Intent(ctx, GalleryTextActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64gallery;
        } else if(rev.get(i).getBody().equals("Video") || rev.get(i).getBody().startsWith("Video/")) {
            notIntent = new Intent(ctx, VideoActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64video;
        }else {
            notIntent = new Intent(ctx, AddActivity.class);
            notIntent.putExtra("new", false);
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            img = R.drawable.icon64text;
        }

        // A preference stored under the reminder's name marks it as protected. The chosen intent
        // is then replaced by PassActivity, which carries the same data plus fromNotif set to
        // false.
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(rev.get(i).getName(), false)) {

            pos = i;

            notIntent = new Intent(ctx, PassActivity.class);
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("new", false);

            // intent for PassActivity
            notIntent.putExtra("name", rev.get(i).getName());
            notIntent.putExtra("date", rev.get(i).getDate());
            notIntent.putExtra("body", rev.get(i).getBody());
            notIntent.putExtra("color", rev.get(i).getColor());
            notIntent.putExtra("fromNotif", false);
        }

        // SINGLE_TOP reuses the activity if it is already at the top of the stack instead of
        // stacking a copy.
        notIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Each reminder has its own intent and notification, kept apart from a pinned note's
        // (the name's hashCode) by the "Remind" prefix and tag.
        int id = ("Remind" + rev.get(i).getName()).hashCode();
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code. A later reminder with the same name therefore opens with the new data.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, id, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The large icon shows the type chosen above; the text line is the reminder's name.
        androidx.core.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.notification)
                .setContentTitle(ctx.getString(R.string.newremind))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), img)).setContentText(rev.get(i).getName())
                .setLights(Color.RED, 1, 1)
                .setAutoCancel(true).setSound(soundUri)

                .setContentIntent(contentIntent);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating one again with the same id keeps the existing
        // channel, so repeating this on every notification does no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("NotepadChannel Reminder", ctx.getString(R.string.reminder), NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
            builder.setChannelId("NotepadChannel Reminder");
        }

        Notification n;

        n = builder.build();

        // The default sound and auto-cancel are also set on the built notification itself.
        n.defaults |= Notification.DEFAULT_SOUND;
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        // The "Remind" tag together with the id means only a later notification for the same
        // reminder name replaces this one.
        nm.notify("Remind", id, n);

        // Passes the same list and the fired index to UpdateService.
        UpdateService.rev = AlarmController.rev;
        UpdateService.pos = i;

        // Deleting the row by name keeps the reminder from firing again on the next broadcast.
        dh.removeRemind(rev.get(i).getName());

    }
}
