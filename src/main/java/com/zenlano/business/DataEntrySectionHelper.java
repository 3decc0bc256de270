package com.zenlano.business;

import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;

import java.util.HashMap;

/**
 * Provide standard "data entry page sections" functionality
 *
 */
public final class DataEntrySectionHelper
{
	/**
	 * These two icons are shared by every section. Expanded sections show the first one and
	 * collapsed sections show the second.
	 */
	private final int ExpandedIconID;
	private final int CollapsedIconID;
	/**
	 * Sections are keyed by the id given to addSection. toggleSection looks them up by that same
	 * id.
	 */
	private final HashMap<Integer, Section> _sectionList = new HashMap<Integer, Section>();
	private boolean _mutuallyExclusive = false;
	
	/**
	 * Construct a DataEntrySectionHelper, configuring the icons desired to use for the Expanded/Collapsed icons on the View
	 * @param expandedIconID
	 * @param collapsedIconID
	 */
    public DataEntrySectionHelper (final int expandedIconID, final int collapsedIconID)
    {
    	ExpandedIconID = expandedIconID;
    	CollapsedIconID = collapsedIconID;
    }
    
    private IBasePresenter _presenter;
    public IBaseView getView()
    {
    	return _presenter != null ? _presenter.getView() : null;
    }
    
    /**
     * Set the IBasePresenter (and therefor the IBaseView) associated with this DataEntrySectionHelper 
     * Also updates the view so that all sections match their specified expanded/collapsed status
     * @param presenter
     */
    public void setPresenterWithView(final IBasePresenter presenter)
    {
    	// A null presenter is rejected because every later visual update needs its view.
    	if (presenter == null) throw new NullPointerException();
    	
    	this._presenter = presenter;
    	
    	//for each data section, force an update to the view
    	for (final Section section : this._sectionList.values())
    		updateSectionVisuals(section);
    }
    
    /**
     * Add a section to the sections managed by this Helper
     * @param bodyID All expand/collapse behavior will affect the View with this ID  
     * @param sectionBarIconID All expand/collapse behavior will affect the ImageView with this ID
     * @param expanded Whether or the section should be default expanded or collapsed in the view
     */
    public void addSection(final int id, final int sectionBarIconID, final int bodyID, final boolean expanded)
    {
    	// Adding an existing id replaces the earlier section. Nothing is drawn until a presenter
    	// is set or the section is toggled.
    	this._sectionList.put(id, new Section(id, sectionBarIconID, bodyID, expanded));
    }
    
    /**
     * Clear out all previously added sections from this Helper
     */
    public void clearSections(){
    	this._sectionList.clear();
    }
    
    /**
     * Set to TRUE to always leave only one section expanded.  
     * When a section is expanded, all other sections will always be collapsed.
     * @param value
     */
    public void setMutuallyExclusive(final boolean value)
    {
        this._mutuallyExclusive = value;
    }

    /**
     * Toggle the state of a section from expanded to collapsed or back
     * @param sectionBarViewID
     */
    public void toggleSection(final int sectionBarViewID)
    {
    	final Section section = _sectionList.get(sectionBarViewID);
    	// An unknown id throws, with the id as the message.
    	if (section == null) throw new NullPointerException(Integer.toString(sectionBarViewID));
    	
        section.setExpanded(!section.getExpanded());
        updateSectionVisuals(section);
        
        // Exclusivity runs after the toggled section is redrawn. Collapsing a section leaves the
        // others alone.
        if (this._mutuallyExclusive)
        	this.enforceMutualExclusiveness(section);
    }
    
    private void updateSectionVisuals(final Section section)
    {
        // Drawing requires setPresenterWithView to have been called first.
        if (this.getView() == null)
        	throw new NullPointerException();
        
        if (section.getExpanded())
        {
            this.getView().setVisible(section.BodyID, IBaseView.VisibilityType.VISIBLE);
            this.getView().setImage(section.SectionBarIconID, this.ExpandedIconID);
        }
        else
        {
            this.getView().setVisible(section.BodyID, IBaseView.VisibilityType.GONE);
            this.getView().setImage(section.SectionBarIconID, this.CollapsedIconID);
        }
    }
    
    private void enforceMutualExclusiveness(final Section expandingSection)
    {
    	// Only an expanding section forces the other sections to collapse.
    	if (expandingSection.getExpanded() == false)
    		return; //already collapsed is consistent with no expanded sections
    	
    	//collapse all sections that are not the expanding section
    	for (final Section s : this._sectionList.values())
    	{
   			if (s == expandingSection)
   				continue;
    		s.setExpanded(false);
    		this.updateSectionVisuals(s);
    	}
    }
    
	//========================================================================
	private static class Section
	{
		public final int BodyID;
	    public final int SectionBarIconID;
	    
	    private boolean _expanded;
	        
	    public Section(final int id, final int sectionBarIconID, final int bodyID, final boolean expanded)
	    {
	        this.BodyID = bodyID;
	        this.SectionBarIconID = sectionBarIconID;
	        this._expanded = expanded;
	    }
	    
	    public void setExpanded(final boolean value)
	    {
	    	this._expanded = value;
	    }
	    
	    public boolean getExpanded()
	    {
	    	return this._expanded;
	    }
	}
}
