package com.zenlano.rsl.business.presenters.diag;

public class DiagnosesConstant {	
	
	/**
	 *  Define approve/not approved flag
	 */
	public static final char FLAG_APPROVE = 'N';
	/**
	 * FLAG_APPROVE is 'N' and FLAG_NOTAPPROVE is 'Y', so compare against these constants rather
	 * than the letters themselves.
	 */
	public static final char FLAG_NOTAPPROVE = 'Y';
	
	public static final int M0230_SEQ_NUM = 10;
	public static final int MAX_TREATMENTS = 6;
	public static final int MAX_M0246 = 12;
	/**
	 * At most two M0246 entries per parent, within the overall MAX_M0246 of twelve.
	 */
	public static final int MAX_M0246_PER_PARENT = 2;
	
	/**
	 * Defines which special validation applies to the diagnoses form.
	 */
	public static enum SpecialValidation
	{
		None,
		M0246,
		Diag;
	}
	
	/**
	 * Defines the filter exclusion logic
	 * Exclude_Nothing = don't exclude any diagnoses
	 * Exclude_E = exclude "E" codes only
	 * Exclude_E_And_V = exclude "E" and "V" codes
	 *
	 */
	public static enum ExclusionFilterType
	{
		Exclude_Nothing,
		Exclude_E,
		/**
		 * The constant is spelled Exlude_E_And_V; renaming it breaks every reference by name.
		 */
		Exlude_E_And_V
	}
	
}
