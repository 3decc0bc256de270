/*
 * Creates the login screen; no layout or behaviour is attached yet.
 */
package com.zenlano.android.rsl;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
           
    }
}
