package com.zenlano.android.ui.maps;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.zenlano.core.Logger;
import com.zenlano.core.MapOptions;
import com.zenlano.interfaces.IAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for handling the setup of dialogs for selecting addresses, and determining
 * the desired action based on MapOptions. Still using an AlertDialog.
 */
class MapDialogHelper
{
	/**
	 * Tracks a two-step choice of endpoints for directions, driven by dialog button clicks on
	 * GoogleMapActivity.
	 */
	private static final String LOG_TAG = "MapDialogHelper";
	private MapOptions mapOption;
	private Marker startAddress = null;	// used for getting directions from a to b -- set when the second dialog is confirmed with OK
	private Marker endAddress = null;	// used for getting directions from a to b -- set by either button of the first dialog
	private TextView promptView = null;

	private Marker cachedItem = null;	// the most recently tapped marker, used when a dialog button is clicked
    private final String directionsFromHere;
    private final String directionsToHere;

    private final GoogleMapActivity mapActivity;

	MapDialogHelper(GoogleMapActivity mapActivity, MapOptions mapOption)
	{
		this.mapActivity = mapActivity;
		this.mapOption = mapOption;
		promptView = (TextView) mapActivity.findViewById(R.id.google_map_text_bar);
		// The prompt bar is only used for directions.
		if(!mapOption.equals(MapOptions.AllowDirections))
			promptView.setVisibility(View.GONE);
        directionsFromHere = mapActivity.getResources().getString(R.string.Directions_From_Here);
        directionsToHere = mapActivity.getResources().getString(R.string.Directions_To_Here);
	}

	/**
	 * Displays the appropriate dialog based on the selected option
	 */
	void handleMarkerTap(Marker marker)
	{
		switch(mapOption)
		{
			case AllowDirections:
				directionsTap(marker);
				break;
			case SelectAddress:
				throw new UnsupportedOperationException("SelectAddress not implemented.");
			default:
				defaultMarkerDialog(marker);
				break;
		}
	}

	/**
	 * Displays the default alert dialog for regular markers
	 * @param marker marker
	 */
	private void defaultMarkerDialog(Marker marker)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mapActivity, R.style.HCHBBaseAlertDialogTheme)
				.setTitle(marker.getTitle())
				.setMessage(marker.getSnippet());
		alert.show();
	}

	/**
	 * Handles the response from the appropriate dialog box based on the selected option
	 *
	 * @return false if this response should start the directions intent, otherwise true if it's part of a series
	 * of user-entered marker taps (selecting two for directions, etc.)
	 */
	boolean handleDialogResponse(int button)
	{
		switch(mapOption)
		{
			case AllowDirections:
				return directionsResponse(button);
			case SelectAddress:
				throw new UnsupportedOperationException("SelectAddress not implemented.");
			default:
				return true;
		}
	}

	/**
	 * Order matters: the start comes first, so two entries mean origin then destination.
	 */
	List<Marker> getAddresses()
	{
		List<Marker> addresses = new ArrayList<>(2);
		if(startAddress != null) addresses.add(startAddress);
		if(endAddress != null) addresses.add(endAddress);
		return addresses;
	}

	/**
	 * Resets the selection so the next tap starts a new destination choice.
	 */
	void clearAddresses()
	{
		startAddress = null;
		endAddress = null;
	}

	/**
	 * Shows the directions dialog for the tapped marker.
	 */
	private void directionsTap(Marker marker)
	{
		// Stored before the null check, so a tag-less tap still replaces the cached marker.
		cachedItem = marker; // allow accessing the current item in the onClick option method

		IAddress address = ((IAddress)marker.getTag());
		if(address == null){
			Logger.info(LOG_TAG, "Address marker.getTag() was null");
			return;
		}

		AlertDialog.Builder alertDirections = new AlertDialog.Builder(mapActivity, R.style.HCHBBaseAlertDialogTheme)
                .setMessage(address.getAddressString() + address.getPhone());
        // The state is decided only by endAddress: null means the first dialog, set means the
        // start is being picked.
        if(endAddress == null)
        { // no destination yet: offer directions from the current location or from another marker
            // The strings are format patterns filled with the literal word "address".
            alertDirections
                    .setTitle(String.format(Locale.US, directionsToHere, "address"))
                    .setNegativeButton(R.string.Directions_From_Another_Location, mapActivity)
                    .setPositiveButton(R.string.Directions_From_Current_Location, mapActivity);
        }
		else
		{ // otherwise this tap picks the starting address, so use it or cancel
			alertDirections
                    .setTitle(String.format(Locale.US, directionsFromHere, "address"))
                    .setPositiveButton(android.R.string.ok, mapActivity)
                    .setNegativeButton(android.R.string.cancel, mapActivity);
		}
		alertDirections.create().show();
	}

	/**
	 * Determines which way the user chose through the directions dialog based on the button clicked.
	 */
	private boolean directionsResponse(int button)
	{
		if(endAddress == null)
		{
			// just got the first Address
			if(button == DialogInterface.BUTTON_NEGATIVE)
			{	// negative is "use another location": wait for the user to tap the starting marker
				// Both buttons record the destination; only the positive one finishes at once.
				endAddress = cachedItem;
				promptView.setText(R.string.Directions_From_Prompt);
			}
			else if(button == DialogInterface.BUTTON_POSITIVE)
			{	// positive is the current location: directions go from here to the cached address
				endAddress = cachedItem;
				return false;	// start directions activity!
			}
		}
		else
		{
			// Cancel keeps the destination and waits for another marker tap as the start.
			if(button == DialogInterface.BUTTON_POSITIVE)
			{	// the end address is already set, so the cached marker is the start address
				startAddress = cachedItem;
				return false;	// start directions activity!
			}
		}
		// True means no directions yet; the activity stays open.
		return true;	// keep waiting for further marker taps
	}
}
