/*
 * Shows alert subscriptions as an expandable list, with one group per alert category and one check
 * item per alert type; each item's icon shows whether its setting is on. The constructor loads
 * categories and types, adds the per-category entire-category type wherever AlertsHelper supplies
 * one, sorts the types, and builds the _menu groups that the list callbacks read by group and
 * child index. A click flips that type's Settings value. Flipping an entire-category item sets
 * every type in that category to the new value, and turning a single type off also turns off its
 * category's entire-category item. Icons are updated on the existing MenuItem objects between
 * stopAdapter and startAdapter.
 */
package com.zenlano.rsl.business.presenters.alerts;

import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.AlertsHelper;
import com.zenlano.rsl.business.MenuGroup;
import com.zenlano.rsl.business.MenuItem;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.AlertCategories;
import com.zenlano.rsl.db.lw.AlertTypes;
import com.zenlano.rsl.db.query.AlertCategoriesQuery;
import com.zenlano.rsl.db.query.AlertTypesQuery;

import java.util.ArrayList;
import java.util.List;

public class AlertSubscriptionsPresenter extends RSLBasePresenter
{
    public static final int ALERTSUBSCRIPTIONS_LISTVIEW = 1;

    //Lookup Data
    private List<AlertCategories> _alertCategories = new ArrayList<AlertCategories>();
    private List<AlertTypes> _alertTypes = new ArrayList<AlertTypes>();
    private ArrayList<MenuGroup> _menu = new ArrayList<MenuGroup>();
    /**
     * Built from the database and state; supplies entire-category types, sorting, descriptions and
     * the Settings object for each type.
     */
    private AlertsHelper _alertsHelper;
    
