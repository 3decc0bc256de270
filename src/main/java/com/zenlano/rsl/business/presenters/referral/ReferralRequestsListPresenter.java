/*
 * Shows every referral request loaded from the database, each with its name, phone and the name of
 * its referral source. Two lists are kept index-aligned: _refReqs holds the requests and
 * _refSrcName holds the resolved source name for the request at the same index. Both lists are
 * built in the constructor and rebuilt whenever a ReferralRequestsPresenter child finishes. A
 * delete removes the same position from both lists. Each change to the lists is made between
 * stopAdapter and startAdapter on RR_LIST. A click opens the request for editing; a long click
 * offers add, edit or delete; the RR_ADD button adds a new request.
 */
package com.zenlano.rsl.business.presenters.referral;

import com.zenlano.business.ListHolder;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ReferralRequests;
import com.zenlano.rsl.db.lw.ReferralSources;
import com.zenlano.rsl.db.query.ReferralRequestsQuery;
import com.zenlano.rsl.db.query.ReferralSourcesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.List;

public class ReferralRequestsListPresenter extends RSLBasePresenter {

    /*************************************************************************************
     * Fields / Constants
     *************************************************************************************/
    public static final int RR_ADD = 101;
    public static final int RR_ITEM = 102;
    public static final int RR_LIST = 100;
    public static final int RR_NAME = 103;
    public static final int RR_PHONE = 104;
    public static final int RR_REFSRC = 105;
    private List<ReferralRequests> _refReqs;
    /**
     * Entry i is the display name of the referral source of request i, or an empty string when no
     * source was found.
     */
    private List<String> _refSrcName = new ArrayList<String>();

    /*************************************************************************************
     * Constructors
     *************************************************************************************/
    public ReferralRequestsListPresenter(RslState state) {
        super(state);
        // Loading must come first because setupReferralRequests iterates _refReqs.
        loadReferralRequests();
        setupReferralRequests();
    }

    /*************************************************************************************
     * Methods
     *************************************************************************************/
    /**
     * Load referral requests from database
     */
    private void loadReferralRequests() {
        // Retrieve all referral requests
        _refReqs = ReferralRequestsQuery.loadAll(_db);
    }

    /**
     * Runs one database lookup per request, by its group id and group type. A physician office
     * gives "last, first", for example "Doe, Jane"; any other type gives its name. A missing
     * source still adds an empty string, so the name list keeps one entry per request.
     */
    private void setupReferralRequests() {
        String refSrcName;
        ReferralSources refSrc;

        // Cleared first so that a reload replaces the names instead of appending to the old ones.
        _refSrcName.clear();
        for (ReferralRequests req : _refReqs) {
            refSrc = ReferralSourcesQuery.loadForIDAndRefType(_db, req.getgroupid(), req.getgrouptype());
            if (refSrc != null) {
                if (refSrc.getType() == ReferralSources.ReferralSourceType.PhysicianOffice)
                    refSrcName = String.format("%s, %s", refSrc.getlastname(), refSrc.getfirstname());
                else
                    refSrcName = refSrc.getname();
            }
            else
                refSrcName = "";

            _refSrcName.add(refSrcName);
        }
    }

    /*************************************************************************************
     * Interface overrides
     *************************************************************************************/
    @Override
    protected void onCreated(IBaseView view) {
        super.onCreated(view);

        // Refresh the list
        _view.refreshList(RR_LIST, 0);
    }

    @Override
    public int getListItemCount(int section) {
        return _refReqs.size();
    }

    @Override
    public Object getListItemData(int section, int position) {
        ListHolder holder = new ListHolder(RR_ITEM);
        ReferralRequests req = null;
        // A position past the end yields an empty holder with no text instead of throwing.
        if (_refReqs.size() > position)
            req = _refReqs.get(position);

        if (req != null) {
            // The name is formatted without emptiness checks, so a missing first name still leaves
            // the trailing ", ".
            holder.setText(RR_NAME, String.format("%s, %s", req.getlastname(), req.getfirstname()));
            holder.setText(RR_PHONE, req.getphone());
            // Relies on _refSrcName being aligned with _refReqs at the same position.
            holder.setText(RR_REFSRC, _refSrcName.get(position));
            holder.setSelectableInMultiSelectMode(true);
        }

        return holder;
    }

