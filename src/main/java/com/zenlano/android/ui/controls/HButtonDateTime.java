package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlano.interfaces.HDateTime;

/** Horizontal container for a HButtonDate and HButtonTime View
 * @note The caller will get events when either the date or time button
 * is clicked, but not which button as that is for the caller to decide.
 */
public class HButtonDateTime extends LinearLayout implements View.OnClickListener
{

    /**
     * Ids are local to this container and are used only to tell the two buttons apart in onClick.
     */
    private static final int BUTTON_DATE = 1;
    private static final int BUTTON_TIME = 2;

    private HButtonDate _btnDate;
    private HButtonTime _btnTime;
    /**
     * Holds the source of the most recent click; false until the first click.
     */
    private boolean _isTimeClicked = false;

    public HButtonDateTime(Context context)
    {
        super(context);
        commonConstruction();
    }

    public HButtonDateTime(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        applyAttributes(attrs);
        commonConstruction();

    }

    /**
     * The buttons are created after attributes are applied, so attribute handling cannot refer to
     * them.
     */
    private void commonConstruction()
    {
        setOrientation(HORIZONTAL);
        setClickable(true);

        createDateAndTimeControls();
    }

    /** Create and add the date and time buttons */
    private void createDateAndTimeControls()
    {
        // One params object is shared by both buttons; weight 1 each splits the spare width
        // evenly.
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        _btnDate = new HButtonDate(getContext());
        _btnDate.setId(BUTTON_DATE);    // set an id for use within on click
        _btnDate.setGravity(Gravity.CENTER);
        _btnDate.setOnClickListener(this);
        addView(_btnDate, params);

        _btnTime = new HButtonTime(getContext());
        _btnTime.setId(BUTTON_TIME);    // set an id for use within on click
        _btnTime.setGravity(Gravity.CENTER);
        _btnTime.setOnClickListener(this);
        addView(_btnTime, params);
    }

    /** Routine to determine if the time button was clicked or not */
    public boolean isTimeClicked()
    {
        return _isTimeClicked;
    }

    /** Called when either the date or time buttons are clicked.
     * @note @code isTimeClicked() can be used to discern
     * whether the date or time button was clicked if needed.
     */
    @Override
    public void onClick(View v)
    {
        // Any click not from the time button, including a call with another view, counts as a date
        // click.
        if (v.getId() == BUTTON_TIME)
            _isTimeClicked = true;
        else
            _isTimeClicked = false;

        // Forwards the child click to this container's own listener, so callers register on the
        // container and then query isTimeClicked().
        performClick();
    }

    /** Set the display of the date and time buttons
     *
     * @param dt NOT NULL
     */
    public void setDateTime(HDateTime dt)
    {
        // Format patterns come from HDateTime; dt must not be null.
        _btnDate.setText(HDateTime.DateFormat_MDY.format(dt));
        _btnTime.setText(HDateTime.TimeFormat_HM_AMPM.format(dt));
    }

    /** Set any attributes that were defined within the xml */
    private void applyAttributes(AttributeSet attrs)
    {
    }
}
