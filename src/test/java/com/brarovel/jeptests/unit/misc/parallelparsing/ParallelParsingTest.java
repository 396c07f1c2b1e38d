/*
 * Checks that equation strings parsed concurrently through one shared Jep yield the right parse
 * trees and variable counts, and compares parser and variable-table setups. Generators build
 * equation lists: Pascal-triangle rows, a small matrix product, and cumulative sequences renamed
 * with distinct letters. parse_equations hands one task per equation to an Executor and waits on a
 * CountDownLatch. It then asserts that no task threw, that the variable table gained one entry per
 * equation, and that each node converts back to its source text. setUp rebuilds the field jep
 * before every test, and nested tests swap components with setComponent or setComponents followed
 * by reinitializeComponents before parsing.
 */
package com.brarovel.jeptests.unit.misc.parallelparsing;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Parser;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.parallelparsing.ConcurrentVariableTable;
import com.brarovel.jep.misc.parallelparsing.MultipleEquationParser;
import com.brarovel.jep.misc.parallelparsing.MultipleEquationParsingJep;
import com.brarovel.jep.misc.parallelparsing.ParallelConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.parser.StandardParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Tags;
import org.junit.jupiter.api.Test;

public class ParallelParsingTest {
    /**
     * True unless the environment variable DO_NOT_PRINT_TESTS is set, to any value including an
     * empty one; it gates printing of the parsed nodes in the two package_info tests.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;
    
    /**
     * Read from NUM_ROWS with a default of 100; a value that is not an integer makes
     * Integer.valueOf throw while the class initialises. The value is passed to matrix_equations
     * as n, which yields n*n+2n equations, so 100 gives 10200.
     */
    private static final int numberOfRows = Integer.valueOf( Optional.ofNullable(System.getenv("NUM_ROWS")).orElse("100"));
    /**
     * Size of each fixed thread pool the matrix parallel tests create; those pools are shut down
     * inside parse_equations.
     */
    private static final int numberOfThreads = 50;
    
    @BeforeAll
    public static void printEnv() {
        // Runs once before any test; the equation figure printed is numberOfRows squared.
        System.out.println( "num rows " + numberOfRows + "\num equations " + numberOfRows*numberOfRows + "\nnum_threads " + numberOfThreads);
    }
    
    /**
     * Rebuilt by setUp before each test, and reached by the nested classes through the enclosing
     * test instance, so component changes made in one test never carry into the next.
     */
    Jep jep;
    

    @BeforeEach
    public void setUp() {
        // The default setup is a ParallelConfigurableParser wrapping a StandardConfigurableParser,
        // plus a ConcurrentVariableTable; tests that call only jep.getParser() run against this
        // pair.
        jep = new Jep(new ParallelConfigurableParser(new StandardConfigurableParser()), new ConcurrentVariableTable());
    }
    
    
    /**
     * Generates a list of equations for n rows of
     * Pascals triangle such as:
     * x1_1 = 1.0
     * x2_1 = x1_1
     * x2_2 = x1_1
     * x3_1 = x2_1
     * x3_2 = x2_1 + x2_2
     * x3_3 = x2_2
     * x4_1 = x3_1
     * ...
     * x5_2 = x4_1 + x4_2
     * ...
     * x5_5 = x4_4
     * 
     * @param n number of rows
     * @return the equations, row by row
     */
    List<String> binomal_equations(int n) {
        // Row r contributes r equations: a first column, the interior columns 2 to r-1, and a last
        // column, so n rows give n(n+1)/2 equations. Every right-hand variable is defined in the
        // previous row, earlier in the list.
        List<String> eqns = new ArrayList<>();
        eqns.add("x1_1=1.0");
        for(int row=2;row<=n;row++) {
            // For row 2 the interior loop below does not run (column 2 is not below 2), so row 2
            // gets only this equation and the one after the loop: x2_1=x1_1 and x2_2=x1_1.
            eqns.add("x"+row+"_1=x"+(row-1)+"_1");
            
            for(int column=2;column<row;column++) {
                // Interior entry is the sum of the two entries above it, e.g. row 4, column 2
                // gives x4_2=x3_1+x3_2.
                eqns.add("x"+row+"_"+column+"=x"+(row-1)+"_"+(column-1)+"+x"+(row-1)+"_"+column);
            }
            
            eqns.add("x"+row+"_"+row+"=x"+(row-1)+"_"+(row-1));
        }
        // With n=1 the outer loop does not run and the list holds only x1_1=1.0.
        return eqns;
    }
    
