// Stand-in for Google Maps' SupportMapFragment: an empty fragment that hands out a recording GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private boolean created;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    /**
     * Hands the map to the callback once the fragment is created, or at once if it already is.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            callback.onMapReady(getOrCreateMap());
        } else {
            pending.add(callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(getOrCreateMap());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty frame stands in for the map view that Google Maps' fragment puts here; nothing
        // is drawn.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        created = false;
        super.onDestroy();
    }

    private GoogleMap getOrCreateMap() {
        if (map == null) {
            map = new GoogleMap();
        }
        return map;
    }
}
