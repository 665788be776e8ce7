package androidx.recyclerview.widget;

import android.content.res.Resources;
import android.database.Cursor;
import android.widget.TextView;

import com.dorveren.maps.area.calculator.SavedItemsDB;

/**
 * The app's own helpers for reading saved rows and writing measurement labels.
 */
public class a_2 {

    /**
     * Returns the value of column in the cursor's current row, or null when the cursor has no
     * such column. The database is the one the cursor was read from.
     */
    public static String q(SavedItemsDB db, Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0) {
            return null;
        }
        return cursor.getString(index);
    }

    /**
     * Sets view's text to number followed by the unit string, e.g. "12.5" and R.string.m.
     */
    public static void C(StringBuilder builder, String number, Resources res, int unitId, TextView view) {
        builder.append(number).append(res.getString(unitId));
        view.setText(builder.toString());
    }

    /**
     * Returns number followed by the unit string and suffix, e.g. "12.5", R.string.m and "²".
     */
    public static String u(StringBuilder builder, String number, Resources res, int unitId, String suffix) {
        builder.append(number).append(res.getString(unitId)).append(suffix);
        return builder.toString();
    }
}
