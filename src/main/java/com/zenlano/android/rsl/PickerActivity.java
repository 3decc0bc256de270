/*
 * Shows a multi-select list of the strings passed in the launching intent's "items" extra, with an
 * extra first row that checks or unchecks every row at once. The "title" and "description" extras
 * fill the window title and the text above the list. Clicks and selections both go through
 * selectItem, which keeps the _allSelected flag in step with the adapter's checked state. The
 * confirm button, cancel button and back key all end in close, which puts the chosen strings back
 * under the same "items" extra and finishes.
 */
package com.zenlano.android.rsl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlano.interfaces.structs.PickerItem;

import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends Activity 
implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private PickerAdapter _adapter;
	private ListView _listView;
	private Button _confirm;
	private Button _cancel;
	private TextView _description;
	/**
	 * Set only when row 0 selected every row; clicking any other row clears it, so the next click
	 * on row 0 selects all again rather than none.
	 */
	private boolean _allSelected;
	private LayoutInflater _inflater;
	
	/**
	 * Name of the first row's item; getSelectedItems and close skip items with this name so it
	 * never reaches the result.
	 */
	private static final String SELECT_ALL = "SELECT_ALL";
	public static final String ITEMS_TAG = "items";
	
	@Override
	public void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
	
		setContentView(R.layout.picker_layout);
		_inflater = getLayoutInflater();
		
		// The extra must be present, because PickerAdapter reads its length.
		String[] items = getIntent().getStringArrayExtra(ITEMS_TAG);
		String title = getIntent().getStringExtra("title");
		String description = getIntent().getStringExtra("description");
		
		setTitle(title);
		_description = (TextView)findViewById(R.id.picker_description);
		_description.setText(description);
		
		_adapter = new PickerAdapter(items);
		_listView = (ListView)findViewById(R.id.picker_list);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
		
		_confirm = (Button)findViewById(R.id.picker_select);
		_cancel = (Button)findViewById(R.id.picker_cancel);
		
		_confirm.setOnClickListener(this);
		_cancel.setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		selectItem(position);       
        _adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Keys other than back and menu are reported as handled; menu returns false so the default
		// handling still runs.
		boolean ret = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back still returns the current selection in the intent, only with
				// RESULT_CANCELED.
				close(RESULT_CANCELED);
				break;
			case KeyEvent.KEYCODE_MENU:
				ret = false;
				break;
		}

		return ret;
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == _confirm)
		{
			close(RESULT_OK);
		}
		else if(v == _cancel)
		{
			close(RESULT_CANCELED);
		}
	}
	
	/**
	 * Each selected item is written out in its toString form, in list order, and the caller reads
	 * the array from ITEMS_TAG.
	 */
	private void close(int result)
	{
		Intent i = new Intent();
		PickerItem[] array = _adapter.getSelectedItems();
		String[] itemStrings = new String[array.length];
		int j = 0;
		for(PickerItem item : array)
		{
			if(!item.Name.equals(SELECT_ALL))
			{
				itemStrings[j] = item.toString();
				j++;
			}
		}
		
		i.putExtra(ITEMS_TAG, itemStrings);
		
		setResult(result, i);
		finish();
	}
	
	private void selectItem(int position)
	{
		// Row 0 toggles every row together, including itself, and the flag records which way it
		// went.
		if(position == 0)
		{
			if(_allSelected)
			{
				_adapter.selectNone();
				_allSelected = false;
			}
			else
			{
				_adapter.selectAll();
				_allSelected = true;
			}
		}
		else
		{
			// Example: with three items all selected through row 0, clicking row 2 unchecks row 0
			// and row 2 and leaves rows 1 and 3 checked, so the first row no longer shows as
			// checked.
			if(_allSelected)
			{
				_allSelected = false;
				_adapter.flipSelected(0);
			}
			_adapter.flipSelected(position);
		}
	}
	
	//TODO: We should look at just having one handler and not two (which probably explains dupe code)
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id)
	{
		selectItem(position);
        _adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		//NOP
	}
	
	private class PickerAdapter extends BaseAdapter
	{
		/**
		 * Index 0 is always the SELECT_ALL row and index i + 1 holds the caller's item i, so
		 * adapter positions run one ahead of the input array.
		 */
		private PickerItem[] _items;
		
		public PickerAdapter(String[] items)
		{
			_items = new PickerItem[items.length + 1];
			_items[0] = new PickerItem(SELECT_ALL, false);
			
			for(int i = 0; i < items.length; i++)
				_items[i + 1] = new PickerItem(items[i]);
		}
		
		public void selectAll()
		{
			for(PickerItem item : _items)
				item.Selected = true;
			
			// _adapter is the outer field that holds this same instance, so this redraws the list;
			// the click handlers notify again afterwards.
			_adapter.notifyDataSetChanged();
		}
		
		public void selectNone()
		{
			for(PickerItem item : _items)
				item.Selected = false;
			
			_adapter.notifyDataSetChanged();
		}
		
		public void flipSelected(int position)
		{
			_items[position].Selected = !_items[position].Selected;
		}
		
		@Override
		public int getCount()
		{
			return _items.length;
		}

		@Override
		public Object getItem(int position)
		{
			return _items[position].Name;
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, so the code here identifies rows by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PickerItem item = _items[position];
			View v;
			
			// A recycled row keeps the previous row's image, typeface and padding, so each branch
			// below sets all of them again.
			if(convertView != null)
				v = convertView;
			else
				v = _inflater.inflate(R.layout.picker_row_layout, parent, false);
			
			ImageView checkBox = (ImageView) v.findViewById(R.id.picker_row_selected);
			
			if(item.Selected)
				checkBox.setImageResource(R.drawable.checkbox_checked);
			else
				checkBox.setImageResource(R.drawable.checkbox_empty);
			
			TextView tv = (TextView)v.findViewById(R.id.picker_row_name);
			tv.setText(item.Name);
			
			if(position == 0)
				tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			else
				tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			
			//Padding seems hard-coded to increase on select all row
			if(position == 0)
			{
				// Row 0 gets 20 pixels above and below; other rows are reset to zero so a recycled
				// first row does not keep that spacing.
				tv.setPadding(0, 20, 0, 20);
				checkBox.setPadding(0, 20, 0, 20);
			}
			else
			{
				tv.setPadding(0, 0, 0, 0);
				checkBox.setPadding(0, 0, 0, 0);
			}
			
			return v;
		}
		
		public PickerItem[] getSelectedItems()
		{
			List<PickerItem> selectItems = new ArrayList<PickerItem>();
			for(PickerItem item : _items)
			{
				if(!item.Name.equals(SELECT_ALL) && item.Selected)
					selectItems.add(item);
			}
			
			PickerItem[] selectArray = new PickerItem[selectItems.size()];
			selectItems.toArray(selectArray);
			
			return selectArray;
		}
	}
}
