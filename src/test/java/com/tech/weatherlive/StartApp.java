/*
 * Drives one launch from start to finish. It points the app at the loopback weather server from
 * TestSupport, puts the emulated GPS at Paris and starts MainActivity through its launcher intent.
 * It then answers any location permission request and lets queued work run before drawing the
 * window and printing its visible texts. The Config qualifiers fix the screen size and density,
 * and native graphics mode lets root.draw produce real pixels.
 */
package com.tech.weatherlive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tech.weatherlive.ui.home.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app in Robolectric as Android would, with the stand-in server on
 * loopback and the device at Paris, grants location as a user would, then writes
 * target/start-screen.png and prints the texts on the screen. Run it with the README's start
 * command; the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // This must run before the activity starts, because the server address is written to the
        // default preferences that the app reads.
        TestSupport.useStandInServer();
        LocationManager locationManager = (LocationManager) TestSupport.context().getSystemService(LocationManager.class);
        // The provider is enabled and a fix is simulated before launch, so the app finds location
        // switched on as soon as it checks.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        paris.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(paris);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(TestSupport.context(), MainActivity.class.getName());
        // setup() carries the activity through create, start and resume to a visible window, as a
        // real launch would.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // This is null when the app asked for no permission; the grant step is then skipped.
        String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (asked != null) {
            System.out.println("The app asks for location; the user allows it.");
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            // Granting in the shadow application is not enough on its own. The activity only
            // learns of the grant through its permission-result callback, which is called here
            // with the same request code and every result set to granted.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, granted);
        }
        // 300 rounds of 20 ms of looper time plus a 10 ms real sleep, about 9 s of real time and 6
        // s of main-looper time, give background fetches time to finish and their posted results
        // time to run.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }

        View root = activity.getWindow().getDecorView();
        // At w360dp-h640dp-xhdpi (2× density) the screen is 720 × 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts:");
        printTexts(root);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view also hides its whole subtree, so the walk stops there; the other views are
        // visited depth first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
