/*
 * Checks that each example expression from the LambdaConsole help text parses and evaluates
 * without throwing; results are only printed when PRINT_RESULTS is set and are never compared.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.LambdaConsole;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class LambdaConsoleTest extends ConsoleTest {
    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new LambdaConsole();
        console.initialise();
    }

    @Test
    public void test_help_message_examples() throws JepException {
        // Order matters because later entries use names made by earlier ones, such as Sum, sq and
        // the ** operator. As complex multiply, ** maps [0,1]**[2,3] to [0*2-1*3, 0*3+1*2] = [-3,
        // 2].
        for(String s: new String[] {"[1..10]",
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
        "iterate(1,i=>i*2,i=>i<100)",
        "map(x=> x^2, [1,2,3,4])",
        "sort([x,y]=>x-y,[3,2,7,6])",
        "nsort([3,2,7,6])",
        "rsort([3,2,7,6])",
        "filter(x=>x%2==0,[1,2,3,4])",
        "merge([x,y]=>x^y,[1,2,3,4,5],[2,2,2,2,2])",
        "limit(5,[1..10])",
        "skip(5,[1..10])",
        "while(x=>x<5,[1..10])",
        "append([1,2,3],[4,5,6])",
        "fold([x,y]=> x+y, [1,2,3,4])",
        "foldOr([x,y]=> x+y, -1, [])",
        "reduce(1,[x,y]=> x*y, [1..5])",
        "sum([3,2,7,6,8])",
        "min([3,2,7,6,8])",
        "max([3,2,7,6,8])",
        "last([1..10])",
        "first([1..10])",
        "firstOr([],-1)",
        "count([1..10])"}) {
            // A parse or evaluation error ends the loop with a JepException, failing the test at
            // that expression, and the entries after it are not tried.
            Node n = console.getJep().parse(s);
            Object res = console.getJep().evaluate(n);
            console.getJep().reinitializeComponents();
            if(PRINT_RESULTS) System.out.println(s + " ==> " + res);
        }
    }
}
