// Stand-in for the geocoding service behind android.location.Geocoder: a Robolectric shadow whose
// getFromLocationName looks names up in the places listed in stubs/geocoding/places.txt.
package geocoding;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    /** Relative to the working directory, which is the project directory for tests and the app. */
    private static final String PLACES = "stubs/geocoding/places.txt";

    /**
     * Places whose name or an address line contains locationName (ignoring case), in file order,
     * at most maxResults.
     */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        // A null name fails here with NullPointerException, where Geocoder throws
        // IllegalArgumentException.
        String wanted = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(PLACES), StandardCharsets.UTF_8)) {
            if (found.size() >= maxResults) {
                break;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // name|address line|...|latitude|longitude
            String[] fields = line.split("\\|");
            boolean matches = false;
            for (int i = 0; i < fields.length - 2; i++) {
                matches |= fields[i].toLowerCase(Locale.ROOT).contains(wanted);
            }
            if (matches) {
                // Each Address takes the default locale rather than the locale the Geocoder was
                // built with, which the platform's results follow.
                Address address = new Address(Locale.getDefault());
                address.setFeatureName(fields[0]);
                for (int i = 1; i < fields.length - 2; i++) {
                    address.setAddressLine(i - 1, fields[i]);
                }
                address.setLatitude(Double.parseDouble(fields[fields.length - 2]));
                address.setLongitude(Double.parseDouble(fields[fields.length - 1]));
                found.add(address);
            }
        }
        return found;
    }
}
