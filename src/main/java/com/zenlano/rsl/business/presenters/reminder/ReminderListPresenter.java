/*
 * Shows the reminders for one date, loaded from the database once in the constructor; the date is
 * today when none is given. The New button and the long-press menu open ReminderEditorPresenter
 * and pass it this same reminders list. The editor adds to or replaces entries in that list
 * directly. When an editor finishes, the view is refreshed from the list without querying again.
 * Delete asks for confirmation, then removes the reminder from both the database and the list.
 */
package com.zenlano.rsl.business.presenters.reminder;

import com.zenlano.business.ListHolder;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ACReminders;
import com.zenlano.rsl.db.query.ACRemindersQuery;
import com.zenlano.rsl.interfaces.constants.RslViewType;

import java.util.List;

public class ReminderListPresenter extends RSLBasePresenter
{
   public static final int REMINDER_TITLE      = 1000;
   public static final int REMINDER_LIST       = 1001;
   public static final int REMINDER_NEW        = 1002;

   //List Item Adapter
   public static final int REMINDER_ITEM       = 1003;
   public static final int REMINDER_ITEM_LABEL = 1004;

   /**
    * Shared with each editor opened from here, which edits it in place on save.
    */
   protected List<ACReminders> _reminders;
   private HDateTime _date = new HDateTime();

   public ReminderListPresenter(RslState rslstate, HDateTime dateTime)
   {
      super(rslstate);

      // A null date keeps the current date set in the field initializer.
      if ( dateTime != null )
         _date = dateTime;

      // Loaded before any view exists; onCreated only asks the view to display what is already
      // here.
      this.loadReminders();
   }

   @Override
   protected void onCreated(IBaseView view)
   {
      super.onCreated(view);

      _view.refreshList(REMINDER_LIST, 0);
   }

   private void loadReminders()
   {
      _reminders = ACRemindersQuery.loadForDate(_db, _date);
   }

   @Override
   public boolean onButtonPressed(int id)
   {
      switch (id)
      {
         case REMINDER_NEW: //New button
         {
            // A new reminder defaults to the list's date through the four-argument constructor.
            _view.startView(RslViewType.RemindersEditor, new ReminderEditorPresenter(_rslstate, null, _reminders, _date));
            return true;
         }

         default:
            return super.onButtonPressed(id);
      }
   }

   @Override
   public void onListItemLongClick(int listID, int position, Object data, long listDataId)
   {
      switch (listID)
      {
         case REMINDER_LIST:
            this.handleListLongClick(position, data, listDataId);
            break;
      }

      // The base class also receives every long click, including the ones handled here.
      super.onListItemLongClick(listID, position, data, listDataId);
   }

   private void handleListLongClick(int position, Object data, long listDataID)
   {
      // The position indexes _reminders directly, so rows must stay in the list's order.
      ACReminders reminder = _reminders.get(position);

      final String[] OPTIONS =
         {
            ResourceString.ACTION_ADD.toString(),
            ResourceString.ACTION_EDIT.toString(),
            ResourceString.ACTION_DELETE.toString(),
         };

      // The choice index matches the order of OPTIONS; any value outside 0 to 2 matches no case
      // and does nothing.
      int choice = _view.showContextMenu("Select an action", OPTIONS);

      switch (choice)
      {
         case 0: // Add
            // Add ignores the pressed reminder and creates one for the list's date.
            _view.startView(RslViewType.RemindersEditor, new ReminderEditorPresenter(_rslstate, null, _reminders, _date));
            break;

         case 1: // Edit
            // Edit uses the three-argument constructor, so the reminder keeps its own date.
            _view.startView(RslViewType.RemindersEditor, new ReminderEditorPresenter(_rslstate, reminder, _reminders));
            break;

         case 2: // Delete
         {
            ResourceString[] choices = { ResourceString.ACTION_DELETE, ResourceString.ACTION_CANCEL };
            ResourceString msgChoice = _view.showMessageBox("Are you sure you want to delete this reminder?", choices, IBaseView.IconType.QUESTION);
            if ( msgChoice == ResourceString.ACTION_DELETE )
            {
               // The adapter stays stopped while the record is removed from the database and the
               // list, then the view is refreshed and restarted.
               _view.stopAdapter(REMINDER_LIST);
               ACRemindersQuery.deleteRecord(_db, reminder);
               _reminders.remove(reminder);
               _view.refreshList(REMINDER_LIST, 0);
               _view.startAdapter(REMINDER_LIST);
            }
         }
         break;
      }
   }

   @Override
   public int getListItemCount(int index)
   {
      // A single list, so the section index is ignored.
      return _reminders.size();
   }

   @Override
   public Object getListItemData(int index, int position)
   {
      ListHolder holder = new ListHolder(REMINDER_ITEM);
      holder.setText(REMINDER_ITEM_LABEL, _reminders.get(position).getdescription());
      holder.setSelectableInMultiSelectMode(true);
      return holder;
   }

   @Override
   public void childFinished(IBasePresenter childPresenter)
   {
      // Refreshes after any editor closes, saved or cancelled. The editor has already updated the
      // shared list, so no reload is needed.
      if ( childPresenter instanceof ReminderEditorPresenter )
         _view.refreshList(REMINDER_LIST, 0);

      super.childFinished(childPresenter);
   }
}
