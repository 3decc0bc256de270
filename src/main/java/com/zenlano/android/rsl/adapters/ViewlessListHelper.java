/*
 * Applies one declarative row attribute at a time to a view inside a list row. It resolves the
 * view to change from the attribute's presenter ID, then performs the named action. A missing
 * target, a null value, or an action the target's type cannot take ends in a RuntimeException
 * rather than being skipped. Resource and image IDs are translated through the owning BaseView
 * before use.
 */
package com.zenlano.android.rsl.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IListHolder;

public class ViewlessListHelper {

    BaseView _view;

    protected ViewlessListHelper(BaseView view) {
        _view = view;
    }

    public void setRowAttribute(final ViewGroup parent, final View row, final IListHolder.RowAttribute a) {
        // get the proper view
        View target =  null ;
        // A non-negative ID is translated to a resource ID and looked up under the row. -1 targets
        // the row itself, and any other negative value leaves the target null.
        final int presenterID = a.PresenterID ;

        if (presenterID >= 0) {

            target = row.findViewById(_view.getResourceID(presenterID));

        }
        else if (presenterID == -1) {
            // just plain old row, not a child..
            target = row;
        }

        // A missing target is logged and then always thrown, so one bad attribute stops rendering
        // of the row.
        if (target == null) {
            // TODO:  handle error coming in
            if (row != null) {
                Logger.error("ViewlessListHelper", "Row Presenter ID: " + row.getId() + ", Type: " + row.toString());
            }else {
                Logger.error("ViewlessListHelper", "Row is null");
            }
            throw new RuntimeException("View not found: " + presenterID );
        }

        final IListHolder.AttributeType action = a.Action;
        // Each case casts the value to a fixed type, so a value of the wrong type throws
        // ClassCastException.
        if (a.Obj == null) 
            throw new RuntimeException("Attribute cannot be null: " + action.toString() );

        int i = 0;
        String s = null;
        
        switch (action) {
        case SET_TEXT:
            if (target instanceof TextView) {
                s = (String)a.Obj;
                ((TextView)target).setText(s);
            }
            else
                unsupportedType(row, action);
            break;
        case SET_TEXT_HTML:
            if (target instanceof TextView) {
                s = (String)a.Obj;
                Spanned htmlTextSpan = Html.fromHtml(s);
                ((TextView)target).setText(htmlTextSpan);
            }
            else
                unsupportedType(row, action);
            break;
        case SET_VISIBILITY:
            target.setVisibility(((IBaseView.VisibilityType)a.Obj).getFlag());
            break;
        case SET_IMAGE:
            i = _view.getImageResourceID((Integer)a.Obj);
            // An unknown image ID comes back as -1 and is mapped to 0, which clears the image or
            // background instead of naming a nonexistent resource.
            if (i == -1)
                i = 0;
            if (target instanceof ImageView)
                ((ImageView)target).setImageResource(i);
            else
                target.setBackgroundResource(i);
            break;
        case SET_BUTTON_IMAGE:
            if (target instanceof Button)
                setButtonImage((Button)target, (Integer)a.Obj);
            else
                unsupportedType(row, action);
            break;            
        case SET_BACKGROUND_COLOR:
            // The value is a packed ARGB colour int.
            i = ((Integer)a.Obj).intValue();
            target.setBackgroundColor(i);
            break;
        case SET_FOREGROUND_COLOR:
            if (target instanceof TextView) {
                i = ((Integer)a.Obj).intValue();
                ((TextView)target).setTextColor(i);
            }
            else
                unsupportedType(row, action);
            break;
        case SET_TEXT_STYLE:
            if (target instanceof TextView) {
                TextView localView = (TextView)target;
                switch ((IBaseView.TextStyle)a.Obj)
                {
                case BOLD:
                    localView.setTypeface(null, android.graphics.Typeface.BOLD);
                    break;
                case BOLDITALIC:
                    localView.setTypeface(null, android.graphics.Typeface.BOLD_ITALIC);
                    break;
                case ITALIC:
                    localView.setTypeface(null, android.graphics.Typeface.ITALIC);
                    break;
                case NORMAL:
                    localView.setTypeface(null, android.graphics.Typeface.NORMAL);
                    break;
                default:
                    break;
                }
            }
            else
                unsupportedType(row, action);

            break;
        case SET_TEXT_SIZE:
            if (target instanceof TextView) {
                TextView tv = (TextView)target;
                // The size is in scaled pixels, so it follows the user's font-size setting.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Float)a.Obj);
            }
            else
                unsupportedType(row, action);
            break;
        case SET_TEXT_SHADOW:
            if (target instanceof TextView) {
                TextView tv = (TextView)target;
                // One float serves as the blur radius and as both the x and y offsets.
                tv.setShadowLayer((Float)a.Obj, (Float)a.Obj, (Float)a.Obj, Color.BLACK);
            }
            else
                unsupportedType(row, action);
            break;
        case SET_IS_CLICKABLE:
            // Focusable children in a ListView row stop the row itself from receiving item clicks,
            // so focus is cleared on the target.
            target.setFocusable(false);
            target.setFocusableInTouchMode(false);
            
            if (parent != null) {
                if (parent instanceof ListView) {
                    ListView lv = (ListView)parent;
                    // The target's tag points back at its row, and the row carries the list's
                    // logical ID under TAG_LISTVIEW_ID, so a listener can tell which row and list
                    // were clicked.
                    target.setTag(row);

                    int listviewid = _view.getIdFromResourceID(lv.getId());
                    row.setTag(HBaseAdapter.TAG_LISTVIEW_ID, listviewid);
                    // forward clicks to the list's item click listener when it can take them
                    AdapterView.OnItemClickListener li = lv.getOnItemClickListener();
                    View.OnClickListener linterface = null;
                    // The item listener is reused only if it also implements View.OnClickListener;
                    // otherwise the target's click listener is set to null.
                    if (li instanceof View.OnClickListener) {
                        linterface = (View.OnClickListener)li;
                    }
                    target.setOnClickListener(linterface);
                }
            }

            break;
        default:
            unsupportedType(row, action);
        }
    }
    
    private void unsupportedType(View view, IListHolder.AttributeType action) {
        // The message names the row, not the resolved target view.
        throw new RuntimeException("Unsupported view type: " + view.toString() + " for row attribute " + action.toString());
    }

    private void setButtonImage(Button button, Integer imageID)    {
        int oid = _view.getImageResourceID(imageID);
        // setCompoundDrawables does not size drawables, so both drawables get bounds from the
        // icon's intrinsic size.
        Drawable v = _view.getResources().getDrawable(oid);
        int bw = v.getIntrinsicWidth();
        int bh = v.getIntrinsicHeight();
        v.setBounds(0,0, bw, bh);

        // A fully transparent drawable the size of the icon fills the right side, matching the
        // space the icon takes on the left.
        Drawable trans = _view.getResources().getDrawable(android.R.color.black);
        trans.setAlpha(0);
        trans.setBounds(0,0, bw, bh);

        button.setCompoundDrawables(v, null,trans, null);
    }
}
