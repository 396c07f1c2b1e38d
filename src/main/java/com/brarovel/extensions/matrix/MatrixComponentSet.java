package com.brarovel.extensions.matrix;

import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;

/**
 * Assembles the individual components required for a Jep parser supporting matrix operations.
 * 
 * <p> Within the constructor the relevant components are put properly in place to work.
 *
 */
public class MatrixComponentSet extends ComponentSet
{

	protected DimensionVisitor dimv=null;
	MatrixFactoryI mfact;
	MatrixFieldI mfield;

	/**
	 * @param mf a MatrixFactoryI
	 * @param mfield a MatrixField
	 */
	public MatrixComponentSet(
			MatrixFactoryI mf, MatrixFieldI mfield) {
		this(new MatrixComponents(mf, mfield));
	}

	/**
	 * @param nf a NumberFactory
	 * @param mf a MatrixFactoryI
	 * @param mfield a MatrixFieldI
	 */
	public MatrixComponentSet(
			NumberFactory nf, MatrixFactoryI mf, MatrixFieldI mfield) {
		this(nf,new MatrixComponents(mf, mfield));
	}

	/**
	 * A Constructor that chooses the components.
	 * @param components a vararg list of components
	 */
	public MatrixComponentSet(JepComponent... components) {
		super(components);
		// determine local values of matrix factory fields
		for(JepComponent c:auxComps) {
			// If several components share a type, the last one in auxComps wins. Because of the
			// else-if chain, a component that implements several of these types is recorded only
			// under the first matching test.
			if(c instanceof DimensionVisitor)
				this.dimv = (DimensionVisitor)c;
			else if(c instanceof MatrixFactoryI)
				this.mfact = (MatrixFactoryI)c;
			else if(c instanceof MatrixFieldI)
				this.mfield = (MatrixFieldI)c;
		}

		// There is no default for either table, so both must arrive among the components or
		// construction fails here.
		if(funTab==null)
			throw new IllegalArgumentException("MatrixFunctionTable must be specified"); //$NON-NLS-1$
		if(opTab==null)
			throw new IllegalArgumentException("MatrixOperatorTable must be specified");	//$NON-NLS-1$
		if(parser==null)
			parser = new StandardConfigurableParser();

		// A DimensionVisitor is created and registered only when none was passed, so
		// getDimensionVisitor never returns null after construction.
		if(dimv==null) {
			dimv = new DimensionVisitor();
			addAuxComponent(dimv);
		}
	}

	/**
	 * @return a Factory for building Matrix and Vector implementations.
	 */
	public MatrixFactoryI getMatrixFactory() {
		return mfact;
	}

	/**
	 * @return a MatrixField
	 */
	public MatrixFieldI getMatrixField() {
		return mfield;
	}

	/**
	 * @return a DimensionVisitor
	 */
	public DimensionVisitor getDimensionVisitor() {
		return dimv;
	}
}
