package com.valnovia.valnovia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.valnovia.valnovia.Activity.Splash_Activity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does (README: `mvn -q test -Dtest=StartApp`): the API stand-in, then the
 * launcher activity in Robolectric; follows each screen the app opens by itself, prints its visible
 * text, and saves the last one as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("API stand-in: " + Harness.server());
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Splash_Activity.class));
        Activity screen = Harness.launch(intent);
        // Ends when no screen opens within 30000 or the intent names no component, such as an
        // implicit ACTION_VIEW.
        while (true) {
            System.out.println("== " + screen.getClass().getSimpleName());
            Intent next = Harness.nextStarted(screen, 30000);
            System.out.println(String.join("\n", Harness.visibleText(screen.getWindow().getDecorView())));
            if (next == null || next.getComponent() == null) break;
            screen = Harness.launch(next);
        }
        // A condition that never holds lets the screen settle for the whole 1000 before it is
        // drawn.
        Harness.idleUntil(() -> false, 1000);
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so a view with no size still gives
        // a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(Harness.target("screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
