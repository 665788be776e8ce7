/*
 * Dialog for picking the map type from the map_mode array. OK applies the choice to the shared map
 * and saves it in SettingsDB. The database is opened when the dialog is built and closed when its
 * view is destroyed.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.GoogleMap;

public class MapModeFragment extends DialogFragment {
	public static SettingsDB settingsDb;
	public int selectedMode;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	settingsDb = new SettingsDB(getActivity());
		settingsDb.open();
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.please_select)
		.setSingleChoiceItems(R.array.map_mode, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectedMode = which;
			}

		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// action on positive
				if(MainActivity.googleMap!=null){
					// Choices 0, 1 and 2 give normal, satellite and terrain; any other index gives
					// hybrid.
					switch (selectedMode) {
		    		case 0:
		    			MainActivity.googleMap         
		    			.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    			break;
		    		case 1:
		    			MainActivity.googleMap      
		    			.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		    			break;
		    		case 2:
		    			MainActivity.googleMap
		    			.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		    			break;
		    		default:
		    			MainActivity.googleMap
		    			.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		    			break;
		    	}
				} 		
				// The choice is saved even when the map is null; it is then stored but nothing on
				// screen changes.
				settingsDb.updateMapMode(selectedMode);
				}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
        return builder.create();        
    }
    @Override
	public void onDestroyView() {
		super.onDestroyView();

		// Close database.
		if (settingsDb != null) {
			settingsDb.close();
		}
	}

 }