    public AlertSubscriptionsPresenter(RslState rslState)
    {
        super(rslState);
        
        _alertsHelper = new AlertsHelper(_db, rslState);
        
        // Order matters: loadAlertTypes walks _alertCategories, and createMenu walks both lists,
        // so categories load first and the menu is built last.
        loadAlertCategories();
        loadAlertTypes();
        createMenu();
    }

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
    }
    
    private void loadAlertCategories()
    {
        _alertCategories = AlertCategoriesQuery.loadAll(_db);
    }
    
    private void loadAlertTypes()
    {
        _alertTypes = AlertTypesQuery.loadAll(_db);

        // Add an AlertType that stands for each entire Alert Category, when the helper provides one.
        for (AlertCategories category : _alertCategories)
        {
            // A null from the helper means the category gets no entire-category entry.
            AlertTypes categoryAlert = _alertsHelper.getAlertTypeForEntireCategory(category);
            if (categoryAlert != null)
            {
                _alertTypes.add(categoryAlert);
            }
        }
        
        // Sorting runs after the extra types are added, so they are placed by the helper's order
        // like the rest.
        _alertsHelper.sortAlertTypes(_alertTypes);
    }
    
    private void createMenu()
    {
        MenuGroup group;
        for (AlertCategories category : _alertCategories)
        {
            group = new MenuGroup(category.getAlertCategoryID(), category.getAlertCategoryName());
            
            // Types come out in the sorted order of _alertTypes, which sets the item order within
            // the group.
            ArrayList<AlertTypes> menuItems = getAlertTypesByCategoryID(category.getAlertCategoryID());
            
            for (AlertTypes alertTypes: menuItems)
            {
                group.add(createMenuItemForAlertType(alertTypes));
            }
            
            // Only add the group if there are menu items in the list.
            if (!Utilities.isNullOrEmpty(group._menuItems))
            {
                // Categories with no types get no group, so group indexes in _menu need not match
                // positions in _alertCategories.
                _menu.add(group);
            }
        }
    }
    
    /**
     * Returns a new list on every call, empty when no type has that category id.
     */
    private ArrayList<AlertTypes> getAlertTypesByCategoryID(int categoryID)
    {
        ArrayList<AlertTypes> menuAlertTypes = new ArrayList<AlertTypes>();
        for (AlertTypes alertType : _alertTypes)
        {
            if (alertType.getAlertCategoryID().intValue() == categoryID)
            {
                menuAlertTypes.add(alertType);
            }
        }
        
        return menuAlertTypes;
    }
    
    /**
     * Returns the first category with that id, or null when none matches.
     */
    private AlertCategories getAlertCategoryByCategoryID(int categoryID)
    {
        for (AlertCategories alertCategory : _alertCategories)
        {
            if (alertCategory.getAlertCategoryID().intValue() == categoryID)
            {
                return alertCategory;
            }
        }
        return null;
    }

    /**
     * Returns the first type with that id, or null when none matches.
     */
    private AlertTypes getAlertTypeByTypeID(int alertTypeID)
    {
        for (AlertTypes alertType : _alertTypes)
        {
            if (alertType.getAlertTypeID().intValue() == alertTypeID)
            {
                return alertType;
            }
        }

        return null;
    }

    @Override
    public Object getListItemData(int listId, int group, int item)
    {
        // Group is an index into _menu and item an index into that group's items; neither is an
        // id.
        return _menu.get(group)._menuItems.get(item);
    }

    @Override
    public int getListItemCount(int listId, int group)
    {
        return _menu.get(group)._menuItems.size();
    }

    @Override
    public Object getListItemData(int listId, int group)
    {
        return _menu.get(group);
    }

    @Override
    public int getListItemCount(int listId)
    {
        // Group count, i.e. the number of categories that have at least one type.
        return _menu.size();
    }

    @Override
    public void onListItemClick(int listId, int group, int child, Object obj)
    {
        // The clicked object is a MenuItem whose ID is the alert type id set in
        // createMenuItemForAlertType, so the type is found again by that id.
        MenuItem menuItem = (MenuItem)obj;
        
        if (menuItem.itemType() == MenuItem.ItemType.SEPARATOR)
        {
            return;
        }
        
        AlertTypes alertTypeSelected = getAlertTypeByTypeID(menuItem.ID());
        toggleAlertSetting(menuItem, alertTypeSelected);
    }
    
    private int getCheckIcon(Settings alertsSetting)
    {
        // A missing setting shows as unchecked.
        boolean isChecked = alertsSetting == null ? false : alertsSetting.getValueAsBoolean();
        
        return getCheckIcon(isChecked);
    }
    
    private void toggleAlertSetting(MenuItem menuItem, AlertTypes alertTypeSelected)
    {
        Settings alertsSetting = _alertsHelper.getAlertTypeSettingFromType(alertTypeSelected);
        // A type with no setting, such as one outside the known types, has nothing to toggle.
        if (alertsSetting == null)
        {
            return;
        }
        // The new value is the inverse of the stored one; e.g. a stored true gives false.
        boolean newSettingValue = !alertsSetting.getValueAsBoolean();
        
        if (_alertsHelper.isAlertTypeSettingForEntireCategory(alertTypeSelected))
        {
            // Toggling the entire category updates all alerts within that category
            updateAlertSettingsByAlertCategory(getAlertCategoryByCategoryID(alertTypeSelected.getAlertCategoryID()), newSettingValue);

        }
        else
        {
            updateAlertSetting(menuItem, alertsSetting, newSettingValue); 
        }
    }
    
    private void updateAlertSetting(MenuItem menuItem, Settings alertsSetting, boolean enableSetting)
    {
        // The adapter is stopped while the setting and the icon change, then restarted so the list
        // redraws.
        _view.stopAdapter(ALERTSUBSCRIPTIONS_LISTVIEW);

        // Stores the value in the flag form that Utilities.boolean2DBFlag produces.
        alertsSetting.setValue(Utilities.boolean2DBFlag(enableSetting));
        menuItem.setIconID(getCheckIcon(enableSetting));
        
        if (enableSetting)
        {
            // The log text is filled with the setting name and the alert type id.
            Logger.info(logTag(), String.format(ResourceString.Alerts_Log_Subscribed.toString(), alertsSetting.Name, menuItem.ID()));
        }
        else
        {
            // The type is looked up again from the item's id to decide whether it is a single
            // type.
            AlertTypes alertTypeSelected = getAlertTypeByTypeID(menuItem.ID());
            
            if (!_alertsHelper.isAlertTypeSettingForEntireCategory(alertTypeSelected))
            {
                // Disabling a single alert also disables the entire category alert type setting
                disableAlertTypeSettingForEntireCategory(alertTypeSelected);
            }
            Logger.info(logTag(), String.format(ResourceString.Alerts_Log_Unsubscribed.toString(), alertsSetting.Name, menuItem.ID()));
        }
        
        _view.startAdapter(ALERTSUBSCRIPTIONS_LISTVIEW);
    }
    
    private void updateAlertSettingsByAlertCategory(AlertCategories alertCategory, boolean newSettingValue)
    {
        // Each type in the category goes through updateAlertSetting, so the adapter stops and
        // restarts once per type. When turning off, each single type also reaches
        // disableAlertTypeSettingForEntireCategory.
        ArrayList<AlertTypes> currentAlertTypes = getAlertTypesByCategoryID(alertCategory.getAlertCategoryID());
        for (AlertTypes alertType : currentAlertTypes)
        {
            MenuItem menuItem = getMenuItemFromAlertType(alertType);
            Settings alertsSetting = _alertsHelper.getAlertTypeSettingFromType(alertType);
            updateAlertSetting(menuItem, alertsSetting, newSettingValue);
        }
    }
    
    
    
    /**
     * Finds the given type's category, asks the helper for that category's entire-category type
     * and its setting, stores false, and sets that type's menu icon to unchecked.
     */
    private void disableAlertTypeSettingForEntireCategory(AlertTypes alertType)
    {
        AlertCategories alertCategory = getAlertCategoryByCategoryID(alertType.getAlertCategoryID());
        AlertTypes categoryAlertType = _alertsHelper.getAlertTypeForEntireCategory(alertCategory);
        Settings categorySetting = _alertsHelper.getAlertTypeSettingFromType(categoryAlertType);

        categorySetting.setValue(Utilities.boolean2DBFlag(false));
        
        MenuItem menuItemForCategory = getMenuItemFromAlertType(categoryAlertType); 
        menuItemForCategory.setIconID(getCheckIcon(false));
    }
    
    private MenuItem createMenuItemForAlertType(AlertTypes alertType)
    {
        // The item id is the alert type id, and its starting icon reflects the current setting.
        return MenuItem.createMenuItem(alertType.getAlertTypeID(), alertType.getAlertTypeName(), _alertsHelper.getAlertTypeLongDescriptionFromType(alertType), getCheckIcon(_alertsHelper.getAlertTypeSettingFromType(alertType)));
    }
    
    /**
     * Searches every group and returns the first item whose id equals the type's id; if none
     * matches, it logs an error and returns null.
     */
    private MenuItem getMenuItemFromAlertType(AlertTypes alertType)
    {
        for (MenuGroup currentGroup : _menu)
        {
            for (MenuItem currentItem : currentGroup._menuItems)
            {
                if (currentItem.ID() == alertType.getAlertTypeID().intValue())
                {
                    return currentItem;
                }
            }
        }
        
        Logger.error(this.getClass().getSimpleName(), ResourceString.Alerts_InvalidType.toString() + alertType.getAlertTypeName());
        
        return null;
    }
    
    // Icon ids for the checked and unchecked check box
    private int getCheckIcon(boolean isChecked)
    {
        // Used both for the starting icons and for each toggle.
        return isChecked ? 1020 : 1021; 
    }
}
