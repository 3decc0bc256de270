/*
 * Turns Android widget events into presenter calls. Most listeners map the source view's resource
 * id to a presenter-side id through getIdFromResourceID, on the BaseView or an IResourceLookup.
 * They then copy the event values into final locals and post a runnable through
 * BaseView.ThreadLock.postToBusiness that calls the matching IBasePresenter method, so the
 * presenter is never called inside the widget callback itself. The check, radio, seek bar and
 * drop-down listeners share the IIgnoreNext scheme: a one-shot flag that lets code change a
 * control without the next event reaching the presenter. Expandable groups carry the busy state at
 * tap time forward to the expand or collapse the tap causes, and DecimalFilter limits what can be
 * typed into decimal fields.
 */
package com.zenlano.android.ui.base;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.android.ui.controls.HButtonDate;
import com.zenlano.android.ui.controls.HButtonDateTime;
import com.zenlano.android.ui.controls.HButtonTime;
import com.zenlano.android.ui.controls.HSpinner;
import com.zenlano.android.ui.controls.listeners.HEditTextWatcherChangedRunnable;
import com.zenlano.core.HPresenterRunnable;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IHasExtraItem;
import com.zenlano.interfaces.IIgnoreNext;
import com.zenlano.interfaces.IResourceLookup;

import java.util.List;

/**
 * Groups the listeners as nested classes; BVListeners itself holds no state.
 */
public class BVListeners
{
    /**
     * Key listener for unsigned decimal text (DigitsKeyListener built with sign false and decimal
     * true) that also caps the total length and the count of digits after the decimal point.
     * _digits is the fraction-digit limit and _maxLength the total character limit, decimal point
     * included.
     */
    public static class DecimalFilter extends DigitsKeyListener
    {
        private final int _digits;
        private final int _maxLength;

        /**
         * Defaults to two fraction digits and eight characters, the same limits the one-argument
         * constructor yields for 2 (5 + 2 + 1).
         */
        public DecimalFilter()
        {
            super(false, true);
            _digits = 2;
            _maxLength = 8;
        }

        public DecimalFilter(int digits)
        {
            super(false, true);
            // The fraction limit goes through Utilities.rangeCheck with bounds 0 and 6 before it
            // feeds the length. Example: digits 2 gives 5 + 3 = 8 characters; digits 0 gives 5,
            // leaving no room for a point.
            _digits = Utilities.rangeCheck(digits, 0, 6);
            // five whole-number digits, plus the decimal point and the fraction digits
            _maxLength = 5 + (_digits != 0 ? _digits + 1 : 0);
        }

        public DecimalFilter(int digits, int wholeDigits)
        {
            super(false, true);
            _digits = Utilities.rangeCheck(digits, 0, 6);
            // Like the one-argument form, but the whole-number part comes from wholeDigits, passed
            // through rangeCheck with bounds 1 and 12. Example: digits 3 and wholeDigits 4 give 4
            // + 4 = 8 characters.
            _maxLength = Utilities.rangeCheck(wholeDigits, 1, 12) + (_digits != 0 ? _digits + 1 : 0);
        }

