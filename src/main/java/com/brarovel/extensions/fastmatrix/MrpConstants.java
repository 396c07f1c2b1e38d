/*
 * Short code constants added to those inherited from RpConstants: six list and element codes
 * numbered 24 to 29, and four dimension-type codes.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.fastreal.RpConstants;

class MrpConstants extends RpConstants {
	public static final short VLIST = 24;
	public static final short MLIST = 25;
	public static final short ELE = 26;
	public static final short LISTLIST = 27;
	public static final short MLISTLIST = 28;
	public static final short SETELE = 29;
	
	/**
	 * Dimension-type codes are not contiguous, so test them by equality, not by range.
	 */
	public static final short SCALAR = 1;
	public static final short VECTOR = 5;
	public static final short MATRIX = 15;
	public static final short TENSOR = 16;

}
