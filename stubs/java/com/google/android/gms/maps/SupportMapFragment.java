// Stand-in for Play services maps (com.google.android.gms:play-services-maps), whose renderer needs the Google Play
// services app, which isn't here. The fragment's view is its one map, and getMapAsync hands that map on once the view
// has been laid out, so that the map has its size.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    private GoogleMap map() {
        if (map == null) map = new GoogleMap(requireContext());
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return map().surface;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        map().afterLayout(() -> callback.onMapReady(map));
    }
}
