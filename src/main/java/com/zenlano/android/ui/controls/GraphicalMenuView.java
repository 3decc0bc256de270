/*
 * Draws a background bitmap on a SurfaceView overlay, scaled to fit the measured size with its
 * aspect ratio kept, and turns touches into clicks on shape regions laid over it. Construction can
 * read the bitmap from the bg_bitmap attribute and adds the overlay. onMeasure picks the scale
 * factor; surfaceCreated then rescales every region and paints the background. On a finger lift,
 * the first region under the pointer is reported to the listener by id, or its highlight is
 * toggled when no listener is set. The bitmap must be set before the view is measured, and regions
 * must be added in bitmap pixels before the surface is created.
 */
package com.zenlano.android.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.zenlano.android.Shapes.Circle;
import com.zenlano.android.Shapes.Ellipse;
import com.zenlano.android.Shapes.Rectangle;
import com.zenlano.android.Shapes.Region;
import com.zenlano.interfaces.IRegionClickEvent;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

public class GraphicalMenuView extends RelativeLayout implements
		SurfaceHolder.Callback {

	// -----------------------------------------------------------------------
	// Background drawable properties
	// -----------------------------------------------------------------------
	protected Bitmap _backgroundBitmap;
	/**
	 * Child that fills this layout; every paint goes through its holder's locked canvas.
	 */
	protected SurfaceView _overlay;
	/**
	 * Compared against each raw attribute name in applyAttributes.
	 */
	protected final String ATTR_BGBITMAP = "bg_bitmap";
	/**
	 * When null, a click toggles the region's highlight instead of being reported.
	 */
	protected IRegionClickEvent _onRegionClickEvent = null;
	/**
	 * Displayed size divided by bitmap size; onMeasure resets it to 1 and recomputes it each pass.
	 */
	protected float _scaleFactor;

	/**
	 * Kept in insertion order; hit-testing returns the first match, so earlier regions win where
	 * shapes overlap.
	 */
	protected ArrayList<Region> _regions;

	/**
	 * Scale factor already applied to each region's coordinates.
	 */
	private final Map<Region, Float> _appliedScales = new IdentityHashMap<Region, Float>();

	/**
	 * Each constructor starts with scale 1 and an empty region list. Only the two that take
	 * attributes can pick up bg_bitmap.
	 */
	public GraphicalMenuView(final Context context) {
		super(context);
		this._scaleFactor = 1;
		this._regions = new ArrayList<Region>();
		constructionHelper(context, null);
	}

	public GraphicalMenuView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this._scaleFactor = 1;
		this._regions = new ArrayList<Region>();
		constructionHelper(context, attrs);
	}

	public GraphicalMenuView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this._scaleFactor = 1;
		this._regions = new ArrayList<Region>();
		constructionHelper(context, attrs);
	}

	// -----------------------------------------------------------------------
	// Constructor helper method, helps constructor chaining and DRY
	// -----------------------------------------------------------------------
	private void constructionHelper(final Context context,
			final AttributeSet attrs) {
		// The one-argument constructor passes null, so its background has to come from
		// setBackgroundBitmap.
		if (attrs != null)
			applyAttributes(attrs);
		commonConstruction(context);
	}

	private void applyAttributes(final AttributeSet attrs) {
		// A bitmap that is already present is never replaced by the attribute.
		if (this._backgroundBitmap != null)
			return;

		final int n = attrs.getAttributeCount();

		// --------------------------------------------------------------------
		// Loop through all the attributes, looking for the background
		// bitmap attribute.
		// --------------------------------------------------------------------

		for (int i = 0; i < n; i++) {
			// There isn't a method to get an attribute by name,
			// so just do a manual search.
			if (ATTR_BGBITMAP.equals(attrs.getAttributeName(i))) {

				// ---------------------------------------------------------
				// The attribute value is a compiled resource ID; a value
				// of 0 means no resource was given.
				// ---------------------------------------------------------
				final int bitmapAttrId = attrs.getAttributeResourceValue(i, 0);

				// A value of 0 means the attribute was not a resource reference, so only positive
				// IDs are decoded.
				if (bitmapAttrId > 0)
					this._backgroundBitmap = BitmapFactory.decodeResource(
							getContext().getResources(), bitmapAttrId);

				// Stops at the first matching name, so any later duplicate of the attribute is
				// ignored.
				break;
			}
		}
	}

	private void commonConstruction(final Context context) {
		// --------------------------------------------------------------------
		// Add a full-size surface view as the drawing overlay and turn off
		// focus for us.
		// --------------------------------------------------------------------
		final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// onLayout later stretches the overlay to this view's full bounds.
		this.addView(_overlay = new SurfaceView(context), rlp);

		this.setFocusable(false);

		// Registering here makes surfaceCreated run the first region scaling and paint once the
		// surface exists.
		this._overlay.getHolder().addCallback(this);
	}

	public void setRegionClickEvent(final IRegionClickEvent regionClickEvent) {
		this._onRegionClickEvent = regionClickEvent;
	}

	/**
	 * Stretches the whole bitmap (null source rect) over the overlay's drawing rect. This wipes
	 * anything drawn before, including highlights.
	 */
	public void eraseBackground(final Canvas canvas) {
		final Rect dest = new Rect();
		this._overlay.getDrawingRect(dest);
		canvas.drawBitmap(this._backgroundBitmap, null, dest, null);
	}

	private void transformRegions() {
		final Rect backgroundBitmapRect = new Rect();
		this._overlay.getDrawingRect(backgroundBitmapRect);

		// If the overlay already matches the bitmap size, regions stay in bitmap pixels and the
		// applied scales are not touched.
		final int h = this._backgroundBitmap.getHeight();
		final int w = this._backgroundBitmap.getWidth();
		if ((backgroundBitmapRect.width() == w)
				&& (backgroundBitmapRect.height() == h)) {
			return; // No transformation needed
		}

		// Scales coordinates in place, relative to the scale already applied to each region.
		// Regions must be in bitmap pixels when added.
		// Only the exact classes Circle, Ellipse and Rectangle are scaled; subclasses are left
		// unchanged.
		for (final Region r : this._regions) {
			final Float prev = this._appliedScales.get(r);
			// The factor is relative to the scale already applied. For example, a region at x=100
			// first gets scale 0.5, so prev is null, f=0.5 and x becomes 50. A later surface with
			// scale 0.75 gives f=0.75/0.5=1.5, and x becomes 75, which is 100×0.75.
			final float f = this._scaleFactor / (prev == null ? 1 : prev);
			this._appliedScales.put(r, this._scaleFactor);
			// Exact class comparison, so instanceof-style matching of subclasses does not happen.
			if (r.getClass() == Circle.class) {
				final Circle cir = (Circle) r;
				cir._x *= f;
				cir._y *= f;
				cir._radius *= f;
			} else if (r.getClass() == Ellipse.class) {
				final Ellipse ell = (Ellipse) r;
				ell._x *= f;
				ell._y *= f;
				ell._w *= f;
				ell._h *= f;
			} else if (r.getClass() == Rectangle.class) {
				final Rectangle rect = (Rectangle) r;
				rect._x *= f;
				rect._y *= f;
				rect._w *= f;
				rect._h *= f;
			}
		}
	}

	public void eraseBackground() {
		final SurfaceHolder holder = this._overlay.getHolder();
		// Every lockCanvas here is paired with unlockCanvasAndPost, which shows the frame.
		final Canvas canvas = holder.lockCanvas();
		eraseBackground(canvas);

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Repaints the background, clears every highlight, then sets the target to the opposite of its
	 * earlier state. At most one region is highlighted, and a second click on the same region
	 * leaves only the plain background.
	 */
	protected void toggleRegionHighlight(final Region region) {
		final SurfaceHolder holder = this._overlay.getHolder();
		final Canvas canvas = holder.lockCanvas();
		eraseBackground(canvas);

		final boolean newState = !region.isHighlighted();

		for (final Region r : this._regions) {
			r.setHighlighted(false);
		}

		region.setHighlighted(newState);
		if (region.isHighlighted()) {
			final Paint paint = new Paint();
			paint.setColor(region.getHighLightColor());
			region.draw(canvas, paint);
		}

		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Returns null when no region contains the point.
	 */
	private Region regionHitTest(final float x, final float y) {
		for (final Region r : this._regions)
			if (r.isPointWithinRegion(x, y))
				return r;
		return null;
	}

	/**
	 * A click is either reported by id or toggles the highlight, never both.
	 */
	private void dispatchRegionClick(final Region region) {
		if (this._onRegionClickEvent != null) {
			this._onRegionClickEvent.onRegionClick(region.getId());
		} else {
			toggleRegionHighlight(region);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// --------------------------------------------------------------------
		// Downs are consumed; on an up the region under the lifted pointer
		// receives the click.
		// --------------------------------------------------------------------

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The pointer index comes from the action's high byte. For example, action 0x0106 gives
		// ACTION_POINTER_UP with index 1; a plain ACTION_UP gives index 0.
		final int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
				>> MotionEvent.ACTION_POINTER_ID_SHIFT;

		switch (action) {

		// Consuming the down is what makes Android deliver the matching up to this view.
		case MotionEvent.ACTION_DOWN:
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// A miss falls through to return false, as do moves and cancels.
			final Region r = regionHitTest(event.getX(index), event.getY(index));
			if (r != null) {
				dispatchRegionClick(r);
				return true;
			}
		}

		return false;
	}

	/**
	 * Does not remeasure or repaint; the new bitmap is used from the next measure and surface
	 * creation.
	 */
	public void setBackgroundBitmap(final Bitmap bitmap) {
		this._backgroundBitmap = bitmap;
		return;
	}

	/**
	 * Coordinates must be in bitmap pixels; scaling happens at the next surfaceCreated.
	 */
	public void addRegion(final Region region) {
		this._regions.add(region);
		return;
	}

	/**
	 * Returns the first region with that id, or null.
	 */
	public Region getRegion(final int id) {
		for (final Region r : this._regions)
			if (r.getId() == id)
				return r;
		return null;
	}

	// -----------------------------------------------------------------------
	//
	// C A L L B A C K S
	//
	// -----------------------------------------------------------------------

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format,
			final int width, final int height) {
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Regions are scaled before the paint; both run again whenever the surface is recreated.
		transformRegions();
		eraseBackground();
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
	}

	@Override
	public void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		float bitmapw, bitmaph;
		int viewWidth, viewHeight;

		// The reset keeps the factor from compounding across measure passes.
		this._scaleFactor = 1;
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		bitmaph = this._backgroundBitmap.getHeight();
		bitmapw = this._backgroundBitmap.getWidth();

		// For example, a 540×960 spec with a 1080×1080 bitmap gives scales 0.5 and 0.889; the
		// smaller one, 0.5, wins, so the measured size is 540×540. Spec sizes are used whatever
		// the spec mode.
		if ((viewWidth != bitmapw) || (viewHeight != bitmaph)) {
			final float widthScale = viewWidth / bitmapw;
			final float heightScale = viewHeight / bitmaph;

			if (widthScale < heightScale)
				this._scaleFactor = widthScale;
			else
				this._scaleFactor = heightScale;
		}

		bitmapw *= this._scaleFactor;
		bitmaph *= this._scaleFactor;
		// The int cast truncates, so 540.9 becomes 540.
		setMeasuredDimension((int) bitmapw, (int) bitmaph);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right,
			final int bottom) {
		// Places the overlay at this view's full size in local coordinates.
		this._overlay.layout(0, 0, right - left, bottom - top);
	}
}
