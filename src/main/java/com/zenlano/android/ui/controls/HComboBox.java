/*
 * Builds a combo box from a single-line AutoCompleteTextView, which shows inline suggestions as
 * the user types, and an arrow ImageButton that opens the whole suggestion list as a context menu
 * of a BaseView. setSuggestionSource supplies both the autocomplete adapter and the list and view
 * the button uses; until it is called the button does nothing. A button click posts a runnable
 * with postBusiness that shows the menu, then posts the chosen text back to the UI thread. Text
 * changes reach callers through Watcher, which skips the change made by setText and closes the
 * popup once the text matches a suggestion.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlano.android.core.android.BaseApplication;
import com.zenlano.android.ui.base.BaseView;
import com.zenlano.android.ui.controls.listeners.HEditTextWatcherChangedRunnable;
import com.zenlano.android.ui.utilities.UIUtilities;

import java.util.ArrayList;
import java.util.List;

public class HComboBox
    extends LinearLayout
    implements IHTextInput
{
    /**
     * The editable field; getText, setText, filters and listeners all act on it.
     */
    private AutoCompleteTextView _autoCompleteTextView;
    private ImageButton _dropDownButton;
    /**
     * When false, the field cannot take focus and a tap on it opens the suggestion menu as the
     * button does.
     */
    private boolean _textInputEnabled = true;
    /**
     * The caller's list itself is kept here, while the autocomplete adapter gets its own ArrayList
     * copy; both the button menu and Watcher.afterTextChanged read this one.
     */
    private List<String> _suggestions;
    /**
     * View whose showContextMenu displays the suggestions; null until setSuggestionSource runs.
     */
    private BaseView _baseView;
    /**
     * Set by setText so the next onTextChanged that a Watcher receives is not forwarded; that
     * Watcher clears it again.
     */
    private boolean _ignoreNext = false;

    public HComboBox(Context context)
    {
        super(context);

        createChildControls(context);
    }

    public HComboBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        createChildControls(context);
    }

    private void createChildControls(Context context)
    {
        // The field is added first and the button second, so the arrow sits to the right of the
        // text.
        setOrientation(LinearLayout.HORIZONTAL);

        _autoCompleteTextView = new AutoCompleteTextView(context);
        _autoCompleteTextView.setSingleLine();
        _autoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                            | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        _autoCompleteTextView.setRawInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                            | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

        //When text input is disabled, clicking the field acts like the dropdown button.
        _autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Forwarding needs text input off and the button enabled, so after
                // setEnabled(false) taps on the field are ignored as well.
                if (_dropDownButton != null && !_textInputEnabled && _dropDownButton.isEnabled()) {
                    HComboBox.this.onClick(v);
                }
            }
        });

        // Weight 1.0 lets the text field take all width the wrap-content button leaves over.
        LinearLayout.LayoutParams ap1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f);
        ap1.gravity = Gravity.CENTER_VERTICAL;
        addView(_autoCompleteTextView, ap1);

        _dropDownButton = new ImageButton(context);
        _dropDownButton.setImageResource(R.drawable.arrow_down_float);
        _dropDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                HComboBox.this.onClick(v);
            }
        });

        LinearLayout.LayoutParams ap2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ap2.gravity = Gravity.CENTER_VERTICAL;

        // Zero minimum sizes let the button shrink to its image rather than a default minimum
        // size.
        _dropDownButton.setMinimumWidth(0);
        _dropDownButton.setMinimumHeight(0);

        addView(_dropDownButton, ap2);

        UIUtilities.addSingleLineInputFilterIfNeeded(_autoCompleteTextView);

    }

    /**
     * Shared by the button and, when text input is off, by taps on the field.
     */
    public void onClick(View v)
    {
        //Close AutoComplete popup if open
        if (_autoCompleteTextView.isPopupShowing()) {
            _autoCompleteTextView.dismissDropDown();
        }

        // Nothing to show before setSuggestionSource has run or when the list is empty.
        if (_baseView == null || _suggestions == null || _suggestions.isEmpty()) {
            return;
        }

        // Final copies let the runnable use the view and list current at this click, even if
        // setSuggestionSource replaces them before it runs.
        final BaseView baseView = _baseView;
        final List<String> suggestions = _suggestions;
        final BaseApplication app = BaseView.ThreadLock.getApplication();
        if (app == null) {
            return;
        }

        // Runs through postBusiness; showContextMenu returns the chosen index, and the text is
        // only changed when that index fits the list.
        Runnable run = new Runnable() {
            @Override
            public void run(){

                //Show the suggestions as a context menu and apply the chosen one.
                int selectedChoice = baseView.showContextMenu("", suggestions.toArray(new String[suggestions.size()]));

                // With three suggestions, index 2 is applied, while -1 or 3 leaves the text as it
                // is.
                if (selectedChoice >= 0 && selectedChoice < suggestions.size()) {
                    final String newText = suggestions.get(selectedChoice);

                    // The text is set back through the UI thread; this calls the field's setText
                    // directly, not HComboBox.setText, so _ignoreNext stays false and listeners
                    // are told of the chosen value.
                    BaseView.ThreadLock.postToUI(new Runnable() {
                        @Override
                        public void run()
                        {
                            //Set the text
                            _autoCompleteTextView.setText(newText);
                        }
                    });
                }

            }
        };

        app.postBusiness(run);
    }

    /**
     * selectedIndex -1 shows defaultText when it is not null; any other index shows that
     * suggestion and must lie inside the list, so ["A","B"] with index 1 shows "B". The initial
     * text goes through setText, so listeners are not told of it, and the fields are stored only
     * afterwards, so the match check for that text uses the previous list or skips when there is
     * none.
     */
    public void setSuggestionSource(BaseView baseView, int type, List<String> suggestions, int selectedIndex, String defaultText) {
        List<String> suggestionsArrayList = new ArrayList<String>(suggestions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_dropdown_item_1line,suggestionsArrayList);
        _autoCompleteTextView.setAdapter(adapter);
        _autoCompleteTextView.setHint("<Choose or Edit>");
        if (selectedIndex == -1 && defaultText != null) {
            setText(defaultText);
        } else if (selectedIndex != -1) {
            setText(suggestions.get(selectedIndex));
        }

        _baseView = baseView;
        _suggestions = suggestions;
    }


    @Override
    public void setEnabled(boolean state) {
        // Disabling also disables the button, so neither the arrow nor a tap on the field opens
        // the menu.
        _autoCompleteTextView.setEnabled(state);
        _dropDownButton.setEnabled(state);

        // Focusability follows the enabled state and the text input setting
        _autoCompleteTextView.setFocusable(state && _textInputEnabled);
        _autoCompleteTextView.setFocusableInTouchMode(state && _textInputEnabled);
    }

    /**
     * Focusability here follows the flag alone; setEnabled is the method that combines it with the
     * enabled state.
     */
    public void setTextInputEnabled(boolean enabled) {
        _textInputEnabled = enabled;

        // The input field can only take focus while text input is enabled
        _autoCompleteTextView.setFocusable(enabled);
        _autoCompleteTextView.setFocusableInTouchMode(enabled);
    }

    public String getText() {
        return _autoCompleteTextView.getText().toString();
    }

    public void setText(String text) {
        // The flag is raised before the change so the Watcher callback this setText triggers is
        // skipped.
        _ignoreNext = true;
        _autoCompleteTextView.setText(text);
    }

    private AutoCompleteTextView getTextView() {
        return _autoCompleteTextView;
    }

    /**
     * Goes through setOrReplaceFilter, so a second call replaces the earlier LengthFilter rather
     * than adding another.
     */
    public void setMaxLength(int maxLength) {
        InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
        setOrReplaceFilter(filter);
    }

    /**
     * Filters are matched by exact class, and only the first one of that class is replaced. For
     * example, [F, LengthFilter(10)] given LengthFilter(20) becomes [F, LengthFilter(20)], while a
     * filter of a class not yet present is appended at the end.
     */
    protected void setOrReplaceFilter(InputFilter filter) {

        InputFilter[] filters = getTextView().getFilters();
        InputFilter[] newFilters;

        if (filters == null || filters.length == 0) {
            newFilters = new InputFilter[1];
            newFilters[0] = filter;
        } else {
            int filterIndex = -1;

            Class<? extends InputFilter> filterClass = filter.getClass();
            for (int i = 0; i < filters.length; ++i) {
                if (filters[i].getClass().equals(filterClass)) {
                    filterIndex = i;
                    break;
                }
            }

            if (filterIndex == -1) {
                //Add to current set
                newFilters = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, newFilters, 0, filters.length);
                newFilters[newFilters.length - 1] = filter;
            } else {
                //Replace current filter in set
                filters[filterIndex] = filter;  //Replace filter in set
                newFilters = filters;
            }
        }

        getTextView().setFilters(newFilters);

    }

    @Override
    public void addTextChangedListener(HEditTextWatcherChangedRunnable runnable) {
        // Each call adds its own Watcher, and all of them share the single _ignoreNext flag.
        _autoCompleteTextView.addTextChangedListener(new Watcher(runnable));
    }

    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        _autoCompleteTextView.setOnEditorActionListener(listener);
    }

    /***
     * Keeps reposting itself until the dropdown is showing, then dismisses it on a later pass.  This lets the
     * dismissal run outside of any change-listener or key-press processing.
     */
    protected void postDismiss()
    {
        post(new Runnable() {
            @Override
            public void run()
            {
                // While no popup shows, each pass posts another, so this keeps running on the
                // view's queue.
                if (_autoCompleteTextView.isPopupShowing()) {
                    //It is showing: dismiss it on the next pass
                    post(new Runnable() {
                        @Override
                        public void run() {
                            _autoCompleteTextView.dismissDropDown();
                        }
                    });
                } else {
                    //Not showing yet: try again later
                    postDismiss();
                }
            }
        });
    }

    /**
     * Adapts TextWatcher callbacks to HEditTextWatcherChangedRunnable.
     */
    class Watcher implements TextWatcher {

        HEditTextWatcherChangedRunnable _runnable;

        public Watcher(HEditTextWatcherChangedRunnable runnable) {
            _runnable = runnable;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (!_ignoreNext) {
                // Null text is passed on as an empty string.
                String changedValue = s != null ? s.toString() : "";
                _runnable.onTextChanged(changedValue, start, before, count);
            } else {
                _ignoreNext = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        //After a change, determine if the change matched one of the pre-defined suggestions.  If so, close the popup.
        @Override
        public void afterTextChanged(Editable s) {
            String msg = s != null ? s.toString() : "";

            // Empty text or no suggestion list leaves nothing to match.
            if (msg.equals("") || _suggestions == null) {
                return;
            }

            for (String suggestion : HComboBox.this._suggestions) {
                // The match ignores case, so "apple" matches "Apple"; the loop stops at the first
                // match, so one dismissal is posted per change.
                if (msg.equalsIgnoreCase(suggestion)) {
                    postDismiss();
                    break;
                }
            }
        }

    }

}
