/*
 * Immutable, serializable reference to a variable, holding its name, Dimensions, index and a
 * dimension-type code. Equality and hashing use only dims and index, so two refs that differ only
 * in name or dimType are equal and collide in hashed collections.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;

import java.io.Serializable;

public final class MrpVarRef implements Serializable {
	private static final long serialVersionUID = 400L;
	final String name;
	final Dimensions dims;
	final int index;
	final short dimType;
	MrpVarRef(String name, Dimensions dims, int index, short dimType) {
		this.name = name;
		this.dims = dims;
		this.index = index;
		this.dimType = dimType;
	}
	public Dimensions getDims() {
		return dims;
	}
	public int getIndex() {
		return index;
	}
	public String getName() {
		return name;
	}
	@Override
	public int hashCode() {
		// Mixes a dims hash (0 when dims is null) with index, leaving out name and dimType so that
		// it agrees with equals.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dims == null) ? 0 : dims.hashCode());
		result = prime * result + index;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MrpVarRef other = (MrpVarRef) obj;
		// A null dims matches only another null dims.
		if (dims == null) {
			if (other.dims != null) {
				return false;
			}
		} else if (!dims.equals(other.dims)) {
			return false;
		}
		if (index != other.index) {
			return false;
		}
		return true;
	}
	
	@Override
	public String toString() {
		return name+" dim "+dims.toString()+" index "+index;
	}
}
