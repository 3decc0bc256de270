package com.zenlano.android.ui.controls.wheel;

/**
 * The items a WheelView shows.
 */
public interface WheelViewAdapter
{
    int getItemsCount();

    CharSequence getItemText(int index);
}
