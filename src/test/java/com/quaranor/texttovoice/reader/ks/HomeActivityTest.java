/*
 * Builds home with setup and checks that the morning service is started before the evening one. It
 * then checks that each button starts the matching screen. Finally it builds each screen from the
 * intent that was started, so a crash while either screen starts fails this test.
 */
package com.quaranor.texttovoice.reader.ks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.quaranor.texttovoice.reader.ks.notification.EveningNotifyService;
import com.quaranor.texttovoice.reader.ks.notification.MorningNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsBothServicesAndOpensEachScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService returns services in start order, so the morning check must come
        // first.
        assertEquals(MorningNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(EveningNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        home.findViewById(R.id.btn_create).performClick();
        // Each getNextStartedActivity consumes one intent, so it directly follows the click it
        // belongs to.
        Intent create = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateAudioActivity.class.getName(), create.getComponent().getClassName());
        home.findViewById(R.id.btn_myaudio).performClick();
        Intent myAudio = shadowOf(home).getNextStartedActivity();
        assertEquals(MyAudioActivity.class.getName(), myAudio.getComponent().getClassName());

        // Each screen starts as the app opens it.
        Robolectric.buildActivity(CreateAudioActivity.class, create).setup();
        Robolectric.buildActivity(MyAudioActivity.class, myAudio).setup();
    }
}
