package com.zenlano.android.ui.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns raw touch events into an Action; one instance tracks one gesture at a time, from
 * ACTION_DOWN through ACTION_UP or ACTION_CANCEL.
 */
public abstract class HorizontalViewsGestureHelper extends GestureDetector.SimpleOnGestureListener {
	private boolean _movableView;
    private final int CLICK_THRESHOLD_X;
    private final int SWIPE_THRESHOLD_Y;
    private final int FLIP_THRESHOLD_X; // a third of the smaller screen dimension

    public enum Action {
        NONE,
        CONSUME_EVENT,
        MOVE_BACKWARD,
        MOVE_FORWARD,
        VERTICAL_SWIPE,
        VERTICAL_SWIPE_COMPLETE,
        SCROLL_LEFT, SCROLL_RIGHT, STOP_SCROLL_LEFT,STOP_SCROLL_RIGHT;  // for moveable pages
    }
    private Action _currentAction;

	private boolean _dragging = false;
	private int _startX = 0;
	private int _startY = 0;
    private int _lastDeltaX = 0;

    public final int getLastDeltaX() { return _lastDeltaX; }

    abstract public boolean canScroll(final int delta);

    // Called at the end of a touch to move the view back to its origin.  This could be overridden.
	public void resetToOriginalPosition(android.view.View v)
	{
		v.scrollTo(0, 0);
	}
	
	public HorizontalViewsGestureHelper(Context context, boolean movableView)
	{
        // Save the parameters
		_movableView = movableView;

        // Setup the defaults
        _currentAction = Action.NONE;

        // Need to know resolution, for converting the control pixels to device independent pixels
        CLICK_THRESHOLD_X = UIUtilities.dipToPixel(15, context);  // 15 dip threshold before a horizontal move is recognised
        SWIPE_THRESHOLD_Y = UIUtilities.dipToPixel(15, context); // Threshold for determining a vertical swipe
        FLIP_THRESHOLD_X = Math.min(UIUtilities.getScreenWidth(context), UIUtilities.getScreenHeight(context)) / 3;
	}

    /// Translates the touch events into a gesture action.
    public Action onTouchHandler(final android.view.View contentView, final View rootView, final MotionEvent event) {
        // Getting the top left of the root view as needed for the x, y coords
        int[] location = new int[2];
        // Coordinates are taken relative to the screen, not the view, so scrolling the content
        // view during the drag does not shift the event origin and feed back into deltaX.
        rootView.getLocationOnScreen(location);
        float leftX = location[0];
        float topY = location[1];

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                _startX = (int)(event.getX() + leftX);
                _startY = (int)(event.getY() + topY);
                _lastDeltaX = 0;
                _currentAction = Action.NONE;
                return Action.NONE;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                return Action.NONE;
            }
            case MotionEvent.ACTION_MOVE: {
                int deltaX, deltaY;
                deltaX = (int)(event.getX() + leftX - _startX);
                deltaY = (int)(event.getY() + topY - _startY);

                // If this is the first time through here, then determine the type of action
                //   Basically if the swipe is horizontal or vertical
                if (_currentAction == Action.NONE) {
                    // The direction is fixed on the first move past a threshold and kept for the
                    // rest of the gesture; a tie between |dx| and |dy| counts as vertical.
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        // On the initial move, require the swipe to be greater than a threshold
                        if (Math.abs(deltaX) >= CLICK_THRESHOLD_X) {
                            // A positive deltaX (finger moving right) means backward and a
                            // negative one means forward; at 15 dip on a density 2.0 screen the
                            // threshold is 30 px.
                            _currentAction = deltaX >= CLICK_THRESHOLD_X ? Action.MOVE_BACKWARD : Action.MOVE_FORWARD;
                        }
                    }
                    else {  // Not a horizontal swipe, maybe vertical swipe
                        // On the initial move, require the swipe to be greater than the a threshold
                        if (Math.abs(deltaY) >= SWIPE_THRESHOLD_Y) {
                            _currentAction = Action.VERTICAL_SWIPE;
                        }
                    }
                }

                // Handle the current action
                switch (_currentAction) {
                    case MOVE_BACKWARD:
                    case MOVE_FORWARD:
                        // Only a changed delta scrolls, so repeated moves at the same x do no
                        // work; _lastDeltaX stays 0 on non-movable views, which makes ACTION_UP
                        // skip the stop result.
                        if (_movableView && deltaX != _lastDeltaX) {
                            _lastDeltaX = deltaX;
                            if (canScroll(deltaX)) {
                                // The scroll is negated so the content follows the finger:
                                // dragging 40 px right scrolls to -40.
                                contentView.scrollTo(-deltaX, 0);

                                // Check if this is the first time a scroll happens
                                if (!_dragging) {
                                    _dragging = true;
                                    // SCROLL_LEFT or SCROLL_RIGHT is returned only once per drag;
                                    // later moves fall through and return NONE.
                                    return deltaX > 0 ? Action.SCROLL_RIGHT : Action.SCROLL_LEFT;
                                }
                            }
                        }
                        break;

                    case VERTICAL_SWIPE:
                        return Action.VERTICAL_SWIPE;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL: // fall through
            case MotionEvent.ACTION_UP: {
                int deltaX = (int)(event.getX() + leftX - _startX);

                /// If a horizontal move was in progress, decide whether the move passed
                /// the flip threshold, or otherwise report the end of the scroll.
                resetToOriginalPosition(contentView);
                // _dragging is cleared before any return so the next gesture starts fresh, and the
                // old value is kept to choose between STOP_SCROLL and CONSUME_EVENT.
                boolean wasDragging = _dragging;
                _dragging = false;
                switch (_currentAction) {
                    case MOVE_BACKWARD:
                    case MOVE_FORWARD:
                        // The flip threshold is a third of the smaller screen side: on 1080x1920 a
                        // release 360 px or more to the right returns MOVE_BACKWARD.
                        if (deltaX >= FLIP_THRESHOLD_X) return Action.MOVE_BACKWARD;
                        if (deltaX <= -FLIP_THRESHOLD_X) return Action.MOVE_FORWARD;
                        if (_movableView && _lastDeltaX != 0) {
                            return wasDragging ?
                                    (deltaX > 0 ? Action.STOP_SCROLL_RIGHT : Action.STOP_SCROLL_LEFT) // Scroll page movement
                                    : Action.CONSUME_EVENT; // Consume this action, the page did a partial move
                        }

                        break;
                    case VERTICAL_SWIPE:
                        return Action.VERTICAL_SWIPE_COMPLETE;
                }
                break;
            }
        }

        // Nothing handled here
        return Action.NONE;
    }

}
