/*
 * Forwards calendar touch events from the view layer to the presenter on the business thread. Most
 * handlers in the two listener classes first drop the event if BaseView.ThreadLock reports work in
 * progress. They then wrap the presenter call in a Runnable posted with postToBusiness, so the
 * call runs on the business thread rather than the caller's. In most handlers the Runnable checks
 * the presenter's type before calling, so a presenter of another type ignores the event.
 */
package com.zenlano.android.rsl.framework;

import com.zenlano.android.ui.base.BaseView;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IResourceLookup;
import com.zenlano.rsl.business.presenters.base.RSLBasePresenter;
import com.zenlano.rsl.business.presenters.calendar.CalendarBasePresenter;
import com.zenlano.rsl.interfaces.ICalendarEvent;

public class RslBVListeners
{

	/**
	 * Holds one presenter and turns cell, event, delete, view and load callbacks into presenter
	 * calls posted to the business thread.
	 */
	public static class CalendarEventListener
	{
		private final IBasePresenter _presenter;
		
		public CalendarEventListener(IResourceLookup resource, IBasePresenter presenter)
		{
			_presenter = presenter;
		}
		
		public void onCellClick(final long selectedTimeInMillis)
		{
			// Returning here drops the tap rather than queueing it, so a second business call is
			// not posted while ThreadLock reports work in progress.
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				// The parameter is final so the anonymous Runnable can capture it; the presenter
				// call itself runs later on the business thread.
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						// A presenter that is not an RSLBasePresenter ignores the tap without any
						// error.
						if (_presenter instanceof RSLBasePresenter)
						{
							((RSLBasePresenter)_presenter).onCalendarCellPressed(selectedTimeInMillis);
						}
					}
				});
			}
		}

		public void onEventClick(final ICalendarEvent clickedEvent)
		{
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						// This handler checks CalendarBasePresenter instead of RSLBasePresenter,
						// so only presenters of that type receive event clicks.
						if (_presenter instanceof CalendarBasePresenter)
						{
							((CalendarBasePresenter)_presenter).onEventClicked(clickedEvent);
						}
					}
				});
			}
		}
		
		/**
		 * Passes the time, the number of selected events and one event through to the presenter
		 * unchanged, with the same drop-while-processing rule as a plain cell click.
		 */
		public void onCellLongClick(
				final long selectedTimeInMillis, 
				final int numSelectedEvents,
				final ICalendarEvent event)
		{
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						if (_presenter instanceof RSLBasePresenter)
						{
							((RSLBasePresenter)_presenter).onCalendarCellLongPressed(selectedTimeInMillis, numSelectedEvents, event);
						}
					}
				});
			}
		}
		
		public void onDeleteEvent(final ICalendarEvent event)
		{
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						if (_presenter instanceof RSLBasePresenter)
						{
							((RSLBasePresenter)_presenter).onCalendarDeleteEvent(event);
						}
					}
				});
			}
		}

		public void onViewEvent(final ICalendarEvent event)
		{
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						if (_presenter instanceof RSLBasePresenter)
						{
							((RSLBasePresenter)_presenter).onCalendarViewEvent(event);
						}
					}
				});
			}
		}

		public void onLoadEvents(final long millis)
		{
			// Hands millis to the presenter's onCalendarLoadEvents on the business thread.
			BaseView.ThreadLock.postToBusiness(new Runnable()
			{
				public void run()
				{
					((RSLBasePresenter)_presenter).onCalendarLoadEvents(millis);
				}
			});
		}
	}

	/**
	 * Uses the same guard-then-post pattern as CalendarEventListener for taps on a whole day. Both
	 * handlers pass the start and end millis plus a Julian day number.
	 */
	public static class CalendarDayClickListener
	{
		private final IBasePresenter _presenter;
		
		public CalendarDayClickListener(IResourceLookup resource, IBasePresenter presenter)
		{
			_presenter = presenter;
		}
		
		public void onClick(final long timeInMillis, final long endMillis, final int firstJulianDay)
		{
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						if (_presenter instanceof RSLBasePresenter)
						{
							((RSLBasePresenter)_presenter).onCalendarDayPressed(timeInMillis, endMillis, firstJulianDay);
						}
					}
				});
			}
		}
		
		public void onLongClick(final long timeInMillis, final long endMillis, final int julianDay)
		{
			if (BaseView.ThreadLock.isProcessing())
				return;
			
			if (_presenter != null)
			{
				BaseView.ThreadLock.postToBusiness(new Runnable()
				{
					public void run()
					{
						if (_presenter instanceof RSLBasePresenter)
						{
							((RSLBasePresenter)_presenter).onCalendarDayLongPressed(timeInMillis, endMillis, julianDay);
						}
					}
				});
			}			
		}
	}
}
