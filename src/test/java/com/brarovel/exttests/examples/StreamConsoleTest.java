/*
 * Runs the console tests against a StreamConsole and adds checks of its expression language in
 * several fields chosen with setfield. check_help_message_examples parses and evaluates the
 * chained-call help examples and fails only if one throws. The two vector tests compare each
 * result's string form with an expected value. Each test gets a fresh console from setUp, so a
 * field switch or added constant does not carry over into other tests.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.StreamConsole;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class StreamConsoleTest extends ConsoleTest {

    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new StreamConsole();
        console.initialise();
    }

    /**
     * Not a test itself; the test methods call it with skipSortAndFilter true only for the complex
     * field, which leaves out the sort and filter examples.
     */
    public void check_help_message_examples(boolean skipSortAndFilter) throws JepException {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and the
        // add calls below would otherwise throw UnsupportedOperationException.
        List<String> eqns = new ArrayList<>(Arrays.asList(
                "[1..10]",
                "primes().limit(5)",
                "x => x^2",
                "[x,y] => x^y",
                "v => v[1]*v[1]+v[2]*v[2]",
                "[[x,y]] => x*x+y*y",
                "[[x,y],[u,v]] => x*u+y*v",
                "apply(x=> x^2, 10)",
                "Sum = seq => fold([x,y]=>x+y,seq)",
                "apply(Sum,[1..10])",
                "define(\"sq\",x=>x^2)",
                "sq(5)",
                "define('**',[[a,b],[c,d]]=>[a*c-b*d,a*d+b*c],'complex mul','Operator,Binary,Left,Prec=*')",
                "[0,1]**[2,3]",
                "define('*',[[[a,b],[c,d]],[[x,y],[z,w]]] => [[a x+b z,a y+ b w],[c x+d z,c y+ d w]],'matrix mul','Operator,Overload=*')",
                "define('squares',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained')",
                "[1..5].squares().sum()",
                "small = primes().limit(10)",
                "small+small",
                "iterate(1,i=>i*2,i=>i<100)",
                "iterate(1,x=>2*x).limit(10)",
                "[1,2,3,4].map(x=> x^2)",
                "[3,2,7,6].nsort()",
                "[3,2,7,6].rsort()",
                "[2,2,2,2,2]. merge([x,y]=>x^y,[1,2,3,4,5])",
                "[1..10].limit(5)",
                "[1..10].skip(5)",
                "[1..10].while(x=>x<5)",
                "[1,2,3].append([4,5,6])",
                "[1..10].fold([x,y]=> x+y)",
                "[].foldOr([x,y]=> x+y, -1)",
                "[1..5].reduce(1,[x,y]=> x*y)",
                "[3,2,7,6,8].sum()",
                "[3,2,7,6,8].min()",
                "[3,2,7,6,8].max()",
                "[1..10].last()",
                "[1..10].first()",
                "[].firstOr(-1)",
                "[1..10].count()",
                "[1..10].toList()"
            ));
        if(!skipSortAndFilter) {
            eqns.add("[3,2,7,6].sort([x,y]=>x-y)");
            eqns.add("[1,2,3,4].filter(x=>x%2==0)");
        }
        // Entries run in list order, and later ones depend on earlier definitions such as Sum, sq,
        // squares and small. New examples must come after any name they use, and the optional sort
        // and filter entries always run last.
        for(String s: eqns) {
            if(PRINT_RESULTS) System.out.println(s);
            Node n = console.getJep().parse(s);
            Object res = console.getJep().evaluate(n);
            console.getJep().reinitializeComponents();
            if(PRINT_RESULTS) System.out.println("\t" + res);
        }
    }

    @Test
    public void test_examples() throws JepException {
        check_help_message_examples(false);
    }

    @Test
    public void test_examples_with_rational() throws JepException {
        // The field is switched before any example is parsed, so every example runs with rational
        // values.
        console.processCommand("setfield rational");
        check_help_message_examples(false);
    }

    @Test
    public void test_vector_ops_with_rational() throws JepException {
        console.processCommand("setfield rational");
        // The last expression uses true and false, which are added here as Boolean constants for
        // that expression.
        console.getJep().addConstant("true", Boolean.TRUE);
        console.getJep().addConstant("false", Boolean.FALSE);
        List<String> eqns = Arrays.asList(
            "[[1,2],[3,4]] + [[5,6],[7,8]]",
            "[[1,2],[3,4]] == [[1,2],[3,4]]",
            "[1,2,3] + [4,5,6]",
            "[1,2,3] - [4,5,6]",
            "[1,2,3] * 6",
            "5 * [1,2,3]",
            "[1,2,3] / 4",
            "[1,2,3]==[4,5,6]",
            "[1,2,3]==[1,2,3]",
            "[1,2,3]==[1,2,4]",
            "[1,2,3]!=[1,2,3]", "[1,2,3]!=[1,2,4]", "[1,2,3]!=[4,5,6]",
            "[true,false]==[true,false]"
        );

        // Matched by position with eqns through i, so both lists must keep the same length and
        // order. With rational values, [1,2,3] / 4 gives [1/4, 1/2, 3/4] rather than decimals.
        String[] expected = new String[] {
            "[[6, 8], [10, 12]]", 
            "true",
            "[5, 7, 9]",
            "[-3, -3, -3]",
            "[6, 12, 18]",
            "[5, 10, 15]",
            "[1/4, 1/2, 3/4]",
            "false",
            "true",
            "false",
            "false",
            "true",
            "true",
            "true"
        };

        int i = 0;
        for(String s: eqns) {
            if(PRINT_RESULTS) System.out.println(s);
            Node n = console.getJep().parse(s);
            Object res = console.getJep().evaluate(n);
            // The comparison is on toString, so the exact formatting, including the comma-space
            // separators, is part of what is checked.
            Assertions.assertEquals(expected[i++], res.toString());
            if(PRINT_RESULTS) System.out.println("\t" + res);
        }
    }

    @Test
    public void test_examples_with_complex() throws JepException {
        console.processCommand("setfield complex");
        check_help_message_examples(true);
    }

    @Test
    public void test_vector_ops() throws JepException {
        // With no field set, numbers evaluate as doubles, as the expected strings show: [1,2,3] /
        // 4 gives [0.25, 0.5, 0.75].
        console.processCommand("setfield none");
        // Zero and negative zero are compared element by element. The first two expectations
        // require 0.0 and -0.0 to count as equal, so == gives true and != gives false.
        console.getJep().addConstant("posZero", 0.0);
        console.getJep().addConstant("negZero", -0.0);
        List<String> eqns = Arrays.asList(
            "[posZero,posZero] == [posZero,negZero]",
            "[posZero,posZero] != [posZero,negZero]",
            "[[1,2],[3,4]] + [[5,6],[7,8]]",
            "[[1,2],[3,4]] == [[1,2],[3,4]]",
            "[1,2,3] + [4,5,6]",
            "[1,2,3] - [4,5,6]",
            "[1,2,3] * 6",
            "5 * [1,2,3]",
            "[1,2,3] / 4",
            "[1,2,3]==[4,5,6]",
            "[1,2,3]==[1,2,3]",
            "[1,2,3]==[1,2,4]",
            "[1,2,3]!=[1,2,3]", "[1,2,3]!=[1,2,4]", "[1,2,3]!=[4,5,6]",
            "[true,false]==[true,false]"
        );

        // Kept in step with eqns by position, as in the rational test.
        String[] expected = new String[] {
            "true",
            "false",
            "[[6.0, 8.0], [10.0, 12.0]]",
            "true",
            "[5.0, 7.0, 9.0]",
            "[-3.0, -3.0, -3.0]",
            "[6.0, 12.0, 18.0]",
            "[5.0, 10.0, 15.0]",
            "[0.25, 0.5, 0.75]",
            "false",
            "true",
            "false",
            "false",
            "true",
            "true",
            "true"
        };

        int i=0;
        for(String s: eqns) {
            if(PRINT_RESULTS) System.out.println(s);
            Node n = console.getJep().parse(s);
            Object res = console.getJep().evaluate(n);
            
            Assertions.assertEquals(expected[i++], res.toString());
            if(PRINT_RESULTS) System.out.println("\t" + res);
        }
    }
    
}
