// Stand-in written for this project for the Google Maps BitmapDescriptor
// (only remembers a marker hue; draws no map).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
