package com.dorveren.maps.area.calculator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.maps.android.SphericalUtil;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoute;
import com.dorveren.maps.area.calculator.helpers.data.GPXRoutePoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXSegment;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrack;
import com.dorveren.maps.area.calculator.helpers.data.GPXTrackPoint;
import com.dorveren.maps.area.calculator.helpers.data.GPXWayPoint;
import com.dorveren.maps.area.calculator.helpers.xml.GPXListeners;
import com.dorveren.maps.area.calculator.helpers.xml.GPXParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Plain coordinates of the current measurement in drawing order. They are added by map taps,
     * the pointer button, finished finger strokes and GPX route points, and onClearButtonPressed
     * empties them. Being static, the list is replaced by a new one on each onCreate, so anything
     * holding the old list sees no later points.
     */
    static public ArrayList<LatLng> allPoints;

    static public ActionBar actionBar;
    /**
     * Set in onCreate; checkPermissions, requestPermissions, setTextField and showPreProDialog all
     * dereference it, so calling them before onCreate fails with a NullPointerException.
     */
    static public MainActivity instance;
    static public boolean rateDismissed;
    /**
     * The three mode buttons in onMapReady each set exactly one of these two flags or
     * discreteMode; onCreate starts in discrete mode with both of these false.
     */
    static public boolean fingerMode, markerMode;
    static public boolean purchased;
    /**
     * Running path length in metres, since each step is added from Location.distanceTo; float, so
     * very long paths lose sub-metre precision.
     */
    static public float totalDistance;
    /**
     * The distance fields are derived from distanceMeters inside setTextField, each divided by the
     * unit's length in metres; lastArea holds the raw area argument of the last call.
     */
    static public double lastArea, distanceMeters, distanceKilometers, distanceFeet, distanceMiles, distanceYards, distanceRods;
    /**
     * Filled only when setTextField gets a non-zero area; otherwise they keep the values of the
     * previous area.
     */
    static public double squareMiles, squareFeet, hectares, acres, squareRods, squareKilometers, squareYards;
    public static String newVersionText;
    public static RelativeLayout hamburgerButton;
    public static int permissionDeniedCount;
    public static Bitmap pinBitmap;
    /**
     * When true, the next map tap, finger stroke or switch to marker mode first wipes the map and
     * resets the labels, then clears the flag.
     */
    public static boolean hasPendingDistance;
    public static LinearLayout infoContainer;
    public static LinearLayout areaTextContainer;
    public static GoogleMap googleMap;
    public static TextView areaText, distanceText;
    /**
     * Snapshot of the area label taken at the end of setTextField; tapping areaIcon puts this text
     * back if the label has since changed.
     */
    public static String areaTextValue;
    public static ImageView areaIcon;
    public static double totalAreaSquareMeters;
    public static double areaSquareMeters;
    public static boolean discreteMode;
    public static boolean areaComputed;
    public static Bitmap dotBitmap;
    /**
     * Selects the display unit in setTextField, from 0 to 7; onMapReady loads it from the
     * units_mode column. Any other value leaves the labels as they were before the call.
     */
    public static int unitsMode;
    /**
     * True while the mapWrapper overlay is visible and takes touches for drawing; false lets
     * touches reach the map so it can be panned.
     */
    public static boolean mapLocked;
    public static View mainControls;
    public static boolean rated;
    public static String savedItemExtra;
    public static Bitmap pointPathBitmap, fingerPathBitmap, fingerBitmap;
    private static final String DIALOG_ERROR = "dialog_error";
    private static final String KEY_PAUSE_TIME = "pause_time";
    private static final String PREFS_NAME = "SessionPrefs";
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds, one hour.
     */
    private static final long TIMEOUT_MS = 60 * 60 * 1000;
    public static SharedPreferences preferences;
    /**
     * Passed with every location permission request and matched in onRequestPermissionsResult to
     * pick out its answer.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 5464; // Define a constant for permission request code
    private static final int UPDATE_REQUEST_CODE = 111;
    public boolean hasNewVersion;
    public boolean rateEnabled = true;
    public boolean cameraMoved;
    public Drawable pinDrawable;
    public SettingsDB settingsDb;
    /**
     * The same list object backs addressAdapter, so addressAdapter.clear() and
     * addressAdapter.add() also change this list.
     */
    public ArrayList<AddressAndAddress> addressList;
    public LinearLayout adContainer;
    public ListView suggestListView;
    public PolylineOptions markerPolyline, fingerPolyline;
    public Marker searchMarker;
    public LocationRequest locationRequest;
    public LinearLayout noLocationButton;
    /**
     * One entry per measured point with the cumulative distance up to it; undo reads the last
     * remaining entry to restore totalDistance.
     */
    public ArrayList<LatLngDistance> pointList;
    /**
     * One entry per finished finger stroke: its points plus the cumulative distance at the end of
     * that stroke.
     */
    public ArrayList<ArrayLatLngDistance> polygonList;
    public boolean isActive;
    public LinearLayout progressContainer;
    public LinearLayout arrowUpButton, arrowDownButton;
    public CameraPosition previousCameraPosition, cameraPosition;
    public ImageView areaTextIcon;
    public CameraPosition lastCameraPosition;
    public LinearLayout markerPointer;
    public TextView markerText;
    public int markerHintCount;
    /**
     * Set in onCreate only during the first two launches, so the marker-mode hint is offered only
     * then.
     */
    public boolean showMarkerHint;
    /**
     * Number of searches on the stored day; onCreate resets it in memory when the stored day,
     * month and year differ from today.
     */
    public int searchCount;
    public LinearLayout searchContainer;
    public SearchView searchView;
    public AddressAdapter2 addressAdapter;
    public LinearLayout discreteButton;
    public LinearLayout fingerButton, markerPathButton;
    public LinearLayout mapWrapper;
    public LinearLayout lockMapButton;
    private Toolbar mToolbar;
    // Whether location updates are requested
    private Boolean mRequestingLocationUpdates;
    /**
     * Callback for Location events.
     */
    private LocationCallback mLocationCallback;
    /**
     * Data type that stores a set of requests for location updates.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Provides access to the Location Settings API.
     */
    public SettingsClient mSettingsClient;
    /**
     * Written into the saved instance state under STATE_RESOLVING_ERROR.
     */
    private boolean mResolvingError = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Date of the last counted search, loaded in onCreate; month follows Calendar.MONTH, which
     * counts January as 0.
     */
    public int searchDay;
    public int searchMonth;
    public int searchYear;
    public boolean secondOpen;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    private AppUpdateManager appUpdateManager;

    /**
     * Preference key for the launch counter, assigned in onCreate before it is read.
     */
    public String openCountKey;
    public final String searchedDayKey = "searcheddaykey";
    public final String searchedTimeKey = "searchedtimekey";
    public final String searchedYearKey = "searchedyearkey";
    public final String searchedMonthKey = "searhedmonthkey";
    public final String secondOpenKey = "secondopenkey";

    /**
     * Wraps the current locationRequest in a settings request, so createLocationRequest must run
     * first; onCreate keeps that order. startLocationUpdates sends this request to the settings
     * client.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
    }

    /**
     * True only for a granted ACCESS_FINE_LOCATION; a grant of approximate location alone gives
     * false. It uses the static instance as the context.
     */
    public static boolean checkPermissions() {

        int permissionState = ContextCompat.checkSelfPermission(instance,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The same callback object is handed to requestLocationUpdates and to removeLocationUpdates,
     * so it must not be replaced while updates run, or the removal would not match.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location loc = locationResult.getLastLocation();
            }
        };
    }

    /**
     * Asks for high-accuracy fixes with an interval of 2 milliseconds and a fastest interval of 0,
     * values the fused provider treats as the shortest rate it allows.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(2);
        locationRequest.setFastestInterval(0);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Starts the full-screen Play update only when an update is available and the immediate type
     * is allowed. Errors are only printed, and the flow's result comes back to onActivityResult
     * under code 111, which only requests the map again.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        AppUpdateType.IMMEDIATE,
                        this, // Activity
                        UPDATE_REQUEST_CODE
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pads the root by the system bar insets on the left, right and bottom but keeps its existing
     * top padding, so edge-to-edge content still clears the navigation bar. The insets are
     * returned unconsumed so child views get them too.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int topPadding = statusBarInsets.top;
        view.setPadding(
                statusBarInsets.left,
                view.getPaddingTop(),
                statusBarInsets.right,
                statusBarInsets.bottom
        );
        return insets;
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, here the main thread from
     * onCreate. After one second it checks again, so a permission granted in the meantime brings
     * no prompt.
     */
    public static void requestLocationPermissionOnStart() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (! MainActivity.checkPermissions()) {
                    MainActivity.requestPermissions();
                }
            }
        }, 1000);
    }

    /**
     * Asks for fine location through PermissionUtils on the static instance; the answer arrives in
     * onRequestPermissionsResult with LOCATION_PERMISSION_REQUEST_CODE.
     */
    public static void requestPermissions() {
        PermissionUtils.requestPermission(instance, LOCATION_PERMISSION_REQUEST_CODE,
                Manifest.permission.ACCESS_FINE_LOCATION, false);
    }

    /**
     * With fastFromPointMode false it recomputes the distance fields from dis, resets the area
     * label to the invalid-area message and writes the distance even when dis is 0. With true it
     * updates the distance only for non-zero dis and the area only for non-zero area, leaving zero
     * parts as they were. Both paths end by saving the area text and showing infoContainer. Every
     * call in this file passes an area of 0.
     */
    public static void setTextField(double dis, double area, boolean fastFromPointMode) {
        lastArea = area;
        if (! fastFromPointMode) {
            distanceMeters = dis;
            // Metres per unit: 1000 per km, 1609.344 per mile, 0.3048 per foot, 0.9144 per yard
            // and 5.029 per rod; for example 1609.344 m gives exactly 1 mile.
            distanceKilometers = distanceMeters / 1000;
            distanceMiles = distanceMeters / 1609.344;
            distanceFeet = distanceMeters / 0.3048;
            distanceYards = distanceMeters / 0.9144;
            distanceRods = distanceMeters / 5.029;
            Resources res = instance.getResources();
            MANAGE_NUMBERS:
            {
                /**
                 * Number manipulation functions using NumberFormat.getInstance
                 */
                NumberFormat wholeNumbersFormat = NumberFormat.getInstance(Locale.getDefault());
                NumberFormat decimalNumbersFormat = NumberFormat.getInstance(Locale.getDefault());
                wholeNumbersFormat.setMaximumFractionDigits(0);
                wholeNumbersFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                decimalNumbersFormat.setMaximumFractionDigits(2);
                decimalNumbersFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                // Without an area the area text shows the invalid area message
                areaText.setText(R.string.invalid_area);
                areaTextValue = areaText.getText().toString(); // this save the original text value
                // Distance units by mode: 0 and 2 metres, 1 kilometres, 3 miles, 4 feet, 5 and 6
                // yards, 7 rods.
                if (unitsMode == 0) {
                    // The 100000 threshold is checked in the displayed unit, so 150000 m shows as
                    // 150,000 with no decimals while 99999.5 m keeps its fraction.
                    if (distanceMeters > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                    } else {
                        distanceText.setText(decimalNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                    }
                } else if (unitsMode == 1) {
                    if (distanceKilometers > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceKilometers) + res.getString(R.string.km));
                    } else {
                        distanceText.setText(decimalNumbersFormat.format(distanceKilometers) + res.getString(R.string.km));
                    }

                } else if (unitsMode == 2) {
                    if (distanceMeters > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                    } else {

                        distanceText.setText(decimalNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                    }
                } else if (unitsMode == 3) {
                    if (distanceMiles > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceMiles) + res.getString(R.string.mi));
                    } else {

                        distanceText.setText(decimalNumbersFormat.format(distanceMiles) + res.getString(R.string.mi));
                    }
                } else if (unitsMode == 4) {
                    if (distanceFeet > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceFeet) + res.getString(R.string.ft));
                    } else {
                        distanceText.setText(decimalNumbersFormat.format(distanceFeet) + res.getString(R.string.ft));
                    }

                } else if (unitsMode == 5) {
                    if (distanceYards > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                    } else {

                        distanceText.setText(decimalNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                    }
                } else if (unitsMode == 6) {
                    if (distanceYards > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                    } else {
                        distanceText.setText(decimalNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                    }

                } else if (unitsMode == 7) {
                    if (distanceRods > 100000) {
                        // Check for wholeN_Text or decimalN_Text
                        distanceText.setText(wholeNumbersFormat.format(distanceRods) + res.getString(R.string.rod));
                    } else {
                        distanceText.setText(decimalNumbersFormat.format(distanceRods) + res.getString(R.string.rod));
                    }
                }
            }
        } else {
            // A zero distance leaves the distance fields and label untouched; the first tap of a
            // measurement, with totalDistance still 0, therefore changes nothing here.
            if (dis != 0) {
                distanceMeters = dis;
                distanceKilometers = distanceMeters / 1000;
                distanceMiles = distanceMeters / 1609.344;
                distanceFeet = distanceMeters / 0.3048;
                distanceYards = distanceMeters / 0.9144;
                distanceRods = distanceMeters / 5.029;
                Resources res = instance.getResources();
                MANAGE_NUMBERS:
                {
                    /**
                     * Number manipulation functions using NumberFormat.getInstance
                     */
                    NumberFormat wholeNumbersFormat = NumberFormat.getInstance(Locale.getDefault());
                    NumberFormat decimalNumbersFormat = NumberFormat.getInstance(Locale.getDefault());
                    wholeNumbersFormat.setMaximumFractionDigits(0);
                    wholeNumbersFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                    decimalNumbersFormat.setMaximumFractionDigits(2);
                    decimalNumbersFormat.setRoundingMode(RoundingMode.HALF_DOWN);

                    if (unitsMode == 0) {
                        if (distanceMeters > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                        } else {
                            distanceText.setText(decimalNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                        }
                    } else if (unitsMode == 1) {
                        if (distanceKilometers > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceKilometers) + res.getString(R.string.km));
                        } else {
                            distanceText.setText(decimalNumbersFormat.format(distanceKilometers) + res.getString(R.string.km));
                        }

                    } else if (unitsMode == 2) {
                        if (distanceMeters > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                        } else {

                            distanceText.setText(decimalNumbersFormat.format(distanceMeters) + res.getString(R.string.m));
                        }
                    } else if (unitsMode == 3) {
                        if (distanceMiles > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceMiles) + res.getString(R.string.mi));
                        } else {

                            distanceText.setText(decimalNumbersFormat.format(distanceMiles) + res.getString(R.string.mi));
                        }
                    } else if (unitsMode == 4) {
                        if (distanceFeet > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceFeet) + res.getString(R.string.ft));
                        } else {
                            distanceText.setText(decimalNumbersFormat.format(distanceFeet) + res.getString(R.string.ft));
                        }

                    } else if (unitsMode == 5) {
                        if (distanceYards > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                        } else {

                            distanceText.setText(decimalNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                        }
                    } else if (unitsMode == 6) {
                        if (distanceYards > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                        } else {
                            distanceText.setText(decimalNumbersFormat.format(distanceYards) + res.getString(R.string.yd));
                        }

                    } else if (unitsMode == 7) {
                        if (distanceRods > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            distanceText.setText(wholeNumbersFormat.format(distanceRods) + res.getString(R.string.rod));
                        } else {
                            distanceText.setText(decimalNumbersFormat.format(distanceRods) + res.getString(R.string.rod));
                        }
                    }
                }
            }
            // Area divisors are the squared unit lengths; a hectare is 100 m by 100 m, 10000 m²,
            // and an acre is 4046.8564224 m². For 5000 m² that gives 0.5 ha and 5000 /
            // 4046.8564224 ≈ 1.2355, shown as 1.24 ac.
            if (area != 0) {
                // Both fields get the same value; the conversions read totalAreaSquareMeters while
                // the metre display reads areaSquareMeters.
                totalAreaSquareMeters = area;
                areaSquareMeters = area;
                squareKilometers = totalAreaSquareMeters / Math.pow(1000, 2);
                squareMiles = totalAreaSquareMeters / Math.pow(1609.344, 2);
                squareFeet = totalAreaSquareMeters / Math.pow(0.3048, 2);
                hectares = totalAreaSquareMeters / Math.pow(10000 / 100, 2);
                acres = totalAreaSquareMeters / 4046.8564224;
                squareYards = totalAreaSquareMeters / Math.pow(0.9144, 2);
                squareRods = totalAreaSquareMeters / Math.pow(5.029, 2);
                Resources res = instance.getResources();
                MANAGE_NUMBERS:
                {
                    /**
                     * Number manipulation functions using NumberFormat.getInstance
                     */
                    NumberFormat wholeNumbersFormat = NumberFormat.getInstance(Locale.getDefault());
                    NumberFormat decimalNumbersFormat = NumberFormat.getInstance(Locale.getDefault());
                    wholeNumbersFormat.setMaximumFractionDigits(0);
                    wholeNumbersFormat.setRoundingMode(RoundingMode.HALF_DOWN);
                    decimalNumbersFormat.setMaximumFractionDigits(2);
                    decimalNumbersFormat.setRoundingMode(RoundingMode.HALF_DOWN);

                    // Area units by mode: 0 m², 1 km², 2 hectares, 3 mi², 4 ft², 5 yd², 6 acres, 7
                    // rod²; the superscript two is appended only to squared length units, not to
                    // ha or ac.
                    if (unitsMode == 0) {
                        if (areaSquareMeters > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(areaSquareMeters) + res.getString(R.string.m) + "\u00B2");
                        } else {
                            areaText.setText(decimalNumbersFormat.format(areaSquareMeters) + res.getString(R.string.m) + "\u00B2");
                        }
                    } else if (unitsMode == 1) {
                        if (squareKilometers > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(squareKilometers) + res.getString(R.string.km) + "\u00B2");
                        } else {
                            areaText.setText(decimalNumbersFormat.format(squareKilometers) + res.getString(R.string.km) + "\u00B2");
                        }

                    } else if (unitsMode == 2) {
                        if (hectares > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(hectares) + res.getString(R.string.ha));
                        } else {

                            areaText.setText(decimalNumbersFormat.format(hectares) + res.getString(R.string.ha));
                        }
                    } else if (unitsMode == 3) {
                        if (squareMiles > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(squareMiles) + res.getString(R.string.mi) + "\u00B2");
                        } else {

                            areaText.setText(decimalNumbersFormat.format(squareMiles) + res.getString(R.string.mi) + "\u00B2");
                        }
                    } else if (unitsMode == 4) {
                        if (squareFeet > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(squareFeet) + res.getString(R.string.ft) + "\u00B2");
                        } else {
                            areaText.setText(decimalNumbersFormat.format(squareFeet) + res.getString(R.string.ft) + "\u00B2");
                        }

                    } else if (unitsMode == 5) {
                        if (squareYards > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(squareYards) + res.getString(R.string.yd) + "\u00B2");
                        } else {

                            areaText.setText(decimalNumbersFormat.format(squareYards) + res.getString(R.string.yd) + "\u00B2");
                        }
                    } else if (unitsMode == 6) {
                        if (acres > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(acres) + res.getString(R.string.ac));
                        } else {
                            areaText.setText(decimalNumbersFormat.format(acres) + res.getString(R.string.ac));
                        }

                    } else if (unitsMode == 7) {
                        if (squareRods > 100000) {
                            // Check for wholeN_Text or decimalN_Text
                            areaText.setText(wholeNumbersFormat.format(squareRods) + res.getString(R.string.rod) + "\u00B2");
                        } else {
                            areaText.setText(decimalNumbersFormat.format(squareRods) + res.getString(R.string.rod) + "\u00B2");
                        }
                    }
                }
            }
        }
        // On the fast path with a zero area this captures whatever the label held before, for
        // instance the invalid-area message.
        areaTextValue = areaText.getText().toString(); // this save the original text value
        // Shown even when no label was written; callers that want it hidden with one point hide it
        // again after the call.
        infoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the pro-version dialog through the static instance's fragment manager, so it works
     * from code that has no activity reference.
     */
    public static void showPreProDialog() {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = new GetProDialogFragment();
        dialog.show(instance.getSupportFragmentManager(), "dialog");
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(false).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Checks the location settings and requests start of location updates.
     */
    private void startLocationUpdates() {

        // The settings check runs first; only on success, and only if fine location is still
        // granted, are updates requested on the calling thread's looper. Both listeners are bound
        // to the activity, so they are dropped when it stops.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        //noinspection MissingPermission
                        MainActivity activity = MainActivity.this;
                        if (ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            mFusedLocationClient.requestLocationUpdates(locationRequest,
                                    mLocationCallback, Looper.myLooper());
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                MainActivity activity = MainActivity.this;
                switch (statusCode) {
                    // A resolvable failure opens the system dialog under request code 5115.
                    // onActivityResult does not start updates, but onResume runs again when the
                    // dialog closes and repeats this check while the flag is set.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the
                            // result in onActivityResult().
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(activity, 5115);
                        } catch (IntentSender.SendIntentException sie) {
                        }
                        break;
                    // Settings cannot be changed here, so the flag is cleared; onResume then stops
                    // retrying and stopLocationUpdates returns early. Other status codes do
                    // nothing.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(activity, activity.getResources()
                                .getString(R.string.location_settings_inadequate), Toast.LENGTH_LONG).show();
                        mRequestingLocationUpdates = false;
                }
            }
        });
    }

    /**
     * Requests removal of location updates.
     */
    private void stopLocationUpdates() {
        // There is nothing to remove when updates are not wanted.
        if (! mRequestingLocationUpdates) {
            return;
        }

        // It is a good practice to remove location requests when the activity is in a paused or
        // stopped state. Doing so helps battery performance and is especially
        // recommended in applications that request frequent location updates.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The flag stays set, so onResume starts the updates again.
                    }
                });
    }

    /**
     * Instance form of checkPermissions that uses this activity as the context instead of the
     * static instance.
     */
    public boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens SavedItemsDB, walks every row reading the gson_string column, then closes the cursor
     * and the database. The strings are not stored anywhere, and a missing column throws
     * IllegalArgumentException.
     */
    public void checkOldDb() {
        SavedItemsDB savedItemsDb = new SavedItemsDB(MainActivity.this);
        savedItemsDb.open();
        Cursor cursor = savedItemsDb.fetchAll();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            int index = cursor.getColumnIndexOrThrow("gson_string");
            cursor.getString(index);
            cursor.moveToNext();
        }
        cursor.close();
        savedItemsDb.close();
    }

    /**
     * Blocking Geocoder lookup of at most five matches, so it must run off the main thread, as
     * GeocodeTask does. An IOException or IllegalArgumentException gives an empty list, and each
     * match pairs the Address with its lines joined by the line separator.
     */
    public ArrayList<AddressAndAddress> getAddresses(String locationName) {
        Geocoder coder = new Geocoder(MainActivity.this, Locale.getDefault());

        List<Address> tempAddress = null;
        ArrayList<AddressAndAddress> resultAddresses =
                new ArrayList<AddressAndAddress>();
        try {
            tempAddress = coder.getFromLocationName(locationName, 5);
        } catch (IOException e) {
        } catch (IllegalArgumentException iae) {
        }
        if (tempAddress != null && tempAddress.size() != 0) {

            for (int k = 0; k < tempAddress.size(); k++) {

                Address address = tempAddress.get(k);
                ArrayList<String> addressArray = new ArrayList<String>();
                // The bound is inclusive because getMaxAddressLineIndex returns the last index; it
                // returns -1 for an address with no lines, which skips the loop and leaves empty
                // text.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressArray.add(address.getAddressLine(i));
                }
                String addressAsString = TextUtils.join(System.getProperty("line.separator"), addressArray);
                AddressAndAddress myAddress1 = new AddressAndAddress(tempAddress.get(k), addressAsString);
                resultAddresses.add(myAddress1);
            }
        }

        return resultAddresses;
    }

    /**
     * Reads a GPX stream and uses route points only. Each point gets a draggable pin, extends one
     * geodesic path and is appended to allPoints. Waypoints and track points are skipped, and any
     * exception shows a toast instead of propagating. MainActivity$25 empties allPoints when the
     * parse starts and, once it completes, fits the camera and shows the area or the length.
     */
    public void gpxParse(InputStream inputStream) {
        try {

            // ARGB string: alpha 0x80 makes the red line about half transparent.
            int polyColor = Color.parseColor("#80FF0000");
            // One options object collects every route point; each point adds a new polyline
            // holding all points so far, so n points leave n overlapping polylines. geodesic(true)
            // draws great-circle segments.
            final PolylineOptions polyPath = new PolylineOptions()
                    .width(7).color
                            (polyColor).geodesic(true);
            GPXListeners.GPXParserListener gpxParserListener = new MainActivity$25();

            GPXListeners.GPXParserProgressListener gpxParserProgressListener = new GPXListeners.GPXParserProgressListener() {
                @Override
                public void onGpxNewWayPointParsed(int size, GPXWayPoint gpxWayPoint) {
                }

                @Override
                public void onGpxNewRouteParsed(int size, GPXRoute gpxRoute) {

                }

                @Override
                public void onGpxNewRoutePointParsed(int size, GPXRoutePoint gpxRoutePoint) {
                    // floatValue narrows each coordinate to float precision, about seven
                    // significant digits, before the LatLng is built.
                    LatLng latlng = new LatLng(gpxRoutePoint.getLatitude().floatValue(),
                            gpxRoutePoint.getLongitude().floatValue());

                    googleMap.addMarker(new MarkerOptions()
                            .position(latlng)
                            .icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
                            .title(getResources().getString(R.string.pin))
                            .draggable(true)
                    );
                    polyPath.add(latlng);
                    googleMap.addPolyline(polyPath);
                    // Route points reach allPoints but not pointList, so after an import the two
                    // lists differ in length; the discrete undo checks the sizes before trimming
                    // pointList.
                    allPoints.add(latlng);
                }

                @Override
                public void onGpxNewTrackParsed(int size, GPXTrack gpxTrack) {

                }

                @Override
                public void onGpxNewSegmentParsed(int size, GPXSegment gpxSegment) {
                }

                @Override
                public void onGpxNewTrackPointParsed(int size, GPXTrackPoint gpxTrackPoint) {

                }
            };

            // The parser takes the completion listener and the per-element listener; parse reads
            // the whole stream it is given.
            GPXParser gpxParser = new GPXParser(gpxParserListener, gpxParserProgressListener);
            gpxParser.parse(inputStream);

        } catch (Exception e) {
            // Every exception, not only I/O ones, ends here with the same fixed message.
            Toast.makeText(this,
                    "IOExeption opening file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the search bar, shows the action bar that the search menu item hid, and empties the
     * adapter, which also empties addressList.
     */
    public void hideSearch() {
        searchContainer.setVisibility(View.GONE);
        actionBar.show();
        addressAdapter.clear();
        // An empty query closes the search view, which calls back here: clearing it again would
        // loop through onQueryTextChange.
        if (searchView.getQuery().length() > 0) {
            searchView.setQuery("", false);
        }
        // Dropping focus ends editing in the search field and takes the cursor out of it.
        searchView.clearFocus();
    }

    @Override
    public final void onActivityResult(int reqCode, int intRes, Intent data) {
        super.onActivityResult(reqCode, intRes, data);
        SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
    }

    /**
     * Undoes the last step of the current mode and redraws what is left; with nothing to undo it
     * falls back to a full clear.
     */
    public void onBackButtonPressed() {
        if (discreteMode) {
            if (allPoints.size() > 0) {
                int polyColor = Color.parseColor("#80FF0000");
                final PolylineOptions polyPath = new PolylineOptions()
                        .width(7).color
                                (polyColor).geodesic(true);
                // The map is wiped and the remaining pins and one polyline are redrawn from
                // allPoints, because single markers and polyline points are not removed one by one
                // here.
                googleMap.clear();
                // pointList is trimmed only when it matches allPoints in size; GPX points fill
                // allPoints alone, and then only allPoints loses its last entry.
                if (pointList != null && pointList.size() == allPoints.size()) {
                    pointList.remove(pointList.size() - 1);
                }
                allPoints.remove(allPoints.size() - 1);
                for (int i = 0; i < allPoints.size(); i++) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(allPoints.get(i))
                            .icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
                            .title(getResources().getString(R.string.pin))
                            .draggable(true)
                    );
                    polyPath
                            .add(allPoints.get(i));
                }

                googleMap.addPolyline(polyPath);
                // The total stored with the last remaining point is the distance without the
                // removed step.
                totalDistance = pointList.isEmpty() ? 0.0f : pointList.get(pointList.size() - 1).distance;
                // In fast mode a total of 0 leaves the distance label as it was, so undoing to one
                // point keeps the old text but hides the container just below.
                setTextField(totalDistance, 0, true);
                // One point has no length to show; setTextField just made the container visible,
                // so it is hidden again here.
                if (pointList.size() == 1) {
                    infoContainer.setVisibility(View.INVISIBLE);
                } else {
                    infoContainer.setVisibility(View.VISIBLE);
                }
            } else {
                onClearButtonPressed();
            }
        } else if (fingerMode) {
            // Strokes are redrawn from polygonList without the last one before that one is
            // removed. With cumulative distances 40, 90 and 150, strokes 0 and 1 are redrawn and
            // totalDistance becomes 90. With a single stroke nothing is redrawn, the total is 0
            // and everything is cleared.
            if (polygonList.size() > 0) {
                googleMap.clear();
                allPoints.clear();
                for (int i = 0; i < polygonList.size() - 1; i++) {
                    int polyColor = Color.parseColor("#80FF0000");
                    final PolylineOptions polyPath = new PolylineOptions()
                            .geodesic(true).width(7).color(polyColor);
                    final List<LatLng> currentPoints = polygonList.get(i).latLngs;
                    polyPath.addAll(currentPoints);
                    googleMap.addPolyline(polyPath);
                    allPoints.addAll(polygonList.get(i).latLngs);
                }
                if (polygonList.size() >= 2) {
                    totalDistance = polygonList.get(polygonList.size()-2).distance;
                } else {
                    totalDistance = 0.0f;
                }
                // Non-fast mode recomputes the distance even when it is 0 and resets the area
                // label to the invalid-area message.
                setTextField(totalDistance, 0, false);
                polygonList.remove(polygonList.size() - 1);
                if (totalDistance == 0.0f) {
                    onClearButtonPressed();
                }
            } else {
                onClearButtonPressed();
            }
        } else if (markerMode) {
            // Same as the discrete undo, but the dots are centred markers with no title, and
            // pointList is trimmed without a size check because the pointer button always adds to
            // both lists together.
            if (allPoints.size() > 0) {
                int polyColor = Color.parseColor("#80FF0000");
                final PolylineOptions polyPath = new PolylineOptions()
                        .width(7).color
                                (polyColor).geodesic(true);
                googleMap.clear();
                pointList.remove(pointList.size() - 1);
                allPoints.remove(allPoints.size() - 1);
                for (int i = 0; i < allPoints.size(); i++) {
                    googleMap.addMarker(new MarkerOptions()
                            .position(allPoints.get(i))
                            .icon(BitmapDescriptorFactory.fromBitmap(dotBitmap))
                            .anchor(0.5f, 0.5f)
                    );
                    polyPath
                            .add(allPoints.get(i));
                }
                googleMap.addPolyline(polyPath);
                totalDistance = pointList.isEmpty() ? 0.0f : pointList.get(pointList.size() - 1).distance;
                setTextField(totalDistance, 0, true);
                if (pointList.size() == 1) {
                    infoContainer.setVisibility(View.INVISIBLE);
                } else {
                    infoContainer.setVisibility(View.VISIBLE);
                }
            } else {
                onClearButtonPressed();
            }
        }
    }

    /**
     * Resets every measurement list, the running total and the computed-area flag. When the map is
     * not ready yet there is nothing drawn, so the map is requested instead of cleared.
     */
    public void onClearButtonPressed() {
        pointList.clear();
        allPoints.clear();
        areaComputed = false;
        polygonList.clear();
        totalDistance = 0.0f;
        if (googleMap == null) {
            SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mMapFragment.getMapAsync(MainActivity.this);
        } else {
            googleMap.clear();
        }

        // Labels are emptied; infoContainer stays INVISIBLE, keeping its space, while the area
        // container is GONE and takes no space.
        areaText.setText("");
        areaTextValue = "";
        distanceText.setText("");
        progressContainer.setVisibility(View.INVISIBLE);
        infoContainer.setVisibility(View.INVISIBLE);
        areaTextContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge lets content draw behind the system bars; light bar appearance switches
        // their icons to dark for the light toolbar.
        EdgeToEdge.enable(this);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(true); // Dark icons for status bar
            windowInsetsController.setAppearanceLightNavigationBars(true); // Dark icons for navigation bar
        }
        setContentView(R.layout.activity_main);
        View mainLayout = findViewById(R.id.global_layout);
        // Pads the root layout so controls stay clear of the navigation and side bars.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, MainActivity::applyWindowInsets);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        // Initialize the Google Play Core app update manager
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Immediately check for an update (silently)
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // The update lookup is asynchronous; the method reference runs startUpdateFlow with the
        // result once it arrives.
        appUpdateInfoTask.addOnSuccessListener(this::startUpdateFlow);
        // Save global reference
        instance = this;
        // SavedItemsFragment4 is placed over global_layout and put on the back stack, so a back
        // press or a GPX import in onMapReady pops it to uncover the map. The commit is
        // asynchronous, so the map fragment lookup below still finds R.id.map.
        FragmentTransaction mapTransaction = getSupportFragmentManager()
                .beginTransaction();
        mapTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        SavedItemsFragment4 mapFragment = new SavedItemsFragment4();
        mapTransaction.replace(R.id.global_layout, mapFragment);
        mapTransaction.addToBackStack(null);
        mapTransaction.commit();
        adContainer = findViewById(R.id.lin_ad_container);
        int screenWidthDp = getResources().getConfiguration().screenWidthDp;
        adContainer.setVisibility(View.GONE);
        SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later on the main thread; until then googleMap stays null.
        mMapFragment.getMapAsync(this);
        // getPreferences opens a file private to this activity; every key read below lives there.
        preferences = getPreferences(MODE_PRIVATE);
        preferences.getBoolean("tutorialkey", false);
        secondOpen = preferences.getBoolean(secondOpenKey, false);
        // The rate task below runs only on a second open, without a purchase and before the prompt
        // was dismissed.
        rateDismissed = preferences.getBoolean("rrrrr", false);
        int openCount_Temp;
        openCountKey = "kk1";
        // The counter stops at 2: stored 0 becomes 1, and 1 becomes 2, both showing the marker
        // hint; at 2 nothing is written and no hint shows. commit writes synchronously.
        openCount_Temp = preferences.getInt(openCountKey, 0);
        if (openCount_Temp < 2) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(openCountKey, openCount_Temp + 1);
            editor.commit();
            showMarkerHint = true;
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        searchDay = preferences.getInt(searchedDayKey, 0);
        searchCount = preferences.getInt(searchedTimeKey, 0);
        searchMonth = preferences.getInt(searchedMonthKey, 0);
        searchYear = preferences.getInt(searchedYearKey, 0);
        // get the current day of the month
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // get the current month
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // get the current year
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Any differing part of the date resets the in-memory count to 0; nothing is written back
        // here.
        if (currentDay != searchDay || currentMonth != searchMonth || currentYear != searchYear) {
            searchCount = 0;
        }
        View shadow = findViewById(R.id.bar_shadow);
        searchContainer = findViewById(R.id.lin_search_cont);
        // The installed versionCode is handed to three background tasks, each comparing it with a
        // number fetched from a server. The empty URL arrays are ignored because every task builds
        // its own address.
        try {
            PackageInfo pInfo = MainActivity.this.getPackageManager().getPackageInfo
                    (getPackageName(), 0);
            String version = pInfo.versionName;
            int vc = pInfo.versionCode;
            CheckVers checkVers = new CheckVers(version, vc);
            checkVers.execute(new URL[] {});
            CheckPack checkPack = new CheckPack(version, vc);
            checkPack.execute(new URL[] {});
            if (secondOpen && ! purchased && ! rateDismissed) {
                RateApp rateApp = new RateApp(version, vc);
                rateApp.execute(new URL[] {});
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        settingsDb = new SettingsDB(this);
        settingsDb.open();
        // Discrete tapping is the starting mode; onMapReady highlights its icon to match.
        discreteMode = true;
        fingerMode = false;
        markerMode = false;
        totalDistance = 0.0f;
        areaComputed = false;
        isActive = false;
        // Fresh lists on every creation; the static allPoints is replaced as well, not cleared.
        pointList = new ArrayList<>();
        allPoints = new ArrayList<>();
        new ArrayList<>();
        polygonList = new ArrayList<>();
        hamburgerButton = findViewById(R.id.rel_ham_button);
        // The hamburger button opens the tutorial dialog.
        hamburgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = new TutorialDialogFragment();
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        addressList = new ArrayList<AddressAndAddress>();
        suggestListView = findViewById(R.id.list_suggest);
        // The adapter is built on addressList itself, so the list and the adapter contents stay
        // the same object.
        addressAdapter = new AddressAdapter2(this, R.layout.row, addressList);
        suggestListView.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // Tap and finger measurements are wiped before moving to a searched place;
                // marker-mode points are kept.
                if (fingerMode || discreteMode) {
                    onClearButtonPressed();
                }
                // Read the picked address before the adapter clears the shared list
                AddressAndAddress addresFromList = addressList.get(index);
                Address pointsAddress = addresFromList.getAddress();
                LatLng searchedPoint = new LatLng(pointsAddress.getLatitude(), pointsAddress.getLongitude());
                // Only one search marker exists at a time; it is an azure default pin titled with
                // the joined address text.
                if (searchMarker != null) {
                    searchMarker.remove();
                }
                searchMarker = googleMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                        .position(searchedPoint)
                        .title(addresFromList.getAddressText())
                        .draggable(true));
                // MainActivity$2 moves the camera there, counts the search and hides the search bar.
                new MainActivity$2(MainActivity.this).onItemClick(parent, view, index, id);
                addressAdapter.notifyDataSetChanged();
            }
        });
        // Search view stuff
        searchView = findViewById(R.id.searchView);
        // Returning false from submit leaves the SearchView's default handling in place;
        // suggestions come only from text changes.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change empties the suggestions. A lookup starts only when the untrimmed
                // text is longer than two characters, but the trimmed text is what gets searched,
                // so "  a" looks up "a". Empty text iconifies the view, which closes it and
                // reaches hideSearch through the close listener.
                addressList.clear();
                addressAdapter.clear();
                String query = newText.trim().toString();
                if (newText.length() > 2) {
                    // Overlapping lookups are not cancelled; each finished task replaces the
                    // adapter contents, so the last one to finish wins.
                    new GeocodeTask().execute(new String[] {query});
                } else if (newText.length() == 0){
                    searchView.setIconified(true);
                }

                return false;
            }
        });
        // Returning false lets the SearchView collapse itself after hideSearch has run.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                addressList.clear();
                addressAdapter.clear();
                hideSearch();
                return false;
            }
        });
        LinearLayout backButton = findViewById(R.id.lin_back);
        // The back arrow hides the bar and removes the search marker, but unlike hideSearch it
        // keeps the query and the suggestion list.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionBar.show();
                searchContainer.setVisibility(View.GONE);
                if (searchMarker != null) {
                    searchMarker.remove();
                    searchMarker = null;
                }
            }
        });
        // Toolbar stuff
        discreteButton = findViewById(R.id.lin_discrete_path);
        fingerButton = findViewById(R.id.lin_finger_path);
        markerPathButton = findViewById(R.id.lin_marker_path);
        mainControls = findViewById(R.id.lin_main_controls);
        noLocationButton = findViewById(R.id.no_loc_button);
        areaIcon = findViewById(R.id.area_icon);
        areaText = findViewById(R.id.tv_area_text);
        distanceText = findViewById(R.id.tv_distance_text);
        areaTextContainer = findViewById(R.id.lin_area_text_cont);
        lockMapButton = findViewById(R.id.lock_map);
        mapWrapper = findViewById(R.id.map_wrapper);
        infoContainer = findViewById(R.id.lin_info_container);
        progressContainer = findViewById(R.id.lin_progressbar_container);
        arrowUpButton = findViewById(R.id.arrow_up);
        arrowDownButton = findViewById(R.id.arrow_down);
        findViewById(R.id.lin_compute_area).setOnClickListener(new MainActivity$24(this));
        areaTextIcon = findViewById(R.id.img_area_text);
        markerPointer = findViewById(R.id.map_marker_pointer);
        markerText = findViewById(R.id.t_marker_text);
        // dotBitmap is a square of map_dot_marker_size pixels; the pin drawable is stretched to
        // fill it further down, after its bounds are set.
        int dotMarkerDimen = getResources().getDimensionPixelSize(R.dimen.map_dot_marker_size);
        dotBitmap = Bitmap.createBitmap(dotMarkerDimen, dotMarkerDimen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dotBitmap);
        pinDrawable = MainActivity.this.getResources().getDrawable(R.drawable.marker_map_pin, null);
        // The enable-location button appears only while fine location is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            noLocationButton.setVisibility(View.VISIBLE);
        } else {
            noLocationButton.setVisibility(View.GONE);
        }
        // Bounds cover the whole bitmap, so drawing scales the pin to the dot size.
        pinDrawable.setBounds(0, 0, dotBitmap.getWidth(), dotBitmap.getHeight());
        pinDrawable.draw(canvas);
        LayoutInflater layoutInflater = (LayoutInflater)
                MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's own measured size decides the pin bitmap's
        // size.
        View view = layoutInflater.inflate(R.layout.map_marker_layout, null);
        // Provide the custom marker width and height
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Assign the view the size we set above
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Render the marker layout into a bitmap
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // A copy of the cache is taken because disabling the drawing cache right after releases
        // it.
        pinBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false); // clear drawing cache
        // Starts true so that onResume begins updates as soon as permission is present.
        mRequestingLocationUpdates = true;
        // Initializing Update Location classes
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mSettingsClient = LocationServices.getSettingsClient(this);
        // Calls methods for location update init
        createLocationRequest();
        createLocationCallback();
        buildLocationSettingsRequest();
        // Observe the back button press. The dispatcher calls the last added callback first, so
        // MainActivity$6 (rate prompt or exit) is added before the one below.
        getOnBackPressedDispatcher().addCallback(this, new MainActivity$6(this));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first closes search, then pops fragments such as the saved-items and
                // settings screens, and only then passes the press on to MainActivity$6.
                if (searchContainer.getVisibility() == View.VISIBLE) {
                    hideSearch();
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    // Disabling itself makes the dispatcher skip this callback and reach the
                    // earlier one; re-enabling afterwards means the next press comes here first
                    // again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
        // Shows the permission prompt one second after creation, if it is still needed.
        requestLocationPermissionOnStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Tints the four action icons with one colour; R.menu.main must hold at least four items
        // in the order undo, clear, save and more, or getItem throws.
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_undo_black_24dp, null);
        Drawable clearIcon = getResources().getDrawable(R.drawable.ic_delete_black_24dp, null);
        Drawable saveIcon = getResources().getDrawable(R.drawable.ic_save_black_24dp, null);
        Drawable moreIcon = getResources().getDrawable(R.drawable.ic_more_vert_black_24dp, null);
        int color = getResources().getColor(R.color.material_blue_gray8, null);
        backArrow.setTint(color);
        clearIcon.setTint(color);
        saveIcon.setTint(color);
        moreIcon.setTint(color);
        menu.getItem(0).setIcon(backArrow);
        menu.getItem(1).setIcon(clearIcon);
        menu.getItem(2).setIcon(saveIcon);
        menu.getItem(3).setIcon(moreIcon);
        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // onCreate, onResume and onActivityResult may each request the map, so a GPX file is
        // parsed only when this map arrives for the first time.
        boolean firstReady = googleMap != map;
        // Each call replaces the listeners below on this map, so repeated calls leave one set, not
        // duplicates.
        googleMap = map;
        UiSettings uiSettings = map.getUiSettings();
        // enable zoom controls
        uiSettings.setZoomControlsEnabled(true);
        // disables Google maps toolbar
        // disables compass
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setCompassEnabled(false);
        // setMyLocationEnabled throws a SecurityException without a location permission, so it is
        // called only once fine location is granted.
        if (checkLocationPermission()) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });
        Intent intent = getIntent();
        Uri data = intent.getData();
        // Opening a GPX file from another app is handled here. The file is parsed onto the map,
        // then the saved-items fragment is popped so the map is visible. A failure while opening
        // the stream shows the same message as a failed parse.
        if (firstReady && intent.getScheme() != null && (
                intent.getType().equalsIgnoreCase("application/gpx+xml") ||
                        intent.getType().equalsIgnoreCase("application/octet-stream")
        )) {
            try {
                // The decoded value is not used; a null data string or a bad escape throws and
                // goes to the catch with the import message.
                URLDecoder.decode(intent.getDataString(), "UTF-8");
                // gpxParse catches its own errors, so the stream is closed after it returns;
                // popping the saved-items fragment then shows the imported path.
                InputStream gpxInputStream = getContentResolver().openInputStream(data);
                gpxParse(gpxInputStream);
                gpxInputStream.close();
                getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
                Toast.makeText(this,
                        "IOExeption opening file", Toast.LENGTH_SHORT).show();
            }
        }
        // The pointer button adds the camera target, the screen centre, as a point. With the
        // previous point 30 m away and a total of 120, the new entry stores 150. Each press draws
        // its own two-point polyline from the previous point, and the first press draws just the
        // single point.
        markerPointer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int polyColor = Color.parseColor("#80FF0000");
                final PolylineOptions polyPath = new PolylineOptions()
                        .width(7).color
                                (polyColor).geodesic(true);
                LatLng latLng = googleMap.getCameraPosition().target;
                Location lastLoc;
                Location currentLoc;
                float distance;
                if (pointList.size() > 0) {
                    lastLoc = new Location("lasLoc");
                    double lt = pointList.get(pointList.size() - 1).latLng.latitude;
                    double ln = pointList.get(pointList.size() - 1).latLng.longitude;
                    lastLoc.setLatitude(lt);
                    lastLoc.setLongitude(ln);
                    currentLoc = new Location("currentLoc");
                    currentLoc.setLatitude(latLng.latitude);
                    currentLoc.setLongitude(latLng.longitude);
                    // distanceTo gives the distance in metres on the WGS84 ellipsoid.
                    distance = currentLoc.distanceTo(lastLoc);
                    totalDistance += distance;
                    polyPath.add(new LatLng(lt, ln));
                    distanceText.setVisibility(View.VISIBLE);
                    areaText.setVisibility(View.VISIBLE);
                } else {
                    // The first point stores the camera position instead of a distance.
                    lastCameraPosition = googleMap.getCameraPosition();
                }
                googleMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(dotBitmap))
                        .anchor(0.5f, 0.5f)
                );
                pointList.add(new LatLngDistance(latLng, totalDistance));
                allPoints.add(latLng);
                Projection proj = googleMap.getProjection();
                polyPath.add(latLng);
                googleMap.addPolyline(polyPath);
                // For the first point the total is 0, so the fast path leaves the distance label
                // as it was.
                setTextField(totalDistance, 0, true);
            }
        });
        // A null cursor means no settings row: defaults 0,0,0 are stored, and unitsMode keeps its
        // earlier value (0 on a first run) until the next onMapReady.
        Cursor cursor = settingsDb.fetchSettings();
        if (cursor == null) {
            settingsDb.addSettings(0, 0, 0);
        }
        if (cursor != null) {
            int index = cursor.getColumnIndexOrThrow("map_mode");
            int mMode = cursor.getInt(index);
            unitsMode = cursor.getInt(cursor.getColumnIndexOrThrow("units_mode"));
            // Map modes: 0 normal, 1 satellite, 2 terrain, any other value hybrid.
            switch (mMode) {
                case 0:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                default:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
            }
            cursor.close();
        }
        // Asks for the permission when missing; once it is granted a tap just hides the button.
        noLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.requestPermission(MainActivity.this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, false);
                } else {
                    noLocationButton.setVisibility(View.GONE);
                }
            }
        });
        final ImageView discretePathIcon = findViewById(R.id.img_discrete_path);
        final ImageView fingerPathIcon = findViewById(R.id.img_finger_path);
        final ImageView markerPathIcon = findViewById(R.id.img_marker_path);
        final ImageView lockMapIcon = findViewById(R.id.img_lock_map);
        // Highlights the discrete icon to match the mode that onCreate set.
        discretePathIcon.setBackgroundResource(R.drawable.overlay_yellow_background);
        // Tap mode hides the drawing overlay so taps reach the map, and starts an empty
        // measurement.
        discreteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discreteMode = true;
                fingerMode = false;
                markerMode = false;
                mapWrapper.setVisibility(View.INVISIBLE);
                fingerPathIcon.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                discretePathIcon.setBackgroundResource(R.drawable.overlay_yellow_background);
                markerPathIcon.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                onClearButtonPressed();
                lockMapButton.setVisibility(View.GONE);
                markerPointer.setVisibility(View.GONE);
                markerText.setVisibility(View.GONE);
            }
        });

        // Finger mode starts locked: the overlay is shown so strokes draw instead of panning, and
        // the lock button lets the map be moved again.
        fingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discreteMode = false;
                fingerMode = true;
                markerMode = false;
                fingerPathIcon.setBackgroundResource(R.drawable.overlay_yellow_background);
                discretePathIcon.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                markerPathIcon.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                onClearButtonPressed();
                mapLocked = true;
                mapWrapper.setVisibility(View.VISIBLE);
                lockMapButton.setVisibility(View.VISIBLE);
                mapWrapper.setVisibility(View.VISIBLE);
                markerPointer.setVisibility(View.GONE);
                markerText.setVisibility(View.GONE);
            }
        });

        // Marker mode hides the overlay and shows the centre pointer. On the first two launches
        // the hint shows for 2000 ms on the first two presses only; the third press raises
        // markerHintCount to 3 and shows nothing.
        markerPathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasPendingDistance) {
                    googleMap.clear();
                    hasPendingDistance = false;
                    // Set text field, after clearing text
                    setTextField(0, 0, false);
                    areaText.setVisibility(View.GONE);
                }
                discreteMode = false;
                fingerMode = false;
                markerMode = true;
                fingerPathIcon.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                discretePathIcon.setBackgroundResource(R.drawable.overlay_button_custom_yellow_background);
                markerPathIcon.setBackgroundResource(R.drawable.overlay_yellow_background);
                onClearButtonPressed();
                lockMapButton.setVisibility(View.GONE);
                mapWrapper.setVisibility(View.GONE);
                markerPointer.setVisibility(View.VISIBLE);
                if (showMarkerHint) {
                    markerHintCount++;
                    if (markerHintCount <= 2) {
                        markerText.setVisibility(View.VISIBLE);
                        markerText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                markerText.setVisibility(View.GONE);
                            }
                        }, 2000);
                    }
                }
            }
        });

        // Toggles between panning (overlay gone, unlocked icon) and drawing (overlay visible,
        // locked icon).
        lockMapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapLocked) {
                    lockMapIcon.setBackgroundResource(R.drawable.overlay_ring_yellow);
                    lockMapIcon.setImageResource(R.drawable.unlocked);
                    mapLocked = false;
                    mapWrapper.setVisibility(View.GONE);
                } else {
                    lockMapIcon.setBackgroundResource(R.drawable.overlay_ring);
                    lockMapIcon.setImageResource(R.drawable.locked);
                    mapLocked = true;
                    mapWrapper.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returning true for ACTION_DOWN is what keeps the MOVE and UP events of the same gesture
        // coming to this listener.
        mapWrapper.setOnTouchListener(new View.OnTouchListener() {
            private Location oldLoc;
            ArrayList<LatLng> touchPoints;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each finger stroke draws a polyline and is stored as one segment
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A new stroke adds nothing for the jump from the previous stroke's end.
                    setOldLocation(null);
                    if (hasPendingDistance) {
                        googleMap.clear();
                        hasPendingDistance = false;
                        // Set text field, after clearing text
                        setTextField(0, 0, false);
                        areaText.setVisibility(View.GONE);
                    }
                    int polyColor = Color.parseColor("#80FF0000");
                    // Each stroke gets its own red options object; every MOVE adds another
                    // polyline holding the stroke so far.
                    fingerPolyline = new PolylineOptions()
                            .geodesic(true)
                            .width(7)
                            .color(Color.RED);
                    float Px = event.getX();
                    float Py = event.getY();
                    int x = (int) Px;
                    int y = (int) Py;
                    // Touch coordinates are taken relative to mapWrapper and fed to the map
                    // projection, so the overlay must cover the map from the same origin for
                    // points to land under the finger.
                    Projection proj = googleMap.getProjection();
                    final android.graphics.Point coord = new android.graphics
                            .Point(x, y);
                    final LatLng gLoc = proj.fromScreenLocation(coord);
                    fingerPolyline.add(gLoc);
                    googleMap.addPolyline(fingerPolyline);
                    // A new list per stroke; on ACTION_UP it is handed to polygonList and copied
                    // into allPoints.
                    touchPoints = new ArrayList<LatLng>();
                    touchPoints.add(gLoc);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float Px = event.getX();
                    float Py = event.getY();
                    int x = (int) Px;
                    int y = (int) Py;
                    Projection proj = googleMap.getProjection();
                    android.graphics.Point coord = new android.graphics
                            .Point(x, y);
                    final LatLng gLoc1 = proj.fromScreenLocation(coord);
                    fingerPolyline.add(gLoc1);
                    googleMap.addPolyline(fingerPolyline);
                    Location newLoc1 = new Location("l");
                    newLoc1.setLatitude(gLoc1.latitude);
                    newLoc1.setLongitude(gLoc1.longitude);
                    // The first MOVE of a stroke only records oldLoc, so for points D, M1, M2 only
                    // M1 to M2 is added; the step from the down point is not counted.
                    if (oldLoc != null) {
                        float distanceFromLastPoint = newLoc1.distanceTo(oldLoc);
                        totalDistance += distanceFromLastPoint;
                    }
                    touchPoints.add(gLoc1);
                    setOldLocation(newLoc1);
                    // Every move adds an entry with the cumulative distance, so pointList grows
                    // with each touch event, not with each stroke.
                    pointList.add(new LatLngDistance(gLoc1, totalDistance));
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float Px = event.getX();
                    float Py = event.getY();
                    int x = (int) Px;
                    int y = (int) Py;
                    Projection proj = googleMap.getProjection();
                    android.graphics.Point coord = new android.graphics
                            .Point(x, y);
                    final LatLng gLoc1 = proj.fromScreenLocation(coord);
                    // The release point is added with the unchanged total and is not part of
                    // touchPoints.
                    pointList.add(new LatLngDistance(gLoc1, totalDistance));
                    polygonList.add(new ArrayLatLngDistance(touchPoints, totalDistance));
                    allPoints.addAll(touchPoints);
                    // Non-fast mode writes the distance even for a zero-length stroke and resets
                    // the area label.
                    setTextField(totalDistance, 0, false);
                    infoContainer.setVisibility(View.VISIBLE);
                    return true;
                }
                // Other actions, such as a cancelled gesture, are not handled and return false.
                return false;
            }

            public void setOldLocation(Location l) {
                oldLoc = l;
            }
        });

        // Only tap mode adds points; in marker mode taps do nothing, and in locked finger mode the
        // overlay takes the touches first.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override

            public void onMapClick(LatLng point) {
                if (hasPendingDistance) {
                    googleMap.clear();
                    hasPendingDistance = false;
                    // Set text field, after clearing text
                    setTextField(0, 0, false);
                    areaText.setVisibility(View.GONE);
                }
                if (discreteMode) {
                    int highlightColor = Color.parseColor("#80FF0000");
                    markerPolyline = new PolylineOptions()
                            .width(7).color(highlightColor).geodesic(true);
                    // Starting a tap measurement removes the search marker.
                    if (searchMarker != null) {
                        searchMarker.remove();
                        searchMarker = null;
                    }
                    android.location.Location lastLoc;
                    android.location.Location currentLoc;
                    float distance;
                    if (pointList.size() > 0) {
                        lastLoc = new android.location.Location("lasLoc");
                        double lt = pointList.get(pointList.size() - 1).latLng.latitude;
                        double ln = pointList.get(pointList.size() - 1).latLng.longitude;
                        lastLoc.setLatitude(lt);
                        lastLoc.setLongitude(ln);
                        currentLoc = new android.location.Location("currentLoc");
                        currentLoc.setLatitude(point.latitude);
                        currentLoc.setLongitude(point.longitude);
                        distance = currentLoc.distanceTo(lastLoc);
                        // Example: with a total of 250 and a new tap 40 m away, the pin is stored
                        // with 290 and the label shows 290 in the chosen unit.
                        totalDistance += distance;
                        markerPolyline.add(new LatLng(lt, ln));
                        distanceText.setVisibility(View.VISIBLE);
                        areaText.setVisibility(View.VISIBLE);
                    } else {
                        lastCameraPosition = googleMap.getCameraPosition();
                    }
                    googleMap.addMarker(new MarkerOptions()
                            .position(point)
                            .icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
                            .title(getResources().getString(R.string.pin))
                            .draggable(true)
                    );
                    pointList.add(new LatLngDistance(point, totalDistance));
                    allPoints.add(point);
                    Projection proj = googleMap.getProjection();
                    markerPolyline.add(point);
                    googleMap.addPolyline(markerPolyline);
                    setTextField(totalDistance, 0, true);
                    double area = SphericalUtil.computeArea(allPoints);
                    infoContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Tilt moves in steps of 10 degrees and only when at least 10 is left, so it does not go
        // below 0.
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPosition = googleMap.getCameraPosition();
                if (cameraPosition.tilt >= 10) {
                    CameraPosition newcp = new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt - 10, cameraPosition.bearing);
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newcp));
                }
            }
        });
        arrowDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraPosition = googleMap.getCameraPosition();
                // The upper step is allowed only up to a tilt of 80, so 80 becomes 90 while 85
                // stays unchanged.
                if (cameraPosition.tilt <= 80) {
                    CameraPosition newcp = new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt + 10, cameraPosition.bearing);
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newcp));
                }
            }
        });
        // Puts back the area text saved by setTextField if the label now shows something else.
        areaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! areaText.getText().equals(areaTextValue)) {
                    areaText.setText(areaTextValue);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home pops only when the back stack is not empty; the call goes through the back
        // dispatcher and so through the callbacks added in onCreate.
        if (id == android.R.id.home) {
            if (! (getSupportFragmentManager().getBackStackEntryCount() == 0)) {
                super.onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.menu_clear) {
            onClearButtonPressed();
        } else if (id == R.id.menu_note) {
            onSaveButtonPressed();
        } else if (id == R.id.menu_overflow) {
            FragmentTransaction mTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // Add the settings fragment on top
            mTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mTransaction.add(R.id.global_layout, new SettingsFragment());
            mTransaction.addToBackStack(null);
            mTransaction.commitAllowingStateLoss();
        } else if (id == R.id.menu_back) {
            onBackButtonPressed();
        }
        // Menu actions fall through to the superclass result instead of returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Updates stop while paused; the flag is left set so onResume can start them again.
        stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the settings database opened in onCreate.
        settingsDb.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handle the result for the location permission request
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant the enable button goes and updates start. On a refusal an analytics event is
        // logged, then dialogs are chosen by what is still missing.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                noLocationButton.setVisibility(View.GONE);
                startLocationUpdates();
            } else {
                // Permission denied
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Permissions");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Permission Rejected");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "permission denied");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                // Despite their names, both booleans are true when that permission is not granted.
                boolean hasFineLoaction = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                boolean hasCoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                boolean fineLocaRationaleShown = PermissionUtils.shouldShowRationale(MainActivity.this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, false);
                boolean coarseLocaRationaleShown = PermissionUtils.shouldShowRationale(MainActivity.this, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_COARSE_LOCATION, false);
                // Approximate location only: the first refusal shows the coarse-granted dialog,
                // the second shows nothing, and the third and later show the denied dialog, as
                // permissionDeniedCount goes 0, 1, 2. Being static, the count lasts as long as the
                // process.
                if (hasFineLoaction && ! hasCoarseLocation) {
                    // Only coarse location was granted
                    if (permissionDeniedCount == 0) {
                        PermissionUtils.CoarseLocGrantedDialog
                                .newInstance(false).show(getSupportFragmentManager(), "dialog");
                    } else if (permissionDeniedCount > 1) {
                        PermissionUtils.PermissionDeniedDialog
                                .newInstance(false).show(getSupportFragmentManager(), "dialog");
                    }
                    permissionDeniedCount++;
                } else {
                    // Otherwise the denied dialog appears only when no rationale should be shown,
                    // which happens once the user has refused for good.
                    if (! fineLocaRationaleShown) {
                        PermissionUtils.PermissionDeniedDialog
                                .newInstance(false).show(getSupportFragmentManager(), "dialog");
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The map is requested again only if it has not arrived yet.
        if (googleMap == null) {
            SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mMapFragment.getMapAsync(MainActivity.this);
        }

        if (mRequestingLocationUpdates && checkPermissions()) {
            startLocationUpdates();
        } else {
            checkPermissions();
        }
        // Covers permission granted outside the app, for instance in system settings: the location
        // layer turns on and the button hides.
        if (checkPermissions() == true) {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                noLocationButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Saving needs at least two points. Finger mode also needs areaComputed, otherwise a toast
     * explains; tap and marker modes open the save dialog without it.
     */
    public void onSaveButtonPressed() {
        if (pointList != null) {
            if (pointList.size() > 1) {
                if (fingerMode) {
                    if (areaComputed) {
                        DialogFragment dialog = new SaveDialogFragment2();
                        dialog.show(getSupportFragmentManager(), "saveDialog");
                    } else {
                        Toast.makeText(this, R.string.area_computed,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    DialogFragment dialog = new SaveDialogFragment2();
                    dialog.show(getSupportFragmentManager(), "saveDialog");
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the resolving flag under its key when the activity's state is saved.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    /**
     * The popup offers the pro dialog and the search bar; search is refused with the pro dialog
     * when the daily limit is reached.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(MainActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_actionbar, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuPremium:
                        DialogFragment dialog = new GetProDialogFragment();
                        dialog.show(getSupportFragmentManager(), "dialog");
                        return true;
                    case R.id.menuSearch:
                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        // At most 10 searches on the same day of the month
                        if (day == searchDay && searchCount >= 10) {
                            DialogFragment getProDialog = new GetProDialogFragment();
                            getProDialog.show(getSupportFragmentManager(), "dialog");
                        } else {
                            if (searchMarker != null) {
                                searchMarker.remove();
                                searchMarker = null;
                            }
                            // hideSearch and the back arrow show the action bar again.
                            actionBar.hide();
                            searchContainer.setVisibility(View.VISIBLE);
                            searchView.setIconified(false);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Holds the stroke list itself, not a copy, with the cumulative distance at the stroke's end;
     * the list is a raw ArrayList, so readers get untyped elements.
     */
    static public class ArrayLatLngDistance {
        public final ArrayList latLngs;
        public final float distance;

        public ArrayLatLngDistance(ArrayList<LatLng> latLng, float dist) {
            this.latLngs = latLng;
            this.distance = dist;
        }
    }

    /**
     * Inner class so it can load drawables through MainActivity. Its own reference is the same
     * list the ArrayAdapter base changes, so add and clear through the adapter show up in getView.
     */
    public class AddressAdapter2 extends ArrayAdapter<AddressAndAddress> {

        private Context mContext;
        private ArrayList<AddressAndAddress> addressList;

        public AddressAdapter2(Context context, int textViewResourceId, ArrayList<AddressAndAddress> list) {
            super(context, textViewResourceId, list);
            mContext = context;
            addressList = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only the icon and the text are set again for the new
            // position.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mContext);
                convertView = layoutInflater.inflate(R.layout.row, parent, false);
            }
            ImageView imageView = convertView.findViewById(R.id.imgIcon);
            imageView.setImageDrawable(MainActivity.this.getResources().getDrawable(R.drawable.ic_place_black_24dp));
            TextView textView = convertView.findViewById(R.id.txtTitle);
            textView.setText(addressList.get(position).getAddressText());
            return convertView;
        }
    }

    /**
     * Pairs a geocoder Address with its joined display text, which the suggestion rows and the
     * search marker title use.
     */
    static public class AddressAndAddress {

        public Address address;
        public Address getAddress() {
            return address;
        }

        public String getAddressText() {
            return addressText;
        }

        public String addressText;

        public AddressAndAddress(Address address, String addressText) {
            this.address = address;
            this.addressText = addressText;
        }
    }

    /**
     * Looks up addresses for a search query in the background.
     */
    public class GeocodeTask extends AsyncTask {
        /**
         * Runs on a worker thread. execute receives the String[] itself as the varargs array, so
         * the cast to String[] holds; the query is trimmed again before getAddresses.
         */
        @Override
        public final Object doInBackground(Object[] objects) {
            String q = ((String[]) objects)[0].toString().trim();
            ArrayList<AddressAndAddress> addresses = getAddresses(q);
            return addresses;
        }

        @Override
        public final void onPostExecute(Object object) {
            super.onPostExecute(object);
            ArrayList resultList = (ArrayList) object;
            addressAdapter.clear();
            // Add each address to address adapter
            for (int i = 0; i < resultList.size(); i++) {
                addressAdapter.add((AddressAndAddress) resultList.get(i));
            }
            addressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds one measured point and the running distance up to it, which undo restores.
     */
    static public class LatLngDistance {
        public final LatLng latLng;
        public final float distance;

        public LatLngDistance(LatLng ll, float f) {
            latLng = ll;
            distance = f;
        }
    }

    /**
     * Fetches JSON from a fixed address with the device's three-letter language code, such as eng,
     * and reads main.vers and main.text. The version string passed in is not stored; only
     * versionCode is used.
     */
    public class RateApp extends AsyncTask<URL, Object, String[]> {
        public final int versionCode;

        public RateApp(String version, int vc) {
            versionCode = vc;
        }

        @Override
        protected String[] doInBackground(URL... urls) {
            String scheme = "https";
            String host = "www.app-vendor.example";
            String pathBeforeVariant = "/rate";
            String device = "/mac";
            String app = "/a";
            String extension = ".php";
            String queryBeforeLang = "?a0=zxsa&lang=";
            Locale deviceLoc = Locale.getDefault();
            String lang = deviceLoc.getISO3Language();
            URL url = null;
            String texth = scheme + "://" + host + pathBeforeVariant + device + app + extension + queryBeforeLang + lang;
            try {
                url = new URL(texth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            InputStream inputStream = null;
            try {
                // Waits up to 15 s to connect and 10 s to read; any failure leaves inputStream
                // null and the task returns null.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000); //milliseconds
                urlConnection.setConnectTimeout(15000); //milliseconds
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                } catch (Exception e) {
                }
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                } catch (Exception e) {
                }
                JSONTokener tokenizer = new JSONTokener(stringBuilder.toString());
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                String newString = null;
                String txtString = null;
                // Each JSON step has its own try, so a missing object or field leaves that value
                // null instead of stopping the parse.
                try {
                    jsonObject = new JSONObject(tokenizer);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = jsonObject.getJSONObject("main");
                } catch (Exception e) {
                }
                try {
                    newString = jsonObject2.getString("vers");
                } catch (Exception e) {
                }
                try {
                    txtString = jsonObject2.getString("text");
                } catch (Exception e) {
                }
                // Index 0 holds the server version, index 1 the message text.
                String[] results = new String[2];
                results[0] = newString;
                results[1] = txtString;
                return results;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result[0] != null && result[0].length() > 0) {
                        int newVersion = Integer.valueOf(result[0].trim());
                        if (versionCode < newVersion) {
                            String text = result[1].toString().trim();
                            newVersionText = text;
                            if (text != null && text.length() >= 2) {
                                hasNewVersion = true;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Same request pattern on a different path, reading main.vers and main.pack; a higher version
     * shows UpdateDialogFragment2 with the pack value.
     */
    public class CheckPack extends AsyncTask<URL, Object, String[]> {
        public final int versionCode;

        public CheckPack(String version, int vc) {
            versionCode = vc;
        }

        @Override
        protected String[] doInBackground(URL... urls) {

            String scheme = "https";
            String host = "www.app-vendor.example";
            String pathBeforeVariant = "/chk";
            String device = "/mac";
            String app = "/a";
            String extension = ".php";
            String query = "?a0=zxsa";
            String url1 = scheme + "://" + host + pathBeforeVariant + device + app + extension + query;
            URL url = null;
            try {
                url = new URL(url1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            InputStream inputStream = null;
            try {
                // Up to 15 s to connect and 10 s to read; each failure is printed and leaves the
                // task returning null.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000); //milliseconds
                urlConnection.setConnectTimeout(15000); //milliseconds
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                } catch (Exception e) {
                }
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                } catch (Exception e) {
                }
                JSONTokener tokenizer = new JSONTokener(stringBuilder.toString());
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                String newString = null;
                String oTextString = null;
                try {
                    jsonObject = new JSONObject(tokenizer);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = jsonObject.getJSONObject("main");
                } catch (Exception e) {
                }
                try {
                    newString = jsonObject2.getString("vers");
                } catch (Exception e) {
                }
                try {
                    oTextString = jsonObject2.getString("pack");
                } catch (Exception e) {
                }
                // Index 0 holds the server version, index 1 the pack value.
                String[] results = new String[2];
                results[1] = oTextString;
                results[0] = newString;
                return results;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    if (result[1].length() > 0) {
                        int newVersion = Integer.valueOf(result[0].trim());
                        if (versionCode < newVersion) {
                            DialogFragment dialog = UpdateDialogFragment2.newInstance(result[1], versionCode, result[0].trim());
                            dialog.show(MainActivity.this.getSupportFragmentManager(), "calceloldparking");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Raw AsyncTask whose response body is a single version number; a higher one than versionCode
     * shows UpdateDialogFragment.
     */
    public class CheckVers extends AsyncTask {
        public final int versionCode;

        public CheckVers(String version, int vc) {
            versionCode = vc;
        }

        @Override
        protected String doInBackground(Object[] objectList) {
            URL[] urls = (URL[]) objectList;
            String scheme = "https";
            String host = "www.app-vendor.example";
            String pathBeforeVariant = "/upd";
            String device = "/mac";
            String app = "/a";
            String extension = ".php";
            String query = "?a0=zxsa";
            String texth = scheme + "://" + host + pathBeforeVariant + device + app + extension + query;
            URL url = null;
            try {
                url = new URL(texth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            InputStream inputStream = null;
            try {
                // Up to 15 s to connect and 10 s to read; any failure makes the task return null.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000); //milliseconds
                urlConnection.setConnectTimeout(15000); //milliseconds
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                BufferedReader bufferedReader = null;
                try {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                } catch (Exception e) {
                }
                try {
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                } catch (Exception e) {
                }
                // Each line gets a trailing newline, so a body of 42 arrives as 42 followed by a
                // newline.
                texth = stringBuilder.toString();
                return texth;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object resultObject) {
            String result = (String) resultObject;
            super.onPostExecute(result);
            if (result != null) {
                DialogFragment dialog;
                try {
                    if (result.length() > 0) {
                        int newVersion = Integer.valueOf(result.trim());
                        if (versionCode < newVersion) {
                            dialog = UpdateDialogFragment.newInstance(versionCode, result);
                            dialog.show(MainActivity.this.getSupportFragmentManager(), "calceloldparking");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }


}
