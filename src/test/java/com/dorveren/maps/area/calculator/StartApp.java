/*
 * Launches the app once for a manual look and checks nothing. System properties pick the launch
 * intent and the server's replies, and the main looper is pumped for about two seconds so the
 * start-up checks can answer. The result is one PNG that puts the activity's window and any other
 * shown window together.
 */
package com.dorveren.maps.area.calculator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import vendor.VendorServer;

/**
 * The README's start command (not part of the test run; it asserts nothing): starts the vendor
 * server stand-in with the latest versionCode of -Dvendor.version=N and the package of
 * -Dvendor.pack=PACKAGE, then MainActivity with the launcher intent, or with a VIEW intent of the
 * GPX file given as -Dgpx=FILE, lets the main looper run and writes a screenshot of the activity's
 * window, with any dialog drawn over it centred, to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String gpx = System.getProperty("gpx", "");
        Intent intent = gpx.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(gpx).getAbsoluteFile()), "application/gpx+xml");
        // The server listens on port 443 before the activity is built, so the checks made at start
        // find it.
        VendorServer server = new VendorServer().start(443);
        server.latestVersion = System.getProperty("vendor.version");
        server.movePackage = System.getProperty("vendor.pack");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Twenty rounds of idling plus a 100 ms sleep give background replies about two seconds of
        // real time to post back to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        // Every other shown root view counts as a dialog and is drawn centred over a dimmed copy
        // of the activity's window; the decor view itself is skipped.
        for (View dialog : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (dialog != window && dialog.isShown()) {
                canvas.drawColor(0x99000000); // dimmed behind the dialog, as a device does
                canvas.save();
                canvas.translate((bitmap.getWidth() - dialog.getWidth()) / 2F, (bitmap.getHeight() - dialog.getHeight()) / 2F);
                dialog.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
        server.stop();
    }
}
