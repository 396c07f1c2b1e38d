/*
 * Builds a function table for complex-valued evaluation. Each entry pairs a name read from
 * ExtMessages with a lambda that creates the function object, and both are passed to
 * addFunctionIfSet. Trigonometric, hyperbolic, logarithmic, exponential and square-root functions
 * come first, followed by a power function that works through the given field. The typed flag then
 * decides how re, im, arg, abs, complex and polar are built, and conj and if are added in both
 * cases. shallowCopy goes through a protected constructor, so the copy is still a
 * ComplexFunctionTable.
 */
package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.Abs;
import com.brarovel.jep.functions.ArcCosine;
import com.brarovel.jep.functions.ArcCosineH;
import com.brarovel.jep.functions.ArcSine;
import com.brarovel.jep.functions.ArcSineH;
import com.brarovel.jep.functions.ArcTanH;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.Arg;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.ComplexPFMC;
import com.brarovel.jep.functions.Conjugate;
import com.brarovel.jep.functions.Cosecant;
import com.brarovel.jep.functions.Cosine;
import com.brarovel.jep.functions.CosineH;
import com.brarovel.jep.functions.Cotangent;
import com.brarovel.jep.functions.Exp;
import com.brarovel.jep.functions.If;
import com.brarovel.jep.functions.Imaginary;
import com.brarovel.jep.functions.LogBase2;
import com.brarovel.jep.functions.Logarithm;
import com.brarovel.jep.functions.NaturalLogarithm;
import com.brarovel.jep.functions.Polar;
import com.brarovel.jep.functions.Real;
import com.brarovel.jep.functions.Secant;
import com.brarovel.jep.functions.Sine;
import com.brarovel.jep.functions.SineH;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.TanH;
import com.brarovel.jep.functions.Tangent;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.standard.Complex;

import java.util.Map;

/**
 * Extended version of {@link FunctionTable} which 
 * adds complex functions and functions that apply to fields.
 *
 */
public class ComplexFunctionTable extends FunctionTable {

	/** Versioning */
	private static final long serialVersionUID = 350L;

