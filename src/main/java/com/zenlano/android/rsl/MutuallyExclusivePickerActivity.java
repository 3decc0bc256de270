/*
 * Activity that lets the user check items from a list in which some items exclude all others. The
 * items extra is parsed into MutuallyExclusivePickerItem objects held by the inner adapter, which
 * also applies the exclusion rule. Each row click flips one item and redraws the whole list.
 * Confirm, cancel and Back all close through close(), which returns the checked items whichever
 * result code is set.
 */
package com.zenlano.android.rsl;

import android.content.Intent;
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

import com.zenlano.interfaces.structs.MutuallyExclusivePickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select list like PickerActivity, for items that may exclude the others: checking an
 * exclusive item unchecks every other item, and checking any other item unchecks the exclusive
 * ones. Takes "items" ("name\tselected\texclusive"), "title" and "description", and returns the
 * checked items in the same form under "items".
 */
public class MutuallyExclusivePickerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String ITEMS_TAG = "items";

    private LayoutInflater _inflater;
    private PickerAdapter _adapter;
    private Button _confirm;
    private Button _cancel;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.picker_layout);

        _inflater = getLayoutInflater();

        // The items extra must be present, because PickerAdapter reads its length.
        final String[] items = getIntent().getStringArrayExtra(ITEMS_TAG);
        setTitle(getIntent().getStringExtra("title"));
        ((TextView)findViewById(R.id.picker_description)).setText(getIntent().getStringExtra("description"));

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
     * Back closes with RESULT_CANCELED, as PickerActivity does.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close(RESULT_CANCELED);
        }

        // Menu returns false so the default handling still runs. Every other key, Back included,
        // is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_MENU) return false;

        return true;
    }

    public void onClick(View v) {
        // Both buttons return the current checked items; only the result code differs.
        if (v == _confirm)
            close(RESULT_OK);
        else if (v == _cancel)
            close(RESULT_CANCELED);
    }

    private void close(int returnCode)
    {
        Intent result = new Intent();

        List<String> items = new ArrayList<String>();
        // Output keeps the input order, holding only the items checked at the moment of closing.
        for (MutuallyExclusivePickerItem item : _adapter._items)
            if (item.Selected)
                items.add(item.toString());

        result.putExtra(ITEMS_TAG, items.toArray(new String[items.size()]));

        setResult(returnCode, result);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All rows are redrawn, because checking one item can uncheck others.
        _adapter.flipSelected(position);
        _adapter.notifyDataSetChanged();
    }

    private class PickerAdapter extends BaseAdapter {
        private final MutuallyExclusivePickerItem[] _items;

        public PickerAdapter(final String[] items)
        {
            _items = new MutuallyExclusivePickerItem[items.length];
            for (int i = 0; i < items.length; i++)
                _items[i] = new MutuallyExclusivePickerItem(items[i]);
        }

        /**
         * Checking an item unchecks the items it cannot be chosen with.
         */
        public void flipSelected(int position)
        {
            final MutuallyExclusivePickerItem picked = _items[position];
            picked.Selected = !picked.Selected;
            // Unchecking an item never affects the others.
            if (!picked.Selected)
                return;

            // Example with A exclusive and B and C not: with B and C checked, checking A unchecks
            // both. Checking B afterwards unchecks A. Two non-exclusive items can stay checked
            // together, while checking one exclusive item unchecks any other exclusive one.
            for (MutuallyExclusivePickerItem item : _items)
                if (item != picked && (picked.IsMutuallyExclusive || item.IsMutuallyExclusive))
                    item.Selected = false;
        }

        @Override
        public int getCount() {
            return _items.length;
        }

        public Object getItem(int position) {
            // Returns the item's name, not the item itself.
            return _items[position].Name;
        }

        public long getItemId(int position) {
            // Every row reports id 0; clicks are handled by position, so ids are not used.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup container) {
            MutuallyExclusivePickerItem entry = _items[position];

            // A recycled row is reused, but both its check image and its name are set on every
            // call, so it never shows a previous item's state.
            if (convertView == null)
                convertView = _inflater.inflate(R.layout.picker_row_layout, container, false);

            ImageView img = (ImageView)convertView.findViewById(R.id.picker_row_selected);
            img.setImageResource(entry.Selected ? R.drawable.checkbox_checked : R.drawable.checkbox_empty);

            ((TextView)convertView.findViewById(R.id.picker_row_name)).setText(entry.Name);

            return convertView;
        }
    }
}
