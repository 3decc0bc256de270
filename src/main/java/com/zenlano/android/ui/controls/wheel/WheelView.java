/*
 * Keeps the wheel state in two numbers: _currentItem, the index resting in the middle row, and
 * _scrollingOffset. Drags and flings feed doScroll, which hands the current item on each time an
 * item crosses half a row; once motion stops, settle animates the leftover offset to zero without
 * changing the item. One Scroller drives both fling and settle, told apart by _settling, and
 * computeScroll turns its positions into these steps.
 */
package com.zenlano.android.ui.controls.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a vertical strip of items with the current item in the highlighted middle row.
 * The user drags or flings it, or taps an item above or below the middle, and it settles on the
 * item that ends up in the middle. Each change of the current item is reported to the changing
 * listeners, also when it is set in code.
 */
public class WheelView extends View
{
    /**
     * The measured height is this many rows, so two items show above and two below the middle one
     * when the parent grants that height.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final float TEXT_SIZE_DP = 20f;
    private static final float ITEM_PADDING_DP = 8f;
    private static final float SIDE_PADDING_DP = 10f;
    private static final int SETTLE_DURATION_MS = 250;
    private static final int ITEM_COLOR = Color.GRAY;
    private static final int CURRENT_ITEM_COLOR = Color.BLACK;
    private static final int CENTER_BAND_COLOR = 0x3033B5E5;
    private static final int CENTER_LINE_COLOR = 0xFF33B5E5;

    private WheelViewAdapter _adapter;
    private int _currentItem = 0;
    private final List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();

    /** How far, in pixels, the items are drawn below their resting place while scrolling. */
    private int _scrollingOffset = 0;
    /**
     * The Scroller's last y, so computeScroll can turn its absolute positions into deltas; reset
     * to 0 whenever a fling or settle starts from 0.
     */
    private int _lastScrollY = 0;
    /**
     * Set between finger down and up or cancel; while set, a finished scroll does not settle.
     */
    private boolean _touching = false;
    /** True while the current item is only being moved into the middle; it stays the current one. */
    private boolean _settling = false;

    private final float _density;
    private final TextPaint _itemPaint;
    private final TextPaint _currentItemPaint;
    private final Paint _centerBandPaint;
    private final Paint _centerLinePaint;
    private final Scroller _scroller;
    private final GestureDetector _gestureDetector;

