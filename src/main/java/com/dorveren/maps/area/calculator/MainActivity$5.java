/*
 * Click handler that resets search: it hides the search container, empties the result list, clears
 * the query text without submitting it, and drops focus.
 */
package com.dorveren.maps.area.calculator;

import android.view.View;

class MainActivity$5 implements View.OnClickListener {
    		
    	public final MainActivity activity;

    	public MainActivity$5(MainActivity temp){
    		super();
    		activity = temp;
    	} 

    	public void onClick(View view){
    		activity.searchContainer.setVisibility(View.GONE);
    		activity.addressAdapter.clear();
    		activity.searchView.setQuery("", false);
    		activity.searchView.clearFocus();
    	}
    }
