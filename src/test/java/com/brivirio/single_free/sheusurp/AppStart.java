/*
 * Runs the app from the launcher for three seconds of main-thread time under native graphics on a
 * 360×640 dp xhdpi screen. It then draws each activity the Host started into a PNG, numbered in
 * start order.
 */
package com.brivirio.single_free.sheusurp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivirio.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start under Robolectric (README): the launcher opens MainActivity and the host does its
 * part; each screen the app reaches is saved as target/screens/N-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        Host host = new Host();
        File dir = new File("target/screens");
        dir.mkdirs();
        host.start();
        // The clock advances in 50 ms steps, and after each step the Host starts and finishes
        // activities as the app asks.
        host.run(3000);
        int n = 0;
        for (Activity activity : host.started())
            save(activity, new File(dir, (++n) + "-" + activity.getClass().getSimpleName() + ".png"));
    }

    private static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At xhdpi (2 px per dp), the decor view is laid out at about 720×1280 px, and the bitmap
        // takes the view's own size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
