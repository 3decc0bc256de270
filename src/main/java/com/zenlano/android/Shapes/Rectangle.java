package com.zenlano.android.Shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

//$codepro.audit.disable com.instantiations.assist.eclipse.analysis.enforceRequiredParameterizedNullnessAnnotations
/**
 * Implements a rectangle shaped region
 *
 */
public class Rectangle extends Region
{
    public float _x; 
    public float _y;
    public float _w;
    public float _h;
    
    /**
     * Construct an instance of a Rectangle
     * @param id
     * @param x left hand edge x position
     * @param y top edge y position
     * @param w Width
     * @param h Height
     */
    public Rectangle(int id, float x, float y, float w, float h)
    {
        _id = id;
        _x = x;
        _y = y;
        _w = w;
        _h = h;
    }

    @Override
    public boolean isPointWithinRegion(float x, float y)
    {
        float rel_x = x - _x;
        float rel_y = y - _y;
        // The left and top edges are inclusive and the right and bottom edges exclusive. For x=0,
        // w=10, x=10 is outside while x=0 is inside.
        return (rel_x >= 0) && (rel_x < _w) && (rel_y >= 0) && (rel_y < _h); 
    }

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        // drawRect takes left, top, right, bottom, so the far edges are the origin plus the width
        // and height.
        canvas.drawRect(_x, _y, _x+_w, _y+_h, paint);
    }
}
