/*
 * Builds a function table that starts from the entries of an existing function table, a standard
 * one by default, and then registers the matrix, element-statistics and conditional functions on
 * top. Each matrix function is registered under a name read from ExtMessages and is passed to
 * addFunctionIfSet as a supplier that builds the command around the given matrix factory and
 * field. The public constructors copy first and add the matrix functions second. shallowCopy skips
 * both steps by wrapping a copied map through the protected constructor.
 */
package com.brarovel.extensions.matrix;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.functions.MatrixDet;
import com.brarovel.extensions.matrix.functions.MatrixId;
import com.brarovel.extensions.matrix.functions.MatrixIf;
import com.brarovel.extensions.matrix.functions.MatrixInv;
import com.brarovel.extensions.matrix.functions.MatrixSize;
import com.brarovel.extensions.matrix.functions.MatrixSolve;
import com.brarovel.extensions.matrix.functions.MatrixSwitch;
import com.brarovel.extensions.matrix.functions.MatrixTrace;
import com.brarovel.extensions.matrix.functions.MatrixTrans;
import com.brarovel.extensions.matrix.functions.MatrixZeroMat;
import com.brarovel.extensions.matrix.functions.MatrixZeroVec;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.standard.StandardFunctionTable;

import java.util.Map;

/**
 * A matrix function table.  Uses the standard function table then adds in matrix
 * functions.
 * 
 */
public class MatrixFunctionTable extends FunctionTable {

	private static final long serialVersionUID = 340L;

	/**
	 * Uses a StandardFunctionTable with extra matrix functions.
	 * @param mfact the matrix factory
	 * @param mfield the matrix field
	 */
	public MatrixFunctionTable(MatrixFactoryI mfact, MatrixFieldI mfield) {
		// The standard table serves only as the source of entries to copy; this table keeps no
		// reference to it.
		this(new StandardFunctionTable(), mfact, mfield);
	}

	/**
	 * @param funTab a FunctionTable to add matrix functionality to
	 * @param mfact the matrix factory
	 * @param mfield the matrix field
	 */
	public MatrixFunctionTable(FunctionTable funTab, MatrixFactoryI mfact, MatrixFieldI mfield) {
		// Copies every name and command of the given table into this one before the matrix
		// functions are added, so the given table is only read.
		for(Map.Entry<String, PostfixMathCommandI> e: funTab.entrySet())
			addFunction(e.getKey(), e.getValue());
		addMatrixFunctions(mfact, mfield);
	}

	/**
	 * Public, so the same set of matrix functions can also be registered on a table that already
	 * exists.
	 */
	public void addMatrixFunctions(MatrixFactoryI mfact, MatrixFieldI mfield) {

		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.det"), 		//$NON-NLS-1$
				() -> new MatrixDet(mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.trace"),	//$NON-NLS-1$
				() -> new MatrixTrace(mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.trans"),	//$NON-NLS-1$
				() -> new MatrixTrans(mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.id"),			//$NON-NLS-1$
				() -> new MatrixId(mfact, mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.inv"),			//$NON-NLS-1$
				() -> new MatrixInv(mfact, mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.solve"),		//$NON-NLS-1$
				() -> new MatrixSolve(mfact, mfield));

		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.zeroMat"),  //$NON-NLS-1$
				() -> new MatrixZeroMat(mfact, mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.zeroVec"),  //$NON-NLS-1$
				() -> new MatrixZeroVec(mfact, mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.size"),  //$NON-NLS-1$
				() -> new MatrixSize(mfact, mfield));
		// min and max share one command class, and the ElementMinMax.Type value chooses which one
		// is computed.
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.min"), 	//$NON-NLS-1$
				() -> new ElementMinMax(ElementMinMax.Type.MIN, mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.max"), 	//$NON-NLS-1$
				() -> new ElementMinMax(ElementMinMax.Type.MAX, mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.avg"), 	//$NON-NLS-1$
				() -> new Mean(mfield));
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.vsum"), 	//$NON-NLS-1$
				() -> new ElementSum(mfield));
		
		// special cases
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.if"), //$NON-NLS-1$
				() -> new MatrixIf());
		addFunctionIfSet(ExtMessages.getString("MatrixFunctionTable.switch"), //$NON-NLS-1$
				() -> new MatrixSwitch());
	}



	/**
	 * Wraps a map that is already filled and adds nothing, so no matrix function is registered a
	 * second time.
	 */
	protected MatrixFunctionTable(Map<String,PostfixMathCommandI> internalMap) {
		super(internalMap);
	}

	@Override
	public FunctionTable shallowCopy() {
		// shallowCopy builds the new table through the protected constructor from the map returned
		// by threadSafeMapCopy, not through the copy-and-register path of the public constructors.
		Map<String, PostfixMathCommandI> copy = threadSafeMapCopy();
		return new MatrixFunctionTable(copy);
	}
}
