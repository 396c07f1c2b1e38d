/*
 * Checks that a Jep built over CaseInsensitiveVariableTable and CaseInsensitiveFunctionTable
 * ignores letter case. Variables are stored and parsed under lower-case names, while function
 * lookups match any case but keep the typed name in the tree. setUp wires civt, a function table
 * copied from the standard one and a StandardConfigurableParser into the shared jep, adds the
 * standard constants, then reinitialises. Tests either use that jep or reach civt directly.
 * Further tests show that a hand-built ConfigurableParser with a case-insensitive identifier
 * matcher lowers identifiers, and that copying from another table lower-cases names and carries
 * constants over.
 */
package com.brarovel.jeptests.unit;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.CaseInsensitiveFunctionTable;
import com.brarovel.jep.misc.CaseInsensitiveIdentifierTokenManager;
import com.brarovel.jep.misc.CaseInsensitiveVariableTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardFunctionTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CaseInsensitiveVariableTableTest {

    Jep jep;
    /**
     * Kept as a field so tests can add to it directly and see the same variables that jep parses
     * against.
     */
    private CaseInsensitiveVariableTable civt;


    @BeforeEach
    void setUp() {
        civt =  new CaseInsensitiveVariableTable();
        CaseInsensitiveFunctionTable cift = new CaseInsensitiveFunctionTable();
        cift.copyFunctionsFrom(new StandardFunctionTable());
        jep = new Jep(
                civt,
                cift,
                new StandardConfigurableParser()
        );
        jep.addStandardConstants();
        // Called after every component and constant is in place, the same pattern later tests
        // repeat after swapping the parser.
        jep.reinitializeComponents();
    }

    @Test
    void testAdd_Get_Variable() throws JepException {
        // Added as FOO and read back as Foo; the lookup ignores case and returns 5.0.
        civt.addVariable("FOO", 5.0);
        double val=(Double)civt.getVariable("Foo").getValue();
        Assertions.assertEquals(5.0, val,1e-9);
    }

    @Test
    void test_JepJava_Users_25_10_2022() throws JepException {
        jep.addVariable("x",1);
        // x and X resolve to the single variable holding 1, so the result is 1+1 = 2.0, a Double,
        // as the boxed comparison requires.
        jep.parse("x+X");
        Object result = jep.evaluate();
        Assertions.assertEquals(2d, result);
    }

    @Test
    void test_parsing_with_CIVT() throws JepException {
        // X = 5 stores into x. Foo = x * X then gives 5*5 = 25, which can be read back as fOO.
        jep.parse("X = 5");
        double r1 = jep.evaluateD();
        Assertions.assertEquals(5.0, r1,1e-9);
        jep.parse("Foo = x * X");
        double r2 = jep.evaluateD();
        Assertions.assertEquals(25.0, r2,1e-9);
        double r3 = (Double) jep.getVariableValue("fOO");
        Assertions.assertEquals(25.0, r3,1e-9);
        // Implicit multiplication of 2, π and foo gives 2*π*25 = 50π.
        jep.parse("2 Pi foo");
        double r4 = jep.evaluateD();
        Assertions.assertEquals(Math.PI*50.0, r4,1e-9);
    }

    @Test
    void test_parsing_with_StandardConfigurableParser() throws JepException {
        // A fresh StandardConfigurableParser replaces the one from setUp and is reinitialised
        // before parsing, so the same sums are checked through the newly installed parser.
        jep.setComponent(new StandardConfigurableParser());
        jep.reinitializeComponents();
        jep.parse("X = 5");
        double r1 = jep.evaluateD();
        Assertions.assertEquals(5.0, r1,1e-9);
        Node n2 = jep.parse("Foo = x * X");
        double r2 = jep.evaluateD();
        Assertions.assertEquals(25.0, r2,1e-9);
        double r3 = (Double) jep.getVariableValue("fOO");
        Assertions.assertEquals(25.0, r3,1e-9);
        jep.parse("2 Pi foo");
        double r4 = jep.evaluateD();
        Assertions.assertEquals(Math.PI*50.0, r4,1e-9);
        // The tree itself holds lower-cased names: child 0 of the assignment is foo, and both
        // operands of the product under child 1 are x, so printing gives foo=x*x.
        Assertions.assertEquals("foo", n2.jjtGetChild(0).getName());
        Assertions.assertEquals("x", n2.jjtGetChild(1).jjtGetChild(0).getName());
        Assertions.assertEquals("x", n2.jjtGetChild(1).jjtGetChild(1).getName());
        String s = jep.toString(n2);
        Assertions.assertEquals("foo=x*x", s);
    }



    @Test
    void test_variable_names_are_all_lowercase() throws JepException {
        jep.parse("X = 5");
        double r1 = jep.evaluateD();
        Assertions.assertEquals(5.0, r1,1e-9);
        jep.parse("Foo = x * X");
        double r2 = jep.evaluateD();
        Assertions.assertEquals(25.0, r2,1e-9);
        double r3 = (Double) jep.getVariableValue("fOO");
        Assertions.assertEquals(25.0, r3,1e-9);
        jep.parse("2 Pi foo");
        double r4 = jep.evaluateD();
        Assertions.assertEquals(Math.PI*50.0, r4,1e-9);
        // Sorted, the keys start e, foo, pi, x. The constants e and pi come from
        // addStandardConstants in setUp, and all four keys are stored in lower case.
        List<String> varname = new ArrayList<>(
                jep.getVariableTable()
                        .keySet()
        );
        varname.sort(null);
        Assertions.assertEquals("e",varname.get(0));
        Assertions.assertEquals("foo",varname.get(1));
        Assertions.assertEquals("pi",varname.get(2));
        Assertions.assertEquals("x",varname.get(3));
    }

    @Test
    void test_variable_names_in_parsed_equations_are_lowercase() throws ParseException {
        Node n2 = jep.parse("Foo = x * X");
        Assertions.assertEquals("foo", n2.jjtGetChild(0).getName());
        Assertions.assertEquals("x", n2.jjtGetChild(1).jjtGetChild(0).getName());
        Assertions.assertEquals("x", n2.jjtGetChild(1).jjtGetChild(1).getName());
        String s = jep.toString(n2);
        Assertions.assertEquals("foo=x*x", s);
    }

    @Test
    void test_addConstant_is_lowercase() throws JepException {

        // The golden ratio, (1+√5)/2 ≈ 1.618.
        double phi = (1.0+Math.sqrt(5.0))/2.0;
        jep.addConstant("Phi",phi);

        Object res = jep.getVariableValue("pHi");
        Assertions.assertEquals(phi,res);

        // The stored key is lower case, and containsKey does not fold case: phi is present but Phi
        // is absent, even though getVariableValue("pHi") found the value.
        Assertions.assertTrue(jep.getVariableTable().containsKey("phi"));
        Assertions.assertFalse(jep.getVariableTable().containsKey("Phi"));

    }

    @Test
    void test_containsKey_is_only_true_for_lowercase_keys() throws JepException {

        double phi = (1.0+Math.sqrt(5.0))/2.0;
        jep.addConstant("Phi",phi);

        Object res = jep.getVariableValue("pHi");
        Assertions.assertEquals(phi,res);

        Assertions.assertTrue(jep.getVariableTable().containsKey("phi"));
        Assertions.assertFalse(jep.getVariableTable().containsKey("Phi"));

    }



    @Test
    void CaseInsensitiveFunctionTable_parses_but_node_name_unchanged() throws JepException {
        // The function lookup matches SIN, but the node name and the printed form keep SIN exactly
        // as typed.
        Node n1 = jep.parse("SIN(pi)");
        Assertions.assertEquals(4,n1.getId());
        Assertions.assertEquals("SIN",n1.getName());
        String s = jep.toString(n1);
        Assertions.assertEquals("SIN(pi)",s);
    }

    @Test
    void CaseInsensitiveFunctionTable_parses_but_node_name_unchanged_ConfigParser() throws JepException {
        // Same check after installing a fresh configurable parser and reinitialising.
        jep.setComponent(new StandardConfigurableParser());
        jep.reinitializeComponents();
        Node n1 = jep.parse("SIN(pi)");
        Assertions.assertEquals(4,n1.getId());
        Assertions.assertEquals("SIN",n1.getName());
        String s = jep.toString(n1);
        Assertions.assertEquals("SIN(pi)",s);
    }

    @Test
    void CaseInsensitiveIdentifierTokenManager_makes_all_tokens_lowercase() throws JepException {
        // Builds a configurable parser piece by piece. The identifier matcher is a
        // CaseInsensitiveIdentifierTokenManager, so COS and PI reach lookup as cos and pi.
        ConfigurableParser cp = new ConfigurableParser();
        cp.addHashComments();
        cp.addSlashComments();
        cp.addDoubleQuoteStrings();
        cp.addWhiteSpace();
        cp.addExponentNumbers();
        cp.addSymbols("(",")","[","]",",");
        cp.setImplicitMultiplicationSymbols("(","[");
        cp.addOperatorTokenMatcher();
        cp.addTokenMatcher(
                new CaseInsensitiveIdentifierTokenManager("[a-zA-Z_]\\w*")
        );
        cp.addSemiColonTerminator();
        cp.addWhiteSpaceCommentFilter();
        cp.addBracketMatcher("(",")");
        cp.addFunctionMatcher("(",")",",");
        cp.addListMatcher("[","]",",");
        cp.addArrayAccessMatcher("[","]");
        // jep now comes from cp alone and replaces the one built in setUp, so civt and the
        // case-insensitive function table play no part in this test.
        jep = new Jep(cp);

        Node n1 = jep.parse("COS(PI)");
        Assertions.assertEquals(4,n1.getId());
        Assertions.assertEquals("cos",n1.getName());
        Assertions.assertEquals("pi", n1.jjtGetChild(0).getName());

        String s = jep.toString(n1);
        Assertions.assertEquals("cos(pi)",s);

        // cos(π) = -1.
        double val = jep.evaluateD();
        Assertions.assertEquals(-1.0,val,1e-9);
    }



    @Test
    void copy_constants_over_a_variable_keeps_both_constant() throws JepException {
        Jep jep2 = new Jep();
        jep2.addConstant("k", 2.0);
        // civt's plain variable k=1.0 is overwritten by jep2's constant k=2.0 and becomes constant
        // itself, while jep2's own k stays constant.
        civt.addVariable("k", 1.0);
        civt.copyConstantsFrom(jep2.getVariableTable());
        Assertions.assertTrue(jep2.getVariable("k").isConstant());
        Assertions.assertTrue(civt.getVariable("k").isConstant());
        Assertions.assertEquals(2.0, civt.getVariable("k").getValue());
    }

    @Test
    void copy_constants() throws JepException {
        Jep jep2 = new Jep();
        // Both tables are cleared first: jep2 then holds only the three entries added below, and
        // civt loses what setUp put in it, so a size of 3 shows that nothing else was copied.
        jep2.getVariableTable().clear();
        jep2.addConstant("Pi",Math.PI);
        jep2.addVariable("X");
        jep2.addVariable("Y", 0.5);

        civt.clear();

        civt.copyVariablesFrom(jep2.getVariableTable());

        List<String> varname = new ArrayList<>(
                civt.keySet()
        );
        varname.sort(null);
        Assertions.assertEquals(3,varname.size());
        // Pi, X and Y arrive as pi, x and y, so names are lower-cased on copy; X, added without a
        // value, is copied too.
        Assertions.assertEquals("pi",varname.get(0));
        Assertions.assertEquals("x",varname.get(1));
        Assertions.assertEquals("y",varname.get(2));

    }
}
