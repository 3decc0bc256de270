package com.zenlano.android.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IHasExtraItem;
import com.zenlano.interfaces.IIgnoreNext;

/**
 * This control address an issue when you try to have HSpinner with an "Actions" per Pick List
 * It also addresses a call to change programatically the spinner
 */
public class HSpinner extends androidx.appcompat.widget.AppCompatSpinner
{
// Constructors
    // Standard Design time Constructor
    public HSpinner(Context context, AttributeSet  attrs)
    {
        super(context, attrs);
        constructionHelper(attrs);
    }

    // Additional Java Code Constructor
    public HSpinner(Context context)
    {
        super(context);
        constructionHelper(null);    
    }

    public HSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        constructionHelper(attrs);
    }

    /**************************************************************************************************************/
    /*********************************** Private functions ********************************************************/
    /**************************************************************************************************************/
    private void constructionHelper(AttributeSet attrs)
    {
        // Unlike the sibling controls, there is no common setup, so save is only disabled for
        // inflated spinners.
        if (attrs != null)
        {
            applyAttributes(attrs);
        }
    }
    private void applyAttributes(AttributeSet attrs)
    {
        // Without saved state, a restore cannot fire a selection event that the listener does not
        // expect.
        setSaveEnabled(false);  // don't let the framework save/restore the selection
    }

    private void notifyListenerToIgnoreNext()
    {
        AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();

        // A listener that is neither null nor IIgnoreNext is not warned about and will still
        // receive the event.
        if (onItemSelectedListener instanceof IIgnoreNext)
        {
            ((IIgnoreNext)onItemSelectedListener).ignoreNext(true);
        }
        else if (onItemSelectedListener == null)
        {
            Logger.warning("HSpinner","No selected listener set yet when telling to ignore next");            
        }
    }
    
    private boolean doesListHaveExtraItem()
    {
        boolean bHasExtraItem = false;
        AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
        if (onItemSelectedListener instanceof IHasExtraItem)
        {
            bHasExtraItem = ((IHasExtraItem)onItemSelectedListener).hasExtraItem();
        }
        return bHasExtraItem;
    }
        
    /**
     * A list with an extra item at index 0 shifts the caller position by one; for example position
     * 2 becomes item 3.
     */
    private int getRealPosition(int pos)
    {
        return doesListHaveExtraItem() ? pos + 1 : pos;
    }

    private void notifyListenerOfIncomingAction()
    {
        AdapterView.OnItemSelectedListener onItemSelectedListener = getOnItemSelectedListener();
        if (onItemSelectedListener instanceof IHasExtraItem)
        {
            ((IHasExtraItem)onItemSelectedListener).isSetBySpinner();
        }
    }
    
    /**************************************************************************************************************/
    public void setSelection(int position)
    {
        // Choosing the current item is a no-op, so no listener is notified and no event is
        // expected.
        if (position==this.getSelectedItemPosition())
            return;

        notifyListenerOfIncomingAction();
        super.setSelection(position);
    }

    public void setSelectionAndIgnore(int pos)
    {
        setSelectionAndIgnore(pos, false);
    }

    /**************************************************************************************************************/
    public void setSelection(int position, boolean bAnimate)
    {
        if (position==this.getSelectedItemPosition())
            return;

        notifyListenerOfIncomingAction();
        super.setSelection(position,bAnimate);        
    }
    public void setSelectionAndIgnore(int pos,boolean bAnimate)
    {
        // Once laid out with its adapter, the spinner has reported its current item, so selecting
        // that item again raises no event, and the next change (the user's) is not to be ignored.
        if (!_itemReported || getRealPosition(pos) != getSelectedItemPosition())
            notifyListenerToIgnoreNext();
        setSelection(getRealPosition(pos),bAnimate);
    }

    /** Whether the spinner has been laid out since its adapter was set: a layout reports the current item. */
    private boolean _itemReported;

    @Override
    public void setAdapter(SpinnerAdapter adapter)
    {
        super.setAdapter(adapter);
        _itemReported = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        _itemReported = getAdapter() != null;
    }

    /**************************************************************************************************************/
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // if the HSpinner draws not focusable variant of a widget, set it to focusable when it's clicked
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
        super.onClick(dialog,which);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener selectedListener) {
        super.setOnItemSelectedListener(selectedListener);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        return super.onSaveInstanceState();
    }
}
