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

/**
 * Unit picker. On OK it rewrites the area and perimeter text in MainActivity for the chosen unit.
 * It then stores the choice in MainActivity.unitsMode and settingsDb and reloads the saved list.
 */
public class UnitSelectFragment extends DialogFragment {
    // Index of the unit chosen in R.array.units
    public int selectedUnit = 0;
    /**
     * A new SettingsDB is opened in each onCreateDialog and closed in onDestroyView, so this
     * static holds only the latest instance.
     */
    public static SettingsDB settingsDb;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must stay open until the OK handler runs. onDestroyView closes it.
        settingsDb = new SettingsDB(getActivity());
        settingsDb.open();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.please_select)
                .setSingleChoiceItems(R.array.units,
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // which is the position in R.array.units. The branches below
                                // expect 0 to 7 in the order their comments give. Any other index
                                // rewrites no text but is still stored.
                                selectedUnit = which;
                            }
                        })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // set units

                        NumberFormat wholeNumberFormat = NumberFormat.getInstance(Locale.getDefault());
                        NumberFormat decimalNumberFormat = NumberFormat.getInstance(Locale.getDefault());

                        wholeNumberFormat.setMaximumFractionDigits(0);
                        // HALF_DOWN sends exact ties toward zero: 2.5 gives "2" here, and 2.125
                        // gives "2.12" with two decimals.
                        wholeNumberFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                        decimalNumberFormat.setMaximumFractionDigits(2);
                        decimalNumberFormat.setRoundingMode(RoundingMode.HALF_DOWN);

                        // Text is rewritten only when an area has been measured. With 0 the labels
                        // stay as they are, but the unit is still saved below.
                        if (MainActivity.measuredArea != 0) {
                            Resources res = getActivity().getResources();
                            if (selectedUnit == 0) { // international system of units
                                // large values are shown without decimals
                                if (MainActivity.areaSquareMeters > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaSquareMeters) + res.getString(R.string.m) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaSquareMeters) + res.getString(R.string.m) + "\u00B2");
                                }
                                if (MainActivity.perimeterMeters > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterMeters) + res.getString(R.string.m));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterMeters) + res.getString(R.string.m));
                                }
                            } else if (selectedUnit == 1) { // km
                                if (MainActivity.areaSquareKilometers > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaSquareKilometers) + res.getString(R.string.km) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaSquareKilometers) + res.getString(R.string.km) + "\u00B2");
                                }
                                if (MainActivity.perimeterKilometers > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterKilometers) + res.getString(R.string.km));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterKilometers) + res.getString(R.string.km));
                                }
                            } else if (selectedUnit == 2) { // hectare
                                if (MainActivity.areaHectares > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaHectares) + res.getString(R.string.ha) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaHectares) + res.getString(R.string.ha) + "\u00B2");
                                }
                                // Hectare has no length unit of its own, so the perimeter here is
                                // shown in metres.
                                if (MainActivity.perimeterMeters > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterMeters) + res.getString(R.string.m));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterMeters) + res.getString(R.string.m));
                                }
                            } else if (selectedUnit == 3) { // mi², mi
                                if (MainActivity.areaSquareMiles > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaSquareMiles) + res.getString(R.string.mi) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaSquareMiles) + res.getString(R.string.mi) + "\u00B2");
                                }
                                if (MainActivity.perimeterMiles > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterMiles) + res.getString(R.string.mi));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterMiles) + res.getString(R.string.mi));
                                }
                            } else if (selectedUnit == 4) { // ft², ft
                                if (MainActivity.areaSquareFeet > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaSquareFeet) + res.getString(R.string.ft) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaSquareFeet) + res.getString(R.string.ft) + "\u00B2");
                                }
                                if (MainActivity.perimeterFeet > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterFeet) + res.getString(R.string.ft));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterFeet) + res.getString(R.string.ft));
                                }
                            } else if (selectedUnit == 5) { // yd², yd
                                if (MainActivity.areaSquareYards > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaSquareYards) + res.getString(R.string.yd) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaSquareYards) + res.getString(R.string.yd) + "\u00B2");
                                }
                                if (MainActivity.perimeterYards > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterYards) + res.getString(R.string.yd));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterYards) + res.getString(R.string.yd));
                                }
                            } else if (selectedUnit == 6) { // acre
                                if (MainActivity.areaAcres > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaAcres) + res.getString(R.string.ac) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaAcres) + res.getString(R.string.ac) + "\u00B2");
                                }
                                // Acre has no length unit of its own, so the perimeter here is
                                // shown in yards.
                                if (MainActivity.perimeterYards > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterYards) + res.getString(R.string.yd));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterYards) + res.getString(R.string.yd));
                                }
                            } else if (selectedUnit == 7) { // sq rod
                                if (MainActivity.areaSquareRods > 100000.0) {
                                    MainActivity.areaTextView.setText(wholeNumberFormat.format(MainActivity.areaSquareRods) + res.getString(R.string.rod) + "\u00B2");
                                } else {
                                    MainActivity.areaTextView.setText(decimalNumberFormat.format(MainActivity.areaSquareRods) + res.getString(R.string.rod) + "\u00B2");
                                }
                                if (MainActivity.perimeterRods > 100000.0) {
                                    MainActivity.perimeterTextView.setText(wholeNumberFormat.format(MainActivity.perimeterRods) + res.getString(R.string.rod));
                                } else {
                                    MainActivity.perimeterTextView.setText(decimalNumberFormat.format(MainActivity.perimeterRods) + res.getString(R.string.rod));
                                }
                            }
                        }
                        // Stored whether or not an area was measured. reloadHistory is called only
                        // after unitsMode is set.
                        MainActivity.unitsMode = selectedUnit;
                        settingsDb.updateUnitsMode(selectedUnit);
                        SavedItemsFragment3.reloadHistory();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel stores nothing, so the previous unit stays in effect.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();

    }

    /**
     * Closes the database opened in onCreateDialog. The null check covers a view destroyed before
     * any dialog was created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (settingsDb != null)
            settingsDb.close();
    }
}
