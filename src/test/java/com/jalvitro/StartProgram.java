/*
 * Runs one launch of the app with no assertions. StubServer is started and its return value
 * printed, then SplashActivity is built and the screen it starts is followed. The window is
 * measured and laid out at 720 by 1280 pixels, which is what w360dp-h640dp gives at xhdpi's scale
 * of 2. Its visible texts are then printed and it is drawn into a bitmap saved as PNG. NATIVE
 * graphics mode makes that drawing produce real pixels.
 */
package com.jalvitro;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalvitro.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.StubServer;

/**
 * The start command (see README): launches the launcher activity with the backend stand-in running, prints the texts
 * of the screen it opens and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    @BeforeClass
    public static void backend() throws Exception {
        System.out.println("backend stand-in: " + StubServer.start());
    }

    @Test
    public void start() throws Exception {
        Activity screen = Launch.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // A condition that is always true makes until idle the main looper exactly once, running
        // whatever the new screen posted during setup before it is measured.
        Launch.until(() -> true);
        View root = screen.getWindow().getDecorView();
        // EXACTLY specs force the decor view to the full 720 by 1280 size, and layout must follow
        // measure before draw can render anything.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : Launch.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so that directory must exist;
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
