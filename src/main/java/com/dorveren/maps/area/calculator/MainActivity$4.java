/*
 * Close listener for the search view that hides the search panel; returning false lets SearchView
 * run its own close handling too.
 */
package com.dorveren.maps.area.calculator;

import androidx.appcompat.widget.SearchView;

class MainActivity$4 implements SearchView.OnCloseListener {
    		
    	public final MainActivity activity;

    	public MainActivity$4(MainActivity temp)
    	{
    		super();
    		activity = temp;
    	}

    	public boolean onClose()
    	{
    		activity.hideSearch();
    		return false;
    	}
    }
