/*
 * A time picker built from three wheels in a row for hour, minute and AM/PM. Each wheel starts at
 * the current time and reports its changes to this class. onChanged turns the wheel positions into
 * a 24-hour hour plus a minute for the listener. setCurrentHour and setCurrentMinute turn values
 * back into wheel positions. In 24-hour mode the AM/PM wheel is still added to the layout but gets
 * no items and is never read.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlano.android.ui.controls.listeners.IOnTimeChangedListener;
import com.zenlano.android.ui.controls.wheel.ArrayWheelAdapter;
import com.zenlano.android.ui.controls.wheel.NumericWheelAdapter;
import com.zenlano.android.ui.controls.wheel.OnWheelChangedListener;
import com.zenlano.android.ui.controls.wheel.WheelView;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Time picker made of hour, minute and AM/PM wheels laid out horizontally
 */
public class HTimePicker extends LinearLayout implements OnWheelChangedListener
{
    // views
    private WheelView _wheelHour;
    private WheelView _wheelMinute;
    private WheelView _wheelAmPm;

    // constants
    private final static int WHEEL_HOUR   = 2001;
    /**
     * The tags are set on the wheels, but onChanged reads all three wheels directly instead of
     * checking which one fired.
     */
    private final static int WHEEL_MINUTE = WHEEL_HOUR + 1;
    private final static int WHEEL_AM_PM  = WHEEL_MINUTE + 1;

    /**
     * When false, the hour wheel shows 1 to 12 and the AM/PM wheel decides the half of the day.
     */
    private boolean       _useMilitaryTime = true;

    private IOnTimeChangedListener _listener;

    public HTimePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Pickers inflated from XML are always in 24-hour mode.
        _useMilitaryTime = true;    // hard coded
        init();
    }

    public HTimePicker(Context context, boolean milTime)
    {
        super(context);
        _useMilitaryTime = milTime;
        init();
    }

    private void init()
    {
        final Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 300 dp is converted to pixels, so at density 2.0 the minimum width is 600 px.
        setMinimumWidth((int)(300 * density)); // arbitrary, magic number, size for now
        setOrientation(LinearLayout.HORIZONTAL);

        // hour
        _wheelHour = new WheelView(getContext());
        this.addView(_wheelHour);
        // The wheel is added first because a new view has no LayoutParams until addView gives it
        // defaults.
        ViewGroup.LayoutParams wheelParams = _wheelHour.getLayoutParams();
        // Each wheel is 55 dp wide, 165 dp for all three, centered in the 300 dp minimum width.
        int wheelWidth = (int)(density * 55);
        wheelParams.width = wheelWidth;
        _wheelHour.setTag(WHEEL_HOUR);
        _wheelHour.addChangingListener(this);
        // minute
        _wheelMinute = new WheelView(getContext());
        this.addView(_wheelMinute);
        _wheelMinute.getLayoutParams().width = wheelWidth;
        _wheelMinute.setTag(WHEEL_MINUTE);
        _wheelMinute.addChangingListener(this);
        // am/pm
        _wheelAmPm = new WheelView(getContext());
        this.addView(_wheelAmPm);
        _wheelAmPm.getLayoutParams().width = wheelWidth;
        _wheelAmPm.setTag(WHEEL_AM_PM);
        _wheelAmPm.addChangingListener(this);

        setHourItems();
        setMinuteItems();
        setAmPmItems();
    }

    private void setHourItems()
    {
        // Calendar.HOUR runs 0 to 11, with 0 meaning twelve o'clock. For 3 PM, (3 + 11) % 12 = 2,
        // which is the index that shows 3. At noon, (0 + 11) % 12 = 11, the index that shows 12.
        Calendar cal = Calendar.getInstance();

        // In military mode item i is hour i; otherwise index 0 is hour 1, so 12 is index 11.
        int hr = _useMilitaryTime ? cal.get(Calendar.HOUR_OF_DAY) : (cal.get(Calendar.HOUR) + 11) % 12;
        NumericWheelAdapter adapter;
        if (_useMilitaryTime)
        {
            // In 24-hour mode, index i shows hour i, with labels zero-padded to two digits, such
            // as "07".
            adapter = new NumericWheelAdapter(getContext(), 0, 23, "%02d");
        }
        else
        {
            adapter = new NumericWheelAdapter(getContext(), 1, 12, null);
        }

        _wheelHour.setViewAdapter(adapter);
        _wheelHour.setCurrentItem(hr, false);
    }

    private void setMinuteItems()
    {
        Calendar cal = Calendar.getInstance();

        int mn = cal.get(Calendar.MINUTE);
        String[] items = new String[60];
        // The "00" pattern pads single digits, so minute 5 shows as "05".
        DecimalFormat df = new DecimalFormat("00");
        for (int i=0; i < 60; i++)
        {
            items[i] = df.format(i);
        }
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(),items);
        _wheelMinute.setViewAdapter(adapter);
        // item i shows minute i
        _wheelMinute.setCurrentItem(mn, false);
    }

    private void setAmPmItems()
    {
        // In 24-hour mode the AM/PM wheel keeps no adapter.
        if (_useMilitaryTime) return;

        Calendar cal = Calendar.getInstance();

        int pm = cal.get(Calendar.HOUR_OF_DAY);
        String[] items = new String[]{"AM","PM"};
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getContext(), items);

        _wheelAmPm.setViewAdapter(adapter);
        // HOUR_OF_DAY values 0 to 11 select AM (index 0), and 12 to 23 select PM (index 1).
        _wheelAmPm.setCurrentItem(pm < 12 ? 0 : 1, false);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
        // A change on any of the three wheels reports the full time. Nothing is computed when no
        // listener is set.
        if (_listener != null)
        {
            int hour;
            if (_useMilitaryTime)
            {
                hour = _wheelHour.getCurrentItem();
            }
            else
            {
                // Index 11 gives hour 12: with PM it stays 12 (noon), with AM it becomes 0
                // (midnight). Index 2 with PM gives 3 + 12 = 15.
                hour = _wheelHour.getCurrentItem() + 1;
                if (_wheelAmPm.getCurrentItem() == 1) // pm selected
                {
                    if (hour != 12)
                    {
                        hour += 12;
                    }
                }
                else
                {
                    if (hour == 12)
                    {
                        hour = 0;
                    }
                }
            }
            // The minute index equals the minute, since the items run from 00 to 59.
            int min = _wheelMinute.getCurrentItem();
            _listener.onTimeChanged(hour, min);
        }
    }

    public void setCurrentHour(int hour)
    {
        if (_useMilitaryTime)
        {
            // In 24-hour mode the hour index equals the hour, 0 to 23.
            _wheelHour.setCurrentItem(hour);
        }
        else
        {
            // Midnight maps to index 11 (showing 12) with AM.
            if (hour == 0)
            {
                _wheelHour.setCurrentItem(11);
                _wheelAmPm.setCurrentItem(0);
            }
            else
            {
                // For hour 15: 15 - 12 = 3, index 2, PM. For hour 12: index 11, PM, since 12 > 11.
                // For hour 11: index 10, AM.
                _wheelHour.setCurrentItem((hour > 12?hour - 12 :hour) - 1);
                _wheelAmPm.setCurrentItem(hour > 11?1:0);
            }
        }
    }

    public void setCurrentMinute(int minute)
    {
        // The index is the minute itself, so callers pass 0 to 59.
        _wheelMinute.setCurrentItem(minute);
    }

    public void setOnTimeChangedListener(IOnTimeChangedListener listener)
    {
        // This replaces any earlier listener; null stops the callbacks.
        _listener = listener;
    }
}