	/**
	 * Constructor.
	 * @param typed if true use special postfix functions to edit typed stacks
	 * @param field the corresponding field
	 */
	public ComplexFunctionTable(boolean typed, FieldI field) 
	{
		// No super call is written, so the no-argument FunctionTable constructor runs before any
		// of these additions.
		addFunctionIfSet(
			ExtMessages.getString("ComplexFunctionTable.sin"), 
			() -> new Sine());
		
		addFunctionIfSet(
			ExtMessages.getString("ComplexFunctionTable.cos"), 
			() -> new Cosine());
		
		addFunctionIfSet(
			ExtMessages.getString("ComplexFunctionTable.tan"), 
			() -> new Tangent());
		
		addFunctionIfSet(
			ExtMessages.getString("ComplexFunctionTable.arcsin"), 
			() -> new ArcSine());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arccos"), 
			() -> new ArcCosine());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arctan"), 
			() -> new ArcTangent());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.cosec"), 
			() -> new Cosecant());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.sec"), 
			() -> new Secant());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.cot"),
			() -> new Cotangent());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.sinh"),
			() -> new SineH());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.cosh"),
			() -> new CosineH());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.tanh"),
			() -> new TanH());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arcsinh"),
			() -> new ArcSineH());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arccosh"),
			() -> new ArcCosineH());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arctanh"),
			() -> new ArcTanH());

		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.log"),
			() -> new Logarithm());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.ln"),
			() -> new NaturalLogarithm());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.lg"),
			() -> new LogBase2());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.exp"),
			() -> new Exp());
		
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.sqrt"),
			() -> new SquareRoot());
		
		// pow is the only entry in this constructor that uses the field argument; FieldPower hands
		// x^y to field.pow.
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.pow"),
			() -> new FieldPower(field));
		
		// When typed is false, the ready-made Jep classes are used. When it is true, each function
		// is rebuilt so that it takes and returns Complex, which keeps values on a typed stack the
		// same type.
		if(!typed) {
			// Major functions

			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.re"),
				() -> new Real());
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.im"),
				() -> new Imaginary());
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arg"),
				() -> new Arg());
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.abs"),
				() -> new Abs());
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.complex"),
				() -> new ComplexPFMC());
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.polar"),
				() -> new Polar());

		} else {
			// Alternative implementations for use with Stack<Complex>


			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.re"),
				() -> {
					// The real part is wrapped back into a Complex, so the result keeps the
					// argument's type; for x = 3+4i the result is a Complex built from 3.
					UnaryFunction uf = UnaryFunction.instanceOf(Complex.class, 
						x -> new Complex(x.re()));
					// The description reuses the Jep key of the matching standard class, so both
					// forms of re describe themselves the same way.
					uf.setDescription(JepMessages.getString("com.brarovel.jep.functions.Real.description")); //$NON-NLS-1$
					return uf;
				});
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.im"),
				() -> {
					UnaryFunction uf = UnaryFunction.instanceOf(Complex.class, 
						x -> new Complex(x.im()));
					uf.setDescription(JepMessages.getString("com.brarovel.jep.functions.Imaginary.description")); //$NON-NLS-1$
					return uf;
				});

			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.arg"),
				() -> {
					// arg and abs follow the same pattern as re and im: a single number from the
					// Complex method is wrapped in a new Complex.
					UnaryFunction uf = UnaryFunction.instanceOf(Complex.class, 
						x -> new Complex(x.arg()));
					uf.setDescription(JepMessages.getString("com.brarovel.jep.functions.Arg.description")); //$NON-NLS-1$
					return uf;
				});

			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.abs"),
				() -> {
					UnaryFunction uf = UnaryFunction.instanceOf(Complex.class, 
						x -> new Complex(x.abs()));
					uf.setDescription(JepMessages.getString("com.brarovel.jep.functions.Abs.description")); //$NON-NLS-1$
					return uf;
				});
			
			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.complex"),
				() -> {
					// Only the real part of each argument is used: x.re() becomes the real part
					// and y.re() the imaginary part, and any imaginary parts of the arguments are
					// dropped. For example, complex(2, 5) gives 2+5i.
					BinaryFunction uf = BinaryFunction.instanceOf(
						Complex.class, (x,y)
						-> new Complex(x.re(), y.re()));
					uf.setDescription(JepMessages.getString("com.brarovel.jep.functions.ComplexPFMC.description")); //$NON-NLS-1$
					return uf;
				});

			addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.polar"),
				() -> {
					// Like complex, polar reads only the real parts of its two arguments before
					// passing them to Complex.polarValueOf.
					BinaryFunction uf = BinaryFunction.instanceOf(
						Complex.class, (x,y)
						-> Complex.polarValueOf(x.re(), y.re()));
					uf.setDescription(JepMessages.getString("com.brarovel.jep.functions.Polar.description")); //$NON-NLS-1$
					return uf;
				});			

		}
		
		// conj and if sit outside the typed branch, so both forms of the table get them.
		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.conj"),
			() -> new Conjugate());

		addFunctionIfSet(ExtMessages.getString("ComplexFunctionTable.if"),
			() -> new If());		
	}

	/**
	 * Constructor for use by shallowCopy.
	 * @param h hashTable of functions to use.
	 */
	protected ComplexFunctionTable(Map<String, PostfixMathCommandI> h) {
		// Used only by shallowCopy: the given map goes straight to FunctionTable, and none of the
		// public constructor's functions are added again.
		super(h);
	}

	/**
	 * Override shallowCopy() to return an instance of ComplexFunctionTable.
	 *  
	 * @see com.brarovel.jep.FunctionTable#shallowCopy()
	 */
	@Override
	public FunctionTable shallowCopy() {
		// The map from threadSafeMapCopy becomes the new table's map; building the copy through
		// this class's constructor keeps its runtime type.
		Map<String, PostfixMathCommandI> h = this.threadSafeMapCopy();
		return new ComplexFunctionTable(h);
	}

}
