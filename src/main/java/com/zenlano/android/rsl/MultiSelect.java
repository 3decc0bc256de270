/*
 * Shows a starting view's list again with row selectors, then reports the chosen rows when a
 * button is pressed. onCreate reads the intent extras and resolves the presenter and its BaseView.
 * It builds an adapter by class name and hands it both that view and this activity as its
 * IMultiSelect, which lets the adapter query selection state and set row selectors. Row clicks
 * update _selected, the shared selection state. A button click finishes the activity and runs
 * MultiSelectFinishedRunnable with a copy of the selection.
 */
package com.zenlano.android.rsl;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlano.android.ui.base.BVAdapterHandler;
import com.zenlano.android.ui.base.BVRunnables;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.controls.HBaseAdapter;
import com.zenlano.core.presenter.PresenterEngine;
import com.zenlano.interfaces.IBaseAdapter;
import com.zenlano.interfaces.IBasePresenter;
import com.zenlano.interfaces.IMultiSelect;
import com.zenlano.interfaces.IMultiSelectTypes;

import java.util.HashMap;

/**
 * The list multi-select that RslBaseView.startMultiSelect starts. It shows the list of the
 * starting view again, through a new adapter of the same class, with a selector on each row that
 * can be selected. Each button of the multi-select type closes it and hands the button's key and
 * the selected rows (position to row tag) to the presenter's onMultiSelectFinished.
 *
 * Ids and row layouts come from the starting view's control map, which holds the multi-select
 * entries (keys 777444111 to 777444132) for this.
 */
public class MultiSelect extends AppCompatActivity implements IMultiSelect, AdapterView.OnItemClickListener, View.OnClickListener
{
    /**
     * Each key becomes a view id through _parentView.getResourceID, so the selector found in a row
     * must have been given the id of this same key.
     */
    private static final int KEY_SELECTOR = 777444112;
    private static final int KEY_BUTTON_LAYOUT = 777444121;
    /**
     * Index order matters: the loop in onCreate picks keys by button position.
     */
    private static final int[] KEY_BUTTONS = { 777444122, 777444123, 777444124 };   // positive, neutral, negative
    private static final int KEY_EXTRA_TEXT_LAYOUT = 777444131;
    private static final int KEY_EXTRA_TEXT = 777444132;
    /**
     * These are image keys resolved through getImageResourceID, not drawable ids.
     */
    private static final int ICON_CHECKED = 1020;
    private static final int ICON_EMPTY = 1021;

    /**
     * A position counts as selected exactly when it is a key here. The value is the row view's
     * tag, captured at the moment of the click.
     */
    private final HashMap<Integer, Object> _selected = new HashMap<Integer, Object>();
    private BaseView _parentView;
    private HBaseAdapter _adapter;
    private IMultiSelectTypes _types;
    private int _listViewPresenterId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing PRESENTER extra gives id 0. With no presenter, or a view that is not a
        // BaseView, the activity ends with no content, because every id lookup below needs
        // _parentView.
        final IBasePresenter presenter = PresenterEngine.getPresenter(getIntent().getIntExtra("PRESENTER", 0));
        if (presenter == null || !(presenter.getView() instanceof BaseView))
        {
            finish();
            return;
        }
        _parentView = (BaseView) presenter.getView();
        _listViewPresenterId = getIntent().getIntExtra("LISTVIEWPRESENTERID", 0);
        // MULTISELECTTYPES must be present: getExtraText and getText are called on it with no null
        // check.
        _types = (IMultiSelectTypes) getIntent().getSerializableExtra("MULTISELECTTYPES");
        setTitle(getIntent().getCharSequenceExtra("TITLE"));

