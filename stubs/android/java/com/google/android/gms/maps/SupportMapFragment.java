/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 */
package com.google.android.gms.maps;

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
 * A fragment showing a GoogleMap. The map is handed to the getMapAsync callbacks on the main
 * thread once the fragment's view exists, never during the getMapAsync call itself.
 */
public class SupportMapFragment extends Fragment
{
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> _waiting = new ArrayList<>();
    private GoogleMap _map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _map = new GoogleMap(inflater.getContext());
        return _map.getView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    @Override
    public void onDestroyView()
    {
        _map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        _waiting.add(callback);
        if (_map != null)
            deliverMap();
    }

    private void deliverMap()
    {
        _mainHandler.post(() -> {
            final GoogleMap map = _map;
            if (map == null)
                return;
            final List<OnMapReadyCallback> callbacks = new ArrayList<>(_waiting);
            _waiting.clear();
            for (OnMapReadyCallback callback : callbacks)
                callback.onMapReady(map);
        });
    }
}
