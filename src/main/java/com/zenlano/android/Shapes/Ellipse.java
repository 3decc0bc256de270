package com.zenlano.android.Shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

//$codepro.audit.disable com.instantiations.assist.eclipse.analysis.enforceRequiredParameterizedNullnessAnnotations
/**
 * Implements an ellipse shaped region
 *
 */
public class Ellipse extends Region
{
    public float _x;
    public float _y;
    public float _w;
    public float _h;
        
    /**
     * Constructor for Ellipses
     * @param id 
     * @param x Center x position
     * @param y Center y position
     * @param w Width
     * @param h Height
     */
    public Ellipse(int id, float x, float y, float w, float h)
    {
        _id = id;
        _x = x;
        _y = y;
        _w = w;
        _h = h;
    }

    /**
     * Constructor for circles
     * @param id 
     * @param x Center x position
     * @param y Center y position
     * @param radius Circle's radius (width and height will be set to 2 * radius)
     */
    public Ellipse(int id, float x, float y, float radius)
    {
        _id = id;
        _x = x;
        _y = y;
        _w = radius * 2.0f;
        _h = radius * 2.0f;
    }

    public Ellipse(Circle c)
    {
        _id = c._id;
        _x = c._x;
        _y = c._y;
        _w = c._radius * 2.0f;
        _h = c._radius * 2.0f;
    }

    
    @Override
    public boolean isPointWithinRegion(float x, float y) 
    {
        // Both unequal-axis branches use the same test: a point is inside when ((x-cx)/(w/2))^2 +
        // ((y-cy)/(h/2))^2 <= 1. A zero width or height divides by zero here.
        if (_w > _h)
            return (Math.pow(2.0 * (x-_x)/_w,2.0) + 
                    Math.pow(2.0 * (y-_y)/_h,2.0) <= 1.0);
        else if (_w < _h)
            return (Math.pow(2.0 * (x-_x)/_w,2.0) + 
                    Math.pow(2.0 * (y-_y)/_h,2.0) <= 1.0);
        else
            return (2 * Math.sqrt(Math.pow((x-_x),2.0) + Math.pow((y-_y),2.0)) <= _w);
    }

    
    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        // circle case
        if (_w == _h)
            canvas.drawCircle(_x, _y, _w / 2, paint);
        else
        {
            // The oval's bounding box is centred on (_x, _y). For x=10, w=4 it spans 8 to 12.
            RectF oval = new RectF();
            oval.left = _x - _w/2;
            oval.top = _y- _h/2;
            oval.right = oval.left + _w;
            oval.bottom = oval.top + _h;
            canvas.drawOval(oval, paint);
        }
    }
}
