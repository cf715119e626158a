// Stand-in for the Google Maps Android API (not served here): converts a LatLng to a screen point with the Web
// Mercator projection around the in-memory camera (the map itself draws nothing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    /** World width at zoom 0, in dp. */
    static final double TILE_SIZE = 256.0;

    private final LatLng target;
    private final float zoom;
    private final float density;
    private final int width;
    private final int height;
    private final int paddingLeft;
    private final int paddingTop;
    private final int paddingRight;
    private final int paddingBottom;

    Projection(LatLng target, float zoom, float density, int width, int height,
               int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.target = target;
        this.zoom = zoom;
        this.density = density;
        this.width = width;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = TILE_SIZE * density * Math.pow(2.0, zoom);
        double dx = mercatorX(location.longitude) - mercatorX(target.longitude);
        // Take the shorter way round the world.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = mercatorY(location.latitude) - mercatorY(target.latitude);
        double centerX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        double centerY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
        return new Point((int) Math.round(centerX + dx * worldSize), (int) Math.round(centerY + dy * worldSize));
    }

    /** 0 at longitude -180, 1 at +180. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** 0 at the top (about 85.05 N), 1 at the bottom (about 85.05 S). */
    static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }
}
