package com.zenlano.interfaces;

/// <summary>Represents a range of time.</summary>
public final class HDateRange
{
    private HDateTime _start;
    private HDateTime _end;

    /**
     * Rejects a start later than the end; equal instants make a zero-length range.
     */
    public HDateRange(HDateTime start, HDateTime end)
    {
    	if (start.getTime() > end.getTime())
    		throw new IllegalArgumentException();
    	
        _start = start;
        _end = end;
    }

    /**
     * The end is start plus duration, in milliseconds.
     */
    public HDateRange(HDateTime start, long duration)
    {
    	if (duration < 0)
    		throw new IllegalArgumentException();
    	
        _start = start;
        _end = new HDateTime(_start.getTime() + duration);
    }

    /**
     * These setters do no ordering check, so they can leave the end before the start and make
     * getDuration() negative.
     */
    public void setStart(HDateTime start) { _start = start; }
    public void setEnd(HDateTime end) { _end = end; }

    /**
	 * Getter for the property 'start'.
	 * 
	 * @return Value for property 'start'.
	 */
    public HDateTime getStart() { return _start; }
    
    /**
	 * Getter for the property 'end'.
	 * 
	 * @return Value for property 'end'.
	 */
    public HDateTime getEnd() { return _end; }
    
    /**
     * The number of milliseconds this range represents.
     */
    public long getDuration() { return _end.getTime() - _start.getTime(); }

    /**
     * Adjusts the start by the appropriate amount of time based upon the duration in milliseconds.
     * The end of the Range is unchanged.
     * @param duration is in milliseconds.
     */
    public void moveStart(long duration)
    {
    	// Places the start duration milliseconds before the current end.
    	if (duration < 0)
    		throw new IllegalArgumentException();
        _start = new HDateTime(_end.getTime() - duration);
    }

    /**
     * Adjusts the end by the appropriate amount of time based upon the duration in milliseconds.
     * The start of the Range is unchanged.
     * @param duration is in milliseconds.
     */
    public void moveEnd(long duration)
    {
    	if (duration < 0)
    		throw new IllegalArgumentException();
        // Places the end duration milliseconds after the current start.
        _end = new HDateTime(_start.getTime() + duration);
    }
}
