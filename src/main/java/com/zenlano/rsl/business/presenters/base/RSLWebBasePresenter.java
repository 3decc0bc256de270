/*
 * Web-presenter counterpart of the RSL base: the constructor fetches the application database,
 * rethrowing IOException unchecked, and stores the given state in a static field shared by all
 * instances, so the most recently constructed presenter's state wins.
 */
package com.zenlano.rsl.business.presenters.base;

import com.zenlano.business.WebBasePresenter;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.RslState;

import java.io.IOException;

public class RSLWebBasePresenter extends WebBasePresenter
{
	protected static RslState _pcstate = null;
	protected IDatabase _db = null;

	public RSLWebBasePresenter(RslState state)
	{
		try
		{
			_db = BusinessApplication.getApplication().getDatabase();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		
		_pcstate = state;
	}
}