    /**
     * Generates equations to perform a matrix multiplication
     * e.g for n=2:
     * w1_1 = atan2(1,1)
     * w1_2 = atan2(1,2)
     * w2_1 = atan2(2,1)
     * w2_2 = atan2(2,2)
     * v1 = [1,2] . [1,2]
     * v2 = [2,2] . [1,2]
     * x1 = -w1_1 * v1 - w1_2 * v2
     * x2 = -w2_1 * v1 - w2_2 * v2
     * @param n size of the matrix
     * @return the equations for W, then V, then the products
     */
    List<String> matrix_equations(int n) {
        // The list holds n*n W equations, then n V equations, then n product equations, n*n+2n in
        // all; every variable on a right-hand side is defined by another equation in the list.
        List<String> eqns = new ArrayList<>();
        //populate W
        for(int row=1;row<=n;row++) {
            for(int column=1;column<=n;column++) {
                // The ".0" suffix makes both atan2 arguments decimal literals, so the text written
                // here is exactly what toString must reproduce in parse_equations.
                eqns.add("w"+row+"_"+column+"=atan2("+row+".0,"+column+".0)");
            }
        }

        //populate V
        for(int row=1;row<=n;row++) {
            // Dot product of [row, n] with [1,2]; for n=2 and row 1 this is [1.0,2.0].[1.0,2.0].
            eqns.add("v"+row+"=["+row+".0,"+n+".0].[1.0,2.0]");
        }

        //multiply together
        for(int row=1;row<=n;row++) {
            StringBuilder sb = new StringBuilder();
            sb.append("x"+row+"=");
            for(int column=1;column<=n;column++) {
                // Every term starts with its own minus sign, so terms join without any separator,
                // giving x1=-w1_1*v1-w1_2*v2 for n=2.
                sb.append("-w"+row+"_"+column+"*v"+column);
            }
            eqns.add(sb.toString());
        }
        return eqns;
    }


    @Test
    public void test_binomal_equations() throws InterruptedException {
        // Five rows give 5*6/2 = 15 equations, matching the fifteen expected strings.
        int n = 5;
        List<String> eqns = binomal_equations(n);
        String[] strings = {
                "x1_1=1.0",
                "x2_1=x1_1",
                "x2_2=x1_1",
                "x3_1=x2_1",
                "x3_2=x2_1+x2_2",
                "x3_3=x2_2",
                "x4_1=x3_1",
                "x4_2=x3_1+x3_2",
                "x4_3=x3_2+x3_3",
                "x4_4=x3_3",
                "x5_1=x4_1",
                "x5_2=x4_1+x4_2",
                "x5_3=x4_2+x4_3",
                "x5_4=x4_3+x4_4",
                "x5_5=x4_4"
        };
        // The size is checked against both the literal array and the formula, so a change in
        // generator layout fails here before any string comparison.
        Assertions.assertEquals(strings.length, eqns.size());
        Assertions.assertEquals(n*(n+1)/2, eqns.size());
        for(int i=0;i<strings.length;i++) {
            Assertions.assertEquals(strings[i],eqns.get(i));
        }
    }
    
