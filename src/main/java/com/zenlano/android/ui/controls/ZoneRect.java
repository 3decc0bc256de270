/*
 * Holds one tappable zone: an original rectangle and label anchor in image coordinates, a label,
 * an id and mark flags. The polygon constructor also creates translated copies that callers
 * rescale into view coordinates. contains, getZone and getLabelPosition prefer the translated
 * values and fall back to the originals when the first constructor left them null.
 */
package com.zenlano.android.ui.controls;

import android.graphics.Point;
import android.graphics.Rect;

import com.zenlano.interfaces.structs.HPolygon;

public class ZoneRect
{
	public ZoneRect ( final Rect zone, final Point labelPos, final String zoneLabel, int id )
	{
		_zone = zone;
		_zoneTranslated = null;
		_labelPos  			= labelPos;
		_labelPosTranslated = null;
		_zoneLabel = zoneLabel;
		_id 	   = id;
	}
	
	public ZoneRect ( final HPolygon zone, String zoneLabel, int id, boolean displayCenterX, boolean displayCenterDot )
	{
		_zone = createRectangle ( zone );
		_zoneTranslated = new Rect ( _zone );
		_displayCenterX = displayCenterX;
		_displayCenterDot = displayCenterDot;
		_labelPos 	= new Point ( (int) _zone.exactCenterX (), (int) _zone.exactCenterY () );
		_labelPosTranslated = new Point ( _labelPos );
		// A null label becomes empty here, while the Rect constructor keeps null.
		_zoneLabel   = zoneLabel == null ? "" : zoneLabel;
		_id 	   = id;
	}
	
	public static final Rect createRectangle( HPolygon polygon )
	{
		// Builds the bounding box of the polygon's vertices, so points (10,5), (30,40) and (20,15)
		// give Rect(10, 5, 30, 40). With no vertices, the extremes keep their start values and
		// left ends up greater than right. Only xpoints.length is checked, so ypoints must be at
		// least as long.
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for ( int x = 0; x < polygon.xpoints.length; x++ )
		{
			int xcoord = polygon.xpoints[x];
			minX = Math.min ( minX, xcoord );
			maxX = Math.max ( maxX, xcoord );
			int ycoord = polygon.ypoints[x];
			minY = Math.min ( minY, ycoord );
			maxY = Math.max ( maxY, ycoord );
		}

		return new Rect ( minX, minY, maxX, maxY );
	}

	public void translateZoneHeight ( float heightScaleFactor )
	{
		// Always scales from the untouched originals, so the result depends only on the latest
		// factor.
		_zoneTranslated.bottom = (int) ( _zone.bottom * heightScaleFactor );
		_zoneTranslated.top	   = (int) (_zone.top * heightScaleFactor );
		_labelPosTranslated.y = (int) (_labelPos.y * heightScaleFactor);
	}
	
	public void translateZoneWidth ( float widthScaleFactor, int shiftByX )
	{
		// Scales, then shifts: left 100 with factor 0.5 and shift 125 becomes 175.
		_zoneTranslated.left = (int) ( _zone.left * widthScaleFactor ) + shiftByX;
		_zoneTranslated.right = (int) ( _zone.right * widthScaleFactor ) + shiftByX;
		_labelPosTranslated.x = (int) (_labelPos.x * widthScaleFactor) + shiftByX;
	}
	
	public Boolean contains ( int x, int y )
	{
		// Rect.contains includes the left and top edges but excludes the right and bottom ones.
		if (_zoneTranslated != null) return _zoneTranslated.contains ( x, y );
		return _zone.contains ( x, y );
	}

	public Rect getZone ()
	{
		if (_zoneTranslated != null) return _zoneTranslated;
		return _zone;
	}
	
	public String getLabel ()
	{
		return _zoneLabel;
	}
	
	public Point getLabelPosition ()
	{
		if (_labelPosTranslated != null) return _labelPosTranslated;
		return _labelPos;
	}
	
	public int getID ()
	{
		return _id;
	}
	
	public boolean displayCenterX()
	{
		return _displayCenterX;
	}
	
	public boolean displayCenterDot()
	{
		return _displayCenterDot;
	}

	private final Rect _zone;
	private final Rect _zoneTranslated;
	private final Point _labelPos;
	private final Point _labelPosTranslated;
	private final String _zoneLabel;
	private final int _id;
	private boolean _displayCenterX = false;
	private boolean _displayCenterDot = false;
}
