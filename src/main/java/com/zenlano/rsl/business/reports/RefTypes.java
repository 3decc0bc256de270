/*
 * Holds single-character referral type codes as static char constants so callers compare codes
 * without literal characters.
 */
package com.zenlano.rsl.business.reports;

/**
 * Codes for referral types
 */
public class RefTypes {
	public final static char NON_ADMIT 	= 'N';
	public final static char ADMIT	= 'A';
	public final static char REFERRAL = 'R';
	public final static char MAXREFTYPE = 'Z';
	public final static char DISCHARGED = 'D';
	public final static char PENDING = 'P';
	public final static char HOLD = 'H';
	
	
}
