/*
 * Tests that the lazy case and switch functions read only the argument nodes they need, and that
 * their non-lazy counterparts read all of them. Each test builds a function node over NumberMock
 * children, evaluates it either through the function's evaluate method or through Jep, and then
 * checks the result and which children were read. NumberMock records a read by setting a flag in
 * getValue, and rawValue lets assertions read the value without setting it. The eval tests skip
 * nodes altogether and pass plain Double arguments straight to the non-lazy functions.
 */
package com.brarovel.jeptests.unit.misc.functions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.misc.functions.Case;
import com.brarovel.jep.misc.functions.CaseNonLazy;
import com.brarovel.jep.misc.functions.Switch;
import com.brarovel.jep.misc.functions.SwitchDefault;
import com.brarovel.jep.misc.functions.SwitchDefaultNonLazy;
import com.brarovel.jep.misc.functions.SwitchNonLazy;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test loops over rows of {index, expected result} and rebuilds its nodes on every pass, so
 * no touched flag carries over from one row to the next.
 */
public class CaseSwitchTest {

    /**
     * Function instances are reused across all rows of a test; JUnit Jupiter by default builds a
     * new test-class instance per test method, so each method also gets fresh ones.
     */
    Case casePfmc = new Case();
    CaseNonLazy caseNLPfmc = new CaseNonLazy();

    Switch switchPfmc = new Switch();
    SwitchNonLazy switchNLPfmc = new SwitchNonLazy();

    SwitchDefault switchDPfmc = new SwitchDefault();
    SwitchDefaultNonLazy switchDNLPfmc = new SwitchDefaultNonLazy();

    /**
     * Supplies both the node factory that wraps the mocks into a function node and the evaluator
     * that the evaluate calls use.
     */
    Jep jep = new Jep();

    @BeforeEach
    public void setUp() throws Exception {

    }

