package com.zenlano.interfaces.events;

import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IListEventListener;
import com.zenlano.interfaces.OrientationType;

/**
 * Presenters should implement this interface to handle events that come from an IBaseView.
 * 
 */
public interface IEventListener extends IButtonEventListener, IRadioButtonEventListener, IListEventListener
{
    /**
     * Initialization event. This is different from
     * {@link com.zenlano.interfaces.IPresenterViewRestorable#onViewShowingInit(int)} as it only gets called once when an {@link IBaseView} is
     * created; onViewShowingInit may be called multiple times.
     * 
     * @param view The IBaseView associated with this event.
     * @param type The {@link OrientationType} if done for an {@link IBaseView} that can be oriented differently.
     */
    void onCreatedFromView(IBaseView view, OrientationType type);
    
    /**
     * Called when the text in an edit control has changed.
     * 
     * @param id The ID of the edit control whose text has changed.
     * @param str The text.
     * @return true if the event was handled and should not be used further.
     */
    boolean onTextEditChanged(int id, String str);
    
    /**
     * Called when the check state of a checkbox has changed
     * @param id The ID of the checkbox whose check-state has changed
     *  
     * @param isChecked
     *            The new check state. True if it is now checked and false if it is unchecked.
     * @return true if the event was handled and should not be used further.
     */
    boolean onCheckedChanged(int id, boolean isChecked);
    
    /**
     * Called when a spinner's selection changes.
     * @param id The ID of the spinner whose selection has changed.
     * @param position The position of the selected item in the list.
     * @param text The text (toString) value of the selected item.
     * @param tag The tag of the selected item.
     */
    void onDropDownItemSelected(int id, int position, String text, long tag);
    
    /**
     * Called when a list item is selected
     * @param id The ID of the list whose item has been selected.
     * @param position The position of the selected item
     * @param tag The tag of the selected item.
     * @return true if the event was handled and should not be used further.
     */
    boolean onListViewSelection(int id, int position, long tag);
    
    /**
     * Called when a value has occurred for a table row
     * @param id The ID of the table row that was acted on
     * @param position is the value of the position of the row
     * @param tag is the tag of the row
     */
    boolean onTableRowPressed(int id, int position, Object tag);
    
    /**
     * Called when a tab value has changed
     * @param viewid The ID of the view group for all associated tabs in the group
     * @param tabPosition The position of the selected tab
     */
    void onTabChanged(int viewid, int tabPosition);
    
    /**
     * The Android Options Menu has had an item selected
     * @param itemid
     */
    boolean onOptionsItemSelected(int itemid);
    
    /**
     * actionType is passed as text rather than as a numeric action code.
     */
    void onIMEAction(int id, String actionType);
    
    /**
     * fromUser separates user drags from progress that was set in code.
     */
    void onSeekBarProgressChanged(int id, int progress, boolean fromUser);
    
    void onSeekBarStartTrackingTouch(int id);
    
    void onSeekBarStopTrackingTouch(int id);
  
}
