/*
 * Runs the console tests against an XJepConsole and replaces the two index-shift tests with
 * versions that read the console's printed value. It also checks that symbolic results are stored
 * as equations on XVariable objects. The expand and cross tests define variables through console
 * commands, then read each variable's stored equation back and compare its printed form.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.extexamples.consoles.XJepConsole;
import com.brarovel.jep.Jep;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class XJepConsoleTest extends ConsoleTest {

    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new XJepConsole();
        console.initialise();
    }

    @Override
    @Test
    public void testSetIndexShift0() {
        console.processCommand("setarrayoffset 0");
        console.processCommand("v=[4.1,5.2,6.3]");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        System.setOut(new PrintStream(baos));
        console.processCommand("a=v[0]");
        System.setOut(oldOut);
        // Only the line at index 1 of the captured output is checked; with offset 0, v[0] picks
        // the first element, 4.1.
        Assertions.assertEquals("Value:\t\t4.1",baos.toString().split("\n")[1].trim());
    }

    @Override
    @Test
    public void testSetIndexShift1() {
        console.processCommand("setarrayoffset 1");
        console.processCommand("v=[4.1,5.2,6.3]");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream oldOut = System.out;
        System.setOut(new PrintStream(baos));
        console.processCommand("a=v[1]");
        System.setOut(oldOut);
        // With offset 1, the same first element is reached as v[1].
        Assertions.assertEquals("Value:\t\t4.1",baos.toString().split("\n")[1].trim());
    }
    
    @Test
    public void testExpandSum() {
        Jep jep = console.getJep();
        console.processCommand("f = x^2+y^3+x y");
        console.processCommand("fx = 2*x+y");
        Assertions.assertEquals("2*x+y",jep.toString(((XVariable) jep.getVariable("fx")).getEquation()));
        console.processCommand("fy = 3*y^2+x");
        Assertions.assertEquals("3*y^2+x",jep.toString(((XVariable) jep.getVariable("fy")).getEquation()));
        console.processCommand("s = expand(eqn(fx)+eqn(fy))");
        // Expanding (2*x+y)+(3*y^2+x) gathers the x terms, 2x+x = 3x, giving 3*x+y+3*y^2.
        Assertions.assertEquals("3*x+y+3*y^2", jep.toString(((XVariable) jep.getVariable("s")).getEquation()));
    }
    @Test
    public void testExpandCross() {
        Jep jep = console.getJep();
        console.processCommand("X = [sin(u),u+v^2,cos(u)]");
        console.processCommand("Xu = [cos(u),1,-sin(u)]");
        Assertions.assertEquals("[cos(u),1,-sin(u)]",jep.toString(((XVariable) jep.getVariable("Xu")).getEquation()));
        console.processCommand("Xv = [0,2*v,0]");
        Assertions.assertEquals("[0,2*v,0]",jep.toString(((XVariable) jep.getVariable("Xv")).getEquation()));
        console.processCommand("s = rewrite(eqn(Xu) ^^ eqn(Xv))");
        // The cross product of [cos(u),1,-sin(u)] and [0,2v,0] is [1*0-(-sin(u))*2v,
        // -sin(u)*0-cos(u)*0, cos(u)*2v-1*0] = [2v sin(u), 0, 2v cos(u)]. rewrite keeps this
        // factor order, and the expand below reorders it to put v first.
        Assertions.assertEquals("[2*sin(u)*v,0,2*cos(u)*v]",jep.toString(((XVariable) jep.getVariable("s")).getEquation()));
        console.processCommand("ss = expand(eqn(s))");
        Assertions.assertEquals("[2*v*sin(u),0,2*v*cos(u)]", jep.toString(((XVariable) jep.getVariable("ss")).getEquation()));
    }
}
