/*
 * Lists the referral sources handed to the constructor. Each row shows a name, three description
 * lines and a pushpin that appears while the source still needs a GPS reading. Clicking a row
 * offers a one-action menu that opens a GeocodeCapturePresenter child view to capture a reading.
 * When that child finishes with a successful reading, the matching source is removed from the list
 * and the list view is repopulated. The list passed in is stored as is, not copied, so those
 * removals also change the caller's list.
 */
package com.zenlano.rsl.business.presenters.referral;

import com.zenlano.business.ListHolder;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.GeocodeCapturePresenter;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.GPSNeededBasePresenter;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;

public class GPSNeededReferralSourcesPresenter extends GPSNeededBasePresenter
{

    /*************************************************************************************
     * Constants / Fields
     *************************************************************************************/
    public static final int GPS_RS_ITEM_TITLE = 22;
    public static final int GPS_RS_ITEM_DESC = 23;
    public static final int GPS_RS_ITEM_DESC2 = 24;
    public static final int GPS_RS_ITEM_DESC3 = 25;
    public static final int GPS_RS_TITLE = 50;
    public static final int GPS_RS_ITEM_PUSHPIN = 28;

    private ArrayList<ReferralSourceSummary> _referralSources = null;

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);

        _view.setText(GPS_RS_TITLE, ResourceString.GPS_Needed_Referrals_Title.toString());
    }

    @Override
    public int getListItemCount(int section)
    {
        return _referralSources.size();
    }

    @Override
    public Object getListItemData(int section, int position)
    {
        ListHolder holder = new ListHolder(GPS_LIST_ITEM_VIEW);

        // Do the data binding
        ReferralSourceSummary rss = _referralSources.get(position);
        // Facility group rows show only the last name. Other rows build "Last, First" from
        // whichever parts are non-empty: last "Smith" with first "Ann" gives "Smith, Ann", only
        // "Ann" gives "Ann", and neither gives an empty title.
        if (ReferralSourcesPresenter.isFacilityGroupType(rss))
        {
            holder.setText(GPS_RS_ITEM_TITLE, rss.getlastName());
        }
        else
        {
            StringBuilder title = new StringBuilder();
            if (!Utilities.isNullOrEmpty(rss.getlastName()))
            {
                title.append(rss.getlastName());
            }
            if (!Utilities.isNullOrEmpty(rss.getFirstName()))
            {
                // The separator is added only when a last name was appended first, so a first name
                // alone gets no leading comma.
                if (title.length() != 0)
                    title.append(", ");
                title.append(rss.getFirstName());
            }
            holder.setText(GPS_RS_ITEM_TITLE, title.length() == 0 ? "" : title.toString());
        }
        holder.setText(GPS_RS_ITEM_DESC, rss.getdesc1());
        holder.setText(GPS_RS_ITEM_DESC2, rss.getdesc2());
        holder.setText(GPS_RS_ITEM_DESC3, rss.getdesc3());
        // The pushpin is shown only while needsGPSReading against _db returns true; otherwise it
        // is GONE and takes no space in the row.
        holder.setVisibility(GPS_RS_ITEM_PUSHPIN, rss.needsGPSReading(_db) ? IBaseView.VisibilityType.VISIBLE : IBaseView.VisibilityType.GONE);

        return holder;
    }

    @Override
    public void onListItemClick(int section, int position, Object item)
    {

        // Guards against a position that no longer exists, for example after entries were removed
        // when a reading finished.
        if (position < 0 || position >= _referralSources.size())
        {
            return;
        }

        ReferralSourceSummary row = _referralSources.get(position);
        ResourceString selected = itemClickMenu(row);
        // A null result means no menu action was chosen, so nothing happens.
        if (selected == null)
        {
            return;
        }
        switch (selected)
        {
            case GPS_GetReading:
                getGPSReading(row);
                break;
        }

    }

    /**
     * Builds a menu with the single GPS_GetReading entry and returns whichever entry the view
     * reports as selected, or null.
     */
    private ResourceString itemClickMenu(ReferralSourceSummary rss)
    {
        ArrayList<ResourceString> rsl = new ArrayList<ResourceString>();
        rsl.add(ResourceString.GPS_GetReading);
        ResourceString[] items = rsl.toArray(new ResourceString[rsl.size()]);
        return  _view.showContextMenu("Select an Action", items);

    }

    private void getGPSReading(ReferralSourceSummary rss)
    {
        GeocodeCapturePresenter eCapture = new GeocodeCapturePresenter(rss, _db);
        // If checkGPS on the view returns false, the capture view is not started.
        if (!eCapture.checkGPS(_view))
        {
            return;
        }
        _view.startView(RslViewType.GeocodeCapture, eCapture);
    }

    /**
     * Only the first source whose id equals the captured id is removed; Integer equals compares by
     * value. The list is repopulated for any finished capture child, successful or not, and the
     * base handler always runs.
     */
    public void childFinished(IBasePresenter child)
    {
        if (child instanceof GeocodeCapturePresenter)
        {
            GeocodeCapturePresenter eCapture = (GeocodeCapturePresenter) child;

            if (eCapture.gpsReadingSuccessful())
            {
                Integer refsrcID = eCapture.getReferralSourceSummaryID();
                for (int i = 0; i < _referralSources.size(); i++)
                {
                    if (_referralSources.get(i).getid().equals(refsrcID))
                    {
                        _referralSources.remove(i);
                        break;
                    }
                }                                                         
            }

            super.populateListView();
        }
        super.childFinished(child);

    }

    public GPSNeededReferralSourcesPresenter(RslState rslstate, ArrayList<ReferralSourceSummary> rs)
    {
        super(rslstate);

        _referralSources = rs;
        // A null list is replaced by an empty one so that getListItemCount and the click bounds
        // check never dereference null.
        if (_referralSources == null)
            _referralSources = new ArrayList<ReferralSourceSummary>();
    }

}
