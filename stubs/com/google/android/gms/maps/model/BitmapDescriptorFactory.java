// Stand-in for Google Play services maps' BitmapDescriptorFactory: makes marker images.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public final class BitmapDescriptorFactory {

    public static final float HUE_AZURE = 210.0F;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    /** A 30 x 45 px pin (round head over a point at the bottom centre) in the given hue. */
    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap pin = Bitmap.createBitmap(30, 45, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[] {hue, 1F, 1F}));
        Path point = new Path();
        point.moveTo(3, 20);
        point.lineTo(27, 20);
        point.lineTo(15, 45);
        point.close();
        canvas.drawPath(point, paint);
        canvas.drawCircle(15, 15, 15, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(15, 15, 5, paint);
        return new BitmapDescriptor(pin);
    }
}
