/*
 * Gives every home-screen widget instance an icon that opens this app's launch activity when
 * tapped.
 */
package com.ixletia;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;

import com.monotype.android.font.fontchangerforemoji.R;

public class IconWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_icon);
        PackageManager pm = context.getPackageManager();
        Intent i = pm.getLaunchIntentForPackage(context.getPackageName());
        // The new-task flag is needed because the activity is started from outside any task of the
        // app.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from getResultCode(), and flags of 0 return any matching existing
        // PendingIntent unchanged.
        PendingIntent pending = PendingIntent.getActivity(context, getResultCode(), i, 0);
        views.setOnClickPendingIntent(R.id.img, pending);

        // One RemoteViews is applied to all ids passed in, so each instance gets the same click
        // target.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