        // The ADAPTER extra names the adapter class, and the cast below requires that class to
        // extend HBaseAdapter.
        final IBaseAdapter adapter = BVAdapterHandler.AdapterHandler(getIntent().getStringExtra("ADAPTER"));
        adapter.setContext(this);
        adapter.setPresenter(presenter);
        adapter.setView(_parentView);
        adapter.setListViewId(_listViewPresenterId);
        _adapter = (HBaseAdapter) adapter;
        // The IMultiSelect cast selects the other setView overload, registering this activity
        // alongside the BaseView given above.
        _adapter.setView((IMultiSelect) this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final String extraText = _types.getExtraText();
        // The extra text row is added only for non-null, non-empty text.
        if (extraText != null && extraText.length() > 0)
        {
            LinearLayout extraLayout = new LinearLayout(this);
            extraLayout.setId(_parentView.getResourceID(KEY_EXTRA_TEXT_LAYOUT));
            TextView extra = new TextView(this);
            extra.setId(_parentView.getResourceID(KEY_EXTRA_TEXT));
            extra.setText(extraText);
            extraLayout.addView(extra);
            layout.addView(extraLayout);
        }

        // The list keeps the starting view's id, so rows can map it back to the list key
        ListView list = new ListView(this);
        list.setId(_parentView.getResourceID(_listViewPresenterId));
        list.setAdapter((ListAdapter) _adapter);
        list.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list take all the space left between the extra text and
        // the buttons.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setId(_parentView.getResourceID(KEY_BUTTON_LAYOUT));
        final String[] text = _types.getText();
        final int[] icons = _types.getIcons();
        for (int i = 0; i < text.length; i++)
        {
            // Two buttons are the positive and the negative one, three add the neutral one between
            final int key = (i > 0 && i == text.length - 1) ? KEY_BUTTONS[KEY_BUTTONS.length - 1] : KEY_BUTTONS[i];
            Button button = new Button(this);
            button.setId(_parentView.getResourceID(key));
            button.setText(text[i]);
            // icons may be null or shorter than text, and -1 means no icon for that button.
            if (icons != null && i < icons.length && icons[i] != -1)
                button.setCompoundDrawablesWithIntrinsicBounds(_parentView.getImageResourceID(icons[i]), 0, 0, 0);
            button.setOnClickListener(this);
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        layout.addView(buttons);

        setContentView(layout);
        // Started only after the adapter has its context, presenter, views and list id, and the
        // list is attached to the layout.
        _adapter.startAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicking an already selected position deselects it.
        final boolean selected = !_selected.containsKey(position);
        if (selected)
            _selected.put(position, view.getTag());
        else
            _selected.remove(position);
        multiSelectToggleSelector(view, position, selected);
        // The callback gets the live map, so any change it makes to the selection stands.
        // Returning true redraws every row so all selectors match the map.
        if (_types.onSelectionChanged(_selected, position, selected))
            _adapter.notifyDataSetChanged();
    }

    /**
     * Closes and hands the button's key and the selection to the presenter.
     */
    @Override
    public void onClick(View v)
    {
        // Turns the view id back into the button's control key, reversing the getResourceID call
        // made when the button was built.
        final int button = _parentView.getIdFromResourceID(v.getId());
        finish();
        // The map is copied, so the presenter gets a snapshot that later changes to _selected
        // cannot alter.
        new BVRunnables.MultiSelectFinishedRunnable(_listViewPresenterId, _parentView, button,
                new HashMap<Integer, Object>(_selected)).run();
    }

    // ------------------------------------------------------------------
    // IMultiSelect
    // ------------------------------------------------------------------

    @Override
    public boolean getMultiSelectSelectedState(int position)
    {
        return _selected.containsKey(position);
    }

    @Override
    public void multiSelectToggleSelector(View row, int position, boolean selected)
    {
        // A missing selector, or one that is neither Checkable nor an ImageView, leaves the row
        // unchanged.
        final View selector = row.findViewById(_parentView.getResourceID(KEY_SELECTOR));
        if (selector instanceof Checkable)
            ((Checkable) selector).setChecked(selected);
        else if (selector instanceof ImageView)
            ((ImageView) selector).setImageResource(_parentView.getImageResourceID(selected ? ICON_CHECKED : ICON_EMPTY));
    }

    @Override
    public void multiSelectSelectorVisibility(View row, int position, boolean isMultiSelect)
    {
        final View selector = row.findViewById(_parentView.getResourceID(KEY_SELECTOR));
        // GONE rather than INVISIBLE, so rows outside multi-select keep no space for the selector.
        if (selector != null)
            selector.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
    }
}
