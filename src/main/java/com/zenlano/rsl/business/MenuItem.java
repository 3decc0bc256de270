/*
 * Describes one menu entry with an ID, name, optional description, icon ID, type, selection state
 * and an opaque tag. Instances are built through the static factories, which set the type and
 * starting state for each kind of item. After creation only the icon and the state have setters,
 * while MenuGroup.add fills the public parent link.
 */
package com.zenlano.rsl.business;

public class MenuItem {

        public int ID () { return _ID; }

        public String name () {
            return _name;
        }

        public String description () {
            return _description;
        }
        
        public int iconID() {
        		return _iconID;
        }
        
        /**
         * Changing the icon after the item is in a group does not update that group's
         * _someChildrenHaveIcons flag, which MenuGroup.add sets only at insertion.
         */
        public void setIconID(int iconID) {
        		_iconID = iconID;
        }
        
        private int _ID;
        private String _name;
        private String _description;
        /**
         * -1 means no icon; MenuGroup.add and createSeparator rely on that value.
         */
        private int    _iconID;
        private ItemType _itemType;
        private ItemState _itemState;
        /**
         * Opaque caller data returned unchanged by tag(); null in separators and in the overloads
         * without a tag argument.
         */
        private Object _tag;
        
        // There are three types:
        //    ITEM:  a normal item
        //    SEPARATOR:  a line that just separates other items
        //    CUSTOM:  an item represented by some custom view

        public static enum ItemType {
        	ITEM,
        	SEPARATOR,
        	CUSTOM
        }
        
        public static enum ItemState {
        	NORMAL,
        	SELECTED
        }
        
        public ItemType itemType() { return _itemType; }
        public ItemState itemState() { return _itemState; }
        /**
         * This is the only way to switch an item between NORMAL and SELECTED; every factory starts
         * at NORMAL.
         */
        public void setState(ItemState state) { _itemState = state; }
        
        public Object tag() { return _tag; }
        
        public MenuGroup _parentGroup;	// Hang onto its parent group
        
        // By default, create a regular "menu item" type
        public static MenuItem createMenuItem(int ID, String name, String description, int iconId, Object tag) {
        	MenuItem item = new MenuItem();
        	item._ID = ID;
        	item._name = name;
        	item._description = description;
        	item._iconID = iconId;
        	item._itemType = ItemType.ITEM;
        	item._itemState = ItemState.NORMAL;
        	item._tag = tag;
        	return item;
        }
              
        // Create a custom item, rendered by a custom view
        public static MenuItem createCustomItem(int ID, String name, String description, int iconId, Object tag) {
        	MenuItem item = new MenuItem();
        	item._ID = ID;
        	item._name = name;
        	item._description = description;
        	item._iconID = iconId;
        	item._itemType = ItemType.CUSTOM;
        	item._itemState = ItemState.NORMAL;
        	item._tag = tag;
        	return item;
        }
              
        public static MenuItem createMenuItem(int ID, String name, String description, int iconId) {
        	return createMenuItem(ID, name, description, iconId, null);
        }
        
        /**
         * Unlike the overloads above, this leaves the description null.
         */
        public static MenuItem createMenuItem(int ID, String name, int iconId, Object tag) {
        	MenuItem item = new MenuItem();
        	item._ID = ID;
        	item._name = name;
        	item._iconID = iconId;
        	item._itemType = ItemType.ITEM;
        	item._itemState = ItemState.NORMAL;
        	item._tag = tag;
        	return item;
        }

        public static MenuItem createMenuItem(int ID, String name, int iconId) {
        	return createMenuItem(ID, name, iconId, null);
        }

        /**
         * The name is the only value the caller supplies; the ID and icon are fixed at -1, so a
         * separator never sets its group's icon flag.
         */
        public static MenuItem createSeparator(String name) {
        	MenuItem item = new MenuItem();
        	item._ID = -1;
        	item._name = name;
        	item._iconID = -1;
        	item._itemType = ItemType.SEPARATOR;
        	item._itemState = ItemState.NORMAL;
        	item._tag = null;
        	return item;
        }
        
    }
