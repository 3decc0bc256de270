/*
 * Drives a facility search screen whose list shows either a single prompt row or rows read from a
 * query result. While _searchResult is null, the item count and items come from _list, which holds
 * only the prompt row. Once a result is present, each item is built on demand from the matching
 * result row. Choosing the ALL facility type, or one of the all-clients or all-physicians radio
 * buttons, closes any result and rebuilds the prompt list between stopAdapter and startAdapter
 * calls. The constructor loads facility type descriptions once into _rftArray.
 */
package com.zenlano.rsl.business.presenters.noncall;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.interfaces.lw.NonVisitTime;

import java.util.ArrayList;
import java.util.List;

public class NonCallFacilitySearch extends RSLBasePresenter
{
    /**
     * These are control ids that the view uses to address widgets, and the switches below use them
     * to dispatch button, radio and dropdown events.
     */
    public static final int LIST = 1;
    public static final int LIST_ROW = 2;
    public static final int LIST_ROW_NAME = 3;
    public static final int LIST_ROW_ADDRESS = 4;
    public static final int SEARCH_BUTTON = 5;
    public static final int SEARCH_TEXT = 6;
    public static final int CANCEL_BUTTON = 7;
    public static final int SPIN_FACILITY_TYPE = 8;
    public static final int RAD_CLIENT_HEURISTICS = 9;
    public static final int RAD_CLIENTS_WITH_VISITS = 10;
    public static final int RAD_ALL_CLIENTS = 11;
    public static final int RAD_PHYSICIAN_HEURISTICS = 12;
    public static final int RAD_ALL_PHYSICIANS = 13;
    public static final int RAD_PHYSICIANS_WITH_CLIENTS = 14;

    private static final String PROMPT_USER = "Please enter a search term.";

    /**
     * This is the root holder for the prompt list, and each reset replaces it with a new holder.
     */
    private ListHolder _list;
    /**
     * When non-null it replaces _list as the list's data source; closeSearchResult closes it and
     * sets it back to null.
     */
    private IQueryResult _searchResult = null;
    private List<String> _rftArray = new ArrayList<String>();
    /**
     * Holds the facility type last picked in the spinner.
     */
    private String _selectedRFT = null;

    public NonCallFacilitySearch(RslState state, NonVisitTime navttime)
    {
        super(state);
        
        fillRFTArray();
        
        // Initialize the list with the prompt for user text
        initializeEmptyList();
    }

    @Override
    public void onCreated(IBaseView view)
    {
        super.onCreated(view);
        _view.setMaxLength(SEARCH_TEXT, 30);
    }

    private void initializeEmptyList()
    {

        // Id 0 marks the root; only the child row uses LIST_ROW.
        _list = new ListHolder(0);

        // We start out by prompting the user to search for something
        ListHolder row = new ListHolder(LIST_ROW);
        row.setText(LIST_ROW_NAME, PROMPT_USER);
        _list.addChild(row);

    }

    @Override
    public int getListItemCount(int listId)
    {
        if(_searchResult == null)
        {
            // Return the count of items in the empty list
            // (which will only ever be one -- the prompt for user text)
            return _list.size();
        }
        else
        {
            return _searchResult.getRowCount();
        }
    }

    @Override
    public Object getListItemData(int listId, int position)
    {
        if(_searchResult == null)
        {
            // Return item from initial list
            return _list.getChild(position);
        }
        else
        {
            // The cursor is positioned before reading, and columns are read by index: column 0 is
            // the name, column 1 the address and column 2 an integer used as the row's return tag.
            _searchResult.moveToPosition(position);

            // Return item from search result
            ListHolder row = new ListHolder(LIST_ROW);
            row.setText(LIST_ROW_NAME, _searchResult.getStringAt(0));
            row.setText(LIST_ROW_ADDRESS, _searchResult.getStringAt(1));
            row.setReturnTagReference(_searchResult.getIntAt(2));
            return row;
        }
    }

    @Override
    public boolean onButtonPressed(int controlId)
    {
        switch(controlId)
        {
            case SEARCH_BUTTON:
                _view.hideSIP();

                // Do some basic client side data checks
                if(_view.getEditText(SEARCH_TEXT).length() == 0)
                {
                    _view.showMessageBox("You must enter at least one character to search on.", IBaseView.IconType.ERROR);
                }

                // Returns true whether or not the text was empty, so the press counts as handled
                // in both cases.
                return true;

            case CANCEL_BUTTON:
                _view.close();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDropDownItemSelected(final int position, final int controlId, final String newValue, final long newValueTag) 
    {

        switch(controlId)
        {                
            case SPIN_FACILITY_TYPE:
                // Any selection clears the search text, but only ALL also discards results and
                // restores the prompt; other types are only stored in _selectedRFT.
                _selectedRFT = newValue;
                _view.setText(SEARCH_TEXT, "");
                if("ALL".equals(_selectedRFT))
                {
                    // The adapter is stopped while the data source changes and restarted
                    // afterwards, so the list is read again from the rebuilt prompt list.
                    _view.stopAdapter(LIST);
                    closeSearchResult();
                    initializeEmptyList();
                    _view.startAdapter(LIST);                        
                }                                                
                break;

            default:
                break;
        }

    }

    /**
     * The null check makes repeated calls harmless, and setting the field to null switches
     * getListItemCount and getListItemData back to the prompt list.
     */
    private void closeSearchResult()
    {
        if(_searchResult != null)
        {
            _searchResult.close();
            _searchResult = null;
        }
    }

    @Override
    public boolean onRadioButtonPressed(int controlId)
    {
        switch(controlId)
        {
        // All-clients and all-physicians both reset to the prompt list the same way as choosing
        // ALL in the spinner.
        case RAD_ALL_CLIENTS:
            {
                _view.stopAdapter(LIST);
                closeSearchResult();
                _view.setText(SEARCH_TEXT, "");
                initializeEmptyList();
                _view.startAdapter(LIST);
            }
            break;

        case RAD_ALL_PHYSICIANS:
            {
                _view.stopAdapter(LIST);
                closeSearchResult();
                _view.setText(SEARCH_TEXT, "");
                initializeEmptyList();
                _view.startAdapter(LIST);
            }
            break;

        // The with-visits and with-clients options only clear the search text and leave the list
        // as it is.
        case RAD_CLIENTS_WITH_VISITS:
            _view.setText(SEARCH_TEXT, "");
            break;
        case RAD_PHYSICIANS_WITH_CLIENTS:
            _view.setText(SEARCH_TEXT, "");
            break;
        default:
            // Any other id returns false as not handled, while the four cases above return true.
            return false;
        }

        return true;

    }

    /**
     * This runs in the constructor right after super(state), so it relies on _db being set by
     * then.
     */
    private void fillRFTArray()
    {
        IQueryResult result = null;
        // The literal ALL row is unioned with distinct facility type descriptions joined to
        // facilities, and UNION also drops duplicate rows.
        IQuery query = _db.createQuery("SELECT 'ALL'" + 
                " UNION SELECT distinct R.description from referringfacilitytypes AS R" +
                " inner join facilities AS F on R.id = id");
        try
        {
            result = _db.execQuery(query);
            // The hasRows and moveToFirst guard leaves _rftArray empty on an empty result, and the
            // do-while reads the current row before advancing.
            if(result.hasRows() && result.moveToFirst())
            {
                do
                {
                    _rftArray.add(result.getStringAt(0));                    
                }while(result.moveNext());
            }
        }
        finally
        {
            // The result is closed even if reading throws, and the null check covers execQuery
            // failing before result is assigned.
            if(result != null)
            {
                result.close();
            }
        }        
    }
}
