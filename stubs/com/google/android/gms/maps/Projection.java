// Stand-in for Google Play services maps' Projection: converts between screen points and LatLng.
// Web Mercator with 256 px tiles: the world is 256 * 2^zoom px wide, the camera target sits at the
// centre of the view. Tilt and bearing are not taken into account.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        this.centreX = mercatorX(camera.target.longitude) * worldSize;
        this.centreY = mercatorY(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        double x = mercatorX(location.longitude) * worldSize - centreX + width / 2.0;
        double y = mercatorY(location.latitude) * worldSize - centreY + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromMercator((point.x - width / 2.0 + centreX) / worldSize,
                (point.y - height / 2.0 + centreY) / worldSize);
    }

    /** West edge 0, east edge 1. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** North edge (85.05 degrees) 0, south edge 1. */
    static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static LatLng fromMercator(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }
}
