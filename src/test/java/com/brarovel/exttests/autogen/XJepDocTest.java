/*
 * Exercises XJep: simplifying a parsed expression, registering symbolic functions and checking
 * their printed results after preprocessing, and tracking equations stored on variables and how
 * values are recalculated from them. Each test builds its own XJep, so no state carries over
 * between tests. Within test2 the order matters: the assignment command is swapped and functions
 * are added before reinitializeComponents, and the equation stored on x by "x=z+1" is read by
 * every assertion after it.
 */
package com.brarovel.exttests.autogen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovel.extensions.polynomials.Coeffs;
import com.brarovel.extensions.polynomials.Compare;
import com.brarovel.extensions.polynomials.Expand;
import com.brarovel.extensions.polynomials.Simplify;
import com.brarovel.extensions.polynomials.SymbolicEquals;
import com.brarovel.extensions.xjep.Clean;
import com.brarovel.extensions.xjep.Eval;
import com.brarovel.extensions.xjep.ExtractEqn;
import com.brarovel.extensions.xjep.Preprocess;
import com.brarovel.extensions.xjep.Subst;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Test;

public class XJepDocTest {

    @Test
    public void test1() throws Exception {
        XJep jep = new XJep();
        // There is no assertion; the test passes as long as parse and simplify throw nothing.
        jep.simplify(jep.parse("1 x^2 + 0"));
    }

    @Test
    public void test2() throws Exception {
        XJep jep = new XJep();
        // Swapping the assign operator's command for XAssign is what makes "x=z+1" below store an
        // equation on x, which the eqn and hasEquation checks depend on.
        jep.getOperatorTable().getAssign().setPFMC(new XAssign());

        jep.addFunction("clean", new Clean());
        jep.addFunction("subst", new Subst());
        jep.addFunction("eqn", new ExtractEqn());
        jep.addFunction("eval", new Eval());
        jep.addFunction("preprocess", new Preprocess());
        jep.addFunction("simplify", new Simplify());
        jep.addFunction("expand", new Expand());
        jep.addFunction("coeffs", new Coeffs());
        jep.addFunction("compare", new Compare(false));
        jep.addFunction("symequals", new SymbolicEquals(false));

        // Comes after the XAssign swap and every addFunction, so the components are reinitialised
        // with all of them in place.
        jep.reinitializeComponents();

        //Clean
        assertEquals("x", jep.toString(jep.preprocess(jep.parse("clean(1*x+0)"))));
        //Subst
        assertEquals("(z+1.0)^2.0+(w-1.0)^2.0", jep.toString(jep.preprocess(jep.parse("subst(x^2+y^2,x=z+1,y=w-1)"))));
        //Simplify
        assertEquals("3.0*x", jep.toString(jep.preprocess(jep.parse("simplify(x+2*x)"))));
        //Expand
        assertEquals("1.0+2.0*x+x^2.0", jep.toString(jep.preprocess(jep.parse("expand((x+1)^2)"))));
        //Coeffs
        assertEquals("[2.0,3.0,4.0]", jep.toString(jep.preprocess(jep.parse("coeffs(2+3x+4x^2,x)"))));
        //Compare
        assertEquals("0", jep.toString(jep.preprocess(jep.parse("compare(1+2x,x+x+1)"))));
        //SymbolicEquals
        assertEquals("true", jep.toString(jep.preprocess(jep.parse("symequals(1+2x,x+x+1)"))));
        //ExtractEqn
        //create an assignment
        assertTrue(jep.preprocess(jep.parse("x=z+1")).getPFMC() instanceof XAssign);
        //retrieve the expression
        XVariable x = (XVariable) jep.getVariable("x");
        // The equation is present only because the preprocessed assignment above went through
        // XAssign.
        assertTrue(x.hasEquation());
        assertEquals("z+1.0", jep.toString(x.getEquation()));
        assertEquals("z+1.0", jep.toString(jep.preprocess(jep.parse("eqn(x)"))));
        //Eval
        Node en = jep.parse("x^eval(n+1)");
        // n is set after parsing but before preprocessing, and eval(n+1) is worked out during
        // preprocess, so n=2.0 gives the exponent 3.0.
        jep.setVariable("n", 2.0);
        assertEquals("x^3.0", jep.toString(jep.preprocess(en)));

        //order of evaluation matters
        Object v = jep.evaluate(jep.parse("preprocess(eqn(x)^eval(n+1))"));
        //preprocess returns a node not a value or any arbitrary object
        assertTrue(v instanceof Node);
        // Here preprocess runs during evaluate, so eqn(x) becomes z+1.0 and eval(n+1) becomes 3.0,
        // giving (z+1.0)^3.0.
        assertEquals("(z+1.0)^3.0", jep.toString((Node) v));
    }

    //check variable dependencies
    @Test
    public void test3() throws Exception {
        XJep jep = new XJep();
        jep.addVariable("x", 3.0);

        //x now has a value of 3
        jep.preprocess(jep.parse("y=x+1"));
        //y now has a value of 4
        //but depends on the value of x
        jep.preprocess(jep.parse("z=y*y"));
        //z now depends on y, but would not be updated automatically
        assertEquals("x+1.0", jep.toString(((XVariable) jep.getVariable("y")).getEquation()));
        // With true, z is recomputed through y from x=3: y=4, z=4*4=16.
        Object v = jep.calcVarValue("z", true);
        assertEquals(16.0, v);
        // Clearing the values leaves the equations but drops the stored numbers, so the next
        // lookup has to derive z again.
        jep.getVariableTable().clearValues();
        //now if we change x the dependent variables will have values too
        jep.setVariable("x", 4.0);
        // x=4 gives y=5 and z=25 even with false, because z has no value after the clear.
        v = jep.calcVarValue("z", false);
        assertEquals(25.0, v);
        jep.setVariable("x", 5.0);
        // With false and z already holding 25, the result stays 25 although x is now 5; z is not
        // refreshed.
        v = jep.calcVarValue("z", false);
        assertEquals(25.0, v);
        jep.setVariable("x", 6.0);
        // With true, the chain is recomputed: x=6, y=7, z=49.
        v = jep.calcVarValue("z", true);
        assertEquals(49.0, v);
    }

}
