package com.zenlano.rsl.business.clientsearch;

import com.zenlano.business.ListHolder;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.structs.PickerItem;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.ClientSearchPresenter;
import com.zenlano.rsl.business.reports.ClientEpisodesHtmlPage;
import com.zenlano.rsl.business.reports.GenericReportPresenter;
import com.zenlano.rsl.db.lw.Diagnoses;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.db.lw.ServiceLines;
import com.zenlano.rsl.db.query.ServiceLinesQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * ClientSearchModel is the data model for the ClientSearch view and its role is to...:
 * 
 * <ol>
 * 	<li>provide data for picker views for ServiceLines, PrimaryDiagnoses and ReferralSource in the ClientSearch view.</li>
 *  <li>provide behavior for responding to picker user input, value selection...</li> 
 * 	<li>get search results for filters specified on the view.</li>
 * 	<li>provide formatted data for the search list view.</li>
 * </ol>
 * 
 */
public class ClientSearchModel
{
	public int getSearchTextMaxLength() {
		return SEARCH_TEXT_MAXLENGTH;
	}

	/**
	 * Upper limit for the client name search text, exposed through getSearchTextMaxLength.
	 */
	private final int SEARCH_TEXT_MAXLENGTH = 100;
	
	/** minimum date filter looks back 13 months from today */
	final private HDateTime _minimumDateFilter = new HDateTime().setTimePartZero().add(Calendar.MONTH, -13);
	
	private ClientSearchFilter _filters = new ClientSearchFilter();
	private List<ReferralSourceDetailsJoin> _clients;
	private List<ServiceLines> _serviceLines;
	private IDatabase _db;
	private ClientEpisodesDataModel _episodesDataModel;
	
	public ClientSearchModel(final IDatabase db)
	{
		if(db == null)
			throw new InvalidParameterException("db cannot be null");
		
		_db = db;
		initialize();
	}
	
	/**
	 * The service lines loaded here are the fixed list used for picker items and for matching
	 * picker selections.
	 */
	private void initialize()
	{
		_episodesDataModel = new ClientEpisodesDataModel(_db);
		
		//Load all service lines
		_serviceLines = new ServiceLinesQuery(_db).loadAll();
	}
	
	public ClientSearchFilter filters()
	{
		return _filters;
	}
	
	/**
	 * When a a set of service lines are selected,
	 * the service lines are saved to filters
	 * 
	 */
	public void setServiceLinesFilter(List<PickerItem> items)
	{
		// An empty or null selection clears the service line filter, which the picker shows as all
		// selected.
		List<ServiceLines> serviceLines = null;
		if(!Utilities.isNullOrEmpty(items))
		{
			serviceLines = new ArrayList<ServiceLines>();
			for(PickerItem item : items)
			{
				for(ServiceLines serviceline : _serviceLines)
				{
					// Picker items are matched back to service lines by description ignoring case,
					// so every line with the same description is added.
					if(item.Name.equalsIgnoreCase(serviceline.getdescription()))
					{
						serviceLines.add(serviceline); 
					}
				}
			}
		}
		
		this._filters.setServiceLines(serviceLines);
	}
		
	/**
	 * Set the referral source filter
	 * @param referrer
	 */
	public void setReferralSourceFilter(ReferralSourceSummary referrer)
	{
		this._filters.setReferralSource(referrer);
	}
	
	public void setPrimaryDiagnosesFilter(List<Diagnoses> primaryDiagnoses)
	{
		this._filters.setPrimaryDiagnoses(primaryDiagnoses);
	}
	
	/**
	 * Return the cached client at the specified index, or null if the index is out of range.
	 * @param index
	 * @return
	 */
	private ReferralSourceDetailsJoin getClientAtCacheIndex(int index)
	{
		// A negative index throws, while an index past the end returns null.
		if(index < 0)
		{
			throw new InvalidParameterException("index is invalid");		
		}
		
		ReferralSourceDetailsJoin rdejoin = null;
		int cachedClientsCount = getClientCount();
		if(cachedClientsCount > 0 && index >= 0 && index < cachedClientsCount)
		{
			rdejoin = _clients.get(index);
		}
		
		return rdejoin;
	}
	
