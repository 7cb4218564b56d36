/*
 * Launches the start activity under Robolectric against the stub server and follows the intent it
 * fires to the next screen. It then draws that screen's window into a PNG under target. The start
 * screen is given three seconds of main-looper time to hand over. The next activity is built from
 * that very intent, and native graphics mode makes the drawn pixels real.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.syralio.homeEasy.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric against the stub server and saves a picture of its first
 * screen to target/start-screen.png: {@code mvn -q test -Dtest=StartAppExample}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppExample {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void startApp() throws Exception {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric's paused main looper runs posted or delayed work only when advanced, so
        // three seconds of fake time let a delayed handover fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // StartActivity hands over to the next screen (the login page when nobody is logged in).
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull("StartActivity started no activity", next);
        Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the intent keeps whatever extras StartActivity put on it.
        Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen (" + nextClass.getSimpleName() + ") saved to " + file.getAbsolutePath());
    }
}
