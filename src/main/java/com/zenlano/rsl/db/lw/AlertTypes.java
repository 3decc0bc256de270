/*
 * Holds one alert-type row with final fields and only getters: its own id, name and sort order,
 * plus the category id and that category's sort order. Because it carries both sort orders, a
 * caller can order types by category and then by type using these objects alone.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;

public final class AlertTypes extends LWBase {
	  private final Integer _ROWID;
	  
	  private final Integer _alertTypeID;
	  private final Integer _alertCategoryID;
	  private final String _alertTypeName;
	  private final Integer _alertTypeSortOrder;
	  private final Integer _alertCategorySortOrder;

	  public AlertTypes(Integer rowId,
	    Integer alertTypeID,
	    Integer alertCategoryID,
	    String alertTypeName,
	    Integer alertTypeSortOrder,
	    Integer alertCategorySortOder)
	  {
	    _ROWID = rowId;
	    _alertTypeID = alertTypeID;
	    _alertCategoryID = alertCategoryID;
	    _alertTypeName = alertTypeName;
	    _alertTypeSortOrder = alertTypeSortOrder;
	    // The last constructor parameter is stored as the category sort order, not the type sort
	    // order. Both are Integers, so the argument order at call sites matters.
	    _alertCategorySortOrder = alertCategorySortOder;
	  }

	  public Integer getROWID() 
	  {
		  return _ROWID;
	  }
	  
	  public Integer getAlertTypeID() 
	  {
		  return _alertTypeID;
	  }
	  
	  public Integer getAlertCategoryID() 
	  {
		  return _alertCategoryID;
	  }
	  
	  public String getAlertTypeName() 
	  {
		  return _alertTypeName;
	  }
	  
	  public Integer getAlertTypeSortOrder() 
	  {
		  return _alertTypeSortOrder;
	  }
	  
	  public Integer getAlertCategorySortOrder() 
	  {
		  return _alertCategorySortOrder;
	  }
}
