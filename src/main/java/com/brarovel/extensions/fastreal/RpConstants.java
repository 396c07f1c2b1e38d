package com.brarovel.extensions.fastreal;

/**
 * The command codes of the compiled real evaluation, see {@link RpEval}.
 * Codes 0 to 23 are the fixed operations; a function call has code
 * {@link #FUN} plus its number of arguments, with the function ID as auxiliary value.
 */
public class RpConstants {
	/** push a constant, aux: constant index */
	public static final short CONST = 0;
	/** push a variable, aux: variable reference */
	public static final short VAR = 1;
	public static final short ADD = 2;
	public static final short SUB = 3;
	public static final short MUL = 4;
	public static final short DIV = 5;
	public static final short MOD = 6;
	public static final short POW = 7;
	public static final short AND = 8;
	public static final short OR = 9;
	public static final short NOT = 10;
	public static final short LT = 11;
	public static final short LE = 12;
	public static final short GT = 13;
	public static final short GE = 14;
	public static final short NE = 15;
	public static final short EQ = 16;
	public static final short LIST = 17;
	public static final short DOT = 18;
	public static final short CROSS = 19;
	/** assign the top of the stack to a variable, aux: variable reference */
	public static final short ASSIGN = 20;
	public static final short UMINUS = 21;
	/** raise to a constant non-negative integer power, aux: the power */
	public static final short POWN = 22;
	public static final short RECIP = 23;
	/** function call with no arguments; FUN+n calls a function with n arguments */
	public static final short FUN = 50;

	/** ID of the if function, the last of the built-in function IDs 1 to 22 */
	public static final short IF = 22;
	/** the first ID of a custom function */
	public static final short FIRST_CUSTOM_FUNCTION = 23;
}
