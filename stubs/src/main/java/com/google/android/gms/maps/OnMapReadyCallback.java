// Stand-in written for this project for the Google Maps OnMapReadyCallback
// (the map it hands over draws no map).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
