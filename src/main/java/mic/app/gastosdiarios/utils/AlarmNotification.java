/*
 * Daily reminder. set works out the next time hour:minute comes round and registers a daily
 * RTC_WAKEUP alarm whose PendingIntent broadcasts to Receiver. Receiver then posts a notification
 * that opens ActivitySplash. Both PendingIntents use request code 0 and FLAG_UPDATE_CURRENT, so
 * calling set again replaces the earlier alarm instead of adding another.
 */
package mic.app.gastosdiarios.utils;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivitySplash;

/**
 * Daily reminder: AlarmManager wakes the Receiver at the chosen time every day and it posts a
 * notification that opens the app.
 */
public class AlarmNotification {

    private static final String TAG = "ALARM_NOTIFICATION";
    private static final String CHANNEL_ID = "daily_reminder";
    /**
     * A fixed id, so each day's reminder replaces the one before it if it is still showing.
     */
    private static final int NOTIFICATION_ID = 2030;

    private final Context context;

    // showMessage: the only caller (the welcome page) asks for none.
    public AlarmNotification(Context context, boolean showMessage) {
        this.context = context;
    }

    // Sets the repeating alarm; a time already past today starts tomorrow.
    public void set(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Set to 20:00 at 21:15, the time today has already passed, so the first alarm is tomorrow
        // at 20:00; a time equal to now is also moved to tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, Receiver.class);
        // FLAG_IMMUTABLE gives the mutability flag that Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeating alarms are inexact on current Android, so the reminder may arrive somewhat
        // after the set time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        Log.i(TAG, "set(): " + hour + ":" + minute);
    }

    // Posts the reminder when the alarm fires.
    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from Android 8.0; creating one that already exists
            // does no harm, so it is done on every alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }

            Intent open = new Intent(context, ActivitySplash.class);
            // Tapping the notification opens the app at ActivitySplash.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.reminder_text))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // auto-cancel removes the notification once it is tapped.
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
