/*
 * A way to see the app rather than a check. It finds the launcher activity through the manifest's
 * launch intent and builds it with setup. It then walks the view tree, printing the text of each
 * shown TextView, and renders the decor view to a PNG. Native graphics mode makes draw produce
 * real pixels.
 */
package com.quaranor.texttovoice.reader.ks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here: launches the manifest's launcher activity under Robolectric, prints what
 * the screen shows and saves a picture of it as target/home.png. Run with
 * {@code mvn -q test -Dtest=LaunchHome}; the test run skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHome {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

        System.out.println("Started " + screen.getSimpleName() + ", titled \"" + activity.getTitle() + "\", showing:");
        View root = activity.getWindow().getDecorView();
        print(root);
        // setup has laid out the decor view, so it has the screen's size; a width or height of
        // zero would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/home.png");
    }

    private static void print(View view) {
        // TextViews, buttons and edit texts included, are leaves here: a hidden one prints
        // nothing. ViewGroups are searched whether shown or not.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
