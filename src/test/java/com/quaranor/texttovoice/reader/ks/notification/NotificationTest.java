/*
 * Robolectric tests for the morning and evening notification services. Each test sets the local
 * time of day by installing a fixed-offset default zone, launches HomeActivity so it starts its
 * services, creates only the service under test, and checks the one alarm it sets. Firing that
 * alarm and idling the main looper runs the receiver, and the test then checks the posted
 * notification and the next day's alarm. The default zone is JVM-wide, so it is restored after
 * each test.
 */
package com.quaranor.texttovoice.reader.ks.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.texttovoice.reader.ks.HomeActivity;
import com.quaranor.texttovoice.reader.ks.R;
import com.quaranor.texttovoice.reader.ks.eu_consent_Helper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Captured once, before any test replaces it, so restoreZone can put it back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Moves the default time zone so that the real clock reads this local time of day. */
    private static void localTimeIs(int hour, int minute) {
        long day = TimeUnit.DAYS.toMillis(1);
        // Target local ms-of-day minus the current UTC ms-of-day; both lie in [0, day), so the
        // difference already lies in (-day, day).
        long offset = (TimeUnit.MINUTES.toMillis(hour * 60 + minute) - Calendar.getInstance().getTimeInMillis() % day) % day;
        // Folds the offset into [-12h, +12h). Example: a target of 23:00 with the UTC clock at
        // 01:00 gives 22h on the line above, which becomes -2h here, because (22h + 24h + 12h) %
        // 24h - 12h = -2h.
        offset = (offset + day + day / 2) % day - day / 2;
        // A SimpleTimeZone has no daylight saving, so every local day is exactly 24h and the
        // trigger + one day checks hold.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    /**
     * Local midnight-based time in the default zone, so it follows any zone that localTimeIs
     * installed.
     */
    private static long at(int daysAhead, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysAhead);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Starts the app and creates the service of the given class that it started; returns its alarm. */
    private ShadowAlarmManager.ScheduledAlarm startService(Class<? extends Service> service) {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Drains every start intent the activity queued; services of other classes are discarded,
        // never created.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildService(service, started).create();
            }
        }
        // Exactly one alarm must exist, so callers that start a second service must first remove
        // the earlier alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.peekNextScheduledAlarm();
    }

    /** Fires the alarm as the alarm manager does; returns the notifications then posted. */
    private List<Notification> fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        // The fired PendingIntent is delivered through the main looper, so the receiver runs and
        // posts only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void postsAndReschedules(Class<? extends Service> service, Class<?> receiver, String key,
                                     long trigger, String message) {
        ShadowAlarmManager.ScheduledAlarm alarm = startService(service);
        assertEquals(trigger, alarm.getTriggerAtMs());
        Intent operation = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(receiver.getName(), operation.getComponent().getClassName());
        // The receiver's intent carries its own trigger time under the given key; 0 is the default
        // if the extra is missing.
        assertEquals(trigger, operation.getLongExtra(key, 0));

        List<Notification> posted = fire(alarm);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // Holds only if the fired alarm no longer heads the schedule and the receiver set the same
        // time of day, 24h later.
        assertEquals(trigger + TimeUnit.DAYS.toMillis(1), alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void morningAlarmTodayPostsAndSetsTheNextDay() {
        // 7:30 is before 9:30, so the morning trigger falls today.
        localTimeIs(7, 30);
        postsAndReschedules(MorningNotifyService.class, MorningReceiver.class,
                FireBaseHelper.KEY_MORNING_TRIGGER_TIME, at(0, 9, 30), eu_consent_Helper.firebase_morning_message);
    }

    @Test
    public void eveningAlarmTodayPostsAndSetsTheNextDay() {
        localTimeIs(18, 0);
        postsAndReschedules(EveningNotifyService.class, EveningReceiver.class,
                FireBaseHelper.KEY_EVENING_TRIGGER_TIME, at(0, 20, 0), eu_consent_Helper.firebase_evening_message);
    }

    @Test
    public void pastTheHourBothAlarmsGoToTomorrow() {
        // 21:15 is past both 9:30 and 20:00, so each alarm goes to the next day.
        localTimeIs(21, 15);
        assertEquals(at(1, 9, 30), startService(MorningNotifyService.class).getTriggerAtMs());
        // Removes the morning alarm so the evening service's alarm is the only one, as
        // startService requires.
        alarms.getNextScheduledAlarm();
        assertEquals(at(1, 20, 0), startService(EveningNotifyService.class).getTriggerAtMs());
    }

    @Test
    public void removeAdsPostsNothingButStillReschedules() {
        // Set before the activity starts, so both services and receivers read it.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
        for (Class<? extends Service> service : List.of(MorningNotifyService.class, EveningNotifyService.class)) {
            ShadowAlarmManager.ScheduledAlarm alarm = startService(service);
            assertTrue(fire(alarm).isEmpty());
            // Removing the rescheduled alarm leaves the schedule empty for the next service in the
            // loop.
            assertEquals(alarm.getTriggerAtMs() + TimeUnit.DAYS.toMillis(1), alarms.getNextScheduledAlarm().getTriggerAtMs());
        }
    }
}
