/*
 * Checks how MainActivity reacts to a local VendorServer on port 443 during its version check, its
 * moved-package check and its rating request. Each test sets the server's latestVersion,
 * movePackage or rateTexts and then starts the activity. start waits until the activity's
 * background tasks have finished, and shown finds which DialogFragment ended up visible. The
 * static rated and purchased flags and the stored "secondopenkey" carry state from one start to
 * the next, so setup clears the flags, and tests write the key themselves when they need an
 * earlier exit.
 */
package com.dorveren.maps.area.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import vendor.VendorServer;

/** MainActivity's CheckVers, CheckPack and RateApp against the vendor-server stand-in, and the rate prompt on leaving. */
@RunWith(RobolectricTestRunner.class)
public class VendorChecksTest {
    private VendorServer server;
    /**
     * Static so that the static start can keep the latest controller for recreate.
     */
    private static ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer().start(443);
        // These statics outlive any one activity, so they are cleared before every test.
        MainActivity.rated = false;
        MainActivity.purchased = false;
    }

    @After
    public void stopServer() {
        // Null when a test has stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void checkVersShowsUpdateForNewerNumberOnly_okOpensStoreAndClosesApp() throws Exception {
        // Neither "1" nor a non-numeric reply counts as newer, so no update dialog appears and the
        // app keeps running.
        for (String same : new String[] {"1", "abc"}) {
            server.latestVersion = same;
            MainActivity activity = start();
            assertNull(same, shown(activity, UpdateDialogFragment.class));
            assertFalse(same, activity.isFinishing());
        }
        server.latestVersion = "2";
        start();
        controller.recreate(); // rotated: the restored dialog keeps its values
        idle();
        MainActivity activity = controller.get();
        UpdateDialogFragment update = shown(activity, UpdateDialogFragment.class);
        assertNotNull(update);
        // Without movePackage the package prompt must not appear, even for a newer number.
        assertNull("no package: no second prompt", shown(activity, UpdateDialogFragment2.class));
        ((AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.dorveren.maps.area.calculator", store.getDataString());
        assertTrue("dismissed while older: the app closes", activity.isFinishing());
    }

    @Test
    public void checkPackShowsUpdate2ForPackageAndNewerNumber_whichComesBack() throws Exception {
        server.movePackage = "com.example.moved";
        // With a package set, the second prompt still needs a newer numeric version.
        for (String same : new String[] {"1", "abc"}) {
            server.latestVersion = same;
            assertNull(same, shown(start(), UpdateDialogFragment2.class));
        }
        server.latestVersion = "2";
        MainActivity activity = start();
        UpdateDialogFragment2 update = shown(activity, UpdateDialogFragment2.class);
        assertNotNull(update);
        ((AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.moved",
                shadowOf(activity).getNextStartedActivity().getDataString());
        UpdateDialogFragment2 again = shown(activity, UpdateDialogFragment2.class);
        assertNotNull("dismissed while older: it comes back", again);
        // The prompt that comes back keeps the package from the server.
        assertEquals("com.example.moved", again.appPackageName);
        controller.recreate(); // rotated, then dismissed: it comes back with its values
        idle();
        // Dismissing the restored fragment must bring it back with the same appPackageName, so the
        // value survives recreation.
        shown(controller.get(), UpdateDialogFragment2.class).dismiss();
        idle();
        assertEquals("com.example.moved", shown(controller.get(), UpdateDialogFragment2.class).appPackageName);
    }

    @Test
    public void withoutServerTheStartGoesOnQuietly() throws Exception {
        server.stop();
        // Set to null so stopServer does not stop it a second time.
        server = null;
        // Marks an earlier exit, so the rating path is tried as well, yet with the server
        // unreachable nothing may be shown.
        preferences().edit().putBoolean("secondopenkey", true).commit();
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
        assertFalse(activity.hasNewVersion);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstExitMakesTheNextStartAskForARating() throws Exception {
        // In these tests hasNewVersion marks a pending rating request, and newVersionText holds
        // the server's text.
        serveRating("2", "Rate us, please");
        MainActivity first = start();
        assertFalse("no rating request on the first start", first.hasNewVersion);
        // The first back closes the saved list. The second leaves without a prompt and stores
        // "secondopenkey".
        back(first);
        assertFalse("the saved list closes first", first.isFinishing());
        back(first);
        assertNull(shown(first, RateDialogFragment.class));
        assertTrue(first.isFinishing());
        assertTrue(preferences().getBoolean("secondopenkey", false));

        MainActivity second = start();
        assertTrue(second.hasNewVersion);
        assertEquals("Rate us, please", MainActivity.newVersionText);

        // The prompt needs a newer version and two characters of text.
        for (String[] reply : new String[][] {{"1", "Rate us"}, {"abc", "Rate us"}, {"2", "R"}}) {
            // Each reply breaks one condition: a version that is not newer, a non-numeric version,
            // or text of one character.
            serveRating(reply[0], reply[1]);
            assertFalse(reply[0] + " " + reply[1], start().hasNewVersion);
        }
    }

    @Test
    public void exitAfterThatShowsTheRatePromptAndRatingIsRemembered() throws Exception {
        MainActivity activity = secondStartWithPromptShown();
        RateDialogFragment rate = shown(activity, RateDialogFragment.class);
        // The prompt shows the rateTexts entry for the default locale's language.
        assertEquals("Rate us, please", ((TextView) rate.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse("the prompt takes the back press", activity.isFinishing());
        ((AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.dorveren.maps.area.calculator"));
        back(activity);
        assertNull("rated: no prompt again", shown(activity, RateDialogFragment.class));
        assertTrue(activity.isFinishing());
        // Rating stores "rrrrr" as true, and the next leave finishes without asking.
        assertTrue(preferences().getBoolean("rrrrr", false));
    }

    @Test
    public void declinedPromptDoesNotComeBack() throws Exception {
        MainActivity activity = secondStartWithPromptShown();
        ((AlertDialog) shown(activity, RateDialogFragment.class).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        back(activity);
        assertTrue(activity.isFinishing());

        MainActivity next = start();
        // A declined prompt means the next start makes no rating request at all.
        assertFalse("no rating request once declined", next.hasNewVersion);
        back(next);
        back(next);
        assertNull(shown(next, RateDialogFragment.class));
        assertTrue(next.isFinishing());
    }

    /** A start after an earlier exit, with the server offering a rating; back twice (saved list, then leave). */
    private MainActivity secondStartWithPromptShown() throws Exception {
        serveRating("2", "Rate us, please");
        // commit rather than apply, so the key is written before start reads it.
        preferences().edit().putBoolean("secondopenkey", true).commit();
        MainActivity activity = start();
        back(activity);
        back(activity);
        assertNotNull(shown(activity, RateDialogFragment.class));
        return activity;
    }

    private void serveRating(String version, String text) {
        server.latestVersion = version;
        // Keyed by the three-letter ISO 639 code of the default language, for example "eng".
        server.rateTexts.put(Locale.getDefault().getISO3Language(), text);
    }

    /**
     * Starts MainActivity and waits for its checks: they run one after another on AsyncTask's serial
     * executor, so a task queued behind them finishes after their onPostExecute has run.
     */
    private static MainActivity start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                return null;
            }
        }.execute();
        // Waits at most 800 × 50 ms = 40 s. Idling in between lets each onPostExecute run on the
        // main looper.
        for (int i = 0; i < 800 && marker.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails on timeout instead of asserting against checks that have only half run.
        assertEquals(AsyncTask.Status.FINISHED, marker.getStatus());
        // A last idle runs anything the final onPostExecute posted, such as dialog transactions.
        idle();
        return activity;
    }

    private static void back(MainActivity activity) {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /** The dialog fragment of that class whose dialog is showing, or null. */
    private static <T extends DialogFragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The dialog must exist and be showing, so a dismissed fragment that is still attached
            // does not count.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }
}