	/**
	 * Return the number of clients found by the last search.
	 * Return zero if no search results are available. 
	 * @return
	 */
	public int getClientCount()
	{
		return _clients == null ? 0 : _clients.size();
	}
	
	/**
	 * Return text to present to the user when the list in ClientSearch view is empty. 
	 */
	public String getEmptyListViewText()
	{
		return ResourceString.ClientSearch_Empty_List.toString();
	}

	/**
	 * Return the minimum date from range value that the user can specify for filtering
	 * the client episodes.
	 */
	public HDateTime getMinimumDateFilter()
	{
		return _minimumDateFilter;
	}
	
	/**
	 * Notify the model to trigger the process of searching
	 * episodes based on filters currently in put in place
	 * by the user.
	 * 
	 * @param view 
	 */
	public void onSearch(IBaseView view)
	{
		if (view == null)
			throw new InvalidParameterException("view is not valid");
		// Searches with the model's own filters.
		onSearch(view, _filters);
	}
	
	/**
	 * Checks the passed filters and, if valid, searches with the model's current filters
	 * 
	 * @param view
	 * @param filters
	 */
	public void onSearch(IBaseView view, ClientSearchFilter filters)
	{
		if (view == null)
			throw new InvalidParameterException("view is not valid");
		
		// When no criterion is set, no query runs and the previous results stay as they are.
		if(filters != null && filters.isValid())
		{
			view.startWorkInProgress("Searching...");
			// The query uses the model's filters; the filters argument is only used for the
			// validity check.
			List<ReferralSourceDetailsJoin> clientEpisodes = 
					_episodesDataModel.search(	_filters.getStartOfEpisodeDateFrom(), 
												_filters.getStartOfEpisodeDateTo(),
												_filters.getReferralDateFrom(), 
												_filters.getReferralDateTo(),
												getSelectedServiceLineIDs(),
												getSelectedDiagnosisIDs(),
												_filters.getReferralSource(),
												_filters.getClientNameSearchText());
			
			List<ReferralSourceDetailsJoin> uniqueClientEpisodes = new ArrayList<ReferralSourceDetailsJoin>();
			// Keeps only the first row per patient, in query order, so the list has one entry per
			// client. The scan is quadratic in the result size.
			for(int index = 0; index < clientEpisodes.size(); ++index)
			{
				ReferralSourceDetailsJoin rsdj = clientEpisodes.get(index);
				if(!existInList(rsdj.getPatientID(), uniqueClientEpisodes))
					uniqueClientEpisodes.add(rsdj);
			}
			_clients = uniqueClientEpisodes;
			view.finishWorkInProgress();
		}
		else
		{
			view.showMessageBox(ResourceString.ClientSearch_MessageBox_Filter_Required.toString());
		}
	}
	
	private boolean existInList(int patientID, List<ReferralSourceDetailsJoin> rsrdejoins)
	{
		boolean r = false;
		for(ReferralSourceDetailsJoin rsrdejoin : rsrdejoins)
		{
			if(patientID == rsrdejoin.getPatientID())
			{
				r = true;
				break;
			}
		}
		
		return r;
	}
	
	/**
	 * Consumer will call this method to retrieve ListHolder for a client 
	 * in the client view by specifying the index. 
	 * @param index - 0-based index
	 * @return
	 */
	public ListHolder getClientViewItem(int index)
	{
		ListHolder lh = new ListHolder(ClientSearchPresenter.CLIENT_LISTVIEW_ITEM_LAYOUT);
		ReferralSourceDetailsJoin rsrdej = getClientAtCacheIndex(index);
		lh.setText(ClientSearchPresenter.CLIENT_LISTVIEW_ITEM_CLIENTNAME, rsrdej == null ? "" : rsrdej.getname());
		lh.setText(ClientSearchPresenter.CLIENT_LISTVIEW_ITEM_DATEOFBIRTH, rsrdej == null ? "" : getDateOfBirthAsDisplayableString(rsrdej.getDateOfBirth()));
		lh.setSelectableInMultiSelectMode(true);
		
		return lh;
	}
	
