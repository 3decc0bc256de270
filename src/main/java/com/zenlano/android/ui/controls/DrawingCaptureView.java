package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlano.android.ui.utilities.UIUtilities;
import com.zenlano.core.Logger;
import com.zenlano.core.Point;
import com.zenlano.core.PointList;

import java.util.ArrayList;

/*******************************************************************
 * Custom RelativeLayout used for capturing drawings
 * 
 *********************************************************************/
public class DrawingCaptureView extends RelativeLayout implements
		SurfaceHolder.Callback
{
	protected static final String FEATURE_LOG_TAG = "DrawingCapture";

	protected static final String ONE_FINGER_ONLY_MSG = "Please use only one finger.";

	private enum IntersectionType
	{
		BX_INTERIOR,
		BX_ENTERING,
		BX_EXITING,
		BX_EXTERIOR
	};

	private final Matrix _identityMatrix = new Matrix();

	private SurfaceView _drawingSurface;
	private Canvas _virtualCanvas;
	private Bitmap _canvasBitmap;
	private final Paint _paint = new Paint();
	private String _instructionsText = "Begin drawing.  Press MENU when complete or to re-do.";
	private TextView _instructionsView; 
	private int _instructionsTextColor = 0x7F000000;
	private int _lineColor = 0xFF000000;
	private int _backgroundColor = 0xFFFFFFAF;
	private int _width, _height;
	
	/**
	 * Committed strokes, in drawing order. drawing() returns this same list after scaling and
	 * compressing it in place.
	 */
	private final ArrayList<PointList> _pointLists = new ArrayList<PointList>();
	protected float _lineWidth = 2F;
	private PointList _activePointList = null;
	private Path _activePath = null;
	private Point _prevPoint = null;
	private Rect _boundaryTestRect;
	private boolean _instructionsVisible = true;
	
	private boolean _needsPostProcessing = true;
	// Number of leading strokes in _pointLists that are already scaled and compressed.
	private int _processedLists = 0;
	
	
	/**
	 * These are static, so setScaledDimensions and the scaled_width/scaled_height attributes
	 * change the target scale for every instance.
	 */
	protected static float _scaledWidth = 1000F;
	protected static float _scaledHeight = 1000F;

	public DrawingCaptureView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Attributes are applied before ctor_common so that the custom text and color are used
		// when the child views are built.
		applyAttributes(attrs);
		ctor_common(context);
	}

	public DrawingCaptureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
		ctor_common(context);
	}

	public DrawingCaptureView(Context context)
	{
		super(context);
		ctor_common(context);
	}
	
	private void ctor_common(Context context)
	{
		LayoutParams layoutParams;
		layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		_drawingSurface = new SurfaceView(context);
		this.addView(_drawingSurface, layoutParams);  
	
		layoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		_instructionsView = new TextView(context);
		_instructionsView.setBackgroundColor(Color.TRANSPARENT);
		_instructionsView.setTextColor(_instructionsTextColor);
		_instructionsView.setText(_instructionsText);
		_instructionsView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		_instructionsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		this.addView(_instructionsView, layoutParams); 
		
		_paint.setColor(_lineColor);
		_paint.setStyle(Style.STROKE);
		_paint.setStrokeWidth(UIUtilities.dipToPixel(_lineWidth, context));
		_paint.setStrokeCap(Cap.ROUND);
		_paint.setStrokeJoin(Join.BEVEL);
		_paint.setDither(false);
		_paint.setAntiAlias(true);

		this.setFocusable(false);
		
		// Drawing only becomes possible once the surface exists, and surfaceCreated then clears
		// it the first time.
		_drawingSurface.getHolder().addCallback(this);
	}

	// Read our custom attributes and apply them.
	private void applyAttributes(AttributeSet attrs)
	{
		int count;
		count = attrs.getAttributeCount();
		for (int index = 0; index < count; index++)
		{
			String key = attrs.getAttributeName(index);
			// Attributes are matched by bare name. Color values go through Color.parseColor, which
			// throws IllegalArgumentException on an unrecognized color.
			if (key.equals("background") && attrs.getAttributeResourceValue(index, 0) == 0)
				setBackgroundColor(Color.parseColor(
						attrs.getAttributeValue(index)));
			else if (key.equals("instructions_textcolor"))
				_instructionsTextColor = Color.parseColor(
						attrs.getAttributeValue(index));
			else if (key.equals("instructions_text"))
				_instructionsText = attrs.getAttributeValue(index);
			else if (key.equals("line_color"))
				setLineColor(Color.parseColor(
						attrs.getAttributeValue(index)));
			else if (key.equals("scaled_width"))
				_scaledWidth = Integer.parseInt(attrs.getAttributeValue(index));
			else if (key.equals("scaled_height"))
				_scaledHeight = Integer.parseInt(attrs.getAttributeValue(index));
		}
	}

	/***************************************************************
	 * Draw the current path on the canvas
	 ***************************************************************/
	private void drawCurrentPath()
	{
		if (_activePath == null)
			return;
		Canvas canvas;
		SurfaceHolder holder = _drawingSurface.getHolder();
		// lockCanvas may return null while the surface is not ready. The bitmap still receives the
		// path, so it is shown on the next successful draw.
		canvas = holder.lockCanvas();
		if (null != _virtualCanvas &&
				null != _paint)
			_virtualCanvas.drawPath(_activePath, _paint);
		if (null != canvas)
		{
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
		}
	}
	
	/***************************************************************
	 * Draw onto the referenced canvas
	 ***************************************************************/
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (canvas == null || _canvasBitmap == null ||
			_identityMatrix == null)
			return;
		canvas.drawBitmap(_canvasBitmap, _identityMatrix, null);
	}

	/***************************************************************
	 * Called internally when we have determined that we may
	 * need to parse the internal data-structure to set up for 
	 * returning the interpreted result.
	 ***************************************************************/
	private void performPostProcessing()
	{
		// Scaling mutates the stored points, so running it twice would scale them twice. The flag
		// is set again by Clear and addPointToPath.
		if (!_needsPostProcessing)
			return;
		scaleDrawing();
		compressDrawing();
		_processedLists = _pointLists.size();
		_needsPostProcessing = false;
	}
	
	/***************************************************************
	 * Retrieve the accumulated points describing the drawing.
	 ***************************************************************/
	public ArrayList<PointList> drawing()
	{
		performPostProcessing();
		return _pointLists;
	}
	
	/***************************************************************
	 * Change the instructions.
	 ***************************************************************/
	public void setInstructionsText(String instructions)
	{
		_instructionsText = instructions;
		_instructionsView.setText(_instructionsText);
	}
	
	/***************************************************************
	 * Change the instruction color
	 ***************************************************************/
	public void setInstructionsTextColor(int color)
	{
		// The alpha is forced to 127 (about half transparent), whatever alpha the given color has.
		// The value is stored only; the text view is not updated here.
		_instructionsTextColor = Color.argb(127, Color.red(color),
				Color.green(color), Color.blue(color));
	}
	
	/***************************************************************
	 * Change the drawing color
	 ***************************************************************/
	public void setLineColor(int color)
	{
		_lineColor = color;
		_paint.setColor(_lineColor);
	}

	/***************************************************************
	 * Change the drawing width
	 ***************************************************************/
	public void setLineWidth(float width)
	{
		// The stored value is in pixels, and _paint's stroke width is not changed here.
		_lineWidth = UIUtilities.dipToPixel(width, this.getContext());
	}
	
	/***************************************************************
	 * Set the target scale for the drawing.  Since the UI rendering
	 * surface may be different on differing devices, we will bring
	 * the drawings down to a common scale.  The default scale is 
	 * 1000x1000.
	 ***************************************************************/
	public static void setScaledDimensions(int width, int height)
	{
		_scaledWidth = width;
		_scaledHeight = height;
	}

	/***************************************************************
	 * Set the color to use in erasing the background when the 
	 * surface is cleared.
	 ***************************************************************/
	public void setBackgroundColor(int color)
	{
		_backgroundColor = color;
	}
	
	/***************************************************************
	 * Erase the current drawing
	 ***************************************************************/
	public void Clear()
	{
		_pointLists.clear();
		_processedLists = 0;
		_activePointList = null;
		_activePath = null;
		// The backing bitmap is created once, sized to the surface at the time of the first Clear.
		// surfaceCreated triggers that first call. Later clears reuse the same bitmap even if the
		// surface size changes.
		if (_virtualCanvas == null)
		{
			_width = _drawingSurface.getWidth();
			_height = _drawingSurface.getHeight();
			_canvasBitmap = Bitmap.createBitmap(_width, _height,
					Bitmap.Config.ARGB_8888);
			_virtualCanvas = new Canvas();
			_virtualCanvas.setBitmap(_canvasBitmap);
		}
		_virtualCanvas.drawColor(_backgroundColor);
		Canvas canvas;
		SurfaceHolder holder = _drawingSurface.getHolder();
		canvas = holder.lockCanvas();
		if (null != canvas)
		{
			// Subclasses draw onto the bitmap canvas here, after the background fill and before it
			// is shown.
			onClear(_virtualCanvas);
			onDraw(canvas);
			holder.unlockCanvasAndPost(canvas);
		}
		_instructionsView.setVisibility(View.VISIBLE);
		_instructionsVisible = true;
		_needsPostProcessing = true;
	}

	// Hook for subclasses to draw onto the freshly cleared canvas.
	protected void onClear(Canvas canvas)
	{
	}
	
	/***************************************************************
	 * Called whenever the path (scribble) is being added to.  This
	 * amount to building up the array of points representing the
	 * drawing.  The delta is added to the last points in the list
	 * so that when the path is generated, it will draw a line/curve
	 * between the end point of last addition and the new point.
	 ***************************************************************/
	public void addPointToPath(Point p)
	{
		// If no stroke is active, this point starts a new one with moveTo. Otherwise a line
		// segment is appended.
		if (null != _activePointList &&
			_activePath != null)
			_activePath.lineTo(p.x, p.y);
		else
		{
			_activePointList = new PointList();
			_activePath = new Path();
			_activePath.moveTo(p.x, p.y);
		}
		_activePointList.add(p);
		_needsPostProcessing = true;
	}

	/***************************************************************
	 * Handle a single x,y coordinate from a motion event.
	 * Here we break out the different cases while checking
	 * boundary conditions.
	 ***************************************************************/
	private void addSingleMovement(float x, float y)
	{
		Point p = new Point((int)x,(int)y);
		Point intersection = new Point();
		// Repeated identical points are ignored, so a stroke never holds consecutive duplicates
		// from touch input.
		if (_prevPoint != null && _prevPoint.equals(p))
			return;
		IntersectionType bx = BoundaryIntersection(_prevPoint, p, intersection);
		switch (bx)
		{
		case BX_INTERIOR:
			// Simple case: just add the point (already checked above that
			// it is different and we don't worry about different
			// pressure/size for now).
			addPointToPath(p);
			_prevPoint = p;
			break;
		// The clipped edge point starts the visible part of the stroke, unless the new point
		// already lies on it.
		case BX_ENTERING:
			// Here we have crossed the boundary from
			// outside to inside, so we add the boundary
			// point before the new point.
			if (!intersection.equals(p))
				addPointToPath(intersection);
			addPointToPath(p);
			_prevPoint = p;
			break;
		// Exiting ends the stroke through pointerUp, which clears _prevPoint. Later outside points
		// then count as exterior until the finger re-enters, which starts a new stroke.
		case BX_EXITING:
			// Draw up to the boundary, then end the stroke.
			addPointToPath(intersection);
			drawCurrentPath();
			pointerUp();
			break;
		case BX_EXTERIOR:
			// Here we are still outside of allowed
			// boundary.  Just keep track of the point
			// but don't actually draw.
			_prevPoint = p;
			break;
		}
	}
	
	/***************************************************************
	 * Indicate that the touch event has started as a valid drawing
	 * event
	 ***************************************************************/
	private void pointerDown(float x, float y)
	{
		// Touches at negative coordinates do not start a stroke, so _activePointList stays null.
		if (x < 0 || y < 0)
			return;		
		// Create a new point list and add the pen location
		// to it.
		_activePath = new Path();
		_activePath.moveTo(x, y);
		_activePointList = new PointList();
		Point p = new Point((int)x,(int)y);
		_activePointList.add(p);
		_prevPoint = p;
		
		// Turn off the instructions view
		if (_instructionsVisible)
		{
			_instructionsView.setVisibility(View.GONE);
			_instructionsVisible = false;
		}
	}
	
	/***************************************************************
	 * Indicate that the touch event has stopped
	 ***************************************************************/
	public void pointerUp()
	{
		// Flushes the final segment to the bitmap before the stroke is committed to _pointLists.
		drawCurrentPath();
		if (null != _activePointList)
		{
			_pointLists.add(_activePointList);
			_activePointList = null;
			_activePath = null;
			_prevPoint = null;
		}
	}
	
	/***************************************************************
	 * Determine what the layout dimensions should be.  The 
	 * rendering surface is being scaled so that it is proportionate
	 * according to the data-type and size of the drawing coordinates.
	 ***************************************************************/
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		this.setMinimumWidth((int)_scaledWidth);
		this.setMinimumHeight((int)_scaledHeight);
		// Height follows the target aspect ratio. For example, a width of 800 with a 1000x1000
		// target gives a height of 800, and both are marked MEASURED_STATE_TOO_SMALL because they
		// fall below 1000.
		int height = (int)((float)width * _scaledHeight / _scaledWidth);
		int hMod = 0;
		int wMod = 0;
		if (height < _scaledHeight)
			hMod = View.MEASURED_STATE_TOO_SMALL;
		if (width < _scaledWidth)
			wMod = View.MEASURED_STATE_TOO_SMALL;
		setMeasuredDimension(
				View.MeasureSpec.makeMeasureSpec(width, wMod),
				View.MeasureSpec.makeMeasureSpec(height, hMod));
		_drawingSurface.measure(
				View.MeasureSpec.makeMeasureSpec(
						width - _drawingSurface.getPaddingLeft() -
						_drawingSurface.getPaddingRight(),
						View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(
						height - _drawingSurface.getPaddingTop() -
						_drawingSurface.getPaddingBottom(),
						View.MeasureSpec.EXACTLY));
		_instructionsView.measure(
				View.MeasureSpec.makeMeasureSpec(
						width - _instructionsView.getPaddingLeft() -
						_instructionsView.getPaddingRight(),
						View.MeasureSpec.EXACTLY), 
				View.MeasureSpec.makeMeasureSpec(
						height - _instructionsView.getPaddingTop() -
						_instructionsView.getPaddingBottom(),
						View.MeasureSpec.EXACTLY));
	}

	/***************************************************************
	 * Layout the rendering surface and static text views according
	 * to their desired placement. 
	 ***************************************************************/
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Both children fill this view. The size is taken from this view's own bounds, one pixel
		// larger than r-l by b-t.
		_drawingSurface.layout(0, 0, (r-l)+1, (b-t)+1);
		_instructionsView.layout(0, 0, (r-l)+1, (b-t)+1);
	}

	/***************************************************************
	 * Handle the touch event to capture the drawing.
	 ***************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int historicalIndex;
		int historySize;
		// Only pointer id 0 is treated as valid, except that a lone pointer is always accepted,
		// even if its id is not 0.
		boolean valid = event.getPointerId(event.getActionIndex()) == 0;
		if (event.getPointerCount() == 1)
			valid = true;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// First, only take care of validating pointer 0
			// (the first finger).
			if (valid)
			{
				if (null == _boundaryTestRect)
				{
					// The boundary rect is built once, on the first touch, from the view size
					// times the reported precision. A precision of 0 is treated as 1 so the rect
					// is not empty.
					float xPrec = 0F;
					float yPrec = 0F;
					if (event.getXPrecision() == 0.0F)
						xPrec = 1.0F;
					else
						xPrec = event.getXPrecision();
					if (event.getYPrecision() == 0.0F)
						yPrec = 1.0F;
					else
						yPrec = event.getYPrecision();
					_boundaryTestRect = new Rect(0, 0, 
							(int)(xPrec * (float)getWidth()),
							(int)(yPrec * (float)getHeight()));
				}
				pointerDown(event.getX(event.getActionIndex()), 
						event.getY(event.getActionIndex()));
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Complain!
			playSoundEffect(SoundEffectConstants.CLICK);
			Toast toast = Toast.makeText(getContext(), 
					ONE_FINGER_ONLY_MSG, Toast.LENGTH_SHORT);
			toast.show();
			break;
		case MotionEvent.ACTION_UP:
			if (valid)
				pointerUp();
			break;
		case MotionEvent.ACTION_MOVE:
			if (valid)
			{
				int activePointerIndex = event.getActionIndex();
				historySize = event.getHistorySize();
				if (0 != historySize)
				{
					float prevX, prevY, x, y;
					// The -1 sentinel forces the first historical sample through. Later samples
					// equal to the one before them are skipped.
					prevX = prevY = -1.0F;
					for (historicalIndex = 0; historicalIndex < historySize; historicalIndex++)
					{
						x = event.getHistoricalX(activePointerIndex, historicalIndex);
						y = event.getHistoricalY(activePointerIndex, historicalIndex);
						if (prevX != x || prevY != y)
						{
							prevX = x;
							prevY = y;
							addSingleMovement(x, y);
						}
					}
					x = event.getX(activePointerIndex);
					y = event.getY(activePointerIndex);
					// The current position is added only if it differs from the last historical
					// sample, which avoids a duplicate point.
					if (prevX != x || prevY != y)
						addSingleMovement(x, y);
				}
				else
				{
					addSingleMovement(event.getX(activePointerIndex), 
							event.getY(activePointerIndex));
				}
				// The whole active path is redrawn onto the bitmap after each move batch, not just
				// the new segment.
				drawCurrentPath();
			}
			break;
		}
		return true;
	}
	
	/***************************************************************
	 * A post-processing method to reduce the number of points
	 * on the array of output points.  Some drawing on the tablet is 
	 * still captured as straight line segments (from the user 
	 * drawing long 'straight' lines) and applications may want to 
	 * know more complex curves.  The output from this method will 
	 * keep the entry and exit points of such collinear ranges and 
	 * eliminate (hopefully) the intermediate collinear stuff.
	 ***************************************************************/
	private void compressDrawing()
	{
		Point p1, p2, p3;
		int numPointsOriginal = 0, numPointsTotal = 0;
		for (int i = _processedLists; i < _pointLists.size(); i++)
		{
			PointList tmpList = _pointLists.get(i);
			numPointsOriginal += tmpList.size();
			// Every list keeps at most its two end points plus each middle point that is kept.
			// Lists of two or fewer points are left untouched.
			numPointsTotal += tmpList.size() < 2 ? tmpList.size() : 2;
			if (tmpList.size() > 2)
			{
				p1 = tmpList.get(0);
				p2 = tmpList.get(1);
				int indexMiddle = 1;
				// indexMiddle tracks p2's current index in tmpList. It advances to k after each
				// step, and k steps back after a removal so that it stays p2's index. p1 is the
				// last kept point and p3 is the look-ahead point.
				for (int k = 2; k < tmpList.size(); k++)
				{
					// A middle point equal to the start point is dropped.
					boolean keepPoint = p1.x != p2.x || p1.y != p2.y;
					p3 = tmpList.get(k);
					if (keepPoint)
					{
						boolean isLine = false;
						int dx = p3.x - p1.x, dy = p3.y - p1.y;
						// With a vertical p1-p3 line, p2 is collinear only when it shares p1's x
						// and its y lies between the ends.
						if (0 == dx)
							isLine = p2.x == p1.x && ( (p1.y <= p2.y && p2.y <= p3.y)
									|| (p1.y >= p2.y && p2.y >= p3.y) );
						else
						{
							// This interpolates p2's y on the line from p1 to p3, rounded. For
							// example, p1=(0,0), p3=(4,2) and p2=(2,1) give 0+0.5*2+0.5=1.5, which
							// truncates to 1 and matches, so p2 is dropped. p2 must also lie
							// between p1 and p3 on both axes.
							int yInterpolated = (int)(p1.y + ( ((float)dy / (float)dx) *
									(float)(p2.x - p1.x) ) + 0.5);
							isLine = yInterpolated == p2.y && ( (p1.x <= p2.x && p2.x <= p3.x)
									|| (p1.x >= p2.x && p2.x >= p3.x) ) &&
								( (p1.y <= p2.y && p2.y <= p3.y)
									|| (p1.y >= p2.y && p2.y >= p3.y) );
						}
						if (isLine)
							keepPoint = false;
					}
					if (keepPoint)
					{
						numPointsTotal++;
						p1 = p2;
					}
					else
					{
						tmpList.remove(indexMiddle);
						k--;
					}
					indexMiddle = k;
					p2 = p3;
				}
			}
		}
		Logger.verbose(FEATURE_LOG_TAG, "Coordinates compressed from " +
				Integer.toString(numPointsOriginal) + " points down to " +
				Integer.toString(numPointsTotal));
		return;
	}

	/***************************************************************
	 * Scale the drawing so that its pixel range is consistent across
	 * devices
	 ***************************************************************/
	private void scaleDrawing()
	{
		// Both axes use the smaller of the two ratios so the drawing keeps its aspect ratio and
		// fits inside the scaled box. For example, a 500x400 surface with a 1000x1000 target gives
		// scaleX 2.0 and scaleY 2.5, so the scale is 2.0.
		float scaleX = _scaledWidth / this._drawingSurface.getWidth();
		float scaleY = _scaledHeight / this._drawingSurface.getHeight();
		float scale = scaleX < scaleY ? scaleX : scaleY;
		Logger.info(FEATURE_LOG_TAG, "Scale factor is " + Float.toString(scale));
		for (int i = _processedLists; i < _pointLists.size(); i++)
			for (Point p : _pointLists.get(i))
			{
				// Points are rewritten in place, which is why performPostProcessing guards with
				// _needsPostProcessing. Adding 0.5 before the cast rounds non-negative values, so
				// (100,50) at scale 2.0 becomes (200,100).
				p.x = (int)(p.x * scale + 0.5);
				p.y = (int)(p.y * scale + 0.5);
			}
	}
	
	/***************************************************************
	 * Figure out the length of the drawing
	 ***************************************************************/
	public final double drawingLength()
	{
		// Once post-processing has run, the points are already in scaled units, so the factor
		// drops to 1.0 to avoid applying the scale a second time.
		final double scaleX = !_needsPostProcessing ? 1.0 : 
			_scaledWidth / this._drawingSurface.getWidth();
		final double scaleY = !_needsPostProcessing ? 1.0 :
			_scaledHeight / this._drawingSurface.getHeight();
		double total = 0;
		double scale = scaleX < scaleY ? scaleX : scaleY;
		for (PointList pl : _pointLists)
		{
			// Each stroke's length is the sum of its segment lengths, scaled. A stroke totalling
			// 5.0 or less is not counted.
			Point prev = pl.get(0);
			double total2 = 0;
			int x = prev.x, y = prev.y;
			for (int i = 1; i < pl.size(); i++)
			{
				Point p = pl.get(i);
				final double delta_x = (double)(p.x - x);
				final double delta_y = (double)(p.y - y);
				total2 += Math.sqrt( (delta_x * delta_x) +
						(delta_y * delta_y)) * scale;
				x = p.x;
				y = p.y;
			}
			// Arbitrarily filter out really small strokes, like 5 pixels.
			if (total2 > 5.0)
				total += total2;
		}
		return total;
	}
	
	/***************************************************************
	 * Determine if/where the line segment intersects the boundary.
	 * The intersecting point is stored in the third argument and the
	 * return value describes how the segment crosses the boundary.
	 ***************************************************************/
	private IntersectionType BoundaryIntersection(Point a, Point b, Point intersection)
	{
		// With no previous point, only b's position decides the result and the intersection is not
		// written.
		if (a == null)
			return (_boundaryTestRect.contains(b.x, b.y) ? 
				IntersectionType.BX_INTERIOR :
				IntersectionType.BX_EXTERIOR);
		// Swap the points and adjust the intersection
		// type if we are exiting the boundary rect.
		IntersectionType intType = IntersectionType.BX_INTERIOR;
		// When the segment leaves the rect, the endpoints are swapped so that from here on a is
		// always the outside point and b the inside one. Both entering and exiting can then share
		// one clipping path.
		if (_boundaryTestRect.contains(a.x, a.y))
		{
			if (_boundaryTestRect.contains(b.x, b.y))
				return IntersectionType.BX_INTERIOR;
			else
			{
				intType = IntersectionType.BX_EXITING;
				Point tmp = a;
				a = b;
				b = tmp;
			}
		}
		else
		{
			if (_boundaryTestRect.contains(b.x, b.y))
				intType = IntersectionType.BX_ENTERING;
			else
				return IntersectionType.BX_EXTERIOR;
		}
		// guaranteed that a is outside the rect from here on
		int dx = a.x - b.x;
		int dy = a.y - b.y;
		if (dx == 0)
		{
			intersection.x = b.x;
			// Only need to clip on top or bottom
			if (a.y < 0)			// On top
				intersection.y = 0;
			else
				intersection.y = _boundaryTestRect.bottom - 1;
		}
		else if (dy == 0)
		{
			intersection.y = b.y;
			// Only need to clip on left or right-hand side
			if (a.x < 0)			// On left
				intersection.x = 0;
			else
				intersection.x = _boundaryTestRect.right - 1;
		}
		else
		{
			// The y-intercept and the boundary points are computed in integer math, so the
			// divisions truncate and the intersection can be off by a pixel.
			int yIntercept = b.y - ( (dy * b.x) / dx );
			// Do the easy check for the left/right boundaries first
			if (a.x < 0)
			{
				if (yIntercept >= 0 && yIntercept < _boundaryTestRect.bottom)
				{
					intersection.x = 0;
					intersection.y = yIntercept;
					return intType;
				}
			}
			else
			{
				if (a.x >= _boundaryTestRect.right)
				{
					intersection.y = ((_boundaryTestRect.right - 1) * dy) / dx + yIntercept;
					if (intersection.y >= 0 && intersection.y < _boundaryTestRect.bottom)
					{
						intersection.x = _boundaryTestRect.right - 1;
						return intType;
					}
				}
			}
			if (a.y < 0)		// On top
			{
				intersection.x = (-yIntercept * dx) / dy;
				intersection.y = 0;
				return intType;
			}
			// If a is neither left nor right inside the range and not above, the crossing is taken
			// to be the bottom edge, clamped to bottom-1 so that it lies inside the rect.
			intersection.y = _boundaryTestRect.bottom - 1;
			intersection.x = ((intersection.y - yIntercept) * dx) / dy;
			return intType;
		}
		return intType;
	}

	// Start with a cleared drawing the first time the surface exists; later the
	// kept drawing is shown again. The other surface callbacks are unused.
	public void surfaceCreated(SurfaceHolder holder)
	{
		if (_virtualCanvas == null)
			Clear();
		else
		{
			Canvas canvas = holder.lockCanvas();
			if (null != canvas)
			{
				onDraw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}	
}
