/*
 * On any broadcast it receives, it logs the call and starts PrayerTimesWidgetService, so all
 * further work happens in that service.
 */
package uk.co.norsanor.azharmasjid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnWidgetUpdateAlarmReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ContentValues","BroadcastReceiver, in onReceive");
        Intent service_intent = new Intent(context, PrayerTimesWidgetService.class);
        service_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(service_intent);
    }
}
