/*
 * A service that, once created, schedules one exact wake-up alarm for the evening hour and minute
 * held in FireBaseHelper. The alarm is a broadcast to EveningReceiver, which then schedules each
 * following day. The service returns START_STICKY, starts itself again when its task is removed,
 * and sends a "NeverKill" broadcast when it is destroyed.
 */
package com.quaranor.texttovoice.reader.ks.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

public class EveningNotifyService extends Service {

  @Override
  public void onCreate() {
    Log.e("Evening Service :: ", "Evening Service Start...");
    GenerateAlarm();
  }

  private void GenerateAlarm() {

    // Builds today at the configured time, for example 20:00:00.000. If that moment has already
    // passed, it moves to tomorrow, so the first alarm is never in the past.
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, FireBaseHelper.evening_alarm_hour);
    calendar.set(Calendar.MINUTE, FireBaseHelper.evening_alarm_minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    if (Calendar.getInstance().after(calendar)) {
      calendar.add(Calendar.DATE, 1);
    }

    long triggerTime = calendar.getTimeInMillis();

    Intent alarmIntent = new Intent(this, EveningReceiver.class);
    alarmIntent.putExtra(FireBaseHelper.KEY_EVENING_TRIGGER_TIME, triggerTime);
    // Request code 5678 and the receiver class match EveningReceiver's, so both refer to the same
    // pending intent. FLAG_UPDATE_CURRENT replaces its trigger-time extra.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 5678, alarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
    // Clears any alarm already set with this pending intent before it is set again.
    manager.cancel(pendingIntent);

    // Uses the most exact call the platform level has: allowed during Doze on M and later, exact
    // on KitKat and later, plain set before that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      manager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    } else {
      manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
    Log.e("Evening Alarm:", "Evening alarm start...");
  }

  @Override
  public void onDestroy() {
    Log.e("Evening Service :: ", "Evening Service destroyed...");
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("NeverKill");
    sendBroadcast(broadcastIntent);
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    Log.e("Task Removed :: ", "Evening Task Removed...");
    Intent restartServiceIntent = new Intent(this, EveningNotifyService.class);
    startService(restartServiceIntent);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    return START_STICKY;
  }

}
