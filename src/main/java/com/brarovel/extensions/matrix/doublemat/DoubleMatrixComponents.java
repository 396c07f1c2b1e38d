/*
 * Pairs a new DoubleMatrixFactory with a DoubleMatrixField built on that same factory, and hands
 * both to MatrixComponents, optionally with the logical and strings flags.
 */
package com.brarovel.extensions.matrix.doublemat;

import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFactoryI;

public class DoubleMatrixComponents extends MatrixComponents {

	private static final long serialVersionUID = 350L;

	public DoubleMatrixComponents() {
		this(new DoubleMatrixFactory());
	}

	/**
	 * Private, so one factory object can feed both super arguments, which a local variable cannot
	 * do before super.
	 */
	private DoubleMatrixComponents(MatrixFactoryI mfact) {
		super(mfact, new DoubleMatrixField(mfact));
	}

	public DoubleMatrixComponents(boolean logical, boolean strings) {
		this(new DoubleMatrixFactory(), logical, strings);
	}

	private DoubleMatrixComponents(MatrixFactoryI mfact, boolean logical, boolean strings) {
		super(mfact, new DoubleMatrixField(mfact), logical, strings);
	}
	
}
