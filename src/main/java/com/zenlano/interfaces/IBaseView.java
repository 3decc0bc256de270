/*
 * Declares everything a presenter can ask of its screen: starting other views with a presenter and
 * optional animations, showing menus, dialogs, pickers and progress, and reading or setting widget
 * state by int view id. Calls that yield a choice, such as showContextMenu, pickDate or
 * selectFromSingleChoiceList, return it directly rather than through a callback. The nested enums
 * fix the text styles, visibility flags, icon kinds and picker modes that these calls use.
 */
package com.zenlano.interfaces;

import android.content.DialogInterface;
import android.view.View;

import com.zenlano.interfaces.structs.MutuallyExclusivePickerItem;
import com.zenlano.interfaces.structs.PickerItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public interface IBaseView
{
	/**
	 * The value -1 marks that no override is given for the int enter and exit animation arguments.
	 */
	public static final int NO_ANIMATION_OVERRIDE = -1;
	
	public enum TextStyle
	{
		NORMAL,
		BOLD,
		ITALIC,
		BOLDITALIC
	}
	public enum FalconResponseType {
		UNDEFINED,
		FORCEPASSWORDCHANGE,
	}
	
	void startView(IViewType viewType, IBasePresenter presenter);
	/**
	 * The enter and exit arguments are int animation values, and closeWithAnimation takes the same
	 * pair.
	 */
	void startViewWithAnimation(IViewType viewType, IBasePresenter presenter, int enter, int exit);
	
	<U> U showContextMenu(String title, U[] items);
	<U> U showContextMenu(String title, List<U> items);
	<U, V> U showContextMenu(String title, List<V> items, List<U> list);
	int showContextMenu(String title, String[] items); // Returns the index of the selected item
	
	void close();
	void closeWithAnimation(int enter, int exit);	
	
	void showNotification(CharSequence message);
	void showNotification(Object notification);
	
	/**
	 * refreshList has a group-only form and a group-and-child form for grouped lists.
	 */
	void refreshList(int listId, int groupPosition);
	void refreshList(int listId, int groupPosition, int childPosition);

	void openUrlInBrowser(String url);
	void sendEmail(final String recipient, final String subject, final String attachmentPath);

	void setProgressPercent(int progressViewParam, int progress);
	void setTitle(String value);

	void setText(int viewParam, String text);
	void setTextHtml(int viewParam, String html); 
	/**
	 * This overload takes the style as an int rather than as the TextStyle enum.
	 */
	void setText(int viewParam, String text, int textStyle);
	
	void setTextColor(int viewId, int color);
	void setBackgroundColor(int viewParam, int color);
	void setBackgroundImage(int viewParam, int id);
	
	void setDropDownListItems(int dropdownID, String[] items);
	/**
	 * currentSelection is the index selected initially, and required decides whether a first
	 * prompt item (hintText, if given) is added.
	 */
	void setDropDownListItems(int viewParam, List<String> items, int currentSelection, boolean required, String hintText);
	/**
	 * This overload drops the hintText argument of the five-argument form above.
	 */
	void setDropDownListItems(int viewParam, List<String> items, int currentSelection, boolean required);
	void setDropDownListSetSelection(int dropdownID, int selection);
	/**
	 * The fireData flag is the only difference from the two-argument form.
	 */
	void setDropDownListSetSelection(int id, int selection, boolean fireData);
	
	String getDropDownListSelectedText(int value);

	void setHintOnEmptyText(int viewParam, String text);
	void setEnabled(int viewParam, boolean value);
	boolean getEnabled(int viewParam);
	
	void setVisible(int viewID, VisibilityType visiblity);

	String getEditText(int viewID);

	void setCheckButton(int viewParam, boolean isClicked);
	boolean isChecked(int buttonID);

	void setImage(int viewParam, int resourceID);
	void setCurrentTab(int parentID, int childParentID);

	/**
	 * Adds a rowLayout row to tableLayout, tied to a view type and presenter; rowNumber is the
	 * optional insert position and the overload appends.
	 */
	void addTableRow(int tableLayout, int rowLayout, boolean clickable, Object payload, IViewType viewType, IBasePresenter presenter, Integer rowNumber);
	void addTableRow(int tableLayout, int rowLayout, boolean clickable, Object payload, IViewType viewType, IBasePresenter presenter);
	void removeTableRows(int id);	
	/**
	 * This overload also passes the view that asked for the removal.
	 */
	public void removeTableRows(int id, IBaseView source);
	void setTableRowText(int id, int rowIndex, int viewID, String message);
    void setTableRowImage(int id, int rowIndex, int viewID, int image);
	void collapseTableRowColumn(int id, int columnIndex, boolean isCollapsed);
	
	void setupMenuItem(int menuGroupId, int itemId, int order, CharSequence title, int icon);
	
	void startWorkInProgress(String message);
	void startWorkInProgress(String title, String message);
	void startWorkInProgress(String title, String msg, DialogInterface.OnCancelListener cancelTask);
	void finishWorkInProgress();
	
	void setMaxDecimalPlaces(int viewID, int maxDecimalPlaces); 
	void setMaxLength(int viewID, int maxLength);

	void changeMenuItemText(int menuID, CharSequence message);
	void setupSubMenuItem(int menuId, int menuGroupId, int itemId, int order, CharSequence itemText);
	void setupSubMenuItem(int menuId, int menuGroupId, int itemId, int order, CharSequence itemText, boolean enabled);
	void setupMenuItem(int menuGroupId, int itemId, int order, CharSequence title, int icon, boolean enabled);
	
	void startProgressDialog(String title, String message);
	void updateProgressDialog(final int progress);

	void startAdapter(int listViewID);
	void stopAdapter(int listViewID);

	void startAnimation(int listViewId, int resourceId);

	boolean isProcessing();
	boolean isViewBusy(); 
	
	void setOrientation(OrientationType landscape);
	
	void setSeekBarPosition(int id, int position);	
	int getSeekBarPosition(int id);
	
	void setSelection(int id, int start, int len);

	/**
	 * The date pickers take the current value plus min and max bounds and return an HDateTime.
	 * Only some overloads take allowClear.
	 */
	HDateTime pickDate(HDateTime time, HDateTime min, HDateTime max);
	HDateTime pickDate(HDateTime time, HDateTime min, HDateTime max, boolean allowClear);
    HDateTime pickDateTime(HDateTime time, HDateTime min, HDateTime max, boolean allowClear);
	HDateTime pickTime(HDateTime date, HDateTime min, HDateTime max);
	
	public enum DateTimePickerMode
	{
		DATE,
		TIME,
		DATETIME,
	}
	
	FileOutputStream createReadableOutputStream(String filename) throws FileNotFoundException;
	
	File getFilesDir();

	IBasePresenter getPresenter();

	void forceUIUpdate();

	public enum VisibilityType
	{
		/**
		 * Each constant stores the matching android.view.View constant, so getFlag gives 0 for
		 * VISIBLE, 4 for INVISIBLE and 8 for GONE, ready to pass to View.setVisibility.
		 */
		VISIBLE(View.VISIBLE),
		INVISIBLE(View.INVISIBLE),
		GONE(View.GONE);
		
		private final int _flag;
		
		VisibilityType(int value) 
		{
			_flag = value;
		}
		
		public int getFlag()
		{
			return _flag;
		}		
	}
	
	/**
	 * The overloads grow from a message alone, to a message with an IconType, to a title, message
	 * and IconType. The generic forms below also take an array of U and return one U.
	 */
	void showMessageBox(String message);
	void showMessageBox(String message, IconType icon);
	void showMessageBox(String title, String message, IconType icon);
 	 
 	public enum IconType
 	{
 		NONE,
 		ERROR,
 		WARNING,
 		INFO,
 		QUESTION,
 		INFORMATION
 	}
 	
 	<U> U showMessageBox(String title, String message, U[] data, IconType icon);	
 	<U> U showMessageBox(String title, U[] data, IconType icon);
 	
 	/**
 	 * Both multi-select pickers return a list of the same element type they were given. Only the
 	 * PickerItem form has the showNone flag.
 	 */
 	public List<PickerItem> selectFromMultipleList(String title, String buttonName, List<PickerItem> items, boolean showNone);
 	public List<MutuallyExclusivePickerItem> selectFromMutuallyExclusiveMultipleList(String title, String buttonName, List<MutuallyExclusivePickerItem> items);
 	/**
 	 * Returns the index of the chosen item in items; defaultSelected presets the highlighted
 	 * index.
 	 */
 	public int selectFromSingleChoiceList(String title, CharSequence[] items,  int defaultSelected);
 	/**
 	 * This is the same as the overload above, with an extra icon int.
 	 */
 	public int selectFromSingleChoiceList(String title, CharSequence[] items,  int defaultSelected, int icon);
 	
 	/**
 	 * The three tab calls share one argument list: container id, fragment layout, tab index and
 	 * title.
 	 */
 	public void showTab(int id, int fragmentLayout, int index, String title);
 	public void hideTab(int id, int fragmentLayout, int index, String title);
 	public void addTab(int id, int fragmentLayout, int index, String title);
 	
 	void setCursorAtEnd(int viewId);
 	void setCursorAtPosition(int viewId, int cursorPosition);
	
	public void setMapListener(IMapAPI mapActivity); 	
	public void launchAndroidDisplaySettingsMenu();

	public ViewState getViewState(); 
	
	public void expandListViewGroup(int id, int groupPosition);
	public void collapseListViewGroup(int id, int groupPosition);
	public void collapseListViewAllGroups(int id);	
	
	/**
	 * goToListPosition has a group-only form and a group-and-child form, like refreshList.
	 */
	public void goToListPosition(int id, int groupPosition, int childPosition);
	public void goToListPosition(int id, int groupPosition);	
	
	public void clearGroupRadioButton(int groupID);
	public void checkGroupRadioButton(int groupID, int radioID);	

	/**
	 * defaultPick and hint set the combo box's initial pick and hint text alongside its suggestion
	 * list.
	 */
	public void setComboBoxSuggestions(int id, List<String> listOfValues, int defaultPick, String hint);
	public void setComboBoxTextInputAllowed(int id, boolean enabled);
	
	public void setEnableMenuItem(int menuItemID, boolean enabled);	

	public void stretchTableRowColumns(int id, boolean stretch);
	
	public void setError(int id, String text);
	public void setDateTime(int id, HDateTime dateTime);	
	
	public void hideSIP();	
	
	public void setSeekBarMax(int id, int startingMax);	
	
	public void updateScreenDensity();
	
	/**
	 * The multi-select mode is chosen by an IMultiSelectTypes value and tied to an int id.
	 */
	public void startMultiSelect(int multiSelectID, IMultiSelectTypes type);
}
