package com.dorveren.maps.area.calculator;

import androidx.appcompat.widget.SearchView;

/**
 * Every keystroke and every submit starts a new GeocodeTask with the query; returning false keeps
 * SearchView's default handling.
 */
class MainActivity$3 implements SearchView.OnQueryTextListener {
    		
    	public final MainActivity activity;

    	public MainActivity$3(MainActivity temp){
    		super();
    		activity = temp;
    	} 

    	public boolean onQueryTextChange(String s)
    	{    		
			activity.new GeocodeTask().execute(new String[] {s});
    		return false;
    	}

    	public boolean onQueryTextSubmit(String s)
    	{
			activity.new GeocodeTask().execute(new String[] {s});
    		return false;
    	}
    }
