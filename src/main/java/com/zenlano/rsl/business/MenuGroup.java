/*
 * Groups MenuItem objects under an ID and name, with a checked flag and an optional description;
 * add links each item back to its group and records whether any item has an icon.
 */
package com.zenlano.rsl.business;

import java.util.ArrayList;

public class MenuGroup {

        public int ID () {
            return _ID;
        }

        public String name () {
            return _name;
        }

        public String description () {
            return _description;
        }

        private int _ID;
        private String _name;
        private String _description;

        public boolean checked() { return _checked; }
        public void setChecked(boolean checked) { _checked = checked; }
        private boolean _checked;
        
        /**
         * Set by add when an item's iconID is not -1 and never cleared, so it stays true once any
         * item with an icon joins.
         */
        public boolean _someChildrenHaveIcons = false;
        
        /**
         * Leaves the description null.
         */
        public MenuGroup (int ID, String name) {
            this._ID = ID;
            this._name = name;
            this._checked = false;
        }

        public MenuGroup (int ID, String name, String description) {
            this._ID = ID;
            this._name = name;
            this._description = description;            
            this._checked = false;
        }

        public MenuGroup (int ID, String name, String description, boolean checked) {
            this._ID = ID;
            this._name = name;
            this._description = description;            
            this._checked = checked;
        }
        
        public final ArrayList<MenuItem> _menuItems = new ArrayList<MenuItem>(); 
	
        public void add(MenuItem m) {
            _menuItems.add(m);
            // Overwrites any earlier parent, so an item added to two groups keeps only the last
            // one.
            m._parentGroup = this;
            if (m.iconID() != -1)
            	_someChildrenHaveIcons = true;
        }

    }
