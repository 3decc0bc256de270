/*
 * Holds one alert-category row: row id, category id, name and sort order. All fields are final and
 * there are no setters, so the values are fixed at construction and updateLWState is never called.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public final class AlertCategories extends LWBase {
	  private final Integer _ROWID;

	  private final Integer _alertCategoryID;
	  private final String _alertCategoryName;
	  private final Integer _alertCategorySortOrder;

	  public AlertCategories(Integer rowId,
	    Integer alertCategoryID,
	    String alertCategoryName,
	    Integer alertCategorySortOrder)
	  {
	    _ROWID = rowId;
	    _alertCategoryID = alertCategoryID;
	    _alertCategoryName = alertCategoryName;
	    _alertCategorySortOrder = alertCategorySortOrder;
	  }

	  public Integer getROWID() 
	  {
		  return _ROWID;
	  }
	  
	  public Integer getAlertCategoryID() 
	  {
		  return _alertCategoryID;
	  }
	  
	  public String getAlertCategoryName() 
	  {
		  return _alertCategoryName;
	  }
	  
	  public Integer getAlertCategorySortOrder() 
	  {
		  return _alertCategorySortOrder;
	  }
}
