/*
 * Drives the client search screen. The screen has a collapsible filter section for episode and
 * referral date ranges, service lines, primary diagnoses, referral source and client name, plus a
 * results list. The ClientSearchModel is created with the presenter and keeps every filter value
 * and the search results. The view is wired in onCreated. populateControl redraws every filter
 * label from the model and is rerun after model-wide changes. Diagnosis and referral-source
 * choices come from child presenters, whose saved selections arrive through childFinished. Search
 * and clear stop the list adapter while the model changes its data, then restart it.
 */
package com.zenlano.rsl.business.presenters;

import com.zenlano.business.BasePresenter;
import com.zenlano.business.DataEntrySectionHelper;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.structs.PickerItem;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.clientsearch.ClientSearchModel;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.diag.DiagnosesSelectPresenter;
import com.zenlano.rsl.business.presenters.referral.ReferralSourcesPresenter;
import com.zenlano.rsl.db.lw.Diagnoses;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.List;

public class ClientSearchPresenter extends RSLBasePresenter
{
	/**
	 * Created in the constructor, so filters and results exist before any view is attached.
	 */
	private ClientSearchModel _model;
	
	public ClientSearchPresenter(final RslState rslstate)
	{
		super(rslstate);
		commonConstruction();
	}
	
	private void commonConstruction()
	{
		_model = new ClientSearchModel(_db);
		initializeCollapsableSectionBar();
	}
	
	/**
	 * Expands and collapses the filter section. It is given the presenter and view in onCreated.
	 */
	private DataEntrySectionHelper _collapsableSectionHelper;
	public static final int FILTER_SECTIONBAR_ICON = 1;
	public static final int FILTER_SECTIONBAR = 2;
	public static final int FILTER_SECTION_BODY = 3;
	
	public static final int FILTER_SOE_FROM_DATE_BUTTON = 4;
	public static final int FILTER_SOE_TO_DATE_BUTTON = 5;
	public static final int FILTER_REFERRAL_FROM_DATE_BUTTON = 6;
	public static final int FILTER_REFERRAL_TO_DATE_BUTTON = 7;
	public static final int FILTER_SERVICELINE_BUTTON = 8;
	public static final int FILTER_DIAGNOSES_BUTTON = 9;
	public static final int FILTER_REFERRALSOURCE_BUTTON = 11;
	public static final int FILTER_CLIENTNAME_EDITTEXT = 12;
	public static final int SEARCH_BUTTON = 13;
	public static final int CLEARFILTER_BUTTON = 14;
	public static final int CLIENT_LISTVIEW = 15;
	public static final int CLIENT_LISTVIEW_ITEM_LAYOUT = 18;
	public static final int CLIENT_LISTVIEW_ITEM_CLIENTNAME = 19;
	public static final int CLIENT_LISTVIEW_ITEM_DATEOFBIRTH = 20;
	public static final int CLIENT_LIST_EMPTY = 21;
	
	
	private void initializeCollapsableSectionBar()
	{
		_collapsableSectionHelper = new DataEntrySectionHelper(1050, 1051);
		// The filter bar is the only registered section, so toggles on FILTER_SECTIONBAR go to it.
		_collapsableSectionHelper.addSection(FILTER_SECTIONBAR, FILTER_SECTIONBAR_ICON, FILTER_SECTION_BODY, true);
	}
	
	/**
	 * Rewrites every filter control from the model, so the labels always match the model after a
	 * change. An unset service line, diagnosis or referral source shows the Select text. Null
	 * dates show the select-date text. A null name search shows an empty field. It finishes by
	 * updating list visibility for the current result count.
	 */
	private void populateControl()
	{
		populateDateButton(FILTER_SOE_FROM_DATE_BUTTON, _model.filters().getStartOfEpisodeDateFrom());
		populateDateButton(FILTER_SOE_TO_DATE_BUTTON, _model.filters().getStartOfEpisodeDateTo());
		populateDateButton(FILTER_REFERRAL_FROM_DATE_BUTTON, _model.filters().getReferralDateFrom());
		populateDateButton(FILTER_REFERRAL_TO_DATE_BUTTON, _model.filters().getReferralDateTo());
		
		_view.setText(FILTER_SERVICELINE_BUTTON, 
				_model.getSelectedServiceLinesAsDisplayString().isEmpty() ?
						ResourceString.ACTION_SELECT.toString() :
						_model.getSelectedServiceLinesAsDisplayString()
				);
		
		_view.setText(FILTER_DIAGNOSES_BUTTON, 
				_model.getSelectedPrimaryDiagnosisCodesAsDisplayString().isEmpty() ?
						ResourceString.ACTION_SELECT.toString() :
							_model.getSelectedPrimaryDiagnosisCodesAsDisplayString()
			);
		
		_view.setText(FILTER_REFERRALSOURCE_BUTTON, 
				_model.filters().getReferralSource() == null	?
						ResourceString.ACTION_SELECT.toString() :
							_model.filters().getReferralSource().getReferralSourceName()
			);
		
		_view.setText(FILTER_CLIENTNAME_EDITTEXT, 
				_model.filters().getClientNameSearchText() == null	?
						"" :
							_model.filters().getClientNameSearchText()
			);
		
		
		setListViewVisibility();
		
	}
	
