/*
 * Fills a FunctionTable with the default functions by mapping each name string to a newly
 * constructed PostfixMathCommandI. The public constructor registers the whole default set in one
 * pass. The protected constructor starts from a given map instead, and shallowCopy feeds it the
 * map from threadSafeMapCopy. That lets a copy have functions added or removed while staying a
 * StandardFunctionTable.
 */
package com.brarovel.jep.standard;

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
import com.brarovel.jep.functions.Arg;
import com.brarovel.jep.functions.Average;
import com.brarovel.jep.functions.Binomial;
import com.brarovel.jep.functions.Ceil;
import com.brarovel.jep.functions.ComplexPFMC;
import com.brarovel.jep.functions.Conjugate;
import com.brarovel.jep.functions.Cosecant;
import com.brarovel.jep.functions.Cosine;
import com.brarovel.jep.functions.CosineH;
import com.brarovel.jep.functions.Cotangent;
import com.brarovel.jep.functions.Exp;
import com.brarovel.jep.functions.Floor;
import com.brarovel.jep.functions.If;
import com.brarovel.jep.functions.Imaginary;
import com.brarovel.jep.functions.LogBase2;
import com.brarovel.jep.functions.Logarithm;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.Modulus;
import com.brarovel.jep.functions.NaturalLogarithm;
import com.brarovel.jep.functions.Polar;
import com.brarovel.jep.functions.Power;
import com.brarovel.jep.functions.RInt;
import com.brarovel.jep.functions.Random;
import com.brarovel.jep.functions.Real;
import com.brarovel.jep.functions.Round;
import com.brarovel.jep.functions.Secant;
import com.brarovel.jep.functions.Signum;
import com.brarovel.jep.functions.Sine;
import com.brarovel.jep.functions.SineH;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.Str;
import com.brarovel.jep.functions.Sum;
import com.brarovel.jep.functions.TanH;
import com.brarovel.jep.functions.Tangent;
import com.brarovel.jep.functions.VSum;

import java.util.Map;

/** The default FunctionTable containing the standard functions.
 *
 */
public class StandardFunctionTable extends FunctionTable {
    
	private static final long serialVersionUID = 300L;

	/** Construct a standard function table */
    public StandardFunctionTable() {
        // Every call builds its own command object, so no instance is shared between two names or
        // between two tables made by this constructor.
        addFunction("sin", new Sine()); //$NON-NLS-1$
        addFunction("cos", new Cosine()); //$NON-NLS-1$
        addFunction("tan", new Tangent()); //$NON-NLS-1$
        addFunction("asin", new ArcSine()); //$NON-NLS-1$
        addFunction("acos", new ArcCosine()); //$NON-NLS-1$
        addFunction("atan", new ArcTangent()); //$NON-NLS-1$
        // atan2 gets its own key because it is a separate class, ArcTangent2, not a variant of the
        // ArcTangent registered under atan.
        addFunction("atan2", new ArcTangent2()); //$NON-NLS-1$
        addFunction("cosec", new Cosecant()); //$NON-NLS-1$
        addFunction("sec", new Secant()); //$NON-NLS-1$
        addFunction("cot", new Cotangent()); //$NON-NLS-1$
        
        addFunction("sinh", new SineH()); //$NON-NLS-1$
        addFunction("cosh", new CosineH()); //$NON-NLS-1$
        addFunction("tanh", new TanH()); //$NON-NLS-1$
        
        addFunction("asinh", new ArcSineH()); //$NON-NLS-1$
        addFunction("acosh", new ArcCosineH()); //$NON-NLS-1$
        addFunction("atanh", new ArcTanH()); //$NON-NLS-1$

        // The three logarithm names map to three separate classes: log to Logarithm, ln to
        // NaturalLogarithm and lg to LogBase2. Changing one entry leaves the other two unaffected.
        addFunction("log", new Logarithm());   	 //$NON-NLS-1$
        addFunction("ln",  new NaturalLogarithm()); //$NON-NLS-1$
        addFunction("lg",  new LogBase2()); //$NON-NLS-1$
        
        addFunction("exp", new Exp());		 //$NON-NLS-1$
        addFunction("sqrt",new SquareRoot());		 //$NON-NLS-1$
        addFunction("pow", new Power());		 //$NON-NLS-1$

        addFunction("round", new Round());		 //$NON-NLS-1$
        addFunction("rint", new RInt());		 //$NON-NLS-1$
        addFunction("floor", new Floor());		 //$NON-NLS-1$
        addFunction("ceil", new Ceil());		 //$NON-NLS-1$
        addFunction("re", new Real());
        addFunction("im", new Imaginary());
        addFunction("arg", new Arg());

        // cmod and abs, registered further down, are both backed by Abs but through two distinct
        // instances.
        addFunction("cmod", new Abs());		 //$NON-NLS-1$
        addFunction("complex", new ComplexPFMC()); //$NON-NLS-1$
        addFunction("polar", new Polar());		 //$NON-NLS-1$
        addFunction("conj", new Conjugate());		 //$NON-NLS-1$
        
        addFunction("avg", new Average());		 //$NON-NLS-1$
        // One MinMax class serves both names, and the constructor flag selects the behaviour: true
        // for min and false for max. Swapping the two flags would swap what the names compute.
        addFunction("min", new MinMax(true)); //$NON-NLS-1$
        addFunction("max", new MinMax(false)); //$NON-NLS-1$
        addFunction("vsum", new VSum());		 //$NON-NLS-1$
        
        addFunction("sqrt", new SquareRoot());		 //$NON-NLS-1$

        addFunction("abs",  new Abs());		 //$NON-NLS-1$
        addFunction("mod",  new Modulus());		 //$NON-NLS-1$
        addFunction("sum",  new Sum());		 //$NON-NLS-1$
        addFunction("rand",  new Random());		 //$NON-NLS-1$
        addFunction("if", new If());
        addFunction("str", new Str());
        
        addFunction("binom", new Binomial());
        addFunction("signum", new Signum());
    }

    /** create a shallow copy.
     * This is so that the list of functions can be changed 
     * without affecting other components.
     */
    protected StandardFunctionTable(Map<String,PostfixMathCommandI> tbl) {
        // The table is built from the given map alone; unlike the public constructor, this path
        // registers no default functions.
        super(tbl);
    }
    
    @Override
    public FunctionTable shallowCopy() {
        // Going through the protected constructor rather than the public one keeps whatever this
        // table currently holds, including functions added or removed after construction, instead
        // of resetting to the defaults. It also keeps the result a StandardFunctionTable, so the
        // copy can itself be copied the same way.
        Map<String,PostfixMathCommandI> newMap = threadSafeMapCopy();
        FunctionTable ft = new StandardFunctionTable(newMap);
        return ft;
    }
}
