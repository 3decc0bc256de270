/*
 * Builds a two-level expandable list of alerts, with categories as groups and alert types as
 * children, each marked read or unread and showing an unread count. The constructor loads alerts,
 * categories and types, then groups the alerts by category and, inside each category group, by
 * type. The adapter callbacks read only from _alertCategoryGroups by position. A child click marks
 * that type's alerts read and opens a report presenter that shares the same alert list. Long
 * clicks offer expand, collapse, view-all and clear options. Clearing removes alerts from the
 * groups and from _alerts before deleting them through the helper, then restarts the adapter.
 */
package com.zenlano.rsl.business.presenters.alerts;

import com.zenlano.business.ListHolder;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IBaseView.TextStyle;
import com.zenlano.interfaces.IBaseView.VisibilityType;
import com.zenlano.rsl.business.AlertCategoryGroup;
import com.zenlano.rsl.business.AlertTypeGroup;
import com.zenlano.rsl.business.AlertsHelper;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.reports.AlertsReportPresenter;
import com.zenlano.rsl.db.lw.AlertCategories;
import com.zenlano.rsl.db.lw.AlertTypes;
import com.zenlano.rsl.db.lw.MobileAlerts;
import com.zenlano.rsl.db.query.AlertCategoriesQuery;
import com.zenlano.rsl.db.query.AlertTypesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertsSelectionPresenter extends RSLBasePresenter 
{
    /**
     * These two IDs are passed to the view: the list ID goes to every adapter, expand and collapse
     * call, and the empty ID names the element that checkIfListIsEmpty shows or hides.
     */
    public static final int ALERTSSELECTION_LISTVIEW = 1;
    public static final int ALERTSSELECTION_EMPTY = 2;
    
    /**
     * These IDs name the group row layout and the image, count and name elements that the group
     * form of getListItemData fills in.
     */
    public static final int ALERTSSELECTION_GROUP_ROW = 10;
    public static final int ALERTSSELECTION_GROUP_IMAGE = 11;
    public static final int ALERTSSELECTION_GROUP_COUNT = 12;
    public static final int ALERTSSELECTION_GROUP_NAME = 13;
    
    /**
     * These IDs name the child row layout and its image, count and name elements, filled in by the
     * child form of getListItemData.
     */
    public static final int ALERTSSELECTION_CHILD_ROW = 30;
    public static final int ALERTSSELECTION_CHILD_IMAGE = 31;
    public static final int ALERTSSELECTION_CHILD_COUNT = 32;
    public static final int ALERTSSELECTION_CHILD_NAME = 33;

    /**
     * This is the single working list of alerts. The same list object is handed to the helper's
     * mark-read calls and to AlertsReportPresenter, so removals made here are seen wherever that
     * list is used.
     */
    private List<MobileAlerts> _alerts;
    /**
     * This holds one entry per distinct category ID, in the order each ID first appears in
     * _alerts. Adapter group positions index straight into this list, so any change to it must be
     * followed by refreshList.
     */
    private List<AlertCategoryGroup> _alertCategoryGroups;
    private List<AlertCategories> _alertCategories;
    private List<AlertTypes> _alertTypes;
    private AlertsHelper _alertsHelper;
    
    public AlertsSelectionPresenter(RslState rslstate)
    {
        super(rslstate);
        
        _alerts = new ArrayList<MobileAlerts>();
        _alertCategoryGroups = new ArrayList<AlertCategoryGroup>();
        _alertCategories = new ArrayList<AlertCategories>();
        _alertTypes = new ArrayList<AlertTypes>();
        // The helper must exist before initializeAlerts runs, because loading alerts and computing
        // read flags both go through it. _db and _rslstate are available here only because
        // super(rslstate) runs first.
        _alertsHelper = new AlertsHelper(_db, _rslstate);
        
        initializeAlerts();
    }

    /**
     * The order of these calls matters. Grouping looks up each alert's category and type in the
     * loaded lists, so all three loads must finish before setupAlertItems runs.
     */
    private void initializeAlerts()
    {
        loadAlerts();
        loadAlertCategories();
        loadAlertTypes();
        setupAlertItems();
    }
    
    private void loadAlerts()
    {        
        // This replaces the empty list created in the constructor with the helper's result.
        _alerts = _alertsHelper.getAllAlerts();
    }
    private void loadAlertCategories()
    {
        _alertCategories = AlertCategoriesQuery.loadAll(_db);
    }
    
    private void loadAlertTypes()
    {
        _alertTypes = AlertTypesQuery.loadAll(_db);
    }
    
    private void setupAlertItems()
    {
        // Category groups must be built first, because setupAlertTypeGroups attaches type groups
        // only to category groups that already exist.
        setupAlertCategoryGroups();
        setupAlertTypeGroups();
    }
    
    private void setupAlertCategoryGroups()
    {
        // The list is cleared so that a rebuild from childFinished does not add a second group for
        // each category.
        _alertCategoryGroups.clear();
        
        for(MobileAlerts alert : _alerts)
        {
            // An alert whose category ID is not among the loaded categories is left out.
            AlertCategories alertcategory = getAlertCategoryFromCategoryID(alert.getAlertCategoryID()); 
            if (alertcategory == null)
                continue;
            // Only the first alert seen for a category creates its group. For example, alerts with
            // category IDs 5, 3, 5 produce groups [5, 3].
            if(alertCategoryGroupNeeded(alert.getAlertCategoryID()))
            {
                // A group counts as read when the helper finds no unread alert in that category
                // among all of _alerts.
                boolean isread = !_alertsHelper.hasUnreadAlertsInCategory(_alerts, alertcategory);
                AlertCategoryGroup alertcategorygroup = new AlertCategoryGroup(alertcategory, isread);
                _alertCategoryGroups.add(alertcategorygroup);
            }
        }        
    }
    
    /**
     * This list is not cleared here. It relies on setupAlertCategoryGroups having just created
     * fresh category groups that hold no type groups yet.
     */
    private void setupAlertTypeGroups()
    {
        for(MobileAlerts alert : _alerts)
        {
            // An alert left out by setupAlertCategoryGroups has no group and is skipped here too.
            AlertCategoryGroup groupwithtype = getAlertCategoryGroupFromCategoryID(alert.getAlertCategoryID());
            if (groupwithtype == null)
                continue;
            // For example, alerts in category 5 with type IDs 1, 2, 1 produce type groups [1, 2]
            // under the group for category 5, each built from every alert of that type.
            if(alertTypeGroupNeeded(groupwithtype, alert.getAlertTypeID()))
            {
                AlertTypes alerttype = getAlertTypeFromTypeID(alert.getAlertTypeID());
                boolean isread = !_alertsHelper.hasUnreadAlertsInType(_alerts, alerttype);
                groupwithtype.addAlertTypeGroup(new AlertTypeGroup(alerttype, getAlertsForType(alerttype), isread));
            }
        }
    }
    
    /**
     * This does a linear scan and returns false as soon as a group with the same category ID
     * exists.
     */
    private boolean alertCategoryGroupNeeded(int categoryid)
    {
        for(AlertCategoryGroup group : _alertCategoryGroups)
        {
            if(group.getAlertCategory().getAlertCategoryID() == categoryid)
                return(false);
        }
        
        return(true);
    }
    
    /**
     * This checks only the type groups of the given category, so the same type ID can appear under
     * different category groups.
     */
    private boolean alertTypeGroupNeeded(AlertCategoryGroup group, int typeid)
    {
        for(AlertTypeGroup typegroup : group.getAlertTypeGroups())
        {
            if(typegroup.getAlertType().getAlertTypeID() == typeid)
                return(false);
        }
        
        return(true);
    }
    
    /**
     * Alerts are matched on type ID alone across all of _alerts, so the category is not checked.
     * The result is a new list, so later removals from _alerts do not change it.
     */
    private List<MobileAlerts> getAlertsForType(AlertTypes type)
    {
        List<MobileAlerts> alertstype = new ArrayList<MobileAlerts>();
        
        for(MobileAlerts alert : _alerts)
        {
            if(alert.getAlertTypeID() == type.getAlertTypeID())
                alertstype.add(alert);
        }        
        
        return(alertstype);
    }
    
    /**
     * The first category with a matching ID is returned. The result is null when the ID is not
     * among the loaded categories.
     */
    private AlertCategories getAlertCategoryFromCategoryID(int categoryid)
    {
        for(AlertCategories alertcategory : _alertCategories)
        {
            if(alertcategory.getAlertCategoryID() == categoryid)
                return(alertcategory);
        }
        
        return(null);
    }
    
    private AlertTypes getAlertTypeFromTypeID(int typeid)
    {
        for(AlertTypes alerttype : _alertTypes)
        {
            if(alerttype.getAlertTypeID() == typeid)
                return(alerttype);
        }
        
        return(null);
    }
    
    /**
     * The result is null when no group was built for the ID, for example when the category ID is
     * not among the loaded categories.
     */
    private AlertCategoryGroup getAlertCategoryGroupFromCategoryID(int categoryid)
    {
        for(AlertCategoryGroup group : _alertCategoryGroups)
        {
            if(group.getAlertCategory().getAlertCategoryID() == categoryid)
                return(group);
        }
        
        return(null);
    }
    
    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
    }
    
    //--------------------------------------------------------------------------
    // List view adapter overrides    
    //--------------------------------------------------------------------------   
    
    @Override
    public Object getListItemData(int listViewId, int groupPosition, int childPosition)
    {
        // A fresh holder is built on every call. Style, visibility and count are all set
        // explicitly, so nothing carries over from a previously bound row.
        ListHolder holder = new ListHolder(ALERTSSELECTION_CHILD_ROW);
        
        AlertCategoryGroup group = _alertCategoryGroups.get(groupPosition);
        AlertTypeGroup childgroup = group.getAlertTypeGroups().get(childPosition);
        AlertTypes childtype = childgroup.getAlertType();
        
        // The category is looked up from the type's own category ID rather than from the enclosing
        // group, and its image is used for the child row.
        AlertCategories childcategory = getAlertCategoryFromCategoryID(childtype.getAlertCategoryID());
        
        // Read types hide the count and use normal text. Unread types show the count in bold.
        if(childgroup.getTypeIsRead())
        {           
            holder.setTextStyle(ALERTSSELECTION_CHILD_COUNT, TextStyle.NORMAL);            
            holder.setTextStyle(ALERTSSELECTION_CHILD_NAME, TextStyle.NORMAL);
            holder.setVisibility(ALERTSSELECTION_CHILD_COUNT, VisibilityType.GONE);
        }
        else
        {
            holder.setTextStyle(ALERTSSELECTION_CHILD_COUNT, TextStyle.BOLD);        
            holder.setTextStyle(ALERTSSELECTION_CHILD_NAME, TextStyle.BOLD);
            holder.setVisibility(ALERTSSELECTION_CHILD_COUNT, VisibilityType.VISIBLE);
            holder.setText(ALERTSSELECTION_CHILD_COUNT, String.valueOf(childgroup.getNumberOfUnreadAlertsInType()));
            // Counts above nine use a smaller font. For example, 12 unread is drawn at 16 and 9
            // unread at 20.
            if(childgroup.getNumberOfUnreadAlertsInType()>9)
                holder.setTextSize(ALERTSSELECTION_CHILD_COUNT,16f);
            else
                holder.setTextSize(ALERTSSELECTION_CHILD_COUNT,20f);
            holder.setTextShadow(ALERTSSELECTION_CHILD_COUNT, 2);
        }
        
        holder.setText(ALERTSSELECTION_CHILD_NAME, childtype.getAlertTypeName());
        
        // A value of -1 means the helper has no image for the category, so the image element is
        // left unset.
        int imageid = _alertsHelper.getAlertCategoryImageResourceFromCategory(childcategory);
        if(imageid != -1)
            holder.setImage(ALERTSSELECTION_CHILD_IMAGE, imageid);
        
        // The child group object is attached to the holder as its return tag reference.
        holder.setReturnTagReference(childgroup);
        
        return(holder);
    }
    
    @Override
    public int getListItemCount(int listViewId, int groupPosition)
    {
        // The child count is the number of type groups under the category at that position.
        return(_alertCategoryGroups.get(groupPosition).getAlertTypeGroups().size());
    }

    @Override
    public Object getListItemData(int listViewId, int groupPosition)
    {
        ListHolder holder = new ListHolder(ALERTSSELECTION_GROUP_ROW);
        
        AlertCategoryGroup group = _alertCategoryGroups.get(groupPosition); 
        AlertCategories category = group.getAlertCategory();
        
        if(group.getCategoryIsRead())
        {
            holder.setTextStyle(ALERTSSELECTION_GROUP_COUNT, TextStyle.NORMAL);            
            holder.setTextStyle(ALERTSSELECTION_GROUP_NAME, TextStyle.NORMAL);
            holder.setVisibility(ALERTSSELECTION_GROUP_COUNT, VisibilityType.GONE);
        }
        else
        {
            holder.setTextStyle(ALERTSSELECTION_GROUP_COUNT, TextStyle.BOLD);        
            holder.setTextStyle(ALERTSSELECTION_GROUP_NAME, TextStyle.BOLD);
            holder.setVisibility(ALERTSSELECTION_GROUP_COUNT, VisibilityType.VISIBLE);
            holder.setText(ALERTSSELECTION_GROUP_COUNT, String.valueOf(group.getNumberOfUnreadAlertsInCategory()));
            // Counts above nine use a smaller font, the same as child rows but larger. For
            // example, 10 unread is drawn at 27 and 7 unread at 30.
            if(group.getNumberOfUnreadAlertsInCategory()>9)
                holder.setTextSize(ALERTSSELECTION_GROUP_COUNT, 27f);
            else
                holder.setTextSize(ALERTSSELECTION_GROUP_COUNT, 30f);
            holder.setTextShadow(ALERTSSELECTION_GROUP_COUNT, 2);
        }
        
        holder.setText(ALERTSSELECTION_GROUP_NAME, category.getAlertCategoryName());
        
        int imageid = _alertsHelper.getAlertCategoryImageResourceFromCategory(category);
        if(imageid != -1)
            holder.setImage(ALERTSSELECTION_GROUP_IMAGE, imageid);
        
        holder.setReturnTagReference(group);
                
        return(holder);
    }

    @Override
    public int getListItemCount(int listViewId)
    {
        return(_alertCategoryGroups.size());
    }

    @Override
    public void onListItemClick(int listViewId, int groupPosition, int childPosition, Object data)
    {
        // Only the type is taken from the clicked child. Its category is looked up again from the
        // type's category ID.
        AlertTypes type = _alertCategoryGroups.get(groupPosition).getAlertTypeGroups().get(childPosition).getAlertType();
        AlertCategories category = getAlertCategoryFromCategoryID(type.getAlertCategoryID());
        
        _view.startWorkInProgress(ResourceString.ACTION_LOADING.toString());
        
        // The type's alerts are marked read before the report opens. The read flags stored in the
        // groups are recomputed only when setupAlertItems runs, which childFinished calls.
        _alertsHelper.markAlertsReadInType(_alerts, type);
        
        _view.finishWorkInProgress();
        
        _view.startView(RslViewType.AlertsReport, new AlertsReportPresenter(_rslstate, _alertsHelper, category, type, _alerts));        
    }
    
    @Override
    public void onListItemLongClick(int listViewId, int groupPosition, Object data, long id)
    {
        AlertCategoryGroup group = _alertCategoryGroups.get(groupPosition);
        AlertCategories category = group.getAlertCategory();
        
        // Both lists are built from the same options in the same order, so each display string
        // lines up by index with the ResourceString it stands for. The first option depends on
        // whether the group is currently expanded.
        List<ResourceString> options = getLongClickOptionsForCategory(group.getGroupIsExpanded());
        List<String> opt = getLongClickOptionStringsForCategory(options, category);
                
        ResourceString selected = _view.showContextMenu(ResourceString.PROMPT_SELECT_ACTION.toString(), opt, options);
        // A null selection is treated as no action and returns without changing anything.
        if(selected == null)
            return;
        
        switch(selected)
        {
            case Alerts_ExpandCategory:
                _view.expandListViewGroup(ALERTSSELECTION_LISTVIEW, groupPosition);
                break;
            case Alerts_CollapseCategory:
                _view.collapseListViewGroup(ALERTSSELECTION_LISTVIEW, groupPosition);
                break;
            case Alerts_ClearAllInCategory:
                _view.startWorkInProgress(ResourceString.Alerts_ClearingAlerts.toString());
                
                clearAlertsInAlertCategoryGroup(group);
                
                _view.finishWorkInProgress();                
                
                // The group has already been removed from _alertCategoryGroups, so the adapter
                // must restart to drop the row and update the empty indicator.
                refreshList();
                break;
            case Alerts_ViewAllInCategory:
                _view.startWorkInProgress(ResourceString.ACTION_LOADING.toString());
                
                _alertsHelper.markAlertsReadInCategory(_alerts, category);
                
                _view.finishWorkInProgress();
                        
                // Passing a null type asks the report presenter for the whole category rather than
                // for a single type.
                _view.startView(RslViewType.AlertsReport, new AlertsReportPresenter(_rslstate, _alertsHelper, category, null, _alerts));
                break;
            default:
                Logger.warning(logTag(), String.format("Invalid long click in onListItemLongClick: %d", selected));
        }
    }
    
    @Override
    public void onListItemLongClick(int listViewId, int groupPosition, int childPosition, Object data)
    {
        AlertCategoryGroup group = _alertCategoryGroups.get(groupPosition);
        AlertTypeGroup childgroup = group.getAlertTypeGroups().get(childPosition);
        AlertTypes childtype = childgroup.getAlertType();
        
        // There is only one option. Its display string has the type's name formatted into the
        // resource string.
        List<String> options = Arrays.asList(String.format(ResourceString.Alerts_ClearAllInType.toString(), childtype.getAlertTypeName()));
        List<ResourceString> optionsr = Arrays.asList(ResourceString.Alerts_ClearAllInType);
        
        ResourceString selected = _view.showContextMenu(ResourceString.PROMPT_SELECT_ACTION.toString(), 
                                                                        options, 
                                                                        optionsr);
        if(selected == null)
        {
            return;
        }
        
        switch(selected)
        {
            case Alerts_ClearAllInType:
                _view.startWorkInProgress(ResourceString.Alerts_ClearingAlerts.toString());
                // The work-in-progress indicator is closed before refreshList, so the list is
                // rebuilt after the clearing finishes.
                clearAlertsInAlertTypeGroup(group, childgroup);
                _view.finishWorkInProgress();
                
                refreshList();
                break;
            default:
                Logger.warning(logTag(), String.format("Invalid long click in onListItemLongClick: %d", selected));
        }
    }
    
    @Override 
    public void onListItemGroupExpand(int listViewId, int groupPosition)
    {
        // The expanded flag is tracked here so that the long-click menu offers the matching expand
        // or collapse option and back handling knows what is open.
        _alertCategoryGroups.get(groupPosition).setGroupIsExpanded(true);
    }
    
    @Override
    public void onListItemGroupCollapse(int listViewId, int groupPosition)
    {
        _alertCategoryGroups.get(groupPosition).setGroupIsExpanded(false);
    }
    
    @Override
    public void childFinished(IBasePresenter presenter)
    {
        // The groups are rebuilt from the current _alerts, which is not reloaded from the
        // database. This picks up read changes made through the shared list while the child view
        // was open.
        setupAlertItems();
        refreshList();
    }

    private void checkIfListIsEmpty()
    {
        // The view may not be attached yet, and in that case the empty indicator is left
        // untouched.
        if(_view != null)
        {
            if(Utilities.isNullOrEmpty(_alertCategoryGroups))
                _view.setVisible(ALERTSSELECTION_EMPTY, VisibilityType.VISIBLE);
            else
                _view.setVisible(ALERTSSELECTION_EMPTY, VisibilityType.GONE);
        }
    }
    
    private List<ResourceString> getLongClickOptionsForCategory(boolean groupExpanded)
    {
        List<ResourceString> options = new ArrayList<ResourceString>();
        
        if(groupExpanded)
            options.add(ResourceString.Alerts_CollapseCategory);
        else
            options.add(ResourceString.Alerts_ExpandCategory);
        
        options.add(ResourceString.Alerts_ViewAllInCategory);
        options.add(ResourceString.Alerts_ClearAllInCategory);
        
        return(options);
    }
    
    private List<String> getLongClickOptionStringsForCategory(List<ResourceString> options, AlertCategories category)
    {
        List<String> retval = new ArrayList<String>();
        
        // Each option's resource string is formatted with the category name. String.format ignores
        // the extra argument when a string has no placeholder.
        for(ResourceString option : options)
            retval.add(String.format(option.toString(), category.getAlertCategoryName()));
        
        return(retval);
    }
    
    private void refreshList()
    {
        // The adapter is stopped before the empty state changes and started again afterward, so
        // the list re-reads counts and rows from _alertCategoryGroups.
        _view.stopAdapter(ALERTSSELECTION_LISTVIEW);
        checkIfListIsEmpty();
        _view.startAdapter(ALERTSSELECTION_LISTVIEW);        
    }
    
    private void clearAlertsInAlertCategoryGroup(AlertCategoryGroup group)
    {
        // The group leaves the displayed list first. Its alerts are then dropped from _alerts and
        // deleted through the helper.
        _alertCategoryGroups.remove(group);
        
        for(MobileAlerts alert : group.getAlertsInCategory())
            _alerts.remove(alert);
        
        _alertsHelper.clearAlerts(group.getAlertsInCategory());
    }
    
    private void clearAlertsInAlertTypeGroup(AlertCategoryGroup group, AlertTypeGroup childgroup)
    {
        group.removeAlertTypeGroup(childgroup);
        for(MobileAlerts alert : childgroup.getAlertsInType())
            _alerts.remove(alert);
        
        // Once the category has no alerts left, its group is dropped too, so no empty category row
        // stays in the list.
        if(Utilities.isNullOrEmpty(group.getAlertsInCategory()))
            _alertCategoryGroups.remove(group);
        
        _alertsHelper.clearAlerts(childgroup.getAlertsInType());
    }
    
    private boolean hasExpandedCategoryGroups()
    {
        for(AlertCategoryGroup group : _alertCategoryGroups)
        {
            if(group.getGroupIsExpanded())
                return(true);
        }
        
        return(false);
    }
    
    private void collapseCategoryGroups()
    {
        for(AlertCategoryGroup group : _alertCategoryGroups)
        {
            if(group.getGroupIsExpanded())
                group.setGroupIsExpanded(false);
        }
        
        // The flags alone do not change the widget, so the view is told separately to collapse
        // every group.
        _view.collapseListViewAllGroups(ALERTSSELECTION_LISTVIEW);
    }
    
    @Override
    public void onBackRequested()
    {
        // Back first collapses any open groups. It passes to the base presenter only when no group
        // is expanded, so a second back press leaves the screen.
        if(hasExpandedCategoryGroups())
            collapseCategoryGroups();
        else
            super.onBackRequested();
    }
}
