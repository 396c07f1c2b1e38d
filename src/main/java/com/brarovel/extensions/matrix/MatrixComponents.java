package com.brarovel.extensions.matrix;

import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.StringField;
import com.brarovel.jep.ComponentSubset;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

/**
 * A component subset for Matrix operations.
 * Implements both the function table and the operator table.
 *
 */
public class MatrixComponents extends ComponentSubset{

	private static final long serialVersionUID = 350L;

	final MatrixFactoryI mfact;
	final MatrixFieldI mfield;
	FunctionTable  mft;
	MatrixOperatorTable mot;

	/**
	 * Initialise the MatrixFunctionTable and MatrixOperatorTable.
	 * @param mfact MatrixFactoryI to use for matrix construction
	 * @param field MatrixFieldI to implement matrix operations
	 */
	public MatrixComponents(MatrixFactoryI mfact, MatrixFieldI field) {
		// Both tables are built from the same factory and field passed in, so function and
		// operator evaluation share them.
		super(
				new MatrixFunctionTable(mfact, field),
				new MatrixOperatorTable(mfact, field),
				mfact,
				field);
		// These are the arguments as given. With the four-argument constructor, mfield is the
		// collection built by buildField.
		this.mfact = mfact;
		this.mfield = field;
		// The tables are created inside the super(...) call, so the language allows no reference
		// to them before it returns. They are recovered from getParts() instead. If no part
		// matches, mft or mot stays null.
		for(JepComponent c:getParts()) {
			if(c instanceof MatrixFunctionTable)
				this.mft = (FunctionTable)c;
			if(c instanceof MatrixOperatorTable)
				this.mot = (MatrixOperatorTable)c;
		}
	}

	/**
	 * Initialise the MatrixFunctionTable and MatrixOperatorTable.
	 * Optionally adds a Boolean and/or String field.
	 * @param mfact MatrixFactoryI to use for matrix construction
	 * @param field MatrixFieldI to implement matrix operations
	 * @param boolField whether to add a BooleanField
	 * @param stringField whether to add a StringField
	 */
	public MatrixComponents(MatrixFactoryI mfact, MatrixFieldI field, boolean boolField, boolean stringField) {
		this(mfact, buildField(field, boolField, stringField));
	}

	/**
	 * With neither flag set, the field is returned unwrapped. Otherwise the given field goes into
	 * the collection first, ahead of BooleanField and StringField.
	 */
	protected static MatrixFieldI buildField(MatrixFieldI field, boolean boolField, boolean stringField) {
		if(!boolField && !stringField) return field;
		MatrixFieldCollection mfc = new MatrixFieldCollection(field);
		if(boolField) mfc.addField(new BooleanField());
		if(stringField) mfc.addField(new StringField());
		return mfc;
	}

	@Override
	public void init(Jep jep) {
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}

	public MatrixFactoryI getMatrixFactory() {
		return mfact;
	}

	public MatrixFieldI getMatrixField() {
		return mfield;
	}

	public FunctionTable getMatrixFunctionTable() {
		return mft;
	}

	public MatrixOperatorTable getMatrixOperatorTable() {
		return mot;
	}


}