        /**
         * Runs the digit filter first, then applies the length and fraction checks to its output.
         * Returning "" drops the insertion; returning a builder over start..end accepts exactly
         * that range.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {
            // Under the InputFilter contract, null means the base filter accepted the source
            // unchanged. A non-null result replaces the source, so the range is reset to cover the
            // whole returned sequence and the later checks see only the characters that will
            // really be inserted.
            CharSequence out = super.filter(source, start, end, dest, dstart, dend);
            if (out != null)
            {
                end = out.length();
                source = out;
                start = 0;
            }

            int len = end - start;
            if (len == 0)
                return source;

            // Example with max 8: dest "12345.6" has 7 chars, and typing "7" at the end gives 7 -
            // 0 + 1 = 8, which passes; the next keystroke would reach 9 and is dropped.
            int destLen = dest.length();
            // An insertion that would make the text longer than the limit is rejected.
            // Deletions still pass because an empty insert returns at the length check above. The
            // check counts the replaced range and the inserted characters.
            if (destLen - (dend - dstart) + len > _maxLength)
                return "";

            // a decimal point already sits before the insertion point: limit the fraction digits
            for (int i = 0; i < dstart; i++)
            {
                // Counts every character after the existing point, plus the inserted ones, against
                // _digits, and only the first point found decides. Example with 2 digits: dest
                // "12.3" and "4" typed at index 4 give 4 - 3 + 1 = 2, so it is accepted; pasting
                // "45" gives 3 and is rejected.
                if (dest.charAt(i) == '.')
                    return (destLen - (i + 1) + len <= _digits) ? new SpannableStringBuilder(source, start, end) : "";
            }

            // the inserted text brings a decimal point: limit the digits that would follow it
            for (int i = start; i < end; i++)
            {
                // Only the first point in the inserted text is checked; the source characters
                // after it plus the dest text right of dend become fraction digits.
                if (source.charAt(i) == '.')
                {
                    // Example with 2 digits: in dest "12345", typing "." at position 2 would leave
                    // 3 digits after it and is rejected; at position 3 it leaves 2 and is
                    // accepted, giving "123.45".
                    if ((destLen - dend) + (end - (i + 1)) > _digits)
                        return "";
                    break;
                }
            }

            // A fresh builder over the accepted range is returned even when nothing changed, so
            // the caller always receives the base-filtered text.
            return new SpannableStringBuilder(source, start, end);
        }
    }

    /**
     * Click listener for one table row; the presenter gets the table id and row index fixed at
     * construction, plus the clicked view's tag.
     */
    static class TableRowClickListener implements View.OnClickListener{

        private final Integer _tablePresenterId;
        final BaseView _baseView;
        private final IBasePresenter _presenter;
        private final Integer _rowIndex;

        public TableRowClickListener(Integer tablePresenterId, BaseView baseView, IBasePresenter presenter, Integer rowIndex)
        {
            _tablePresenterId = tablePresenterId;
            _baseView = baseView;
            _presenter = presenter;
            _rowIndex = rowIndex;
        }
        @Override
        public void onClick(final View v)
        {
           // With no presenter the click is dropped.
           if (_presenter != null)
           {
              BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
              {
                  @Override
                  public void runThis()
                  {
                      // v.getTag() is read here, when the posted runnable runs, so a tag changed
                      // between the click and the run is the one delivered.
                      _presenter.onTableRowPressed(_tablePresenterId, _rowIndex, v.getTag());
                  }
              });
           }
        }
    }

    /**
     * Relays list item clicks, long clicks and clicks on buttons inside rows to the presenter,
     * naming the list by mapping its resource id through the BaseView.
     */
    public static class ListItemListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener
    {
        private final BaseView _baseView;
        /**
         * Copied from the BaseView at construction, so a presenter set on the view later is not
         * seen by the paths that post with _p.
         */
        IBasePresenter _p;

        public ListItemListener(BaseView baseView)
        {
            _baseView = baseView;
            if (baseView != null)
                _p = baseView._presenter;
        }

