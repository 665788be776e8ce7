/*
 * Builds an alert dialog offering the pro app. Its positive button opens the store listing page
 * through an ACTION_VIEW intent, and its negative button only dismisses the dialog.
 */
package com.dorveren.maps.area.calculator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class GetProDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	getActivity().getLayoutInflater();
    	builder.setIcon(R.drawable.ic_baseline_shop_24);
    	builder.setTitle(R.string.pro);
    	builder.setMessage(R.string.pro_text);
    	builder.setPositiveButton(R.string.pro, new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			// If no activity can handle the view intent, ActivityNotFoundException is caught
    			// and the dialog just closes with nothing shown.
    			try {
    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dorveren.area.prof")));
    			} catch (ActivityNotFoundException anfe) {
    			}
    		}   		    		
    	}
    	);   	
    	
    	// An empty listener still dismisses the dialog, because AlertDialog closes itself after
    	// any button click.
    	builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    		}
    	});
		
        return builder.create();        
    }

 }
