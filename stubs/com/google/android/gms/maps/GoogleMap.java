// Stand-in for Google Play services maps' GoogleMap: a plain map without tiles. It keeps its
// markers, polylines, polygons, camera and map type, draws the overlays on a plain background in
// the view that SupportMapFragment shows, reports taps on that view as LatLng and hands out
// snapshots of the drawn overlays.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2F;
    private static final float MAX_ZOOM = 21F;
    private static final int BACKGROUND = Color.rgb(242, 239, 233);

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<>();
    /** Copies made when added: options changed or added again later do not change these. */
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM, 0F, 0F);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;
    private BitmapDescriptor defaultMarker;
    private View view;

    GoogleMap() {
    }

    /** The view SupportMapFragment shows; the projection uses its size. */
    View createView(Context context) {
        view = new MapView(context);
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: no location dot or button is drawn and no permission is checked, whereas
        // the library throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        if (update.bounds != null) {
            double west = Projection.mercatorX(update.bounds.southwest.longitude);
            double east = Projection.mercatorX(update.bounds.northeast.longitude);
            double north = Projection.mercatorY(update.bounds.northeast.latitude);
            double south = Projection.mercatorY(update.bounds.southwest.latitude);
            // Pixels the bounds take at zoom 0, against the pixels the view has for them.
            double scaleX = Math.max(1, viewWidth() - 2 * update.padding) / ((east - west) * 256.0);
            double scaleY = Math.max(1, viewHeight() - 2 * update.padding) / ((south - north) * 256.0);
            // With no view yet the width and height count as 1 px and the fit is made for that,
            // where the library throws IllegalStateException.
            float zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2.0));
            position = new CameraPosition(Projection.fromMercator((west + east) / 2.0, (north + south) / 2.0),
                    zoom, 0F, 0F);
        }
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)),
                position.tilt, position.bearing);
        redraw();
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), removed -> {
            markers.remove(removed);
            redraw();
        });
        // Title, draggable and flat are ignored: markers show no info window and cannot be tapped
        // or dragged.
        markers.put(marker, options);
        redraw();
        return marker;
    }

    public void addPolyline(PolylineOptions options) {
        // Returns nothing, unlike the library, which returns a Polyline; lines go only through
        // clear().
        polylines.add(new PolylineOptions().addAll(options.getPoints())
                .width(options.getWidth()).color(options.getColor()));
        redraw();
    }

    public void addPolygon(PolygonOptions options) {
        // Only points and fill colour are copied and no outline is drawn, while the library draws
        // a default stroke; no Polygon is returned.
        polygons.add(new PolygonOptions().addAll(options.getPoints())
                .fillColor(options.getFillColor()));
        redraw();
    }

    /** Removes all markers, polylines and polygons. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        redraw();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Calls back once, after what is queued on the main looper now (including the next draw). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onMapLoaded);
        }
    }

    /**
     * Hands over, on the main looper, a bitmap of the view's size with the background, the
     * polylines and the polygons (filled in their fill colour, no stroke, no antialiasing).
     */
    public void snapshot(SnapshotReadyCallback callback) {
        mainHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, viewWidth()), Math.max(1, viewHeight()),
                    Bitmap.Config.ARGB_8888);
            // Markers are left out here, while the library's snapshot shows them.
            drawMap(new Canvas(bitmap), false);
            callback.onSnapshotReady(bitmap);
        });
    }

    private int viewWidth() {
        return view == null ? 0 : view.getWidth();
    }

    private int viewHeight() {
        return view == null ? 0 : view.getHeight();
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    private void drawMap(Canvas canvas, boolean withMarkers) {
        canvas.drawColor(BACKGROUND);
        Projection projection = getProjection();
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path(projection, line.getPoints(), false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (PolygonOptions polygon : polygons) {
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path(projection, polygon.getPoints(), true), paint);
        }
        if (!withMarkers) {
            return;
        }
        for (MarkerOptions marker : markers.values()) {
            BitmapDescriptor icon = marker.getIcon();
            if (icon == null) {
                if (defaultMarker == null) {
                    defaultMarker = BitmapDescriptorFactory.defaultMarker(0F);
                }
                icon = defaultMarker;
            }
            Bitmap bitmap = icon.getBitmap();
            if (bitmap == null) {
                continue;
            }
            Point point = projection.toScreenLocation(marker.getPosition());
            canvas.drawBitmap(bitmap, point.x - marker.getAnchorU() * bitmap.getWidth(),
                    point.y - marker.getAnchorV() * bitmap.getHeight(), null);
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean closed) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (closed) {
            path.close();
        }
        return path;
    }

    /** Draws the map and turns a tap (down and up without moving) into onMapClick. */
    private final class MapView extends View {

        private final int touchSlop;
        private float downX;
        private float downY;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawMap(canvas, true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null
                    && Math.abs(event.getX() - downX) <= touchSlop
                    && Math.abs(event.getY() - downY) <= touchSlop) {
                clickListener.onMapClick(getProjection().fromScreenLocation(
                        new Point((int) event.getX(), (int) event.getY())));
            }
            return true;
        }
    }
}
