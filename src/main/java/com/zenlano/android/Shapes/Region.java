package com.zenlano.android.Shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

//$codepro.audit.disable com.instantiations.assist.eclipse.analysis.enforceRequiredParameterizedNullnessAnnotations
/**
 * Base class defining basic interface for shapes representing regions on a 2D plane.
 * Provides for an id and highlight state for that region for UI interactivity.
 *  
 *
 */
public abstract class Region
{
	/**
	 * Subclass constructors set this id directly, since the base constructor takes no arguments.
	 */
	protected int _id;
	protected boolean _highlighted = false;
	/**
	 * Semi-transparent red. The alpha byte 0x5F lets the region underneath show through when
	 * highlighted.
	 */
	protected int _highlightColor = 0x5FFF0000;  // ARGB
	
	/**
	 * Protected so that only subclasses in this hierarchy construct a Region.
	 */
	protected Region() {}
	
	public int getId() { return _id; }
	public void setID(int _id) { this._id = _id; }
    public boolean isHighlighted() { return _highlighted; }
    public void setHighlighted(boolean highlighted) { this._highlighted = highlighted; }
    public int getHighLightColor() { return _highlightColor; }
    public void setHighLightColor(int color) { _highlightColor = color; }

    /**
     * Abstract method which tests to see if the given 2D point is within the boundary of the region
     * @param x The x location to test
     * @param y The y location to test
     * @return true if the point is within the boundary, else false
     */
    public abstract boolean isPointWithinRegion(float x, float y);
    /**
     * Abstract method which draws the region to a canvas
     * @param canvas The canvas to which to draw
     * @param paint Paint object to use for drawing
     */
    public abstract void draw(Canvas canvas, Paint paint);
}
