/*
 * onReceive takes the id extra and looks up the text stored under it. It posts an auto-cancelling
 * notification with the default alarm sound and that text, using the same id parsed as an int for
 * the notification id.
 */
package uk.co.norsanor.azharmasjid;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

/**
 * Sounds an azan alarm that AzanSetupActivity scheduled. The "id" extra is the alarm id, under
 * which the alarm's "bj" value is kept in the "options" preferences.
 */
public class OnAlarmReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String azanId = intent.getStringExtra("id");
        // A key with no stored value gives an empty text, not null.
        String adhan = context.getSharedPreferences("options", Context.MODE_PRIVATE).getString(azanId, "");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(adhan)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // parseInt throws if the extra is missing or not numeric. Alarm id 3002 posts notification
        // 3002, and a later alarm with the same id replaces it.
        manager.notify(Integer.parseInt(azanId), builder.build());
    }
}
