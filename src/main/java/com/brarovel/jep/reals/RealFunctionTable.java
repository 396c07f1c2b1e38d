/*
 * Builds the function table for real-number evaluation, mapping each function name usable in an
 * expression to the command object that carries it out. The public constructor registers the whole
 * default set through the inherited addFunction, while the protected constructor adopts an
 * existing name-to-command map and adds nothing of its own. shallowCopy joins the two: it gets a
 * map copy from the base class and wraps it in a new instance of this class.
 */
package com.brarovel.jep.reals;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.Abs;
import com.brarovel.jep.functions.ArcCosine;
import com.brarovel.jep.functions.ArcCosineH;
import com.brarovel.jep.functions.ArcSine;
import com.brarovel.jep.functions.ArcSineH;
import com.brarovel.jep.functions.ArcTanH;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.functions.Average;
import com.brarovel.jep.functions.Binomial;
import com.brarovel.jep.functions.Ceil;
import com.brarovel.jep.functions.Cosecant;
import com.brarovel.jep.functions.Cosine;
import com.brarovel.jep.functions.CosineH;
import com.brarovel.jep.functions.Cotangent;
import com.brarovel.jep.functions.Exp;
import com.brarovel.jep.functions.Floor;
import com.brarovel.jep.functions.If;
import com.brarovel.jep.functions.LogBase2;
import com.brarovel.jep.functions.Logarithm;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.Modulus;
import com.brarovel.jep.functions.Power;
import com.brarovel.jep.functions.RInt;
import com.brarovel.jep.functions.Random;
import com.brarovel.jep.functions.Round;
import com.brarovel.jep.functions.Secant;
import com.brarovel.jep.functions.Signum;
import com.brarovel.jep.functions.Sine;
import com.brarovel.jep.functions.SineH;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.StrictNaturalLogarithm;
import com.brarovel.jep.functions.Sum;
import com.brarovel.jep.functions.TanH;
import com.brarovel.jep.functions.Tangent;
import com.brarovel.jep.functions.VSum;

import java.util.Map;

/**
 * Version of FunctionTable with the functions used for real numbers.
 */
public class RealFunctionTable extends FunctionTable {

	private static final long serialVersionUID = 300L;

	/** Constructor - default */
    public RealFunctionTable() {
		// Each string is the name an expression uses to call the function, so renaming an entry
		// here changes the accepted syntax for every table built by this constructor.
		addFunction("sin",new Sine());
		addFunction("cos",new Cosine());
		addFunction("tan",new Tangent());
		addFunction("asin",new ArcSine(true));
		addFunction("acos",new ArcCosine(true));
		addFunction("atan",new ArcTangent());
		addFunction("atan2",new ArcTangent2());
		addFunction("cosec",new Cosecant());
		addFunction("sec",new Secant());
		addFunction("cot",new Cotangent());
		addFunction("sinh",new SineH());
		addFunction("cosh",new CosineH());
		addFunction("tanh",new TanH());
		addFunction("asinh",new ArcSineH());
		addFunction("acosh",new ArcCosineH(true));
		addFunction("atanh",new ArcTanH(true));
		addFunction("log",new Logarithm(true));
		addFunction("ln",new StrictNaturalLogarithm());
		addFunction("lg",new LogBase2(true));
		addFunction("exp",new Exp());
		addFunction("sqrt",new SquareRoot(true));
		addFunction("pow",new Power(true));
		addFunction("round",new Round());
		addFunction("rint",new RInt());
		addFunction("floor",new Floor());
		addFunction("ceil",new Ceil());
		addFunction("avg",new Average());
		// min and max are the same class, told apart only by the boolean given to its constructor.
		addFunction("min",new MinMax(true));
		addFunction("max",new MinMax(false));
		addFunction("vsum",new VSum());
		addFunction("abs",new Abs());
		addFunction("mod",new Modulus());
		addFunction("sum",new Sum());
		addFunction("rand",new Random());
		addFunction("if",new If());
		addFunction("binom",new Binomial());
		addFunction("signum",new Signum());
	}

	/** Constructor from a map of name to PFMC pairs*/
    protected RealFunctionTable(Map<String, PostfixMathCommandI> tbl) {
		// Only the entries of tbl end up in this table; none of the defaults registered by the
		// public constructor are added on this path.
		super(tbl);
    }

	/**
	 * Creates a copy of this table that shares the components.
	 *
	 * @return the new shallow copy
	 */
	@Override
	public FunctionTable shallowCopy() {
		Map<String, PostfixMathCommandI> newMap = threadSafeMapCopy();
		
		// Building through the protected constructor keeps the copy a RealFunctionTable, so
		// calling shallowCopy on the copy again goes through this override.
		FunctionTable ft =  new RealFunctionTable(newMap);
		return ft;
	}

}
