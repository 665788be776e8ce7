/*
 * Click handler that asks MainActivity to request permissions when its permission check fails;
 * otherwise the click has no effect.
 */
package com.dorveren.maps.area.calculator;

import android.view.View;

class MainActivity$15 implements View.OnClickListener
{

    	public void onClick(View view)
    	{
            if(!MainActivity.checkPermissions())
            {
                MainActivity.requestPermissions();
                return;
            }
    	}

    	public MainActivity$15()
    	{
    	}

 }
