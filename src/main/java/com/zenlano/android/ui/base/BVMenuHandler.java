package com.zenlano.android.ui.base;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.zenlano.core.HPresenterRunnable;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBasePresenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the options menu a presenter sets up through its BaseView (items, sub-items, titles and
 * enabled states), builds it when Android asks for the menu, and hands a chosen item to the
 * presenter on the business thread.
 *
 * Presenters may change the menu from the business thread; a menu that has already been shown is
 * then rebuilt on the UI thread.
 */
class BVMenuHandler
{
    private static final String LOG_TAG = "BVMenuHandler";

    private final BaseView _baseView;

    /** Top level items by item id, in the order they were set up. */
    private final LinkedHashMap<Integer,MenuEntry> _items = new LinkedHashMap<Integer,MenuEntry>();

    /**
     * Set by the first setupMenu. Until then, changes only update _items, which Android reads when
     * it first builds the menu.
     */
    private boolean _menuCreated = false;

    private static final class MenuEntry
    {
        final int groupId;
        final int itemId;
        final int order;
        CharSequence title;
        final int iconId;
        boolean enabled;
        final List<MenuEntry> subItems = new ArrayList<MenuEntry>();

        MenuEntry(final int groupId, final int itemId, final int order, final CharSequence title,
                  final int iconId, final boolean enabled)
        {
            this.groupId = groupId;
            this.itemId = itemId;
            this.order = order;
            this.title = title;
            this.iconId = iconId;
            this.enabled = enabled;
        }
    }

    BVMenuHandler(final BaseView baseView)
    {
        _baseView = baseView;
    }

    /**
     * Fills the options menu from the items set up so far.
     */
    void setupMenu(final Menu menu)
    {
        // Cleared first so that a rebuild does not add the items a second time.
        menu.clear();
        // Held while building because presenters may change entries from the business thread.
        synchronized (_items)
        {
            for (MenuEntry entry : _items.values())
            {
                final MenuItem menuItem;
                if (entry.subItems.isEmpty())
                {
                    menuItem = menu.add(entry.groupId, entry.itemId, entry.order, entry.title);
                }
                else
                {
                    final SubMenu subMenu = menu.addSubMenu(entry.groupId, entry.itemId, entry.order, entry.title);
                    for (MenuEntry subEntry : entry.subItems)
                    {
                        subMenu.add(subEntry.groupId, subEntry.itemId, subEntry.order, subEntry.title)
                                .setEnabled(subEntry.enabled);
                    }
                    // The sub-menu's own item takes the parent's icon and enabled state below.
                    menuItem = subMenu.getItem();
                }

                // A result of 0 means no icon. Sub-items are stored with iconId -1 and never get
                // an icon.
                final int iconResource = _baseView.getImageResourceID(entry.iconId);
                if (iconResource != 0)
                    menuItem.setIcon(iconResource);
                menuItem.setEnabled(entry.enabled);
            }
            _menuCreated = true;
        }
    }

    void addMenuItem(final int menuGroupId, final int itemId, final int order, final CharSequence title,
                     final int icon, final boolean enabled)
    {
        synchronized (_items)
        {
            // The same itemId replaces the earlier entry in place. The new entry starts with no
            // sub-items, so sub-items must be set up again after it.
            _items.put(itemId, new MenuEntry(menuGroupId, itemId, order, title, icon, enabled));
        }
        // Called outside the lock; refreshMenu takes the lock itself only to read _menuCreated.
        refreshMenu();
    }

    /**
     * Adds an item to the sub-menu of the top level item menuId.
     */
    void setupSubMenuItem(final int menuId, final int menuGroupId, final int itemId, final int order,
                          final CharSequence itemText, final boolean enabled)
    {
        synchronized (_items)
        {
            final MenuEntry parent = _items.get(menuId);
            if (parent == null)
            {
                // A sub-item set up before its parent is dropped, so the parent must be added
                // first.
                Logger.warning(LOG_TAG, "Sub menu item " + itemId + " added to unknown menu item " + menuId);
                return;
            }
            final MenuEntry subEntry = new MenuEntry(menuGroupId, itemId, order, itemText, -1, enabled);
            final MenuEntry previous = findSubEntry(parent, itemId);
            // The same itemId replaces the earlier sub-item and keeps its position.
            if (previous != null)
                parent.subItems.set(parent.subItems.indexOf(previous), subEntry);
            else
                parent.subItems.add(subEntry);
        }
        refreshMenu();
    }

    void changeMenuItem(final int itemId, final CharSequence title)
    {
        synchronized (_items)
        {
            final MenuEntry entry = findEntry(itemId);
            if (entry == null)
                return;
            entry.title = title;
        }
        refreshMenu();
    }

    void setEnableMenuItem(final int itemId, final boolean enable)
    {
        synchronized (_items)
        {
            final MenuEntry entry = findEntry(itemId);
            if (entry == null)
                return;
            entry.enabled = enable;
        }
        refreshMenu();
    }

    /**
     * Hands a chosen menu item to the presenter on the business thread.
     *
     * @return {@code true} if the item is one of this menu's and was handed over
     */
    boolean onOptionSelect(final MenuItem item)
    {
        // An item with a sub-menu only opens it
        if (item.hasSubMenu())
            return false;

        final int itemId = item.getItemId();
        synchronized (_items)
        {
            // Ids not set up here return false, leaving the item to other handling.
            if (findEntry(itemId) == null)
                return false;
        }

        final IBasePresenter presenter = _baseView._presenter;
        if (presenter == null)
            return false;

        // The presenter is captured when the item is chosen, not when the runnable runs.
        BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, presenter)
        {
            @Override
            public void runThis()
            {
                _presenter.onOptionsItemSelected(itemId);
            }
        });
        return true;
    }

    private MenuEntry findEntry(final int itemId)
    {
        // Top-level items are searched before sub-items, so an id used in both resolves to the
        // top-level one.
        final MenuEntry entry = _items.get(itemId);
        if (entry != null)
            return entry;

        for (MenuEntry parent : _items.values())
        {
            final MenuEntry subEntry = findSubEntry(parent, itemId);
            if (subEntry != null)
                return subEntry;
        }
        return null;
    }

    private static MenuEntry findSubEntry(final MenuEntry parent, final int itemId)
    {
        for (MenuEntry subEntry : parent.subItems)
        {
            if (subEntry.itemId == itemId)
                return subEntry;
        }
        return null;
    }

    /**
     * A menu that Android has already built is rebuilt, on the UI thread, to show a change.
     */
    private void refreshMenu()
    {
        synchronized (_items)
        {
            // Before the first build there is nothing on screen to invalidate.
            if (!_menuCreated)
                return;
        }
        BaseView.ThreadLock.postToUI(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted because menu changes may come from the business thread, and the rebuild
                // must run on the UI thread.
                _baseView.invalidateOptionsMenu();
            }
        });
    }
}
