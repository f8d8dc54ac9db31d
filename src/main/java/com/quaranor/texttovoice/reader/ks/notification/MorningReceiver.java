/*
 * Handles the morning alarm. It posts a notification with the morning message unless the stored
 * REMOVE_ADS flag is true, then schedules the same broadcast again one day after the trigger time
 * it was given. The trigger time travels in the intent extra, so each alarm carries its own time
 * and the chain keeps one time of day. onReceive stores the context that sendNotification uses,
 * while the static SetAlarm takes its context and time as arguments.
 */
package com.quaranor.texttovoice.reader.ks.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.texttovoice.reader.ks.HomeActivity;
import com.quaranor.texttovoice.reader.ks.R;
import com.quaranor.texttovoice.reader.ks.eu_consent_Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MorningReceiver extends BroadcastReceiver {
  public MorningReceiver() {
  }

  String notify_title = "", notify_message = "";
  Bitmap bmp_icon;
  /**
   * This field is static, so every instance shares it and it keeps the last context passed in.
   * sendNotification reads it, so it works only after onReceive has set it.
   */
  private static Context mContext;
  /**
   * Read from the extra, moved one day on, and then passed to SetAlarm as the next trigger.
   */
  long triggerTime = 0;
  String channel_id;

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("Morning Receiver:", "Morning Receiver called!");
    mContext = context;
    notify_title = context.getResources().getString(R.string.app_name);
    // The message comes from the shared eu_consent_Helper field, with the surrounding whitespace
    // trimmed.
    notify_message = eu_consent_Helper.firebase_morning_message.trim();
    try {
      bmp_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
      // FastSave is initialised before its instance is read. The flag defaults to false, so with
      // no stored value the notification is posted.
      FastSave.init(mContext);
      boolean is_remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
      if (!is_remove_ads) {
        sendNotification(notify_message, bmp_icon);
      }
    } catch (Exception e) {
      // A failure while building or posting is only logged, and the rescheduling below still runs,
      // so the daily chain goes on.
      e.printStackTrace();
      Log.e("Notification:", "Exception in Notification!");
    }
    // Set trigger time for next alarm...
    triggerTime = intent.getLongExtra(FireBaseHelper.KEY_MORNING_TRIGGER_TIME, System.currentTimeMillis());
    Log.e("Morning Trigger Time 1:", getDate(triggerTime, "dd-MM-yyyy HH:mm"));
    // One day is added to the trigger time carried in the extra, or to now if the extra is
    // missing. For example, 9:30 on the 3rd becomes 9:30 on the 4th, so the time of day does not
    // drift when delivery is late, nor when the clocks change.
    Calendar nextDay = Calendar.getInstance();
    nextDay.setTimeInMillis(triggerTime);
    nextDay.add(Calendar.DATE, 1);
    triggerTime = nextDay.getTimeInMillis();
    Log.e("Morning Trigger Time 2:", getDate(triggerTime, "dd-MM-yyyy HH:mm"));
    SetAlarm(mContext, triggerTime);
  }

  /**
   * Public and static, taking the context and trigger time as arguments, so it needs no receiver
   * instance. It uses the same receiver class and request code 1234 as MorningNotifyService, so it
   * replaces that service's alarm instead of adding a second one. The new extra carries
   * triggerTime, so the next onReceive moves on from this time.
   */
  public static void SetAlarm(Context context, long triggerTime) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, FireBaseHelper.morning_alarm_hour);
    calendar.set(Calendar.MINUTE, FireBaseHelper.morning_alarm_minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    if (Calendar.getInstance().after(calendar)) {
      calendar.add(Calendar.DATE, 1);
    }

    Intent alarmIntent = new Intent(context, MorningReceiver.class);
    alarmIntent.putExtra(FireBaseHelper.KEY_MORNING_TRIGGER_TIME, triggerTime);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234, alarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // On M and later, setExactAndAllowWhileIdle can fire during Doze.
      manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      manager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    } else {
      manager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    }
    Log.e("Morning Alarm:", "Morning alarm start from receiver...");
  }

  /**
   * Formats milliseconds in the device's default time zone and locale. With "dd-MM-yyyy HH:mm" it
   * gives day, month, year and a 24-hour time. In this file it is used only for log lines.
   */
  public static String getDate(long milliSeconds, String dateFormat) {
    // Create a DateFormatter object for displaying date in specified format.
    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

    // Create a calendar object that will convert the date and time value in milliseconds to date.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(milliSeconds);
    return formatter.format(calendar.getTime());
  }

  private void sendNotification(String message, Bitmap imageBitmap) {

    // On O and later a notification needs an existing channel. Creating the channel on every post
    // makes sure it exists and keeps its name and description set.
    channel_id = "FCM Channel";
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channel_id);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel mChannel = new NotificationChannel(channel_id, "Product",importance);
      mChannel.setDescription("Notifications regarding our app");
      mChannel.enableLights(true);
      mChannel.setLightColor(Color.RED);
      notificationManager.createNotificationChannel(mChannel);
      mBuilder.setChannelId(channel_id);
    }

    Intent resultIntent = new Intent(mContext, HomeActivity.class);
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Every notification shares this pending intent, so it is not one-shot: each of them opens the
    // app.
    PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    int icon = getNotificationIcon();
    mBuilder.setLargeIcon(imageBitmap);
    mBuilder.setSmallIcon(icon);
    mBuilder.setContentTitle(notify_title);
    mBuilder.setContentText(message);
    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
    mBuilder.setAutoCancel(true);
    mBuilder.setSound(defaultSoundUri);
    mBuilder.setContentIntent(resultPendingIntent);
    NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

    // The id is random from 0 to 999, so a new notification usually sits beside earlier ones
    // instead of replacing them.
    notificationManager.notify(getRandomInteger(1000, 0), mBuilder.build());
  }

  /**
   * Returns from minimum up to maximum minus 1, because Math.random() is below 1. For (1000, 0)
   * that is 0 to 999.
   */
  public int getRandomInteger(int maximum, int minimum) {
    return ((int) (Math.random() * (maximum - minimum))) + minimum;
  }

  private int getNotificationIcon() {
    // From Lollipop on, the status bar draws the small icon as a silhouette, so the dedicated
    // status icon is used there and the launcher icon on earlier versions.
    boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    return useWhiteIcon ? R.drawable.eu_consent_ic_stat_notify : R.drawable.ic_launcher;
  }
}
