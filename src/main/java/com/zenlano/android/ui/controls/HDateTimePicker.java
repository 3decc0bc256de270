/*
 * Shows a dialog for picking a date, a time, or both, within optional minimum and maximum bounds,
 * and hands the chosen value back through the public Result object. The constructors normalize the
 * starting value and bounds. show() then builds an inner dialog whose onCreate lays out calendar
 * and/or time widgets according to the mode and the screen orientation. Widget change callbacks
 * rewrite the shared _currentValue and the Set label; Set checks the bounds, stores the value in
 * Result, and close() dismisses the dialog, marks it finished and notifies BaseView.ThreadLock
 * while holding Result's monitor. pause() and resume(Activity) tear the dialog down and rebuild it
 * on a new activity until close() has run, and the selection survives because it lives on the
 * outer object.
 */
package com.zenlano.android.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatDialog;

import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.controls.listeners.IOnDateChangedListener;
import com.zenlano.android.ui.controls.listeners.IOnTimeChangedListener;
import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.core.HObject;
import com.zenlano.core.Logger;
import com.zenlano.core.UnsupportedValueException;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBaseView;

import java.util.Map;

/**
 * A picker to be used for selecting a date/time, or both.
 */
public class HDateTimePicker 
{
	private static final String LOG_TAG = "HDateTimePicker";
    
    /**
     * Replaced on each resume(); used both as the dialog's context and as its owner activity.
     */
    private Activity _activity = null;
    private HDateTimePickerDialog _dialog = null;
	
	/**
	 * Bounds with milliseconds cleared, or null for no bound. isValidDate cuts both to midnight;
	 * onSet compares the full maximum, and also the full minimum except in DATE mode.
	 */
	private HDateTime _minValue = null;
	private HDateTime _maxValue = null;
	/**
	 * The one selected value, kept on the outer object so it outlives each dialog instance; every
	 * change callback replaces it and Set stores it into Result.
	 */
	private HDateTime _currentValue = null;
	private IBaseView.DateTimePickerMode _mode = IBaseView.DateTimePickerMode.DATETIME;
	/**
	 * When false in DATE or DATETIME mode, the Set button starts disabled with the generic label
	 * until the user changes the date or time.
	 */
	private boolean _selectDefaultValue;
	private boolean _militaryTime = false;
	/**
	 * Passed to the calendar picker; here it is only checked for whether the starting value is one
	 * of its keys.
	 */
	private Map<HDateTime, String> _invalidDatesAndMessages;
	
	/**
	 * Set by close() so resume() does not bring back a dialog the user already finished; pause()
	 * leaves it false so resume() rebuilds.
	 */
	private boolean _alreadyDismissed = false;
	
	/**
	 * Result.value carries the chosen HDateTime out of the dialog; its monitor is held while
	 * close() wakes BaseView.ThreadLock.
	 */
	public final HObject Result = new HObject();
	
	/** Should the time field display be shown when the dialog first appears (only applies to mode=DATETIME) */
	private boolean 	_timeWasPressed = false;
	
	/***
	 * Create a new HDateTimePicker instance. Note, you will need to call show() after Resume() is called by the framework.
	 * @param activity The activity this is owned by
	 * @param mode The mode of date/time picker (e.g. date, time, date+time)
	 * @param currentTime The initial date for the picker
	 * @param minTime Optional minimum value for picker, if set only values >= will be picked
	 * @param maxTime Optional maximum value for picker, if set only values <= will be picked
	 */
	public HDateTimePicker(Activity activity, 
	                       IBaseView.DateTimePickerMode mode,
						   HDateTime currentTime, 
						   HDateTime minTime, 
						   HDateTime maxTime,
						   Map<HDateTime, String> invalidDatesAndMessages,
						   boolean autoDisplayTime) 
	{
		// The first two constructors fix default selection on and 12-hour time; only the third
		// takes both as arguments.
		_selectDefaultValue = true;
		_militaryTime = false;
		_invalidDatesAndMessages = invalidDatesAndMessages;
		commonConstructor(activity, mode, currentTime, minTime, maxTime, autoDisplayTime);
	}
	