    public WheelView(final Context context)
    {
        super(context);

        _density = getResources().getDisplayMetrics().density;

        _itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        _itemPaint.setTextSize(TEXT_SIZE_DP * _density);
        _itemPaint.setTextAlign(Paint.Align.CENTER);
        _itemPaint.setColor(ITEM_COLOR);

        _currentItemPaint = new TextPaint(_itemPaint);
        _currentItemPaint.setColor(CURRENT_ITEM_COLOR);
        _currentItemPaint.setTypeface(Typeface.DEFAULT_BOLD);

        _centerBandPaint = new Paint();
        _centerBandPaint.setColor(CENTER_BAND_COLOR);
        _centerLinePaint = new Paint();
        _centerLinePaint.setColor(CENTER_LINE_COLOR);
        _centerLinePaint.setStrokeWidth(_density);

        _scroller = new Scroller(context);
        _gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setViewAdapter(final WheelViewAdapter adapter)
    {
        _adapter = adapter;

        // The current item is kept if the new items still have it, otherwise the last one is taken
        final int oldItem = _currentItem;
        final int count = getItemsCount();
        if (_currentItem >= count)
            _currentItem = Math.max(0, count - 1);

        // Any fling or settle belongs to the old items, so it is stopped and the offset cleared
        // before redrawing.
        _scroller.forceFinished(true);
        stopSettling();
        if (_currentItem != oldItem)
            notifyChangingListeners(oldItem, _currentItem);
        requestLayout();
        invalidate();
    }

    public void addChangingListener(final OnWheelChangedListener listener)
    {
        _changingListeners.add(listener);
    }

    public int getCurrentItem()
    {
        return _currentItem;
    }

    public void setCurrentItem(final int index)
    {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item at once; an index outside the items is ignored.
     *
     * @param animated whether the wheel is seen turning to the new item
     */
    public void setCurrentItem(final int index, final boolean animated)
    {
        // Setting the item that is already current does nothing and tells no listener.
        if (index < 0 || index >= getItemsCount() || index == _currentItem)
            return;

        final int oldItem = _currentItem;
        _scroller.forceFinished(true);
        _settling = false;
        _currentItem = index;
        // The new item starts where the old one was drawn and settles into the middle
        _scrollingOffset = animated ? (index - oldItem) * getItemHeight() : 0;
        // E.g. from item 2 to item 4 with 60 px rows the offset is 120, and settle then moves the
        // strip up two rows over 250 ms.
        if (_scrollingOffset != 0)
            settle();

        notifyChangingListeners(oldItem, index);
        invalidate();
    }

    private int getItemsCount()
    {
        return _adapter != null ? _adapter.getItemsCount() : 0;
    }

    private int getItemHeight()
    {
        final Paint.FontMetrics metrics = _itemPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the text height; e.g. ascent -37 and
        // descent 10 at density 2 give 47 + 32 = 79 px.
        return (int) Math.ceil(metrics.descent - metrics.ascent + 2 * ITEM_PADDING_DP * _density);
    }

    private void notifyChangingListeners(final int oldValue, final int newValue)
    {
        // Iterates over a copy so a listener may add listeners while being told without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(_changingListeners))
            listener.onChanged(this, oldValue, newValue);
    }

    /**
     * Moves the items by delta pixels (down when positive). Whenever an item passes the middle it
     * becomes the current item; the wheel does not move past its first or last item.
     */
    private void doScroll(final int delta)
    {
        final int itemHeight = getItemHeight();
        final int count = getItemsCount();
        final int oldItem = _currentItem;

        // With 60 px rows, offset 0 and delta +40 give 40, over half a row, so item 5 gives way to
        // item 4 at offset -20.
        _scrollingOffset += delta;
        while (_scrollingOffset > itemHeight / 2 && _currentItem > 0)
        {
            _currentItem--;
            _scrollingOffset -= itemHeight;
        }
        while (_scrollingOffset < -itemHeight / 2 && _currentItem < count - 1)
        {
            _currentItem++;
            _scrollingOffset += itemHeight;
        }
        // Item 0 may not be pulled below the middle nor the last item above it; the offset is
        // cleared and a fling stopped, so the wheel halts at its ends.
        if ((_currentItem == 0 && _scrollingOffset > 0) || (_currentItem >= count - 1 && _scrollingOffset < 0))
        {
            _scrollingOffset = 0;
            _scroller.forceFinished(true);
        }

        if (_currentItem != oldItem)
            notifyChangingListeners(oldItem, _currentItem);
        invalidate();
    }

    /** Turns the wheel until the current item is back in the middle. */
    private void settle()
    {
        _settling = true;
        // The scroll runs from 0 to minus the offset, so the deltas added in computeScroll bring
        // the offset to about 0; stopSettling then sets it to exactly 0.
        _lastScrollY = 0;
        _scroller.startScroll(0, 0, 0, -_scrollingOffset, SETTLE_DURATION_MS);
        invalidate();
    }

    private void stopSettling()
    {
        _settling = false;
        _scrollingOffset = 0;
    }

    @Override
    public void computeScroll()
    {
        if (!_scroller.computeScrollOffset())
            return;

        final int y = _scroller.getCurrY();
        final int delta = y - _lastScrollY;
        _lastScrollY = y;
        // A settle moves only the offset and keeps the current item; a fling goes through
        // doScroll, which may hand the current item on and stops at the ends.
        if (_settling)
        {
            _scrollingOffset += delta;
            if (_scroller.isFinished())
                stopSettling();
            invalidate();
        }
        else if (delta != 0)
            doScroll(delta);

        // Another frame keeps computeScroll being called while the Scroller runs; a fling ending
        // between two items, with no finger down, is then settled onto the current one.
        if (!_scroller.isFinished())
            postInvalidateOnAnimation();
        else if (!_touching && _scrollingOffset != 0)
            settle();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // Returning false leaves the touches to other views when the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() == 0)
            return false;

        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            _touching = true;
            // The wheel, not a surrounding scroll view, follows the finger
            final ViewParent parent = getParent();
            if (parent != null)
                parent.requestDisallowInterceptTouchEvent(true);
        }

        // The detector goes first, so a fling begun by this up event has already started the
        // Scroller when it is checked below.
        _gestureDetector.onTouchEvent(event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            _touching = false;
            if (_scroller.isFinished() && _scrollingOffset != 0)
                settle();
        }
        return true;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(final MotionEvent e)
        {
            // A touch stops any fling or settle; a settle cut short puts the current item straight
            // into the middle.
            _scroller.forceFinished(true);
            if (_settling)
                stopSettling();
            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
        {
            // distanceY is the previous minus the new finger y, so its negation is positive when
            // the finger moves down, matching doScroll.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
        {
            _lastScrollY = 0;
            // Starts from 0 with near-unbounded limits; doScroll, not the Scroller, stops the
            // wheel at its ends.
            _scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e)
        {
            // With height 300, 60 px rows and no offset, a tap at y 270 is 120 px, two rows, below
            // the middle, so the item two below is picked; taps past the ends are ignored by
            // setCurrentItem.
            final float fromMiddle = e.getY() - getHeight() / 2f - _scrollingOffset;
            final int tapped = _currentItem + Math.round(fromMiddle / getItemHeight());
            if (tapped != _currentItem)
                setCurrentItem(tapped, true);
            return true;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        float widest = 0;
        final int count = getItemsCount();
        for (int i = 0; i < count; i++)
        {
            // Measured with the bold current-item paint, so the widest item also fits when it is
            // current.
            final CharSequence text = _adapter.getItemText(i);
            if (text != null)
                widest = Math.max(widest, _currentItemPaint.measureText(text, 0, text.length()));
        }
        final int width = (int) Math.ceil(widest + 2 * SIDE_PADDING_DP * _density);
        final int height = getItemHeight() * VISIBLE_ITEMS;

        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        final int itemHeight = getItemHeight();
        final float middle = getHeight() / 2f;
        final float centerX = getWidth() / 2f;

        canvas.drawRect(0, middle - itemHeight / 2f, getWidth(), middle + itemHeight / 2f, _centerBandPaint);
        canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, _centerLinePaint);
        canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, _centerLinePaint);

        final int count = getItemsCount();
        // Rows from the middle to an edge plus one for a partly visible row; height 300 and 60 px
        // rows give 3, so current ±3 are drawn.
        final int reach = getHeight() / (2 * Math.max(1, itemHeight)) + 1;
        final Paint.FontMetrics metrics = _itemPaint.getFontMetrics();
        for (int i = Math.max(0, _currentItem - reach); i <= Math.min(count - 1, _currentItem + reach); i++)
        {
            final CharSequence text = _adapter.getItemText(i);
            if (text == null)
                continue;

            final float itemMiddle = middle + (i - _currentItem) * itemHeight + _scrollingOffset;
            // Subtracting the mean of ascent and descent centres the glyphs vertically on the
            // row's middle.
            final float baseline = itemMiddle - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, 0, text.length(), centerX, baseline, i == _currentItem ? _currentItemPaint : _itemPaint);
        }
    }
}
