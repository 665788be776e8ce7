/*
 * Map-loaded callback whose handler does nothing when the map finishes loading.
 */
package com.dorveren.maps.area.calculator;

import com.google.android.gms.maps.GoogleMap;

class MainActivity$13 implements GoogleMap.OnMapLoadedCallback {
		
		@Override
		public void onMapLoaded() {	
		}

		public MainActivity$13() {
		}
	}