    /**
     * Passes the request along with its own group id and type to the edit presenter.
     */
    private void onEdit(int position) {
        // edit a referral request
        ReferralRequests request = _refReqs.get(position);

        // start Referral Request  view
        _view.startView(RslViewType.ReferralRequests, new ReferralRequestsPresenter(_rslstate, request, request.getgroupid(), request.getgrouptype()));
    }


    private void onAdd() {
        // start Referral Request  view
        _view.startView(RslViewType.ReferralRequests, new ReferralRequestsPresenter(_rslstate, null, -1, ' '));
    }

    private void onDelete(int position) {
        // delete this referral request
        ResourceString selectedAction = _view.showMessageBox("Are you sure you want to delete this referral request?",
                new ResourceString[] {ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL},
                IBaseView.IconType.QUESTION);

        // Any answer other than delete, including cancel, leaves both lists and the database
        // unchanged.
        if (selectedAction == ResourceString.ACTION_DELETE) {
            _view.stopAdapter(RR_LIST);

            // Set the state to deleted and update DB
            ReferralRequests request = _refReqs.get(position);
            // The request is marked DELETED and passed to saveLW, then dropped from the in-memory
            // list.
            request.setLWState(LWBase.LWStates.DELETED);
            ReferralRequestsQuery.saveLW(_db, request);

            _refReqs.remove(request);
            // Keep the referral source names aligned with the requests
            _refSrcName.remove(position);

            _view.startAdapter(RR_LIST);
        }
    }

    /**
     *  Shows the add / edit / delete menu for a referral request
     * @param position the integer value of the long click position
     * @return an index value of the selected menu item
     */
    protected int longClickMenu(int position) {
        // Menu item labels
        String[] selectedMenu = new String [] {ResourceString.ACTION_ADD.toString(),
                                               ResourceString.ACTION_EDIT.toString(),
                                               ResourceString.ACTION_DELETE.toString()};

        // The index order here (0 add, 1 edit, 2 delete) is what onListItemLongClick switches on.
        return _view.showContextMenu("Select an action", selectedMenu);
    }

    @Override
    public void onListItemClick(int section, int position, Object tag) {
        // edit a referral request
        onEdit(position);
    }

    @Override
    public void onListItemLongClick(int section, int position, Object tag, long id) {
        int selected = longClickMenu(position);

        // A result of -1 is ignored, so no action runs.
        if (selected != -1) {
            switch (selected) {
                case 0: // Add
                    onAdd();
                    break;

                case 1: // Edit
                    onEdit(position);
                    break;

                case 2: // Delete
                    onDelete(position);
                    break;

                default:
                    // Any other index is passed on to the base handler.
                    super.onListItemLongClick(section, position, tag, id);
                    break;
            }
        }
    }

    @Override
    public boolean onButtonPressed(int buttonID) {
        switch (buttonID) {
            case RR_ADD:
                // create a new referral request record for a facility
                onAdd();
                return true;
        }

        // Buttons other than RR_ADD are left to the base presenter.
        return super.onButtonPressed(buttonID);
    }

    @Override
    public void childFinished(IBasePresenter child) {
        if (child instanceof ReferralRequestsPresenter) {
            // Now refresh the view with new data
            // Need to stop the adapter before making changes
            _view.stopAdapter(RR_LIST);

            // Everything is reloaded from the database rather than patched, so adds and edits made
            // by the child both appear and the names are resolved again.
            loadReferralRequests();
            setupReferralRequests();

            // Restart the adapter
            _view.startAdapter(RR_LIST);
        }
        // The base handler always runs, whatever kind of child finished.
        super.childFinished(child);
    }
}
