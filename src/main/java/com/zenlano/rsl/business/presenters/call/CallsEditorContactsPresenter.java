package com.zenlano.rsl.business.presenters.call;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the call editor's contact list; the list is filled in the constructor and is fixed
 * afterwards.
 */
public class CallsEditorContactsPresenter extends RSLBasePresenter
{

    public static final int CE_CONTACTS_LIST = 1000;
    public static final int CE_CONTACTS_ITEM = 1001;
    public static final int CE_CONTACTS_ITEM_NAME = 1002;
    public static final int CE_CONTACTS_ITEM_TITLE = 1003;

    private List<ContactItem> _contacts = new ArrayList<ContactItem>();

    /**
     * Initializes a new instance of the <code>CallsEditorContactsPresenter</code> class.
     */
    public CallsEditorContactsPresenter(RslState state)
    {
        super(state);

        //Load the contact items
        this.loadContactItems();
    }
    
    /**
     * Populates the list of contact items in preparation for loading into the view.
     */
    private void loadContactItems()
    {
        // A single fixed entry is the only contact loaded.
        _contacts.add(new ContactItem("Alex Sample", "Physician"));
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#onCreated(com.zenlano.interfaces.IBaseView)
     */
    @Override
    protected void onCreated(IBaseView view)
    {
        super.onCreated(view);
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#getListItemCount(int)
     */
    @Override
    public int getListItemCount(int listId)
    {
        // @note Currently, this presenter does not support more than one list 
        // and assumes we are dealing with the contacts list.
        return _contacts.size();
    }

    /*
     * (non-Javadoc)
     * @see com.zenlano.rsl.business.presenters.base.RSLBasePresenter#getListItemData(int, int)
     */
    @Override
    public Object getListItemData(int listId, int position)
    {
        // Every row uses the CE_CONTACTS_ITEM layout and can be selected in multi-select mode.
        ListHolder holder = new ListHolder(CE_CONTACTS_ITEM);
        // The position must lie within _contacts; list.get throws outside 0..size-1.
        ContactItem contact = _contacts.get(position);
        
        // A null entry still yields a row, just without name or title text.
        if (contact != null)
        {
            holder.setText(CE_CONTACTS_ITEM_NAME, contact.getName());
            holder.setText(CE_CONTACTS_ITEM_TITLE, contact.getTitle());
        }

        holder.setSelectableInMultiSelectMode(true);

        return holder;
    }

    /**
     * Represents a contact item
     */
    private static class ContactItem
    {
        private String _name;
        private String _title;
        
        /**
         * Initializes a new instance of <code>ContactItem</code> class.
         */
        public ContactItem(String name, String title)
        {
            _name = name;
            _title = title;
        }

        /**
         * Gets the name.
         */
        public String getName()
        {
            return _name;
        }
        
        /**
         * Gets the title.
         */
        public String getTitle()
        {
            return _title;
        }
    }    
}