    @Test
    public void test_matrix_equations() throws InterruptedException {
        // For n=2 there are 4 W equations, 2 V equations and 2 products, 8 in all, which the
        // formula n*n+2n below also gives.
        int n = 2;
        List<String> eqns = matrix_equations(n);
        String[] strings = {
                  "w1_1=atan2(1.0,1.0)"
                , "w1_2=atan2(1.0,2.0)"
                , "w2_1=atan2(2.0,1.0)"
                , "w2_2=atan2(2.0,2.0)"
                , "v1=[1.0,2.0].[1.0,2.0]"
                , "v2=[2.0,2.0].[1.0,2.0]"
                , "x1=-w1_1*v1-w1_2*v2"
                , "x2=-w2_1*v1-w2_2*v2"
        };
        Assertions.assertEquals(strings.length, eqns.size());
        Assertions.assertEquals(n*n+2*n,eqns.size());
        for(int i=0;i<strings.length;i++) {
            Assertions.assertEquals(strings[i],eqns.get(i));
        }
    }

    
    /**
     * Parses the equations in srcList 
     * using the executor and checks the nodes
     * @param srcList
     * @param executor
     * @param parserMaker supplies the parser used for each equation
     * @throws InterruptedException
     */
    private void parse_equations(List<String> srcList, Executor executor, Supplier<Parser> parserMaker) throws InterruptedException {
        // Every equation defines one distinct variable and uses only variables defined in the
        // list, so after a full run the variable table is expected to hold exactly n entries.
        final int n=srcList.size();
        // Cleared so the size assertion after the latch counts only variables created by this run;
        // the table belongs to jep and may hold entries from earlier calls.
        jep.getVariableTable().clear();
        // Counted down once per task after its try/catch, whether parsing succeeded or not, so
        // await returns only when every submitted equation has been handled.
        CountDownLatch cdl = new CountDownLatch(n);
        // Counts every caught exception; the assertion below requires it to stay zero.
        AtomicInteger expectedFailures = new AtomicInteger();

        // Keyed by list index so results can be compared against srcList in order; the queue below
        // fills in completion order, which varies between threads.
        ConcurrentMap<Integer,Node> nodeMap = new ConcurrentHashMap<>();
        @SuppressWarnings("unchecked")
        Queue<Node> shared_queue = new ConcurrentLinkedQueue<>();

        for(int ii=0;ii<n;ii++) {
            // Effectively final copy of the loop index, needed because the lambda captures it.
            final int i=ii;
            String eqn = srcList.get(i);

            executor.execute(() -> {

                try {
                    // The supplier runs inside the task, on the worker thread. Suppliers that
                    // build a new parser give each equation its own parser, while those returning
                    // jep.getParser() make all tasks share one.
                    Parser parser = parserMaker.get();
                    Node node = parser.parse( new StringReader(eqn));
                    nodeMap.put(i, node);
                    shared_queue.add(node);
                } catch(JepException e) {
                    expectedFailures.incrementAndGet();
                }
                catch(Exception e ) {
                    System.err.println(e);
                    expectedFailures.incrementAndGet();
                }

                cdl.countDown();

            });
        }

        // Blocks the calling thread until all n tasks have counted down; with the inline executor
        // every task has already run by this point.
        cdl.await();

        // The inline executors used by the serial tests are not ExecutorServices, so only thread
        // pools are shut down; all their tasks have already finished.
        if(executor instanceof ExecutorService) ((ExecutorService) executor).shutdown();
        Assertions.assertEquals(0, expectedFailures.get(), "JepExceptions caught");
        // Fails if concurrent inserts into the table lost or duplicated a variable, since each
        // equation should add exactly one.
        Assertions.assertEquals(n, jep.getVariableTable().size(), "VariableTable size");
        Assertions.assertEquals(n, shared_queue.size(), "Node list size");
        Assertions.assertEquals(n, nodeMap.size(), "Node map size");

        for(int i=0;i<n;i++) {
            // toString must reproduce the source text exactly, e.g. x1=-w1_1*v1-w1_2*v2, so any
            // change in spacing or number formatting fails this check.
            Assertions.assertEquals(srcList.get(i),jep.toString(nodeMap.get(i)));
        }

    }

    @Nested
    public class MatrixEquationsTest {

    	
        
