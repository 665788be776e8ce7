package com.dorveren.maps.area.calculator;

import android.content.DialogInterface;

/**
 * Empty listener: the dialog closes on its own when cancel is pressed.
 */
class GetProDialogFragment$2 implements DialogInterface.OnClickListener{
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    		}

    		public GetProDialogFragment$2() {
    		}
    	}
