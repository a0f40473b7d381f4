/*
 * Starts the app as a single test: it resets the process, prints the test server's address, and
 * can mark the start as a returning one. It then runs the launcher for its two-second delay and
 * builds whichever screen it opened, from the launcher's own intent. Finally it prints every text
 * under that screen's decor view and draws the view into a PNG at the path in the start.png system
 * property.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.SplashActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app (the README's start command): the server stand-in, then the launcher, followed to
 * the first screen it opens; prints that screen's texts and saves a PNG of it (start.png, default
 * target/start-screen.png). -Dstart.returning=true starts as a returning user (no guide).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.freshProcess();
        System.out.println("server stand-in: " + TestServer.backend().url());
        // Boolean.getBoolean reads a system property and is true only when that property is set to
        // "true".
        if (Boolean.getBoolean("start.returning")) {
            SPUtils.put(RuntimeEnvironment.getApplication(), "is_first_start", false);
        }
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = Screens.next(splash);
        assertNotNull("the launcher opened no screen", next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(first, next).setup().get();
        Screens.settle();

        View decor = screen.getWindow().getDecorView();
        System.out.println("first screen: " + first.getSimpleName());
        System.out.println("---- texts ----\n" + Screens.texts(decor, new StringBuilder()) + "---------------");
        // The decor view is laid out under the configured qualifiers: 360x640 dp at xhdpi (density
        // 2) gives a 720x1280 bitmap, and native graphics mode makes draw() produce real pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File(System.getProperty("start.png", "target/start-screen.png")).getAbsoluteFile();
        // Creates the output folder on a first run; when it already exists the ignored result is
        // simply false.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality 100 has no effect for PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
