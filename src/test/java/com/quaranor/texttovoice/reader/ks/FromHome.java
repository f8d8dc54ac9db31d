package com.quaranor.texttovoice.reader.ks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens a screen the way a user does: from the launcher, through one of its buttons. */
final class FromHome {

    static <T extends Activity> ActivityController<T> open(int buttonId, Class<T> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup();
    }
}
