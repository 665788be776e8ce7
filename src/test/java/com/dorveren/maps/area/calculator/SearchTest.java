/*
 * Robolectric tests for place search: opening the search bar from the toolbar popup, Geocoder
 * lookups that start at three characters, picking a suggestion, and the search marker's life. They
 * also cover the free edition's daily search count. Helpers start MainActivity back on the map,
 * type into its searchView, and poll the address adapter while idling the main looper, because
 * lookups end on background threads. The count lives in four preference ints, day, month, year and
 * number of searches. seedSearches writes them into the "MainActivity" file before start, the same
 * file that Activity.getPreferences opens for this class, and assertStored reads them back through
 * the activity's key fields.
 */
package com.dorveren.maps.area.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;


import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Place search: the popup's Search, the Geocoder lookup, the pick and the free edition's daily limit. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchLooksUpFromThreeCharactersAndEmptyQueryCloses() throws Exception {
        MainActivity activity = start();
        View bar = activity.findViewById(R.id.lin_search_cont);
        assertEquals(View.GONE, bar.getVisibility());
        openSearch(activity);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Opening the search bar hides the action bar; an empty query brings it back below.
        assertFalse(activity.getSupportActionBar().isShowing());

        // "Ro" would match Rome, but two characters start no lookup.
        type(activity, "Ro");
        // The condition never holds, so all 10 rounds run, about 500 ms, giving a wrongly started
        // lookup time to show before the count is checked.
        waitFor(() -> false, 10);
        assertEquals(0, activity.addressAdapter.getCount());

        type(activity, "Rome");
        waitFor(() -> activity.addressAdapter.getCount() > 0, 100);
        assertEquals(2, activity.addressAdapter.getCount());
        assertEquals("Rome, Italy", rowText(activity, 0));
        assertEquals("Piazza del Colosseo, 1, 00184 Rome, Italy", rowText(activity, 1));

        // An empty query closes the bar and empties the suggestions at once, with no wait.
        type(activity, "");
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(0, activity.addressAdapter.getCount());
    }

    @Test
    public void pickClearsTapsMarksPlaceMovesCameraAndCountsSearch() throws Exception {
        MainActivity activity = start();
        tapMap(activity);
        // One tap in the middle of the map adds one point.
        assertEquals(1, MainActivity.allPoints.size());

        searchAndPick(activity, "Colosseum");

        // Picking a place clears tapped points and their pins, so the place's marker is the only
        // one left.
        assertTrue(MainActivity.allPoints.isEmpty());
        assertNotNull(activity.searchMarker);
        assertEquals(41.8902, activity.searchMarker.getPosition().latitude, 1e-6);
        assertEquals(12.4922, activity.searchMarker.getPosition().longitude, 1e-6);
        assertEquals(1, markersOnMap()); // the tap's pin is cleared; one marker for the place
        CameraPosition camera = MainActivity.googleMap.getCameraPosition();
        assertEquals(41.8902, camera.target.latitude, 1e-6);
        assertEquals(12.4922, camera.target.longitude, 1e-6);
        // The camera centres on the place at zoom 15.
        assertEquals(15F, camera.zoom, 0.01F);
        assertEquals(View.GONE, activity.findViewById(R.id.lin_search_cont).getVisibility());
        assertStored(activity, Calendar.getInstance(), 1);
        activity.findViewById(R.id.lin_back).performClick();
        // lin_back also removes the search marker from the map.
        assertEquals(0, markersOnMap());
    }

    @Test
    public void searchMarkerGoesOnNewSearchAndWhenMeasuringStarts() throws Exception {
        MainActivity activity = start();
        searchAndPick(activity, "Colosseum");
        assertNotNull(activity.searchMarker);
        openSearch(activity);
        // A new search drops the previous place's marker as soon as the bar opens.
        assertNull(activity.searchMarker);

        activity.findViewById(R.id.lin_back).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lin_search_cont).getVisibility());

        searchAndPick(activity, "Big Ben");
        assertNotNull(activity.searchMarker);
        tapMap(activity);
        // Starting to measure by tapping removes the marker and keeps the tap as the first point.
        assertNull(activity.searchMarker);
        assertEquals(1, MainActivity.allPoints.size());
    }

    @Test
    public void tenthSearchOfTheDayLeavesOnlyTheGetProDialog() throws Exception {
        // Nine earlier searches today: the tenth still runs and is stored as 10, and only the next
        // opening gives the GetPro dialog, with the bar kept hidden.
        seedSearches(Calendar.getInstance(), 9);
        MainActivity activity = start();
        searchAndPick(activity, "Colosseum");
        assertStored(activity, Calendar.getInstance(), 10);
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GetProDialogFragment);

        openSearch(activity);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof GetProDialogFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.lin_search_cont).getVisibility());
    }

    @Test
    public void anotherDayStartsTheCountAgain() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The stored date is yesterday's, so its count of 10 does not block, and the first pick
        // today stores 1.
        seedSearches(yesterday, 10);
        MainActivity activity = start();
        openSearch(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_search_cont).getVisibility());

        type(activity, "Colosseum");
        pickFirst(activity);
        assertStored(activity, Calendar.getInstance(), 1);
    }

    @Test
    public void searchScreenHistoryListsTheNewestPickFirst() throws Exception {
        MainActivity activity = start();
        SearchFragment2 search = null;
        for (String place : new String[] {"Rome", "Madrid", "Berlin", null}) {
            // Each click opens SearchFragment2 in global_layout; the final null round only reopens
            // it so its history can be read without picking.
            new MainActivity$1(activity).onClick(null);
            idle();
            search = (SearchFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.global_layout);
            if (place == null) break;
            search.searchView.setQuery(place, false);
            SearchFragment2 shown = search;
            waitFor(() -> shown.addressAdapter.getCount() > 0, 100);
            search.suggestList.performItemClick(null, 0, 0);
            idle();
        }
        String order = "";
        for (int i = 0; i < search.historyAdapter.getCount(); i++) order += search.historyAdapter.getItem(i).name + "; ";
        // Picks Rome, Madrid, Berlin in that order, and the history lists them newest first.
        assertEquals("Berlin, Germany; Madrid, Spain; Rome, Italy; ", order);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Back from the saved list to the map.
        activity.findViewById(R.id.fab).performClick();
        idle();
        return activity;
    }

    /** Clicks the toolbar's "More" (android:onClick="showPopup") and then the popup's Search. */
    private static void openSearch(MainActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        View more = null;
        // Finds the overflow button by its text; if several children match, the last one wins, and
        // if none does, more stays null.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && activity.getString(R.string.more).contentEquals(((TextView) child).getText())) {
                more = child;
            }
        }
        more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the Search item instead of clicking a popup
        // row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuSearch));
        idle();
    }

    private static void type(MainActivity activity, String text) {
        activity.searchView.setQuery(text, false);
        idle();
    }

    private static void searchAndPick(MainActivity activity, String text) throws Exception {
        openSearch(activity);
        type(activity, text);
        pickFirst(activity);
    }

    private static void pickFirst(MainActivity activity) throws Exception {
        waitFor(() -> activity.addressAdapter.getCount() > 0, 100);
        ListView list = activity.findViewById(R.id.list_suggest);
        // A freshly built row view stands for the clicked view, since the ListView may not be laid
        // out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
    }

    private static String rowText(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list_suggest);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static void tapMap(MainActivity activity) {
        View map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        // The centre of the map view; the UP follows the DOWN 50 ms later at the same pixel, which
        // makes a tap.
        float x = map.getWidth() / 2F;
        float y = map.getHeight() / 2F;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Markers the stand-in map holds now. */
    private static int markersOnMap() {
        return ((Map<?, ?>) ReflectionHelpers.getField(MainActivity.googleMap, "markers")).size();
    }

    private static void seedSearches(Calendar day, int count) {
        Context context = RuntimeEnvironment.getApplication();
        // Keys are written exactly as spelt here; they must match the activity's key fields for
        // start() to read them.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("searcheddaykey", day.get(Calendar.DAY_OF_MONTH))
                .putInt("searhedmonthkey", day.get(Calendar.MONTH))
                .putInt("searchedyearkey", day.get(Calendar.YEAR))
                .putInt("searchedtimekey", count)
                .commit();
    }

    private static void assertStored(MainActivity activity, Calendar day, int count) {
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // -1 as the default makes a missing key fail, since no real count, day, month or year is
        // negative.
        assertEquals(count, preferences.getInt(activity.searchedTimeKey, -1));
        assertEquals(day.get(Calendar.DAY_OF_MONTH), preferences.getInt(activity.searchedDayKey, -1));
        assertEquals(day.get(Calendar.MONTH), preferences.getInt(activity.searchedMonthKey, -1));
        assertEquals(day.get(Calendar.YEAR), preferences.getInt(activity.searchedYearKey, -1));
    }

    /** Lets the background lookups finish: up to rounds x 50 ms, idling the main looper. */
    private static void waitFor(BooleanSupplier done, int rounds) throws InterruptedException {
        // Stops early once done holds; after the last round it returns without checking, so
        // callers assert on their own.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper; it does not wait for background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
