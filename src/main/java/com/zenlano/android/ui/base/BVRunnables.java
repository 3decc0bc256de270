/*
 * Holds the UI-side work units for a BaseView, each a Runnable or a presenter or result runnable
 * that captures its arguments in the constructor and acts later in run() or runThis(). Most of
 * them resolve a presenter control id to an Android view through getControl and quietly do nothing
 * when that control is not found. The result-returning ones read the view's state and hand it back
 * with setResult. The HPresenterRunnable subclasses call back into the presenter instead.
 * BaseView.ThreadLock is the shared state: progress dialogs, message boxes, pickers and context
 * menus are stored there as the payload, so that later runnables can update or dismiss them, and a
 * context menu writes the user's choice there before it calls notifyBusiness.
 */
package com.zenlano.android.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.zenlano.android.ui.controls.HAlertDialog;
import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.android.ui.controls.HBaseExpandableListAdapter;
import com.zenlano.android.ui.controls.HButtonDate;
import com.zenlano.android.ui.controls.HButtonDateTime;
import com.zenlano.android.ui.controls.HButtonTime;
import com.zenlano.android.ui.controls.HCHBMsgBox;
import com.zenlano.android.ui.controls.HCheckBox;
import com.zenlano.android.ui.controls.HComboBox;
import com.zenlano.android.ui.controls.HDateTimePicker;
import com.zenlano.android.ui.controls.HEditText;
import com.zenlano.android.ui.controls.HProgressDialog;
import com.zenlano.android.ui.controls.HRadioButton;
import com.zenlano.android.ui.controls.HSpinner;
import com.zenlano.android.ui.controls.HTextView;
import com.zenlano.android.ui.controls.R;
import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.core.HPresenterRunnable;
import com.zenlano.core.HSynchronousDialogRunnable;
import com.zenlano.core.HSynchronousUIRunnableWithResult;
import com.zenlano.core.Logger;
import com.zenlano.core.Utilities;
import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IBaseView;
import com.zenlano.interfaces.IViewType;
import com.zenlano.interfaces.OrientationType;
import com.zenlano.interfaces.events.IWoundMapTouchEvent;
import com.zenlano.interfaces.exceptions.HControlCastException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base runnables used in derived views
 */
public class BVRunnables {
	/**
	 * Tag for the warnings logged by RemoveTableRow and SetGroupRadioButtonRunnable; the other
	 * runnables pass their own literal tags.
	 */
	private static final String LOG_TAG = "BVRunnables";
	
	/**
	 * Never instantiated; the class only groups the static expand helper and the nested runnables.
	 */
	private BVRunnables() {}

	/**
	 * Expand the given view with an animation
	 */
	public static void expand(final View v) {
	    // Measures with the parent's current width as EXACTLY and an UNSPECIFIED height, so the
	    // measured height is the full height the content needs at that width. The parent must
	    // already be laid out, or its width reads as 0.
	    v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targetHeight = v.getMeasuredHeight();

	    // The height is set to 0 before the view becomes visible, so the first frame shows nothing
	    // and the view grows from zero instead of flashing at full size.
	    v.getLayoutParams().height = 0;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // Scales the target height by the animation fraction, e.g. 300px at 0.5 gives
	            // 150px. On the last frame (exactly 1) the height switches to WRAP_CONTENT, so
	            // later content changes can still resize the view instead of it staying pinned at
	            // the measured pixel height.
	            v.getLayoutParams().height = interpolatedTime == 1
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(targetHeight * interpolatedTime);
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // Expansion speed of 1dp/ms
	    a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
	    // With the duration set above, a 300px target on a density-2.0 screen is 150dp and so runs
	    // for 150 ms.
	    v.startAnimation(a);
	}
	
	// *************************************** View Base support **********************************************************	
	public static class setBackgroundImage implements Runnable {
		private final BaseView _bv;
		private final int _id;
		private final int _imagePresenterID;
		
		/**
		 * id is the presenter control id of the target view; imagePresenterID is a presenter image
		 * id that getImageResourceID turns into a drawable resource id.
		 */
		public setBackgroundImage(BaseView view, int id, int imagePresenterID) {
			_bv = view;
			_id = id;
			_imagePresenterID = imagePresenterID;
		}
		@Override
		public void run() {
			// The image id is resolved before the control lookup. When the control is missing the
			// resolved id is simply dropped.
			int imageID = _bv.getImageResourceID(_imagePresenterID);
			View v = _bv.getControl(_id, View.class);
			if (v != null)
				v.setBackgroundResource(imageID);
		}
	}
	/**
	 * Sets a view's background to a plain color, treating colors with no alpha byte as opaque.
	 */
	public static class setBackgroundColor implements Runnable {
		private final BaseView _bv;
		private final int _id;
		private final int _color;
		/**
		 * Mask for the top (alpha) byte of an ARGB int.
		 */
		private static final int ALPHA = 0xff000000;
		
		public setBackgroundColor(BaseView view, int id, int color) {
			_bv = view;
			_id = id;
			_color = color;
		}
		@Override
		public void run() {
			int color = _color;
			// A color whose alpha byte is 0 gets full alpha, so RGB-only input like 0x00FF0000
			// becomes opaque 0xFFFF0000. Colors with any nonzero alpha are passed through
			// unchanged, which means a fully transparent color cannot be set through this
			// runnable.
			if (0 == (color & ALPHA))
				color |= ALPHA;
			View v = _bv.getControl(_id, View.class);
			if (v != null)
				v.setBackgroundColor(color);
		}
	}
	public static class startAnimation implements Runnable {
		private final BaseView _bv;
		private final int _presenterID;
		private final int _animationID;
		/**
		 * presenterID picks the target view; animationID is a presenter animation id that
		 * getAnimationResourceID maps to an animation resource.
		 */
		public startAnimation(BaseView view, int presenterID, int animationID) {
			_bv = view;
			_presenterID = presenterID;
			_animationID = animationID;
		}
		@Override
		public void run()
		{
			View view = _bv.getControl(_presenterID, View.class);
			if (view == null)
				return;
			
			final int resid = _bv.getAnimationResourceID(_animationID);			
			// 0 is never a valid Android resource id, so it is treated as "no animation mapped"
			// and nothing is started.
			if (resid == 0)
				return;
			
			// The animation is loaded from the view's context each time the runnable runs; nothing
			// is cached between runs.
			final Animation anim = AnimationUtils.loadAnimation(_bv.getContext(), resid);
			if (anim != null)
				view.startAnimation(anim);			
		}
	}
	
	/**
	 * Passes a set of touched zone numbers to the presenter through the IWoundMapTouchEvent
	 * callback.
	 */
	public static class NotifyTouchedZones extends HPresenterRunnable {
		private final List<Integer> _zonesCopy;
		public NotifyTouchedZones(BaseView view, List<Integer> touchedZones) {
			super(view);
			// The caller's list is copied here, so changes the caller makes after posting do not
			// alter what the presenter later receives.
			_zonesCopy = new ArrayList<Integer>(touchedZones);
		}

		/**
		 * The presenter must implement IWoundMapTouchEvent; otherwise the cast throws
		 * ClassCastException when this runs.
		 */
		@Override
		public void runThis() {
			((IWoundMapTouchEvent)_presenter).notifyTouchedZones(_zonesCopy);
		}
	}
	
	/**
	 * Does not move the selection inside the list widget. It only records the requested positions
	 * in the view's _savedGroupPosition and _savedChildPosition fields, for other code of BaseView
	 * to apply.
	 */
	public static class SetListSelection implements Runnable {
		private final BaseView _view;
		private final int _listviewid;
		private final int _position;
		private final int _childPosition;
		
		public SetListSelection(BaseView view, int listviewID, int position) {
			_view = view;
			_listviewid = listviewID;
			_position = position;
			// -1 marks that no child position was given.
			_childPosition = -1;
		}
		public SetListSelection(BaseView view, int listviewID, int position, int childPosition) {
			_view = view;
			_listviewid = listviewID;
			_position = position;
			_childPosition = childPosition;
		}