	/***
	 * Create a new HDateTimePicker instance. Note, you will need to call show() after Resume() is called by the framework.
	 * @param activity The activity this is owned by
	 * @param mode The mode of date/time picker (e.g. date, time, date+time)
	 * @param currentTime The initial date for the picker
	 * @param minTime Optional minimum value for picker, if set only values >= will be picked
	 * @param maxTime Optional maximum value for picker, if set only values <= will be picked
	 */
	public HDateTimePicker(Activity activity, 
						   IBaseView.DateTimePickerMode mode,
						   HDateTime currentTime, 
						   HDateTime minTime, 
						   HDateTime maxTime,
						   boolean autoDisplayTime) 
	{
		_selectDefaultValue = true;
		_militaryTime = false;
		_invalidDatesAndMessages = null;
		commonConstructor(activity, mode, currentTime, minTime, maxTime, autoDisplayTime);
	}
	
	/***
	 * Create a new HDateTimePicker instance. Note, you will need to call show() after Resume() is called by the framework.
	 * @param activity The activity this is owned by
	 * @param mode The mode of date/time picker (e.g. date, time, date+time)
	 * @param currentTime The initial date for the picker
	 * @param minTime Optional minimum value for picker, if set only values >= will be picked
	 * @param maxTime Optional maximum value for picker, if set only values <= will be picked
	 * @param selectDefaultValue tells the date selector if we should default select todays date or not
	 * @param militaryTime TRUE if the time should be 24 hour format
	 */
	public HDateTimePicker(Activity activity, 
						   IBaseView.DateTimePickerMode mode,
						   HDateTime currentTime, 
						   HDateTime minTime, 
						   HDateTime maxTime,
						   boolean autoDisplayTime,
						   boolean selectDefaultValue,
						   boolean militaryTime)
	{
		_invalidDatesAndMessages = null;
		_selectDefaultValue = selectDefaultValue;
		_militaryTime = militaryTime;
		commonConstructor(activity, mode, currentTime, minTime, maxTime, autoDisplayTime);
	}

	private void commonConstructor(Activity activity, IBaseView.DateTimePickerMode mode, HDateTime currentTime, HDateTime minTime, HDateTime maxTime, boolean autoDisplayTime)
	{
		_activity = activity;
		_mode = mode;
		// Clearing milliseconds keeps bounds comparable with picked values, whose seconds and
		// milliseconds are zeroed: a minimum of 17:00:00.250 would otherwise reject a picked
		// 17:00:00.000.
		_minValue = minTime == null ? null : minTime.setMilliseconds(0);
		_maxValue = maxTime == null ? null : maxTime.setMilliseconds(0);
		_timeWasPressed = autoDisplayTime;
		
		switch (mode)
		{
		// A null start falls back to a new HDateTime; DATE mode then keeps only the day at
		// midnight, while TIME and DATETIME keep the time with milliseconds cleared.
		case DATE:
			if (currentTime == null) currentTime = new HDateTime();
			_currentValue = currentTime;
			_currentValue = currentTime.setTimePartZero();
			break;
		case TIME:
		case DATETIME:
			if (currentTime == null) currentTime = new HDateTime();
			_currentValue = currentTime;
			_currentValue = currentTime.setMilliseconds(0);
			break;
			
		default:
			throw new UnsupportedValueException(mode);
		}
		
		// Comparing the minimum at midnight keeps a start on the minimum's own day, e.g. minimum
		// 15:00 and start 10:00 the same day stays at 10:00; a start on an earlier day jumps to
		// the full minimum, 15:00.
		if ((_minValue != null) && _minValue.setTimePartZero().after(_currentValue))
			_currentValue = _minValue;
	}
	
	/**
	 * Display the picker to the user
	 */
	public void show()
	{	
		// Each call builds a fresh dialog; unlike resume(), show() does not look at
		// _alreadyDismissed.
		_dialog = new HDateTimePickerDialog(_activity);
		initDiag();
	}
	
