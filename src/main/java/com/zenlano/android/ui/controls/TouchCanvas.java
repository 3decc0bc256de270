/*
 * Shows an image scaled to fit the view and centered horizontally, overlays rectangular zones with
 * optional outlines and labels, and reports which zones a tap lands in. loadImage stores a
 * deferred load that runs once onMeasure has recorded the view size. loadImageInternal then sets
 * the scale factors and horizontal shift, and translateZones uses them to map every zone from
 * image to view coordinates. Because loadZones also translates with the current factors, zones and
 * image can be supplied in either order. Taps are matched against the translated zones, and the
 * matching ids go to the listener on finger-up.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zenlano.interfaces.events.IWoundMapTouchEvent;

import java.util.ArrayList;
import java.util.List;

public class TouchCanvas extends ImageView implements IWoundMap
{
	public TouchCanvas ( Context context )
	{
		super(context);
		setDrawingCacheEnabled(true);
	}

	public TouchCanvas ( Context context, AttributeSet attrs )
	{
		super(context, attrs);
		_context = context;
		
		// Set the focus so we can handle key events
		setFocusable(true);
		setDrawingCacheEnabled(true);
	}
	
	public TouchCanvas ( Context context, AttributeSet attrs, int defStyle )
	{
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(true);
	}

	protected void onDraw ( Canvas canvas )
	{
		// This method draws nothing until an image has been loaded, and the ImageView's own
		// drawing in super.onDraw still runs and lands on top.
		if (_bitmap != null)
		{
			Paint mPainter = null;
			// A negative alpha, the default -1, means drawing with a null paint, which is fully
			// opaque.
			if (_alpha >= 0)
			{
				mPainter = new Paint();
				mPainter.setAlpha(_alpha);
			}
			this.setBackgroundColor(Color.WHITE);
			canvas.drawBitmap (_bitmap, _shiftedX, 0, mPainter);
			drawZones ( canvas );
		}
	
		super.onDraw(canvas);
	}

	/**
	 * The value is only stored and takes effect at the next onDraw; it is passed to
	 * Paint.setAlpha, whose range is 0 to 255.
	 */
	public void setAlpha ( int alpha )
	{
		_alpha = alpha;
	}
	
	public boolean onTouchEvent ( MotionEvent ev )
	{
		// Returning true for every other event keeps the view receiving the rest of the gesture,
		// which lets ACTION_UP arrive after ACTION_DOWN.
		if ( !_touchable ) return false;
		
		switch ( ev.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				_touchedDown = true;
				break;
			case MotionEvent.ACTION_UP:
				// A tap counts only when a down was seen first, and the up position alone decides
				// which zones were hit. Overlapping zones yield several ids in list order, and the
				// listener is not called when none match.
				if ( _touchedDown )
				{
					IWoundMapTouchEvent listener = _touchEvent;

					_touchedDown = false;
					_touchedX = (int) ev.getX ();
					_touchedY = (int) ev.getY ();
					List<ZoneRect> touched = touchedZones ( _touchedX, _touchedY );
					if ( !touched.isEmpty() )
					{
						List<Integer> ids = new ArrayList<Integer>();
						for ( ZoneRect zone : touched )
						{
							ids.add ( zone.getID () );
						}
						// Notify via callback
						if(listener != null)
						{
							listener.notifyTouchedZones(ids);
						}
					}
				}
				break;
		}
		return true;
	}
	
	private List<ZoneRect> touchedZones ( int x, int y )
	{
		List<ZoneRect> touchedZones = new ArrayList<ZoneRect>();
		if ( !_touchZones.isEmpty() )
		{
			for ( ZoneRect zone : _touchZones )
			{
				// Uses the translated rectangle when the zone has one, so x and y are view pixels.
				if ( zone.contains ( x, y ) ) touchedZones.add ( zone );
			}
		}
		return touchedZones;
	}
	
	private void drawZones ( Canvas canvas )
	{
		if ( !_touchZones.isEmpty() )
		{
			for ( ZoneRect zonerect : _touchZones )
			{
				if ( zonerect != null )
				{
					if ( _showZonesRect ) drawZoneRect ( canvas, zonerect );
					drawZoneLabel ( canvas, zonerect );
				}
			}
		}
	}
	
	private static void drawZoneRect ( Canvas canvas, ZoneRect zonerect )
	{
		Paint paint = new Paint();
		paint.setStrokeWidth(3);
		paint.setColor( Color.RED );
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect( zonerect.getZone(), paint );
	}
	
	private static void drawZoneLabel ( Canvas canvas, ZoneRect zonerect )
	{
		if ( zonerect.getLabel() == null ) return;
		
		// Label "M" is drawn centered on its position
		if ( zonerect.getLabel().equalsIgnoreCase ( "M" ) )
		{
			Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
			paint.setTextSize( 20 );
			paint.setColor( Color.BLACK );
			float stringSize =  paint.measureText( zonerect.getLabel() );
			canvas.drawText( zonerect.getLabel(),
							 zonerect.getLabelPosition().x  - ( stringSize / 2 ), zonerect.getLabelPosition().y  + ( stringSize / 2 ), paint );
			return;
		}

		// Generic Label
		float width 	= 0;
		int lableX  = zonerect.getLabelPosition().x;
		float lableY  = zonerect.getLabelPosition().y;
		
		// X mark
		if ( zonerect.displayCenterX() )
		{
			Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
			paint.setTextSize( 24 );
			paint.setColor( Color.RED );
			width =  paint.measureText( "X" );
			lableY = zonerect.getLabelPosition().y  + ( width / 2 );
			canvas.drawText( "X", zonerect.getLabelPosition().x  - ( width / 2 ), lableY, paint );
		}
		// Center dot
		else if ( zonerect.displayCenterDot() )
		{
			Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
			// The dot is a radius-4 circle whose center sits 2 pixels left of and below the
			// anchor.
			width = 4;
			paint.setColor( Color.RED );
			float padX =  zonerect.getLabelPosition().x - width / 2;
			lableY =  zonerect.getLabelPosition().y + width / 2;
			canvas.drawCircle( padX, lableY, 4, paint );
		}
		
		if ( zonerect.getLabel().length() > 0 )
		{
			float locationY  = lableY;
			float locationX  = 0;
			Paint text = new Paint ( Paint.ANTI_ALIAS_FLAG );
			text.setTextSize( 20 );
			text.setColor( Color.BLACK );
			float stringSize = text.measureText( zonerect.getLabel () );
			locationX = lableX - ( stringSize / 2 );
			// When an X or dot was drawn, width holds its size and the label moves down by width
			// plus 3. For a dot with anchor y 100, the mark sits at y 102 and the text baseline at
			// 109. Otherwise width stays 0 and the label baseline is the anchor's y.
			if ( width > 1 ) locationY  += width + 3;
			canvas.drawText( zonerect.getLabel(), locationX , locationY, text );
		}
	}
	
    private void translateZones()
    {
        // Skipped while no zones exist. Each call scales from the zones' original coordinates, so
        // repeated calls do not compound.
        if(!_touchZones.isEmpty() && _scaleFactorHeight != 0)
        {
            for ( ZoneRect zone : _touchZones )
            {
                zone.translateZoneHeight(_scaleFactorHeight);
                zone.translateZoneWidth(_scaleFactorWidth, _shiftedX);
            }
        }
    }
    
    protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec )
    {
    	super.onMeasure ( widthMeasureSpec, heightMeasureSpec );
    	_controlWidth  = MeasureSpec.getSize ( widthMeasureSpec );
    	_controlHeight = MeasureSpec.getSize ( heightMeasureSpec );

        // Keeps 20 pixels of the measured height out of the area the image is fitted into.
        if ( _controlHeight > 20 ) _controlHeight -= 20;
        
    	// The pending load is never cleared, so every later measure decodes and rescales the image
    	// again for the current size.
    	if ( _loadImage != null )
    	{
    		// Image loaded before the layout was loaded, 
    		// need to load after we know the target width
    		_loadImage.run();
    	}
    }
	
	@Override
	public void loadImage(final byte [] bmp, final String fileType)
	{
		_loadImage = new Runnable ()
		{
			@Override
			public void run ()
			{
				loadImageInternal(bmp, fileType);
			}
		};
		
		// Runs immediately only when a width has already been measured; otherwise onMeasure runs
		// it.
		if ( _controlWidth > 0 ) _loadImage.run(); 
	}
	
	private void loadImageInternal(byte [] bmp, String fileType)
    {
        Bitmap rawBitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        
    	int width  = _controlWidth;
    	int height = _controlHeight;
        
        // Scale the image to fit the width or height of the view
        int rawWidth = rawBitmap.getWidth();
        int rawHeight = rawBitmap.getHeight();
        // Fits the image inside the view while keeping its aspect ratio, and sclImHeight is the
        // width the image would have at full view height. A 400 by 800 image in a 400 by 300 view
        // gives ratio 2 and 150, which fits, so the bitmap becomes 150 by 300, shifted 125 right.
        // An 800 by 400 image gives 600, which is too wide, so it becomes 400 by 200 with no
        // shift.
        double imgHWRatio = (double) rawHeight/rawWidth;
        
        // Scaled image width (with view height)
        int sclImHeight= (int)((double) height/imgHWRatio);

        if ( sclImHeight <= width )
        {
            width = sclImHeight;
        }
        else
        {
            height = (int)((double) width*imgHWRatio);
        }
        
        // translateZones reads these factors and _shiftedX, so they must be set before it runs.
        _scaleFactorHeight	= (float) height / rawHeight;
        _scaleFactorWidth	= (float) width / rawWidth;
        
        _shiftedX = width <= _controlWidth ? (_controlWidth - width)/2 : 0;
        _bitmap = Bitmap.createScaledBitmap ( rawBitmap, width, height, true );
        translateZones();
        invalidate();
    }

	@Override
	public void loadZones(List<ZoneRect> zones)
	{
		// Copies into a fresh list, so later changes to the caller's list do not affect hit
		// testing or drawing.
		_touchZones = new ArrayList<ZoneRect>();
		_touchZones.addAll(zones);
		translateZones();
		invalidate();
	}
	
	@Override
	public void showZonesRect ( Boolean show )
	{
		_showZonesRect = show;
	}

	@Override
	public void setTouchListener ( IWoundMapTouchEvent listener )
	{
		_touchEvent = listener;
	}
	
	public void setTouchable(boolean touchable)
	{
		_touchable = touchable;
	}
	
	
	protected Context _context; 
	
    private Bitmap _bitmap;
	private Boolean _showZonesRect = false;
	private float _scaleFactorWidth = 1.0f;
	private float _scaleFactorHeight = 1.0f;
	private int _shiftedX = 0;
    private int _controlWidth;
    private int _controlHeight;
    private int _alpha = -1;
    private boolean _touchable = true;
    private Runnable _loadImage = null;

    private List<ZoneRect> _touchZones = new ArrayList<ZoneRect>();
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP, so an up without a preceding down is ignored.
     */
    private Boolean _touchedDown = false;
    private int		_touchedX;
	private int		_touchedY;
	
	private IWoundMapTouchEvent 		_touchEvent;
}
