/*
 * Drives MainActivity through the location-permission flow and checks the button, dialogs,
 * analytics log and GPS listeners it leaves behind. Answers are simulated by granting through the
 * shadow application and calling onRequestPermissionsResult directly with the activity's request
 * code. The main looper is then idled so that posted work runs. Several checks read or reset
 * static fields of MainActivity, whose values outlive a single activity.
 */
package com.dorveren.maps.area.calculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Location: the permission button, the permission answers and their dialogs, updates and the my-location layer. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Must equal the code MainActivity passes when it requests the permission; the first test
     * asserts this, and every simulated answer is delivered with it.
     */
    private static final int REQUEST_CODE = 5464;

    @Test
    public void noLocationButtonAsksForFineLocationAndHidesOnceGranted() {
        MainActivity activity = start().get();
        View button = activity.findViewById(R.id.no_loc_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A second after the start the app asks by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new String[] {FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Without the permission a click requests it again, and the button stays visible because
        // nothing was granted.
        button.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {FINE}, request.requestedPermissions);
        assertEquals(REQUEST_CODE, request.requestCode);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Once the shadow holds the permission, the next click hides the button instead of asking.
        grant(FINE);
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());

        // Started with the permission, the button never shows.
        assertEquals(View.GONE, start().get().findViewById(R.id.no_loc_button).getVisibility());
    }

    @Test
    public void grantStartsUpdatesThatReachTheCallbackAndPauseRemovesThem() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        // Installed before the grant, so the callback held in the field when updates start is the
        // recording wrapper.
        List<Location> received = recordLocations(activity);
        // No listener yet, because the activity started without the permission.
        assertTrue(gpsListeners().isEmpty());

        grant(FINE);
        // The shadow only records permission requests, so the test grants and then delivers the
        // answer itself.
        activity.onRequestPermissionsResult(REQUEST_CODE, new String[] {FINE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.no_loc_button).getVisibility());
        assertEquals(1, gpsListeners().size());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        // The simulated fix reaches the callback once the looper runs; the 1e-9 tolerance checks
        // that the coordinates arrive unchanged.
        shadowOf(locationManager()).simulateLocation(here);
        idle();
        assertEquals(1, received.size());
        assertEquals(48.8584, received.get(0).getLatitude(), 1e-9);
        assertEquals(2.2945, received.get(0).getLongitude(), 1e-9);

        // Pausing must unregister the listener, leaving the GPS provider with none.
        controller.pause();
        idle();
        assertTrue(gpsListeners().isEmpty());
    }

    @Test
    public void outrightDenialIsLoggedAndShowsDeniedDialogOnlyWithoutRationale() {
        MainActivity activity = start().get();
        deny(activity);
        // The first analytics log entry records the denial.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("content_type=permission denied"));
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_permission_denied), message(denied));
        assertTrue(gpsListeners().isEmpty());
        // Dismissed, so any dialog shown later would be a different object from this one.
        denied.dismiss();

        // Android would show a rationale: the app shows no dialog of its own.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        deny(activity);
        // The second denial is still logged, yet the latest dialog is the same object, so no new
        // one was created.
        assertEquals(2, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertSame(denied, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void coarseOnlyShowsCoarseDialogThenNothingThenDeniedDialog() {
        // A static count; reset so this test's sequence of denials starts from zero.
        MainActivity.permissionDeniedCount = 0;
        MainActivity activity = start().get();
        // COARSE is granted while every answer for FINE is denied. The first denial shows the
        // coarse dialog, the second shows nothing and the third shows the denied dialog.
        grant(COARSE);

        deny(activity);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_permission_coarse), message(first));
        first.dismiss();

        deny(activity);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

        deny(activity);
        assertEquals(activity.getString(R.string.location_permission_denied),
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void resumeWithPermissionStartsUpdatesAndTurnsTheLayerOn() {
        // Granted in the system settings while the app is paused.
        ActivityController<MainActivity> controller = start();
        // googleMap is static; after a fresh start without the permission, the my-location layer
        // is off.
        assertFalse(MainActivity.googleMap.isMyLocationEnabled());
        controller.pause();
        idle();
        grant(FINE);
        controller.resume();
        idle();
        assertTrue(MainActivity.googleMap.isMyLocationEnabled());
        assertEquals(View.GONE, controller.get().findViewById(R.id.no_loc_button).getVisibility());

        // The first resume with the permission starts updates.
        controller.pause().stop().destroy();
        // Cleared so that the check below reads the map of the new activity, not the one just
        // destroyed.
        MainActivity.googleMap = null;
        start();
        // Exactly one listener: the destroyed activity's listener was removed on pause, and the
        // new activity started its own on its first resume with the permission.
        assertEquals(1, gpsListeners().size());
        assertTrue(MainActivity.googleMap.isMyLocationEnabled());
    }

    private static ActivityController<MainActivity> start() {
        // setup runs create, start and resume; idling then runs what they posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Android's answer when the user refuses precise location. */
    private static void deny(MainActivity activity) {
        // Always denies FINE, whatever the shadow holds; the tests grant COARSE separately to
        // change the outcome.
        activity.onRequestPermissionsResult(REQUEST_CODE, new String[] {FINE},
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Wraps the activity's LocationCallback, which shows nothing, so that the test sees what reaches it. */
    private static List<Location> recordLocations(MainActivity activity) throws Exception {
        // Reads the private field by name, so renaming it in MainActivity breaks this helper at
        // run time.
        Field field = MainActivity.class.getDeclaredField("mLocationCallback");
        field.setAccessible(true);
        LocationCallback app = (LocationCallback) field.get(activity);
        List<Location> received = new ArrayList<>();
        field.set(activity, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                received.add(result.getLastLocation());
                // Forwarded so the app behaves as it would without the wrapper.
                app.onLocationResult(result);
            }
        });
        return received;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<?> gpsListeners() {
        // Listeners on the GPS provider show whether location updates are running.
        return shadowOf(locationManager()).getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
