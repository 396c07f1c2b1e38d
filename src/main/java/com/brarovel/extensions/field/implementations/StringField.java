package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.AbstractComparativeField;

/**
 * Field for strings
 * 
 */
public final class StringField extends AbstractComparativeField {
	private static final long serialVersionUID = 330L;

	/**
	 * Concatenation
	 * @param a String to append to
	 * @param b String to add to the end of a
	 * @return the concatenation of a and b
	 */
	@Override
	public Object add(Object a, Object b) {
		// Both operands must be Strings: "ab" + "c" gives "abc", while "ab" + 1 gives null.
		if (a instanceof String && b instanceof String) {
			return (String) a + (String) b;
		} else {
			return null;
		}
	}

	@Override
	public Object sub(Object a, Object b) {
		return null;
	}

	@Override
	public Object neg(Object a) {
		return null;
	}

	/**
	 * Compares two strings (A lesser string is that with a lower lexicographical value)
	 * @param a first string
	 * @param b second string
	 * @return the comparison value
	 */
	@Override
	public Integer cmp(Object a, Object b) {
		if (a instanceof String && b instanceof String) {
			// Compares by UTF-16 code units, so case matters: "B" sorts before "a".
			return ((String) a).compareTo((String) b);
		} else {
			return null;
		}
	}

	@Override
	public Object mul(Object a, Object b) {
		return null;
	}

	@Override
	public Object div(Object a, Object b) {
		return null;
	}

	@Override
	public Object mod(Object a, Object b) {
		return null;
	}

	@Override
	public Object pow(Object a, Object b) {
		return null;
	}

	@Override
	public Boolean and(Object a, Object b) {
		return null;
	}

	@Override
	public Boolean or(Object a, Object b) {
		return null;
	}

	@Override
	public Boolean not(Object a) {
		return null;
	}

	@Override
	public Object getOne() {
		return null;
	}

	@Override
	public Object getZero() {
		return null;
	}
}
