// Stand-in for the Google Maps Android API (not served here): a latitude/longitude rectangle; the Builder computes the smallest one holding every included point
// (crossing the 180th meridian when that is narrower).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private boolean empty = true;
        private double south;
        private double north;
        private double west;
        private double east;

        public Builder include(LatLng point) {
            if (empty) {
                empty = false;
                south = north = point.latitude;
                west = east = point.longitude;
                return this;
            }
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double lng = point.longitude;
            if (!containsLongitude(lng)) {
                // Grow towards whichever side needs the shorter stretch.
                double eastward = ((lng - east) % 360.0 + 360.0) % 360.0;
                double westward = ((west - lng) % 360.0 + 360.0) % 360.0;
                if (eastward < westward) {
                    east = lng;
                } else {
                    west = lng;
                }
            }
            return this;
        }

        private boolean containsLongitude(double lng) {
            if (west <= east) {
                return west <= lng && lng <= east;
            }
            // The range crosses the 180th meridian.
            return west <= lng || lng <= east;
        }

        public LatLngBounds build() {
            if (empty) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
