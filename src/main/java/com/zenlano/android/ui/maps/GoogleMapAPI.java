package com.zenlano.android.ui.maps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlano.core.Address;
import com.zenlano.core.MapOptions;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IAddress;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IMapAPI;

import java.util.ArrayList;

/**
 * Opens addresses in an external maps app, or in GoogleMapActivity for several markers; the
 * activity's result comes back through onMapActivityResult.
 */
public class GoogleMapAPI implements IMapAPI
{
    private final Context context;
    private IAddress address = null;
    private AppCompatActivity activity = null;
    private MapOptions mapOption = MapOptions.None;
    private static final int MAPS_REQUEST = 1004;

    public GoogleMapAPI(Context context)
    {
        this.context = context;
    }

    public boolean showLocation(String street, String city, String state, String zip)
    {
        return showLocation(getAddress(street, city, state, zip));
    }

    @Override
    public boolean showLocation(IAddress addr)
    {
        // The URL builders below read this field, so it must be set before the URL is built.
        this.address = addr;
        return startMapApplicationActivity(Uri.parse(getMapsShowLocationURL()));
    }

    public boolean showNavigation(String street, String city, String state, String zip)
    {
        return showNavigation(getAddress(street, city, state, zip));
    }

    @Override
    public boolean showNavigation(IAddress addr)
    {
        this.address = addr;
        return startMapApplicationActivity(Uri.parse(getDirectionsCurrentLocationURL()));
    }

    @Override
    public boolean showNavigation(IAddress addr1, IAddress addr2)
    {
        // Unlike the single-address overloads, this leaves the stored address unchanged.
        return startMapApplicationActivity(Uri.parse(getDirectionsAtoBURL(addr1, addr2)));
    }

    /**
     * Shows addresses, and a marker. If given a list of multiple addresses it will allow the user
     * to select directions to the selected address.
     * @param addresses addresses
     * @param option Option
     * @param baseView BaseView
     */
    @Override
    public void showLocations(ArrayList<IAddress> addresses, int option, IBaseView baseView)
    {
        // An activity already set through setActivity wins; otherwise baseView must be an
        // AppCompatActivity or this cast throws.
        if (activity == null) activity = (AppCompatActivity) baseView;
        // Stored so onMapActivityResult knows how to treat the returned addresses.
        mapOption = MapOptions.findByCode(option);
        // Registered before launching so the result of MAPS_REQUEST is delivered back here.
        baseView.setMapListener(this);      // listen for the activity result
        Intent intent = new Intent(context, GoogleMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("addresses", addresses);
        intent.putExtra("option", option);
        activity.startActivityForResult(intent, MAPS_REQUEST);
    }

    @Override
    public void setActivity(Object activity)
    {
        if (activity instanceof AppCompatActivity) this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onMapActivityResult(ArrayList<IAddress> result)
    {
        switch (mapOption)
        {
            case None:
                break;
            case AllowDirections:
                // One address means directions from the current location; two mean directions from
                // the first to the second. Any other count does nothing.
                if (result.size() == 1) showNavigation(result.get(0));
                else if (result.size() == 2) showNavigation(result.get(0), result.get(1));
                break;
            case SelectAddress:
                throw new UnsupportedOperationException("SelectAddress not implemented.");
        }
    }

    private boolean startMapApplicationActivity(Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the start may come from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The maps app is targeted directly when installed; otherwise any handler for the URI may
        // take it.
        if (isAppInstalled("com.google.android.apps.maps"))
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Returns false instead of throwing when nothing can handle the URI.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(intent);
            return true;
        }
        else
            return false;
    }

    /**
     * Checks if an app is installed.
     * @param uriPackage name of the package
     * @return true if the package is installed
     */
    private boolean isAppInstalled(String uriPackage)
    {
        PackageManager pm = context.getPackageManager();
        try
        {
            pm.getPackageInfo(uriPackage, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Appends the address to the URL: latitude and longitude if mappable,
     * otherwise street, city, state and zip.
     *
     * @param builder   builder holding the URL so far
     * @param addr      address to pull values from
     */
    private static StringBuilder addAddressToURL(StringBuilder builder, IAddress addr)
    {
        // Coordinates come out as "lat,long"; otherwise only non-empty parts are encoded and joined, e.g.
        // street "1 Main", city "Austin", zip "78701" gives "1%20Main,Austin,78701".
        if (addr.isMappable())
        { // we have the lat and long, which is better than anything
            builder.append(addr.getLatitude());
            builder.append(",");
            builder.append(addr.getLongitude());
        }
        else {
            builder.append(Utilities.isNullOrEmpty(addr.getStreet())?"":Uri.encode(addr.getStreet())+",");
            builder.append(Utilities.isNullOrEmpty(addr.getCity())?"":Uri.encode(addr.getCity())+",");
            builder.append(Utilities.isNullOrEmpty(addr.getState())?"":Uri.encode(addr.getState())+",");
            // Zip gets no trailing comma, but if zip is empty the last present part keeps one,
            // e.g. "1%20Main,Austin,".
            builder.append(Utilities.isNullOrEmpty(addr.getZip())?"":Uri.encode(addr.getZip()));
        }
        return builder;
    }

    private static IAddress getAddress(String street, String city, String state, String zip)
    {
        return new Address(null, street, null, city, state, zip);
    }

    /**
     * Builds a geo URL showing the current address on a map.
     *
     * @return URL
     */
    private String getMapsShowLocationURL()
    {
        // The 0,0 centre is overridden by the q= search.
        return addAddressToURL(new StringBuilder("geo:0,0?q="), address).toString();
    }

    //
    //  get directions from current location to defined location
    //
    private String getDirectionsCurrentLocationURL()
    {
        return
                "https://maps.google.com/maps/?daddr=" +

                addAddressToURL(new StringBuilder(), address).toString();
    }

    //
    //  get directions from A to B
    //
    private static String getDirectionsAtoBURL(IAddress addrFrom, IAddress addrTo)
    {
        return
                "https://maps.google.com/maps?saddr=" +
                addAddressToURL(new StringBuilder(), addrFrom).append("&daddr=") +
                addAddressToURL(new StringBuilder(), addrTo).toString();
    }
}