		@Override
		public void run()
		{
			final View v = _view.getControl(_listviewid, View.class);
			if (v == null)
				return;
			
			// ExpandableListView extends ListView, so it has to be tested first; otherwise
			// expandable lists would take the plain ListView branch.
			if (v instanceof ExpandableListView)
			{
				if (_childPosition != -1)
				{
					_view._savedGroupPosition = _position;
					_view._savedChildPosition = _childPosition;
				}
				else
				{
					// With no child position given, the child position is stored as 0, e.g.
					// SetListSelection(view, id, 3) on an expandable list saves group 3, child 0.
					_view._savedGroupPosition = _position;
					_view._savedChildPosition = 0;
				}
			}
			else if (v instanceof ListView)
			{
				// For a plain ListView only the group position is saved; the saved child position
				// keeps whatever value it had. Any other view type changes neither field.
				_view._savedGroupPosition = _position;
			}
		}
		
	}
	
	/**
	 * Hides the soft keyboard using the window token of the view that currently has focus.
	 */
	public static class HideSIPRunnable implements Runnable {
		private final BaseView _view;
		
		public HideSIPRunnable(BaseView view) {
			_view = view;
		}
		
		@Override
		public void run()
		{
			// Hide the SIP...
		    InputMethodManager inputMgr = (InputMethodManager) _view.getSystemService(
		        Context.INPUT_METHOD_SERVICE);

		    View currentFocus = _view.getCurrentFocus();		    
		    // With no focused view there is no window token to pass, so the keyboard is left as it
		    // is.
		    if (currentFocus != null)
		    	inputMgr.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}
	
	/**
	 * Shows a date/time picker as a dialog runnable, with the picker stored as the ThreadLock
	 * payload.
	 */
	public static class DateTimePickerRunnable extends HSynchronousDialogRunnable {
		private final HDateTimePicker _datetimepicker;
		
		public DateTimePickerRunnable(HDateTimePicker dateTimePicker ) {
			_datetimepicker = dateTimePicker;
		}

		@Override
		public void runThis() {
			// Show the dialog
			BaseView.ThreadLock.setPayload(_datetimepicker);
			_datetimepicker.show();
		}
	}
	
	/******************************************* Misc Support ***********************************************************/
	/********************************************************************************************************************/
	
	public static class MultiSelectFinishedRunnable implements Runnable {

		private final int _button;
		private final Map<Integer, Object> _map;
		private final BaseView _bv;
		/**
		 * Package-visible and captured at construction time; it stays null when the view passed in
		 * is null.
		 */
		IBasePresenter _presenter;
		private final int _listViewId;

		public MultiSelectFinishedRunnable(int listViewId, BaseView view, int buttonPressed,
				Map<Integer, Object> selectedItems) {
			super();
			_bv = view;
			if (view != null)
				_presenter = view._presenter;
			_button = buttonPressed;
			_map = selectedItems;
			_listViewId = listViewId;
		}

		@Override
		public void run() {
			
			// The presenter callback is not made on the current thread. It is wrapped in an
			// HPresenterRunnable and handed to ThreadLock.postToBusiness, with the list id, the
			// pressed button and the selected-items map passed through unchanged.
			BaseView.ThreadLock.postToBusiness(new HPresenterRunnable(_bv, _presenter) {
				@Override
				public void runThis() {
					_presenter.onMultiSelectFinished(_listViewId, _button, _map);
				}
			});							
		}
	}	
	
	/**
	 * Moves the bar of the progress dialog currently held as the ThreadLock payload.
	 */
	public static class UpdateProgressDialogRunnable implements Runnable
	{
		private final int _progress;
		
		public UpdateProgressDialogRunnable(int progress) {
			_progress = progress;
		}
		
		@Override
		public void run() {
			// Does nothing when the payload is missing, is some other kind of object, or has no
			// underlying ProgressDialog. The payload itself is read but not removed.
			final Object payload = BaseView.ThreadLock.getPayload();
			if (payload == null)
				return;
			if (payload instanceof HProgressDialog) {
				final ProgressDialog progress = ((HProgressDialog) payload).getDialog();
				if (progress == null)
					return;
				
				progress.setProgress(_progress);				
			}
		}		
	}
	
	/**
	 * Opens a determinate (horizontal) progress dialog with no cancel action and makes it the
	 * ThreadLock payload, so that UpdateProgressDialogRunnable and FinishWorkInProgressRunnable
	 * can find it.
	 */
	public static class StartProgressDialogRunnable implements Runnable {
		private final BaseView _bv;
		private final String _title;
		private final String _message;
		
		public StartProgressDialogRunnable(BaseView view, String title, String message) {
			_bv = view;
			_title = title;
			_message = message;
		}

		@Override
		public void run() {					
			// Unlike StartWorkInProgressRunnable, this does not dismiss a progress dialog already
			// held in the payload; setPayload is simply called with the new one.
			HProgressDialog progress = new HProgressDialog(_title, _message, ProgressDialog.STYLE_HORIZONTAL);
			progress.setCancelAction(null);
			BaseView.ThreadLock.setPayload(progress);									
			progress.show(_bv);										
		}
	}
	
