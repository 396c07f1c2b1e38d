/*
 * Runs a console in which matrices and vectors are calculated over one of several element fields,
 * chosen at run time with the setField command. initialise reads the current type and picks a
 * matching number factory, matrix factory and matrix field. It puts that field and a Boolean field
 * into a field collection, then builds a new Jep from operator and function tables over the
 * collection, so choosing a field rebuilds the whole parser. Matrix and vector results are printed
 * as nested bracketed lists. setIndexShift replaces the element-access function with one built
 * from the current factory and field.
 */
package com.brarovel.extexamples.consoles;

import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.RationalDivisionPrintRule;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixFactory;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixField;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.functions.MatrixEle;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixFactory;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jepexamples.consoles.Console;

import java.math.MathContext;

/**
 * Console for matrix calculations over a selectable field.
 */
public class MatrixConsole extends Console {

	/**
	 * setField matches a name against these constants ignoring case, and printHelp lists them in
	 * this order.
	 */
	enum MatType {DOUBLE, COMPLEX, SIMPLE, OBJECT, SEQUENCE, RATIONAL, BIGDECIMAL};

	/**
	 * Read by initialise; the setField command changes it and then calls initialise again.
	 */
	MatType type = MatType.DOUBLE;

	MatrixFactoryI mfact = null;
	MatrixFieldI mfield = null;
	private NumberFactory numf;

	public MatrixConsole() {
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}

	@Override
	public void initialise() {
		println("Setting field "+type.name());
		// Double is the default number factory; only the COMPLEX, OBJECT, RATIONAL and BIGDECIMAL
		// paths set it again.
		numf = new DoubleNumberFactory();
		
        MatrixFieldCollection fields = new MatrixFieldCollection();
		
		// Every branch has to set both mfact and mfield, because both are used below to build the
		// tables.
		switch(type) {
		case DOUBLE:
			mfact = new DoubleMatrixFactory();
			mfield = new DoubleMatrixField(mfact);
			break;
		case COMPLEX:
			numf = new ComplexNumberFactory();
			mfact = new ComplexMatrixFactory();
			mfield = new ComplexMatrixField((ComplexMatrixFactory) mfact);
			break;
		case OBJECT:
			numf = new DoubleNumberFactory();
			DoubleField df = new DoubleField();
			mfact = new ObjectMatrixFactory();
			mfield = new FieldMatrixField(mfact, df);
			break;
		case SIMPLE:
			mfact = new ObjectMatrixFactory();
			mfield = new SimpleMatrixField(mfact);
			break;
		case SEQUENCE:
			mfact = new SequenceMatrixFactory();
			mfield = new SequenceMatrixField(mfact);
			break;
		case RATIONAL:
			initRational();
			break;
		case BIGDECIMAL:
			initBigDecimal();
			break;
		}

		// The operator and function tables below get the whole collection, so they can work with
		// both the matrix field and the Boolean field.
		fields.addField(mfield);
		fields.addField(new BooleanField());
		MatrixOperatorTable opTab = new MatrixOperatorTable(mfact,fields);
		MatrixFunctionTable funTab =  new MatrixFunctionTable(mfact, fields);
		// Replaces any Jep built earlier for another field.
		jep = new Jep(opTab, funTab, numf, new StandardConfigurableParser());
		jep.setAllowUndeclared(true);
		jep.setAllowAssignment(true);
		jep.setImplicitMul(true);
		
    	// The rational division print rule is installed for every field type, not only for
    	// RATIONAL.
    	jep.getPrintVisitor().addSpecialRule(jep.getOperatorTable().getDivide(),new RationalDivisionPrintRule());
	}
	
