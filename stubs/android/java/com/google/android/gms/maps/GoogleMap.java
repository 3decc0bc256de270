/*
 * STAND-IN for the Google Maps Android API class of the same name, which is not served from a
 * public repository. Written for this app from its own callers; only the members they use.
 *
 * There are no map tiles here: the "map" is a list of its markers, each row showing the marker's
 * title and position as a dot of the marker's colour. Tapping a row is tapping the marker;
 * tapping the row of the marker whose info window is open is tapping its info window.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

public final class GoogleMap implements Marker.Owner
{
    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener
    {
        /**
         * @return true if the tap was handled; otherwise the marker's info window opens
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }

    private static final int INFO_WINDOW_BACKGROUND = 0xFFFFF8D0;
    private static final float DOT_SIZE_DP = 12f;
    private static final float PADDING_DP = 8f;

    private final Context _context;
    private final float _density;
    private final ScrollView _view;
    private final LinearLayout _rowList;
    private final TextView _areaText;
    private final Map<Marker,TextView> _rows = new IdentityHashMap<>();

    private Marker _infoWindowMarker;
    private LatLngBounds _shownArea;
    private boolean _loaded;
    // Layers a real map would draw; this list of places has nothing to draw for them
    private boolean _myLocationEnabled;
    private boolean _trafficEnabled;
    private boolean _buildingsEnabled;
    private OnMapLoadedCallback _loadedCallback;
    private OnMarkerClickListener _markerClickListener;
    private OnInfoWindowClickListener _infoWindowClickListener;

    GoogleMap(Context context)
    {
        _context = context;
        _density = context.getResources().getDisplayMetrics().density;
        final int padding = (int) (PADDING_DP * _density);

        _rowList = new LinearLayout(context);
        _rowList.setOrientation(LinearLayout.VERTICAL);
        _rowList.setPadding(padding, padding, padding, padding);

        _areaText = new TextView(context);
        _areaText.setPadding(0, 0, 0, padding);
        _rowList.addView(_areaText);

        _view = new ScrollView(context);
        _view.setBackgroundColor(Color.WHITE);
        _view.addView(_rowList);
        showArea();

        // Loaded once the view is on screen
        _view.post(() -> {
            _loaded = true;
            if (_loadedCallback != null)
                _loadedCallback.onMapLoaded();
        });
    }

    View getView()
    {
        return _view;
    }

    public Marker addMarker(MarkerOptions options)
    {
        final Marker marker = new Marker(this, options);
        final TextView row = new TextView(_context);
        final int padding = (int) (PADDING_DP * _density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setOnClickListener(v -> onMarkerTapped(marker));
        _rows.put(marker, row);
        _rowList.addView(row);
        showMarker(marker);
        showArea();
        return marker;
    }

    public void setMyLocationEnabled(boolean enabled)
    {
        _myLocationEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled)
    {
        _trafficEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled)
    {
        _buildingsEnabled = enabled;
    }

    /**
     * Shows the update's area; the callback is told when the duration is over.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
    {
        _shownArea = update.bounds;
        showArea();
        _view.smoothScrollTo(0, 0);
        if (callback != null)
            _view.postDelayed(callback::onFinish, durationMs);
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        _loadedCallback = callback;
        if (_loaded && callback != null)
            _view.post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        _markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        _infoWindowClickListener = listener;
    }

    @Override
    public void onMarkerChanged(Marker marker)
    {
        showMarker(marker);
    }

    @Override
    public void onShowInfoWindow(Marker marker)
    {
        final Marker previous = _infoWindowMarker;
        _infoWindowMarker = marker;
        if (previous != null && previous != marker)
            showMarker(previous);
        showMarker(marker);
    }

    private void onMarkerTapped(Marker marker)
    {
        if (marker == _infoWindowMarker)
        {
            if (_infoWindowClickListener != null)
                _infoWindowClickListener.onInfoWindowClick(marker);
            return;
        }
        if (_markerClickListener == null || !_markerClickListener.onMarkerClick(marker))
            marker.showInfoWindow();
    }

    private void showMarker(Marker marker)
    {
        final TextView row = _rows.get(marker);
        if (row == null)
            return;

        final StringBuilder text = new StringBuilder();
        text.append(marker.getTitle() != null ? marker.getTitle() : "");
        text.append(String.format(Locale.US, "\n%.5f, %.5f", marker.getPosition().latitude, marker.getPosition().longitude));
        final boolean infoWindowOpen = marker == _infoWindowMarker;
        if (infoWindowOpen && marker.getSnippet() != null && marker.getSnippet().length() > 0)
            text.append('\n').append(marker.getSnippet());
        row.setText(text);
        row.setBackgroundColor(infoWindowOpen ? INFO_WINDOW_BACKGROUND : Color.TRANSPARENT);

        final GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.HSVToColor(new float[] { marker.getIconHue(), 1f, 1f }));
        final int size = (int) (DOT_SIZE_DP * _density);
        dot.setSize(size, size);
        row.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
    }

    private void showArea()
    {
        final StringBuilder text = new StringBuilder();
        text.append(_rows.size()).append(_rows.size() == 1 ? " place" : " places");
        if (_shownArea != null)
        {
            text.append(String.format(Locale.US, " in %.5f, %.5f to %.5f, %.5f",
                    _shownArea.southwest.latitude, _shownArea.southwest.longitude,
                    _shownArea.northeast.latitude, _shownArea.northeast.longitude));
        }
        _areaText.setText(text);
    }
}
