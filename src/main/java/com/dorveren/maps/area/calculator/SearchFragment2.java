/*
 * Lets the user find a place and centre the map on it, using three sources that all end in the
 * same selection steps. Typing runs a Geocoder lookup on a background task and fills the
 * suggestion list. Submitting sends the query to OpenStreetMap's Nominatim search through Volley
 * and fills the web result list. Recent searches are loaded from shared preferences as Gson JSON.
 * Picking an entry from any list moves and marks MainActivity's static googleMap, appends the
 * place to searchHistory, writes the whole history back and pops the back stack. onCreateView must
 * run first, because it builds the views, lists and adapters every other method uses.
 */
package com.dorveren.maps.area.calculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment2 extends Fragment {
    /**
     * Holds the Geocoder suggestions and is backed by addressList, so clear() and add() on the
     * adapter change that list too.
     */
    public AddressAdapter2 addressAdapter;
    public ArrayList addressList;
    /**
     * Static, so every instance of this fragment shares it; onCreateView replaces it and
     * parseJsonSearch refills it before each new WebSearchAdapter is built over it.
     */
    public static ArrayList searchResults;
    public SearchView searchView;
    public ListView suggestList;
    public ListView webSearchList;
    public TextView tryAgainText;
    public LinearLayout historyLayout;
    /**
     * No-results panel, shown by WebSearchAdapter's constructor for an empty reply and hidden
     * again by typing or by the try-again link.
     */
    public LinearLayout emptyLayout;
    public ListView historyList;
    public TextView moreHistoryText;
    public TextView noRecentText;
    /**
     * Newest first while the screen is open: it is loaded reversed and cut to 20, then reversed
     * back to oldest first just before each write.
     */
    public ArrayList searchHistory;
    /**
     * Shared-preferences key of the JSON history, read in onCreateView and written by each of the
     * three item listeners.
     */
    public final String historyKey = "searchhistkey";

    public SearchHistAdapter historyAdapter;
    public WebSearchAdapter webSearchAdapter;

    /**
     * One stored pick; Gson maps these fields by name to the saved JSON, so renaming one loses
     * that value for entries already stored.
     */
    public class SearchHistory{
            public final String name;
            public final String time;
            public final double latitude;
            public final double longitude;

            public SearchHistory(String name,String time,double lat,double lon){
                this.name = name;
                this.time = time;
                this.latitude = lat;
                this.longitude = lon;
            }
    }

    /**
     * One Nominatim hit as parsed by parseJsonSearch; time holds a fixed text that is shown under
     * the name.
     */
    public static class WebSearchResults{
        public final String name;
        public final String time;
        public final double latitude;
        public final double longitude;

        public WebSearchResults(String name,String time,double lat,double lon){
            this.name = name;
            this.time = time;
            this.latitude = lat;
            this.longitude = lon;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment2, container, false);

        // A fresh list for this view, so results from an earlier instance do not carry over
        // through the static field.
        searchResults = new ArrayList();


        emptyLayout = view.findViewById(R.id.lin_empty1);
        tryAgainText = view.findViewById(R.id.t_try_again);
        TextView recentText = view.findViewById(R.id.t_recent);
        moreHistoryText = view.findViewById(R.id.t_more_hist);
        noRecentText = view.findViewById(R.id.t_no_recent_search);
        historyLayout = view.findViewById(R.id.lin_search_hist);



        // Expects MainActivity.preferences to be set already; an empty or one-character value
        // counts as no history.
        String histString = MainActivity.preferences.getString(historyKey,"");
        searchHistory = new ArrayList();
        if(histString.length()>1){
            Gson gs = new Gson();
            Type searchHistoryType = new TypeToken<List<SearchHistory>>(){}.getType();
            searchHistory = gs.fromJson(histString,searchHistoryType);

            // Newest searches first
            Collections.reverse(searchHistory);

        }
        // Keeps the 20 newest: after the reverse the oldest sit at the end, so trimming from the
        // end drops them. A stored list of 23 loses its three oldest here.
        while(searchHistory.size()>20){
            searchHistory.remove(searchHistory.size()-1);
        }

        LinearLayout searchLayout = view.findViewById(R.id.lin_search_cont);

        addressList = new ArrayList<>();
        suggestList = view.findViewById(R.id.list_suggest);
        addressAdapter = new AddressAdapter2(getActivity(),R.layout.row, addressList);
        suggestList.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (MainActivity.googleMap != null) {
                    // Zoom 15 on the chosen point; a flat marker anchored at its centre is added,
                    // and markers from earlier picks stay on the map.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(addressAdapter.getItem(i).getAddress().getLatitude(), addressAdapter.getItem(i).getAddress().getLongitude()), 15);
                    MainActivity.googleMap.moveCamera(cu);
                    LatLng position = new LatLng(addressAdapter.getItem(i).getAddress().getLatitude(), addressAdapter.getItem(i).getAddress().getLongitude());
                    MainActivity.googleMap.addMarker(new MarkerOptions().position(position).flat(true).anchor(0.5f, 0.5f));
                }

                // The joined address text becomes the name shown in the recent list.
                String searchName = addressAdapter.getItem(i).getAddressText();
                // The whole list is serialized and stored again on every selection. apply() writes
                // to disk asynchronously. The list is put back in stored order, oldest first, so the
                // new entry goes last and the next load's reverse shows it first.
                Collections.reverse(searchHistory);
                // The trimmed list plus the new pick is written, so at most 21 entries are stored
                // and the next load cuts back to 20. A place picked twice is stored twice.
                searchHistory.add(new SearchHistory(searchName,"time",addressAdapter.getItem(i).getAddress().getLatitude(),addressAdapter.getItem(i).getAddress().getLongitude()));
                Gson gson = new Gson();
                String jsonText = gson.toJson(searchHistory);
                // preferences is recreated here when null, so the write below has somewhere to go.
                if(MainActivity.preferences==null){
                    MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString(historyKey,jsonText);
                // The in-memory list stays oldest first after this write, but the fragment is
                // popped right after, so the next view reloads it newest first.
                editor.apply();


                hideSearch();

                // Two entries are popped from the activity's back stack, one more than the back
                // link pops.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();

            }


        });



        // Only the five most recent searches are shown at first
        ArrayList shownHistory = new ArrayList();

        // A copy, so trimming it to five leaves searchHistory whole for the more-history link.
        shownHistory.addAll(searchHistory);

        while(shownHistory.size()>5){
            shownHistory.remove(shownHistory.size()-1);
        }


        // shownHistory becomes the adapter's backing list; the more-history handler refills that
        // same list.
        historyAdapter = new SearchHistAdapter(getActivity(),shownHistory);
        historyList = view.findViewById(R.id.lv_search_history);
        // With no history the list is hidden and the no-recent text shows in its place.
        historyList.setEmptyView(noRecentText);
        historyList.setAdapter(historyAdapter);

        // The link shows only when entries are hidden: 8 loaded entries show 5 rows and the link,
        // 4 entries show all 4 without it.
        if(searchHistory.size()<=5){
            moreHistoryText.setVisibility(View.GONE);
        }else{
            moreHistoryText.setVisibility(View.VISIBLE);
        }



        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                if (MainActivity.googleMap != null) {
                    // Same steps as the suggestion listener, using the coordinates stored with the
                    // entry; picking it adds it again as the newest entry.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(historyAdapter.getItem(i).latitude, historyAdapter.getItem(i).longitude), 15);
                    MainActivity.googleMap.moveCamera(cu);
                    LatLng position = new LatLng(historyAdapter.getItem(i).latitude, historyAdapter.getItem(i).longitude);
                    MainActivity.googleMap.addMarker(new MarkerOptions().position(position).flat(true).anchor(0.5f, 0.5f));
                }

                String searchName = historyAdapter.getItem(i).name;
                Collections.reverse(searchHistory);
                searchHistory.add(new SearchHistory(searchName,"time",historyAdapter.getItem(i).latitude,historyAdapter.getItem(i).longitude));
                Gson gson = new Gson();
                String jsonText = gson.toJson(searchHistory);
                if(MainActivity.preferences==null){
                    MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString(historyKey,jsonText);
                editor.apply();


                hideSearch();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });

        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {

                // Typing hides the no-results panel left by an earlier web search.
                if(emptyLayout.getVisibility()==View.VISIBLE){
                    emptyLayout.setVisibility(View.GONE);


                }

                // Each text change starts its own task, and that task's onPostExecute replaces the
                // suggestion list with its results.
                GeocodeTask geocodeTask = new GeocodeTask();
                geocodeTask.execute(new String[]{query});

                // Returning false leaves the SearchView's own handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query is URI-encoded so spaces and symbols survive; format=json makes the
                // reply a JSON array, which is what JsonArrayRequest expects.
                String requestUrl1 = "https://nominatim.openstreetmap.org/search?" + "q=" + Uri.encode(query) + "&" + "format=json" ;
                requestVolleySearch(requestUrl1);


                return false;
            }
        });
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {


            @Override
            public boolean onClose() {
                // Closing the field clears suggestions and query but keeps this fragment on
                // screen.
                hideSearch();
                return false;
            }

        });
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                emptyLayout.setVisibility(View.GONE);
                // Empties the field without submitting it, ready for a new query.
                searchView.setQuery("", false);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open so the user can type again at once.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


                // Shows the recent searches again, which parseJsonSearch hid.
                historyLayout.setVisibility(View.VISIBLE);



            }
        });
        LinearLayout backLayout = view.findViewById(R.id.lin_back2);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the suggestions before leaving so they are not shown next time.
                addressAdapter.clear();
                searchView.setQuery("", false);
                searchView.clearFocus();
                // Pops a single back-stack entry, unlike the item listeners, which pop two.
                getActivity().getSupportFragmentManager().popBackStack();


            }
        });

        moreHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the five shown entries with the full list of up to 20; the link hides
                // because nothing more remains.
                historyAdapter.clear();
                historyAdapter.addAll(searchHistory);
                historyAdapter.notifyDataSetChanged();
                moreHistoryText.setVisibility(View.GONE);
            }
        });

        // No adapter is set here; parseJsonSearch sets one when a web reply arrives, and the
        // listener below reads webSearchAdapter.
        webSearchList = view.findViewById(R.id.lv_websearch_results);


        webSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                if (MainActivity.googleMap != null) {
                    // Same selection steps as the other two lists, using the latitude and
                    // longitude parsed from the Nominatim reply.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(webSearchAdapter.getItem(i).latitude, webSearchAdapter.getItem(i).longitude), 15);
                    MainActivity.googleMap.moveCamera(cu);
                    LatLng position = new LatLng(webSearchAdapter.getItem(i).latitude, webSearchAdapter.getItem(i).longitude);
                    MainActivity.googleMap.addMarker(new MarkerOptions().position(position).flat(true).anchor(0.5f, 0.5f));
                }

                String searchName = webSearchAdapter.getItem(i).name;
                Collections.reverse(searchHistory);
                searchHistory.add(new SearchHistory(searchName,"time",webSearchAdapter.getItem(i).latitude,webSearchAdapter.getItem(i).longitude));
                Gson gson = new Gson();
                String jsonText = gson.toJson(searchHistory);
                if(MainActivity.preferences==null){
                    MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                }
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString(historyKey,jsonText);
                editor.apply();


                hideSearch();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });


        return view;
    }

    /**
     * Sends the query as a GET and hands the JSON array to parseJsonSearch. A new queue is created
     * on every call and stopped once its reply or error arrives, which ends its threads.
     */
    public void requestVolleySearch(String requestURL){
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        // Both listeners capture the queue, so either outcome stops it.
        final JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, requestURL, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                queue.stop();
                parseJsonSearch(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the lists and panels stay as they were.
                queue.stop();
            }
        });



        // Replies are not cached, so repeating a search always goes to the network.
        jsonObjectRequest.setShouldCache(false);

        queue.add(jsonObjectRequest);

    }

    /**
     * Resets the search field: drops Geocoder suggestions, empties the query without submitting it
     * and takes focus off the field.
     */
    public void hideSearch(){
        addressAdapter.clear();

        searchView.setQuery("", false);

        searchView.clearFocus();
    }


    /**
     * Runs on the calling thread and blocks, so it is called from GeocodeTask. Returns an empty list
     * on IOException, on IllegalArgumentException or when nothing matches.
     */
    public ArrayList<AddressAndAddress> getAddresses(String strLocation) {

        // Results are asked for in the device's default locale.
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        List<Address> addresses = null;
        ArrayList results = new ArrayList<AddressAndAddress>();
        try {
            addresses = geocoder.getFromLocationName(strLocation, 5); // at most 5 results
        } catch (IOException e) {
        }
        catch (IllegalArgumentException e){
        }

        // addresses stays null when the lookup threw, so both cases end in the empty list.
        if (addresses != null && addresses.size() != 0) {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);

                ArrayList<String> addressFragments = new ArrayList<String>();
                // Line indexes run from 0 to getMaxAddressLineIndex inclusive; an address with
                // indexes 0 to 2 gives three fragments.
                for(int j = 0; j <= address.getMaxAddressLineIndex();j++){
                    addressFragments.add(address.getAddressLine(j));
                    }
                // Lines are joined with the platform line separator, so one suggestion row can
                // show several lines.
                String fullAddress = TextUtils.join(System.getProperty("line.separator"), addressFragments);



                results.add(new AddressAndAddress(addresses.get(i),fullAddress));

            }

        }
        return results;
    }


    /**
     * doInBackground runs the blocking Geocoder call off the main thread, and onPostExecute puts
     * the results into the adapter on the main thread.
     */
    public class GeocodeTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            // Only the first parameter is used; trimming makes "  Paris " and "Paris" the same
            // lookup.
            String query = params[0].toString().trim();

            ArrayList ar = getAddresses(query);

            return ar;
        }

        @Override
        public final void onPostExecute(Object result) {
            ArrayList ar = (ArrayList) result;
            super.onPostExecute(ar);
            // Clearing first means each finished task replaces the previous suggestions; an empty
            // result leaves the list empty.
            addressAdapter.clear();
            for(int i = 0;i<ar.size();i++){
                addressAdapter.add((AddressAndAddress) ar.get(i));
            }

           addressAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Pairs a Geocoder Address, which gives the coordinates on selection, with its joined display
     * text.
     */
    public static class AddressAndAddress {
        public Address address;
        public String addressText;

        public AddressAndAddress(Address address, String addressText) {
            this.address = address;
            this.addressText = addressText;
        }

        public Address getAddress() {
            return address;
        }
        public String getAddressText() {
            return addressText;
        }
    }


    /**
     * Draws each suggestion row with a place icon and the joined address text.
     */
    public class AddressAdapter2 extends ArrayAdapter<AddressAndAddress> {



        private ArrayList<AddressAndAddress> addressList;
        private Context mContext;

        public AddressAdapter2(Context context, int resource, ArrayList<AddressAndAddress> addresses){
            super(context, resource, addresses);
            this.mContext = context;
            // The same list the superclass holds, so getView sees items added or cleared through
            // the adapter.
            this.addressList = addresses;



        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // A recycled row is reused; only a missing row is inflated.
            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(mContext);
                v = vi.inflate(R.layout.row, parent, false);

            }
            String mListType = addressList.get(position).getAddressText();

            ImageView imgIcon = v.findViewById(R.id.imgIcon);
            // The icon is loaded from the fragment's resources on every row bind.
            Drawable drawableIcon = getResources().getDrawable(R.drawable.ic_baseline_place_24, null);

            imgIcon.setImageDrawable(drawableIcon);

            TextView txtTitle = v.findViewById(R.id.txtTitle);
            txtTitle.setText(addressList.get(position).getAddressText());

            return v;

        }
    }


    /**
     * Draws a history row with the entry's name and its time text.
     */
    public class SearchHistAdapter extends ArrayAdapter<SearchHistory> {

        private List<SearchHistory> searchesList = new ArrayList<>();
        private Context mContext;


        public SearchHistAdapter(@NonNull Context context, ArrayList<SearchHistory> list) {
            // Resource 0 is passed because getView inflates its own layout.
            super(context, 0 , list);
            mContext = context;
            searchesList = list;
        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View listItem = convertView;
            if(listItem == null)
                listItem = LayoutInflater.from(mContext).inflate(R.layout.search_history_item,parent,false);

            SearchHistory currentSearch = searchesList.get(position);

            TextView sName = listItem.findViewById(R.id.t_place_name);


            TextView sTime = listItem.findViewById(R.id.t_place_search_date);
            sName.setText(currentSearch.name);
            sTime.setText(currentSearch.time);

            return listItem;
        }


    }

    /**
     * Draws web result rows; unlike the other adapters, building one also sets the no-results
     * panel.
     */
    public class WebSearchAdapter extends ArrayAdapter<WebSearchResults> {

        private List<WebSearchResults> searchesList = new ArrayList<>();
        private Context mContext;


        public WebSearchAdapter(@NonNull Context context, ArrayList<WebSearchResults> list) {
            super(context, 0 , list);
            mContext = context;
            searchesList = list;


            // The empty panel shows when the web search found nothing.
            if(list.size()!=0){
                emptyLayout.setVisibility(View.GONE);

            }else{
                emptyLayout.setVisibility(View.VISIBLE);


            }

        }


        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View listItem = convertView;
            if(listItem == null)
                listItem = LayoutInflater.from(mContext).inflate(R.layout.web_search_results_item,parent,false);

            WebSearchResults currentSearch = searchesList.get(position);

            TextView sName = listItem.findViewById(R.id.t_place_name);


            TextView sTime = listItem.findViewById(R.id.t_place_search_date);
            sName.setText(currentSearch.name);
            sTime.setText(currentSearch.time);

            return listItem;
        }


    }

    /**
     * Turns a Nominatim reply into WebSearchResults and shows them in place of the recent-search
     * panel.
     */
    public void parseJsonSearch(JSONArray response) {

        // A reply that arrives after the screen has gone (back pressed) is dropped.
        if(response!=null && isAdded()){

            // Cleared first so a new reply replaces the previous results instead of adding to
            // them.
            searchResults.clear();

            // A JSONException stops the loop, but results parsed before it are still shown.
            try{
                for(int i = 0; i < response.length(); i++){
                    JSONObject jo = response.getJSONObject(i);
                    String name = jo.getString("display_name");
                    // lat and lon are read as strings and parsed to double.
                    double lat = Double.valueOf((jo.getString("lat")));
                    double lon = Double.valueOf((jo.getString("lon")));

                    String time = "time";

                    searchResults.add(new WebSearchResults(name,time,lat,lon));

                }

            } catch (JSONException e) {
            }

            // A new adapter on each reply; its constructor shows the empty panel for an empty
            // reply such as [].
            webSearchAdapter = new WebSearchAdapter(getActivity(),searchResults);

            webSearchList.setAdapter(webSearchAdapter);

            // Hides recent searches so the web results take their place.
            historyLayout.setVisibility(View.GONE);
        }


    }


}
