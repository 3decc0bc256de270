/*
 * Base for presenters that show one GPS list with an empty-state placeholder: once the view is
 * created it checks the item count and shows either the list or the placeholder, stopping the list
 * adapter before the switch and restarting it after. Saving only closes the view, and onSave is
 * final, so subclasses cannot add save work.
 */
package com.zenlano.rsl.business.presenters.base;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IBaseView.VisibilityType;
import com.zenlano.rsl.business.RslState;

 public abstract class GPSNeededBasePresenter extends RSLBasePresenter
 {
     
     public static final int GPS_LIST_VIEW = 10;
     public static final int GPS_LIST_EMPTY = 11;
     public static final int GPS_LIST_ITEM_VIEW = 12;
     
     public GPSNeededBasePresenter(RslState state)
     {
         super(state);
     }
     
     @Override
     public void onCreated(IBaseView iView)
     {
         super.onCreated(iView);
         populateListView();
     }

     @Override
     public final void onSave()
     { 
         _view.close();
     }
      
     protected void populateListView()
     {
         _view.stopAdapter(GPS_LIST_VIEW);
         // Zero items shows the placeholder in place of the list; any other count shows the list.
         if (getListItemCount(0) == 0)
         {
             _view.setVisible(GPS_LIST_VIEW, VisibilityType.GONE);
             _view.setVisible(GPS_LIST_EMPTY, VisibilityType.VISIBLE);
         }
         else
         {  
             _view.setVisible(GPS_LIST_EMPTY, VisibilityType.GONE);
             _view.setVisible(GPS_LIST_VIEW, VisibilityType.VISIBLE);
         }
         _view.startAdapter(GPS_LIST_VIEW);
     }
 }
