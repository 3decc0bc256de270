package com.zenlano.android.ui.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenlano.android.ui.base.HSingleLineInputFilter;
import com.zenlano.core.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UIUtilities {

	public static class LibraryImages
	{
		public static final String SAVE_BUTTONICON    = "SaveIcon.png";
		public static final String ADD_BUTTONICON     = "AddIcon.png";
		public static final String DELETE_BUTTONICON  = "DeleteIcon.png";
		public static final String WHEEL_BACKGROUND   = "wheel_bg.png";
		public static final String WHEEL_VALUE        = "wheel_val.png";
		public static final String CALENDAR_ICON      = "calendar.png";
		public static final String TIME_ICON          = "time.png";
		public static final String NAVIGATE_BACK_ICON = "arrow_goback.png";
		public static final String NAVIGATE_GOTO_ICON = "arrow_goto.png";
	}
	
	/**
	 * Cache of drawables by asset name; it is never evicted, so each bitmap stays in memory for
	 * the life of the process.
	 */
	private final static Map<String, BitmapDrawable> _bitMapMapMap = new HashMap<>();
	
	private final static String BITMAP_ASSET_PREFIX = "/com/zenlano/android/ui/resources/";

	/**
	 * Reads a bitmap from the asset, sets the density to the current Device for scaling
	 */
	private static Bitmap loadBitmap(String assetName)
	{
		// Load bitmap based on assets
		InputStream bitmapInput = UIUtilities.class.getResourceAsStream(BITMAP_ASSET_PREFIX+assetName);
		// A missing resource yields null rather than an exception; callers must check.
		if(bitmapInput == null)
			return null;
		
		// Scale the image based on the screen
        DisplayMetrics d = Resources.getSystem().getDisplayMetrics();
        // The system metrics describe the device's display, so this is the device's density in dpi.
        float density = d.densityDpi;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // target density MUST be set 
        options.inTargetDensity=(int)density;
        // default density is 240
        options.inDensity=240;
        // set inScale to TRUE
        options.inScaled = true;
        
        // now load the bitmap
        return BitmapFactory.decodeStream(bitmapInput, null, options);
	}
	
	public static void cleanup()
	{
	    // Clears callbacks so cached drawables no longer point at views; the cache entries
	    // themselves stay.
	    for(BitmapDrawable draw : _bitMapMapMap.values())
	        draw.setCallback(null);
	}
	
	/**
	 * Retrieves the images from the asset directory for the library
	 * @param bitmapName The resource name for the bitmap
	 * @return The BitmapDrawable
	 */
	public static BitmapDrawable loadLibraryBitmap(String bitmapName)
	{
		// The same instance is shared by every caller asking for this name, so changing its state
		// affects all of them.
		BitmapDrawable bitmap = _bitMapMapMap.get(bitmapName);
		if(bitmap == null)
		{
			Bitmap loadedBitmap = loadBitmap(bitmapName);
			if(loadedBitmap == null)
			{
				Logger.warning("Utilities", "Bitmap not found: " + bitmapName);
				// Failures are not cached, so a missing name is looked up again and logged on
				// every call.
				return null;
			}
			bitmap = new BitmapDrawable(loadedBitmap);         
			_bitMapMapMap.put(bitmapName, bitmap);
		}
		return bitmap;
	}
	
	public static Drawable loadLibraryNinePatch(String imagename)
	{
		InputStream input = UIUtilities.class.getResourceAsStream(BITMAP_ASSET_PREFIX + imagename);
		Drawable d = NinePatchDrawable.createFromStream(input, imagename);
		return d;
	}


	
	/*
	 * Converts a dp (dip) value to pixel.
	 * 
	 * From http://developer.android.com/guide/practices/screens_support.html#dips-pels
	 * 
	 * "px = dp * (dpi / 160)"
	 */
	public static int dipToPixel(float dp, Context context) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before truncation rounds to nearest: 15 dp at density 1.5 gives 22.5, then 23
	    // px.
	    int pixels = (int) (dp * scale + 0.5f);
	    return pixels;
	}
	
	public static float pixelToDip(int pixels, Context context) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return pixels * scale;
	}
	
	public static  int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static  int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

    /**
     * Get scaled pixels
     * <br>http://developer.android.com/training/multiscreen/screendensities.html
     */
    public static float scaledFontInDips(int dpi, Context context)
    {
    	float scale = context.getResources().getDisplayMetrics().scaledDensity;
    	return dpi * scale;
    }
	
	/*
	 * Get the scale size in pixels
	 * http://developer.android.com/training/multiscreen/screendensities.html
	 */
	public static float scaledDips(int dp, Context context)
	{
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (dp * scale);
	}

	public static boolean isPortraitOrientation(Context context)
	{
		// Release strings beginning with "2." use the display rotation; ROTATION_0 and
		// ROTATION_180 count as portrait.
		if(Build.VERSION.RELEASE.startsWith("2."))
		{
			WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			int rotation = w.getDefaultDisplay().getOrientation();
			return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
		}
		else
		{
			Configuration config = context.getResources().getConfiguration();   
			// Square screens count as portrait.
			return config.orientation == Configuration.ORIENTATION_PORTRAIT
					|| config.orientation == Configuration.ORIENTATION_SQUARE;
		}
	}	
	
	public static void addInputFilter(EditText editText, InputFilter filt) {
		InputFilter[] filters = editText.getFilters();
		InputFilter[] new_filters;

		// Append the argument to the existing filter array.
		new_filters = new InputFilter[filters.length + 1];

		// The existing filters keep their order and the new filter runs last.
		System.arraycopy(filters, 0, new_filters, 0, filters.length);
		new_filters[new_filters.length - 1] = filt;

		// Set the filters for this edit text.
		editText.setFilters(new_filters);
	}
	
	public static void addSingleLineInputFilterIfNeeded(EditText e) {
		boolean needInputFilter = true;

		// If the box is multi line, don't assign the input filter.
		int type = e.getInputType();
		// Either multi-line flag is enough to leave the field without the single-line filter.
		if ( ( type & ( InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE ) ) != 0)
			needInputFilter = false;

		// If the input filter is not needed, return.
		if (!needInputFilter)
			return;

		addInputFilter(e, new HSingleLineInputFilter());
	}
}
