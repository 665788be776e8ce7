/*
 * Back-press callback. It passes Back on when the activity is not the task root or when fragments
 * are on the back stack. It shows the rate dialog while the rate conditions hold. Otherwise it
 * stores the second-open flag and hands Back to default handling.
 */
package com.dorveren.maps.area.calculator;

import android.content.SharedPreferences;

import androidx.activity.OnBackPressedCallback;

class MainActivity$6 extends OnBackPressedCallback {

    @Override
    public void handleOnBackPressed() {
        if(!activity.isTaskRoot()) {
            // The callback disables itself before dispatching again, or the dispatcher would call
            // it once more; in this branch it stays disabled.
            super.setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();

            return;
        }

        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            // It is enabled again after the pop, so the next Back reaches this handler.
            super.setEnabled(true);

            return;
        }

        if (activity.rateEnabled && activity.hasNewVersion && !MainActivity.rated && !MainActivity.rateDismissed) {
            final RateDialogFragment FragmentObj = new RateDialogFragment();
            FragmentObj.show(activity.getSupportFragmentManager(), "rateDialog");

            return;
        }
        SharedPreferences.Editor editor = MainActivity.preferences.edit();
        editor.putBoolean(activity.secondOpenKey, true);
        editor.apply();

        super.setEnabled(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    public MainActivity$6(MainActivity activity) {
        super(true);

        this.activity = activity;
    }

    public final MainActivity activity;
}
