/*
 * Builds the settings screen from a layout of clickable rows and wires each row to one action.
 * Four rows swap a full-screen fragment into R.id.global_layout on the back stack, three open a
 * dialog fragment, and three launch an external activity for the store or the system location
 * settings. While the screen is resumed it hides MainActivity.mainControls and turns the action
 * bar into a titled screen with an Up arrow. onPause puts both back, so the two callbacks must
 * stay paired.
 */
package com.dorveren.maps.area.calculator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SettingsFragment extends Fragment {
    /**
     * Appended to the store details query when the rate row is tapped, so it has to match the
     * published application id for that page to resolve.
     */
    public final String packageName = "com.dorveren.maps.area.calculator";
    public final String developerName = "LKE+TECH";

    /**
     * Reassigned on every onCreateView, so these point at the rows of this fragment's latest view.
     */
    public LinearLayout privacyLayout;
    public LinearLayout aboutLayout;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides every item the activity put into the shared options menu, so the settings screen
        // shows none of the map screen's actions.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Opts this fragment into options-menu callbacks, which is what makes onCreateOptionsMenu
        // run and blank the menu.
        setHasOptionsMenu(true);
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        final View rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        LinearLayout map_mode = rootView.findViewById(R.id.d_map_mode);
        LinearLayout savedItems = rootView.findViewById(R.id.d_saved_measurements);
        LinearLayout gps_settings = rootView.findViewById(R.id.d_gps_settings);
        LinearLayout get_premium = rootView.findViewById(R.id.d_premium);
        LinearLayout set_units = rootView.findViewById(R.id.d_units);
        LinearLayout view_tutorial = rootView.findViewById(R.id.d_tips_tricks);
        LinearLayout rateApp = rootView.findViewById(R.id.d_rate_app);
        LinearLayout moreApps = rootView.findViewById(R.id.d_more_apps);
        aboutLayout = rootView.findViewById(R.id.d_about);
        LinearLayout gdpr = rootView.findViewById(R.id.d_gdpr);
        privacyLayout = rootView.findViewById(R.id.d_privacy);
        rootView.findViewById(R.id.v_line_above_privacy);

        //Button to show Tips and Tricks
        view_tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.replace(R.id.global_layout, new TipsTricksFragment());
                // The replace removes the settings view while tips are shown. The back-stack entry
                // lets Back pop the transaction and bring this fragment back, which runs onResume
                // again and restores its action bar.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        //Button for gdpr, does nothing
        gdpr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Button to rate the App
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no installed app can handle the view intent, startActivity throws
                    // ActivityNotFoundException, which is caught here, so the tap then has no
                    // visible effect.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/" +
                            "apps/details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                }
            }
        });

        //Button to more Apps of the Developer
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + developerName);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        //Button to show Privacy Options Fragment
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Same replace-and-back-stack pattern as the tips row, here with the privacy
                // options screen.
                fragmentTransaction.replace(R.id.global_layout, new PrivacySettingsFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Same pattern again, so Back from the about screen returns to this list.
                fragmentTransaction.replace(R.id.global_layout, new AboutFragment());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        //Button to get Premium Version
        get_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetProDialogFragment fragment = new GetProDialogFragment();
                // Dialog fragments are shown through the activity's fragment manager under the tag
                // "dialog". The premium, units and map-mode rows all use this same tag.
                fragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        //Button to select units
        set_units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnitSelectFragment fragment = new UnitSelectFragment();
                fragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        //Button to get to gps settings in android phone
        gps_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gpsOptionsIntent = new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Launches the system screen for location sources so the user can switch
                // positioning on there. Request code 0 tags any result delivered back to this
                // fragment.
                startActivityForResult(gpsOptionsIntent, 0);
            }
        });

        //Button to open saved items fragment
        savedItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Saved measurements open as a full screen on the back stack, like tips, privacy
                // and about.
                fragmentTransaction.replace(R.id.global_layout, new SavedItemsFragment4());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Button to show Map Mode Fragment
        map_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapModeFragment fragment = new MapModeFragment();
                fragment.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs when the settings screen leaves the foreground, including when a row replaces it.
        // It undoes onResume: the map controls become visible again and the action bar goes back
        // to no title and no Up arrow.
        MainActivity.mainControls.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mainControls is a static view on MainActivity, so it must already exist when this
        // fragment resumes. Hiding it lets the settings list stand alone until onPause shows it
        // again.
        MainActivity.mainControls.setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
    }

}
