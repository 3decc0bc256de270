/*
 * Holds a polygon as parallel integer x and y arrays with an id, plus an optional text label, two
 * centre-marker display flags and an optional list of integer labels. The constructor copies the
 * coordinate lists into fixed arrays, and the remaining fields stay public and settable.
 */
package com.zenlano.interfaces.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class to hold no-ruler, non-mercator map coordinates
 * - Coordinates stored as points
 * - scaling is still needed
 *
 */
public class HPolygon
{
    public final int[] xpoints;
    public final int[] ypoints;
    public final int id;
    public String label;
    public boolean showCenterX;
    public boolean showCenterDot;
    public List<Integer> labels;
    
	public HPolygon(List<Integer> xcoord, List<Integer> ycoord, int id)
	{
	    showCenterX = false;
	    showCenterDot = false;
	    
	    this.id = id;
	    
	    // Vertex i is (xpoints[i], ypoints[i]), so both lists must have the same length; for
	    // example, x [0,10,10] with y [0,0,5] gives three vertices.
	    if(xcoord.size() != ycoord.size())
	        throw new RuntimeException("x != y for id = " + id);
	    
	    xpoints = new int[xcoord.size()];
	    for(int i = 0; i < xcoord.size(); i++)
	        xpoints[i] = xcoord.get(i);
	    
	    ypoints = new int[ycoord.size()];
        for(int i = 0; i < ycoord.size(); i++)
            ypoints[i] = ycoord.get(i);
    }
	
	public void setLabel(String label)
	{
	    this.label = label;
	}
	
	public void setShowCenterX(boolean showX)
	{
	    this.showCenterX = showX;
	}
	
	public void setShowCenterDot(boolean showDot)
	{
	    this.showCenterDot = showDot;
	}
	
	public void addLabel(Integer idLabel)
	{
	    if (idLabel == null) return;
	    
	    // labels stays null until the first non-null label is added.
	    if (labels == null)
	    {
	        labels = new ArrayList<Integer>();
	    }
	    
	    labels.add(idLabel);
	}
}
