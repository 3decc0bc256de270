/*
 * Maps item index i to the integer minValue + i, so a WheelView's current item turns back into a
 * value by adding minValue.
 */
package com.zenlano.android.ui.controls.wheel;

import android.content.Context;

import java.util.Locale;

/**
 * Wheel items for the whole numbers minValue to maxValue, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelViewAdapter
{
    private final int _minValue;
    private final int _maxValue;
    private final String _format;

    public NumericWheelAdapter(final Context context, final int minValue, final int maxValue)
    {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(final Context context, final int minValue, final int maxValue, final String format)
    {
        _minValue = minValue;
        _maxValue = maxValue;
        _format = format;
    }

    @Override
    public int getItemsCount()
    {
        // A maxValue below minValue gives no items rather than a negative count; 0 to 59 gives 60.
        return Math.max(0, _maxValue - _minValue + 1);
    }

    @Override
    public CharSequence getItemText(final int index)
    {
        if (index < 0 || index >= getItemsCount())
            return null;

        final int value = _minValue + index;
        // Locale.US gives ASCII digits on any device; with "%02d" and minValue 0, index 5 reads
        // "05".
        return _format != null ? String.format(Locale.US, _format, value) : Integer.toString(value);
    }
}
