/*
 * Shows a checklist of the strings passed in the "items" extra, optionally headed by a "SELECT
 * ALL" row, and returns the checked names in the "items" result extra. The inner adapter owns the
 * PickerItem array and every selection flag. The activity routes list clicks through selectItem,
 * which toggles either every row or one row, keeps _allSelected in step, and then refreshes the
 * list. Confirm returns RESULT_OK, while cancel and back return RESULT_CANCELED, and both results
 * carry the names checked at that moment.
 */
package com.zenlano.android.ui.android.view;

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

import androidx.appcompat.app.AppCompatActivity;

import com.zenlano.android.ui.android.R;
import com.zenlano.interfaces.structs.PickerItem;

import java.util.ArrayList;
import java.util.List;

public class PickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Rows are recognised as the select-all row by this exact name when results are collected, so
     * a passed item with the same text is skipped as well.
     */
    private static final String SELECT_ALL = "SELECT ALL";
    private static final String ITEMS_TAG = "items";

    private LayoutInflater _inflater;
    private PickerAdapter _adapter;
    private Button _confirm;
    private Button _cancel;

    /**
     * True only after the select-all row checked every row; toggling any single row afterwards
     * clears it.
     */
    private boolean _allSelected = false;
    private boolean _includeSelectAll = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.picker_layout);

        _inflater = getLayoutInflater();

        final String[] items = getIntent().getStringArrayExtra(ITEMS_TAG);
        final String title = getIntent().getStringExtra("title");
        final String description = getIntent().getStringExtra("description");
        // Defaults to true when the caller does not set the extra.
        _includeSelectAll = getIntent().getBooleanExtra("include_select_all", true);

        setTitle(title);
        ((TextView)findViewById(R.id.picker_description)).setText(description);


        // The adapter reads items.length, so the caller must supply the "items" extra.
        _adapter = new PickerAdapter(items);

        ListView listView = (ListView)findViewById(R.id.picker_list);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(this);

        _confirm = (Button)findViewById(R.id.picker_select);
        _cancel = (Button)findViewById(R.id.picker_cancel);

        _confirm.setOnClickListener(this);
        _cancel.setOnClickListener(this);
    }

    /**
     * Back closes with RESULT_CANCELED, and the menu key returns false so it is not consumed;
     * every other key is reported as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(RESULT_CANCELED);
        }

        // Let the menu key pass through unhandled
        if (keyCode == KeyEvent.KEYCODE_MENU) return false;

        return true;
    }

    public void onClick(View v) {

        if (v == _confirm)
        {
            close(RESULT_OK);
        }
        else if (v == _cancel)
        {
            close(RESULT_CANCELED);
        }
    }

    private void close(int returnCode)
    {

        Intent result = new Intent();

        // The selected items already exclude the select-all row, so the array sized from them
        // holds one string per checked item, built with PickerItem.toString().
        PickerItem[] pickerItems = _adapter.getSelectedItems();
        String [] items = new String [pickerItems.length];
        int i=0;
        for (PickerItem item : pickerItems)
            if (!item.Name.equals(SELECT_ALL))
                items[i++] = item.toString();

        result.putExtra(ITEMS_TAG, items);

        // The selection is attached whichever result code is used.
        setResult(returnCode, result);
        finish();
    }

    /**
     * Example with select-all enabled and items {A, B}, giving rows [SELECT ALL, A, B]: tapping
     * row 0 checks all three rows; tapping row 2 next clears _allSelected, unchecks row 0 and
     * unchecks B, which leaves only A checked.
     */
    private void selectItem(int position)
    {
        // Only row 0 acts as select-all, and only when that row exists.
        if (_includeSelectAll && position == 0)
        {
            if (_allSelected)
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
            // Breaking out of select-all also unchecks the select-all row so its checkbox matches
            // the partial selection.
            if (_allSelected)
            {
                _allSelected = false;
                _adapter.flipSelected(0);
            }
            _adapter.flipSelected(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        selectItem(position);
        // flipSelected changes only the flag, so the list must be told to redraw.
        _adapter.notifyDataSetChanged();
    }

    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
        selectItem(position);

        _adapter.notifyDataSetChanged();
    }

    public void onNothingSelected(AdapterView<?> arg0) { }


    private class PickerAdapter extends BaseAdapter {
        private final PickerItem[] _items;

        public PickerAdapter (final String[] items)
        {
            // One extra slot is added for the select-all row, which shifts every real item down
            // one position.
            final int arraySize = _includeSelectAll ? items.length + 1 : items.length;
            _items = new PickerItem[arraySize];

            int offset = 0;
            if (_includeSelectAll)
            {
                // The select-all row starts unchecked.
                _items[offset] = new PickerItem(SELECT_ALL, false);
                offset++;
            }

            for (String item : items)
                _items[offset++] = new PickerItem(item);
        }

        public void selectAll() {
            for (PickerItem item : _items)
                item.Selected = true;

            // Notifies through the outer _adapter field, which refers to this same adapter once
            // onCreate has assigned it.
            _adapter.notifyDataSetChanged();
        }

        public void selectNone() {
            for (PickerItem item : _items)
                item.Selected = false;

            _adapter.notifyDataSetChanged();
        }

        public void flipSelected(int position)
        {
            _items[position].Selected = !_items[position].Selected;
        }

        @Override
        public int getCount() {
            return _items.length;
        }

        public Object getItem(int position) {
            return _items[position].Name;
        }

        public long getItemId(int position) {
            // Every row reports id 0, and no code here uses row ids.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            PickerItem entry = _items[position];

            // Recycled row views are reused, so the typeface and padding are set in both branches
            // below; otherwise a reused select-all row could keep bold text on an ordinary item.
            if (convertView == null)
                convertView = _inflater.inflate(R.layout.picker_row_layout, container, false);

            ImageView img = (ImageView)convertView.findViewById(R.id.picker_row_selected);
            if (entry.Selected)
                img.setImageResource(R.drawable.checkbox_checked);
            else
                img.setImageResource(R.drawable.checkbox_empty);

            TextView txt = (TextView)convertView.findViewById(R.id.picker_row_name);
            txt.setText(entry.Name);

            if (_includeSelectAll && position== 0)
            {
                txt.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                // Extra top and bottom padding of 20 pixels sets the select-all row apart from the
                // items.
                txt.setPadding(0, 20, 0, 20);
                img.setPadding(0, 20, 0, 20);
            }
            else
            {
                txt.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                txt.setPadding(0, 0, 0, 0);
                img.setPadding(0, 0, 0, 0);
            }

            return convertView;
        }

        /**
         * Returns the checked items in list order and skips the select-all row by name.
         */
        public PickerItem [] getSelectedItems()
        {
            List<PickerItem> selectedItems = new ArrayList<PickerItem>();

            for (PickerItem entry : _items)
                if (!entry.Name.equals(SELECT_ALL) && entry.Selected)
                    selectedItems.add(entry);

            PickerItem[] result = new PickerItem[selectedItems.size()];
            return selectedItems.toArray(result);
        }

    }
}
