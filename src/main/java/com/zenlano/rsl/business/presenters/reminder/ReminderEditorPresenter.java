/*
 * Edits a single reminder: a new one when no reminder is passed in, otherwise a clone of an
 * existing one. Text edits and picked dates change only the working copy. onSave checks that text
 * is present and updates the transaction type. When both calendar settings are on, it also sends
 * the reminder to the device calendar. It then writes the reminder to the database, and finally
 * adds it to the caller's list or swaps it in for the original before closing. Leaving asks about
 * saving only when the working copy is dirty.
 */
package com.zenlano.rsl.business.presenters.reminder;

import com.zenlano.business.BasePresenter;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.rsl.business.BusinessApplication;
import com.zenlano.rsl.business.ResourceString;
import com.zenlano.rsl.business.RslState;
import com.zenlano.rsl.business.Settings;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.db.lw.ACReminders;
import com.zenlano.rsl.db.lw.CalendarEvent;
import com.zenlano.rsl.db.query.ACRemindersQuery;
import com.zenlano.rsl.interfaces.constants.CalendarEventType;
import com.zenlano.rsl.interfaces.constants.TransactionType;

import java.util.Calendar;
import java.util.List;

public class ReminderEditorPresenter extends RSLBasePresenter
{
   /**
    * The working copy shown and edited; for a new reminder it starts with id -1 and the Add
    * transaction code.
    */
   private ACReminders _reminder;
   /**
    * False only for new reminders. It chooses between adding and updating the calendar event, and
    * between appending to and replacing in the caller's list.
    */
   private boolean _editMode = true;
   /**
    * Schema table used to look up the description column's length for the text field limit.
    */
   private static final String TABLE_NAME = "ACReminders";
   public static final int REMINDER_TEXT        = 1000;
   public static final int REMINDER_DATE_BUTTON = 1001;
   public static final int REMINDER_DATE        = 1002;

   /**
    * May be null, in which case saving only writes to the database.
    */
   private List<ACReminders> _reminderList; //For adding to the CURRENT list
   /**
    * The caller's reminder when editing; the editor works on a clone of it, which replaces it in
    * the caller's list only when saved, so leaving without saving leaves it untouched.
    */
   private ACReminders _originalReminder;

   public ReminderEditorPresenter(RslState rslstate, ACReminders reminder, List<ACReminders> list)
   {
      super(rslstate);

      if ( reminder == null )
      {
         _editMode = false;
         HDateTime now = new HDateTime();
         // The reminder's date and its time value both come from the same current instant.
         _reminder = new ACReminders(-1,
                                     _rslstate.getACID(),
                                     'Y',
                                     "",
                                     now,
                                     now.getTime(),
                                     TransactionType.Add.Code);
      }
      else
      {
         _originalReminder = reminder;
         _reminder = (ACReminders) reminder.clone();
         // A missing date is filled with the current time, so the date label, picker and calendar
         // event always have a value.
         if ( _reminder.getrdate() == null )
            _reminder.setrdate(new HDateTime());
      }

      _reminderList = list;
   }

   /**
    * Same as the three-argument constructor, except that a new reminder's date is the given date,
    * or the current time when date is null. The time value still comes from the current instant.
    */
   public ReminderEditorPresenter(RslState rslstate, ACReminders reminder, List<ACReminders> list, HDateTime date)
   {
      super(rslstate);

      if ( reminder == null )
      {
         _editMode = false;
         HDateTime now = new HDateTime();
         HDateTime newDate = new HDateTime();
         if ( date != null )
            newDate = date;

         _reminder = new ACReminders(-1,
                                     _rslstate.getACID(),
                                     'Y',
                                     "",
                                     newDate,
                                     now.getTime(),
                                     TransactionType.Add.Code);
      }
      else
      {
         _originalReminder = reminder;
         _reminder = (ACReminders) reminder.clone();
         if ( _reminder.getrdate() == null )
            _reminder.setrdate(new HDateTime());
      }

      _reminderList = list;
   }

   public ACReminders getReminder()
   {
      return _reminder;
   }

   @Override
   protected void onCreated(IBaseView view)
   {
      super.onCreated(view);

      //Set max length
      int maxLength = BusinessApplication.getSchemaTableColumn(TABLE_NAME, "description").getLength();
      // Limiting the text field to the column length keeps entered text within what the
      // description column holds.
      _view.setMaxLength(REMINDER_TEXT, maxLength);

      //Display reminder text
      if ( Utilities.isNullOrEmpty(_reminder.getdescription()) == false )
         _view.setText(REMINDER_TEXT, _reminder.getdescription());

      //Display reminder date
      if ( _reminder.getrdate() != null )
         _view.setText(REMINDER_DATE, HDateTime.DateFormat_MDY.format(_reminder.getrdate()));
   }

