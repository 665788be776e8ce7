/*
 * Drives MainActivity under Robolectric through its settings screen and the controls the settings
 * rows lead to. Each test starts the activity, opens settings through the toolbar overflow item,
 * clicks rows inside whichever fragment fills the global layout container, and answers the newest
 * alert dialog. MainActivity keeps its state in statics (unitsMode, googleMap, the text views), so
 * start resets unitsMode, and restart destroys the running activity before starting again over the
 * same preferences and database. Every action is followed by idling the main looper, so fragment
 * transactions and dialog clicks have finished before anything is asserted.
 */
package com.dorveren.maps.area.calculator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Locale;

/** Settings and its rows, map type and units (stored, reread at the next start), help, back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The controller of the latest start, kept so that restart can take that same instance down to
     * destroy.
     */
    private ActivityController<MainActivity> controller;

    @Test
    public void settingsShowsTitleHidesControlsAndBackOrUpReturns() {
        MainActivity a = startOnMap();
        ActionBar bar = a.getSupportActionBar();
        // Runs twice. The first pass leaves through the back dispatcher and the second through the
        // toolbar's home item. Either way the main controls must return, the back stack must be
        // empty and the up arrow must be gone.
        for (int way = 0; way < 2; way++) {
            openSettings(a);
            assertTrue(top(a) instanceof SettingsFragment);
            assertEquals("Settings", String.valueOf(bar.getTitle()));
            // DISPLAY_HOME_AS_UP is one flag bit in the option set, so it is masked out; a nonzero
            // result means the up arrow is shown.
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(View.GONE, MainActivity.mainControls.getVisibility());
            if (way == 0) back(a); else a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            idle();
            assertFalse(top(a) instanceof SettingsFragment);
            assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals(View.VISIBLE, MainActivity.mainControls.getVisibility());
            assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        }
    }

    @Test
    public void eachSettingsRowOpensItsScreenDialogOrPage() {
        MainActivity a = startOnMap();
        openSettings(a);
        // Screen classes and row ids are paired by index. Each row must put a fragment of that
        // class on top, and back must return to settings before the next row is tried.
        Class<?>[] screens = {SavedItemsFragment4.class, TipsTricksFragment.class, PrivacySettingsFragment.class, AboutFragment.class};
        int[] screenRows = {R.id.d_saved_measurements, R.id.d_tips_tricks, R.id.d_privacy, R.id.d_about};
        for (int i = 0; i < screens.length; i++) {
            click(a, screenRows[i]);
            assertEquals(screens[i], top(a).getClass());
            back(a);
            assertTrue(top(a) instanceof SettingsFragment);
        }
        Class<?>[] dialogs = {MapModeFragment.class, UnitSelectFragment.class, GetProDialogFragment.class};
        int[] dialogRows = {R.id.d_map_mode, R.id.d_units, R.id.d_premium};
        for (int i = 0; i < dialogs.length; i++) {
            click(a, dialogRows[i]);
            // Dialog rows show their fragment under the tag "dialog". The negative button must
            // both dismiss it and remove it, which the null lookup below confirms.
            DialogFragment shown = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals(dialogs[i], shown.getClass());
            assertTrue(shown.getDialog().isShowing());
            press(DialogInterface.BUTTON_NEGATIVE);
            assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        }
        shadowOf(a).clearNextStartedActivities(); // the location request a second after the start
        click(a, R.id.d_rate_app);
        assertViewed(a, "http://play.google.com/store/apps/details?id=com.dorveren.maps.area.calculator");
        click(a, R.id.d_more_apps);
        assertViewed(a, "https://play.google.com/store/apps/developer?id=LKE+TECH");
        click(a, R.id.d_gps_settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The fragment count is taken before the d_gdpr click, so the checks after it show that
        // the row started no activity and added no fragment.
        int fragments = a.getSupportFragmentManager().getFragments().size();
        click(a, R.id.d_gdpr);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(top(a) instanceof SettingsFragment);
        assertEquals(fragments, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void mapTypeIsAppliedStoredAndAppliedAgainAtNextStart() {
        MainActivity a = startOnMap();
        openSettings(a);
        click(a, R.id.d_map_mode);
        // Index 2 of the map-mode list must give MAP_TYPE_TERRAIN. Repeating the check after
        // restart shows the choice was stored and applied to the new map.
        choose(2);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, MainActivity.googleMap.getMapType());
        restart();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, MainActivity.googleMap.getMapType());
    }

    @Test
    public void unitIsStoredReloadsTheSavedListAndIsReadAtNextStart() throws Exception {
        // Seeds one saved row with area 10000 and perimeter 400, which unit 0 shows as "10,000
        // m²".
        new SavedItemsDB(RuntimeEnvironment.getApplication()).open().addSavedItem("Field", "Area", "0",
                "2024 Jan 01 Mon, 10:00", "content://none", "0", "0", "10000", "400", "0", null);
        MainActivity a = start();
        assertHeader(a, "10,000 m²");
        a.findViewById(R.id.lin_units).performClick();
        idle();
        // Unit index 4 is square feet: 10000 / (0.3048 × 0.3048) ≈ 107,639.1, which is above
        // 100000 and so is shown whole as "107,639 ft²".
        choose(4);
        assertHeader(a, "107,639 ft²");
        // Back leaves the saved list, and two map taps then draw a line whose distance label must
        // already be in feet.
        back(a);
        tap(a, 60, 60);
        tap(a, 200, 60);
        String distance = MainActivity.distanceText.getText().toString();
        assertTrue(distance, distance.endsWith(" ft"));
        openSettings(a);
        click(a, R.id.d_units);
        choose(5);
        // No area measured: the labels stay, the unit is taken and stored.
        assertEquals(distance, MainActivity.distanceText.getText().toString());
        // restart resets unitsMode to 0 in memory, so the yards header can only come from the
        // stored unit. 10000 / 0.83612736 ≈ 11959.9005 is shown with at most two decimals, and the
        // trailing zero is dropped, giving "11,959.9 yd²".
        a = restart();
        assertHeader(a, "11,959.9 yd²");
    }

    @Test
    public void unitChoiceRewritesAreaAndPerimeterInEachUnit() {
        MainActivity a = startOnMap();
        // At zoom 10 some values pass 100000 (shown whole) and others don't (two decimals).
        MainActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48, 11), 10));
        tap(a, 60, 60);
        tap(a, 250, 80);
        tap(a, 120, 300);
        // Computing the area fills the static areaSquareMeters and distanceMeters that the
        // expected values are derived from.
        a.findViewById(R.id.lin_compute_area).performClick();
        idle();
        double m2 = MainActivity.areaSquareMeters, m = MainActivity.distanceMeters;
        assertTrue(m2 > 0 && m > 0);
        // Expected values for unit indexes 0 to 7, all derived from the stored metres; acres
        // divide by 4046.8564224 m² and rods by 5.029 m. Hectares keep metres for length and acres
        // keep yards, and lengthUnits mirrors that.
        double[] areas = {m2, m2 / 1e6, m2 / 1e4, m2 / (1609.344 * 1609.344), m2 / (0.3048 * 0.3048),
                m2 / (0.9144 * 0.9144), m2 / 4046.8564224, m2 / (5.029 * 5.029)};
        double[] lengths = {m, m / 1000, m, m / 1609.344, m / 0.3048, m / 0.9144, m / 0.9144, m / 5.029};
        String[] areaUnits = {" m²", " km²", " ha", " mi²", " ft²", " yd²", " ac", " rod²"};
        String[] lengthUnits = {" m", " km", " m", " mi", " ft", " yd", " yd", " rod"};
        openSettings(a);
        // Each unit is picked from the settings row in turn, and both labels must match format,
        // which rounds the way the app must.
        for (int unit = 0; unit < 8; unit++) {
            click(a, R.id.d_units);
            choose(unit);
            assertEquals(unit, MainActivity.unitsMode);
            assertEquals(format(areas[unit]) + areaUnits[unit], MainActivity.areaText.getText().toString());
            assertEquals(format(lengths[unit]) + lengthUnits[unit], MainActivity.distanceText.getText().toString());
        }
    }

    @Test
    public void helpRecordsTutorialKeyButSavedListTutorialDoesNot() {
        MainActivity a = start();
        // The empty-list text opens TutorialDialogFragment2 under "noneProviderDialog", and its
        // positive button must leave "tutorialkey" unset. The hamburger help opens
        // TutorialDialogFragment, and its positive button stores the key as true.
        a.findViewById(R.id.tv_empty_text).performClick();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("noneProviderDialog") instanceof TutorialDialogFragment2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(MainActivity.preferences.contains("tutorialkey"));
        back(a);
        a.findViewById(R.id.rel_ham_button).performClick();
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TutorialDialogFragment);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.preferences.getBoolean("tutorialkey", false));
    }

    @Test
    public void getProOpensPaidEditionPageAndCancelCloses() {
        MainActivity a = startOnMap();
        openSettings(a);
        click(a, R.id.d_premium);
        press(DialogInterface.BUTTON_POSITIVE);
        assertViewed(a, "http://play.google.com/store/apps/details?id=com.dorveren.area.prof");
        click(a, R.id.d_premium);
        // The dialog is held before the press so that isShowing is read on that same dialog after
        // it has been dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backClosesSearchThenPopsFragmentsThenLeaves() {
        MainActivity a = start();
        openSettings(a);
        ((ViewGroup) a.findViewById(R.id.toolbar)).getChildAt(0).performClick(); // "More"
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The "More" popup is skipped by calling its click listener directly with the search item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menuSearch));
        assertEquals(View.VISIBLE, a.searchContainer.getVisibility());
        back(a);
        assertEquals(View.GONE, a.searchContainer.getVisibility());
        // Two entries remain (saved list and settings), so the first back only hid the search.
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        back(a);
        assertTrue(top(a) instanceof SavedItemsFragment4);
        back(a);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
        assertTrue(MainActivity.preferences.getBoolean(a.secondOpenKey, false));
    }

    /** Each start stands for a new process, whose statics begin at their defaults. */
    private MainActivity start() {
        // unitsMode is static; without this reset a unit chosen earlier, or before a restart,
        // would carry into the new start.
        MainActivity.unitsMode = 0;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private MainActivity startOnMap() {
        MainActivity a = start();
        // Moves on from the start screen to the map, which the tests that tap or read googleMap
        // need.
        a.findViewById(R.id.fab).performClick();
        idle();
        return a;
    }

    /** Ends the running activity and starts the app again over the same database. */
    private MainActivity restart() {
        // The full lifecycle down to destroy is run so that the old instance is gone before start
        // builds a new one.
        controller.pause().stop().destroy();
        return start();
    }

    /** Waits for the saved list's loader and layout, then reads its first row's header. */
    private static void assertHeader(MainActivity a, String expected) throws InterruptedException {
        String header = null;
        // Polls at most 60 times and stops as soon as the header matches. Each round sleeps 50 ms
        // of real time, so background loading can move on, and advances the main looper clock by
        // the same 50 ms, so results get posted. The wait is about 3 s in all.
        for (int i = 0; i < 60 && !expected.equals(header); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View row = ((ListView) top(a).requireView().findViewById(R.id.list)).getChildAt(0);
            // A null row means the list has not laid out its first row yet.
            header = row == null ? null : ((TextView) row.findViewById(R.id.tv_area_text)).getText().toString();
        }
        assertEquals(expected, header);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.global_layout);
    }

    private static void back(MainActivity a) {
        // Goes through the dispatcher, so back callbacks registered by fragments or the search
        // take the press before the activity does.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private static void openSettings(MainActivity a) {
        a.onOptionsItemSelected(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_overflow));
        idle();
    }

    private static void assertViewed(MainActivity a, String uri) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static void click(MainActivity a, int row) {
        // Row ids are looked up in the top fragment's view only, so the fragment holding that row
        // must be on top.
        top(a).requireView().findViewById(row).performClick();
        idle();
    }

    private static void choose(int index) {
        // Both steps act on the newest alert dialog, so the list picker must be the dialog shown
        // last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(index);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private static void tap(MainActivity a, float x, float y) {
        View map = a.getSupportFragmentManager().findFragmentById(R.id.map).requireView();
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String format(double value) {
        // Default-locale grouping, whole numbers above 100000 and at most two decimals otherwise,
        // rounded half down. For example 107639.1 becomes "107,639" and 11959.9005 becomes
        // "11,959.9".
        NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
        f.setMaximumFractionDigits(value > 100000 ? 0 : 2);
        f.setRoundingMode(RoundingMode.HALF_DOWN);
        return f.format(value);
    }
}