    @Test
    public void case_with_evaluate_only_touches_needed_items() throws JepException {
        // Each row maps an index to the result it should select: index 1 picks 5, index 2 picks 6,
        // and so on up to index 4 picking 8.
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            // Built inside the loop so the flags checked below start false for this row only.
            NumberMock indexValue1 = new NumberMock(in[0]);

            // Conditionals are compared against the index value; their touched flags, and that of
            // the index, are never checked, so only the result nodes are tested for laziness.
            NumberMock conditional1 = new NumberMock(1);
            NumberMock conditional2 = new NumberMock(2);
            NumberMock conditional3 = new NumberMock(3);
            NumberMock conditional4 = new NumberMock(4);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            // Arguments are laid out as the index followed by conditional/result pairs, giving
            // nine children with no default.
            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("case", casePfmc, indexValue1, conditional1, result1,
                    conditional2, result2, conditional3, result3, conditional4, result4);

            // Calls the function's own evaluate with Jep's evaluator, bypassing Jep.evaluate, so
            // the function itself decides which children to read.
            Object value = casePfmc.evaluate(node, jep.getEvaluator());

            // in[1] is autoboxed to a Double and compared with equals, so only the numeric value
            // must match, not the object.
            Assertions.assertEquals(in[1], value);
            // Both sides are Objects, so == is a reference comparison that identifies which mock's
            // stored value came back; for index 2, value is result2's own Double, so result2 must
            // be touched and results 1, 3 and 4 must not be.
            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
        }
    }

    @Test
    public void case_with_default_value_and_evaluate_only_touches_needed_items() throws JepException {
        // The extra row {5, 9} uses an index that matches none of the four conditionals, so the
        // expected 9 can only come from the default.
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {5,9}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock conditional1 = new NumberMock(1);
            NumberMock conditional2 = new NumberMock(2);
            NumberMock conditional3 = new NumberMock(3);
            NumberMock conditional4 = new NumberMock(4);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            NumberMock default1 = new NumberMock(9);

            // The trailing default gives an even child count, ten, in place of the nine of pairs
            // plus index.
            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("case", casePfmc, indexValue1, conditional1, result1,
                    conditional2, result2, conditional3, result3, conditional4, result4, default1);

            Object value = casePfmc.evaluate(node, jep.getEvaluator());

            Assertions.assertEquals(in[1], value);
            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
            // The default is expected to be read only on the row where no conditional matched,
            // index 5, and left untouched on the other four rows.
            Assertions.assertEquals(value == default1.rawValue(), default1.touched);
        }
    }

    @Test
    public void case_with_jep_evaluate_only_touches_needed_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock conditional1 = new NumberMock(1);
            NumberMock conditional2 = new NumberMock(2);
            NumberMock conditional3 = new NumberMock(3);
            NumberMock conditional4 = new NumberMock(4);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("case", casePfmc, indexValue1, conditional1, result1,
                    conditional2, result2, conditional3, result3, conditional4, result4);

            // Same layout as the earlier test, but evaluation goes through Jep.evaluate, checking
            // that the lazy behaviour holds when Jep dispatches to the function.
            Object value = jep.evaluate(node);

            Assertions.assertEquals(in[1], value);
            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
        }    
    }

    @Test
    public void case_with_default_value_and_jep_evaluate_only_touches_needed_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {5,9}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock conditional1 = new NumberMock(1);
            NumberMock conditional2 = new NumberMock(2);
            NumberMock conditional3 = new NumberMock(3);
            NumberMock conditional4 = new NumberMock(4);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            NumberMock default1 = new NumberMock(9);

            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("case", casePfmc, indexValue1, conditional1, result1,
                    conditional2, result2, conditional3, result3, conditional4, result4, default1);

            Object value = jep.evaluate(node);

            Assertions.assertEquals(in[1], value);
            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
            Assertions.assertEquals(value == default1.rawValue(), default1.touched);
        }
    }

    /**
     * The non-lazy variant receives the same arguments but is expected to read every result, even
     * though it still returns only one of them.
     */
    @Test
    public void caseNonLazy_with_jep_evaluate_touches_all_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock conditional1 = new NumberMock(1);
            NumberMock conditional2 = new NumberMock(2);
            NumberMock conditional3 = new NumberMock(3);
            NumberMock conditional4 = new NumberMock(4);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("case", caseNLPfmc, indexValue1, conditional1, result1,
                    conditional2, result2, conditional3, result3, conditional4, result4);

            // Jep.evaluate is used here; for a non-lazy function the children are read before the
            // function picks a result, which is why all flags end up true.
            Object value = jep.evaluate(node);

            Assertions.assertEquals(in[1], value);
            // Plain assertTrue replaces the reference-equality check because every result must be
            // touched regardless of which one is returned.
            Assertions.assertTrue(result1.touched);
            Assertions.assertTrue(result2.touched);
            Assertions.assertTrue(result3.touched);
            Assertions.assertTrue(result4.touched);
        }
    }

    @Test
    public void caseNonLazy_with_default_value_and_jep_evaluate_touches_all_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {5,9}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock conditional1 = new NumberMock(1);
            NumberMock conditional2 = new NumberMock(2);
            NumberMock conditional3 = new NumberMock(3);
            NumberMock conditional4 = new NumberMock(4);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            NumberMock default1 = new NumberMock(9);

            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("case", caseNLPfmc, indexValue1, conditional1, result1,
                    conditional2, result2, conditional3, result3, conditional4, result4, default1);

            Object value = jep.evaluate(node);

            Assertions.assertEquals(in[1], value);
            Assertions.assertTrue(result1.touched);
            Assertions.assertTrue(result2.touched);
            Assertions.assertTrue(result3.touched);
            Assertions.assertTrue(result4.touched);
            // The default is expected to be read too, even on the four rows where a conditional
            // matched.
            Assertions.assertTrue(default1.touched);
        }
    }

    @Test
    public void caseNonLazy_with_eval() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            // eval takes already-computed Doubles, so no nodes or touched flags are involved; the
            // array uses the same index, conditional, result pair layout as the node tests.
            Object value = caseNLPfmc.eval(new Object[]{in[0], 
                        1.0,    5.0,
                        2.0,    6.0,
                        3.0,    7.0,
                        4.0,    8.0});

            Assertions.assertEquals(in[1], value);
        }
    }

    @Test
    public void caseNonLazy_with_default_and_eval() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {5,9}};

        for(double[] in : data) {
            // The lone trailing 9.0 after the four pairs is the default, returned for index 5,
            // which matches no conditional.
            Object value = caseNLPfmc.eval(new Object[]{in[0], 
                                  1.0,    5.0,
                                  2.0,    6.0,
                                  3.0,    7.0,
                                  4.0,    8.0,
                                  9.0});

            Assertions.assertEquals(in[1], value);
        }
    }

    @Test
    public void switch_with_evaluate_only_touches_needed_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            // Switch has no conditionals: results follow the index in order, so index 1 selects
            // the first result (5) and index 4 the fourth (8).
            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("switch", switchPfmc, indexValue1, result1,
                    result2, result3, result4);

            // Calls evaluate directly with Jep's evaluator, as in the case tests, so the function
            // alone decides which children to read.
            Object value = switchPfmc.evaluate(node, jep.getEvaluator());
            Assertions.assertEquals(in[1], value);

            // For index 3, value is result3's stored Double, so only result3 is expected touched;
            // the others must stay unread.
            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
        }
    }

    @Test
    public void switch_with_jep_evaluate_only_touches_needed_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("switch", switchPfmc, indexValue1, result1,
                    result2, result3, result4);

            Object value = jep.evaluate(node);
            Assertions.assertEquals(in[1], value);

            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
        }
    }

    @Test
    public void switchNonLazy_with_jep_evaluate_touches_all_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            // The non-lazy switch gets the same children but is expected to read all four results
            // before returning the selected one.
            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("switch", switchNLPfmc, indexValue1, result1,
                    result2, result3, result4);

            Object value = jep.evaluate(node);
            Assertions.assertEquals(in[1], value);

            Assertions.assertTrue(result1.touched);
            Assertions.assertTrue(result2.touched);
            Assertions.assertTrue(result3.touched);
            Assertions.assertTrue(result4.touched);
        }
    }

    @Test
    public void switchNonLazy_with_eval() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}};

        for(double[] in : data) {
            // Results 5.0 to 8.0 are picked by position from the index, with no node evaluation
            // involved.
            Object value = switchNLPfmc.eval(new Object[]{in[0], 5.0,6.0,7.0,8.0});

            Assertions.assertEquals(in[1], value);
        }
    }

    @Test
    public void switchDefault_with_evaluate_only_touches_needed_items() throws JepException {
        // Index 6 lies past all five trailing arguments, so a purely positional pick cannot yield
        // 9; the expected 9 must come from the default.
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {6,9}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            NumberMock default1 = new NumberMock(9);

            // The last child, default1, follows the four positional results and is used when the
            // index selects none of them.
            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("switch", switchDPfmc, indexValue1, result1,
                    result2, result3, result4, default1);

            Object value = switchDPfmc.evaluate(node, jep.getEvaluator());
            Assertions.assertEquals(in[1], value);

            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
            // default1 should be read only on the index-6 row; on the other rows it must stay
            // untouched.
            Assertions.assertEquals(value == default1.rawValue(), default1.touched);
        }
    }

    @Test
    public void switchDefault_with_jep_evaluate_only_touches_needed_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {6,9}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            NumberMock default1 = new NumberMock(9);

            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("switch", switchDPfmc, indexValue1, result1,
                    result2, result3, result4, default1);

            // Same checks as the previous test, but the node is evaluated through Jep.evaluate,
            // not a direct call on the function.
            Object value = jep.evaluate(node);
            Assertions.assertEquals(in[1], value);

            Assertions.assertEquals(value == result1.rawValue(), result1.touched);
            Assertions.assertEquals(value == result2.rawValue(), result2.touched);
            Assertions.assertEquals(value == result3.rawValue(), result3.touched);
            Assertions.assertEquals(value == result4.rawValue(), result4.touched);
            Assertions.assertEquals(value == default1.rawValue(), default1.touched);
        }
    }

    @Test
    public void switchDefaultNonLazy_with_jep_evaluate_touches_all_items() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {6,9}};

        for(double[] in : data) {
            NumberMock indexValue1 = new NumberMock(in[0]);

            NumberMock result1 = new NumberMock(5);
            NumberMock result2 = new NumberMock(6);
            NumberMock result3 = new NumberMock(7);
            NumberMock result4 = new NumberMock(8);

            NumberMock default1 = new NumberMock(9);

            // The non-lazy default switch is expected to read every result and the default on
            // every row.
            ASTFunNode node = jep.getNodeFactory().buildFunctionNode("switch", switchDNLPfmc, indexValue1, result1,
                    result2, result3, result4, default1);

            Object value = jep.evaluate(node);
            Assertions.assertEquals(in[1], value);

            Assertions.assertTrue(result1.touched);
            Assertions.assertTrue(result2.touched);
            Assertions.assertTrue(result3.touched);
            Assertions.assertTrue(result4.touched);
            Assertions.assertTrue(default1.touched);
        }
    }

    @Test
    public void switchDefaultNonLazy_with_eval() throws JepException {
        double[][] data = new double[][]{{1,5}, {2,6}, {3,7}, {4,8}, {6,9}};

        for(double[] in : data) {
            // The fifth value, 9.0, is the default; index 6 selects none of the four positional
            // results, so 9.0 is returned.
            Object value = switchDNLPfmc.eval(new Object[]{in[0], 5.0,6.0,7.0,8.0,9.0});

            Assertions.assertEquals(in[1], value);
        }
    }

    /**
     * Support class used to observe which values we touch.
     */
    static class NumberMock extends ASTConstant {

        /**
         * Set by getValue and never reset, which is why each row creates new mocks.
         */
        boolean touched = false;

        public NumberMock(double val) {
            super(5);
            // The stored value is what both getValue and rawValue later read back; as a Double it
            // is the object the reference checks compare against.
            setValue(val);
        }

        @Override
        public Object getValue() {
            // Set before returning so that any read through getValue, even one whose result is
            // discarded, counts as touched.
            touched = true;
            return super.getValue();
        }

        /** Returns the value without marking it as touched */
        public Object rawValue() {
            // Used by the assertions so that checking which value was returned does not itself
            // mark the node as touched.
            return super.getValue();
        }

        @Override
        public String toString() {
            // Reads through super.getValue so that printing a mock, for example in a failure
            // message, leaves its flag unchanged.
            return "NumberMock [touched=" + touched + ", " + super.getValue() + "]";
        }
    }
}
