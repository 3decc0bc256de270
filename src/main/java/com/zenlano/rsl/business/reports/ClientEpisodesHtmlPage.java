/*
 * Wraps a client episodes report model as an HTML page for one patient: content comes from the
 * model for the patient given at construction, and link clicks go to the model first, with the
 * base page handling as fallback.
 */
package com.zenlano.rsl.business.reports;

import com.zenlano.core.HtmlPage;
import com.zenlano.interfaces.IHtmlPage;
import com.zenlano.rsl.business.clientsearch.ClientEpisodesReportModel;

import java.security.InvalidParameterException;

public class ClientEpisodesHtmlPage extends HtmlPage
{
    private final ClientEpisodesReportModel _model;
    private final int _patientID;

    /***************************************************************************
     * CONSTRUCTOR
     **************************************************************************/
    public ClientEpisodesHtmlPage(ClientEpisodesReportModel model, int patientID)
    {
        // Both checks run before any field is set, so no page is built with a null model or a
        // patient ID of zero or below.
        if (model == null)
            throw new InvalidParameterException("model cannot be null");
        
        if (patientID <= 0)
            throw new InvalidParameterException("patientID is invalid");
        
        _model = model;
        _patientID = patientID;
    }

    @Override
    public String buildContent(String par)
    {
        // The argument is ignored; the content depends only on the patient ID.
        return _model.getEpisodesReportForClient(_patientID);
    }
    
    @Override
    public IHtmlPage loadChildPage(String link) 
    {
        IHtmlPage page = _model.processLinkClick(link);
        // A null from the model means it did not handle the link, so the base class gets it.
        if (page == null)
            page = super.loadChildPage(link);

        return page;
    }
}
