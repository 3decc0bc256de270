/*
 * Declares an empty class with no fields or methods.
 */
package com.zenlano.android.rsl.framework;

public class RslBVRunnables
{
}
