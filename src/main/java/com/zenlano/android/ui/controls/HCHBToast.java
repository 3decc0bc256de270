/*
 * Shows a long-duration toast whose view is a horizontal row with an icon followed by the message
 * text, built in code. Both constructors store the context and then run the same setup routine.
 * The two-argument form uses the platform's default application icon.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** Custom Toast class showing an icon next to the message */
public class HCHBToast extends Toast
{
	/**
	 * setDefaults creates its views from this context, so it must be assigned before setDefaults
	 * is called.
	 */
	private Context _context;

    public HCHBToast(Context context, String text)
    {
		super(context);
    	_context = context;
    	setDefaults(text, android.R.drawable.sym_def_app_icon);
	}

    public HCHBToast(Context context, String text, int iconResID)
    {
		super(context);
    	_context = context;
    	setDefaults(text, iconResID);
    }

    private void setDefaults(String text, int iconResID)
    {
		LinearLayout tempLayout = new LinearLayout(_context);

    	// Main Layout
    	tempLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	// In this ARGB value, alpha 0x88 out of 0xFF makes the light grey background partly
    	// see-through.
    	tempLayout.setBackgroundColor(0x88DADADA);

        tempLayout.setPadding(5,5,5,5);
    	tempLayout.setOrientation(LinearLayout.HORIZONTAL);

    	// ICON
    	ImageView imageView = new ImageView(_context);
    	imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
    	imageView.setImageResource(iconResID);
    	imageView.setPadding(5,5,5,5);

    	// TEXT
    	TextView textView = new TextView(_context);
    	textView.setText(text);
    	textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
    	textView.setBackgroundColor(0x448921);

    	tempLayout.addView(imageView);
        tempLayout.addView(textView);

        // The toast is centred vertically, with zero x and y offsets.
        setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        setDuration(Toast.LENGTH_LONG);
        // Setting a custom view makes the toast show this icon-and-text row in place of its
        // default layout.
        setView(tempLayout);
    }

}
