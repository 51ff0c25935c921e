// Stand-in written for this project for the Google Maps SupportMapFragment; it draws
// no map, its view is a scrollable list with one text line per marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private LinearLayout markerList;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Unlike Google Maps, which draws a map, the view is a scroll list with one text line per
        // marker: the title, then " - " and the snippet when one is set.
        ScrollView scrollView = new ScrollView(context);
        markerList = new LinearLayout(context);
        markerList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(markerList, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (Marker marker : getMap().markers()) {
            addLine(marker);
        }
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            deliver(callback);
        }
    }

    @Override
    public void onDestroyView() {
        markerList = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            deliver(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    void markerAdded(final Marker marker) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (markerList != null) {
                addLine(marker);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (markerList != null) {
                        addLine(marker);
                    }
                }
            });
        }
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    private void deliver(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }

    private void addLine(final Marker marker) {
        TextView line = new TextView(markerList.getContext());
        String title = marker.getTitle();
        String snippet = marker.getSnippet();
        line.setText(snippet == null ? title : title + " - " + snippet);
        int pad = (int) (8 * line.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        // Tapping a line fires the map's info window listener at once, whereas Google Maps first
        // needs the marker tapped to show its info window.
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMap().infoWindowClicked(marker);
            }
        });
        markerList.addView(line, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
