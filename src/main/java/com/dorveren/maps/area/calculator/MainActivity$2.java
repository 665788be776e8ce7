/*
 * Handles a tap on a search result. The map camera jumps to the result's coordinates at zoom 15,
 * and the search counter and today's date are stored both in the activity's fields and in default
 * shared preferences. In every case the search panel is closed afterwards.
 */
package com.dorveren.maps.area.calculator;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

class MainActivity$2 implements AdapterView.OnItemClickListener
{

    	public final MainActivity activity;

    	public MainActivity$2(MainActivity mainactivity1)
    	{
            super();
            activity = mainactivity1;
    	}

    	/**
    	 * Moves to the picked search result and records the search count and date. Its marker is
    	 * the one MainActivity's pick listener keeps in searchMarker.
    	 */
    	public void onItemClick(AdapterView parent, View view, int i, long l)
    	{
            GoogleMap map = MainActivity.googleMap;
            // Without a map, only the search panel is hidden; no count is stored.
            if(map != null)
            {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(activity.addressAdapter.getItem(i).getAddress().getLatitude(), activity.addressAdapter.getItem(i).getAddress().getLongitude()), 15F));
                activity.searchCount = activity.searchCount + 1;
                // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, MONTH and YEAR; MONTH counts from
                // zero, so January is stored as 0.
                activity.searchDay = Calendar.getInstance().get(5);
                activity.searchMonth = Calendar.getInstance().get(2);
                activity.searchYear = Calendar.getInstance().get(1);
                // The preferences are created here when the shared static is still null, so the
                // counts can be saved anyway.
                if(MainActivity.preferences == null)
                    MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putInt(activity.searchedMonthKey, activity.searchMonth);
                editor.putInt(activity.searchedYearKey, activity.searchYear);
                editor.putInt(activity.searchedDayKey, activity.searchDay);
                editor.putInt(activity.searchedTimeKey, activity.searchCount);
                // commit writes synchronously on the calling thread and returns a success flag,
                // which is ignored here.
                editor.commit();
            }
            activity.hideSearch();
    	}
    }