	/**
	 * A null date shows the select-date prompt. Otherwise the date is shown in month-day-year
	 * format.
	 */
	private void populateDateButton(int controlID, final HDateTime date)
	{
		_view.setText(controlID, 
				date == null ?
						ResourceString.ACTION_SELECTDATE.toString() :
							HDateTime.DateFormat_MDY.format(date));
	}
	
	/**
	 * With zero clients, the list is hidden and the empty label is shown with the model's message.
	 * Otherwise the list is shown and the label is hidden.
	 */
	private void setListViewVisibility()
	{
		if(_model.getClientCount() == 0)
		{
			_view.setVisible(CLIENT_LISTVIEW, IBaseView.VisibilityType.GONE);
			_view.setVisible(CLIENT_LIST_EMPTY, IBaseView.VisibilityType.VISIBLE);
			_view.setText(CLIENT_LIST_EMPTY, _model.getEmptyListViewText());
		}
		else
		{
			_view.setVisible(CLIENT_LISTVIEW, IBaseView.VisibilityType.VISIBLE);
			_view.setVisible(CLIENT_LIST_EMPTY, IBaseView.VisibilityType.GONE);
		}
	}
	
	/***********************************************************************************************
	 * RSLBASEPRESENTER OVERRIDES 
	 ***********************************************************************************************/
	@Override
	protected void onCreated(final IBaseView createdView)
	{
		super.onCreated(createdView);
		
		// The length limit is applied before populateControl writes any saved name text into the
		// field.
		_view.setMaxLength(FILTER_CLIENTNAME_EDITTEXT, _model.getSearchTextMaxLength());
		// The helper needs both presenter and view before a section toggle can be handled.
		_collapsableSectionHelper.setPresenterWithView(this);
		populateControl();
	}
	
	
	/***********************************************************************************************
	 * IPRESENTER OVERRIDES
	 **********************************************************************************************/
	
	@Override
	public void setDefaultTitle()
	{
		_view.setTitle(ResourceString.ClientSearch.toString());
	}
	
	@Override
	public int getListItemCount(int listviewId)
	{
		// The list id is not checked because the screen has one list and every count comes from
		// the model.
		return _model.getClientCount();
	}
	
	@Override
	public Object getListItemData(int listviewId, int itemPosition)
	{
		return _model.getClientViewItem(itemPosition);
	}	
	
	@Override
	public void onListItemClick(int viewId, int itemPosition, Object item)
	{
		// The model handles the click and receives the view and state it needs to act on the
		// chosen client.
		_model.onClientClick(itemPosition,_view,_rslstate);
	}
	
	
	/***********************************************************************************************
	 * BUTTON EVENTS
	 **********************************************************************************************/
	
	@Override
	public boolean onButtonPressed(int buttonID)
	{
		switch(buttonID)
		{
			case FILTER_SERVICELINE_BUTTON:
			{
				onClickServiceLinesFilter();
				return true;
			}
			case FILTER_DIAGNOSES_BUTTON:
			{
				DiagnosesSelectPresenter presenter = new DiagnosesSelectPresenter(_rslstate, true);
				_view.startView(RslViewType.DiagnosesSelect, presenter);
				return true;
			}
			case FILTER_REFERRALSOURCE_BUTTON:
			{
				// A progress indicator covers the construction of the referral-source presenter
				// and is closed before its view starts.
				_view.startWorkInProgress("Loading...");
				ReferralSourcesPresenter presenter = new ReferralSourcesPresenter(_rslstate, true);
				_view.finishWorkInProgress();
				_view.startView(RslViewType.ReferralSources, presenter);
				return true;
			}
			case SEARCH_BUTTON:
			{
				onSearch();
				return true;
			}
			case CLEARFILTER_BUTTON:
			{
				onClearAllFilters();
				return true;
			}
			case FILTER_SECTIONBAR:
			{
				_collapsableSectionHelper.toggleSection(buttonID);
				return true;
			}
			default:
			{
				// Ids not handled here go to the base presenter, which decides the return value.
				return super.onButtonPressed(buttonID);
			}
		}
	}
	
