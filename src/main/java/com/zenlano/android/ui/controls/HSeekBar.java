/*
 * A SeekBar that can set its progress in code while its listener skips the resulting event. It
 * keeps the listener when that listener is a BVListeners.SeekBarListener, and raises that
 * listener's ignore flag around setProgress.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.zenlano.android.ui.base.BVListeners;
import com.zenlano.core.Logger;

public class HSeekBar extends android.widget.SeekBar
{
    private BVListeners.SeekBarListener _onSeekBarChangeListener;

    public HSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public HSeekBar(Context context, AttributeSet  attrs)
    {
        super(context, attrs);
    }
    public HSeekBar(Context context)
    {
        super(context);
    }

    @Override
    public void setOnSeekBarChangeListener(android.widget.SeekBar.OnSeekBarChangeListener listener)
    {
        // Other listener types are still installed, but the field is left as it was, so they
        // cannot be told to ignore.
        if (listener instanceof BVListeners.SeekBarListener)
        {
            _onSeekBarChangeListener = (BVListeners.SeekBarListener)listener;
        }
        super.setOnSeekBarChangeListener(listener);
    }

    protected void notifyListenerToIgnoreNext()
    {
        if (_onSeekBarChangeListener != null)
        {
            _onSeekBarChangeListener.ignoreNext(true);
        }
        else
        {
            // Without a stored listener, the progress change that follows reaches no ignore flag
            // and is only logged.
            Logger.warning("HSeekBar","No listener set yet when telling to ignore next");
        }
    }

    public void setProgressAndIgnore(int i)
    {
        // If the progress does not change, no event follows, so the flag is cleared again.
        int before = getProgress();
        // The flag must be up before setProgress, because that call is what raises the change
        // event.
        notifyListenerToIgnoreNext();
        setProgress(i);
        if (getProgress() == before && _onSeekBarChangeListener != null)
        {
            _onSeekBarChangeListener.ignoreNext(false);
        }
    }
}
