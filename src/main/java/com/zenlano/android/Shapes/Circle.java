/*
 * A circular region defined by a centre and a radius. Hit tests measure the Euclidean distance
 * from the centre, and drawing passes the same centre and radius to the canvas.
 */
package com.zenlano.android.Shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

// $codepro.audit.disable constantValueBoolean, com.instantiations.assist.eclipse.analysis.enforceRequiredParameterizedNullnessAnnotations
/**
 * Implements a circle shaped region
 *
 */
public class Circle extends Region
{
    public float _x;
    public float _y;
    public float _radius;
        
    public Circle(int id, float x, float y, float radius)
    {
        _id = id;
        _x = x;
        _y = y;
        _radius = radius;
    }
    
    @Override
    public boolean isPointWithinRegion(float x, float y) 
    {
        // Points exactly on the edge count as inside. For example, with centre (0,0) and radius 5,
        // the point (3,4) is at distance 5 and returns true.
        return Math.sqrt(Math.pow((x-_x),2.0) + Math.pow((y-_y),2.0)) <= _radius;
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        canvas.drawCircle(_x, _y, _radius, paint);
    }
}