	@Override
	public boolean onDateTimePressed(int buttonID, boolean isTimeOnly)
	{
		switch(buttonID)
		{
			case FILTER_SOE_FROM_DATE_BUTTON:
			{
				// The picker opens at the current filter value and is given the model's minimum
				// filter date. A null result leaves the filter and label unchanged. The other
				// three date cases follow the same pattern.
				HDateTime date = _view.pickDate(_model.filters().getStartOfEpisodeDateFrom(),_model.getMinimumDateFilter(),null);
				if(date != null)
				{
					_model.filters().setStartOfEpisodeDateFrom(date);
					_view.setText(FILTER_SOE_FROM_DATE_BUTTON,HDateTime.DateFormat_MDY.format(date));
				}
				return true;
			}
			case FILTER_SOE_TO_DATE_BUTTON:
			{
				HDateTime date = _view.pickDate(_model.filters().getStartOfEpisodeDateTo(),_model.getMinimumDateFilter(),null);
				if(date != null)
				{
					_model.filters().setStartOfEpisodeDateTo(date);
					_view.setText(FILTER_SOE_TO_DATE_BUTTON,HDateTime.DateFormat_MDY.format(date));
				}
				return true;
			}
			case FILTER_REFERRAL_FROM_DATE_BUTTON:
			{
				HDateTime date = _view.pickDate(_model.filters().getReferralDateFrom(),_model.getMinimumDateFilter(),null);
				if(date != null)
				{
					_model.filters().setReferralDateFrom(date);
					_view.setText(FILTER_REFERRAL_FROM_DATE_BUTTON,HDateTime.DateFormat_MDY.format(date));
				}
				return true;
			}
			case FILTER_REFERRAL_TO_DATE_BUTTON:
			{
				HDateTime date = _view.pickDate(_model.filters().getReferralDateTo(),_model.getMinimumDateFilter(),null);
				if(date != null)
				{
					_model.filters().setReferralDateTo(date);
					_view.setText(FILTER_REFERRAL_TO_DATE_BUTTON,HDateTime.DateFormat_MDY.format(date));
				}
				return true;
			}
			default:
				return super.onDateTimePressed(buttonID, isTimeOnly);   
		}
	}
	
	@Override
	public boolean onTextEditChanged(int textEditID, String newText)
	{
		switch (textEditID)
		{
		case FILTER_CLIENTNAME_EDITTEXT:
		{
			// Each edit is stored in the filters immediately. It affects results only when Search
			// is pressed.
			_model.filters().setClientNameSearchText(newText);
			return true;
		}
		default:
			return super.onTextEditChanged(textEditID, newText);
		}
	}	
	
/***********************************************************************************************
 * CHILD FINISHED
 **********************************************************************************************/
	
	@Override
	public void childFinished(final IBasePresenter child)
	{
		// If the child completed with a save (exit code of SAVE), apply its selection
		if(child.getResultCode() == BasePresenter.ResultCodes.Save.Code)
		{
			// Only a Save result applies the child's selection. Any other result changes nothing
			// here.
			if (child instanceof ReferralSourcesPresenter)
				onReferralSourceSelected(((ReferralSourcesPresenter)child).getSelectedReferralSource());
			else if (child instanceof DiagnosesSelectPresenter)
				onPrimaryDiagnosesSelected(((DiagnosesSelectPresenter)child).getSelectedDiagnoses());
		}
		// The base presenter is always told the child finished, after any selection has been
		// applied.
		super.childFinished(child);
	}
	
	/***********************************************************************************************
	 * FILTER LOGIC (NOT RELATED TO ANDROID VIEW WORKFLOW)
	 **********************************************************************************************/
	
	private void onReferralSourceSelected(ReferralSourceSummary referralSource)
	{
		_model.setReferralSourceFilter(referralSource);
		// The whole form is redrawn so the referral-source label shows the new choice.
		populateControl();
	}
	
	private void onPrimaryDiagnosesSelected(final List<Diagnoses> primaryDX)
	{
		_model.setPrimaryDiagnosesFilter(primaryDX);
		// The form is redrawn so the diagnoses label shows the new codes.
		populateControl();
	}
	
	protected void onClickServiceLinesFilter()
	{
		// Offers every service line for multiple selection. A null result keeps the current filter
		// and label.
		List<PickerItem> items = _view.selectFromMultipleList(
				"Service Lines",
				"Service Lines",
				_model.getAllServiceLinesAsPickerItems(),
				true);
		if(items != null)
		{
			_model.setServiceLinesFilter(items);
			// Only the service-line label is refreshed here, using the model's display string
			// directly.
			_view.setText(FILTER_SERVICELINE_BUTTON, _model.getSelectedServiceLinesAsDisplayString());
		}
	}
	
	private void onSearch()
	{
		// The adapter is stopped while the model replaces its results, restarted afterwards, and
		// then visibility is set from the new count.
		_view.stopAdapter(CLIENT_LISTVIEW);
		_model.onSearch(_view);
		_view.startAdapter(CLIENT_LISTVIEW);
		setListViewVisibility();
	}
	
	private void onClearAllFilters()
	{
		// populateControl runs after the clear, so the labels and list visibility reflect the
		// emptied filters before the adapter restarts.
		_view.stopAdapter(CLIENT_LISTVIEW);
		_model.clearAllFilters();
		populateControl();
		_view.startAdapter(CLIENT_LISTVIEW);
	}
	
	
	
}
