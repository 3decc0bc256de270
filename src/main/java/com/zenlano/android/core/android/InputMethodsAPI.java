/*
 * Wraps the Android input method service to log which input methods are installed and which are
 * enabled, and to show or hide the on-screen keyboard for a given view. Each call fetches the
 * InputMethodManager from the stored context again. log() reads both lists through the two private
 * helpers and writes each method's user-visible label, resolved through the package manager.
 */
package com.zenlano.android.core.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenlano.core.Logger;
import com.zenlano.interfaces.IInputMethodsAPI;

import java.util.List;

public class InputMethodsAPI
    implements IInputMethodsAPI
{
    /**
     * Used both to look up the input method service and to reach the package manager that loads
     * each method's label.
     */
    private final Context _context;
    public InputMethodsAPI(final Context context)
    {
        _context = context;
    }

    @Override
    public void log()
    {
        Logger.info("Input", "* All Input Methods *");
        int i;
        List<InputMethodInfo> methods = getAvailableInputMethods();
        for(i=0;i< methods.size();i++)
        {
            Logger.info("Input", methods.get(i).loadLabel(_context.getPackageManager()).toString());
        }

        Logger.info("Input", "* Enabled Input Methods *");
        methods = getEnabledInputMethods();
        for(i=0;i<methods.size();i++)
        {
            Logger.info("Input", methods.get(i).loadLabel(_context.getPackageManager()).toString());
        }
    }


    @Override
    public boolean hideSip(Object view)
    {
        boolean result = false;
        // The cast runs before the null check, so a non-View argument throws ClassCastException,
        // while null returns false without touching the service.
        View v = (View)view;
        if (v != null)
        {
            InputMethodManager imm =  (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 request a plain hide, and the method returns the manager's own result.
            result = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return result;
    }

    @Override
    public boolean showSip(Object view)
    {
        boolean result = false;
        View v = (View)view;
        if (v != null)
        {
            InputMethodManager imm =  (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 request a plain show, and the method returns the manager's result for
            // this view.
            result = imm.showSoftInput(v, 0);
        }
        return result;
    }

    private List<InputMethodInfo> getAvailableInputMethods()
    {
        InputMethodManager imManager = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imManager.getInputMethodList();
    }

    private List<InputMethodInfo> getEnabledInputMethods()
    {
        InputMethodManager imManager = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imManager.getEnabledInputMethodList();
    }
}