	/**
	 * Close the progress dialog for the payload in the threadlock
	 */
	public static class FinishWorkInProgressRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Only an HProgressDialog payload is closed; a message box or any other payload is
			// left in place.
			final Object payload = BaseView.ThreadLock.getPayload();
			if (payload == null)
				return;
			if (payload instanceof HProgressDialog)
			{
				// The dialog is removed from the payload before it is dismissed, so later payload
				// reads never find a dialog that is already closed.
				BaseView.ThreadLock.getAndRemovePayload();
				((HProgressDialog) payload).dismiss();
			}			
		}	
	}
	
	/**
	 * Opens an indeterminate (spinner) progress dialog, optionally cancelable, after closing any
	 * progress dialog already held in the payload.
	 */
	public static class StartWorkInProgressRunnable implements Runnable {
		private final BaseView _bv;
		private final String _title;
		private final String _message;
		private final DialogInterface.OnCancelListener _cancel;
		
		public StartWorkInProgressRunnable(BaseView view, String title, String message) {
			// The three-argument form passes a null cancel listener.
			this(view, title, message, null);
		}
		public StartWorkInProgressRunnable(BaseView view, String title, String message,
				DialogInterface.OnCancelListener cancel) {
			_bv = view;
			_title = title;
			_message = message;
			_cancel = cancel;
		}
		
		@Override
		public void run() {
			
			// Any earlier progress dialog is taken out of the payload and dismissed first, so
			// starting work twice leaves only the new dialog on screen and in the payload.
			if (BaseView.ThreadLock.getPayload() instanceof HProgressDialog)
			{
				HProgressDialog prevdialog = (HProgressDialog) BaseView.ThreadLock.getAndRemovePayload();
				prevdialog.dismiss();				
			}
			
			HProgressDialog progress = new HProgressDialog(_title, _message, ProgressDialog.STYLE_SPINNER);
			// The listener, or null, is given to the dialog through setCancelAction before it is
			// shown.
			progress.setCancelAction(_cancel);
			BaseView.ThreadLock.setPayload(progress);									
			progress.show(_bv);										
		}
	}
	
	/**
	 * Collapse all items in an expandable list view
	 *
	 */
	public static class CollapseAllListViewRunnable implements Runnable {
		private final BaseView _bv;
		private final int _lvID;
		
		public CollapseAllListViewRunnable(BaseView bv, int listViewID) {
			_bv = bv;
			_lvID = listViewID;
		}

		@Override
		public void run() {
			final ExpandableListView lv = _bv.getControl(_lvID, ExpandableListView.class);
			if (lv == null)
				return;
			
			// The group count comes from the adapter. Groups are collapsed from the last one down
			// to index 0, and an adapter with no groups leaves the loop empty.
			int count = lv.getExpandableListAdapter().getGroupCount();
			for (int i = count - 1; i >= 0; i-- )
				lv.collapseGroup(i);
		}		
	}
	
	/**
	 * Collapse a single row on an expandable list view
	 *
	 */
	public static class CollapseListViewRunnable implements Runnable {
		private final BaseView _bv;
		private final int _lvID;
		private final int _groupPosition;
		
		public CollapseListViewRunnable(BaseView bv, int listViewID, int groupPosition) {
			_bv = bv;
			_lvID = listViewID;
			_groupPosition = groupPosition;
		}

		@Override
		public void run() {
			final ExpandableListView lv = _bv.getControl(_lvID, ExpandableListView.class);
			if (lv == null)
				return;

			// groupPosition is the adapter's group index, passed straight to collapseGroup.
			lv.collapseGroup(_groupPosition);
		}		
	}
	
	/**
	 * Expand a single row on an expandable list view
	 *
	 */
	public static class ExpandListViewRunnable implements Runnable {
		private final BaseView _bv;
		private final int _lvID;
		private final int _groupPosition;
		
		public ExpandListViewRunnable(BaseView bv, int listViewID, int groupPosition) {
			_bv = bv;
			_lvID = listViewID;
			_groupPosition = groupPosition;
		}

		@Override
		public void run() {
			final ExpandableListView lv = _bv.getControl(_lvID, ExpandableListView.class);
			if (lv == null)
				return;

			// groupPosition is the adapter's group index, passed straight to expandGroup.
			lv.expandGroup(_groupPosition);
		}		
	}
	
	/**
	 * Tells a parent presenter that one of its child presenters has finished.
	 */
	public static class ChildFinishedRunnable extends HPresenterRunnable
	{
		private final IBasePresenter _parentPresenter;
		private final IBasePresenter _childPresenter;
		
		public ChildFinishedRunnable(BaseView bv, IBasePresenter childPresenter)
		{
			// The base class is given the presenter from bv.getPresenter(), while the parent to
			// notify is read from the _presenter field at construction time.
			super(bv.getPresenter());
			_parentPresenter = bv._presenter;
			_childPresenter = childPresenter;
		}
		
		@Override
		public void runThis() {
			// A closed parent view is only logged; childFinished is still delivered to the parent
			// presenter.
			if (_parentPresenter.viewIsInvalid())
				Logger.warning("ChildFinishedRunnable", "Child finished received but parent presenter's view is closed");
			_parentPresenter.childFinished(_childPresenter);
		}		
	}
	
	public static class RefreshListRunnable implements Runnable {
		
		private final BaseView _bv;
		private final int _pID;
		private final int _groupPosition;
		private final int _childPosition;
		
		/**
		 * Both positions are set to -1, which means the whole list is refreshed.
		 */
		public RefreshListRunnable(BaseView bv, int p_id) {
			_bv = bv;
			_pID = p_id;
			_groupPosition = -1;
			_childPosition = -1;
		}
		
		public RefreshListRunnable(BaseView bv, int p_id, int groupPosition) {
			_bv = bv;
			_pID = p_id;
			_groupPosition = groupPosition;
			_childPosition = -1;
		}
		
		public RefreshListRunnable(BaseView bv, int p_id, int groupPosition, int childPosition) {
			_bv = bv;
			_pID = p_id;
			_groupPosition = groupPosition;
			_childPosition = childPosition;
		}
		@Override
		public void run() {
			// The adapter is found in the view's _adapterMap under the same presenter control id
			// as the list view. If either the adapter or the list is missing, nothing happens.
			final Object listAdapterObject = _bv._adapterMap.get(_pID);
			final ListView lv = _bv.getControl(_pID, ListView.class);

			if (lv == null)
				return;
			if (listAdapterObject == null)
				return;
			
			// Any BaseAdapter kept in the map is expected to be an HBaseAdapter, because it is
			// cast to one here.
			if (listAdapterObject instanceof BaseAdapter)
			{
				final HBaseAdapter adapter = (HBaseAdapter)listAdapterObject;
				// startAdapter is called before every refresh, whether the whole list or a single
				// row is refreshed.
				adapter.startAdapter();
				// -1 means the whole list is rebuilt through notifyDataSetChanged; any other value
				// refreshes just that row in the ListView.
				if (_groupPosition == -1)
					adapter.notifyDataSetChanged();
				else adapter.refreshRow(lv, _groupPosition);
			}		
			else if (listAdapterObject instanceof BaseExpandableListAdapter)
			{
				final HBaseExpandableListAdapter adapter = (HBaseExpandableListAdapter)listAdapterObject;
				// The expandable list is fetched again through the untyped getControl and cast to
				// ExpandableListView, so that the adapter's row-refresh methods get that type.
				final ExpandableListView explv = (ExpandableListView)_bv.getControl(_pID);				
				
				adapter.startAdapter();
				// The positions choose the scope: a group of -1 refreshes everything, a group with
				// a child of -1 refreshes one group row, and both set refresh one child row. For
				// example RefreshListRunnable(bv, id, 2, 5) refreshes child 5 of group 2.
				if (_groupPosition == -1)
					adapter.notifyDataSetChanged();
				else if (_childPosition == -1)
					adapter.refreshRow(explv, _groupPosition);
				else
				{		
					adapter.refreshRow(explv, _groupPosition, _childPosition);					
				}
			}			
		}
	}
	
	public static class SetTitleRunnable implements Runnable {
		private final BaseView _bv;
		private final String _title;
		
		public SetTitleRunnable(BaseView view, String title) {
			_bv = view;
			_title = title;
		}
		
		@Override
		public void run() {
			// ChildBaseView instances are skipped, so only a top-level view sets the action bar
			// title.
			if (_bv instanceof ChildBaseView)
				return;
			// A view with no support action bar leaves the title unchanged.
			final ActionBar actionBar = _bv.getSupportActionBar();
			if (actionBar != null)
				actionBar.setTitle(_title);
		}		
	}
	
	
	public static class ShowMessageBoxRunnable extends HSynchronousDialogRunnable {

		private final HCHBMsgBox _msgBox;
		private final BaseView _bv;

		public ShowMessageBoxRunnable(BaseView view, HCHBMsgBox msgBox) {
			_msgBox = msgBox;
			_bv = view;
		}

		@Override
		public void runThis() {
			
			// A progress dialog still held in the payload is removed and dismissed first, so it
			// does not stay open behind the message box.
			if (BaseView.ThreadLock.getPayload() instanceof HProgressDialog)
			{
				HProgressDialog prevdialog = (HProgressDialog) BaseView.ThreadLock.getAndRemovePayload();
				prevdialog.dismiss();				
			}
			
			// The message box then becomes the payload, in place of whatever was there before.
			BaseView.ThreadLock.setPayload(_msgBox);
			
			_msgBox.show(_bv);
		}
	}	
	public static class ShowNotificationRunnable implements Runnable
	{
		private static final int MSG_LIMIT = 40;
		private final BaseView _bv;
		private final CharSequence _text;

		public ShowNotificationRunnable(BaseView view, CharSequence text)
		{
			_bv = view;
			// Null text is stored as an empty string, so the toString call used for logging below
			// can never throw on null.
			_text = (text == null ? "" : text);
		}

		@Override
		public void run()
		{
			// Always shown with LENGTH_LONG and the BaseView as the context.
			Toast t = Toast.makeText(_bv, _text, Toast.LENGTH_LONG);
			if (t == null)
			{
				Logger.warning("ShowNotificationRunnable", "Toast cannot be shown: " + _text);
				return;
			}

			t.show();

			// Each toast that is shown is also logged at info level under the "Popup" tag.
			Logger.info("Popup", _text.toString());
		}
	}
	
	
	/******************************************* Seek Support ****************************************************************/
	/********************************************************************************************************************/
    public static class GetSeekBarPosition extends HSynchronousUIRunnableWithResult<Integer> {
    	private final BaseView _bv;
    	private final int _pId;
    	public GetSeekBarPosition(BaseView view, int p_Id) {
    		_bv = view;
    		_pId = p_Id;
    	}
    	
		@Override
		public void runThis() {
            
			// The position is read by getSeekBarPositionActual and handed back through setResult.
			setResult(_bv.getSeekBarPositionActual(_pId));
		}    	
	}

	/******************************************* Dropdown List Support ***********************************************************/
	/********************************************************************************************************************/
	
	public static class GetDropDownSelection extends HSynchronousUIRunnableWithResult<String> {
    	private final BaseView _bv;
    	private final int _pId;
    	public GetDropDownSelection(BaseView view, int p_Id) {
    		_bv = view;
    		_pId = p_Id;
    	}
    	
		@Override
		public void runThis() {
			// The selected text comes from getDropDownListSelectedTextActual and is handed back
			// through setResult.
			setResult(_bv.getDropDownListSelectedTextActual(_pId));			
		}    	
	}
	
	public static class SetDropDownListSelectionRunnable implements Runnable
	{
		private final BaseView _bv;
		private final int _fId;
		private final int _position;
		
		public SetDropDownListSelectionRunnable(BaseView bv, int id, int selectedPosition) {
			_bv = bv;
			_fId = id;
			_position = selectedPosition;
			// The selection is written to the view's _spinnerHolder right here in the constructor,
			// before the runnable runs. The holder therefore already holds the new position even
			// if the spinner is never found. This requires _spinnerHolder to be non-null, and
			// OnCloseUIRunnable sets it to null.
			_bv._spinnerHolder.addSpinnerSelection(id, _position);
		}
		
		@Override
		public void run()
		{
			Spinner spinner = _bv.getControl(_fId, Spinner.class);
			if (spinner == null)
				return;
			
			// An HSpinner uses its own setSelectionAndIgnore. Any other Spinner gets the standard
			// setSelection, which can report the change to its item-selected listener.
			if(spinner instanceof HSpinner)
			{
				((HSpinner)spinner).setSelectionAndIgnore(_position);
			}
			else
			{
				spinner.setSelection(_position);
			}
		}		
	}
	
	public static class SetSeekMaxRunnable implements Runnable {
		private final BaseView _bv;
		private final int _pId;
		private final int _max;
		public SetSeekMaxRunnable(BaseView view, int p_id, int max) {
			_bv = view;
			_pId = p_id;
			_max = max;
		}
		@Override
		public void run() {
			SeekBar sb = _bv.getControl(_pId, SeekBar.class);
			if (sb == null)
				return;
			// A missing SeekBar is skipped; otherwise the new maximum is applied as given.
			sb.setMax(_max);
		}
	}
	public static class SetSeekPositionRunnable implements Runnable {
		private final BaseView _bv;
		private final int _pId;
		private final int _position;
		
		public SetSeekPositionRunnable(BaseView view, int p_id, int position) {
			_bv = view;
			_pId = p_id;
			_position = position;
		}
		
		@Override
		public void run() {					
			SeekBar sb = _bv.getControl(_pId, SeekBar.class);
			if (sb == null)
				return;
			
			// The position goes to setProgress unchanged, so it is read against the SeekBar's
			// current maximum.
			sb.setProgress(_position);			
		}
	}
	public static class SetProgressRunnable implements Runnable {
		private final BaseView _bv;
		private final int _pId;
		private final int _progress;
		
		public SetProgressRunnable(BaseView view, int p_id, int progress) {
			_bv = view;
			_pId = p_id;
			_progress = progress;
		}
		
		@Override
		public void run() {					
			ProgressBar pb = _bv.getControl(_pId, ProgressBar.class);
			if (pb == null)
				return;
			// The maximum is forced to 100 on every run, so _progress acts as a percentage, e.g.
			// 45 fills 45% of the bar. ProgressBar clamps values outside 0..100.
			pb.setMax(100);
			pb.setProgress(_progress);			
		}
	}

	/***************************************************************************************************************/
	
    /******************************************* Base Support ***********************************************************/
    /********************************************************************************************************************/
    public static class GetEnabledRunnable extends HSynchronousUIRunnableWithResult<Boolean> {
    	private final int _pId;
    	private final BaseView _bv;
    	public GetEnabledRunnable(BaseView bv, int pID) {
    		_pId = pID;
    		_bv = bv;
    	}
		@Override
		public void runThis() {
			// The enabled state is read by getEnabledActual and handed back through setResult.
			setResult(_bv.getEnabledActual(_pId));
		}
    }
    public static class SetErrorRunnable implements Runnable {
    	private final int _pId;
    	private final BaseView _bv;
    	private final String _error;
    	public SetErrorRunnable(BaseView bv, int pID, String error) {
    		_pId = pID;
    		_bv = bv;
    		_error = error;
    	}
		@Override
		public void run() {
			View v = _bv.getControl(_pId, View.class);
			if (v == null)
				return;
			// Only EditText controls show errors. A null or empty error string does nothing, so it
			// does not clear an error already shown, and other view types are ignored.
			if (v instanceof EditText)
			{
				EditText et = (EditText)v;
				if (!Utilities.isNullOrEmpty(_error))
					et.setError(_error);
			}
		}
    }
    
    public static class SetComboTextEnabledRunnable implements Runnable {
    	private final int _pId;
    	private final BaseView _bv;
    	private final boolean _enabled;
    	
    	public SetComboTextEnabledRunnable(BaseView bv, int pID, boolean enabled) {
    		_pId = pID;
    		_bv = bv;
    		_enabled = enabled;
    	}
		@Override
		public void run() {
			View v = _bv.getControl(_pId, View.class);
			if (v == null)
				return;
			// Only HComboBox controls are affected; other view types found under this id are
			// ignored.
			if (v instanceof HComboBox)
				((HComboBox)v).setTextInputEnabled(_enabled);
		}
    }
    
    public static class SetEnabledRunnable implements Runnable {
    	private final int _pId;
    	private final BaseView _bv;
    	private final boolean _enabled;
    	
    	public SetEnabledRunnable(BaseView bv, int pID, boolean enabled) {
    		_pId = pID;
    		_bv = bv;
    		_enabled = enabled;
    	}
		@Override
		public void run() {
			View v = _bv.getControl(_pId, View.class);
			if (v == null)
				return;
			// EditText fields also change focusability. Disabling makes the field unfocusable, and
			// in Android setFocusable(false) also clears focusable-in-touch-mode, which is why
			// enabling has to restore both flags. Every other view only gets setEnabled.
			if (v instanceof EditText)
			{
				EditText et = (EditText)v;
				if (_enabled)
				{
					et.setEnabled(true);
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
				}
				else 
				{
					et.setFocusable(false);
					et.setEnabled(false);
				}	
			}
			else v.setEnabled(_enabled);
		}
    }
	
	public static class SetVisibleRunnable implements Runnable {
		private final BaseView _baseView;
		private final int _visibilty;
		private final int _pId;
		
		/**
		 * Note the argument order: the visibility comes before the control id. The visibility is a
		 * View constant such as VISIBLE, INVISIBLE or GONE.
		 */
		public SetVisibleRunnable(BaseView view, int visibility, int id) {
			_baseView = view;
			_visibilty = visibility;
			_pId = id;
		}

		@Override
		public void run() {
			View image = _baseView.getControl(_pId, View.class);
			if (image == null)
				return;
			image.setVisibility(_visibilty);
		}
	}
    
	public static class SetImageRunnable implements Runnable {
		private final BaseView _baseView;
		private final int _imageId;
		private final int _pId;
		
		public SetImageRunnable(BaseView view, int imageId, int id) {
			_baseView = view;
			_imageId = imageId;
			_pId = id;
		}

		@Override
		public void run() {
			View image = _baseView.getControl(_pId, View.class);
			if (image == null)
				return;
			
			// An image id of -1 or 0 clears the image, because resource id 0 removes the drawable.
			// Otherwise the presenter image id is mapped through getImageResourceID. An ImageView
			// gets the image as its content; any other view gets it as its background.
			if (image instanceof ImageView)
				((ImageView)image).setImageResource((_imageId == -1 || _imageId == 0) ? 0 :  _baseView.getImageResourceID(_imageId));
			else image.setBackgroundResource((_imageId == -1 || _imageId == 0) ? 0 :  _baseView.getImageResourceID(_imageId));
			
			// If the background is an animationdrawable, start the animation
			final Drawable background = image.getBackground();
			// Whatever background the view now has is checked, including the existing background
			// of an ImageView, whose background is not changed above. If it is an
			// AnimationDrawable, starting it is posted as a separate task through
			// ThreadLock.postToUI instead of being done inline.
			if (background instanceof AnimationDrawable) {

				final AnimationDrawable ad = (AnimationDrawable) background;

				BaseView.ThreadLock.postToUI(
						new Runnable() {
							@Override
							public void run() {
								ad.start();
							}
						}
						);
			}
			
		}
	}
	public static class SetHintOnEmptyRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final String _text;
		private final int _presenterControlId;
		
		public SetHintOnEmptyRunnable(BaseView view, String hintText, int presenterControlId)
		{
			_baseView = view;
			_text = hintText;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void run()
		{
			
			final TextView tv = _baseView.getControl(_presenterControlId, TextView.class);
			if (tv == null) return;
				
			// The hint is set on every run; the TextView's current text is not checked.
			tv.setHint(_text);
			return;
		}
	}
	
	public static class SetDateTimeRunnable implements Runnable {
		private final BaseView _baseView;
		private final HDateTime _datetime;
		private final int _presenterControlId;
		
		public SetDateTimeRunnable(BaseView view, HDateTime datetime, int presenterControlId) {
			_baseView = view;
			_datetime = datetime;
			_presenterControlId = presenterControlId;
		}

		@Override
		public void run() {

			final View control = _baseView.getControl(_presenterControlId, View.class);
			
			if (control == null)
				return;
			
			// HButtonDateTime gets the whole date-time value. HButtonDate shows only the
			// month/day/year text, and HButtonTime only hour:minute with AM/PM. Any other control
			// type logs a cast warning listing the three accepted classes.
			if (control instanceof HButtonDateTime)
				((HButtonDateTime)control).setDateTime(_datetime);
			else if (control instanceof HButtonDate)
				((HButtonDate)control).setText(HDateTime.DateFormat_MDY.format(_datetime));
			else if (control instanceof HButtonTime)
				((HButtonTime)control).setText(HDateTime.TimeFormat_HM_AMPM.format(_datetime));
			else Logger.warning("BVRunnables", HControlCastException.buildMsg(_presenterControlId, 
					control, HButtonDate.class, HButtonTime.class, HButtonDateTime.class));
		}
	}

	public static class SetCurrentTabRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final int _tabPresenterId;
		private final int _tabHostPresenterControkId;
		
		public SetCurrentTabRunnable(BaseView view, int tabHostPresenterControkId, int tabPresenterId)
		{
			_baseView = view;
			_tabHostPresenterControkId = tabHostPresenterControkId;
			_tabPresenterId = tabPresenterId;
		}
		
		@Override
		public void run() {
			
			final TabHost tabhost = _baseView.getControl(_tabHostPresenterControkId, TabHost.class);
			if (tabhost == null)
				return;
			
			// Tabs are looked up by the string form of the presenter tab id, the same tag that
			// AddTabRunnable and ShowTabRunnable give to newTabSpec, e.g. id 7 becomes "7".
			tabhost.setCurrentTabByTag(String.valueOf(_tabPresenterId));
			
			// Make sure the current tab's content view is visible
			View curView = tabhost.getCurrentView();
			// After switching, the new tab's content view is explicitly made VISIBLE, in case it
			// was hidden earlier.
			if (curView != null)
				curView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the image on a table row item
	 */
	public static class SetTableRowImage implements Runnable
	{
		private final BaseView _baseView;
		private final int _rowNumber;
		private final int _tablePresenterId;
		private final int _fieldPresenterId;
		private final Integer _imagePresenterId;
		
		/**
		 * rowNumber is the child index of the row in the TableLayout. fieldPresenterId is mapped
		 * through getResourceID to the Android id searched for inside that row.
		 */
		public SetTableRowImage(BaseView view, int tablePresenterId, int rowNumber, int fieldPresenterId, Integer imagePresenterId)
		{
			_baseView = view;
			_rowNumber = rowNumber;
			_imagePresenterId = imagePresenterId;
			_fieldPresenterId = fieldPresenterId;
			_tablePresenterId = tablePresenterId;
		}
		
		@Override
		public void run() {

			final TableLayout tl = _baseView.getControl(_tablePresenterId, TableLayout.class);
			if (tl == null) return;

			final View row = tl.getChildAt(_rowNumber);
			// The field is looked up only within the chosen row, so the same field id can repeat
			// in every row without ambiguity.
			final View field = row.findViewById(_baseView.getResourceID(_fieldPresenterId));
			
			// If the field is not an ImageView, nothing is done; otherwise the presenter image id
			// is mapped to a drawable resource before it is set.
			if (field instanceof ImageView)
			{
				final int resid = _baseView.getImageResourceID(_imagePresenterId);
				((ImageView)field).setImageResource(resid);
			}
		}
	}
	
	/**
	 * Sets the text on a table row item
	 */
	public static class SetTableRowText implements Runnable
	{
		private final BaseView _baseView;
		private final int _rowNumber;
		private final int _tablePresenterId;
		private final int _fieldPresenterId;
		private final String _text;
		
		public SetTableRowText(BaseView view, int tablePresenterId, int rowNumber, int fieldPresenterId, String text)
		{
			_baseView = view;
			_rowNumber = rowNumber;
			_text = text;
			_fieldPresenterId = fieldPresenterId;
			_tablePresenterId = tablePresenterId;
		}
		
		@Override
		public void run() {

			final TableLayout tl = _baseView.getControl(_tablePresenterId, TableLayout.class);
			if (tl == null) return;

			final View row = tl.getChildAt(_rowNumber);
			// The same row-and-field lookup as SetTableRowImage; here only TextView fields receive
			// the text.
			final View field = row.findViewById(_baseView.getResourceID(_fieldPresenterId));
			
			if (field instanceof TextView)
			{
				((TextView)field).setText(_text);
			}
		}
	}

	/**
	 * Removes the given Table row from the Table Layout
	 */
	public static class RemoveTableRow implements Runnable {

		private final BaseView _baseView;
		private int _tableId;
		private final IBaseView _rowToRemove;

		public RemoveTableRow(BaseView view, int tableId, IBaseView rowToRemove) {
			_baseView = view;
			_tableId = tableId;
			_rowToRemove = rowToRemove;
		}
		
		@Override
		public void run() {

			final ViewGroup table = _baseView.getControl(_tableId, ViewGroup.class);
			if (table == null) return;
			
			if (_rowToRemove == null) return;
				
			// Only rows that were added as ChildBaseView wrappers can be removed, because that
			// wrapper supplies the root ViewGroup to detach. Any other IBaseView is logged and
			// left in place.
			if (!(_rowToRemove instanceof ChildBaseView))
			{
				Logger.warning(LOG_TAG, "View Row being removed from Table is not ChildBaseView");
				return;
			}
			
			final ViewGroup tr = ((ChildBaseView)_rowToRemove).getView();
			if (tr != null)
				table.removeView(tr);
		}
	}
	
	
	/**
	 * Removes all rows from the Table Layout
	 */
	public static class RemoveTableRows implements Runnable {

		private final BaseView _baseView;
		private final int _tableId;

		public RemoveTableRows(BaseView view, int tableId) {
			_baseView = view;
			_tableId = tableId;
		}
		
		@Override
		public void run() {

			final ViewGroup table = _baseView.getControl(_tableId, ViewGroup.class);
			if (table == null) return;
			// Every child view of the table is removed, with no exception for any row.
			table.removeAllViews();
		}
	}
	
	public static class AddTableRow implements Runnable {

		private final BaseView _baseView;
		private final int _tableId;
		private final int _tableRowLayoutId;
		private final Object _rowTag;
		private final boolean _clickable;
		private final IViewType _vtype;
		private final IBasePresenter _presenter;
		private final Integer _index;

		/**
		 * The index may be null. The type and presenter are only used when both are non-null, to
		 * bind the new row to a presenter.
		 */
		public AddTableRow( BaseView view, int tableId,
				int tableRowLayoutId, boolean clickable, Object rowTag, IViewType vtype, IBasePresenter presenter, Integer index) {
			_vtype = vtype;
			_presenter = presenter;
			_baseView = view;
			_tableId = tableId;
			_tableRowLayoutId = tableRowLayoutId;
			_clickable = clickable;
			_rowTag = rowTag;
			
			_index = index;
		}

		@Override
		public void run() {

			final LayoutInflater factory = (LayoutInflater) _baseView.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The row layout is inflated with no parent, before the table lookup; if the table
			// turns out to be missing, the inflated row is discarded.
			final View tableRow = factory.inflate(_baseView.getResourceID(_tableRowLayoutId), null);
			
			final TableLayout tl = _baseView.getControl(_tableId, TableLayout.class);
			if (tl == null) return;

			// The row is inserted at _index only when that index is inside the current rows;
			// otherwise it is appended. For example, with 3 rows an index of 1 makes the new row
			// second, while an index of 5 or null makes it fourth.
			if (_index != null && _index < tl.getChildCount())
				tl.addView(tableRow, _index);
			else tl.addView(tableRow);
			
			// The caller's tag goes on the row only after it is attached.
			tableRow.setTag(_rowTag);
			
			if (_clickable)
			{
				tableRow.setBackgroundResource(android.R.drawable.list_selector_background);
				// The click listener gets the row's position in the table at the time it was added.
				tableRow.setOnClickListener(new BVListeners.TableRowClickListener(_tableId, _baseView, _presenter, tl.indexOfChild(tableRow) ));
			}
			
			// Ties the row view to its presenter
			if (_vtype != null && _presenter != null)
			{
				// A control map is built for the row type and presenter, the row's controls are
				// registered in it, and then the mapped presenter receives a ChildBaseView
				// wrapping the row. The presenter also gets the current orientation. That wrapper
				// is what RemoveTableRow later needs in order to detach the row.
				final ControlMap cMap = _baseView.createControlMapping(_vtype, _presenter);
				_baseView.setupResourceControlMap((ViewGroup) tableRow, cMap);

				cMap.getPresenter().onCreatedFromView(new ChildBaseView(cMap, (ViewGroup) tableRow, _baseView, _presenter), UIUtilities.isPortraitOrientation(_baseView) ? OrientationType.Portrait : OrientationType.Landscape);		
			}			
		}
	}

	public static class ShowTabRunnable implements Runnable {

		private final BaseView _baseView;
		private final int _tabContentPresenterControlId;
		private final int _tabHostPresenterControlId;
		private final int _tabPresenterId;
		private final String _tabDescription;

		public ShowTabRunnable(BaseView view, String tabDescription, int tabHostPresenterControlId, int tabId, int tabContentPresenterControlId) {
			
			_baseView = view;
			_tabContentPresenterControlId = tabContentPresenterControlId;
			_tabDescription = tabDescription;
			_tabHostPresenterControlId = tabHostPresenterControlId;
			_tabPresenterId = tabId;
		}

		@Override
		public void run() {

			// Shows a tab's indicator again if one tagged with this presenter id exists; otherwise
			// it creates the tab the same way AddTabRunnable does.
			final TabHost tabhost = _baseView.getControl(_tabHostPresenterControlId, TabHost.class);
			if (tabhost == null) return;

			// if the current tab setup is not done, set it up before trying to add
			if (tabhost.getTabWidget() == null)
				tabhost.setup();
				
			
			// Get the TabView and set it to be visible
			
			final View tabWidget = tabhost.getTabWidget().findViewWithTag(_tabPresenterId);
			if (tabWidget != null)
			{
				tabWidget.setVisibility(View.VISIBLE);
			}
			else
			{
				final TabHost.TabSpec tabSpec = tabhost.newTabSpec(String.valueOf(_tabPresenterId));
				tabSpec.setIndicator(_tabDescription);
				// The content control must exist and have an Android id, because the tab content
				// is given by that id.
				View tabContentControl = (View) _baseView.getControl(_tabContentPresenterControlId);
				tabSpec.setContent(tabContentControl.getId());
				
				// The new indicator sits at the old child count, e.g. with 2 indicators the new
				// one is at index 2. Hidden indicators are still children and are counted.
				int numTabsBefore = tabhost.getTabWidget().getChildCount();
				tabhost.addTab(tabSpec);
	
				// Set the tag of the view that is the 'button' for the given tab so it can be found
				// and shown/hidden
				tabhost.getTabWidget().getChildAt(numTabsBefore).setTag(_tabPresenterId);
			}
		}
	}

	public static class HideTabRunnable implements Runnable {

		private final BaseView _baseView;
		private final int _tabHostPresenterControlId;
		private final int _tabPresenterId;

		public HideTabRunnable(BaseView view, String tabDescription, int tabHostPresenterControlId, int tabPresenterId, int tabContentPresenterControlId)
		{
			_baseView = view;
			_tabHostPresenterControlId = tabHostPresenterControlId;
			_tabPresenterId = tabPresenterId;
		}

		@Override
		public void run() {

			final TabHost tabhost = _baseView.getControl(_tabHostPresenterControlId, TabHost.class);
			if (tabhost == null) return;

			// if the current tab setup is not done, set it up before trying to hide
			if (tabhost.getTabWidget() == null)
				tabhost.setup();
			
			// The indicator is set to GONE but the tab is not removed, so ShowTabRunnable can make
			// the same indicator visible again. The tab content is not touched.
			final View tabWidget = tabhost.getTabWidget().findViewWithTag(_tabPresenterId);
			if (tabWidget != null)
				tabWidget.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds a tab every time it runs, with no check for an existing indicator with the same tag;
	 * ShowTabRunnable is the variant that reuses one.
	 */
	public static class AddTabRunnable implements Runnable {

		private final BaseView _baseView;
		private final int _tabContentPresenterControlId;
		private final int _tabHostPresenterControlId;
		private final int _tabPresenterId;
		private final String _tabDescription;

		public AddTabRunnable(BaseView view, String tabDescription, int tabHostPresenterControlId, int tabPresenterId, int tabContentPresenterControlId) {
			_baseView = view;
			_tabContentPresenterControlId = tabContentPresenterControlId;
			_tabDescription = tabDescription;
			_tabHostPresenterControlId = tabHostPresenterControlId;
			_tabPresenterId = tabPresenterId;
		}

		@Override
		public void run() {

			final TabHost tabhost = _baseView.getControl(_tabHostPresenterControlId, TabHost.class);
			if (tabhost == null) return;

			// if the current tab setup is not done, set it up before trying to add
			if (tabhost.getTabWidget() == null)
				tabhost.setup();
			
			final TabHost.TabSpec tabSpec = tabhost.newTabSpec(String.valueOf(_tabPresenterId));
			tabSpec.setIndicator(_tabDescription);
			
			final View curContentLayout = (View) _baseView.getControl(_tabContentPresenterControlId);			
			tabSpec.setContent(curContentLayout.getId());
			
			// Read before addTab, so it is the index the new indicator will take, e.g. 0 for the
			// first tab.
			int numTabsBefore = tabhost.getTabWidget().getChildCount();
			tabhost.addTab(tabSpec);
			
			// Set the tag of the view that is the 'button' for the given tab so it can be found
			// and shown/hidden
			final View tabWidget = tabhost.getTabWidget().getChildAt(numTabsBefore);
			tabWidget.setTag(_tabPresenterId);
		}
	}
	
	public static class SetMaxDecimalPlacesRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final int _decimal;
		private final int _presenterControlId;
		
		public SetMaxDecimalPlacesRunnable(BaseView view, int maxDecimal, int presenterControlId)
		{
			_baseView = view;
			_decimal = maxDecimal;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void run() {
			
			final HEditText et = _baseView.getControl(_presenterControlId, HEditText.class);
			if (et == null) return;
			// The control must be an HEditText; if none is found under this id, nothing happens.
			et.setMaxDecimalPlaces(_decimal);
		}
	}
	
	public static class SetMaxLengthRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final int _maxCharacters;
		private final int _presenterControlId;
		
		public SetMaxLengthRunnable(BaseView view, int presenterControlId, int maxCharacters)
		{
			_baseView = view;
			_maxCharacters = maxCharacters;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void run() {
			View control = _baseView.getControl(_presenterControlId, View.class);

			if (control == null) return;
			
			// HComboBox takes the limit directly. An HEditText whose input class is phone always
			// gets a limit of 14, whatever was requested; other HEditText inputs get the requested
			// count. Other controls are ignored.
			if (control instanceof HComboBox)
			{
				((HComboBox)control).setMaxLength(_maxCharacters);
			}
			else if (control instanceof HEditText)
			{
				HEditText edittext = (HEditText)control;
				
				// TYPE_MASK_CLASS keeps only the input class bits, so flags and variations added
				// to a phone input type do not stop it from matching TYPE_CLASS_PHONE.
				if((edittext.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE)
				{
					edittext.setMaxLength(14);
				}
				else
				{
					edittext.setMaxLength(_maxCharacters);
				}
			}
		}
	}
	
	public static class SetTextColorRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final int _textColor;
		private final int _presenterControlId;
		private static final int ALPHA = 0xff000000;
		
		public SetTextColorRunnable(BaseView view, int presenterControlId, int textColor)
		{
			_baseView = view;
			// As with setBackgroundColor, a color with a zero alpha byte is made opaque, here in
			// the constructor, e.g. 0x000000FF becomes 0xFF0000FF.
			_textColor = (textColor & 0xff000000) == 0 ? textColor | ALPHA : textColor;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void run() {
			
			final TextView tv = _baseView.getControl(_presenterControlId, TextView.class);
			if (tv == null) return;
			
			tv.setTextColor(_textColor);
		}
	}
	
	public static class SetTextRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final String _text;
		private final int _presenterControlId;
		/**
		 * -1 means no style was given, and run() then uses the plain TextView.setText.
		 */
		private int _textStyle= -1;
		
		public SetTextRunnable(BaseView view, String text, int presenterControlId)
		{
			_baseView = view;
			_text = text;
			_presenterControlId = presenterControlId;
		}
		
		public SetTextRunnable(BaseView view, String text, int presenterControlId, int textStyle)
		{
			_baseView = view;
			_text = text;
			_presenterControlId = presenterControlId;
			_textStyle = textStyle;
		}
		
		@Override
		public void run() {
			
			final TextView tv = _baseView.getControl(_presenterControlId, TextView.class);
			if (tv == null) return;
			
			// With a style given, the text and style are passed to HTextView.setText to apply;
			// otherwise the raw text is set.
			if (_textStyle != -1)
				HTextView.setText(tv, _text, _textStyle);
			else tv.setText(_text);
			
			return;
		}
	}	
	public static class SetTextHtmlRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final String _text;
		private final int _presenterControlId;
		
		public SetTextHtmlRunnable(BaseView view, String text, int presenterControlId)
		{
			_baseView = view;
			_text = text;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void run()
		{
			
			final TextView tv = _baseView.getControl(_presenterControlId, TextView.class);
			if (tv == null) return;
				
			// The string is parsed as HTML and the result, with its markup turned into styled
			// text, is set on the TextView.
			tv.setText(Html.fromHtml(_text));
			return;
		}
	}
	
	public static class GetCheckedRunnable extends HSynchronousUIRunnableWithResult<Boolean>
	{
		private final BaseView _baseView;
		private final int _presenterControlId;
		
		public GetCheckedRunnable(BaseView view, int presenterControlId)
		{
			_baseView = view;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void runThis() {
			// The checked state is read by getCheckedActual and handed back through setResult.
			setResult(_baseView.getCheckedActual(_presenterControlId));
		}
	}
	
	public static class GetEditTextRunnable extends HSynchronousUIRunnableWithResult<String>
	{
		private final BaseView _baseView;
		private final int _presenterControlId;
		
		public GetEditTextRunnable(BaseView view, int presenterControlId)
		{
			_baseView = view;
			_presenterControlId = presenterControlId;
		}
		
		@Override
		public void runThis() {
			// The text is read by getEditTextActual and handed back through setResult.
			setResult(_baseView.getEditTextActual(_presenterControlId));
		}
	}
	
	public static class SetCheckButtonRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final boolean _checked;
		private final int _presenterControlId;
		
		public SetCheckButtonRunnable (BaseView view, int presenterControlId, boolean check)
		{
			_baseView = view;
			_checked = check;
			_presenterControlId = presenterControlId;
		}

		@Override
		public void run() {
			
			final View control = _baseView.getControl(_presenterControlId, View.class);
			if (control == null) return;
			
			// HCheckBox and HRadioButton are tested first and use setCheckedAndIgnore. Standard
			// CheckBox, RadioButton and any other Checkable use setChecked. A control that is not
			// checkable only logs a cast warning.
			if (control instanceof HCheckBox)
				((HCheckBox)control).setCheckedAndIgnore(_checked);
			else if (control instanceof HRadioButton)
				((HRadioButton)control).setCheckedAndIgnore(_checked);
			else if (control instanceof CheckBox)
				((CheckBox)control).setChecked(_checked);
			else if (control instanceof RadioButton)
				((RadioButton)control).setChecked(_checked);
			else if (control instanceof Checkable) 
				((Checkable)control).setChecked(_checked);			
			else Logger.warning("BVRunnables", HControlCastException.buildMsg(_presenterControlId, 
					control, HCheckBox.class, HRadioButton.class));	
		}
	}

	public static class SetGroupRadioButtonRunnable implements Runnable {
		private final BaseView _baseView;

		private final int _presenterGroupId;
		private final int _presenterButtonId;
		private final boolean _checked;

		/**
		 * This form checks the given button; the two-argument form leaves the button id at -1 and
		 * clears the whole group instead.
		 */
		public SetGroupRadioButtonRunnable(BaseView view, int presenterGroupId, int presenterButtonId) {
			_checked = true;
			_baseView = view;
			_presenterGroupId = presenterGroupId;
			_presenterButtonId = presenterButtonId;
		}
		public SetGroupRadioButtonRunnable(BaseView view, int presenterGroupId) {
			_checked = false;
			_baseView = view;
			_presenterGroupId = presenterGroupId;
			_presenterButtonId = -1;
		}

		@Override
		public void run() {
			final RadioGroup rg = _baseView.getControl(_presenterGroupId, RadioGroup.class);
			if (rg == null) {
				Logger.warning(LOG_TAG, "Radio group not found: " + _presenterGroupId);
				return;
			}
			
			// The presenter button id is mapped through getResourceID to the Android view id that
			// RadioGroup.check expects.
			if (_checked)
				rg.check(_baseView.getResourceID(_presenterButtonId));
			else rg.clearCheck();
		}
	}
	
	public static class OnCloseWithAnimationRunnable implements Runnable
	{
		private final BaseView _baseView;
		private final int _enterAnim;
		private final int _exitAnim;
		
		public OnCloseWithAnimationRunnable(BaseView view, int enterAnim, int exitAnim)
		{
			_baseView = view;
			_enterAnim = enterAnim;
			_exitAnim = exitAnim;
		}
		
		@Override
		public void run()
		{
			(new OnCloseUIRunnable(_baseView)).run();
			
			// The close steps above run inline on this thread, so the enter/exit animation
			// override is applied only after finish() has been called.
			_baseView.overrideAnimation(_enterAnim, _exitAnim);
		}
	}
	
	private static class OnCloseUIRunnable implements Runnable
	{
		private final BaseView _baseView;
		
		public OnCloseUIRunnable(BaseView view)
		{
			_baseView = view;
		}
		
		@Override
		public void run()
		{			
			final Intent i = new Intent();
			// The result intent carries the presenter's hashCode under "BaseView_PresenterTag",
			// together with the presenter's result code.
			i.putExtra("BaseView_PresenterTag", _baseView._presenter.hashCode());
			_baseView.setResult(_baseView._presenter.getResultCode(), i);
			// The presenter is used for the result before finish() and before it is set to null;
			// reversing these steps would throw a NullPointerException.
			_baseView.finish();
			_baseView._presenter = null;
			// After this, _spinnerHolder is null, so constructing SetDropDownListSelectionRunnable
			// or DropDownListItemsRunnable for this view would throw. The adapter map is emptied
			// as well.
			_baseView._spinnerHolder = null;
			_baseView._adapterMap.clear();
			
			UIUtilities.cleanup();

		}
	}
	
	public static class OnBackRunnable extends HPresenterRunnable
	{
		public OnBackRunnable(BaseView view)
		{
			super(view);
		}
		@Override
		public void runThis(){
			// Passes the back request to the presenter, which decides what happens.
			_presenter.onBackRequestedFromView(); 
		}
		
		@Override
		public void onCannotRun() {
			// Called when the runnable cannot run because the view has already closed. It logs the
			// presenter's class name, or "NullPresenter" when there is none.
			Logger.info(OnBackRunnable.class.getSimpleName(), "Back requested for " + (_presenter != null ? 
					_presenter.getClass().getSimpleName() : "NullPresenter") + " but view has already been closed");
		}
	}

	public static class OnCreateRunnable extends HPresenterRunnable
	{
		private final BaseView _baseView;
		
		public OnCreateRunnable(BaseView view)
		{
			super(view.getPresenter());
			_baseView = view;
		}
		
		@Override
		public void runThis() {
			// With no presenter, nothing is created and no list refresh is scheduled.
			if (_presenter != null)
			{
				_presenter.onCreatedFromView(_baseView, _baseView.getOrientationType());
				// If the presenter marks the view invalid during onCreatedFromView, for instance
				// by closing it, the list refresh is skipped.
				if (_presenter.viewIsInvalid())
					return;
				
				// The list refresh is posted to the UI thread as a separate task after the
				// presenter has been created, and it only runs when the view opts in through
				// shouldAutomaticallyStartListAdapters.
				BaseView.ThreadLock.postToUI(new Runnable() {
					
					@Override
					public void run() {
						if (_baseView.shouldAutomaticallyStartListAdapters())
							_baseView.refreshLists();						
					}
				});				
			}
			return;
		}
	}
	
	public static class ContextMenuRunnable extends HSynchronousDialogRunnable {
		private final String _title;
		private final Object[] _items;
		private final BaseView _baseView;
		
		public ContextMenuRunnable(BaseView context, String title, Object[] items) {
			_baseView = context;
			_title = title;
			_items = items;			
		}
		
		@Override
		public void runThis() {
			AlertDialog.Builder ad = new AlertDialog.Builder(_baseView, R.style.HCHBBaseAlertDialogTheme);
			ad.setTitle(_title);
			// Each item is shown through toString, and null items appear as empty strings, so the
			// labels line up with the item positions.
			final int length = _items.length;
			String[] strings = new String[length];
			for (int i = 0; i < length; i++) {
				strings[i] = _items[i] == null ? "" : _items[i].toString();
			}
			
			// The dialog is dismissed and the choice is stored with setNewPayload before
			// notifyBusiness is called. A String[] menu returns the chosen index (e.g. 2); any
			// other array returns the chosen item object itself.
			ad.setItems(strings, new DialogInterface.OnClickListener() {	
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        dialog.dismiss();
			        // For String items the selected index is returned instead of the item itself
			        if (_items instanceof String[])
			        	BaseView.ThreadLock.setNewPayload(which);
			        else
			        {
			        	if (which > _items.length)
			        	{
			        		error();
			        	}
			        	else
			        	{
			        		final Object item = _items[which];
			        		BaseView.ThreadLock.setNewPayload(item);
			        	}
			        }	
			        
			        // Called after the payload has been set, so the business side reads the user's
			        // choice once it is notified.
			        BaseView.ThreadLock.notifyBusiness();
			    }
			    
			    // Stores null as the payload, the same value a cancelled menu reports.
			    public void error() {
			    	BaseView.ThreadLock.setNewPayload(null);
			    }
			});
			
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();					
			        // Cancelling (back key or touching outside) reports null, so the caller can
			        // tell a cancel apart from a real choice.
			        BaseView.ThreadLock.setNewPayload(null);
			        
			        BaseView.ThreadLock.notifyBusiness();					
				}
			});
			
			showContextMenuDialog(ad);
		}
		/**
		 * Builds the dialog, gives its list the context-menu divider and a transparent overscroll
		 * footer, and then wraps it in an HAlertDialog. The wrapper is stored as the ThreadLock
		 * payload before it is shown.
		 */
		private void showContextMenuDialog(AlertDialog.Builder ad) {
			AlertDialog alertDialog = ad.create();
			ListView listView = alertDialog.getListView();
			
			// Load context menu divider drawable
			Drawable divider = ResourcesCompat.getDrawable(_baseView.getResources(), R.drawable.contextmenu_divider, null);
			listView.setDivider(divider);
			listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
			
			HAlertDialog dialog = new HAlertDialog(_baseView, alertDialog);
			BaseView.ThreadLock.setPayload(dialog);
			dialog.show();
		}
	}
	
	public static class DropDownListItemsRunnable implements Runnable {
		private final BaseView _baseView;
		private final int id;
		private final List<String> list;
		private final int defaultSelection;
		private final String firstListItem;
		private final boolean required;
		
		public DropDownListItemsRunnable(BaseView baseView, int id, List<String> list, int defaultSelection,
				boolean required, String firstListItem) {
			this._baseView = baseView;
			
			// The spinner holder gets the caller's list (without any header item added in run),
			// the default selection and the required flag. This happens in the constructor, before
			// the runnable runs.
			this._baseView._spinnerHolder.addSpinnerMapping(id, list.toArray(new String[0]));
			this._baseView._spinnerHolder.addSpinnerSelection(id, defaultSelection);
			this._baseView._spinnerHolder.addSpinnerRequired(id, required);
			
			this.id = id;
			// The list is copied because run() inserts a header item at position 0, which must not
			// change the caller's list.
			this.list = new ArrayList<String>(list);
			this.defaultSelection = defaultSelection;
			this.required = required;
			this.firstListItem = firstListItem;
		}
		
		/**
		 * Adds angle brackets unless the text already starts with "<", e.g. "Choose" becomes
		 * "<Choose>" while "<Any>" is kept as it is.
		 */
		private static String formatFirstItem(String firstItem) {
			return firstItem.startsWith("<") ? firstItem : "<" + firstItem + ">";
		}
		@Override
		public void run() {
			// A header item is inserted at position 0 in two cases. A required list with no
			// default selection gets "<Choose>" or the formatted firstListItem. A list that is not
			// required gets " " or the formatted firstListItem. A required list with a valid
			// default gets no header, so useDummySpace ends up true exactly when a header was
			// inserted.
			boolean useDummySpace = required && defaultSelection == Spinner.INVALID_POSITION;
			if (required && defaultSelection == Spinner.INVALID_POSITION)
			{
				if (firstListItem == null)
					list.add(0, formatFirstItem("Choose"));
				else list.add(0, formatFirstItem(firstListItem));				
				useDummySpace = true;
			}
			else if (!required)
			{
				if (this.firstListItem == null)
					list.add(0, " ");
				else list.add(0, formatFirstItem(firstListItem));	
				useDummySpace = true;
			}

			final HSpinner spinnerDropDownList = _baseView.getControl(id, HSpinner.class);
			if (spinnerDropDownList == null) return;

			// The adapter subclass forces black text on the view shown in the closed spinner;
			// drop-down rows use their own layout below.
			final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(_baseView,
					android.R.layout.simple_spinner_item, list)  {
											
				@Override
				public View getView(int position, View convertView, ViewGroup parent) 
				{
					View view = super.getView(position, convertView, parent);
					if(view instanceof TextView)
					{
						((TextView)view).setTextColor(Color.BLACK);
					}
					return view;
				}				

			};
			
			// Drop-down rows use the row layout that the view supplies through
			// getSpinnerRowResource.
			spinnerArrayAdapter.setDropDownViewResource(_baseView.getSpinnerRowResource());
			spinnerDropDownList.setAdapter(spinnerArrayAdapter);
			// The listener gets the adapter, the list including any header and the useDummySpace
			// flag, so it can tell the inserted header apart from real items.
			spinnerDropDownList.setOnItemSelectedListener(
					new BVListeners.DropDownListListener(_baseView, spinnerArrayAdapter, id, list, required,
							useDummySpace, defaultSelection));
			
			// The initial selection is the caller's defaultSelection as given, set through
			// setSelectionAndIgnore, and is not shifted for any header inserted above.
			spinnerDropDownList.setSelectionAndIgnore(defaultSelection);
		}
	}
}