   @Override
   public boolean onTextEditChanged(int textEditID, String newValue)
   {
      // Only the reminder text field updates the model; every change is still passed to the base
      // class.
      if ( textEditID == REMINDER_TEXT ) //Reminder Text
         _reminder.setdescription(newValue);

      return super.onTextEditChanged(textEditID, newValue);
   }

   @Override
   protected IBasePresenter.CancelQueryBehavior getCancelBehavior()
   {
      // Unsaved changes bring up the leave/save/stay prompt; an unchanged reminder leaves without
      // asking.
      if ( _reminder.isDirty() )
         return IBasePresenter.CancelQueryBehavior.ASK_LEAVE_SAVE_OR_STAY;
      else
         return IBasePresenter.CancelQueryBehavior.LEAVE;
   }

   @Override
   public void onSave()
   {
      // When nothing changed, there is no validation or database write: the result is Cancel and
      // the editor just closes.
      if ( this._reminder.isDirty() )
      {
         // Failed validation returns before anything is written and leaves the editor open.
         if ( this.onVerifyComplete() == false )
            return;

         //Set transaction type
         _reminder.settranstype(TransactionType.evalTranstypeForUpdate(_reminder.gettranstype()).Code);

         // Calendar sync needs both the RSL calendar integration and native calendar sync settings
         // turned on.
         boolean isCalendarSyncEnable = Settings.ENABLE_RSL_CALENDAR_INTEGRATION.getValueAsBoolean() &&
                                        Settings.SYNCNATIVECALENDAR_ENABLE.getValueAsBoolean();
         if (isCalendarSyncEnable)
         {
            //Display busy dialog
            _view.startWorkInProgress(ResourceString.WORK_INPROGRESS.toString());
            // The busy dialog stays up while the calendar call runs on this thread, and is
            // dismissed before the database save.
            if (_editMode)
               updateToGoogleCalendar();
            else
               pushToGoogleCalendar();
            _view.finishWorkInProgress();
         }

         ACRemindersQuery.saveLW(_db, _reminder);

         if ( _editMode == false )
         {
            if ( _reminderList != null )
               _reminderList.add(_reminder);
         }
         else if ( _reminderList != null && _reminderList.contains(_originalReminder) )
            _reminderList.set(_reminderList.indexOf(_originalReminder), _reminder);

         // The parent receives Save only after the database write and the list update.
         _resultCode = BasePresenter.ResultCodes.Save.Code;
      }
      else
      {
         _resultCode = BasePresenter.ResultCodes.Cancel.Code;
      }

      //Close editor
      _view.close();
   }

   private void updateToGoogleCalendar()
   {
      CalendarEvent eventToUpdate = createEventFromActiveReminder();
      BusinessApplication.getApplication().CalendarSyncUtilsAPI().updateEventToCalendar(eventToUpdate);
   }

   private void pushToGoogleCalendar()
   {
      CalendarEvent eventToAdd = createEventFromActiveReminder();
      BusinessApplication.getApplication().CalendarSyncUtilsAPI().addEventToCalendar(eventToAdd);
   }

   private CalendarEvent createEventFromActiveReminder()
   {
      // The event is all-day and has zero length: start and end are both the reminder date's
      // millisecond value, and the title is the reminder text.
      CalendarEvent event = new CalendarEvent();
      event.setEventID(_reminder.getrid());
      event.setEventType(CalendarEventType.Reminder);
      event._startMillis = _reminder.getrdate().getTime();
      event._endMillis = _reminder.getrdate().getTime();
      event._title = _reminder.getdescription();
      event._allDay = true;
      return event;
   }

   @Override
   public boolean onDateTimePressed(int dateTimeID, boolean wasLongPress)
   {
      if ( dateTimeID == REMINDER_DATE_BUTTON ) //Reminder Date
      {
         HDateTime minDate = new HDateTime();
         // The earliest pickable date is one day before now. For example, at 10:00 on the 5th, the
         // minimum is 10:00 on the 4th, so today stays selectable. No maximum is passed.
         minDate = minDate.add(Calendar.DAY_OF_MONTH, -1);

         HDateTime pickedDate = _view.pickDate(_reminder.getrdate(), minDate, null);
         // A null result means the picker was cancelled, so the current date is kept.
         if ( pickedDate != null )
         {
            _reminder.setrdate(pickedDate);
            _view.setText(REMINDER_DATE, HDateTime.DateFormat_MDY.format(_reminder.getrdate()));
         }
         // The press is reported as handled whether or not a date was picked.
         return true;
      }

      return super.onDateTimePressed(dateTimeID, wasLongPress);
   }

   private boolean onVerifyComplete()
   {
      // Non-empty text is the only requirement for saving; the date is always set by this point.
      if ( Utilities.isNullOrEmpty(_reminder.getdescription()) )
      {
         _view.showMessageBox("You must enter reminder text.");
         return false;
      }

      return true;
   }

   public boolean isEditMode()
   {
      return _editMode;
   }
}
