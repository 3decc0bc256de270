package com.zenlano.android.ui.controls.wheel;

/**
 * Told each time the current item of a WheelView changes.
 */
public interface OnWheelChangedListener
{
    /**
     * oldValue and newValue are item indexes, not item texts.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
