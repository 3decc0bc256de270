/*
 * Renders a month calendar as a vertical layout: a title bar with a Today button, then a flipper
 * holding two month grids, each with a day-of-week heading row and rows of day cells. Dates,
 * per-day state, the allowed range and multi-select counts come from an ICalendarDataAdapter.
 * setDataAdapter sets the first shown date and fills the displayed grid, so it must run before the
 * other display calls, which all read the adapter. A month change fills the hidden grid and flips
 * to it with a slide, driven by the Today button, outside listeners or horizontal drags on day
 * cells that a gesture helper classifies. Clicks on cells and headings reach outside listeners
 * through shared dispatchers, with default month navigation when no listener is set.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlano.android.core.android.AttributeHelper;
import com.zenlano.android.ui.utilities.HorizontalViewsGestureHelper;
import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.HSimpleDateFormat;
import com.zenlano.interfaces.ICalendarDataAdapter;
import com.zenlano.interfaces.ICalendarDayInfo;
import com.zenlano.interfaces.IUtilities;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

public class HCHBCalendar extends LinearLayout implements View.OnTouchListener
{
    /**
     * Two month views alternate in the flipper: one is displayed while the other is filled with
     * the month being moved to, then showNext swaps them. This also sizes the first index of
     * _dayCells.
     */
    private final static int NUM_VIEWS = 2;
	/**
	 * Used both as the length of the month-change slide animations and as the delay before the
	 * second month view is created.
	 */
	private final static int         _animationDurationMS           = 500;

	// default colors
	protected int                    _dowCellBGColor                = Color.rgb(0, 0, 159);
	protected int                    _dowTextColor                  = Color.rgb(223, 223, 239);
    protected int                    _dayCellOtherMonthBGColor      = Color.BLACK;
    protected int                    _dayCellPrimaryMonthBGColor    = Color.rgb(0, 0, 23);
	protected int                    _dayCellTodayBGColor           = Color.rgb(31, 31, 95);
	protected int                    _dayCellSelectedBGColor        = Color.rgb(0, 63, 0);
	protected int                    _dayCellDisabledBGColor        = 0xFFAFAFAF;
	protected int                    _dayCellReadOnlyBGColor        = 0xFF2E2E2E;
	protected int                    _dayCellInfoTextColor          = Color.WHITE;
    protected int                    _dayNumTextColor               = Color.WHITE;
	protected int                    _titleTextColor                = Color.rgb(255, 255, 175);
	protected int                    _gridColor                     = Color.GRAY;
	protected int                    _multiSelectColor              = Color.BLACK;

	/**
	 * DateFormatSymbols.getShortWeekdays is indexed by Calendar day constants, so slot 0 is unused
	 * and slots 1 to 7 run from Sunday to Saturday; createDOWHeadings reads numcol + 1, so column
	 * 0 is Sunday.
	 */
	private static final String[]    _DOWAbbrev                     = new DateFormatSymbols().getShortWeekdays();
	/**
	 * Rows per month view. The last row holds only two day cells plus the multi-select toolbar, so
	 * with the default of 6 each view shows 5 × 7 + 2 = 37 dates.
	 */
	protected int                    _numWeeks                      = 6;
	protected int                    _horizontalGridLineWidth;
	protected int                    _verticalGridLineWidth;
	/**
	 * Gap in pixels kept between the two month views while dragging, and added to the start offset
	 * of the slide animations; set to 20 dip in ctor_common.
	 */
	protected int                    _interMonthPadding;
	/**
	 * When true, dates outside _minDate/_maxDate get the disabled background, which wins over
	 * every other background choice in updateDayCellUI.
	 */
	protected boolean                _disableInvalidDates           = true;
	protected TextUtils.TruncateAt   _titleEllipsize                = TextUtils.TruncateAt.END;
	/**
	 * Read only while createTitleBar builds the title bar, so it takes effect only when set from
	 * the layout attribute before construction finishes.
	 */
	protected boolean                _showViewButton                = false;

	/* -------------------------------------------
	Shared dispatchers: every cell uses the same listener instance, which forwards
	 the event to the listener set from outside (or to a default handler).
	-------------------------------------------- */
	private View.OnClickListener _dayOfWeekCellClickDispatcher;
    /**
     * Created once in createHighCardinalityEventDispatchers before any cell exists, because
     * DayCellView attaches these instances in its constructor.
     */
    private View.OnClickListener _dayCellClickDispatcher;
    private View.OnLongClickListener _dayCellLongClickDispatcher;

	/**
	 * When the today, previous or next listener is null, the matching on...Default method runs;
	 * when set, the default behaviour is skipped and the listener receives the clicked view, which
	 * is null when a swipe triggers it.
	 */
	private View.OnClickListener _onTodayButtonClickListener;
	private View.OnClickListener _onPrevButtonClickListener;
	private View.OnClickListener _onNextButtonClickListener;
	private View.OnClickListener _onDayCellClickListener;
	private View.OnClickListener _onDayOfWeekCellClickListener;
	private View.OnClickListener _onTitleClickListener;
	private View.OnClickListener _onViewButtonClickListener;
	private View.OnClickListener _onApplyMultiSelectListener;
	private View.OnLongClickListener _onDayCellLongClickListener;

    protected HDateTime              _today;                        // "today"
    protected HDateTime              _cellDate0;                    // the date in the top/left cell
    protected HDateTime              _cellDateLast;                 // the date in the last cell
    protected TextView               _title;
	protected TextView               _dateBanner;
    protected HButton                _todayButton;
	protected HViewFlipper           _viewFlipper;                  // the container that holds both views
    protected LinearLayout.LayoutParams _dayCellIconLayoutParams;
    protected LinearLayout.LayoutParams _dayCellFirstRowLayoutParams;
    // The cells are kept in a 3-dimensional array:
    //  1. The first index is one of 2 possible months
    //  2. The second is week-number (row number)
    //  3. The third is day-of-week (column number)
    protected final DayCellView[][][]       _dayCells;
    protected int                    _monthShown;                   // the actual month shown
    protected int                    _yearShown;                    // the actual year shown
    protected Typeface               _dayCellNumTF             = Typeface.create((Typeface) null, Typeface.BOLD);
    /**
     * Child view ids inside each day cell; every cell reuses the same values, so they are unique
     * only within one cell.
     */
    private static final int         DAYNUM_ID                      = 1;
	private static final int         DAYICON_ID                     = 2;
	private static final int         DAYINFO_ID                     = 3;
	/**
	 * Id given to the multi-select button in each month view; getMultiSelectApplyButton finds the
	 * button through it with findViewById.
	 */
	public static final int ADD_SERVICE_CODES_COMMAND_ID = 1776;

	private final String ADD_SERVICE_CODES_COMMAND_NAME = "Add/Edit Service Codes";

	private final HSimpleDateFormat  _bannerDateFormat              = new HSimpleDateFormat("MMMM yyyy");

    /** The receiver of calendar data
     */
    protected ICalendarDataAdapter   _dataAdapter;

    /**
     * Classifies touch sequences on day cells into scroll, stop, move and consume results for
     * onTouch, and restores a dragged view when a move is refused.
     */
    private HorizontalViewsGestureHelper _gestureHandler;

    /**
     * Either bound may be null, meaning unbounded. showCalendarGrid and populateCalendarGrid
     * overwrite both from the data adapter through setDateRange.
     */
    protected HDateTime              _maxDate;
    protected HDateTime              _minDate;
    /**
     * Keyed by the adapter's icon ID rather than the resource id. Entries are never evicted, so
     * each distinct icon is decoded at most once.
     */
    protected final Map<Integer,Bitmap>  _bitmapCache       = new HashMap<Integer,Bitmap>();

	/**
	 * Maps icon IDs from ICalendarDayInfo to drawable resource ids; while it is null, no icons are
	 * shown.
	 */
	private IUtilities       _imageMap;

	public HCHBCalendar(Context context) {
		super(context);
        // Allocated before ctor_common because building the grid fills this array. _numWeeks
        // already holds 6 here, since field initializers run right after super returns.
        _dayCells = new DayCellView[NUM_VIEWS][_numWeeks][7];
        ctor_common(context);
	}

	public HCHBCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);

        _dayCells = new DayCellView[NUM_VIEWS][_numWeeks][7];
		// Attributes are applied before the views are built, so colors, ellipsize and the
		// view-button flag are in place when createCalendarGrid reads them.
		applyAttributes(context, attrs);
		ctor_common(context);
	}

	/** Read the optional attributes from the layout XML file
	 */
	private final void applyAttributes(Context context, AttributeSet attrs) {
		// Matches attributes by name alone, so any namespace prefix is ignored, and unknown names
		// are skipped. title_ellipsize must be the exact name of a TextUtils.TruncateAt constant
		// such as END, because valueOf throws IllegalArgumentException otherwise.
		final int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String attrName = attrs.getAttributeName(i);
			if (attrName.equals("dow_bgcolor")) {
				_dowCellBGColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("dow_textcolor")) {
				_dowTextColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_textcolor_daynum")) {
				_dayNumTextColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_textcolor_info")) {
				_dayCellInfoTextColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_bgcolor_othermonth")) {
				_dayCellOtherMonthBGColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_bgcolor_primarymonth")) {
				_dayCellPrimaryMonthBGColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_bgcolor_today")) {
				_dayCellTodayBGColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_bgcolor_selected")) {
				_dayCellSelectedBGColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("cell_bgcolor_disabled")) {
				_dayCellDisabledBGColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("grid_color")) {
				_gridColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("title_textcolor")) {
				_titleTextColor = AttributeHelper.getAttributeColor(context, attrs, i);
			} else if (attrName.equals("title_ellipsize")) {
				_titleEllipsize = TextUtils.TruncateAt.valueOf(attrs.getAttributeValue(i)); 
            } else if (attrName.equals("show_view_button")) {
                _showViewButton = attrs.getAttributeBooleanValue(i, false);
			}
		}
	}

    /**
     * Attached to every day cell. Until the second month view exists there is nothing to drag in,
     * so touches are consumed and only logged on ACTION_DOWN. A right scroll parks the hidden view
     * just left of the current one and fills it with the month before; a left scroll parks it on
     * the right with the month after. The stop cases put the current month back into the hidden
     * view and banner, and the move cases hand off to the previous/next dispatchers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if ((_viewFlipper == null) || (_viewFlipper.getChildCount() < 2)) {
            if (event == null || event.getAction() == MotionEvent.ACTION_DOWN)
                Logger.warning("HCHBCalendar", "Ignoring Touch because setup not complete");
            return true;
        }

        switch (_gestureHandler.onTouchHandler(_viewFlipper, v, event)) {
        case SCROLL_RIGHT:
            _viewFlipper.setDragging(true);
            View currentView = _viewFlipper.getCurrentView();
            for (int cntr = 0; cntr < _viewFlipper.getChildCount(); cntr++) {
                View childView = _viewFlipper.getChildAt(cntr);
                if (childView != currentView) {
                    childView.setVisibility(View.VISIBLE);
                    // The hidden view's left edge is the current left minus its width minus the
                    // padding. For example, with the current left at 0, width 480 and padding 30,
                    // it spans −510 to −30.
                    childView.layout(currentView.getLeft() - childView.getMeasuredWidth() - _interMonthPadding, 0, currentView.getLeft() - _interMonthPadding, childView.getMeasuredHeight());
                    // showDisplayDate fills whichever child is not displayed, which with two
                    // children is this one, and sets the banner. It does not change _monthShown or
                    // _cellDate0.
                    showDisplayDate(new HDateTime(_yearShown, _monthShown, 1).add(2, -1));
                }
            }
            return true;
        case STOP_SCROLL_RIGHT:
            showDisplayDate(new HDateTime(_yearShown, _monthShown, 1));
            return true;
        case SCROLL_LEFT:
            _viewFlipper.setDragging(true);
            currentView = _viewFlipper.getCurrentView();
            for (int cntr = 0; cntr < _viewFlipper.getChildCount(); cntr++) {
                View childView = _viewFlipper.getChildAt(cntr);
                if (childView != currentView) {
                    childView.setVisibility(View.VISIBLE);
                    childView.layout(currentView.getRight() + _interMonthPadding, 0, currentView.getRight() + childView.getMeasuredWidth() + _interMonthPadding, childView.getMeasuredHeight());
                    showDisplayDate(new HDateTime(_yearShown, _monthShown, 1).add(2, 1));
                }
            }
            return true;
        case STOP_SCROLL_LEFT:
            showDisplayDate(new HDateTime(_yearShown, _monthShown, 1));
            return true;
        case MOVE_FORWARD:
            _viewFlipper.setDragging(false);
            dispatchNextButtonClick(null);
            return true;
        case MOVE_BACKWARD:
            _viewFlipper.setDragging(false);
            dispatchPrevButtonClick(null);
            return true;
        // Returning true keeps the event from reaching the cell's own click handling.
        case CONSUME_EVENT:
            return true;
        // Any other result returns false, so the cell's own click and long-click handling still
        // runs.
        default:
            return false;
        }
    }

	// -------------------------------------------
	// High-cardinality event dispatchers for Click events
	// -------------------------------------------
	private void dispatchTodayButtonClick(View v) {
		if (_onTodayButtonClickListener == null) {
			onTodayButtonClickDefault();
		}
		else {
			_onTodayButtonClickListener.onClick(v);
		}
	}

	private void dispatchViewButtonClick(View v) {
		if (_onViewButtonClickListener != null) {
			_onViewButtonClickListener.onClick(v);
		}
	}

	private void dispatchPrevButtonClick(View v) {
		if (_onPrevButtonClickListener == null) {
			onPreviousButtonClickDefault();
		}
		else {
			_onPrevButtonClickListener.onClick(v);
		}
	}

	private void dispatchNextButtonClick(View v) {
		if (_onNextButtonClickListener == null) {
			onNextButtonClickDefault();
		}
		else {
			_onNextButtonClickListener.onClick(v);
		}
	}

	private void dispatchDayCellClick(View v) {
		if (_onDayCellClickListener != null) {
			_onDayCellClickListener.onClick(v);
		}
	}

	private void dispatchDayOfWeekCellClick(View v) {
		if (_onDayOfWeekCellClickListener != null) {
			_onDayOfWeekCellClickListener.onClick(v);
		}
	}

	protected void dispatchApplyMultiSelect(View v) {
		// Hides the multi-select button in both month views before handing the click on.
		// updateMultiSelectApplyButton makes the displayed one visible again on the next grid fill
		// or single-date refresh.
		getMultiSelectApplyButton(0).setVisibility(INVISIBLE);
		getMultiSelectApplyButton(1).setVisibility(INVISIBLE);
		_onApplyMultiSelectListener.onClick(v);
	}

	// -------------------------------------------
	// High-cardinality event dispatchers for LongClick events
	// -------------------------------------------
	private boolean dispatchDayCellLongClick(View v) {
		// Returning true marks the long click as consumed; the default handler returns false.
		if (_onDayCellLongClickListener == null) {
			return onDayCellLongClickDefault(v);
		} else {
			return _onDayCellLongClickListener.onLongClick(v);
		}
	}

	/**
	 * One listener object per event type is shared by every cell. Each one forwards to a dispatch
	 * method that reads the outside listener at click time, so a listener set later still reaches
	 * cells that already exist.
	 */
	private void createHighCardinalityEventDispatchers() {
		_dayCellClickDispatcher = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchDayCellClick(v);
			}
		};
		_dayOfWeekCellClickDispatcher = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchDayOfWeekCellClick(v);
			}
		};
		_dayCellLongClickDispatcher = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return dispatchDayCellLongClick(v);
			}
		};
	}

	protected void onTodayButtonClickDefault() {
		// Jumps to the current date through setDisplayDate, which animates only when the month
		// differs from the shown one.
		setDisplayDate(new HDateTime());
	}

	protected void onPreviousButtonClickDefault() {
		// If the first cell is already on or before _minDate, the move is refused and the dragged
		// view snaps back. Otherwise the first of the shown month is stepped back with add(2, −1)
		// and displayed. This mirrors canScroll for non-negative directions.
		if ((_minDate != null) && !_cellDate0.after(_minDate)) {
			_gestureHandler.resetToOriginalPosition(_viewFlipper.getCurrentView());
		} else {
			setDisplayDate(new HDateTime(_yearShown, _monthShown, 1).add(2, -1));
		}
	}

	protected void onNextButtonClickDefault() {
		// Refused when the last cell already lies after _maxDate. This mirrors
		// onPreviousButtonClickDefault and canScroll for negative directions.
		if ((_maxDate != null) && _cellDateLast.after(_maxDate)) {
			_gestureHandler.resetToOriginalPosition(_viewFlipper.getCurrentView());
		} else {
			setDisplayDate(new HDateTime(_yearShown, _monthShown, 1).add(2, 1));
		}
	}

    /*
     * Constructor helper
     */
    private void ctor_common(Context context) {
        // canScroll allows a negative direction while the last shown date is not after _maxDate.
        // Any other direction is allowed while the first shown date is after _minDate. A null
        // bound always allows the move.
        _gestureHandler = new HorizontalViewsGestureHelper(context, true) {

            @Override
            public boolean canScroll(int direction) {
                if (direction < 0) {
                    return (_maxDate == null || !_cellDateLast.after(_maxDate));
                } else {
                    return (_minDate == null || _cellDate0.after(_minDate));
                }
            }};
        // Grid lines are not drawn: they are the grid-colored background showing through one-dip
        // margins between cells.
        _verticalGridLineWidth = _horizontalGridLineWidth = UIUtilities.dipToPixel(1, context) ;
        _interMonthPadding = UIUtilities.dipToPixel(20, context);

        _dayCellIconLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        _dayCellIconLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        _dayCellFirstRowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        _dayCellFirstRowLayoutParams.gravity = Gravity.TOP;

        // The dispatchers must exist before the grid is built, since DayCellView's constructor
        // attaches them.
        createHighCardinalityEventDispatchers();
        createCalendarGrid();

        setDrawingCacheEnabled(true);
        setAnimationCacheEnabled(true);
    }

	/**
	 * Builds one horizontal row. It holds a vertical block with the title over the month banner,
	 * weighted to take the leftover width, then the Today button and, only when _showViewButton is
	 * set, a View All button. _title and _dateBanner must exist before any date is shown, because
	 * the display helpers write into the banner.
	 */
	protected void createTitleBar() {
        final HButton button;
		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		final LinearLayout titleBar = new LinearLayout(getContext());
		titleBar.setOrientation(HORIZONTAL);
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		final Typeface boldTF = Typeface.create((Typeface) null, Typeface.BOLD);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // Weight 1 lets the title block take the width the buttons leave, and _titleEllipsize cuts
        // titles longer than that.
        titleParams.weight = 1;

        LinearLayout titleLayout = new LinearLayout(getContext());
        titleLayout.setGravity(Gravity.CENTER);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        // The title listener is read here when the title bar is built, during construction.
        // Setting it afterwards attaches it to this layout through setOnTitleClickListener.
        if (_onTitleClickListener != null) {
			titleLayout.setOnClickListener(_onTitleClickListener);
		}

		_title = new TextView(getContext());
		_title.setGravity(Gravity.LEFT);
		_title.setTypeface(boldTF);
        _title.setSingleLine(true);
        _title.setEllipsize(_titleEllipsize);
		_title.setTextColor(_titleTextColor);
        titleLayout.addView(_title, titleParams);
		_dateBanner = new TextView(getContext());
		_dateBanner.setGravity(Gravity.LEFT);
		_dateBanner.setTypeface(boldTF);
		_dateBanner.setTextColor(_titleTextColor);
		titleLayout.addView(_dateBanner, titleParams); 

		titleBar.addView(titleLayout, titleParams);

		_todayButton = new HButton(getContext());
		_todayButton.setText("Today");
		_todayButton.setGravity(Gravity.CENTER);
		_todayButton.setFocusable(false);
		_todayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HCHBCalendar.this.dispatchTodayButtonClick(v);
			}
		});
		// Sets a 10 dip left gap and a 2 dip top gap. buttonParams is shared, so the View All
		// button gets the same margins.
		buttonParams.setMargins(UIUtilities.dipToPixel(10, getContext()), UIUtilities.dipToPixel(2, getContext()), 0, 0);
		titleBar.addView(_todayButton, buttonParams);

        if (_showViewButton) {
            button = new HButton(getContext());
            button.setText("View All");
            button.setGravity(Gravity.CENTER);
            button.setFocusable(false);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HCHBCalendar.this.dispatchViewButtonClick(v);
                }
            });
            titleBar.addView(button, buttonParams);
        }
        addView(titleBar, rowParams);
	}

	/** Create the DOW (Day of Week) heading row
	 */
	protected void createDOWHeadings(LinearLayout parent) {
		// Builds seven equal-weight cells. The row's background takes the grid color, and each
		// cell's right margin plus the row's top and left margins let it show as grid lines. Each
		// heading is tagged with its column 0 to 6, which getCellDayOfWeek reads back from the
		// clicked view.
		final Context context = getContext();
		final Typeface boldTF = Typeface.create((Typeface) null, Typeface.BOLD);

		final LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		cellParams.rightMargin = _verticalGridLineWidth;
		cellParams.weight = 1;

		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = _horizontalGridLineWidth;
		rowParams.leftMargin = _verticalGridLineWidth;
        final LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(_gridColor);
		for (int numcol = 0; numcol < 7; numcol++) {
			final TextView tv = new TextView(context);
			tv.setText(_DOWAbbrev[numcol + 1]);
			tv.setBackgroundColor(_dowCellBGColor);
			tv.setTextColor(_dowTextColor);
			tv.setGravity(Gravity.CENTER);
			tv.setTypeface(boldTF);
			tv.setOnClickListener(_dayOfWeekCellClickDispatcher);
			tv.setTag(numcol);
			row.addView(tv, cellParams);
		}
		parent.addView(row, rowParams);
	}

	protected DayCellView createDayCell(Context context) {
        DayCellView cell = new DayCellView(context);
		// Every day cell reports touches to onTouch, so a drag that starts on any date can move
		// between months.
		cell.setOnTouchListener(this);
		return cell;
	}

    /**
     * One date cell: a top row with the day number and a right-aligned icon, with an info line
     * below that updateDayCellUI hides when empty. _date starts as a fresh HDateTime and is
     * replaced on each grid fill; _weekRowNum is set once when the grid is built.
     */
    private class DayCellView extends LinearLayout {
        private HDateTime _date = new HDateTime();
        private final TextView _dayNumView;
        private final TextView _infoView;
        private final ImageView _iconView;
        private int _weekRowNum;

        public DayCellView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setBackgroundColor(_dayCellOtherMonthBGColor);
            setOnClickListener(_dayCellClickDispatcher);
            setLongClickable(true);
            setOnLongClickListener(_dayCellLongClickDispatcher);
            setPadding(1, 0, 1, 1);

            final LinearLayout row1 = new LinearLayout(context);
            row1.setBaselineAligned(false);

            _dayNumView = new TextView(context);
            _dayNumView.setId(DAYNUM_ID);
            _dayNumView.setTextColor(_dayNumTextColor);
            _dayNumView.setTypeface(_dayCellNumTF);
            _dayNumView.setGravity(Gravity.LEFT | Gravity.TOP);
            _dayNumView.setIncludeFontPadding(false);
            row1.addView(_dayNumView);

            _iconView = new ImageView(context);
            _iconView.setId(DAYICON_ID);
            _iconView.setScaleType(ImageView.ScaleType.FIT_END);
            row1.addView(_iconView, _dayCellIconLayoutParams);
            addView(row1, _dayCellFirstRowLayoutParams);

            _infoView = new TextView(context);
            _infoView.setId(DAYINFO_ID);
            addView(_infoView);

        }

        public HDateTime getDate() { return _date; }
        public void setDate(HDateTime date) { _date = date; }
    }

	/** Create the title bar and the view flipper holding the month grids
	 */
	protected void createCalendarGrid() {
        // Only month view 0 is built now. View 1 is added after _animationDurationMS, or earlier
        // if showDisplayDate or setDisplayDate calls addSecondMonthView first; in that case the
        // delayed run finds two children and adds nothing. onTouch ignores drags until then.
        final LinearLayout.LayoutParams monthViewLayoutParams;

        setOrientation(LinearLayout.VERTICAL);
		createTitleBar();

        _viewFlipper = new HViewFlipper(getContext());

        monthViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        _viewFlipper.addView(createCalendarMonth(0), 0, monthViewLayoutParams);

        // The second month view is added after a delay
        postDelayed(new Runnable() {

            @Override
            public void run() {
                addSecondMonthView();
            }

        }, _animationDurationMS);
        _viewFlipper.setDisplayedChild(0);
		addView(_viewFlipper, monthViewLayoutParams);
	}

    private void addSecondMonthView() {
        // The child-count check means repeated calls add the second view only once.
        if (_viewFlipper.getChildCount() < 2) {
            _viewFlipper.addView(createCalendarMonth(1), 1, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
        }
    }

    protected LinearLayout createCalendarMonth(int index) {
        // Fills _dayCells[index] while building the rows, so the array and the views stay in step.
        // Each row has weight 1 and zero height, so the week rows share the height left below the
        // heading row equally.
        final LinearLayout.LayoutParams cellParams;
        final LinearLayout.LayoutParams rowParams;
        Context context = getContext();

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(_gridColor);

        // Create the DOW headings
        createDOWHeadings(grid);

        cellParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
        cellParams.rightMargin = _verticalGridLineWidth;
        cellParams.weight = 1;

        rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                0);
        rowParams.topMargin = _horizontalGridLineWidth;
        rowParams.leftMargin = _verticalGridLineWidth;
        rowParams.weight = 1;

        for (int weekNum = 0; weekNum < _numWeeks; weekNum++) {
            LinearLayout row = new LinearLayout(context);
            for (int dayNum = 0; dayNum < 7; dayNum++) {
                DayCellView tv = createDayCell(context);
                tv._weekRowNum = weekNum;
                _dayCells[index][weekNum][dayNum] = tv;

                row.addView(tv, cellParams);
                // In the last row only columns 0 and 1 get day cells, and the toolbar takes the
                // rest. Slots 2 to 6 of that row in _dayCells stay null, which getDayCellView
                // skips; the fill loops must stop at the same column.
                if (dayNum == 1 && (weekNum == _numWeeks -1)) {
                    addMultiSelectToolbar(row);
                    break;
                }
            }
            if (weekNum == _numWeeks - 1)
                rowParams.bottomMargin = _horizontalGridLineWidth;

            grid.addView(row, rowParams);
        }
        return grid;
    }

	protected void addMultiSelectToolbar(LinearLayout parent) {
		// Weight 5 against the two day cells' weight 1 gives the toolbar five of the seven column
		// widths. The button starts invisible and is shown by updateMultiSelectApplyButton once a
		// grid is filled.
		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(0,
				LayoutParams.FILL_PARENT);
		rowParams.gravity = Gravity.CENTER;
        rowParams.rightMargin = _verticalGridLineWidth;
        rowParams.weight = 5;
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER;

        LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER);
		row.setBackgroundColor(_multiSelectColor);

		HButton button = new HButton(getContext());
		button.setText(ADD_SERVICE_CODES_COMMAND_NAME);
		button.setGravity(Gravity.CENTER);
		button.setId(ADD_SERVICE_CODES_COMMAND_ID);
		button.setFocusable(false);
		button.setVisibility(INVISIBLE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HCHBCalendar.this.dispatchApplyMultiSelect(v);
			}
		});
		row.addView(button, buttonParams);
		parent.addView(row, rowParams);
	}

	protected Bitmap getIconBitmap(Integer iconID) {
		// Null or zero IDs mean no icon. Lookups that the image map resolves to 0 return null
		// without caching. A resolved resource is decoded once and cached; because containsKey is
		// checked rather than the value, a null decode result is cached too.
		if ((iconID == null) || (iconID == 0))
			return null;

		if ( _bitmapCache.containsKey(iconID) ) {
			return _bitmapCache.get(iconID);
		}

		final int imageID = _imageMap.getImageRID(iconID);
		if (imageID == 0)
			return null;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageID);
        _bitmapCache.put(iconID, bitmap);
		return bitmap;
	}

	protected void updateDayCellUI(final DayCellView view, ICalendarDayInfo dayInfo) {
        // Works out the cell's background, info text and icon from its date, the date range and
        // the adapter's day info. With no day info the cell counts as read-only and unselected
        // with no summary. The first match sets the background: disabled, read-only, selected, the
        // adapter's own color, today, shown month, then other month. For example, a selected,
        // non-read-only cell that is also today gets the selected color.
        Bitmap icon;
        ImageView iconView = view._iconView;
        boolean isReadOnly = true;
		boolean isSelected = false;
		CharSequence summaryText = null;
        final HDateTime viewDate = view.getDate();
        int vis;

        if (dayInfo != null) {
            isSelected = dayInfo.isSelected();
            summaryText = dayInfo.summaryText();
            isReadOnly = dayInfo.isReadOnly();
        }

        boolean isEnabled = true;
        // A date is enabled when it is not before _minDate and not after _maxDate, so both bounds
        // are inclusive; a null bound does not restrict.
        if ((_minDate != null) && (viewDate.before(_minDate))) {
            isEnabled = false;
        } else {
            if ((_maxDate != null) && viewDate.after(_maxDate)) {
                isEnabled = false;
            }
        }

        if (view.isEnabled() != isEnabled) {
            view.setOnClickListener(null);
        }
        else {
            view.setOnClickListener(_dayCellClickDispatcher);
        }

        if (!isEnabled && _disableInvalidDates) {
            view.setBackgroundColor(_dayCellDisabledBGColor);
        } else if (isReadOnly) {
            view.setBackgroundColor(_dayCellReadOnlyBGColor);
		} else if (isSelected) {
            view.setBackgroundColor(_dayCellSelectedBGColor);
        } else if (dayInfo != null && dayInfo.bgColor() != null) {
            view.setBackgroundColor(dayInfo.bgColor());
		} else if (viewDate.equals(_today)) {
            view.setBackgroundColor(_dayCellTodayBGColor);
		} else {
            // this must be called AFTER _today is set
            if (viewDate.getMonth() == _monthShown &&
                viewDate.getYear() == _yearShown) {
                view.setBackgroundColor(_dayCellPrimaryMonthBGColor);
            } else {
                view.setBackgroundColor(_dayCellOtherMonthBGColor);
            }
		}

        TextView infoView = view._infoView;
		// The summary is parsed as HTML and must be a String for the cast. A null or empty summary
		// hides the line so it takes no space.
		if ((summaryText == null) || (summaryText.length() == 0)) {
            infoView.setText(null);
            infoView.setVisibility(View.GONE);
		} else {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(Html.fromHtml((String) summaryText));
        }

        if (iconView != null) {
            // Icons are hidden for read-only days, when there is no day info and when no image map
            // is set. The icon ID is kept as the view's tag, and a null bitmap hides the view.
            if (_imageMap == null || dayInfo == null || isReadOnly) {
                iconView.setVisibility(View.GONE);
            } else {
                icon = getIconBitmap(dayInfo.iconID());
                iconView.setImageBitmap(icon);
                iconView.setTag(dayInfo.iconID());
                vis = (icon == null) ? View.GONE : View.VISIBLE;
                iconView.setVisibility(vis);
            }
		}
	}

    protected void updateDayCellUI(DayCellView dayCell) {
        // Requires _dataAdapter. It asks the adapter for the info of the cell's current date on
        // every call; nothing is cached here.
        ICalendarDayInfo dayInfo = _dataAdapter.getDayInfo(dayCell.getDate());

        updateDayCellUI(dayCell, dayInfo);
    }

	/**
     * Set up the dates and details of the cells of a month view, based on
     * the 0, 0 cell date.
     * @param monthIndex     View index of the month view to update
     * @param topLeftDate    Date corresponding to 0, 0 on the grid
     */
	protected void showCalendarGrid(int monthIndex, HDateTime topLeftDate) {
        // Used for the drag preview through showDisplayDate. Unlike populateCalendarGrid it leaves
        // _today and _cellDateLast alone, so canScroll and the next/previous defaults still
        // describe the displayed month.
        int dayNum;
        TextView dayNumView;
        HDateTime dayDate;
        DayCellView cell;

        // The range is reloaded from the adapter first, so the enabled checks in updateDayCellUI
        // use its current bounds.
        setDateRange(_dataAdapter.getMinDate(), _dataAdapter.getMaxDate());
        dayDate = topLeftDate;
		for (int weekNum = 0; weekNum < _numWeeks; weekNum++) {
			for (int col = 0; col < 7; col++) {
                cell = _dayCells[monthIndex][weekNum][col];
                cell.setDate(dayDate);
                // set the visual value for the day num
                dayNum = dayDate.getDayOfMonth();
				dayNumView = cell._dayNumView;
				dayNumView.setText(Integer.toString(dayNum));
                updateDayCellUI(cell);
                dayDate = dayDate.add(5, 1);
                // Stops after column 1 in the last row, matching the cells createCalendarMonth
                // built there.
                if (col == 1 && (weekNum == _numWeeks -1))
                    break;
            }
		}
		updateMultiSelectApplyButton(monthIndex);
	}

    protected void populateCalendarGrid(int monthIndex, HDateTime topLeftDate) {
        // Fills one view: it refreshes _today, reloads the range, and sets each cell's date,
        // number and state, then records the last date shown. Each following cell takes the
        // previous cell's date advanced by add(5, 1).
        int dayNum;
        DayCellView cell;
        TextView dayNumView;
        HDateTime dayDate;

        // Use the current date + time for "today", zeroing out the time
        _today = (new HDateTime()).setTimePartZero();

        setDateRange(_dataAdapter.getMinDate(), _dataAdapter.getMaxDate());
        dayDate = topLeftDate;
        for (int weekNum = 0; weekNum < _numWeeks; weekNum++) {
            for (int col = 0; col < 7; col++) {
                cell = _dayCells[monthIndex][weekNum][col];
                cell.setDate(dayDate);
                // set the visual value for the day num
                dayNum = dayDate.getDayOfMonth();
                dayNumView = cell._dayNumView;
                dayNumView.setText(Integer.toString(dayNum));
                updateDayCellUI(cell);
                dayDate = dayDate.add(5, 1);
                if (col == 1 && (weekNum == _numWeeks -1))
                    break;
            }
        }
		updateMultiSelectApplyButton(monthIndex);
        // The loop advances dayDate once more after the final cell, so stepping back once gives
        // that cell's date. isDateWithinView, canScroll and onNextButtonClickDefault compare
        // against this date.
        _cellDateLast = dayDate.add(5, -1);
	}

	public void setDateRange(HDateTime start, HDateTime end) {
		// Also refreshes _today. The Today button is shown when either bound is null and hidden
		// when today falls outside the range; when today lies inside both bounds, its visibility
		// is left as it was. Requires the title bar to have been built.
		_minDate = start;
		_maxDate = end;
		_today = (new HDateTime()).setTimePartZero();

		// Set the visiblity of the today button - leave it visible if set to
		// null
		if ((_minDate == null) || (_maxDate == null)) {
			_todayButton.setVisibility(VISIBLE);
		}
		else {
			if (_today.before(_minDate) || _today.after(_maxDate)) {
				_todayButton.setVisibility(INVISIBLE);
			}
		}
	}

	 protected boolean onDayCellLongClickDefault(View v) {
	    return false;
	 }

	public void setOnDayCellLongClickListener(View.OnLongClickListener onDayCellLongClickListener) {
		_onDayCellLongClickListener = onDayCellLongClickListener;
	}
	
	public void setOnDayCellClickListener(View.OnClickListener onDayCellClickListener) {
		_onDayCellClickListener = onDayCellClickListener;
	}

	public void setOnDayOfWeekCellClickListener(View.OnClickListener onDayOfWeekCellClickListener) {
		_onDayOfWeekCellClickListener = onDayOfWeekCellClickListener;
	}

	public void setOnTitleClickListener(View.OnClickListener onTitleClickListener) {
		// Also attaches the listener right away to the layout holding the title and banner, since
		// that layout was built during construction.
		_onTitleClickListener = onTitleClickListener;
		((View) _title.getParent()).setOnClickListener(onTitleClickListener);
	}

    public void setPrevButtonClickListener(View.OnClickListener onPrevButtonClickListener) {
        // Replaces onPreviousButtonClickDefault for backward swipes, where the listener is called
        // with a null view.
        _onPrevButtonClickListener = onPrevButtonClickListener;
    }

    public void setNextButtonClickListener(View.OnClickListener onNextButtonClickListener) {
        // Replaces onNextButtonClickDefault for forward swipes, where the listener is called with
        // a null view.
        _onNextButtonClickListener = onNextButtonClickListener;
    }

    public void setOnViewClickListener(View.OnClickListener onViewButtonClickListener) {
        _onViewButtonClickListener = onViewButtonClickListener;
    }

	public void setApplyMultiSelectClickListener(View.OnClickListener onApplyMultiSelectClickListener) {
		_onApplyMultiSelectListener = onApplyMultiSelectClickListener;
	}

	/**
     * Display the GUI for the specified date. This does not affect the _cellDate0.
     */
    public void showDisplayDate(HDateTime date) {
        int index;
        HDateTime requestedMonth;
        HDateTime requestedDate;

        // Fills the non-displayed view with date's month and puts date in the banner, without
        // flipping and without changing _monthShown, _yearShown or _cellDate0. onTouch uses it to
        // preview the neighbouring month during a drag and to restore the current month when the
        // drag stops. The top-left date is the first of the month moved by add(5, 1 − its day of
        // week).
        if (_viewFlipper.getDisplayedChild() == 0) {
            index = 1;
        } else {
            index = 0;
        }
        requestedMonth = date.setDayOfMonth(1).setTimePartZero();
        requestedDate = requestedMonth.add(5, 1 - requestedMonth.getDayOfWeek());
        addSecondMonthView();
        showDisplayDateHelper(date);
        showCalendarGrid(index, requestedDate);
    }

	private final void showDisplayDateHelper(HDateTime date) {
		// Only the banner text changes here; the shown month and first cell stay as they are.
		HDateTime requestedMonth = date.setDayOfMonth(1).setTimePartZero();
		requestedMonth.add(5, 1 - requestedMonth.getDayOfWeek());
		_dateBanner.setText(_bannerDateFormat.format(date));
	}

    private final void setDisplayDateHelper(HDateTime date) {

        // Records the shown month and year from date and recomputes the top-left cell date.
        // _cellDate0 and the banner are rewritten only when that date differs from the current
        // one.
        HDateTime requestedMonth = date.setDayOfMonth(1).setTimePartZero();
        _yearShown = requestedMonth.getYear();
        _monthShown = requestedMonth.getMonth();

		// get the date for the left-most column in week 0
		HDateTime requestedDate = requestedMonth.add(5,
				1 - requestedMonth.getDayOfWeek());
		if (!requestedDate.equals(_cellDate0)) {
            _cellDate0 = requestedDate;
            _dateBanner.setText(_bannerDateFormat.format(date));
		}
	}

    /**
     * Change the displayed date, animating the switch when the month changes.
     */
    public void setDisplayDate(HDateTime date) {
        // Fills the hidden view with date's month and flips to it. Month keys reduce the
        // comparison to one number: month 11 of year Y gives 12Y + 11 and month 0 of year Y + 1
        // gives 12Y + 12, so that move counts as forward. fromMonthKey must be read before
        // setDisplayDateHelper overwrites _monthShown and _yearShown.
        int newMonthIndex, fromMonthIndex;
        Animation in = null;
        Animation out = null;
        int newMonthKey = date.getMonth() + date.getYear() * 12;
        int fromMonthKey = _monthShown + _yearShown * 12;
        
        if (_viewFlipper.getDisplayedChild() == 0) {
            newMonthIndex = 1;
        } else {
            newMonthIndex = 0;
        }

        // Animations are created only when the month changes. For the same month they stay null
        // and the flip happens without a slide.
        if(newMonthKey != fromMonthKey) {
            if(newMonthKey > fromMonthKey) {
                // Moving forward: the current month slides out to the left
                out = new TranslateAnimation(_gestureHandler.getLastDeltaX(), -_viewFlipper.getWidth(), 0, 0);

                in = new TranslateAnimation(_viewFlipper.getWidth() + _interMonthPadding + _gestureHandler.getLastDeltaX(), 0, 0, 0);

            } else {
                // Moving backward: the current month slides out to the right
                in = new TranslateAnimation(-_viewFlipper.getWidth() - _interMonthPadding + _gestureHandler.getLastDeltaX(), 0, 0, 0);
                out = new TranslateAnimation(_gestureHandler.getLastDeltaX(), _viewFlipper.getWidth(), 0, 0);
            }
            in.setDuration(_animationDurationMS);
            out.setDuration(_animationDurationMS);
        }

        // Makes sure the second view exists before it is filled, in case the delayed creation has
        // not run yet.
        addSecondMonthView();
        setDisplayDateHelper(date);
        populateCalendarGrid(newMonthIndex, _cellDate0);

        _viewFlipper.setInAnimation(in);
        _viewFlipper.setOutAnimation(out);

        // With two children, showNext lands on newMonthIndex, the view just filled.
        _viewFlipper.showNext();

        _dataAdapter.onMonthChanged(newMonthKey);
    }

	/** Change the top title
	 */
	public void setTitle(String title) {
		_title.setText(title);
	}

	/**
	 * The earliest allowed date
	 * 
	 * @param minDate
	 *            - set to null to disable
	 */
	public void setMinDate(HDateTime minDate) {
		_minDate = minDate;
	}

	/**
	 * The latest allowed date
	 * 
	 * @param maxDate
	 *            - set to null to disable
	 */
	public void setMaxDate(HDateTime maxDate) {
		_maxDate = maxDate;
	}

	/**
	 * Reset the "text color" for the info/alerts text
	 */
	public void setDayCellInfoTextColor(int color) {
		_dayCellInfoTextColor = color;
	}

	/**
	 * Set the image mapping provider (used to retrieve the icons for
	 * the codes)
	 */
	public void setImageMap(IUtilities imageMap) {
		_imageMap = imageMap;
	}

    /**
     * Sets the calendar data adapter for this calendar control.
     * This triggers a refresh and populates the calendar view from the data adapter.
     */
    public void setDataAdapter(ICalendarDataAdapter adapter) {
        // Takes _cellDate0 and the shown month from the adapter's view date, then fills the
        // displayed view in place without animation.
        _dataAdapter = adapter;

        setDisplayDateHelper(adapter.getViewDate());
        refresh();
    }

    public ICalendarDataAdapter getAdapter() {
        return _dataAdapter;
    }
    
    public boolean isDateWithinView(HDateTime d) {
        // Both ends are inclusive and compare against the first and last populated cells, so
        // leading and trailing days from neighbouring months count as within view.
        if (d.before(_cellDate0)) {
            return false;
        } else if (d.after(_cellDateLast)) {
            return false;
        } else {
            return true;
        }
    }

	protected HButton getMultiSelectApplyButton(int index) {
		// Returns null while the view at index has not been added yet.
		View currentView = _viewFlipper.getChildAt(index);
        if (currentView != null)
            return (HButton)currentView.findViewById(HCHBCalendar.ADD_SERVICE_CODES_COMMAND_ID);
        else
            return null;
	}

	protected void updateMultiSelectApplyButton(int index) {
		// Always makes the button visible. The label is "Start Multiple Select" when no mode is
		// active; otherwise it is the mode name plus the count. For example, EDIT with 3 selected
		// gives "Add/Edit Service Codes (3)", and any other mode logs a warning and shows "Apply
		// (3)".
		final int      count = _dataAdapter.getMultiSelectCount();
		final ICalendarDayInfo.CalendarMultiSelectMode mode  = _dataAdapter.getMultiSelectMode();

		getMultiSelectApplyButton(index).setVisibility(VISIBLE);

		// If we're not in multi-select mode, simplify
		if (mode == null)
		{
			getMultiSelectApplyButton(index).setText("Start Multiple Select");
			return;
		}

		// It must be in multi-select mode - create a string like:
		//   "Apply (3)"
		final StringBuilder sb = new StringBuilder();
		switch (mode)
		{
			case EDIT: sb.append(ADD_SERVICE_CODES_COMMAND_NAME); break;
			default:
				Logger.warning(getClass().getSimpleName(), "Unsupported multi-select mode: " + mode.name());
				sb.append("Apply");
		}
		sb.append(" (").append(count).append(")");
		getMultiSelectApplyButton(index).setText(sb.toString());
	}

    /** Update the cell of a given date in the displayed view
     */
    public void refresh(HDateTime date) {
        // Updates only the cell showing date and the multi-select button of the displayed view;
        // nothing happens when the date is not in the displayed view.
        DayCellView dayCellView = getDayCellView(date);
        int displayedIndex;
        if (dayCellView != null) {
            displayedIndex = _viewFlipper.getDisplayedChild();
            updateMultiSelectApplyButton(displayedIndex);
            updateDayCellUI(dayCellView);
        }
    }

    public DayCellView getDayCellView(HDateTime date) {
        // Scans the displayed view's rows in order and returns the first cell whose date is the
        // same day. Returns null for a null date or no match; the null slots in the short last row
        // are skipped.
        if (date == null)
            return null;

        final DayCellView[][] cells = _dayCells[_viewFlipper.getDisplayedChild()];
        int len = cells.length;
        // Search the rows
        for (int i=0; i<len; i++) {
            // Search the columns
            for ( DayCellView cell : cells[i] ) {
                if (cell == null)
                    continue;

                if (cell.getDate().isSameDayAs(date))
                    return cell;
            }
        }
        return null;
    }

    /** Fully refresh the calendar */
    public void refresh() {
        // Refills the displayed view from _cellDate0 without flipping or animating, picking up new
        // adapter data, range and today.
        populateCalendarGrid(_viewFlipper.getDisplayedChild(), _cellDate0);
    }

	public HDateTime getCellDate(View v) {
		// Only day cells carry a date; any other view throws.
		if (!(v instanceof DayCellView))
			throw new RuntimeException();

		return ((DayCellView) v).getDate();
	}

	public int getCellWeekRowNum(View v) {
		// Returns the week row from 0 to _numWeeks − 1, fixed when the grid was built.
		if (!(v instanceof DayCellView))
			throw new RuntimeException();

		return ((DayCellView) v)._weekRowNum;
	}

	public int getCellDayOfWeek(View v) {
		// Meant for the heading cells from createDOWHeadings, whose tag is the column 0 to 6. Day
		// cells are not TextViews and throw.
		if (!(v instanceof TextView))
			throw new RuntimeException();

        if (!(v.getTag() instanceof Integer))
            throw new RuntimeException();

		return ((Integer)((TextView) v).getTag()).intValue();
	}

    /** Find a view in the current view */
    public View findViewOnViewFlipperByID(int id) {
        // Searches only the displayed month view, so ids that repeat in the hidden view are not
        // found.
        if (_viewFlipper == null || _viewFlipper.getCurrentView() == null) {
            return null;
        } else {
            return _viewFlipper.getCurrentView().findViewById(id);
        }
    }
}
