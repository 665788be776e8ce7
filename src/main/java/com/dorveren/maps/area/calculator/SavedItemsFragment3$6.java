/*
 * Builds each row of the saved-measurements list. It re-reads the row by id from the shared
 * savedItemsDb and decodes the stored image. It parses the stored JSON path into LatLng points and
 * computes area and length with SphericalUtil, switching to the fragment's legacy parsers when the
 * first points come out with zero latitudes. It then fills the text fields through
 * SavedItemsFragment3.setTextField and attaches new click handlers that carry this row's position
 * and data to the delete, more, open, note and share controls.
 */
package com.dorveren.maps.area.calculator;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

class SavedItemsFragment3$6 extends SimpleCursorAdapter {
    /**
     * Owning fragment, used for string resources and the legacy path parsers, and passed to each
     * click handler as its outer reference.
     */
    public final SavedItemsFragment3 fragment;

    
    public SavedItemsFragment3$6(SavedItemsFragment3 fragment, FragmentActivity activity, String[] from, int[] to) {
        // No cursor is given here, so the list shows nothing until a cursor is supplied to the
        // adapter later. The flag value 0 sets neither auto-requery nor a content observer.
        super(activity, R.layout.saved_item3, null, from, to, 0);
        this.fragment = fragment;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        byte[] decodedString;
        Bitmap decodedByte;
        // Columns are read from a separate cursor fetched by this row's id, and that cursor is
        // closed before any view work. The adapter's own cursor is used only by super.getView for
        // the from/to bindings.
        Cursor cur = SavedItemsFragment3.savedItemsDb.fetchRow(getItemId(position));
        String pathType = SavedItemsDB.getStringOrNull(cur, "path_type");
        String gson_string = SavedItemsDB.getStringOrNull(cur, "gson_string");
        String img_string = SavedItemsDB.getStringOrNull(cur, "img_string");
        String i_lat = SavedItemsDB.getStringOrNull(cur, "lat");
        String i_lng = SavedItemsDB.getStringOrNull(cur, "lng");
        String zoom = SavedItemsDB.getStringOrNull(cur, "zoom");
        String tilt = SavedItemsDB.getStringOrNull(cur, "tilt");
        String bearing = SavedItemsDB.getStringOrNull(cur, "bearing");
        String date_str = SavedItemsDB.getStringOrNull(cur, "date_string");
        cur.close();
        View convertView2 = super.getView(position, convertView, parent);
        ImageView imageView = (ImageView) convertView2.findViewById(R.id.i_favourites_single);
        if (img_string != null) {
            decodedString = Base64.decode(img_string, 2);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageView.setImageBitmap(decodedByte);
        } else {
            // A recycled row still holds the previous row's bitmap, so a row without an image must
            // clear it.
            imageView.setImageBitmap(null);
        }
        LinearLayout left_lay = (LinearLayout) convertView2.findViewById(R.id.lin_left);
        LinearLayout more_lay = (LinearLayout) convertView2.findViewById(R.id.lin_more);
        LinearLayout del_lay = (LinearLayout) convertView2.findViewById(R.id.lin_del);
        TextView edit_note_txt = (TextView) convertView2.findViewById(R.id.t_edit_note);
        final TextView share_txt = (TextView) convertView2.findViewById(R.id.t_share);
        TextView area_text = (TextView) convertView2.findViewById(R.id.tv_area_text);
        TextView tv_adress = (TextView) convertView2.findViewById(R.id.t_adress);
        TextView tv_measurementType = (TextView) convertView2.findViewById(R.id.t_measurement_type);
        double dist=0,area2=0;

        final ArrayList<LatLng> path = new Gson().fromJson(gson_string, new SavedItemsFragment3$6$1().getType());
        // Area and length come from the Gson path first and are replaced below if the stored JSON
        // needs the other parsers. An empty path column parses to null and keeps them at 0.
        area2 = path == null ? 0 : SphericalUtil.computeArea(path);
        dist = path == null ? 0 : SphericalUtil.computeLength(path);

        // Paths stored by older app versions deserialize to zero coordinates; recompute them with the legacy parsers
        if(path!=null && path.size()>1 && path.get(0).latitude==0.0 && path.get(1).latitude==0.0){
            // img_string also serves as the measurement label. Matching the distance-measurement
            // string recomputes only dist and leaves area2 as computed above.
            if (fragment.getActivity().getString(R.string.distance_measurement).equalsIgnoreCase(img_string)) {                    //distance measurement
                dist = fragment.computeAreaDistBeforeMinifyEnabled2(gson_string, "distance");
                ArrayList<LatLng> marker_positions = fragment.computeLatLngbeforeMinifyEnabled2(gson_string, "distance");
                // path is cleared and refilled in place rather than reassigned, because the same
                // final list is later handed to the share handler, which then sees the re-parsed
                // points.
                path.clear();
                path.addAll(marker_positions);
                // If the first legacy parser pair still gives null or zero-latitude leading
                // points, the older pair is tried as a second fallback.
                if (path.get(0) == null || path.get(1) == null || path.get(0).latitude == 0.0 && path.get(1).latitude == 0.0) {
                    dist = fragment.computeAreaDistBeforeMinifyEnabled(gson_string, "distance");
                    marker_positions = fragment.computeLatLngbeforeMinifyEnabled(gson_string, "distance");
                    path.clear();
                    path.addAll(marker_positions);
                }
            }else{   //area shape
                // Area entries recompute area2 and keep dist from the earlier SphericalUtil
                // length.
                area2 = fragment.computeAreaDistBeforeMinifyEnabled2(gson_string, "area");
                ArrayList<LatLng> marker_positions = fragment.computeLatLngbeforeMinifyEnabled2(gson_string, "area");
                path.clear();
                path.addAll(marker_positions);
                if (path.get(0) == null || path.get(1) == null || path.get(0).latitude == 0.0 && path.get(1).latitude == 0.0) {
                    area2 = fragment.computeAreaDistBeforeMinifyEnabled(gson_string, "area");
                    ArrayList<LatLng> marker_positions2 = fragment.computeLatLngbeforeMinifyEnabled(gson_string, "distance");
                    path.clear();
                    path.addAll(marker_positions2);
                }
            }
        }

        area_text.setText(area2 + "");
        // An area2 of -1 from any of the calculations replaces the raw number with the
        // not-up-to-date string.
        if (area2 == -1) {
            area_text.setText(R.string.not_uptodate);
        }

            // Strings over 100 characters hold an encoded image, meaning a manual measurement.
            // Shorter ones are the measurement-type label; null shows none.
            if (img_string != null && img_string.length() > 100) {      //irregular shape
                tv_measurementType.setText(fragment.requireActivity().getString(R.string.manual_measurement));
                SavedItemsFragment3.setTextField(dist, area2, date_str, true, area_text, tv_adress);

            } else {     //regular shape measurements
                tv_measurementType.setText(img_string);
                if (fragment.getActivity().getString(R.string.distance_measurement).equalsIgnoreCase(img_string)) {
                    // Distance entries pass 0 as the area so that only the length is given as a
                    // measurement.
                    SavedItemsFragment3.setTextField(dist, 0, date_str, true, area_text, tv_adress);
                } else {
                    SavedItemsFragment3.setTextField(dist, area2, date_str, true, area_text, tv_adress);
                }
            }


        // Handlers are rebuilt on every bind; otherwise a recycled view would keep the previous
        // row's position and data.
        del_lay.setOnClickListener(new SavedItemsFragment3$6$2(this, position));
        more_lay.setOnClickListener(new SavedItemsFragment3$6$3(this, del_lay, edit_note_txt, position));
        left_lay.setOnClickListener(new SavedItemsFragment3$6$4(this, gson_string, img_string, pathType, i_lat, i_lng, zoom, tilt, bearing));
        edit_note_txt.setOnClickListener(new SavedItemsFragment3$6$5(this, position));
        // The share handler receives path after any legacy recompute, not the raw Gson result.
        share_txt.setOnClickListener(new SavedItemsFragment3$6$6(this, img_string, path, position));

        return convertView2;
    }
}
