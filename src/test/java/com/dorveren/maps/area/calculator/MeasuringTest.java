/*
 * Drives MainActivity's map screen with taps, strokes and clicks. It checks the distance and area
 * labels, pins, undo and clear, mode switches, tilt arrows and unit formatting. Every test calls
 * start, which stores a settings row, builds the activity, returns to the map and fixes the
 * camera, so pixel distances convert to metres through M_PER_PX. Touches reach the map fragment's
 * view as synthetic MotionEvents. Pins are found by drawing that view into a bitmap, and many
 * checks read MainActivity's static fields directly.
 */
package com.dorveren.maps.area.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Measuring on the main screen's 320x470 px stand-in map view, camera at (0,0) zoom 15. */
@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {

    /** Metres per pixel at zoom 15 on the equator, on the sphere SphericalUtil uses. */
    private static final double M_PER_PX = 2 * Math.PI * 6371009 / (256 * Math.pow(2, 15));

    /**
     * Set by start; every call builds a new activity.
     */
    private MainActivity activity;
    private View mapView;

    private void start() {
        // unitsMode is static and read only from a stored settings row: store one (metres, unless
        // the test stored its own).
        new SettingsDB(RuntimeEnvironment.getApplication()).open().addSettings(0, 0, 0);
        // A new activity on each call; the marker-hint test calls start three times to act as
        // three launches.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.fab).performClick(); // the saved list pops back to the map
        idle();
        mapView = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // Centred on (0,0) at zoom 15, so one pixel is M_PER_PX: 40,030,174 m around the sphere
        // divided by 256 × 2^15 = 8,388,608 px gives about 4.772 m.
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 15));
    }

    @Test
    public void tapsAddPinsAndShowTheRunningDistanceInTheChosenUnit() {
        // Units index 3, which is miles in the formatting test's tables, stored before start
        // stores its own row.
        new SettingsDB(RuntimeEnvironment.getApplication()).open().addSettings(0, 0, 3); // miles
        start();
        tap(100, 100);
        assertTrue(pinAt(100, 100));
        assertFalse(pinAt(300, 100));
        tap(300, 100);
        assertTrue(pinAt(300, 100));
        // 200 px × 4.772 m = 954.4 m, and 954.4 / 1609.344 = 0.593, shown with two decimals as
        // 0.59.
        assertEquals("0.59 mi", text(R.id.tv_distance_text)); // 200 px = 955 m
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_info_container).getVisibility());
        tap(300, 300);
        assertEquals("1.18 mi", text(R.id.tv_distance_text)); // + 949 m north-south on the ellipsoid
    }

    @Test
    public void fingerStrokesOnTheWrapperAddLengthAndLockMapTogglesIt() {
        start();
        click(R.id.lin_finger_path);
        View wrapper = activity.findViewById(R.id.map_wrapper);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
        // The down and up events repeat the end points, so the moves cover x 100 to 300 along y
        // 200, a length of 200 px.
        stroke(wrapper, 100, 200, 100, 200, 200, 200, 300, 200, 300, 200);
        assertEquals(200 * M_PER_PX, number(text(R.id.tv_distance_text)), 5); // shown on lift
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_info_container).getVisibility());
        stroke(wrapper, 100, 400, 100, 400, 200, 400, 200, 400);
        assertEquals(MainActivity.totalDistance, number(text(R.id.tv_distance_text)), 0.01);
        // The gap from (300,200) to (100,400), about 283 px, is not counted, leaving 200 + 100 px.
        assertEquals(300 * M_PER_PX, MainActivity.totalDistance, 5); // no jump from the first stroke's end
        menu(R.id.menu_back); // the label shows the total of the first stroke again
        assertEquals(200 * M_PER_PX, number(text(R.id.tv_distance_text)), 5);
        menu(R.id.menu_back);
        assertEquals("", text(R.id.tv_distance_text));
        assertTrue(MainActivity.allPoints.isEmpty());

        // Locking hides the wrapper, so touches reach the map itself.
        click(R.id.lock_map);
        assertEquals(View.GONE, wrapper.getVisibility());
        tap(150, 150); // the map moves freely; taps add nothing in finger mode
        assertTrue(MainActivity.allPoints.isEmpty());
        click(R.id.lock_map);
        assertEquals(View.VISIBLE, wrapper.getVisibility());
    }

    @Test
    public void centreMarkerAddsTheCameraTarget() {
        start();
        click(R.id.lin_marker_path);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_marker_pointer).getVisibility());
        // In marker mode taps add nothing; only clicks on the centre pointer add points.
        tap(100, 100);
        assertTrue(MainActivity.allPoints.isEmpty());
        // Adds the camera target (0,0) as the first point; the next click adds (0,0.01) as the
        // second.
        click(R.id.map_marker_pointer);
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0.01), 15));
        click(R.id.map_marker_pointer);
        assertEquals(new LatLng(0, 0.01).longitude, MainActivity.allPoints.get(1).longitude, 1e-9);
        assertEquals(1113.19, number(text(R.id.tv_distance_text)), 0.5); // 0.01 degrees on the equator
        String twoPoints = text(R.id.tv_distance_text);
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.01, 0.01), 15));
        click(R.id.map_marker_pointer);
        menu(R.id.menu_back); // the removed step comes off the label
        assertEquals(twoPoints, text(R.id.tv_distance_text));
        click(R.id.map_marker_pointer); // and the point added again adds only its own step
        assertEquals(1113.19 + 1105.74, number(text(R.id.tv_distance_text)), 0.5); // + 0.01 degrees north
        menu(R.id.menu_back);
        menu(R.id.menu_back);
        // Three points minus two undos leaves one, and with a single point the info panel is
        // hidden.
        assertEquals(1, MainActivity.allPoints.size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_info_container).getVisibility());
    }

    @Test
    public void markerHintShowsOnTheFirstTwoSwitchesOfTheFirstTwoLaunches() {
        // Each start is a new activity, so whatever counts launches must outlive the activity.
        // Each launch switches to marker mode three times.
        for (int launch = 1; launch <= 3; launch++) {
            start();
            View hint = activity.findViewById(R.id.t_marker_text);
            for (int time = 1; time <= 3; time++) {
                click(R.id.lin_marker_path);
                assertEquals("launch " + launch + " switch " + time, launch <= 2 && time <= 2 ? View.VISIBLE : View.GONE, hint.getVisibility());
                // Two seconds is enough for the hint to hide again whenever it was shown.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals(View.GONE, hint.getVisibility());
                click(R.id.lin_discrete_path);
            }
        }
    }

    @Test
    public void undoRemovesTapsDownToNothingThenClears() {
        start();
        tap(60, 200);
        tap(160, 250);
        String twoTaps = text(R.id.tv_distance_text);
        tap(260, 200);
        String threeTaps = text(R.id.tv_distance_text);
        menu(R.id.menu_back);
        // Undo removes the last pin first.
        assertFalse(pinAt(260, 200));
        assertTrue(pinAt(160, 250));
        assertEquals(twoTaps, text(R.id.tv_distance_text)); // the removed step comes off the label
        tap(260, 200);
        assertEquals(threeTaps, text(R.id.tv_distance_text)); // and the tap again adds only its own
        menu(R.id.menu_back);
        menu(R.id.menu_back);
        assertFalse(pinAt(160, 250));
        assertTrue(pinAt(60, 200));
        // With one point left there is no distance to show, so the panel is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_info_container).getVisibility());
        menu(R.id.menu_back);
        assertFalse(pinAt(60, 200));
        assertTrue(MainActivity.allPoints.isEmpty());
        menu(R.id.menu_back); // nothing left: a full clear
        assertEquals("", text(R.id.tv_distance_text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_info_container).getVisibility());
    }

    @Test
    public void clearResetsTheMeasurement() {
        start();
        tap(100, 100);
        tap(300, 100);
        menu(R.id.menu_clear);
        assertFalse(pinAt(100, 100));
        assertEquals("", text(R.id.tv_distance_text));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_info_container).getVisibility());
        tap(100, 300);
        tap(200, 300); // a new measurement starts from zero
        // 100 px × 4.772 m is about 477 m, with nothing of the cleared 200 px carried over.
        assertEquals(100 * M_PER_PX, number(text(R.id.tv_distance_text)), 3);
    }

    @Test
    public void switchingModesClearsTheDrawing() {
        start();
        tap(100, 100);
        tap(300, 100);
        click(R.id.lin_finger_path);
        // Switching to finger mode drops the pins, the points and the label.
        assertFalse(pinAt(100, 100));
        assertTrue(MainActivity.allPoints.isEmpty());
        assertEquals("", text(R.id.tv_distance_text));
        stroke(activity.findViewById(R.id.map_wrapper), 100, 200, 150, 200, 200, 200);
        click(R.id.lin_marker_path);
        assertTrue(MainActivity.allPoints.isEmpty());
        click(R.id.map_marker_pointer);
        click(R.id.lin_discrete_path);
        assertTrue(MainActivity.allPoints.isEmpty());
        // Points from finger and marker modes are cleared too, and the wrapper is hidden again
        // outside finger mode.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_wrapper).getVisibility());
    }

    @Test
    public void arrowsTiltByTenWithinZeroAndNinety() {
        start();
        // Up at tilt 0 stays at 0, the lower bound.
        click(R.id.arrow_up);
        assertEquals(0f, MainActivity.googleMap.getCameraPosition().tilt, 0f);
        // Ten steps of 10 would reach 100; the last step is held at 90.
        for (int i = 0; i < 10; i++) click(R.id.arrow_down);
        assertEquals(90f, MainActivity.googleMap.getCameraPosition().tilt, 0f);
        click(R.id.arrow_up);
        assertEquals(80f, MainActivity.googleMap.getCameraPosition().tilt, 0f);
    }

    @Test
    public void areaOfASquareIsValidAndTheAreaIconPutsBackItsText() {
        start();
        tap(100, 100);
        tap(300, 100);
        tap(300, 300);
        tap(100, 300);
        // The area run must leave this map type in place.
        MainActivity.googleMap.setMapType(2);
        activity.findViewById(R.id.lin_compute_area).performClick();
        // Checked before idling, because the computation finishes in posted work, which hides the
        // bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_progressbar_container).getVisibility());
        idle();
        assertValidSquare();
        assertEquals(2, MainActivity.googleMap.getMapType());
        assertTrue(pinAt(300, 300));

        // Panned so that the first vertex is off screen: sampled at the first tap's camera, then back.
        LatLng panned = new LatLng(-0.01, 0.01);
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(panned, 15));
        click(R.id.lin_compute_area);
        assertValidSquare();
        // After sampling, the camera is back at the panned target.
        assertEquals(panned.longitude, MainActivity.googleMap.getCameraPosition().target.longitude, 1e-9);

        String area = text(R.id.tv_area_text);
        // areaText is static; it is overwritten so that the icon click has something to put back.
        MainActivity.areaText.setText("something else");
        click(R.id.area_icon);
        assertEquals(area, text(R.id.tv_area_text));
    }

    @Test
    public void areaSamplingSkipsAPointPastTheRightEdge() {
        start();
        tap(170, 235);
        tap(300, 250);
        tap(100, 400);
        tap(60, 235);
        // 16 times closer: the first vertex at x 304, the sample towards the second past the edge
        LatLng target = MainActivity.googleMap.getProjection().fromScreenLocation(new Point(161, 235));
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 19));
        click(R.id.lin_compute_area);
        // area2 is the icon of a valid area, as in assertValidSquare.
        assertEquals(R.drawable.area2, iconRes());
    }

    @Test
    public void areaNeedsThreePointsAndWarnsOnASelfCrossingShape() {
        start();
        tap(200, 300);
        tap(200, 100);
        click(R.id.lin_compute_area);
        // With two points no computation starts and no area row shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_progressbar_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_area_text_cont).getVisibility());
        tap(150, 400);
        tap(100, 300); // the edge 200,100 - 150,400 crosses the closing edge
        click(R.id.lin_compute_area);
        assertEquals(R.drawable.warning, iconRes());
        assertEquals(activity.getString(R.string.invalid_area), text(R.id.tv_area_text));
        // The perimeter is still shown beside the warning.
        assertTrue(number(text(R.id.tv_distance_text)) > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_area_text_cont).getVisibility());
    }

    @Test
    public void setTextFieldShowsEachUnitWholeAbove100000AndWithTwoDecimalsBelow() {
        start();
        // Unit suffixes and metre factors per unitsMode index 0 to 7. Modes 2 and 6 show lengths
        // in m and yd but areas in ha and ac.
        String[] dUnit = {" m", " km", " m", " mi", " ft", " yd", " yd", " rod"};
        double[] dFactor = {1, 1000, 1, 1609.344, 0.3048, 0.9144, 0.9144, 5.029};
        String[] aUnit = {" m", " km", " ha", " mi", " ft", " yd", " ac", " rod"};
        double[] aFactor = {1, 1e6, 1e4, 1609.344 * 1609.344, 0.3048 * 0.3048, 0.9144 * 0.9144, 4046.8564224, 5.029 * 5.029};
        double big = 123456.789, small = 1234.5678;
        for (int mode = 0; mode < 8; mode++) {
            MainActivity.unitsMode = mode;
            // For example, in mode 3, 123456.789 × 1609.344 m is shown as 123,457 mi, whole
            // because the value is above 100000.
            MainActivity.setTextField(big * dFactor[mode], 0, false); // a length without an area
            assertEquals("123,457" + dUnit[mode], text(R.id.tv_distance_text));
            assertEquals(activity.getString(R.string.invalid_area), text(R.id.tv_area_text));
            MainActivity.setTextField(small * dFactor[mode], big * aFactor[mode], true);
            assertEquals("1,234.57" + dUnit[mode], text(R.id.tv_distance_text));
            // startsWith is used because the area label continues after the unit, as the squared
            // sign after m in assertValidSquare shows.
            assertTrue(text(R.id.tv_area_text).startsWith("123,457" + aUnit[mode]));
            MainActivity.setTextField(big * dFactor[mode], small * aFactor[mode], true);
            assertEquals("123,457" + dUnit[mode], text(R.id.tv_distance_text));
            assertTrue(text(R.id.tv_area_text).startsWith("1,234.57" + aUnit[mode]));
        }
    }

    private void assertValidSquare() {
        assertEquals(R.drawable.area2, iconRes());
        String area = text(R.id.tv_area_text);
        assertTrue(area, area.matches("[0-9,]+ m\u00B2")); // above 100000: no decimals
        // Within 1% of (200 × 4.772)², about 910,900 m².
        assertEquals(Math.pow(200 * M_PER_PX, 2), number(area), 0.01 * Math.pow(200 * M_PER_PX, 2));
        // Perimeter of four 200 px sides: 800 × 4.772 is about 3,818 m, within 8 m.
        assertEquals(800 * M_PER_PX, number(text(R.id.tv_distance_text)), 8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_area_text_cont).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lin_progressbar_container).getVisibility());
    }

    private int iconRes() {
        // The resource the drawable was created from tells which icon the area row shows.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_area_text)).getDrawable()).getCreatedFromResId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
        idle();
    }

    private String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static double number(String label) {
        // Takes the text before the first space and drops the grouping commas, so "1,234.57 mi"
        // gives 1234.57.
        return Double.parseDouble(label.split(" ")[0].replace(",", ""));
    }

    private void tap(int x, int y) {
        // A tap is a down and an up at the same spot, with no move between them.
        stroke(mapView, x, y, x, y);
    }

    /** ACTION_DOWN at the first point, ACTION_MOVE at the ones between, ACTION_UP at the last. */
    private static void stroke(View view, int... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Pairs advance i by 2, so the last pair starts at length - 2; event times step 20 ms
            // per point.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[i], xy[i + 1], 0));
        }
        idle();
    }

    /** Whether the pin's head (20 px above the point it marks) is drawn on the map view. */
    private boolean pinAt(int x, int y) {
        // Draws the whole view on every call, so the check sees the pins as they are currently
        // rendered.
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // Any colour other than this fixed one at that pixel counts as a pin.
        return bitmap.getPixel(x, y - 20) != Color.rgb(242, 239, 233);
    }
}
