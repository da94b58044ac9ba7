// Stand-in for Google Play services' SupportMapFragment (the maps renderer is not available here): a
// fragment with a plain, opaque view that takes touches, as a map's surface does, and hands out its
// GoogleMap once the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A map in a fragment.
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMapOptions options;
    private GoogleMap map;
    private boolean ready;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    /**
     * The map is ready once this view is attached (and, in the normal run, laid out).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(options);
        }
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        view.setClickable(true);
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                map.setSize(right - left, bottom - top, v.getResources().getDisplayMetrics().density));
        view.post(this::deliverMap);
        return view;
    }

    /**
     * Calls back with the map on the main thread when it is ready; at once (posted) if it is.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the library, which throws when getMapAsync is called off the main thread, this
        // stub accepts a call from any thread.
        callbacks.add(callback);
        if (ready) {
            new Handler(Looper.getMainLooper()).post(this::deliverMap);
        }
    }

    private void deliverMap() {
        boolean loaded = !ready;
        ready = true;
        while (!callbacks.isEmpty()) {
            callbacks.remove(0).onMapReady(map);
        }
        if (loaded) {
            // A loaded map reports its first camera.
            map.reportCamera();
        }
    }
}
