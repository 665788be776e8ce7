/*
 * Lets the user pick a measuring unit from R.array.units in a single-choice dialog and applies it
 * when OK is pressed. The last measured area and distance, read from static fields on
 * MainActivity, are rewritten into MainActivity's area and distance text views in the chosen unit.
 * The choice is then stored in MainActivity.unitsMode, persisted through SettingsDB and pushed to
 * the saved-items list through SavedItemsFragment4.reloadHistory. The database is opened each time
 * the dialog is built and closed in onDestroyView, and the OK handler writes through it in
 * between.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class UnitSelectFragment extends DialogFragment {
    // Index of the unit chosen in R.array.units
    public int selectedUnit = 0;
    /**
     * Static, so every instance of this dialog shares it. Each onCreateDialog replaces it with a
     * freshly opened SettingsDB.
     */
    public static SettingsDB settingsDb;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        settingsDb = new SettingsDB(getActivity());
        settingsDb.open();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The list always opens with index 0 checked, and selectedUnit starts at 0 to match.
        // Pressing OK without tapping a row therefore applies the first unit, whatever unitsMode
        // currently holds.
        builder.setTitle(R.string.please_select)
                .setSingleChoiceItems(R.array.units,
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only records the tapped index. Nothing is shown or written until
                                // OK.
                                selectedUnit = which;
                            }
                        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // set units

                        NumberFormat wholeNumberFormat = NumberFormat.getInstance(Locale.getDefault());
                        NumberFormat decimalNumberFormat = NumberFormat.getInstance(Locale.getDefault());

                        // Both formats use the default locale, so they include its grouping and
                        // decimal separators. One rounds to a whole number and the other keeps up
                        // to two decimals, both with HALF_DOWN, so an exact tie goes toward zero.
                        // For example, 0.125 shows as 0.12 and 100000.5 as 100000, where HALF_UP
                        // would give 0.13 and 100001.
                        wholeNumberFormat.setMaximumFractionDigits(0);
                        wholeNumberFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                        decimalNumberFormat.setMaximumFractionDigits(2);
                        decimalNumberFormat.setRoundingMode(RoundingMode.HALF_DOWN);

                        // With no measured area yet the labels are left untouched. unitsMode, the
                        // database and the saved-items list are still updated below.
                        if (MainActivity.lastArea != 0) {
                            Resources res = getActivity().getResources();
                            // Each branch maps one index of R.array.units to precomputed
                            // MainActivity values, one for area and one for distance. A value
                            // above 100000 loses its decimals, so in an English locale 250000.7
                            // becomes "250,001" while 1234.567 becomes "1,234.57". The unit string
                            // follows the number with no space, plus a superscript two for squared
                            // units.
                            if (selectedUnit == 0) { // international system of units
                                // large values are shown without decimals
                                if (MainActivity.areaSquareMeters > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.areaSquareMeters) + res.getString(R.string.m) + "\u00B2");
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.areaSquareMeters) + res.getString(R.string.m) + "\u00B2");
                                }
                                if (MainActivity.distanceMeters > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceMeters) + res.getString(R.string.m));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceMeters) + res.getString(R.string.m));
                                }
                            } else if (selectedUnit == 1) { // km
                                // Kilometres use the same threshold of 100000 as meters, so only
                                // areas above 100000 km² drop their decimals.
                                if (MainActivity.squareKilometers > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.squareKilometers) + res.getString(R.string.km) + "\u00B2");
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.squareKilometers) + res.getString(R.string.km) + "\u00B2");
                                }
                                if (MainActivity.distanceKilometers > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceKilometers) + res.getString(R.string.km));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceKilometers) + res.getString(R.string.km));
                                }
                            } else if (selectedUnit == 2) { // hectare
                                if (MainActivity.hectares > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.hectares) + res.getString(R.string.ha));
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.hectares) + res.getString(R.string.ha));
                                }
                                // The hectare entry takes its distance from distanceMeters with
                                // the meter string, exactly as index 0 does.
                                if (MainActivity.distanceMeters > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceMeters) + res.getString(R.string.m));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceMeters) + res.getString(R.string.m));
                                }
                            } else if (selectedUnit == 3) { // mi², mi
                                if (MainActivity.squareMiles > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.squareMiles) + res.getString(R.string.mi) + "\u00B2");
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.squareMiles) + res.getString(R.string.mi) + "\u00B2");
                                }
                                if (MainActivity.distanceMiles > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceMiles) + res.getString(R.string.mi));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceMiles) + res.getString(R.string.mi));
                                }
                            } else if (selectedUnit == 4) { // ft², ft
                                if (MainActivity.squareFeet > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.squareFeet) + res.getString(R.string.ft) + "\u00B2");
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.squareFeet) + res.getString(R.string.ft) + "\u00B2");
                                }
                                if (MainActivity.distanceFeet > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceFeet) + res.getString(R.string.ft));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceFeet) + res.getString(R.string.ft));
                                }
                            } else if (selectedUnit == 5) { // yd², yd
                                if (MainActivity.squareYards > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.squareYards) + res.getString(R.string.yd) + "\u00B2");
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.squareYards) + res.getString(R.string.yd) + "\u00B2");
                                }
                                if (MainActivity.distanceYards > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceYards) + res.getString(R.string.yd));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceYards) + res.getString(R.string.yd));
                                }
                            } else if (selectedUnit == 6) { // acre
                                if (MainActivity.acres > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.acres) + res.getString(R.string.ac));
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.acres) + res.getString(R.string.ac));
                                }
                                // For acres the distance label uses yards, the same value and
                                // string as index 5.
                                if (MainActivity.distanceYards > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceYards) + res.getString(R.string.yd));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceYards) + res.getString(R.string.yd));
                                }
                            } else if (selectedUnit == 7) { // sq rod
                                if (MainActivity.squareRods > 100000.0) {
                                    MainActivity.areaText.setText(wholeNumberFormat.format(MainActivity.squareRods) + res.getString(R.string.rod) + "\u00B2");
                                } else {
                                    MainActivity.areaText.setText(decimalNumberFormat.format(MainActivity.squareRods) + res.getString(R.string.rod) + "\u00B2");
                                }
                                if (MainActivity.distanceRods > 100000.0) {
                                    MainActivity.distanceText.setText(wholeNumberFormat.format(MainActivity.distanceRods) + res.getString(R.string.rod));
                                } else {
                                    MainActivity.distanceText.setText(decimalNumberFormat.format(MainActivity.distanceRods) + res.getString(R.string.rod));
                                }
                            }
                        }
                        // These three steps run whether or not a label was rewritten, and for any
                        // index the branches above did not match. The mode is set in memory first,
                        // then written to the database, then the saved-items list is reloaded.
                        MainActivity.unitsMode = selectedUnit;
                        // Needs settingsDb still open. It was opened in onCreateDialog and is
                        // closed only in onDestroyView, after this click handler has returned.
                        settingsDb.updateUnitsMode(selectedUnit);
                        SavedItemsFragment4.reloadHistory();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel leaves unitsMode, the labels and the database as they were, and the
                    // dialog dismisses itself after this listener.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database that onCreateDialog opened. The null check covers the case where no
        // instance of this dialog has opened one yet.
        if (settingsDb != null)
            settingsDb.close();
    }
}
