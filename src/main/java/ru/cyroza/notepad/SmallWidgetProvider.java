/*
 * Gives every home-screen instance of this widget a tap target that opens MainActivity, and
 * rebuilds each instance's views whenever the system asks for an update.
 */
package ru.cyroza.notepad;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class SmallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, SmallWidgetProvider.class);
        // The ids passed in are not used; every id currently bound to this provider is fetched
        // instead, so all instances are refreshed together.
        int[] ids = manager.getAppWidgetIds(componentName);
        for (int i=0; i<ids.length; i++) {

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.smallwidget);

            Intent active = new Intent(context, MainActivity.class);

            // Using the widget id as the request code gives each widget its own PendingIntent
            // rather than one shared by all. FLAG_UPDATE_CURRENT refreshes an existing one in
            // place.
            PendingIntent pActive = PendingIntent.getActivity(context, ids[i], active, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.ll, pActive);

            manager.updateAppWidget(ids[i], remoteViews);
        }
    }
}