	void initBigDecimal() {
		numf = new BigDecNumberFactory(MathContext.DECIMAL128);
		BigDecimalField bdf = new BigDecimalField(MathContext.DECIMAL128);
		// Zero and one come from the big-decimal number factory, so numf has to be set on the line
		// above first.
		ObjectMatrixFactory mf = new ObjectMatrixFactory(numf.getZero(), numf.getOne());
		// This local hides the field of the same name; the next two lines copy both objects into
		// the fields.
		FieldMatrixField mfield = new FieldMatrixField(mf, bdf);
		mfact = mf;
		this.mfield = mfield;
	}
	
	void initRational() {
		numf = new RationalNumberFactory();
		RationalField rf = new RationalField();
		// The factory and the matrix field share the same RationalField instance.
		mfact = new GenericMatrixFactory<>(rf);
		mfield = new GenericFieldMatrixField<>(mfact, rf);
	}

	@Override
	public void printIntroText() {
		println("Jep: with matrix support");
		printStdHelp();
	}

	@Override
	public SPEC_ACTION testSpecialCommands(String cmd) {
		// The prefix is matched ignoring case, so "SETFIELD Complex" selects COMPLEX.
		if(cmd.toLowerCase().startsWith("setfield")) {
			String[] parts = split(cmd);
			// With no name given, nm is empty; it matches no type, so the "Could not find field"
			// message is printed.
			String nm = parts.length > 1 ? parts[1] : "";
			for(MatType type : MatType.values()) {
				if(nm.equalsIgnoreCase(type.name())) {
					this.type = type;
					// Rebuilds the whole Jep at once for the chosen field.
					initialise();
					return SPEC_ACTION.BREAK;
				}
			}
			println("Could not find field "+nm);
			return SPEC_ACTION.BREAK;
		}
		return super.testSpecialCommands(cmd);
	}

	public void printHelp() {
		super.printHelp();
		println("'setField field' sets the field used. Field can be one of:");
		for(MatType t : MatType.values())
			print(t.name().toLowerCase()+", ");
		println("");
	}

	/**
	 * @param s Command line arguments
	 */
	public static void main(String s[]) {
		new MatrixConsole().run(s);
	}

	/**
	 * Each row gets its own brackets and rows are joined by ", ": a 2x2 matrix with entries a, b,
	 * c, d prints as [[a, b], [c, d]]. Elements go through toString(Object), so a matrix or vector
	 * element is printed in the same nested style.
	 */
	String toString(MatrixI mat) {
		StringBuilder sb = new StringBuilder("[");
		for(int rind=0; rind<mat.getNRows(); rind++) {
			sb.append("[");
			for(int cind=0; cind<mat.getNCols(); cind++) {
				try {
					sb.append(toString(mat.getEle(rind, cind)));
				} catch (EvaluationException e) {
				}
				if(cind<mat.getNCols()-1) {
					sb.append(", ");
				}
			}
			sb.append("]");
			if(rind<mat.getNRows()-1) {
				sb.append(", ");
			}
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Same layout as a single matrix row: a vector with elements a, b, c prints as [a, b, c].
	 */
	String toString(VectorI v) {
		StringBuilder sb = new StringBuilder("[");
		for(int ind=0; ind<v.getNEles(); ind++) {
			try {
				sb.append(toString(v.getEle(ind)));
			} catch (EvaluationException e) {}
			if(ind<v.getNEles()-1)
				sb.append(", ");
		}
		sb.append(']');
		return sb.toString();
	}
	

	@Override
	public String toString(Object o) {
		// Matrix and vector values go to the overloads above; everything else uses the base
		// console's formatting.
		if(o instanceof MatrixI) {
			return toString((MatrixI) o);
		} else if(o instanceof VectorI) {
			return toString((VectorI) o);
		} else
			return super.toString(o);
	}
	
	@Override
	public void setIndexShift(int i) {
		// A shift of 0 passes true as MatrixEle's last argument and any other shift passes false;
		// the current factory and field are reused.
		jep.getOperatorTable().getEle().setPFMC(new MatrixEle(mfact, mfield,i==0));
	}

}
