/*
 * Copies text to the system clipboard on the UI thread and returns whether it succeeded.
 * setClipboard blocks the caller until the UI-thread work finishes, using the application's
 * postToUIAndWait. setClipboardAPI picks the clipboard API according to the platform level.
 */
package com.zenlano.android.core.android;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.zenlano.core.HSynchronousUIRunnableWithResult;
import com.zenlano.core.Logger;
import com.zenlano.interfaces.IClipboardAPI;

public class ClipboardAPI implements IClipboardAPI 
{
    
    BaseApplication _app; 
    
    public ClipboardAPI(BaseApplication app)
    {
        _app = app;
    }

    
    @Override
    @SuppressWarnings("deprecation")
    public boolean setClipboard(final String label, final String text)
    {
        HSynchronousUIRunnableWithResult<Boolean> runnable = new HSynchronousUIRunnableWithResult<Boolean>()
        {
            @Override
            public void runThis()
            {
                setResult(setClipboardAPI(label, text));
            }
            
        };
        
        // Returns after the runnable has run, running it inline when already on the UI thread.
        _app.postToUIAndWait(runnable);
        
        return runnable.getResult();
    }
    

    @SuppressWarnings("deprecation")
    private boolean setClipboardAPI(String label, String text)
    {      
        Object service = null;
        
        try
        {
            service = _app.getSystemService("clipboard");
            
            // API 11 and later use ClipData through android.content.ClipboardManager. Otherwise
            // the older text-only manager is used and the label is ignored.
            if (DeviceAPI.isDeviceCompatibleStatic(11) && service instanceof ClipboardManager)
            {
                ClipboardManager cm = (ClipboardManager)service;
                
                ClipData data = ClipData.newPlainText(label , text);
                               
                cm.setPrimaryClip(data);  
                
                return true;
            }
            else if (service instanceof android.text.ClipboardManager)
            {          
                android.text.ClipboardManager cm = (android.text.ClipboardManager)service;
                cm.setText(text);       
                return true;               
            }            
        }
        catch (Throwable t)
        {
            Logger.error("Clipboard", t);
        }                
        
        // Reached on an exception or when the service is neither clipboard type; logging the
        // service's class helps tell which case occurred.
        Logger.error("Clipboard", "Clipboard class: " + (service != null ? service.getClass().toString() : "null"));

        return false;
    }

}