	public void resume(Activity activity)
	{
		if (_alreadyDismissed)
			return;

		_activity = activity;
		_dialog = new HDateTimePickerDialog(_activity);
		initDiag();
	}
	
	private void initDiag()
	{
		_dialog.setCancelable(true);
		// The dialog is its own cancel listener, so cancelling it reaches onCancel and then
		// close().
		_dialog.setOnCancelListener(_dialog);
		_dialog.setOwnerActivity(_activity);
		if(_mode == IBaseView.DateTimePickerMode.DATE || _mode == IBaseView.DateTimePickerMode.DATETIME) {
			// The no-title feature has to be requested before the content view is set in onCreate
			// during show(); TIME mode keeps its title because updateTitle writes the chosen time
			// there.
			_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		try {
			// If the activity's window token is no longer valid, showing throws BadTokenException;
			// it is logged and the dialog stays hidden with _alreadyDismissed still false.
			_dialog.show();
		}
		catch(WindowManager.BadTokenException e) {
			Logger.warning(LOG_TAG, "BadTokenException: Unable to add window -- token is not valid; is your activity running?");
		}
	}
	
	public void pause()
	{
		if (_dialog != null) {
			try
			{
				// dismiss() does not run the cancel listener, so close() is skipped and resume()
				// can rebuild the dialog; any failure here is only logged.
				_dialog.dismiss();
			}
			catch (Exception e)
			{
				Logger.warning(LOG_TAG, e.getMessage());
			}
		}
	}
	
	private class HDateTimePickerDialog extends AppCompatDialog
		implements DialogInterface.OnCancelListener, View.OnClickListener, IOnDateChangedListener, IOnTimeChangedListener
	{
		/**
		 * onClick dispatches on the button IDs, and updateTitle finds the Set button by
		 * BUTTON_ID_SET.
		 */
		private static final int	BUTTON_ID_CANCEL = 0;
		private static final int	BUTTON_ID_SET = 1;
		private static final int	BUTTON_ID_DATE = 2;
		private static final int	BUTTON_ID_TIME = 3;
		
		private static final int	BUTTONS_CONTAINER_ID = 4;
		private static final int	BUTTONS_SWITCHER_CONTAINER_ID = 5;
		
		/**
		 * Built in onCreate; the switcher and the Date/Time buttons exist only for DATETIME in
		 * portrait, and the pickers only in the modes that show them.
		 */
		protected ViewSwitcher 		_viewSwitcher = null;
		protected HDateCalendarPicker 		_datepicker = null;
		protected HTimePicker 		_timepicker = null;

		protected Button			_btnSet = null;
		protected Button			_btnDate = null;
		protected Button			_btnTime = null;
		
		public HDateTimePickerDialog(Context context) {
			super(context);
		}

		public HDateTimePickerDialog(Context context, int theme) {
			super(context, theme);
		}

		public HDateTimePickerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			
			// Each branch builds the content view, pushes _currentValue into the widgets, attaches
			// listeners and sets the initial Set label.
			switch (_mode)
			{
			case DATE:
				createDatePicker();
				break;
			case TIME:
				createTimePicker();
				break;
			case DATETIME:
				createDateTimePicker();
				break;
			}
		}
				
		private void createDatePicker() 
		{
			ScrollView scroll = new ScrollView(getContext());
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			scroll.addView(layout);
			// The calendar goes at index 0 so the Set container added next sits below it inside
			// the scroll view.
			layout.addView(_datepicker = new HDateCalendarPicker(getContext(), _minValue, _maxValue, _invalidDatesAndMessages), 0);	
			layout.addView(createSetButton());
	        setContentView(scroll);
	        _datepicker.setCurrentDate(_currentValue.getYear(), _currentValue.getMonth(), _currentValue.getDate());
			setButtonListeners();
			_datepicker.setOnDateChangedListener(this);
			// A starting day among the invalid dates makes Set start disabled; the flag stays
			// false on the outer object for later rebuilds too.
			if (!Utilities.isNullOrEmpty(_invalidDatesAndMessages) && _invalidDatesAndMessages.containsKey(_currentValue))
				_selectDefaultValue = false;
			updateTitle(_selectDefaultValue);
		}

        private void createTimePicker()
        {
        	LinearLayout layout = new LinearLayout(getContext());
        	layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(_timepicker = new HTimePicker(getContext(), _militaryTime), 0);
			layout.addView(createSetButton());
			
	        setContentView(layout);
	        // The widget shows only hour and minute; the date part of _currentValue is carried
	        // through unchanged.
	        _timepicker.setCurrentHour(_currentValue.getHours());
	        _timepicker.setCurrentMinute(_currentValue.getMinutes());
			setButtonListeners();
			_timepicker.setOnTimeChangedListener(this);
			updateTitle(_selectDefaultValue);
        }
		
        private void createDateTimePicker()
        {
        	LinearLayout layout = new LinearLayout(getContext());
            _datepicker = new HDateCalendarPicker(getContext(), _minValue, _maxValue, _invalidDatesAndMessages);
            _timepicker = new HTimePicker(getContext(), _militaryTime);
        	
        	// Portrait stacks Date/Time buttons above a ViewSwitcher holding the calendar at child
        	// 0 and the time picker at child 1; landscape places both pickers side by side.
        	if (UIUtilities.isPortraitOrientation(getContext()))
        	{
	        	layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(createSwitcherButtons());
				layout.addView(_viewSwitcher = new ViewSwitcher(getContext()));
				_viewSwitcher.addView(_datepicker, 0);
				_viewSwitcher.addView(_timepicker, 1);
        	}
        	else
        	{
        		
        		layout.setOrientation(LinearLayout.HORIZONTAL);
        		layout.addView(_datepicker);
        		layout.addView(_timepicker);
        	}
        	
        	if (UIUtilities.isPortraitOrientation(getContext()))
        	{
	        	ScrollView scroll = new ScrollView(getContext());
	            scroll.addView(layout);
	            scroll.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	            
	            // In portrait the Set button joins the same vertical layout below the switcher,
	            // and the whole stack scrolls.
	            layout.addView(createSetButton());
	            setContentView(scroll);
        	}
        	else
        	{
		        // The landscape row is horizontal, so a vertical wrapper puts Set under both
		        // pickers, bottom-centred.
		        LinearLayout super_layout = new LinearLayout(getContext());
		        super_layout.setOrientation(LinearLayout.VERTICAL);
		        super_layout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		        super_layout.addView(layout);
	            super_layout.addView(createSetButton());
	            
	        	ScrollView scroll = new ScrollView(getContext());
	            scroll.addView(super_layout);
	            scroll.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	            
	        	setContentView(scroll);
        	}
	        
	        // Initial values are pushed before the listeners are attached, so these updates cannot
	        // reach onDateChanged or onTimeChanged.
	        _datepicker.setCurrentDate(_currentValue.getYear(), _currentValue.getMonth(), _currentValue.getDate());
	        _timepicker.setCurrentHour(_currentValue.getHours());
	        _timepicker.setCurrentMinute(_currentValue.getMinutes());
			setButtonListeners();
			_datepicker.setOnDateChangedListener(this);
			_timepicker.setOnTimeChangedListener(this);
			
        	if (UIUtilities.isPortraitOrientation(getContext()))
        	{
	        	// The switcher starts on the calendar, so Date is disabled and Time enabled; with
	        	// autoDisplayTime the same click path as a user tap flips to the time view.
	        	_btnDate.setEnabled(false);
	        	_btnTime.setEnabled(true);
	        	
	        	if (_timeWasPressed)
	        		onClick(_btnTime);
        	}
			updateTitle(_selectDefaultValue);
        }
		
		private void setButtonListeners()
		{
			// Date and Time are null outside portrait DATETIME; Set exists here because every
			// layout calls createSetButton before this.
			if (_btnDate != null) _btnDate.setOnClickListener(this);
			if (_btnTime != null) _btnTime.setOnClickListener(this);

			_btnSet.setOnClickListener(this);
		}

		private LinearLayout createSwitcherButtons()
		{
        	LinearLayout layout = new LinearLayout(getContext());
        	layout.setId(BUTTONS_SWITCHER_CONTAINER_ID);
			ViewGroup.LayoutParams rel_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        layout.setGravity(56);
	        ((RelativeLayout.LayoutParams)rel_layout).alignWithParent = true;
	        
			// Both buttons share one params object with width 0 and weight 1, so they split the
			// row evenly.
			ViewGroup.LayoutParams btn_container_l = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			((LinearLayout.LayoutParams)btn_container_l).weight = 1;
			
			_btnDate = new Button(getContext());
			_btnDate.setId(BUTTON_ID_DATE);
			_btnDate.setText("Date");
			layout.addView(_btnDate, btn_container_l);
			
			_btnTime = new Button(getContext());
			_btnTime.setId(BUTTON_ID_TIME);
			_btnTime.setText("Time");
			layout.addView(_btnTime, btn_container_l);
			
			layout.setLayoutParams(rel_layout);
			
			return layout;
		}
		
		private LinearLayout createSetButton()
		{
			LinearLayout layout = new LinearLayout(getContext());
	        layout.setGravity(Gravity.CENTER_HORIZONTAL);
	        layout.setId(BUTTONS_CONTAINER_ID);

	        LinearLayout.LayoutParams btn_l_l = null;
	        
			_btnSet = new Button(getContext());
			_btnSet.setId(BUTTON_ID_SET);
			_btnSet.setText("Set");
            // Minimum width is in pixels, keeping the button wide when its label is just "Set".
            _btnSet.setMinimumWidth(250);
			btn_l_l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			btn_l_l.gravity = Gravity.CENTER_HORIZONTAL;
			layout.addView(_btnSet, btn_l_l);
			
			return layout;
		}
		
		private void close() 
		{
			// Dismiss first, then flag, so a later resume() sees the dialog as finished; the
			// notify runs under Result's monitor after any write to Result.value by the caller.
			dismiss();
			 
			_alreadyDismissed = true;
			
			synchronized (Result)
			{
				BaseView.ThreadLock.notifyBusiness();
			}
		}
		
		@Override
		public void onCancel(DialogInterface diag) 
		{
			close();
		}

		@Override
		public void onClick(View v) 
		{
			// Handle button presses
			int id = v.getId();
			switch (id)
			{
			case BUTTON_ID_CANCEL:
				// This path clears Result before closing; cancelling through onCancel closes
				// without touching Result.value.
				Result.value = null;
				close();			
				break;
			case BUTTON_ID_SET:
				onSet();
				break;
			case BUTTON_ID_DATE:
				// With two children, previous and next each land on the view the pressed button
				// names, because that button was enabled only while the other view showed;
				// disabling it leaves only the other button clickable.
				_viewSwitcher.showPrevious();
				v.setEnabled(false);
				_btnTime.setEnabled(true);
				break;
			case BUTTON_ID_TIME:
				_viewSwitcher.showNext();
				v.setEnabled(false);
				_btnDate.setEnabled(true);
				break;
			}
		}

		private void onSet() 
	    {
			// Checked against the full bounds including time of day, except that a date-only
			// picker compares the minimum by day, since its value is always midnight.
			boolean minOK = ((_minValue == null) || (_currentValue.compareTo(_mode == IBaseView.DateTimePickerMode.DATE ? _minValue.setTimePartZero() : _minValue) >= 0));
			// The maximum is compared with its time of day in every mode, e.g. in DATETIME a
			// maximum of 17:00 rejects 18:00 on the same day, while in DATE the midnight value on
			// that day passes.
			boolean maxOK = ((_maxValue == null) || (_currentValue.compareTo(_maxValue) <= 0));
	    	
			if (minOK && maxOK)
			{
				Result.value = _currentValue;
				close();
			}
			else
			{
				// Out-of-range values keep the dialog open and leave Result untouched, so the user
				// can adjust and press Set again.
				Toast.makeText(this.getContext(), "The time selected is outside of the minimum/maximum range set for this time picker", Toast.LENGTH_LONG).show();
			}
	    }

		private void updateTitle(boolean setAll) 
	    {
			// We should have set the current value by now
	    	if (_currentValue == null) 
	    		return;

	    	Button btnSet = null;
	    	String dateStr;
			// The Set button is looked up by ID rather than through _btnSet; with no matching
			// Button, the DATE and DATETIME branches change nothing.
			View v = findViewById(BUTTON_ID_SET);
			if (v instanceof Button)
				btnSet = (Button)v;
			
			String defaultTitle = "Set Date";
			switch (_mode)
	        {
	        	case DATE:
	        		if (btnSet != null) {
	        			dateStr = HDateTime.DateFormat_MDY.format(_currentValue);
	        			// With setAll false the button shows the generic label and is disabled, so
	        			// an untouched default cannot be confirmed.
	        			btnSet.setText(setAll ? "Set " + dateStr : defaultTitle);
	        			btnSet.setEnabled(setAll);
	        		}
	        		break;
	        	case TIME:
	        		// TIME mode writes the formatted time to the dialog title and ignores setAll,
	        		// so Set keeps its plain label and stays enabled.
	        		dateStr = HDateTime.TimeFormat_HM_AMPM.format(_currentValue);
	        		if(_militaryTime) {
	        			dateStr = HDateTime.TimeFormat_HHM.format(_currentValue);
	        		}
	        		setTitle(dateStr);
					break;
	        	case DATETIME:
	        		if (btnSet != null) {
	        			// The 24-hour format replaces the AM/PM format when _militaryTime is set.
	        			dateStr = HDateTime.DateFormat_MDY_HM_AMPM.format(_currentValue);
	        			if(_militaryTime) {
	        			dateStr = HDateTime.DateFormat_MDY_HHM.format(_currentValue);
	        			}
	        			btnSet.setText(setAll ? "Set " + dateStr : defaultTitle);
	        			btnSet.setEnabled(setAll);
	        		}
	        		break;
	        }
	    }

		@Override
		public void onTimeChanged(int hour, int minute) 
		{
			// The date is kept and seconds and milliseconds zeroed, e.g. choosing 14:05 gives that
			// day at 14:05:00.000; bounds are checked only on Set.
			_currentValue = _currentValue.setTimePart(hour, minute, 0, 0);
			updateTitle(true);
		}
		
	    private boolean isValidDate(HDateTime date) 
	    {
	        // Both bounds are cut to midnight, so any time on the minimum or maximum day passes;
	        // the time-of-day limit is left to onSet.
	        HDateTime minDate = _minValue != null ? _minValue.setTimePartZero(): null;
	        HDateTime maxDate = _maxValue != null ? _maxValue.setTimePartZero(): null;

	        return (((minDate == null) || (date.compareTo(minDate) >= 0))
	                && ((maxDate == null) || (date.compareTo(maxDate) <= 0)));
	    }

		@Override
		public void onDateChanged(HDateTime newDate) 
		{
			if (newDate == null) return;
			
			// The picked day takes the current hour and minute, so DATETIME keeps its time when
			// the day changes.
			newDate = newDate.setTimePart(_currentValue.getHours(), _currentValue.getMinutes(), 0, 0);

	        // A day outside the day-level bounds is ignored: _currentValue and the label stay as
	        // they were.
	        if (!isValidDate(newDate.setTimePartZero())) 
	            return;
	            
			_currentValue = newDate;
			updateTitle(true);
		}
		
		@Override
		protected void onStop()
		{
			// The date picker is null in TIME mode, so nothing is forwarded there.
			if(_datepicker != null)
			{
				_datepicker.onStop();
			}
			
			super.onStop();
		}
	}
}