        @Nested 
        public class SerialParsingTest {
            
            /**
             * Checks that we can reinitialize a Jep object and it
             * reinitializes everything correctly.
             * (using StandardParser)
             */
            @Tag("slow_tests")
            @Test
            public void test_CVT_single_SP_serial_parse() throws InterruptedException {
                // Runs each task on the calling thread before execute returns, so equations are
                // parsed one at a time in list order.
                Executor executor = (r) -> r.run();
                // Replaces the default parallel parser with a StandardParser;
                // reinitializeComponents is called after it, as in every test that swaps
                // components.
                jep.setComponent( new StandardParser());
                jep.reinitializeComponents();
                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                // catch(Exception) does not intercept JUnit assertion failures, which are Errors,
                // so those still fail the test; only exceptions are printed.
                try {
                    parse_equations(matrix_eqns, executor, () -> jep.getParser());
                } catch(Exception e) {
                    System.err.println(e);
                }
            }
            
            /**
             * Parses serially with the default ParallelConfigurableParser.
             */
            @Tag("slow_tests")
            @Test
            public void test_CVT_PCP_serial_parse() throws InterruptedException {
                // Runs the default ParallelConfigurableParser and ConcurrentVariableTable from
                // setUp one equation at a time, as a baseline for the parallel version.
                Executor executor = (r) -> r.run();
                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                parse_equations(matrix_eqns, executor, () -> jep.getParser());
            }

            /**
             * Checks that we can reinitialize a Jep object and it
             * reinitializes everything correctly.
             * (using a plain VariableTable)
             */
            @Tag("slow_tests")
            @Test
            public void test_VT_PCP_serial_parse() throws InterruptedException {
                Executor executor = (r) -> r.run();
                // Swaps in a plain VariableTable; with the inline executor no two threads touch it
                // at the same time.
                jep.setComponent(new VariableTable());
                jep.reinitializeComponents();
                Supplier<Parser> parserMaker = () -> jep.getParser();

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                parse_equations(matrix_eqns, executor, parserMaker);
            }

            /**
             * Checks that we can reinitialize a Jep object and it
             * reinitializes everything correctly.
             * (using serial parser: ConfigurableParser)
             */
            @Tag("slow_tests")
            @Test
            public void test_VT_single_SCP_serial_parse() throws InterruptedException {
                Executor executor = (r) -> r.run();
                // Replaces both the variable table and the parser in one call.
                jep.setComponents(new VariableTable(), new StandardConfigurableParser());
                jep.reinitializeComponents();

                Supplier<Parser> parserMaker = () -> jep.getParser();

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                parse_equations(matrix_eqns, executor, parserMaker);
            }

            /**
             * Checks that we can reinitialize a Jep object and it
             * reinitializes everything correctly.
             * (using serial parser)
             */
            @Tag("slow_tests")
            @Test
            public void test_VT_single_SP_serial_parse() throws InterruptedException {
                Executor executor = (r) -> r.run();
                jep.setComponents(new VariableTable(), new StandardParser());
                jep.reinitializeComponents();

                Supplier<Parser> parserMaker = () -> jep.getParser();

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                parse_equations(matrix_eqns, executor, parserMaker);
            }
        }
        
        @Nested
        public class ParallelParsingNestedTest {

            /**
             * Parses in parallel with a new StandardConfigurableParser for each equation.
             */
            @Tag("slow_tests")
            @Test
            public void test_CVT_new_SCP_parallel_parse() throws InterruptedException {
                // Each task gets its own StandardConfigurableParser, bound to jep by init, so
                // threads share only jep's ConcurrentVariableTable and not any parser state.
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);
                
                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                parse_equations(matrix_eqns, executor, () -> {
                    Parser parser = new StandardConfigurableParser();
                    parser.init(jep);
                    return parser;
                });
            }

