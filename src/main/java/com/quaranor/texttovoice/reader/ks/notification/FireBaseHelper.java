/*
 * The application class. It starts FastSave when the process starts and holds the public static
 * extra keys and alarm times that the morning and evening services and receivers read. By default
 * these are 9:30 and 20:00.
 */
package com.quaranor.texttovoice.reader.ks.notification;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

public class FireBaseHelper extends Application {

  public static String KEY_MORNING_TRIGGER_TIME = "morning_trigger_time";
  public static String KEY_EVENING_TRIGGER_TIME = "evening_trigger_time";
  public static int morning_alarm_hour = 9;
  public static int morning_alarm_minute = 30;
  public static int evening_alarm_hour = 20;
  public static int evening_alarm_minute = 0;

  public FireBaseHelper() {
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Ready before any screen or receiver reads a flag.
    FastSave.init(this);
  }

}
