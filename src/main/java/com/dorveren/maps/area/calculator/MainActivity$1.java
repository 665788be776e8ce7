/*
 * Click handler that hides the action bar and adds a SearchFragment2 over the global layout. The
 * fragment goes on the back stack, so Back removes it and returns to the map screen.
 */
package com.dorveren.maps.area.calculator;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

class MainActivity$1 implements View.OnClickListener {
    		
    	public final MainActivity activity;

    	public MainActivity$1(MainActivity mainactivity)
    	{
            super();
            activity = mainactivity;
    	}

    	public void onClick(View view)
    	{    		    		
    			MainActivity mainactivity;
    			mainactivity = activity;    			
				mainactivity.getSupportActionBar().hide();   				         		  		    	    				
    			SearchFragment2 fragment = new SearchFragment2();    			    			
    			FragmentTransaction fragmenttransaction = mainactivity.getSupportFragmentManager().beginTransaction();
    			fragmenttransaction.setTransition(4097);
    			fragmenttransaction.add(R.id.global_layout, fragment);
    			fragmenttransaction.addToBackStack(null);
    			// commitAllowingStateLoss lets the commit run even after the activity state is
    			// saved, but then the transaction can be lost when that state is restored.
    			fragmenttransaction.commitAllowingStateLoss();
    		}
    	}
