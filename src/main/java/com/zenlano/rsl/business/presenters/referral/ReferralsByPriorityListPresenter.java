/*
 * Lists the referral-source offices handed in for one priority code and puts that code into the
 * screen title. Each row shows the office's display name, street address, and a "city, state zip"
 * line. Tapping a row opens a referral source report for that office. onCreated first switches
 * between the list and its empty placeholder, then sets the title. The rows are read from the list
 * kept at construction.
 */
package com.zenlano.rsl.business.presenters.referral;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.RslUtilities;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.reports.ReferralSourceReportPresenter;
import com.zenlano.rsl.db.lw.PhysicianOfficesCAG;
import com.zenlano.rsl.interfaces.constants.OfficeType;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.ArrayList;
import java.util.List;

public class ReferralsByPriorityListPresenter extends RSLBasePresenter
{
   //Views
   public static final int REFERRALS_PRIORITY_LIST_VIEW       = 10;
   public static final int REFERRALS_PRIORITY_LIST_EMPTY      = 11;

   //Selector layout
   public static final int REFERRALS_PRIORITY_LIST_ITEM_VIEW   = 12;
   public static final int REFERRALS_PRIORITY_ITEM_TITLE       = 22;
   public static final int REFERRALS_PRIORITY_ITEM_DESC        = 23;
   public static final int REFERRALS_PRIORITY_ITEM_DESC2       = 24;
   public static final int REFERRALS_PRIORITY_ITEM_DESC3       = 25;
   public static final int REFERRALS_PRIORITY_ITEM_PUSHPIN     = 28;

   //Top Title
   public static final int REFERRALS_PRIORITY_TITLE            = 50;

   /**
    * Never null after construction; row positions index this list directly.
    */
   private List<PhysicianOfficesCAG> _referralSources;
   private String _priorityCode;

   public ReferralsByPriorityListPresenter(RslState rslstate, List<PhysicianOfficesCAG> referralSources, String priorityCode)
   {
      super(rslstate);

      _referralSources = referralSources;
      // A null list becomes an empty one, so the count is 0 and populateListView shows the empty
      // placeholder instead of failing.
      if ( referralSources == null )
         _referralSources = new ArrayList<PhysicianOfficesCAG>();

      _priorityCode = priorityCode;
   }

   @Override
   public void onCreated(IBaseView view)
   {
      super.onCreated(view);

      this.populateListView();

      // The title resource is used as a format string, and the priority code fills its
      // placeholder.
      _view.setText(REFERRALS_PRIORITY_TITLE, String.format(ResourceString.referrals_priority_title.toString(), _priorityCode));
   }

   @Override
   public int getListItemCount(int index)
   {
      // There is a single list here, so the section index is ignored and every index gets the same
      // size.
      return _referralSources.size();
   }

   @Override
   public Object getListItemData(int index, int position)
   {
      ListHolder holder = new ListHolder(REFERRALS_PRIORITY_LIST_ITEM_VIEW);

      PhysicianOfficesCAG source = _referralSources.get(position);

      String title, desc1, desc2;

      title = RslUtilities.getDisplayableName(null, source.getfirstname(), source.getlastname());
      desc1 = source.getaddress();
      // For example, city "Austin", state "TX" and zip "78701" give "Austin, TX 78701".
      desc2 = source.getcity() + ", " + source.getstate() + " " + source.getzip();

      holder.setText(REFERRALS_PRIORITY_ITEM_TITLE, title);
      holder.setText(REFERRALS_PRIORITY_ITEM_DESC, desc1);
      holder.setText(REFERRALS_PRIORITY_ITEM_DESC2, desc2);
      // The row layout has a third description and a pushpin that this list does not use, so the
      // text is cleared and the pushpin hidden for every row.
      holder.setText(REFERRALS_PRIORITY_ITEM_DESC3, "");
      holder.setVisibility(REFERRALS_PRIORITY_ITEM_PUSHPIN, IBaseView.VisibilityType.GONE);

      return holder;
   }

   @Override
   public void onListItemClick(int sectionID, int position, Object data)
   {
      // A position outside the list is ignored rather than throwing from get.
      if ( position >= 0 && position < _referralSources.size() )
      {
         PhysicianOfficesCAG physician = _referralSources.get(position);

         // The report is keyed by the office's id together with the physician-office type code.
         _view.startView(RslViewType.ReferralSourceReport, new ReferralSourceReportPresenter(_rslstate, physician.getPO_poid(), OfficeType.PhysicianOffice.Code));
      }
   }

   protected void populateListView()
   {
      // The adapter is stopped before the visibility switch and started again once the right view
      // is showing.
      _view.stopAdapter(REFERRALS_PRIORITY_LIST_VIEW);
      // 0 is only a section index; getListItemCount ignores it.
      int itemCount = this.getListItemCount(0);
      if ( itemCount == 0 )
      {
         _view.setVisible(REFERRALS_PRIORITY_LIST_VIEW, IBaseView.VisibilityType.GONE);
         _view.setVisible(REFERRALS_PRIORITY_LIST_EMPTY, IBaseView.VisibilityType.VISIBLE);
      }
      else
      {
         _view.setVisible(REFERRALS_PRIORITY_LIST_EMPTY, IBaseView.VisibilityType.GONE);
         _view.setVisible(REFERRALS_PRIORITY_LIST_VIEW, IBaseView.VisibilityType.VISIBLE);
      }
      _view.startAdapter(REFERRALS_PRIORITY_LIST_VIEW);
   }
}
