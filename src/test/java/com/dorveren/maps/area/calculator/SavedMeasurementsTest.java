/*
 * Robolectric tests that drive MainActivity through saving measurements, listing them, reopening,
 * renaming, deleting and sharing them, and opening GPX files sent by another app. Helpers start
 * the activity and leave the saved list by its FAB. They tap map points by projecting each LatLng
 * to screen pixels, pick toolbar items through onOptionsItemSelected, fill in the name dialog, and
 * idle the main looper so posted and background work can land. The activity keeps state in statics
 * (googleMap, areaText, distanceText, unitsMode) that outlive one test, so @Before resets what
 * would leak. Results are checked in the GPX files under my_files, in SavedItemsDB rows, in row
 * text and in colours sampled from a map snapshot.
 */
package com.dorveren.maps.area.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SavedMeasurementsTest {
    /**
     * Three corners of a triangle near the camera centre used by startAndTap; CENTRE at (0.0107,
     * 0.011) lies inside it, since at longitude 0.011 the triangle spans latitudes 0.010 to 0.012,
     * so a drawn area shows red there.
     */
    private static final LatLng A = new LatLng(0.010, 0.010), B = new LatLng(0.010, 0.012), C = new LatLng(0.012, 0.011);
    private MainActivity activity;

    @Before
    public void metres() {
        MainActivity.unitsMode = 0; // a first run stores unit 0 but leaves the static as it was
        // FileProvider keeps each authority's roots in a static cache; Robolectric gives each
        // test a new files directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private void idle() {
        // One idle only runs what is queued now; ten rounds with 20 ms sleeps, about 200 ms in
        // all, also catch messages that background threads post a little later.
        for (int i = 0; i < 10; i++, SystemClock.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds, giving the loaders' background threads up to 4 s of real time. */
    private void waitFor(BooleanSupplier condition) {
        // Stops as soon as the condition holds; if every round passes without it, the assert below
        // turns the timeout into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++, LockSupport.parkNanos(20_000_000)) idle();
        assertTrue(condition.getAsBoolean());
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // map exist before idle runs pending work.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    /** Starts the app, leaves the saved list by its FAB and taps the points on the map. */
    private void startAndTap(LatLng... points) {
        start(new Intent(Intent.ACTION_MAIN));
        // The app opens on the saved list; the FAB returns to the map, which tap() needs.
        activity.findViewById(R.id.fab).performClick();
        idle();
        // Every tap goes through the current projection, so the camera is fixed first; at zoom 16
        // the points A, B and C land on distinct pixels.
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.011, 0.011), 16));
        for (LatLng p : points) tap(p);
        idle();
    }

    private void tap(LatLng p) {
        // A DOWN then an UP at the same spot and time is read as a single tap.
        touch(mapView(), MotionEvent.ACTION_DOWN, p);
        touch(mapView(), MotionEvent.ACTION_UP, p);
    }

    private View mapView() {
        return ((SupportMapFragment) fm().findFragmentById(R.id.map)).getView();
    }

    private void touch(View view, int action, LatLng p) {
        // Uses the projection of the camera at the time of the call, so a later camera move shifts
        // where the same LatLng is touched.
        Point s = MainActivity.googleMap.getProjection().toScreenLocation(p);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, s.x, s.y, 0));
    }

    private void menu(int id) {
        // Calls onOptionsItemSelected directly with the toolbar's own menu item, without laying
        // out or clicking its views.
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id));
        idle();
    }

    private void save(String name) {
        menu(R.id.menu_note);
        name(name);
    }

    /** Types the name into the open save or rename dialog and presses its Save. */
    private void name(String name) {
        idle();
        // Takes whichever dialog opened last, so this must follow the save or rename action at
        // once.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_body)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Saves the area A, B, C, then clears and saves the distance A, B. */
    private void saveAreaThenDistance(String area, String distance) {
        startAndTap(A, B, C);
        // Closes the tapped points into an area, so the save below stores an area and not a
        // distance.
        activity.findViewById(R.id.lin_compute_area).performClick();
        idle();
        save(area);
        // Clearing and then tapping two points leaves a two-point distance on the map for the
        // second save.
        menu(R.id.menu_clear);
        tap(A);
        tap(B);
        idle();
        save(distance);
    }

    /** Opens the saved list from Settings and waits for its rows. */
    private ListView openList(int rows) {
        menu(R.id.menu_overflow);
        activity.findViewById(R.id.d_saved_measurements).performClick();
        idle();
        ListView list = activity.findViewById(R.id.list);
        // The list fills asynchronously, so this waits for both the row count and the header text;
        // the text keeps "measurements" even for one row.
        waitFor(() -> list.getChildCount() == rows && count().equals(rows + " measurements"));
        return list;
    }

    private String count() {
        return text(activity.findViewById(R.id.rel_top), R.id.t_measurement_count);
    }

    private static String text(View parent, int id) {
        return of(parent.findViewById(id));
    }

    private static String of(TextView view) {
        return view.getText().toString();
    }

    private static String row(ListView list, int id) {
        return text(list.getChildAt(0), id);
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    /** Opens a row's popup (lin_more) and taps one of its items. */
    private void popup(View row, int itemId) {
        row.findViewById(R.id.lin_more).performClick();
        idle();
        // The popup shows in its own window, so the newest window view, the last in the list,
        // holds its item list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView items = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // Compares every item's id and clicks each match; if no item has itemId, nothing is
            // clicked.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first: the view itself comes first, then children in order; the first match is
        // returned, or null if none.
        T found = type.isInstance(view) ? type.cast(view) : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i), type);
        return found;
    }

    /** The colour the map shows at p, from a snapshot of its lines and polygons. */
    private static int pixel(LatLng p) {
        Bitmap[] shot = new Bitmap[1];
        // The snapshot arrives by callback; the idle below runs it, and shot[0] stays null if it
        // never ran.
        MainActivity.googleMap.snapshot(b -> shot[0] = b);
        shadowOf(Looper.getMainLooper()).idle();
        Point s = MainActivity.googleMap.getProjection().toScreenLocation(p);
        return shot[0].getPixel(s.x, s.y);
    }

    private static final LatLng CENTRE = new LatLng(0.0107, 0.011);

    @Test
    public void saveListAndReopenAnArea() throws Exception {
        startAndTap(A, B, C);
        activity.findViewById(R.id.lin_compute_area).performClick();
        idle();
        // Read before saving, so the reopened row can be compared with the values the map showed.
        String area = of(MainActivity.areaText), perimeter = of(MainActivity.distanceText);
        save("Field");
        String gpx = new String(Files.readAllBytes(new File(activity.getFilesDir(), "my_files/Field.gpx").toPath()));
        // Splitting on "<rtept" gives one piece before the first point plus one per point, so 4
        // pieces mean the three points A, B and C.
        assertTrue(gpx, gpx.contains("gpxtypearea") && gpx.split("<rtept").length == 4);

        menu(R.id.menu_clear);
        assertEquals("", of(MainActivity.areaText));
        // Clearing also removes the filled polygon, so the centre is no longer red.
        assertNotEquals(Color.RED, pixel(CENTRE));

        View row = openList(1).getChildAt(0);
        assertEquals("Field", text(row, R.id.t_header));
        assertEquals(activity.getString(R.string.area_measurement), text(row, R.id.t_measurement_type));
        assertEquals(area, text(row, R.id.tv_area_text));
        // A four-digit year, a month word, a two-digit day, a weekday word, then hh:mm.
        assertTrue(text(row, R.id.t_adress).matches("\\d{4} \\w+ \\d\\d \\w+, \\d\\d:\\d\\d"));

        row.findViewById(R.id.lin_left).performClick();
        idle();
        // Opening a row pops the list off the back stack and redraws the shape on the map.
        assertEquals(0, fm().getBackStackEntryCount());
        assertEquals(area, of(MainActivity.areaText));
        assertEquals(perimeter, of(MainActivity.distanceText));
        assertEquals(Color.RED, pixel(CENTRE));
    }

    @Test
    public void saveNeedsTwoPointsAndInFingerModeAnArea() {
        startAndTap(A);
        menu(R.id.menu_note);
        // With one point, menu_note opens no save dialog.
        assertNull(fm().findFragmentByTag("saveDialog"));

        // Finger mode draws from touch events on map_wrapper rather than map taps: one DOWN, moves
        // through B and C, then UP.
        activity.findViewById(R.id.lin_finger_path).performClick();
        View wrapper = activity.findViewById(R.id.map_wrapper);
        touch(wrapper, MotionEvent.ACTION_DOWN, A);
        touch(wrapper, MotionEvent.ACTION_MOVE, B);
        touch(wrapper, MotionEvent.ACTION_MOVE, C);
        touch(wrapper, MotionEvent.ACTION_UP, C);
        menu(R.id.menu_note);
        // A finger stroke whose area is not yet computed only gets the area_computed toast and
        // still no dialog; saving works once lin_compute_area is pressed.
        assertEquals(activity.getString(R.string.area_computed), ShadowToast.getTextOfLatestToast());
        assertNull(fm().findFragmentByTag("saveDialog"));

        activity.findViewById(R.id.lin_compute_area).performClick();
        idle();
        save("Stroke");
        Cursor row = new SavedItemsDB(activity).open().fetchAll(); // name, type, path type (1 = finger)
        assertTrue(row.moveToFirst());
        assertEquals("Stroke Area measurement 1", row.getString(1) + " " + row.getString(2) + " " + row.getString(3));
    }

    @Test
    public void listAtStartAndItsButtons() {
        start(new Intent(Intent.ACTION_MAIN));
        waitFor(() -> count().equals("0 measurements"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_empty).getVisibility());
        activity.findViewById(R.id.lin_map_mode).performClick();
        idle();
        assertTrue(fm().findFragmentByTag("dialog") instanceof MapModeFragment);
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.fab).performClick();
        idle();
        assertNull(activity.findViewById(R.id.list));
        assertEquals(View.VISIBLE, MainActivity.mainControls.getVisibility());
    }

    @Test
    public void fourthSaveMeetsTheFreeLimitAndDistanceRowsShowTheChosenUnit() {
        startAndTap(A, B, C);
        // All four saves use the same uncomputed three-point path, so each is a distance; the
        // fourth opens GetProDialogFragment and writes no GPX, so only three rows are kept.
        for (String name : new String[] {"One", "Two", "Walk", "Four"}) save(name);
        assertTrue(fm().findFragmentByTag("settingsDiallog") instanceof GetProDialogFragment);
        assertFalse(new File(activity.getFilesDir(), "my_files/Four.gpx").exists());
        ShadowDialog.getLatestDialog().dismiss();
        ListView list = openList(3);
        // Rows come newest first, so Walk, the third save, heads the list.
        assertEquals("Walk", row(list, R.id.t_header));
        assertEquals(activity.getString(R.string.distance_measurement), row(list, R.id.t_measurement_type));
        assertEquals("475.04 m", row(list, R.id.tv_area_text));

        activity.findViewById(R.id.lin_units).performClick();
        idle();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the units dialog switches distances to kilometres: 475.04 m becomes 0.48 km,
        // with two decimals.
        units.getListView().performItemClick(null, 1, 1);
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(list, R.id.tv_area_text).equals("0.48 km"));
    }

    @Test
    public void renameAndDeleteRows() {
        startAndTap(A, B, C);
        save("One");
        save("Two");
        save("Three");
        ListView list = openList(3);
        // The row's edit icon and the popup's menuEdit both open the same name dialog, so name()
        // fills either one.
        list.getChildAt(0).findViewById(R.id.t_edit_note).performClick();
        name("Meadow");
        waitFor(() -> row(list, R.id.t_header).equals("Meadow"));
        popup(list.getChildAt(0), R.id.menuEdit);
        name("Orchard");
        waitFor(() -> row(list, R.id.t_header).equals("Orchard"));

        list.getChildAt(0).findViewById(R.id.lin_del).performClick();
        waitFor(() -> count().equals("2 measurements") && list.getChildCount() == 2);
        assertEquals("Two", row(list, R.id.t_header));
        // The not-found dialog's OK deletes its row.
        SavedNotFoundDialogFragment.newInstance(list.getAdapter().getItemId(0)).show(fm(), "notFound");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count().equals("1 measurements") && list.getChildCount() == 1);
        assertEquals("One", row(list, R.id.t_header));
        // menuRemove deletes the last row, after which the empty view comes back.
        popup(list.getChildAt(0), R.id.menuRemove);
        waitFor(() -> count().equals("0 measurements") && list.getChildCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_empty).getVisibility());
    }

    @Test
    public void shareSendsTheRowsOwnGpxThroughAChooser() throws Exception {
        // Newest first, so row 0 is Walk and row 1 is Field.
        saveAreaThenDistance("Field", "Walk"); // Walk is still on the map while Field is shared
        ListView list = openList(2);
        list.getChildAt(1).findViewById(R.id.t_share).performClick();
        // Reads the shared URI through the content resolver; finding Field's three area points
        // while Walk is on the map shows that the row's own GPX is sent.
        String field = new String(activity.getContentResolver().openInputStream(shadowOf(activity).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData()).readAllBytes());
        assertTrue(field, field.contains("gpxtypearea") && field.split("<rtept").length == 4);
        list.getChildAt(0).findViewById(R.id.t_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = Uri.parse("content://com.dorveren.maps.area.calculator.fileprovider/images/Walk.gpx");
        assertEquals(uri, send.getData());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        String gpx = new String(activity.getContentResolver().openInputStream(uri).readAllBytes());
        // Two route points split into three pieces, marking the two-point distance Walk.
        assertTrue(gpx, gpx.contains("gpxtypedistance") && gpx.split("<rtept").length == 3);
    }

    @Test
    public void olderListCountsItsRowsAndARenameKeepsTheImage() {
        startAndTap(A, B, C);
        save("One");
        SavedItemsFragment2 older = new SavedItemsFragment2();
        // The older list fragment replaces global_layout on the back stack and loads its rows on
        // its own.
        fm().beginTransaction().replace(R.id.global_layout, older).addToBackStack(null).commit();
        idle();
        waitFor(() -> older.listView.getChildCount() == 1 && text(older.getView(), R.id.t_measurement_count).equals("1 measurements"));
        older.listView.getChildAt(0).findViewById(R.id.t_edit_note).performClick();
        name("Meadow"); // reloads on a worker thread, now that the list is laid out
        waitFor(() -> text(older.listView.getChildAt(0), R.id.t_header).equals("Meadow"));
        Cursor row = new SavedItemsDB(activity).open().fetchAll(); // name, image string
        assertTrue(row.moveToFirst());
        // Column 2 holds distance_measurement because One was saved from uncomputed taps.
        assertEquals("Meadow " + activity.getString(R.string.distance_measurement), row.getString(1) + " " + row.getString(2));
    }

    @Test
    public void olderRestoresDrawTheShapeWhateverTheMapHolds() {
        startAndTap(A);
        String json = "[{latitude:0.010,longitude:0.010},{latitude:0.010,longitude:0.012},{latitude:0.012,longitude:0.011}]";
        // Called with a three-point path while the map holds only the single tapped point A; both
        // older fragments must still paint the triangle red at CENTRE.
        new SavedItemsFragment4().computeAreaBeforeMinifyEnabled(json, "1", "0.011", "0.011", "16", "0", "0");
        assertEquals(Color.RED, pixel(CENTRE));
        new SavedItemsFragment3().computeAreaBeforeMinifyEnabled(json, "1", "0.011", "0.011", "16", "0", "0");
        assertEquals(Color.RED, pixel(CENTRE));
    }

    @Test
    public void rowsWithNoImageOnePointOrNoPathAreDrawn() {
        startAndTap();
        SavedItemsDB db = new SavedItemsDB(activity).open();
        // Dot has a null measurement type and one point; Empty, added next, has the area type and
        // an empty path.
        db.addSavedItem("Dot", null, "0", "2024 Jan 01 Mon, 10:00", "[{latitude:0,longitude:0.01}]", "0", "0", "100", "40", "0", null);
        String area = activity.getString(R.string.area_measurement);
        db.addSavedItem("Empty", area, "0", "2024 Jan 01 Mon, 10:00", "", "0", "0", "100", "40", "0", null);
        ListView list = openList(2);
        // Row 1 is Dot, the older row: its null type shows as empty, and its value column, 100,
        // shows in square metres.
        assertEquals("", text(list.getChildAt(1), R.id.t_measurement_type));
        assertEquals("100 m²", text(list.getChildAt(1), R.id.tv_area_text));
        // The older adapter reads the path from gson_string.
        SavedItemsFragment3 older = new SavedItemsFragment3();
        fm().beginTransaction().add(older, null).commitNow();
        // The adapter is built by hand on the older fragment and fed the database's rows, so its
        // getView is checked without that fragment's own loading.
        SavedItemsFragment3$6 adapter = new SavedItemsFragment3$6(older, activity, new String[] {"name"}, new int[] {R.id.t_header});
        adapter.swapCursor(SavedItemsFragment3.savedItemsDb.getAll(""));
        // Row 0 is Empty, showing its area type; row 1 is Dot, whose null type gives an empty
        // label.
        assertEquals(area, text(adapter.getView(0, null, older.listView), R.id.t_measurement_type));
        assertEquals("", text(adapter.getView(1, null, older.listView), R.id.t_measurement_type));
    }

    /**
     * Three corners of a square with sides of 0.001 degrees at the equator, about 111.19 m each;
     * as a distance its two sides add up to 222.39 m.
     */
    private static final String SQUARE = "<rtept lat=\"0\" lon=\"0\"/><rtept lat=\"0\" lon=\"0.001\"/><rtept lat=\"0.001\" lon=\"0.001\"/>";

    /** Opens a GPX file as another app's VIEW intent does; the route's description sets its kind. */
    private void openGpx(String kind, String points, boolean content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "my_files/shared.gpx");
        file.getParentFile().mkdirs();
        // With no kind the route carries no desc element at all.
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                + "<rte>" + (kind == null ? "" : "<desc>" + kind + "</desc>") + points + "</rte></gpx>").getBytes());
        // Either a FileProvider content URI under my_files or a plain file URI, so both ways of
        // reading the file are covered.
        Uri uri = content ? Uri.parse("content://com.dorveren.maps.area.calculator.fileprovider/my_files/shared.gpx") : Uri.fromFile(file);
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/gpx+xml"));
        activity.onActivityResult(5115, Activity.RESULT_OK, null); // asks for the map again
        idle();
        assertEquals(0, fm().getBackStackEntryCount());
        assertTrue(MainActivity.hasPendingDistance);
        // parsed once: a pin for each route point
        assertEquals(points.split("<rtept").length - 1, ((Map<?, ?>) ReflectionHelpers.getField(MainActivity.googleMap, "markers")).size());
    }

    @Test
    public void openAnAreaGpxFile() throws Exception {
        // Adding the fourth corner closes the square: perimeter 4 × 111.19 = 444.78 m, area about
        // 111.19² = 12,364.35 m².
        openGpx("gpxtypearea", SQUARE + "<rtept lat=\"0.001\" lon=\"0\"/>", false);
        assertEquals("12,364.35 m²", of(MainActivity.areaText));
        assertEquals("444.78 m", of(MainActivity.distanceText));
        assertEquals(View.VISIBLE, MainActivity.areaTextContainer.getVisibility());
        assertEquals(Color.RED, pixel(new LatLng(0.0005, 0.0005)));
        // the camera fits the square into the map, less its 100 px padding
        Point corner = MainActivity.googleMap.getProjection().toScreenLocation(new LatLng(0, 0));
        Point opposite = MainActivity.googleMap.getProjection().toScreenLocation(new LatLng(0.001, 0.001));
        // Padding of 100 px on each side takes 200 px off the width; the square's on-screen width
        // may differ from that by up to 2 px.
        assertEquals(mapView().getWidth() - 200, opposite.x - corner.x, 2);
    }

    @Test
    public void openADistanceGpxFileThenTapTheMap() throws Exception {
        openGpx(null, SQUARE, false); // a route without a description is a distance too
        assertEquals("222.39 m", of(MainActivity.distanceText));
        openGpx("gpxtypedistance", SQUARE, true);
        assertEquals("222.39 m", of(MainActivity.distanceText));
        assertEquals(View.GONE, MainActivity.areaTextContainer.getVisibility());
        // A distance draws only a line, so a point inside the square stays uncoloured.
        assertNotEquals(Color.RED, pixel(new LatLng(0.0006, 0.0004)));
        int line = pixel(new LatLng(0, 0.0005));
        // The line's pixel must be strongly red with low green, not the pure red of a filled area.
        assertTrue(Color.red(line) > 200 && Color.green(line) < 200);

        // A tap on the map ends the opened distance, so the flag drops and the line's pixel
        // changes.
        tap(new LatLng(0.0009, 0.0001));
        assertFalse(MainActivity.hasPendingDistance);
        assertNotEquals(line, pixel(new LatLng(0, 0.0005)));
    }

    @Test
    public void twoSavesUnderOneNameKeepTheirOwnShapes() {
        // Both saves use the name Field: the older row holds the area and the newer one the
        // two-point distance.
        saveAreaThenDistance("Field", "Field");
        ListView list = openList(2);
        list.getChildAt(1).findViewById(R.id.lin_left).performClick();
        idle();
        // Row 1, the area, fills the triangle red; row 0, the distance, leaves the centre
        // uncoloured, so equal names do not mix the shapes up.
        assertEquals(Color.RED, pixel(CENTRE));
        openList(2).getChildAt(0).findViewById(R.id.lin_left).performClick();
        idle();
        assertNotEquals(Color.RED, pixel(CENTRE));
    }

    @Test
    public void updateNoteChangesOnlyItsOwnRow() {
        NotesDB notes = new NotesDB(RuntimeEnvironment.getApplication()).open();
        java.util.Date now = new java.util.Date();
        // addNote returns the new row id; updateNote reports one changed row, and the last row's
        // column 2 still reads second.
        long first = notes.addNote("first", now);
        notes.addNote("second", now);
        assertEquals(1, notes.updateNote(first, "changed", now));
        assertEquals("second", notes.fetchLastRow().getString(2));
    }
}
