/*
 * updateAppWidget with a ComponentName looks up that provider's widget ids and passes them to the
 * by-id overload of ShadowAppWidgetManager, so getViewFor shows the new views. WidgetTest
 * registers this shadow through @Config.
 */
package uk.co.norsanor.azharmasjid;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Robolectric draws widgets updated by id only; this applies an update by provider to its ids. */
@Implements(AppWidgetManager.class)
public class ShadowWidgetRedraw extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
