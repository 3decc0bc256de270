package com.zenlano.core;

import java.util.ArrayList;

/**
 * The points of one stroke, in drawing order.
 */
public class PointList extends ArrayList<Point> {
	/**
	 * ArrayList is Serializable, so this subclass declares its own version id.
	 */
	private static final long serialVersionUID = 1L;
}
