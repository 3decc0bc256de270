/*
 * Serves the array elements in order, each index going straight into the array; a null element
 * reads as the text "null".
 */
package com.zenlano.android.ui.controls.wheel;

import android.content.Context;

/**
 * Wheel items for the elements of an array, shown as their text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter
{
    private final T[] _items;

    public ArrayWheelAdapter(final Context context, final T[] items)
    {
        _items = items;
    }

    @Override
    public int getItemsCount()
    {
        return _items.length;
    }

    @Override
    public CharSequence getItemText(final int index)
    {
        // Out-of-range indexes give null, which WheelView skips when measuring and drawing.
        if (index < 0 || index >= _items.length)
            return null;

        final T item = _items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