	public void onClientClick(int index, IBaseView view, RslState state)
	{
		// With no search results a click is ignored. An index past the end of the list still
		// throws.
		if(_clients == null)
			return;
		
		int patientID = _clients.get(index).getPatientID();
		// A new report model is built per click while the episode data model, and its cache, is
		// shared.
		ClientEpisodesHtmlPage rpt = new ClientEpisodesHtmlPage(new ClientEpisodesReportModel(_episodesDataModel), patientID);
		view.startView(RslViewType.GenericReport, new GenericReportPresenter(state, rpt));
	}
	
	private String getDateOfBirthAsDisplayableString(HDateTime dob)
	{
		if(dob == null)
			return "";
		
		HDateTime today = new HDateTime().setTimePartZero();
		// Age in whole years counted from midnight today. setTimePartZero is called on the stored
		// date of birth itself.
		int ages = today.diffYears(dob.setTimePartZero());							
		return String.format("DOB: %s (%d)", HDateTime.DateFormat_MDYYYY.format(dob), ages);
	}
	
	/**
	 * Return service lines data as picker items. All items are selected when no service line
	 * filter is set; otherwise only the service lines in the filter are selected.
	 * @return
	 */
	public List<PickerItem> getAllServiceLinesAsPickerItems()
	{
		List<PickerItem> pickerItems = new ArrayList<PickerItem>();
		
		//By default, all service lines are selected
		if(!Utilities.isNullOrEmpty(_serviceLines))
		{
			for(ServiceLines serviceline : _serviceLines)
			{
				boolean selected;
				// No service line filter means every item is shown as selected.
				if(Utilities.isNullOrEmpty(_filters.getServiceLines()))
					selected = true;
				else
					selected = _filters.contain(serviceline);
				
				PickerItem pi = new PickerItem(serviceline.getdescription(), selected);
				pickerItems.add(pi);
			}
		}
		
		return pickerItems;
	}
	
	/**
	 * Return a comma separated list of selected service lines on the view
	 * @return
	 */
	public String getSelectedServiceLinesAsDisplayString()
	{
		return Utilities.isNullOrEmpty(_filters.getServiceLines()) ? "" : Utilities.join(_filters.getServiceLines(), ",");
	}
	
	/**
	 * Return a comma separated list of selected diagnoses on the view
	 * @return
	 */
	public String getSelectedPrimaryDiagnosisCodesAsDisplayString()
	{
		return Utilities.isNullOrEmpty(_filters.getPrimaryDiagnoses()) ? "" : Utilities.join(_filters.getPrimaryDiagnoses(), ",");
	}
	
	/**
	 * Clear filters on view and re-initialize the data
	 * presented to the view.
	 */
	public void clearAllFilters()
	{
		_filters.clearAll();
		_clients = null;
	}
	
	private int[] getSelectedServiceLineIDs()
	{		
		// Null rather than an empty array when no service lines are selected, which the query
		// receives as is.
		int[] ids = null;
		if(!Utilities.isNullOrEmpty(_filters.getServiceLines()))
		{
			ids = new int[_filters.getServiceLines().size()];			
			for(int i = 0; i < ids.length; ++i)
				ids[i] = _filters.getServiceLines().get(i).getslid();
		}
		
		return ids;
	}
	
	private int[] getSelectedDiagnosisIDs()
	{
		// Null when no diagnoses are selected, as with service line IDs.
		int[] ids = null;
		if(!Utilities.isNullOrEmpty(_filters.getPrimaryDiagnoses()))
		{
			ids = new int[_filters.getPrimaryDiagnoses().size()];
			for(int i = 0; i < ids.length; ++i)
				ids[i] = _filters.getPrimaryDiagnoses().get(i).getdid();
		}
		
		return ids;
	}
	
}
