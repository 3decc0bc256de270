package com.zenlano.android.core.android;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The spinnerholder is a standard object that can be used to do a few basic functions with spinners
 * 1. retain spinner data source from a fragment
 * 2. retain spinner required statuses so that you can loop and validate all spinners information
 * 3. maintain selection
 * 
 * This entire class should be able to be re-created from the bundle
 */
public final class SpinnerHolder
{
    // the string tag that will identify the spinners in the bundle 
    public static final String SPINNER_SELECT_TAG = "SPINNER_SELECT_TAG";
    public static final String SPINNER_REQUIRED_TAG = "SPINNER_REQUIRED_TAG";
    
    // the mapping is the main map that stores all the key/values for this spinner
    private final Map<Integer, String[]> _spinnerMapping = new HashMap<Integer, String[]>();
    
    // selected position per spinner id
    private final Map<Integer, Integer> _spinnerSelect = new HashMap<Integer, Integer>();
    
    // required status per spinner id
    private final Map<Integer, Boolean> _spinnerRequired = new HashMap<Integer, Boolean>();
    
    public SpinnerHolder() {}
    
    /**
     * Rebuilds a holder from a bundle written by getBundle; the bundle must contain the
     * "SPINNER_IDS" int array.
     */
    public SpinnerHolder(final Bundle bundle)
    {
        // Each spinner's values are stored under its id turned into a string, for example id 42
        // under the key "42".
        for (int id : bundle.getIntArray("SPINNER_IDS"))
        {
            final String[] values = bundle.getStringArray(String.valueOf(id));
            _spinnerMapping.put(id, values);    
        }
        
        // retrieve the selected slots from the bundle
        for (Map.Entry<Integer, String[]> spinner : _spinnerMapping.entrySet()) 
        {
            // Selections are only read for ids listed in SPINNER_IDS, so a selection for an
            // unmapped spinner does not survive a round trip.
            if (bundle.containsKey(spinner.getKey() + SPINNER_SELECT_TAG))
            {
                int select = bundle.getInt(spinner.getKey() + SPINNER_SELECT_TAG);
                _spinnerSelect.put(spinner.getKey(), select);
            }
        }
        
       // retrieve the required statuses from the bundle
       for (Map.Entry<Integer, String[]> spinner : _spinnerMapping.entrySet()) 
       {
           // Required flags follow the same rule: only ids that also have a mapping are restored.
           if (bundle.containsKey(spinner.getKey() + SPINNER_REQUIRED_TAG))
           {
               boolean required = bundle.getBoolean(spinner.getKey() + SPINNER_REQUIRED_TAG);
               _spinnerRequired.put(spinner.getKey(), required);
           }
       }
        
    }
    
    /**
     * Writes everything to a new bundle; keys are the id followed by the tag, for example
     * "42SPINNER_SELECT_TAG".
     */
    public Bundle getBundle()
    {
        Bundle retval = new Bundle();
        
        // load mappings into bundle
        final int[] spinnerIDs = new int[_spinnerMapping.size()];
        int i = 0;
        for (Map.Entry<Integer, String[]> spinner : _spinnerMapping.entrySet()) 
        {
            retval.putStringArray(spinner.getKey().toString(), spinner.getValue());
            spinnerIDs[i] = spinner.getKey();
            i++;
        }
        
        // this keeps track of all the spinner id's in the mapping
        retval.putIntArray("SPINNER_IDS", spinnerIDs);
        
        // load selections into bundle
        for (Map.Entry<Integer, Integer> entry : _spinnerSelect.entrySet()) 
        {
            retval.putInt(entry.getKey() + SPINNER_SELECT_TAG , entry.getValue());
        }
        
        // load requiredness into bundle
        for (Map.Entry<Integer, Boolean> entry : _spinnerRequired.entrySet()) 
        {
            retval.putBoolean(entry.getKey() + SPINNER_REQUIRED_TAG , entry.getValue());    
        }
        
        return retval;
    }
    
    public void addSpinnerMapping(int viewID, String[] contents)
    {
        _spinnerMapping.put(viewID, contents);
    }
    
    public void addSpinnerSelection(int viewID, int selectionKey)
    {
        _spinnerSelect.put(viewID, selectionKey);
    }
    
    public void addSpinnerRequired(int viewID, boolean required)
    {
        _spinnerRequired.put(viewID, required);
    }
    
    /**
     * Returns the live map, so changes made by the caller change this holder.
     */
    public Map<Integer, String[]> getMapping()
    {
        return _spinnerMapping;
    }
    
    /**
     * Unboxes the stored value, so an id that was never given a selection throws instead of
     * returning a default.
     */
    public int getSelection(int spinnerID)
    {
        return _spinnerSelect.get(spinnerID);
    }
    
    /**
     * Unboxes the same way as getSelection, so an id with no required flag throws.
     */
    public boolean getRequired(int spinnerID)
    {
        return _spinnerRequired.get(spinnerID);
    }
}