        @Override
        public void onItemClick(AdapterView<?> list, View view, final int position, long id)
        {
            if (_p != null)
            {
                final Object tag = view.getTag();
                // Placeholder rows whose tag is the "Loading..." literal produce no presenter
                // call.
                if (tag == "Loading...")
                    return;

                // The list's Android resource id is turned into the presenter-side id before
                // posting, while the list is still at hand on this thread.
                final int lvPresenterId = _baseView.getIdFromResourceID(list.getId());
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _p)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemClick(lvPresenterId, position, tag);
                    }
                });
            }
        }

        /**
         * Long clicks on loading rows are consumed as well, so they never reach the presenter; for
         * other rows the row id is forwarded along with the position.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> list, View view, final int position, final long rowId)
        {
            if (_baseView._presenter != null)
            {
                final Object tag = view.getTag();
                if (tag == "Loading...")
                    return true;

                final int lvPresenterId = _baseView.getIdFromResourceID(list.getId());
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _p)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemLongClick(lvPresenterId, position, tag, rowId);
                    }
                });
            }
            // return true so the OnItemClick event won't be called:
            return true;
        }

        /**
         * Handles buttons placed inside list rows. The button's tag must hold its row View, and
         * that row carries the list id and position under the HBaseAdapter tag keys, so the
         * adapter has to set all three tags before such a button can reach the presenter.
         */
        @Override
        public void onClick(View v)
        {
            if (v == null)
                return;

            View row = (View)v.getTag();
            if (row == null)
            {
                Logger.error("BVListeners", "RowView is null");
                return;
            }

            final Object tag = row.getTag();
            if (tag == "Loading...")
                return;

            // Both casts expect Integers under these keys; a missing key logs an error and drops
            // the click.
            final Integer lvPresenterId = (Integer)row.getTag(HBaseAdapter.TAG_LISTVIEW_ID);
            final Integer position = (Integer)row.getTag(HBaseAdapter.TAG_ROW_POSITION);
            if (lvPresenterId == null || position == null)
                Logger.error("BVListeners", "listviewid or position is null");
            else
            {
            	// The button's own resource id is mapped so the presenter can tell which button in
            	// the row was pressed.
            	final Integer buttonID = _baseView.getIdFromResourceID(v.getId());
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _p)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemButtonClick(lvPresenterId, position, tag, buttonID);
                    }
                });
            }
        }
    }

    /**
     * Relays expandable list events to the presenter, passing group and child positions instead of
     * flat ones. setListView must be called before any callback, because each handler that reaches
     * the presenter reads _lv for the list's id.
     */
    static class ExpandableListener implements ExpandableListView.OnChildClickListener,
                                               ExpandableListView.OnGroupClickListener,
                                               AdapterView.OnItemLongClickListener,
                                               ExpandableListView.OnGroupExpandListener,
                                               ExpandableListView.OnGroupCollapseListener
    {
        private final BaseView _baseView;
        private ExpandableListView _lv;
        IBasePresenter _p;
        // Whether the view was busy when a group was tapped. The tap's expand or collapse follows its
        // own click post, so it is judged by the tap, not by that post. Null when no tap made it.
        private Boolean _groupTapWhileProcessing;

        public ExpandableListener(BaseView baseView)
        {
            _baseView = baseView;
            if (baseView != null)
                _p = baseView._presenter;
        }

        /** A group's expand or collapse: when a tap made it, it is judged by the tap. */
        private abstract class GroupChangeRunnable extends HPresenterRunnable
        {
            /**
             * Java runs this initializer after the super call and before the constructor body, so
             * it captures the tap flag before the next statement clears it; reversing that order
             * would lose the value. Clearing the flag makes each tap apply to a single expand or
             * collapse.
             */
            private final Boolean _tapWhileProcessing = _groupTapWhileProcessing;

            GroupChangeRunnable()
            {
                super(ExpandableListener.this._baseView, _p);
                _groupTapWhileProcessing = null;
            }

            @Override
            protected boolean checkWasProcessingAtCreation()
            {
                // Null means no tap preceded this expand or collapse, for example one started by
                // expandGroup in code, and it counts as created while processing; otherwise the
                // view's busy state at tap time decides.
                return _tapWhileProcessing == null || _tapWhileProcessing;
            }
        }

        /**
         * Must be the list this listener is attached to; its id names the list to the presenter.
         */
        public void setListView(ExpandableListView lv)
        {
            _lv = lv;
        }

        /**
         * Returns true once the click is posted, so the list does no default child-click handling;
         * with no presenter it returns false.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, final int groupPosition, final int childPosition, long id)
        {
            boolean result = false;
            if (_p != null)
            {
                final Object tag = view.getTag();
                if (tag == "Loading...")
                    return true;

                final int lvPresenterId = _baseView.getIdFromResourceID(_lv.getId());
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _p)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemClick(lvPresenterId, groupPosition, childPosition, tag);
                    }
                });
                result = true;
            }
            return result;
        }

        /**
         * Android passes a flat position here; it is converted to a packed position and split into
         * type, group and child, so one listener serves both group and child rows.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l)
        {
            // return true so the OnItemClick event won't be called:
            final Object tag = view.getTag();
            if (tag == "Loading...")
                return true;

            long packedPosition = _lv.getExpandableListPosition(position);
            final int type = ExpandableListView.getPackedPositionType(packedPosition);
            final int groupPos = ExpandableListView.getPackedPositionGroup(packedPosition);
            final int childPos = ExpandableListView.getPackedPositionChild(packedPosition);

            final int lvPresenterId = _baseView.getIdFromResourceID(_lv.getId());
            BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _p)
            {

                @Override
                public void runThis()
                {
                    // Child rows report their group and child position, and group rows report the
                    // group position with 0L as row id; any other packed type posts a runnable
                    // that does nothing.
                    if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                        _presenter.onListItemLongClick(lvPresenterId, groupPos, childPos, tag);
                    else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
                        _presenter.onListItemLongClick(lvPresenterId, groupPos, tag, 0L);
                }

            });
            return true;
        }

        /**
         * Loading rows return true, which stops the group from toggling. Otherwise result stays
         * false, so ExpandableListView goes on to expand or collapse the group as usual.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, final int groupPosition, long id)
        {
            boolean result = false;
            if (_p != null)
            {
                final Object tag = view.getTag();
                if (tag == "Loading...")
                    return true;

                final int lvPresenterId = _baseView.getIdFromResourceID(_lv.getId());
                // Recorded before returning, so the expand or collapse this tap triggers, built in
                // onGroupExpand or onGroupCollapse, picks the value up in its GroupChangeRunnable.
                _groupTapWhileProcessing = _baseView.isProcessing();
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _p)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemClick(lvPresenterId, groupPosition, tag);
                    }
                });
            }
            return result;
        }

        /**
         * Uses GroupChangeRunnable rather than a plain HPresenterRunnable, so the processing check
         * follows the tap that caused the expand.
         */
        @Override
        public void onGroupExpand(final int groupPosition)
        {
            if (_p != null)
            {
                final int lvPresenterId = _baseView.getIdFromResourceID(_lv.getId());
                BaseView.ThreadLock.postToBusiness(new GroupChangeRunnable()
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemGroupExpand(lvPresenterId, groupPosition);

                    }
                });
            }
        }

        /**
         * Mirrors onGroupExpand for collapse and consumes the same tap flag.
         */
        @Override
        public void onGroupCollapse(final int groupPosition)
        {

            if (_p != null)
            {
                final int lvPresenterId = _baseView.getIdFromResourceID(_lv.getId());
                BaseView.ThreadLock.postToBusiness(new GroupChangeRunnable()
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onListItemGroupCollapse(lvPresenterId, groupPosition);
                    }
                });
            }
        }
    }

    /**
     * Forwards tab switches; tab ids must be decimal integer strings because they are converted
     * with Integer.valueOf.
     */
    static class TabChangedListener implements TabHost.OnTabChangeListener
    {
        private final int _tabHostPresenterId;
        private final IBasePresenter _presenter;
        BaseView _baseView;

        public TabChangedListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter, int tabHostPresenterId )
        {
            _baseView = baseView;
            _presenter = presenter;
            _tabHostPresenterId = tabHostPresenterId;
        }

        @Override
        public void onTabChanged(final String tabId)
        {
            if (_presenter != null)
            {
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        // The conversion happens when the runnable runs, so a non-numeric tab id
                        // throws NumberFormatException there rather than in onTabChanged.
                        _presenter.onTabChanged(_tabHostPresenterId, Integer.valueOf(tabId));
                    }
                });
            }
        }
    }

    /**
     * Posts each text change with the full current text; the start, before and count values are
     * not passed on.
     */
    static class EditTextWatcher implements HEditTextWatcherChangedRunnable
    {
        private final int _presenterID;
        BaseView _baseView;
        private final IBasePresenter _presenter;

        public EditTextWatcher(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter, int presenterID)
        {
            _presenterID = presenterID;
            _baseView = baseView;
            _presenter = presenter;
        }

        @Override
        public void onTextChanged(final String text,
                final int start,
                int before,
                int count)
        {
                // One runnable is queued per change, so fast typing produces one presenter call
                // per character.
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onTextEditChanged(_presenterID, text);
                    }
                });
        }
    }

    /**
     * Sends the field's text to the presenter on key events; it is meant to be attached to
     * EditText views.
     */
    static class EditTextOnKeyListener implements View.OnKeyListener
    {
        private final BaseView _baseView;
        IBasePresenter _presenter;

        public EditTextOnKeyListener(BaseView baseView)
        {
            _baseView = baseView;
            if (baseView != null)
                _presenter = baseView._presenter;
        }

        @Override
        public boolean onKey(View viewControl, int keyCode, KeyEvent event)
        {
            // A non-EditText view has its key consumed and a warning logged.
            if (!(viewControl instanceof EditText)) {
                // consume this event so it bubbles no further
                Logger.warning(getClass().getSimpleName(), "View (" + viewControl.getClass().getSimpleName() + ") is not an instance of EditText");
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK)
                return false;   // we explicitly do not handle this
            if (BaseView.ThreadLock.isProcessing())
                return true;    // we're consuming the event so the UI doesn't try and process

            if (_baseView._presenter != null)
            {
                int resourceId = viewControl.getId();
                final int id = _baseView.getIdFromResourceID(resourceId);
                // Read before the EditText applies the key, since an OnKeyListener runs ahead of
                // the view's own handling, so the text sent lacks this keystroke. onKey fires for
                // both key down and key up, so each press posts twice.
                final String text = ((EditText) viewControl).getText().toString();

                HPresenterRunnable r = new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onTextEditChanged(id, text);
                    }
                };
                BaseView.ThreadLock.postToBusiness(r);
            }
            return false; //DO NOT consume the event.
        }
    }

    /**
     * Handles soft-keyboard actions: GO, SEND, SEARCH and DONE post the text to the presenter,
     * while NEXT moves focus or hides the keyboard. _getID chooses whether the view id is mapped
     * through _resourceLookup or passed unchanged.
     */
    static class EditorActionListener implements TextView.OnEditorActionListener
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final boolean _getID;
        private final IBasePresenter _presenter;
        /**
         * Holds the id from the latest action; the posted runnable reads this field when it runs
         * instead of a copy taken at post time.
         */
        private int _id;

        public EditorActionListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter, boolean getID)
        {
            _resourceLookup = resourceLookup;
            _baseView = baseView;
            _getID = getID;
            _presenter = presenter;
        }

        @Override
        public boolean onEditorAction(TextView text, int actionId, KeyEvent event)
        {
            // Returns false for other views so their action gets default handling.
            if (!(text instanceof EditText)) {
                Logger.warning(getClass().getSimpleName(), "TextView (" + text.getClass().getSimpleName() + ") is not an instance of EditText");
                return false;
            }
            if (BaseView.ThreadLock.isProcessing())
                return true;    // we're consuming the event so the UI doesn't try and process

            int id = text.getId();
            if (_getID)
                _id = _resourceLookup.getIdFromResourceID(id);
            else
                _id = id;

            // We're watching the textview for the GO, SEND, SEARCH, DONE and NEXT actions
            final String txt = ((EditText)text).getText().toString();
            if (actionId == EditorInfo.IME_ACTION_GO    ||
                actionId == EditorInfo.IME_ACTION_SEND  ||
                actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE)
            {
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        if (_presenter != null)
                            _presenter.onIMEAction(EditorActionListener.this._id, txt);
                    }
                });
                return true;
            }
            else if (actionId ==  EditorInfo.IME_ACTION_NEXT)
            {
                // Looks for the next focusable view to the right; when there is none, the keyboard
                // is hidden, but only if the resource lookup is itself a BaseView.
                View nextView = text.focusSearch(View.FOCUS_RIGHT);
                if (nextView != null) {
                    // pass focus to next focusable control
                    nextView.requestFocus();
                } else {
                    // this would be the last control, so close the sip
                    if (_resourceLookup instanceof BaseView)
                        ((BaseView) _resourceLookup).hideSIP();
            }
            // NEXT is consumed whether focus moved or not.
            return true;
        }
            // Any other action returns false so the view's default handling runs.
            return false;
        }
    }

    /**
     * Sends image taps to the presenter through the same onButtonPressed callback that
     * ButtonClickListener uses.
     */
    static class ImageClickListener implements View.OnClickListener
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final IBasePresenter _presenter;

        public ImageClickListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter)
        {
            _resourceLookup = resourceLookup;
            _baseView = baseView;
            _presenter = presenter;
        }

        @Override
        public void onClick(View v)
        {
            if (_presenter != null)
            {
                int resourceId = v.getId();
                // Ids are mapped through the resource lookup given at construction, not through
                // the BaseView.
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onButtonPressed(id);
                    }
                });
            }
        }
    }

    /**
     * Reports a button's mapped id to the presenter; the id is computed in the click callback and
     * captured for the runnable.
     */
    static class ButtonClickListener implements View.OnClickListener
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final IBasePresenter _presenter;

        public ButtonClickListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter)
        {
            _resourceLookup = resourceLookup;
            _baseView = baseView;
            _presenter = presenter;
        }

        @Override
        public void onClick(View v)
        {
            if (_presenter != null)
            {
                int resourceId = v.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                HPresenterRunnable r = new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onButtonPressed(id);
                    }
                };
                BaseView.ThreadLock.postToBusiness(r);
            }
        }
    }

    /**
     * Forwards check changes. ignoreNext(true) swallows exactly the next change, which lets code
     * set a checkbox without notifying the presenter; the flag clears itself on use.
     */
    static class CheckClickListener implements android.widget.CompoundButton.OnCheckedChangeListener, IIgnoreNext
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final IBasePresenter _presenter;
        private boolean _ignoreNext = false;

        public CheckClickListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter)
        {
            _presenter = presenter;
            _resourceLookup = resourceLookup;
            _baseView = baseView;
        }

        @Override
        public void onCheckedChanged(CompoundButton b, final boolean isChecked)
        {
            if (_ignoreNext)
            {
                _ignoreNext = false;
                return;
            }

            if (_presenter != null)
            {
                int resourceId = b.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                // Posted as a plain Runnable rather than an HPresenterRunnable, so whatever
                // handling that class adds does not wrap this call.
                BaseView.ThreadLock.postToBusiness(new Runnable(){

                    @Override
                    public void run()
                    {
                        _presenter.onCheckedChanged(id, isChecked);
                    }

                });
            }
        }

        @Override
        public void ignoreNext(boolean ignore)
        {
            _ignoreNext = ignore;
        }

        @Override
        public boolean isNextIgnored()
        {
            return _ignoreNext;
        }
    }

    /**
     * Uses the same one-shot ignore scheme as CheckClickListener and reports a radio button's
     * mapped id through onRadioButtonPressed.
     */
    static class RadioClickListener implements View.OnClickListener, IIgnoreNext
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final IBasePresenter _presenter;
        private boolean _ignoreNext = false;

        public RadioClickListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter)
        {
            _resourceLookup = resourceLookup;
            _baseView = baseView;
            _presenter = presenter;
        }

        @Override
        public void onClick(View v)
        {
            if (_ignoreNext)
            {
                _ignoreNext = false;
                return;
            }

            if (_presenter != null)
            {

                int resourceId = v.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                // Also a plain Runnable, like the check listener.
                BaseView.ThreadLock.postToBusiness(new Runnable() {

                    @Override
                    public void run()
                    {
                        _presenter.onRadioButtonPressed(id);
                    }});
            }
        }

        @Override
        public void ignoreNext(boolean ignore)
        {
            _ignoreNext = ignore;
        }

        @Override
        public boolean isNextIgnored()
        {
            return _ignoreNext;
        }
    }

    /**
     * Reports taps on date, time and date-time buttons, telling the presenter whether the time
     * part was tapped.
     */
    static class DateTimeClickListener implements View.OnClickListener
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final IBasePresenter _presenter;

        public DateTimeClickListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter)
        {
            _resourceLookup = resourceLookup;
            _baseView = baseView;
            _presenter = presenter;
        }

        @Override
        public void onClick(View v)
        {
            if (_presenter != null)
            {
                int resourceId = v.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);

                final boolean isTimeClicked;
                // HButtonDateTime is tested first and reports which half was hit; a date button
                // gives false and a time button true. Any other view throws a RuntimeException in
                // the click callback before anything is posted.
                if(v instanceof HButtonDateTime)
                {
                    isTimeClicked = ((HButtonDateTime)v).isTimeClicked();
                }
                else if(v instanceof HButtonDate)
                {
                    isTimeClicked = false;
                }
                else if(v instanceof HButtonTime)
                {
                    isTimeClicked = true;
                }
                else
                    throw new RuntimeException("Unsupported control type.");

                HPresenterRunnable r = new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onDateTimePressed(id, isTimeClicked);
                    }
                };
                BaseView.ThreadLock.postToBusiness(r);
            }
        }
    }

    /**
     * Forwards progress and touch tracking. The one-shot ignore flag affects only
     * onProgressChanged; start and stop tracking always post.
     */
    public static class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener, IIgnoreNext
    {
        private final IResourceLookup _resourceLookup;
        BaseView _baseView;
        private final IBasePresenter _presenter;
        private boolean _ignoreNext = false;

        public SeekBarListener(BaseView baseView, IResourceLookup resourceLookup, IBasePresenter presenter)
        {
            _resourceLookup = resourceLookup;
            _baseView = baseView;
            _presenter = presenter;
        }

        /**
         * fromUser is passed on so the presenter can tell drags from changes made in code; every
         * change posts its own runnable.
         */
        public void onProgressChanged(SeekBar seekBar, final int progress, final boolean fromUser)
        {
            if (_ignoreNext)
            {
                _ignoreNext = false;
                return;
            }
            
            if (_presenter != null)
            {
                final int resourceId = seekBar.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onSeekBarProgressChanged(id, progress, fromUser);
                    }
                });
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
            if (_presenter != null)
            {
                final int resourceId = seekBar.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onSeekBarStartTrackingTouch(id);
                    }
                });
            }
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
            if (_presenter != null)
            {
                final int resourceId = seekBar.getId();
                final int id = _resourceLookup.getIdFromResourceID(resourceId);
                BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)
                {
                    @Override
                    public void runThis()
                    {
                        _presenter.onSeekBarStopTrackingTouch(id);
                    }
                });
            }
        }

        @Override
        public void ignoreNext(boolean ignore)
        {
            _ignoreNext = ignore;
        }

        @Override
        public boolean isNextIgnored()
        {
            return _ignoreNext;
        }
    }

    
    /**
     * Bridges spinner selections to the presenter and manages an optional extra first entry
     * (_offByOne), which is never counted in the positions the presenter receives.
     */
    static class DropDownListListener implements AdapterView.OnItemSelectedListener, IIgnoreNext, IHasExtraItem
    {
        BaseView _baseView;
        /**
         * Starts true so the selection callback a Spinner fires when it is first laid out is
         * swallowed.
         */
        boolean _ignoreNext = true; // used to ignore the next event that was generated programatically.
        IBasePresenter _presenter;
        private final int _id;
        private final List<String> _list;
        private final boolean _required;
        /**
         * True while _list still holds the extra first entry; once removeExtraItem clears it,
         * nothing in this class sets it true again.
         */
        private boolean _offByOne;
        /**
         * Set by isSetBySpinner and reset on every selection event.
         */
        boolean _isSetByUI = false;
        private final ArrayAdapter<String> _adapter;

        /**
         * _list is the list removeExtraItem edits, and _adapter is notified after each edit; id
         * names the drop-down to the presenter and to the spinner holder.
         */
        public DropDownListListener(BaseView baseView, ArrayAdapter<String> adapter, int id, List<String> list, boolean required, boolean offByOne, int initialSelection)
        {
            _baseView = baseView;
            if (_baseView != null)
                _presenter = _baseView._presenter;
            _id = id;
            _list = list;
            _required = required;
            _offByOne = offByOne;
            _adapter = adapter;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                final int pos, final long id)
        {
            // Checks the BaseView's current presenter, while the post below uses the copy taken at
            // construction.
            if (_baseView._presenter == null)
                return;

            // The ignored event also clears the flag, so each ignoreNext(true) swallows exactly
            // one selection.
            if (_ignoreNext)
            {
                _isSetByUI = false; // we can be set by UI if the default
                // selection callback fired (sometimes seems to happen)
                _ignoreNext = false;
                return;
            }

            int adjPos = pos;
            // Spinner positions map directly onto _list, which still holds the extra first item
            // while it is shown.

            final String text = _list.get(adjPos);
            _isSetByUI = false;

            // The presenter receives positions that do not count the extra item. Example: with the
            // extra item present, a user position of 2 reads _list index 2 and reports 1.
            final int fPosition = _offByOne ? adjPos - 1 : adjPos;

            // For a required drop-down, choosing the extra entry (fPosition -1) stops here without
            // telling the presenter. Any real choice removes the extra entry for good and
            // reselects the same item at its new index. Example: with [extra, A, B], picking pos 2
            // (B) gives fPosition 1, and after removal index 1 of [A, B] is still B.
            if (_required && _offByOne)
            {
                if (fPosition < 0)
                    return;
                removeExtraItem();
                ((HSpinner) parent).setSelectionAndIgnore(fPosition, false);
            }

            // When the drop-down is not required, the extra entry reaches this point with
            // fPosition -1, which is recorded and sent unchanged.
            _baseView._spinnerHolder.addSpinnerSelection(_id, fPosition);
            BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_baseView, _presenter)    
            {
                @Override
                public void runThis()
                {
                    _presenter.onDropDownItemSelected(fPosition, DropDownListListener.this._id, text, id);
                }
            });
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            // Do nothing.
        }

        @Override
        public void ignoreNext(boolean ignore)
        {
            _ignoreNext = ignore;
        }

        @Override
        public boolean hasExtraItem()
        {
            return _offByOne;
        }

        /**
         * Acts at most once: it drops index 0 from _list, clears _offByOne and tells the adapter
         * to refresh. Later calls do nothing.
         */
        @Override
        public void removeExtraItem()
        {
            if (_offByOne)
            {
                _offByOne = false;
                _list.remove(0);
                _adapter.notifyDataSetChanged();
            }
        }

        /**
         * Marks the next selection as coming from the spinner itself; onItemSelected clears the
         * mark again.
         */
        @Override
        public void isSetBySpinner()
        {
            _isSetByUI = true;
        }

        @Override
        public boolean isNextIgnored()
        {
            return _ignoreNext;
        }
    }
}
