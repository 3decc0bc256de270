/*
 * Declares an empty class with no members.
 */
package com.zenlano.rsl.business;

public class RSLGlobal {
}