            /**
             * Parses in parallel with a new ConfigurableParser, copied from
             * the Jep's parser, for each equation.
             */
            @Tag("slow_tests")
            @Test
            public void test_CVT_new_CP_parallel_parse() throws InterruptedException {
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);
                // The parser must be a ConfigurableParser because the supplier below casts
                // jep.getParser(); if the cast failed inside a task, the ClassCastException would
                // be counted as a failure.
                jep.setComponent(new StandardConfigurableParser());
                jep.reinitializeComponents();
                try {
                    final List<String> matrix_eqns = matrix_equations(numberOfRows);
                    parse_equations(matrix_eqns, executor,
                            () -> new ConfigurableParser(jep, (ConfigurableParser) jep.getParser()));
                } catch(Exception e) {
                    System.err.println(e);
                }
            }

            /**
             * Parses in parallel with the shared ParallelConfigurableParser.
             */
            @Tag("slow_tests")
            @Test
            public void test_CVT_PCP_parallel_parse() throws InterruptedException {
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);
                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                // All 50 threads share the single ParallelConfigurableParser created in setUp.
                parse_equations(matrix_eqns, executor, () -> jep.getParser());
            }

            /**
             * Parses in parallel with a single shared StandardParser.
             */
            @Tag("known-failure")
            @Tag("slow_tests")
            @Test
            public void test_CVT_single_SP_parallel_parse() throws InterruptedException {
                // One StandardParser is shared by every thread; the test is tagged known-failure.
                jep.setComponent(new StandardParser());
                jep.reinitializeComponents();
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                parse_equations(matrix_eqns, executor, () -> jep.getParser());
            }

            /**
             * Parses in parallel with a new StandardParser for each equation.
             */
            @Tag("slow_tests")
            @Test
            public void test_CVT_new_SP_parallel_parse() throws InterruptedException {
                jep.setComponent(new StandardParser());
                jep.reinitializeComponents();
                try {
                    final List<String> matrix_eqns = matrix_equations(numberOfRows);
                    // The pool is created inline and shut down by parse_equations once the latch
                    // opens.
                    parse_equations(matrix_eqns, Executors.newFixedThreadPool(numberOfThreads),
                            () -> {
                                Parser parser = new StandardParser();
                                parser.init(jep);
                                return parser;
                            }
                    );
                } catch(Exception e) {
                    System.err.println(e);
                }
            }

            /**
             * Known failure: parses in parallel into the non-concurrent VariableTable.
             */
            @Tag("known-failure")
            @Tags({ @Tag("slow_tests") })
            @Test
            public void test_VT_PCP_parallel_parse() throws InterruptedException {
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);

                // Parallel parsing into a plain VariableTable, tagged known-failure, in contrast
                // with test_CVT_PCP_parallel_parse, which uses the concurrent table.
                jep.setComponent(new VariableTable());
                jep.reinitializeComponents();
                Supplier<Parser> parserMaker = () -> jep.getParser();

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                // The explicit ParallelParsingTest.this qualifier names the same outer instance an
                // unqualified call would use.
                ParallelParsingTest.this.parse_equations(matrix_eqns, executor, parserMaker);
            }

            /**
             * Known failure: new StandardConfigurableParsers creating variables
             * in parallel in the non-concurrent VariableTable.
             */
            @Tag("known-failure")
            @Tags({ @Tag("slow_tests") })
            @Test
            public void test_VT_new_SCP_parallel_parse() throws InterruptedException {
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);

                jep.setComponent(new VariableTable());
                jep.reinitializeComponents();
                Supplier<Parser> parserMaker = () -> {
                    Parser parser = new StandardConfigurableParser();
                    // init binds each new parser to jep, so all of them write new variables into
                    // the same plain VariableTable.
                    parser.init(jep);
                    return parser;
                };

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                ParallelParsingTest.this.parse_equations(matrix_eqns, executor, parserMaker);
            }

            /**
             * Known failure: a single StandardConfigurableParser shared
             * between threads.
             */
            @Tag("known-failure")
            @Tags({ @Tag("slow_tests") })
            @Test
            public void test_CVT_single_SCP_parallel_parse() throws InterruptedException {
                // One StandardConfigurableParser set on jep and handed to every thread, with the
                // concurrent table; the test is tagged known-failure.
                jep.setComponent(new StandardConfigurableParser());
                jep.reinitializeComponents();
                Executor executor = Executors.newFixedThreadPool(numberOfThreads);
                Supplier<Parser> parserMaker = () -> jep.getParser();

                final List<String> matrix_eqns = matrix_equations(numberOfRows);
                ParallelParsingTest.this.parse_equations(matrix_eqns, executor, parserMaker);
            }

        }


    }
    
    List<String> equation_sequences(int n) {
        List<String> sequences = new ArrayList<>();
        // Sequence i takes the first i*(i+1)/2 binomial equations, which are the first i rows of
        // the triangle.
        List<String> binom_eqns = binomal_equations(n);
        for(int i=1;i<=n;i++) {
            StringBuilder seq = new StringBuilder();
            // Each equation is followed by "; ", including the last, so the number of semicolons
            // equals the number of equations in the sequence.
            binom_eqns.subList(0, i*(i+1)/2).forEach((String s) -> seq.append(s).append("; "));
            String eqn_string = seq.toString();
            // Sequence i is named by letter 'A'+(i-1): i=1 gives A and i=3 gives C. These stay
            // letters only while n is at most 26.
            String ename = ""+(char)('A'+(i-1));
            // replaceAll treats "x" as a regular expression and replaces every x. Binomial
            // equations use x only as the variable prefix, so each sequence defines its own set of
            // variables and no two sequences clash.
            eqn_string=eqn_string.replaceAll("x", ename);
            sequences.add( eqn_string);
        }
        return sequences;
    }
    
    @Test
    public void test_equation_sequences() {
        // Three sequences holding 1, 3 and 6 equations, named A, B and C.
        List<String> sequences = equation_sequences(3);
        String[] strings = {
                "A1_1=1.0; ",
                "B1_1=1.0; B2_1=B1_1; B2_2=B1_1; ",
                "C1_1=1.0; C2_1=C1_1; C2_2=C1_1; C3_1=C2_1; C3_2=C2_1+C2_2; C3_3=C2_2; "
        };
        Assertions.assertEquals(strings.length, sequences.size());
        for(int i=0;i<strings.length;i++) {
            Assertions.assertEquals(strings[i], sequences.get(i));
        }
    }
    
    
    @Test
    public void test_parallel_parse_equation_sequences() throws InterruptedException {
        // Ten sequences holding 1, 3, 6 ... 55 equations, 220 in all; each runs on its own thread.
        final List<String> eqn_strings = equation_sequences(10); 
        final int n=eqn_strings.size();
        
        final ParallelConfigurableParser pparser = (ParallelConfigurableParser) jep.getParser();
        jep.getVariableTable().clear();
        // The pool has one thread per sequence, so all ten sequences can be parsed at the same
        // time.
        ExecutorService executor = Executors.newFixedThreadPool(n);
        CountDownLatch cdl = new CountDownLatch(n);
        AtomicInteger expectedFailures = new AtomicInteger();
        
        ConcurrentMap<Integer,Node> nodeMap = new ConcurrentHashMap<>();
        @SuppressWarnings("unchecked")
        Queue<Node> shared_queue = new ConcurrentLinkedQueue<>();
        
        int eqln_count=0;
       
        for(int ii=0;ii<n;ii++) {
            final int i=ii;
            String eqn = eqn_strings.get(i);
            // Counting semicolons gives the number of equations in the sequence; the running total
            // becomes the expected size of the table, queue and map.
            eqln_count+=eqn.chars().filter((c) -> (c==';')).count();
            executor.execute(
                    () -> {

                        try {
                            // Each task gets its own MultipleEquationParser from the shared
                            // ParallelConfigurableParser; continueParsing returns one node per
                            // equation and null after the last.
                            MultipleEquationParser parser = pparser.newMultipleEquationParser(new StringReader(eqn));
                            int count=0;
                            Node node;
                            while((node=parser.continueParsing())!=null) {
                                // Key 100*k+i for the k-th equation of sequence i stays unique
                                // while i is below 100; for example, the second equation of
                                // sequence 3 gets key 103.
                                nodeMap.put(count+i, node);
                                shared_queue.add(node);
                                count+=100;
                            }
                        } catch(JepException e) {
                            expectedFailures.incrementAndGet();
                        }
                        catch(ConcurrentModificationException e ) {
                            expectedFailures.incrementAndGet();
                        }

                        cdl.countDown();

                    }
            );
        }
        
        cdl.await();
        
        executor.shutdown();
        Assertions.assertEquals(0, expectedFailures.get(), "JepExceptions caught");
        // Because of the letter renaming, every equation across all sequences defines a distinct
        // variable, so the table size must equal the 220 equations.
        Assertions.assertEquals(eqln_count, jep.getVariableTable().size(), "VariableTable size");
        Assertions.assertEquals(eqln_count, shared_queue.size(), "Node list size");
        Assertions.assertEquals(eqln_count, nodeMap.size(), "Node map size");
   }
    
    
    @Test
    public void test_package_info() throws InterruptedException {
        // This local jep shadows the field and uses MultipleEquationParsingJep with the parallel
        // parser; its parse(String) is called from several threads at once.
        final Jep jep = new MultipleEquationParsingJep(new ParallelConfigurableParser(new StandardConfigurableParser()), new ConcurrentVariableTable());
        // The tasks may run in any order, so z=x+y can be parsed before x and y; the test checks
        // only that no ParseException occurs and that three nodes come back.
        List<String> sequences = new ArrayList<>( List.of( "x=1", "y=2", "z=x+y"));
        
        ExecutorService executor = Executors.newFixedThreadPool(numberOfThreads);
        CountDownLatch cdl = new CountDownLatch(sequences.size());
        
        Queue<Node> shared_queue = new ConcurrentLinkedQueue<>();
        
        AtomicInteger expectedFailures = new AtomicInteger();
        
        for(String eqn : sequences) {
            executor.execute(
                    () -> {

                        try {
                            Node node = jep.parse(eqn);
                            shared_queue.add(node);
                        } catch(ParseException e) {
                            expectedFailures.incrementAndGet();
                        }

                        cdl.countDown();

                    }
            );
        }
        
        cdl.await();
        
        executor.shutdown();
        // Nodes are printed in completion order, not list order.
        for(Node n : shared_queue) {
            if(PRINT_RESULTS) {
                jep.println(n);
            }
        }
        
        Assertions.assertEquals(0, expectedFailures.get(), "JepExceptions caught");
        Assertions.assertEquals(sequences.size(), shared_queue.size(), "Node list size");
    }
    
    @Test
    public void test_package_info_new_CP() throws InterruptedException {
        // A plain StandardConfigurableParser is set here, with no parallel wrapper; thread safety
        // comes from each task copying it.
        final Jep jep = new Jep(new StandardConfigurableParser(), new ConcurrentVariableTable());
        List<String> sequences = new ArrayList<>( List.of( "x=1", "y=2", "z=x+y"));
        
        ExecutorService executor = Executors.newFixedThreadPool(numberOfThreads);
        CountDownLatch cdl = new CountDownLatch(sequences.size());
        
        Queue<Node> shared_queue = new ConcurrentLinkedQueue<>();
        
        AtomicInteger expectedFailures = new AtomicInteger();
        
        for(String eqn : sequences) {
            executor.execute(
                    () -> {

                        try {
                            // Each task copies jep's parser with the ConfigurableParser
                            // constructor, so parser state is never shared while the variable
                            // table is.
                            Node node = new ConfigurableParser(jep, (ConfigurableParser) jep.getParser()).parse(new StringReader(eqn));
                            shared_queue.add(node);
                        } catch(ParseException e) {
                            expectedFailures.incrementAndGet();
                        }

                        cdl.countDown();

                    }
            );
        }
        
        cdl.await();
        
        executor.shutdown();
        if(PRINT_RESULTS) {
            for(Node n : shared_queue) {
                jep.println(n);
            }
        }
        
        Assertions.assertEquals(0, expectedFailures.get(), "JepExceptions caught");
        Assertions.assertEquals(sequences.size(), shared_queue.size(), "Node list size");
    }
    
    @Nested
    public class AddingVariableAndConstantsTest {
        /**
         * Adding to a plain VariableTable from multiple threads. 
         * Here we add just variables
         */
        @Tag("known-failure")
        @Test
        public void test_VT_AddVariable_parallel() throws InterruptedException {
            // A plain table filled from ten threads; the test is tagged known-failure.
            VariableTable table = new VariableTable();

            // addVariable(name) with no value creates the variable through this factory.
            table.setVariableFactory(new VariableFactory());

            check_addVariable(table);
        }

        @Test
        public void test_CVT_AddVariable_parallel() throws InterruptedException {
            VariableTable table = new ConcurrentVariableTable();
            table.setVariableFactory(new VariableFactory());

            check_addVariable(table);

        }

        /**
         * Adding to a plain VariableTable from multiple threads.
         * Here we add just constants
         */
        @Test
        @Tag("known-failure")
        public void test_VT_AddConstant_parallel() throws InterruptedException {
            VariableTable table = new VariableTable();
            table.setVariableFactory(new VariableFactory());
            check_addConstants(table);
        }

        @Test
        public void test_CVT_AddConstant_parallel() throws InterruptedException {
            VariableTable table = new ConcurrentVariableTable();
            table.setVariableFactory(new VariableFactory());
            check_addConstants(table);
        }

        /**
         * Each name var0..var199 and x0..x199 is added by two tasks: task id and its mirror
         * n-id-1, which never coincide because n is even. The table must therefore end with
         * exactly 2n = 400 entries, with no duplicates or lost inserts.
         */
        private void check_addVariable(VariableTable table) throws InterruptedException {
            int n = 200;
            ExecutorService e = Executors.newFixedThreadPool(10);
            CountDownLatch cdl = new CountDownLatch(n);
            for (int i = 0; i < n; i++) {
                final int id = i;
                e.execute(() -> {
                    // Example for id=0: this task adds var0, then x0 with value 0, x199 with value
                    // 0 and var199; task 199 adds the same four names.
                    table.addVariable("var" + id); // create a variable using the table's VariableFactory
                    String name = "x" + id;
                    String otherName = "x" + (n - id - 1);
                    String otherVarName = "var" + (n - id - 1);
                    try {
                        table.addVariable(name, id);
                        table.addVariable(otherName, id);
                        table.addVariable(otherVarName);
                    } catch (JepException e1) {
                        System.err.println(e1);
                    }
                    cdl.countDown();
                });
            }
            cdl.await();
            e.shutdown();
            Assertions.assertEquals(2 * n, table.size());
        }

        /**
         * Every task adds two names no other task uses, e.g. id=3 adds var3=30.0 and x3=60.0, so
         * the table must hold 2n = 400 constants.
         */
        private void check_addConstants(VariableTable table) throws InterruptedException {
            int n = 200;
            // One thread per task, 200 in all, so all inserts can contend at the same time.
            ExecutorService e = Executors.newFixedThreadPool(n);
            CountDownLatch cdl = new CountDownLatch(n);
            for (int i = 0; i < n; i++) {
                final int id = i;
                e.execute(() -> {
                    String name = "var" + id;
                    String otherName = "x" + id;
                    try {
                        table.addConstant(name, 1.0 * id * 10.0);
                        table.addConstant(otherName, 1.0 * id * 20.0);
                    } catch (JepException e1) {
                        System.err.println(e1);
                    }
                    cdl.countDown();
                });
            }
            cdl.await();
            e.shutdown();
            Assertions.assertEquals(2 * n, table.size());
        }

    }
}
