package com.zenlano.android.ui.maps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenlano.core.MapOptions;
import com.zenlano.interfaces.IAddress;
import com.zenlano.interfaces.IApplication;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the passed addresses as markers and, depending on the option, opens directions in the maps
 * app.
 */
public class GoogleMapActivity extends AppCompatActivity implements DialogInterface.OnClickListener, OnMapReadyCallback
{
	private static final int ANIMATION_DURATION = 500;
	private static final int BORDER_PADDING = 200;
	private MapDialogHelper dialogHelper;
    private ArrayList<Marker> markerList;

    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map_view);
		// The map is filled in onMapReady, so dialogHelper and markerList must be created before
		// that call can arrive.
		mapFragment.getMapAsync(this);	// Note: this will execute onMapReady() down below

		MapOptions mapOption = MapOptions.findByCode(getIntent().getIntExtra("option",0));
		// MapDialogHelper looks up a view in this layout, so it must come after setContentView.
		dialogHelper = new MapDialogHelper(this, mapOption);
        markerList = new ArrayList<>();
	}

	/**
	 * Items that are not IAddress are dropped silently.
	 */
	private static List<IAddress> parseAddresses(List<?> addressObjects)
	{
		List<IAddress> addresses = new ArrayList<>();
		for(Object item : addressObjects)
		{
			if(item instanceof IAddress)
				addresses.add(((IAddress)item));
		}
		return addresses;
	}

    /**
	 * Listens to the Map dialog that asks to select an option for directions
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int button)
	{
		// the dialogHelper returns false once the directions intent should be started,
		// otherwise we have to wait for the user to click another marker.
		if(!dialogHelper.handleDialogResponse(button))
        {
            List<Marker> addressList = dialogHelper.getAddresses();
            String urlString;
            // One selected marker: destination only, the maps app starts from the current
            // location.
            if(addressList.size() == 1){
                // Locale.US keeps a decimal point in the coordinates; other locales could write a
                // comma and break the URL.
                urlString = String.format(Locale.US, "https://www.google.com/maps/dir/?api=1&destination=%f,%f" ,
                        addressList.get(0).getPosition().latitude, addressList.get(0).getPosition().longitude);
            }
            else if (addressList.size() == 2){
                urlString = String.format(Locale.US, "https://www.google.com/maps/dir/?api=1&origin=%f,%f&destination=%f,%f" ,
                        addressList.get(0).getPosition().latitude, addressList.get(0).getPosition().longitude,
                        addressList.get(1).getPosition().latitude, addressList.get(1).getPosition().longitude);
            }
            else {
                // No selection still opens the maps app, just without a route.
                urlString = "https://www.google.com/maps/dir/?api=1";
            }
            Uri gmmIntentUri = Uri.parse(urlString);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // If the maps app is not installed, startActivity will throw because no activity can
            // handle the intent.
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
            // Finishing returns the user to the caller once the maps app is opened.
            this.finish();
        }
	}

	@Override
	public void onBackPressed()
	{
		setResult(Activity.RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

    /**
     * Determines coordinates of an address.
     */
    private LatLng getCoordinatesOfAddress(IAddress address)
    {
        if (address.isMappable()) // Are we dealing with lat and long?
        {
            return new LatLng(address.getLatitude(), address.getLongitude());
        }
        else // We have a string address... need to convert it to lat and long
        {
            Geocoder geocoder = new Geocoder(getApplicationContext());
            List<Address> addrList;

            try {
                // Geocoding does network or disk I/O on the calling thread here; a failure is
                // treated as no result.
                addrList = geocoder.getFromLocationName(address.getSearchString(), 1);
            } catch (IOException e) {
                addrList = new ArrayList<>(0);
            }
            if(addrList != null && !addrList.isEmpty()) // only draw if we found coordinates to draw on
            {
                Address found = addrList.get(0);
                return new LatLng(found.getLatitude(), found.getLongitude());
            }
        }
        // Callers must skip null, meaning the address could not be placed on the map.
        return null; // No coordinates found for this address.
    }

	@Override
	public void onMapReady(GoogleMap gMap)
	{
		Serializable addresses = getIntent().getSerializableExtra("addresses");
		List<IAddress> addressList = new ArrayList<>(0);
		if(addresses instanceof List<?>)
		{
			addressList = parseAddresses((List)addresses);
		}
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		// Geocoding a text address does network I/O, so the coordinates are looked up on the
		// business thread and the markers are placed back on the main thread.
		final List<IAddress> places = addressList;
		((IApplication) getApplicationContext()).postBusiness(() -> {
			final List<LatLng> coordinates = new ArrayList<>();
			for(IAddress address : places)
				coordinates.add(getCoordinatesOfAddress(address));
			runOnUiThread(() -> {
				for(int i = 0; i < places.size(); i++)
				{
                    IAddress address = places.get(i);
                    LatLng latLng = coordinates.get(i);
                    if(latLng != null){     // only draw if we got coordinates to draw on
                        Marker currentMarker = gMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(address.getName())
                                .snippet(address.getPhone()));
                        // MapDialogHelper reads this tag back as the IAddress; without it the directions
                        // dialog is skipped.
                        currentMarker.setTag(address);  // attach the address to the marker so we can show the address if Get Directions is tapped
                        markerList.add(currentMarker);

                        boundsBuilder.include(latLng);
                    }
				}

				// Without either location permission only the my-location layer is left off.
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
						ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					gMap.setMyLocationEnabled(true);
				}
				gMap.setTrafficEnabled(true);
				gMap.setBuildingsEnabled(true);


                // Checks the markers, so the bounds builder always holds at least one point.
                if(!markerList.isEmpty())
                {    // animate to contain all the markers with a slight border
                    final GoogleMap map = gMap;
                	final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), BORDER_PADDING);
                	// Bounds-based camera updates need the map laid out, so the animation waits for the
                	// load callback.
                	GoogleMap.OnMapLoadedCallback callback = () -> {
                                map.animateCamera(cu, ANIMATION_DURATION, null);
                            };
                    gMap.setOnMapLoadedCallback(callback);

                }

                // Resets every marker to the default colour so only the tapped one is green; returning
                // true replaces the default click handling.
                gMap.setOnMarkerClickListener(marker -> {
                    for(Marker m : markerList){
                        m.setIcon(BitmapDescriptorFactory.defaultMarker());
                    }
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)); // Change selected marker to a dif color
                    marker.showInfoWindow();
                    return true;
                });

                // Alerts the dialogHelper class about info window clicks.
                gMap.setOnInfoWindowClickListener(marker -> dialogHelper.handleMarkerTap(marker));
			});
		});
    }
}
