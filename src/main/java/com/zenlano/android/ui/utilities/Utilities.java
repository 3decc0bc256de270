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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.zenlano.core.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Miscellaneous utility methods */
public class Utilities
{
    /**
     * Cache keyed by file name. It is static, so drawables live for the whole process, and it is
     * not synchronized.
     */
    private static final Map<String, BitmapDrawable> _bitMapMapMap = new HashMap<String, BitmapDrawable>();

    public static class LibraryImages
    {
        public static final String ADD_BUTTONICON = "AddIcon.png";
        public static final String DELETE_BUTTONICON = "DeleteIcon.png";
        public static final String SAVE_BUTTONICON = "SaveIcon.png";
        public static final String ADD_MENUICON = "AddIcon.png";
        public static final String DELETE_MENUICON = "DeleteIcon.png";
        public static final String SAVE_MENUICON = "SaveIcon.png";
        public static final String NAVIGATE_GOTO_ICON = "arrow_goto.png";
        public static final String NAVIGATE_BACK_ICON = "arrow_goback.png";
        public static final String CALENDAR_ICON = "calendar.png";
        public static final String TIME_ICON = "time.png";
        public static final String WHEEL_BACKGROUND = "wheel_bg.png";
        public static final String WHEEL_VALUE = "wheel_val.png";

    }

    /** Internal private method to load a bitmap from the library/ui resources. */
    private static Bitmap loadBitmap(String filename)
    {
        final InputStream in = Utilities.class.getResourceAsStream("/com/zenlano/android/ui/resources/" + filename);

        BitmapFactory.Options options = null;
        final Bitmap bitmap;
        if (in == null)
            bitmap = null;
        else
        {
            options = new BitmapFactory.Options();
            final DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            // The system display metrics give the device density in dpi.
            options.inTargetDensity = dm.densityDpi;
            // Resource images are treated as high density artwork and scaled to the target
            // density.
            options.inDensity = DisplayMetrics.DENSITY_HIGH;
            options.inScaled = true;

            // The stream is not closed after decoding.
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }

        return bitmap;
    }

    /** Detaches the callbacks of all cached bitmap drawables */
    public static void cleanup()
    {
        // Detaching callbacks stops cached drawables from keeping views alive. The cache entries
        // themselves stay.
        for (final BitmapDrawable drawable : _bitMapMapMap.values())
            drawable.setCallback(null);
    }

    /** Attempt to load a bitmap from the library/ui resources, caching the result */
    public static BitmapDrawable loadLibraryBitmap(final String filename)
    {
        // Only successful loads are cached, so a missing file is searched for again and logged on
        // every call.
        BitmapDrawable bmd = _bitMapMapMap.get(filename);
        if (bmd == null)
        {
            final Bitmap bm = loadBitmap(filename);
            if (bm != null)
            {
                bmd = new BitmapDrawable(bm);
                _bitMapMapMap.put(filename, bmd);
            }
            else
            {
                Logger.warning("Utilities", "Bitmap not found: " + filename);
                bmd = null;
            }
        }

        return bmd;
    }

    /** Attempt to load a NinePatch bitmap from the library/ui resources */
    public static Drawable loadLibraryNinePatch(String filename)
    {
        // Not cached, so each call reads the resource again.
        Drawable bmd = NinePatchDrawable.createFromStream(Utilities.class.getResourceAsStream("/com/zenlano/android/ui/resources/" + filename), filename);
        return bmd;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device
     * density.
     *
     * @param dips A value in dp (dp) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display
     *            metrics
     * @return int An int value to represent px equivalent to dp depending on
     *         device density
     */
    //TODO: we might want to move this to a conversion class
    public static int dipToPixel(float dips, Context context)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. For
        // example, 10 dp at density 1.5 gives 15.5, which becomes 15.
        final int pixels = (int) (dips * scale + 0.5f);
        return pixels;
    }

    public static float pixelToDip(int pixels, Context context)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dipToPixel without rounding. For example, 15 px at density 1.5 gives 10.0.
        final float dips = pixels / scale;
        return dips;
    }

    /**
     * This method returns the width of the screen in pixels.
     *
     * @param context Used to fetch the current metrics
     * @return int The width of the screen in pixels
     */
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * This method returns the height of the screen in pixels.
     *
     * @param context Used to fetch the current metrics
     * @return int The height of the screen in pixels
     */
    public static int getScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float scaledFontInDips(int dips, Context context)
    {
    	// scaledDensity includes the user's font size setting, unlike density.
    	final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        final float scaledDips = dips * scale;
        return scaledDips;
    }

    public static float scaledDips(int dips, Context context)
    {
    	final float scalefactor = context.getResources().getDisplayMetrics().density;
    	final float scaleddips = ((float) dips) * scalefactor;
    	return scaleddips;
    }

	/** Is the device currently in portrait orientation */
	public static boolean isPortraitOrientation(Context context)
	{
	    // On 2.x releases the orientation is decoded from the display rotation instead of the configuration.
        boolean retval;
	    // The check is a string prefix match on the release name, such as "2.3.3".
	    if(!Build.VERSION.RELEASE.startsWith("2.") )
		{
			Configuration configuration = context.getResources().getConfiguration();
			// A square configuration is counted as portrait.
			retval = ((configuration.orientation == Configuration.ORIENTATION_PORTRAIT) || (configuration.orientation == Configuration.ORIENTATION_SQUARE));
		}
		else
		{
			final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			final int orientation = display.getOrientation();
			// Rotation 0 or 180 is treated as portrait. This assumes the device's natural
			// orientation is portrait.
			retval = (orientation == Surface.ROTATION_0) || (orientation == Surface.ROTATION_180);
		}
		return retval;
	}

	public List<String> getUnmappedImages()
	{
		// TODO: IMPLEMENT THIS FUNCTION IF WE WANT ANY DIAGNOSTIC TOOLS TO VERIFY UNMAPPED IMAGES.
		return null;
	}
}
