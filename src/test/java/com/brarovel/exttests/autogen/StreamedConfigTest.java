/*
 * Builds a Jep expression engine with stream operators and runs multi-statement scripts, comparing
 * each result's text with expected output. The scripts use `=>` for lambdas, `..` for ranges and
 * `->` for sending a value to a variable. `setUp` runs before each test and holds most assertions:
 * chained calls, functions and operators created with `define`, set operations, three prime
 * sieves, continued fractions and random sampling. The `jep` field is shared: `setUp` builds it,
 * `test2` extends it, and `test1` and `test3` replace it with hand-built configurations. Three
 * endless `Iterable` prime suppliers back stream sources through `StreamSupport`, and scripts
 * bound them with `limit`, `while` or a predicate.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.chained.ChainableBinaryFunction;
import com.brarovel.extensions.chained.ChainableGeneralFunction;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.BigIntegerField;
import com.brarovel.extensions.field.implementations.BigIntegerNumberFactory;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.lambda.Flatten;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.statistical.distributions.NormalInverse;
import com.brarovel.extensions.stream.StreamApply;
import com.brarovel.extensions.stream.StreamAssign;
import com.brarovel.extensions.stream.StreamClone;
import com.brarovel.extensions.stream.StreamCollector;
import com.brarovel.extensions.stream.StreamCount;
import com.brarovel.extensions.stream.StreamDistinct;
import com.brarovel.extensions.stream.StreamEvaluator;
import com.brarovel.extensions.stream.StreamExternalFilter;
import com.brarovel.extensions.stream.StreamExternalMap;
import com.brarovel.extensions.stream.StreamExternalSort;
import com.brarovel.extensions.stream.StreamFilter;
import com.brarovel.extensions.stream.StreamFirst;
import com.brarovel.extensions.stream.StreamFirstOr;
import com.brarovel.extensions.stream.StreamFold;
import com.brarovel.extensions.stream.StreamFoldOr;
import com.brarovel.extensions.stream.StreamFunctionSet;
import com.brarovel.extensions.stream.StreamIterate;
import com.brarovel.extensions.stream.StreamLast;
import com.brarovel.extensions.stream.StreamLimit;
import com.brarovel.extensions.stream.StreamListProcessor;
import com.brarovel.extensions.stream.StreamMap;
import com.brarovel.extensions.stream.StreamMinMax;
import com.brarovel.extensions.stream.StreamOperatorTable;
import com.brarovel.extensions.stream.StreamRange;
import com.brarovel.extensions.stream.StreamReduce;
import com.brarovel.extensions.stream.StreamSendTo;
import com.brarovel.extensions.stream.StreamSkip;
import com.brarovel.extensions.stream.StreamSort;
import com.brarovel.extensions.stream.StreamSourcePfmc;
import com.brarovel.extensions.stream.StreamTerminalNaryBinaryFunction;
import com.brarovel.extensions.stream.StreamToList;
import com.brarovel.extensions.stream.StreamWhile;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Dot;
import com.brarovel.jep.functions.MinMax;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class StreamedConfigTest {

	/**
	 * True unless the environment variable `DO_NOT_PRINT_TESTS` exists, whatever its value. Only
	 * some output is gated on it; many `println` calls print regardless.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;
	
	/**
	 * Built by `setUp` before every test; `test2` keeps using it, while `test1` and `test3` assign
	 * their own engine.
	 */
	Jep jep;
	
	@BeforeEach
	public void setUp() throws Exception {
		// The parser gets the same `..` symbol as the operator table, so range tokens it reads
		// match the range operator.
		StreamOperatorTable optable = new StreamOperatorTable("=>", "..", "->", true);
		ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
		StreamFunctionSet ftbl = new StreamFunctionSet();
		StreamListProcessor proc = new StreamListProcessor();
		StreamEvaluator eval = new StreamEvaluator(new FastEvaluator());
		jep = new Jep(optable, parser, ftbl, proc, eval);
		
		// The chained call passes its extra argument first and the piped stream last: `Insert(6,
		// [1..5])` gives `append(6, seq)`, which is `[6, 1, 2, 3, 4, 5]`.
		String expr1 = "Insert = [a, seq] => append(a,seq);\n[1..5] . chained(Insert,6);\n";
		// `initMultiParse` loads the whole text; each `continueParsing` returns the next
		// statement, and the loops below treat null as the end of the text.
		jep.initMultiParse(expr1 );
		
		Node stmt1 = jep.continueParsing();
		jep.println(stmt1);
		jep.evaluate(stmt1);
		
		Node stmt2 = jep.continueParsing();
		jep.println(stmt2);
		Object o = jep.evaluate(stmt2);
		// Range values come back as doubles, so list text shows `1.0`, not `1`.
		assertEquals("[6.0, 1.0, 2.0, 3.0, 4.0, 5.0]".trim(), o.toString());
		
		// The type string `Function,Chained` lets `sq` follow a dot. For example, `[1..3] . sq()`
		// squares each element, giving `[1.0, 4.0, 9.0]`.
		String expr2 = "define('sq',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained');\n";
		Node stmt3 = jep.parse(expr2);
		if(PRINT_RESULTS) jep.println(stmt3);
		jep.evaluate(stmt3);

		// Declares `**` as a left-associative binary operator with the precedence of `*`, so
		// `2**3` evaluates to `8.0`.
		String expr3 = "define('**', [x,y] => x^y, 'power', 'Operator,Left,Binary,Prec=*');\n";
        Node stmt3a = jep.parse(expr3);
        if(PRINT_RESULTS) jep.println(stmt3a);
        jep.evaluate(stmt3a);
		
		// Called after the defines and before parsing text that uses `sq` and `**`.
		jep.reinitializeComponents();
		String expr4 = "[1..3] . sq();\n2**3;\n";
		jep.initMultiParse(expr4);
		Node stmt4 = jep.continueParsing();
		if(PRINT_RESULTS) jep.println(stmt4); 
		Object value = jep.evaluate(stmt4);
		if(PRINT_RESULTS) System.out.println("\t"+value);
		assertEquals("[1.0, 4.0, 9.0]", value.toString());


		Node stmt5 = jep.continueParsing();
		if(PRINT_RESULTS) jep.println(stmt5); 
		value = jep.evaluate(stmt5);
		if(PRINT_RESULTS) System.out.println("\t"+value);
		assertEquals("8.0", value.toString());


		jep.addFunction("clone", new StreamClone());

		jep.reinitializeComponents();
		// `seq` is cloned once for each side of the merge; one copy is shifted by `skip(1)`. With
		// `[1..5]` the pairs are (1,2), (2,3), (3,4), (4,5), giving four sums, `[3, 5, 7, 9]`.
		String expr21 = "AddNext = seq => clone(seq) . merge([x,y]=>x+y, clone(seq) . skip(1));\n[1..5] . chained(AddNext);\n";
		String expected21 = "[3.0, 5.0, 7.0, 9.0]\n";
		jep.initMultiParse(expr21);
		stmt1 = jep.continueParsing();
		jep.println(stmt1);
		jep.evaluate(stmt1);
		stmt2 = jep.continueParsing();
		jep.println(stmt2);
		Object o2 = jep.evaluate(stmt2);
		assertEquals(expected21.trim(), o2.toString());

		// `car` yields the first element and `cdr` the rest, so `[3..7]` becomes `[3.0, [4.0, 5.0,
		// 6.0, 7.0]]`.
		String expr22 = "[3..7] . chained(seq=>[car(seq),cdr(seq)]);\n";
		String expected22 = "[3.0, [4.0, 5.0, 6.0, 7.0]]\n";
		jep.initMultiParse(expr22);
		Node stmt22_1 = jep.continueParsing();
		jep.println(stmt22_1);
		Object o22 = jep.evaluate(stmt22_1);
		assertEquals(expected22.trim(), o22.toString());

		// Same pairwise sum, but `apply` hands the whole stream to one lambda as `list`; the
		// expected text is reused.
		jep.initMultiParse("ApplyAddNext = stream =>\nstream . apply(list => list . merge([x,y]=>x+y, list . skip(1)));\n[1..5] . chained(ApplyAddNext);\n");
		stmt1 = jep.continueParsing();
		jep.println(stmt1);
		jep.evaluate(stmt1);
		stmt2 = jep.continueParsing();
		jep.println(stmt2);
		o2 = jep.evaluate(stmt2);
		assertEquals(expected21.trim(), o2.toString());

		String expr5 = "[1..5] . append([6..10]);\n[1..5] . merge([x,y]=>x+y, [6..10]);\n";
		String expected5 = "[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]\n[7.0, 9.0, 11.0, 13.0, 15.0]\n";

		// `expr5`, `expr6`, `expr7` and later `expr8` each extend the previous text, so a single
		// pass evaluates every earlier statement again, in order.
		String expr6 = expr5 + "[1..3] . map(x=> [4..6] . map(y=>[x,y]) . toList() ) . flatten();\n";
		String expected6 = expected5 + "[[1.0, 4.0], [1.0, 5.0], [1.0, 6.0], [2.0, 4.0], [2.0, 5.0], [2.0, 6.0], [3.0, 4.0], [3.0, 5.0], [3.0, 6.0]]\n";

		String expr7 = expr6 + "[1..3] . map(x=> [4..6] . map(y=>[x,y])  ) . flatten();\n";
		String expected7 = expected6 + "[[1.0, 4.0], [1.0, 5.0], [1.0, 6.0], [1.0, 4.0], [1.0, 5.0], [1.0, 6.0], [1.0, 4.0], [1.0, 5.0], [1.0, 6.0]]\n";
		
		
		// User-defined Chained functions receive the piped value as their last parameter. So `U .
		// union(V)` binds `s1=V` and `s2=U`, producing `V`'s elements followed by `1, 2, 3` from
		// `U`. In `intersection`, `s2` is cloned for each element tested; `===` is an operator
		// with the precedence of `==`.
		jep.initMultiParse(
				"define('contains',\n" + 
				"[a,s] => s.anyMatch(v=>a==v),\n" + 
				"'element contained in set', 'Function,Chained');\n" + 
				"define('intersection',\n" + 
				"[s1,s2] => s1 . filter(u=>clone(s2).contains(u)) . toList(),\n" + 
				"'intersection of two sets', 'Function,Chained');\n" + 
				"define('union',\n" + 
				"[s1,s2] => clone(s1)\n" + 
				". append(s2 . filter(v=>!(clone(s1) . contains(v))) . toList()),\n" + 
				"'union of two sets', 'Function,Chained');\n" + 
				"define('union2', [s1,s2] => append(s1,s2) . distinct(),\n" + 
				"'union of two sets', 'Function,Chained');\n" + 
				"define('subsetOf',\n" + 
				"[s1,s2] => clone(s2) . allMatch(u=>clone(s1).contains(u)),\n" + 
				"'s1 subset of s2', 'Function,Chained');\n" + 
						"define('===',\n" + 
						"[s1,s2] => (clone(s1) . subsetOf(clone(s2)))\n" + 
						"&& (clone(s2) . subsetOf(clone(s1))),\n" + 
						"'set equality', 'Operator,Binary,Prec===');\n"
						);
		// Evaluates every define in turn, until `continueParsing` returns null.
		while( (stmt1=jep.continueParsing())!=null) {
			if(PRINT_RESULTS) jep.println(stmt1);
			jep.evaluate(stmt1);
		}
		
		String expr8 = expr7 + 
				"U = [1..5];\n"+
				"V = [4..7];\n"+
				"U . contains(3);\n"+
				"U . contains(6);\n"+
				"U . intersection(V);\n"+
				"U . union(V);\n"+
				"U . union2(V);\n"+
				"U . intersection(V) . subsetOf(U);\n"+
				"U .subsetOf(U . union(V));\n"
				;

		String expected8 = expected7 + 
				"[1.0, 2.0, 3.0, 4.0, 5.0]\n"+
				"[4.0, 5.0, 6.0, 7.0]\n"+
				"true\n"+
				"false\n"+
				"[4.0, 5.0]\n"+
				"[4.0, 5.0, 6.0, 7.0, 1.0, 2.0, 3.0]\n"+
				"[4.0, 5.0, 6.0, 7.0, 1.0, 2.0, 3.0]\n"+
				"true\n"+
				"true\n";
		jep.initMultiParse(expr8);
		
		// One expected line per statement. The assignments `U=` and `V=` also yield their list,
		// which is why those lines appear.
		String[] expected = expected8.split("\\n");
		for(int i=0; i<expected.length; i++) {
			Node stmt = jep.continueParsing();
			jep.println(stmt);
			Object v = jep.evaluate(stmt);
			System.out.println("\t"+v);
			assertEquals(expected[i],v.toString());
		}
		
		
		
		
		// `iterate` carries the state `[seq, i]`; the doubled brackets `[[seq,i]]` unpack that
		// single list argument. Each step removes the multiples of the i-th element, keeping the
		// element itself, and increments `i`. The condition looks back at the element just used,
		// index `i-1` (or 1 at the start), and fails once its square exceeds `N`, e.g. 11² = 121 >
		// 100. `getEle` is 1-based, using `skip(i-1)`.
		String expr9 = 
		"N=100;\n" 
		+ "candidates = [2..N];\n" 
		+ "define('rmMul', [w,seq] => seq . filter(x=> x%w!=0 || x==w) . toList(),\n" 
		+ "'remove multiples', 'Function,Chained');\n" 
		+ "define('getEle', [i,seq] => seq . skip(i-1) . first(),\n" 
		+ "'get element i from seq', 'Function,Chained');\n" 
		+ "iterate(\n" 
		+ "[candidates, 1],\n" 
		+ "[[seq,i]]=>[seq.rmMul(seq.getEle(i)), i+1],\n" 
		+ "[[seq,i]]=>(seq.getEle(i>1?i-1:1))^2 <= N )\n" 
		+ ". last() . apply([[seq,n]]=>seq);\n"
		;
		
		// The value of the last statement, the `apply` extracting `seq`, ends up in `rval`.
		jep.initMultiParse(expr9);
		Object rval = null;
		while( (stmt1=jep.continueParsing())!=null) {
			if(PRINT_RESULTS) jep.println(stmt1);
			rval = jep.evaluate(stmt1);
		}
		String expected9 = "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]";
		assertEquals(expected9,rval.toString());
		if(PRINT_RESULTS) System.out.println("\t"+rval.toString());
		
		
		// `[]` only carries the `chained` call. The extra argument binds `k` to the n-th element
		// of `seq`, and `s` gets the empty list. With `n=1`, `k=2` and 4 ≤ 100, so even numbers
		// are removed and it recurses with `n=2`. Once `k²>N` (at `k=11`), `seq` is returned
		// unchanged.
		jep.initMultiParse(
				"PrimeBuild = [n,seq] =>\n"+ 
						"[].chained([k,s] =>\n"+
						"k^2 > N\n"+ 
						"? clone(seq)\n"+ 
						": clone(seq)\n"+
						". rmMul(k)\n"+
						". chained(PrimeBuild,n+1),\n"+
						"clone(seq).getEle(n));\n"+
						"apply(PrimeBuild,1,candidates);\n"
			);
			Node stmt10 = null;
			while( (stmt10=jep.continueParsing())!=null) {
				if(PRINT_RESULTS) jep.println(stmt10);
				rval = jep.evaluate(stmt10);
			}
			
			assertEquals(expected9,rval.toString());
			if(PRINT_RESULTS) System.out.println("\t"+rval.toString());
		
			// `primes2` starts empty and grows through `->` inside `map`. A candidate `n` passes
			// if no stored prime `p` with p² ≤ `N` divides it, so 49 fails on 7 while 11 passes.
			// The expected prime list requires that the filter sees `primes2` already extended by
			// earlier elements. `last()` returns the final accumulated list.
			jep.initMultiParse("primes2=[];\n"
					+ "PrimeBuilder2 = seq =>  seq\n"+
			". filter(n => primes2\n"+ 
			". while(p => p^2 <= N)\n"+ 
			". noneMatch(p=> n%p == 0))\n" + 
			". map(p=>append(primes2,p) -> primes2)\n" + 
			". last();\n"+
			"apply(PrimeBuilder2,candidates);\n"
			);
			
			while( (stmt10=jep.continueParsing())!=null) {
				if(PRINT_RESULTS) jep.println(stmt10);
				rval = jep.evaluate(stmt10);
			}
			assertEquals(expected9,rval.toString());
			if(PRINT_RESULTS) System.out.println("\t"+rval.toString());


			
			
			// The lambda builds a fresh `PrimeSuplier` each time it runs; `false` requests a
			// sequential stream.
			jep.addFunction("primes", new StreamSourcePfmc(()-> StreamSupport.stream(new PrimeSuplier().spliterator(), false)));
			jep.reinitializeComponents();
		// `NumDiv` counts the powers d, d², … that stay ≤ n and divide n. For n=8 and d=2, the
		// values 2, 4 and 8 all qualify, so the count is 3, matching `[[2.0, 3.0]]`. `p[2]` is
		// 1-based, reading the count of each `[p, count]` pair.
		String expr11 = 
		"PrimeFactors = n => primes() . while(p=>p<=n) . filter(p=>n%p==0) .toList();\n"
		+ "[2,3,4,5,6,7,8,9,10] . map(PrimeFactors);\n"
		+ "NumDiv = [n,d] => iterate(d,x=>x*d,x=> x<=n && n%x==0) . count();\n"
		+ "PrimeFactorsWithMultiplices = n => primes() . while(p=>p<=n)\n"+ ". map(p=> [p, apply(NumDiv,n,p)]) .filter(p=>p[2]>0).toList();\n"
		+ "[2,3,4,5,6,7,8,9,10] . map(PrimeFactorsWithMultiplices);\n"
		;
		
		// "Skip" marks statements whose result is not checked
		String expected11 = "Skip\n" + 
				"[[2.0], [3.0], [2.0], [5.0], [2.0, 3.0], [7.0], [2.0], [3.0], [2.0, 5.0]]\n";
		// The two `Skip` lines stand for the `NumDiv` and `PrimeFactorsWithMultiplices`
		// assignments.
		String expected11B = expected11 + "Skip\nSkip\n";
		String expected12 = expected11B + "[[[2.0, 1.0]], [[3.0, 1.0]], [[2.0, 2.0]], [[5.0, 1.0]], [[2.0, 1.0], [3.0, 1.0]], [[7.0, 1.0]], [[2.0, 3.0]], [[3.0, 2.0]], [[2.0, 1.0], [5.0, 1.0]]]\n";
		// Evaluates a continued fraction b0 + n1/(d1 + n2/(d2 + …)) with `reduce`. The state holds
		// the previous and current numerator and denominator, starting at `[1, 0, b0, 1]`. Each
		// `[n, d]` term applies an = an·d + am·n, written with implicit multiplication. With
		// `b0=1` and `[1,1]` terms, the states go `[1,0,1,1]`, `[1,1,2,1]`, `[2,1,3,2]`, …, so
		// an/bn tends to 1.618….
		String expr13 = expr11 + 
				"CF = [b0,seq] => seq . reduce(\n" + 
				"[1,0,b0,1],\n"+
				"[[am,bm,an,bn],[n,d]]=>[an, bn, an d+am n, bn d+bm n] )\n" + 
				".apply([[am,bm,an,bn]]=>an/bn);\n";
		String expr13B = expr13 + "[1..30] . map(x=>[1,1]) . chained(CF,1);\n";
		String expected13 = expected12 + "Skip\n";
		String expected13I = expected13 + "1.6180339887496482\n";

		// Terms `[4,1]`, `[1,3]`, `[4,5]`, `[9,7]`, … with `b0=0` give 4/(1+1/(3+4/(5+…))),
		// matching the 3.14159… line.
		String expr14 = expr13B + "[0..20] . map(n=>[n==0?4:n^2,2n+1]) . chained(CF,0);\n";
		String expected14I = expected13I + "3.141592653589794\n";
		
		
		// `b0=2`, and from n=2 the denominators are 1, 2, 1, 1, 4, 1, …: every third is 2n/3. This
		// matches the 2.71828… line.
		String expr15 = expr14 + "[2..20] . map(n=>[1,n%3==0?2*n/3:1]) . chained(CF,2);\n";
		String expected15I = expected14I + "2.718281828459046\n";
		
		// Terms `[x,1]`, `[-x²,3]`, `[-x²,5]`, … build x/(1 − x²/(3 − x²/(5 − …))), which at π/4
		// gives `1.0`.
		String expr16 = expr15 + "define('mytan', x=> [1..20].map(n=>[n==1?x:-x^2,2n-1]).chained(CF,0));\n";
		String expected16 = expected15I + "Skip\n";
		String expr16B = expr16 + "mytan(pi/4);\n";
		
		String expected16B = expected16 + "1.0\n";

		
		// `integers` has no stopping predicate, so the stream is endless; `filter(x>100) .
		// limit(5)` ends it after 101 to 105.
		Node stmt17 = jep.parse("define('integers',[] => iterate(1,x=>x+1));\n");
		jep.evaluate(stmt17);
		
		String expr17 = expr16B + "integers() . filter(x=>x>100) . limit(5);\n";
		String expected17 = expected16B + "[101.0, 102.0, 103.0, 104.0, 105.0]\n";
		
		jep.parse("define('randoms',[]=>iterate(rand(), x=>rand() ));\n");

		jep.initMultiParse(expr17);
		
		String[] expected17Lines = expected17.split("\\n");
		for(int i=0; i<expected17Lines.length; i++) {
			Node stmt = jep.continueParsing();
			jep.println(stmt);
			Object v = jep.evaluate(stmt);
			String S = v.toString();
			System.out.println("\t" + v);
			// The check is skipped when the expected line is `Skip` or when the value's text
			// begins with `lambda`.
			if(
					(!S.startsWith("lambda"))
					&&
					(!expected17Lines[i].equals("Skip"))
			)
			assertEquals(expected17Lines[i], v.toString());
		}
		
		// Samples points in the square [-1,1]²; `v.v` is the squared length, so the hit fraction
		// estimates π/4. With a million samples the standard error of 4·p is about
		// 4·√(0.785·0.215/10⁶) ≈ 0.0016, well inside the 0.01 tolerance.
		String expr18 = "[1..1000000] . map(x=>[2*rand()-1,2*rand()-1])\n. filter(v=>v.v < 1) . count()  / 1000000 * 4\n";
		Node stmt18 = jep.parse(expr18);
		jep.println(stmt18);
		// Assumes `evaluate` returns a `Double` here; any other type would throw
		// `ClassCastException`.
		double estPi = (double)(Double)jep.evaluate(stmt18);
		System.out.println("\t" + estPi);
		assertEquals(Math.PI, estPi, 0.01);

		// With `rand()` in [0,1), `floor(rand()*n)` lies in 0..n−1. For example, 0.999 with n=10
		// gives 1 + 9 = 10.
		Node stmt19 = jep.parse("define('random', n => 1 + floor(rand() * n) );\n"); 
		jep.println(stmt19);
		jep.evaluate(stmt19);

		Node stmt20 = jep.parse("[1..10] . map(x=>random(10));\n"); 
		jep.println(stmt20);
		@SuppressWarnings("unchecked")
		List<Number> seq = (List<Number>)jep.evaluate(stmt20);
		System.out.println("\t"+seq);
		for(Number a:seq) {
			// Each value must be integral and lie in 1..10.
			assertTrue((a.intValue()==a.doubleValue()));
			int b = a.intValue();
			assertTrue(b>=1 && b<=10);
		}

		
		// `InitCounts` sends ten zeros to `counts`, and `IncCount` adds one at the 1-based index
		// `i`. Each statement sits on its own line, so splitting on newlines parses them one at a
		// time. The sum is printed but not asserted.
		String countsExpr = "InitCounts = n => [1..n] . map(x => 0) -> counts;\n" + 
			"IncCount = i => counts[i] + 1 -> counts[i];\n"
				+ "apply(InitCounts,10);\n"
			+ "[1..10000] . map(x => random(10)) . map(IncCount) . sum();\n"
			+ "counts;\n"
			;
		jep.reinitializeComponents();
		for(String expr: countsExpr.split("\\n")) {
			Node stmtA = jep.parse(expr);
			jep.println(stmtA);
			Object a  =jep.evaluate(stmtA);
			System.out.println("\t"+a);
		}
		
		jep.addFunction("ninv", new NormalInverse());
		jep.reinitializeComponents();
		// Each count is roughly binomial with 10000 trials and p=0.1. Its mean is 1000 and its
		// standard deviation is √900 = 30, the values passed to `ninv`. `p` and `q` bound the
		// central 99%, and the `&&` fold is true only if all ten counts fall inside. The result is
		// printed, never asserted.
		String expr23 = "p = ninv(0.005, 10000 * 0.1, sqrt(10000 * 0.1 * 0.9));\n" + 
				"q = ninv(0.995, 10000 * 0.1, sqrt(10000 * 0.1 * 0.9));\n" + 
				"counts . map(c=> p <= c  && c <= q ) . fold([a,b]=>a && b);\n";
		jep.initMultiParse(expr23);
		while( (stmt1=jep.continueParsing())!=null) {
			jep.println(stmt1);
			Object a  =jep.evaluate(stmt1);
			System.out.println("\t"+a);
		}
	}
	
	
	
	/**
	 * An endless supply of primes as doubles; every iterator it hands out starts again from 2.
	 */
	public static class PrimeSuplier implements Iterable<Object> {

		@Override
		public Iterator<Object> iterator() {
			return new PrimesIterable();
		}
		
		static class PrimesIterable implements Iterator<Object> {

			/**
			 * `primes` holds the primes returned so far; `next` is the next candidate, kept odd
			 * after 2.
			 */
			List<Integer> primes = new ArrayList<>();
			int next = 2;
			
			@Override
			public Object next() {
				// The first call returns 2 and moves the candidate to 3, so later candidates step
				// by 2 and stay odd.
				if(primes.isEmpty()) {
					primes.add(2);
					next=3;
					return 2.0;
				}

				// Trial division uses only stored primes whose square is ≤ the candidate. For
				// `next=9`, only 2 and 3 qualify; 9%3==0, so the loop moves to 11.
				while(
						primes.stream()
						.filter(n-> n*n <= next)
						.anyMatch(n-> next%n==0))
				{
					next+=2;
				}
				primes.add(next);
				// Returned as a `double` so the values match the engine's numbers, e.g. `2.0`.
				double rval=next;
				next+=2;
				return rval;
			}
			
			@Override
			public boolean hasNext() {
				// Never ends; callers must bound the stream, as `limit` and `while` do in the
				// scripts.
				return true;
			}
			
			
		}
		
	}
	
	/**
	 * A `BigInteger` prime supply by trial division against every stored odd prime. 2 is returned
	 * without being stored, which is harmless because candidates stay odd.
	 */
	public static class BigIntPrimeSuplier implements Iterable<Object> {

		@Override
		public Iterator<Object> iterator() {
			return new Iterator<Object>() {

				List<BigInteger> primes = new ArrayList<>();
				
				boolean first = true;
				BigInteger nextval = BigInteger.TWO;
				
				@Override
				public boolean hasNext() {
					return true;
				}

				@Override
				public Object next() {
					if(first) {
						first = false;
						nextval = BigInteger.valueOf(3);
						return BigInteger.TWO;
					}
					// Tests candidates 3, 5, 7, …, adding 2 after each composite, until one has no
					// stored divisor. That candidate is stored, returned, and then advanced by 2.
					boolean prime = false;
					while(true) {
						prime = true;
						for(BigInteger p:primes) {
							if(nextval.mod(p).equals(BigInteger.ZERO)) {
								prime = false;
								break;
							}
						}
						if(prime) {
							primes.add(nextval);
							break;
						}
						nextval = nextval.add(BigInteger.TWO);
					}
					BigInteger rval = nextval;
					nextval = nextval.add(BigInteger.TWO);
					return rval;
				}
				
			};
		}
		
	}
		
	/**
	 * Each call advances from the previous value with `BigInteger.nextProbablePrime`, starting
	 * above 1, so the first value is 2.
	 */
	public static class BigIntProbablePrimeSuplier implements Iterable<Object> {

		@Override
		public Iterator<Object> iterator() {
			return new Iterator<Object>() {

				BigInteger current = BigInteger.ONE;

				
				@Override
				public boolean hasNext() {
					return true;
				}

				@Override
				public Object next() {
					current = current.nextProbablePrime();
					return current;
				}
				
			};
		}
		
	}
	
	@Test
	@Tag("slow_tests")
	public void test3() throws JepException {
		// The `BigInteger` and `Boolean` fields, together with `BigIntegerNumberFactory`, make the
		// engine compute with big integers instead of doubles.
		FieldCollection fc = new FieldCollection();
		fc.addField(new BigIntegerField());
		fc.addField(new BooleanField());
		FieldOperatorTable fot = new FieldOperatorTable(fc);
		StreamOperatorTable optable = new StreamOperatorTable(fot, "=>", "..", "->", true, fc);
		ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
		StreamListProcessor proc = new StreamListProcessor();
		BigIntegerNumberFactory nf = new BigIntegerNumberFactory();
		StreamEvaluator eval = new StreamEvaluator(new FastEvaluator());
		StreamFunctionSet ftbl = new StreamFunctionSet(fc);
		jep = new Jep(optable, parser, proc, ftbl, nf, eval);
		jep.addFunction("primes", new StreamSourcePfmc(()-> StreamSupport.stream(new BigIntPrimeSuplier().spliterator(), false)));
		jep.addFunction("probprimes", new StreamSourcePfmc(()-> StreamSupport.stream(new BigIntProbablePrimeSuplier().spliterator(), false)));

		// first probable prime that differs from the exact prime, or 0 if none in the first 1000
		Node stmt = jep.parse("probprimes() . merge([a,b] => [a, a==b], primes())\n"
				+ ". limit(1000)\n"
				+ ". filter(v => !v[2])\n"
				+ ". map(v => v[1])\n"
				+ ". firstOr(0)\n");
		// The expected text is `0`, not `0.0`, because numbers here come from the big-integer
		// factory. `v[1]` and `v[2]` are 1-based.
		assertEquals("0", jep.evaluate(stmt).toString());
	}
	
	@Test
	@Tag("slow_tests")
	public void test1() throws JepException {
		// Builds by hand the operator set that `StreamOperatorTable` supplies in `setUp`: range,
		// send-to, lambda and a stream-aware assignment.
		OperatorTable2 optable = new StandardOperatorTable2();
		{
			// if the right-hand side is a chained function use ChainingOpPfmc,
			//   otherwise use Dot pfmc
			optable.getDot().setPFMC(
					new OverloadedFunctionByStructure(
							new ChainingOpPfmc(), // if chained
							new Dot(), // otherwise normal dot
							n-> n.jjtGetChild(1).getPFMC() instanceof ChainedFunctionI
							));
		}

		{
			// `..` is a binary range operator written inside `[` and `]`, registered under the
			// `RANGE` key together with the list operator.
			RangeOperator range = new RangeOperator(
					"..", "[", "]", new StreamRange(), Operator.BINARY);
			optable.addOperator(OperatorTable2.SpecialOperators.RANGE,
					range, optable.getList());
		}
		{
			// `->` uses `StreamSendTo` with precedence 6 and is inserted relative to the
			// assignment operator.
			Operator liftedAssign = new Operator("->", new StreamSendTo(), 6);
			optable.insertOperator(liftedAssign, optable.getAssign());
		}

		{
			Operator lambda = new Operator("=>",
					new LambdaFunGenerator(), Operator.BINARY);

			// The anonymous `OperatorKey` gives the lambda operator a key of its own, since it has
			// no predefined key.
			EmptyOperatorTable.OperatorKey lambda_key = new EmptyOperatorTable.OperatorKey() {};

			optable.insertOperator(lambda_key, lambda, optable.getAssign());
		}
		optable.getAssign().setPFMC(new StreamAssign());

		ConfigurableParser parser = new ConfigurableParser();

		parser.addHashComments();
		parser.addSlashComments();
		parser.addSingleQuoteStrings();
		parser.addDoubleQuoteStrings();
		parser.addWhiteSpace();
		// a number followed by ".." is not read as a float, so ranges like 1..5 parse
		String regexFloat = "((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))(?:[eE][+-]?\\d+)?";
		// For `1..5`, `\d+\.\d+` fails and `\d+\.(?!\.)` fails at the second dot, so only `1` is
		// taken as the number.
		NumberTokenMatcher ntm = new NumberTokenMatcher(regexFloat);
		parser.addTokenMatcher(ntm);		

		parser.addSymbols("(", ")", "[", "]", ",", "..");
		parser.addOperatorTokenMatcher();
		// A `(` or `[` directly after a value is read as multiplication, as `2n+1` relies on in
		// `setUp`.
		parser.setImplicitMultiplicationSymbols("(","[");

		parser.addIdentifiers();
		parser.addSemiColonTerminator();
		parser.addWhiteSpaceCommentFilter();

		parser.addBracketMatcher("(", ")");
		parser.addFunctionMatcher("(", ")", ",");

		// Square brackets, commas and `..` together form either a list literal or a range.
		parser.addGrammarMatcher(new ListOrRangeGrammarMatcher(
				parser.getSymbolToken("["),
				parser.getSymbolToken("]"),
				parser.getSymbolToken(","),
				parser.getSymbolToken(".."))
				);

		parser.addArrayAccessMatcher("[","]");
		

		StreamListProcessor proc = new StreamListProcessor();
		StreamEvaluator eval = new StreamEvaluator(new FastEvaluator());
		// No function table is passed here. `iterate` and `limit` are added next because the
		// scripts below call them.
		Jep jep = new Jep(optable, parser, proc, eval);

		this.jep = jep;

		jep.addFunction("iterate", new StreamIterate());
		jep.addFunction("limit", new ChainableBinaryFunction(new StreamLimit()));

		jep.reinitializeComponents();


		
		// The predicate stops at 128 > 100, leaving 2 to 64. The unbounded form needs `limit(6)`
		// for the same six values.
		String expr1 ="iterate(2,x=>x*2,x=>x<=100);\n"
				+ "iterate(2,x=>x*2) . limit(6);\n"
				;
		String expected1 = "[2.0, 4.0, 8.0, 16.0, 32.0, 64.0]\n"
				+ "[2.0, 4.0, 8.0, 16.0, 32.0, 64.0]\n"
						;

		jep.initMultiParse(expr1);
		String[] expectedLines = expected1.split("\\n");
		for(int i=0; i< expectedLines.length; i++) {
			Node stmt = jep.continueParsing();
			jep.println(stmt);
			Object v = jep.evaluate(stmt);
			System.out.println("\t"+v);
			assertEquals(expectedLines[i],v.toString());
		}


		// `Stream.of` yields `Integer`s, so the text shows `3`, not `3.0`.
		jep.addFunction("pidigits", new StreamSourcePfmc(()-> Stream.of(3,1,4,1,5,9,2,6,5)));
		Node stmt2 = jep.parse("pidigits() . limit(5)\n");
		assertEquals("[3, 1, 4, 1, 5]", jep.evaluate(stmt2).toString());
		
	}

	@Test
	@Tag("slow_tests")
	public void test2() throws JepException {

		
		// `test2` starts from the engine `setUp` left behind and binds further names on it.
		jep.addFunction("primes", new StreamSourcePfmc(()-> StreamSupport.stream(new PrimeSuplier().spliterator(), false)));
		jep.reinitializeComponents();
	
		// Statements are only collected here. Parsing happens at the end, after the last
		// `reinitializeComponents`, so every function added below is visible.
		String expr1 ="primes() . limit(5);\n"
						;
		String expected1 = "[2.0, 3.0, 5.0, 7.0, 11.0]\n"
		;
		jep.addFunction("map", new ChainableBinaryFunction(new StreamMap()));
		jep.addFunction("filter", new ChainableBinaryFunction(new StreamFilter()));
		jep.addFunction("sort", new ChainableBinaryFunction(new StreamSort()));
		jep.addFunction("limit", new ChainableBinaryFunction(new StreamLimit()));
		jep.addFunction("skip", new ChainableBinaryFunction(new StreamSkip()));
		jep.addFunction("while", new ChainableBinaryFunction(new StreamWhile()));
		jep.addFunction("distinct", new ChainableUnaryFunction(new StreamDistinct()));
		jep.addFunction("flatten", new ChainableUnaryFunction(new Flatten()));
		jep.reinitializeComponents();
		
		expr1 += 
				"[1..5] . map(x=>x^2);\n"
				+ "[1..10] . filter(x=>x%2==0);\n"
				+ "[25,1,4,9,16] . sort([x,y]=>x-y);\n"
				+ "primes() . limit(5);\n"
				+ "[1..10] . skip(5);\n"
				+ "primes() . while(x=>x<10);\n"
				+ "[1,2,3,2,1] . distinct();\n"
				+ "[[1,2],[3,4]] . flatten();\n"
				;
		expected1 += 
				"[1.0, 4.0, 9.0, 16.0, 25.0]\n"
				+ "[2.0, 4.0, 6.0, 8.0, 10.0]\n"
				+ "[1.0, 4.0, 9.0, 16.0, 25.0]\n"
				+ "[2.0, 3.0, 5.0, 7.0, 11.0]\n"
				+ "[6.0, 7.0, 8.0, 9.0, 10.0]\n"
				+ "[2.0, 3.0, 5.0, 7.0]\n"
				+ "[1.0, 2.0, 3.0]\n"
				+ "[1.0, 2.0, 3.0, 4.0]\n"
				;
		
		// `intValue` truncates, so 3.7 becomes 3, and the results print as integers.
		jep.addFunction("toInt", new ChainableUnaryFunction(new StreamExternalMap(UnaryFunction.instanceOf(Number.class, n->n.intValue()))));
		// `sqrt(-1)` is expected to give NaN here, which `nanfilter` drops, leaving `[2.0, 1.0,
		// 0.0]`.
		jep.addFunction("nanfilter", new ChainableUnaryFunction(new StreamExternalFilter(n->!Double.isNaN(((Number)n).doubleValue()))));
		jep.addFunction("sqrt", new SquareRoot(true));
		// The comparator casts each element to `Double`, so it fits the double values produced by
		// list literals.
		jep.addFunction("dsort", new ChainableUnaryFunction(new StreamExternalSort(Comparator.comparingDouble(n->(Double)n))));

		jep.reinitializeComponents();
		expr1 += 
				"[1.5, 2.3, 3.7] . toInt();\n"
				+ "[4,1,0,-1] . map(x=>sqrt(x)) . nanfilter();\n"
				+ "[3,2,7,6,8] . dsort();\n"
				;
		expected1 += 
				"[1, 2, 3]\n"
				+ "[2.0, 1.0, 0.0]\n"
				+ "[2.0, 3.0, 6.0, 7.0, 8.0]\n"
				;
		
		
		
		
		jep.addFunction("fold", new ChainableBinaryFunction(new StreamFold()));
		// A predicate on the call node's child count decides which of the two implementations
		// handles a call. `foldOr` takes the function first and the start value second, while
		// `reduce` takes the start value first. On an empty list both return the start value,
		// `1.0`.
		jep.addFunction("foldOr", new ChainableGeneralFunction(
				new ChainedNaryFunction( new StreamFoldOr()),
				new StreamFoldOr(),
				node -> node.jjtGetNumChildren()==2
				));

		jep.addFunction("reduce", new ChainableGeneralFunction(
				new ChainedNaryFunction( new StreamReduce()),
				new StreamReduce(),
				node -> node.jjtGetNumChildren()==2
				));

		jep.reinitializeComponents();
		expr1 += 
				"[1..10] . fold([x,y]=>x+y);\n"
				+ "[1..5] . foldOr([x,y]=>x*y,1);\n"
				+ "[] . foldOr([x,y]=>x*y,1);\n"
				+ "[1..5] . reduce(1,[x,y]=>x*y);\n"
				+ "[] . reduce(1,[x,y]=>x*y);\n"
				;
		expected1 += 
				"55.0\n"
				+ "120.0\n"
				+ "1.0\n"
				+ "120.0\n"
				+ "1.0\n"
				;
		
	
		// Adds elements with `Add`, starting from 0.0, so `[1..10]` sums to `55.0`.
		jep.addFunction("sum", new ChainableUnaryFunction(new StreamTerminalNaryBinaryFunction(new Add(), 0.0)));
		expr1 += 
				"[1..10] . sum();\n"
				;
		expected1 += 
				"55.0\n"
				;
		
		jep.getFunctionTable().addFunction("collect", new ChainableUnaryFunction(new StreamCollector(Collectors.toList())));
		expr1 += 
				"[1..10] . collect();\n"
				;
		expected1 += 
				"[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]\n"
				;
		
		jep.addFunction("toList", new ChainedUnaryFunction(new StreamToList()));
		jep.addFunction("first", new ChainableUnaryFunction(new StreamFirst()));
		jep.addFunction("firstOr", new ChainableBinaryFunction(new StreamFirstOr()));
		jep.addFunction("last", new ChainableUnaryFunction(new StreamLast()));
		jep.addFunction("count", new ChainableUnaryFunction(new StreamCount()));
		// Both compare elements by their double value, whatever numeric type they hold.
		jep.addFunction("max", new ChainableUnaryFunction(new StreamMinMax(MinMax.MinMaxType.MAX, (a,b) -> ((Double)((Number)a).doubleValue()).compareTo((Double)((Number)b).doubleValue()))));
		jep.addFunction("min", new ChainableUnaryFunction(new StreamMinMax(MinMax.MinMaxType.MIN, (a,b) -> ((Double)((Number)a).doubleValue()).compareTo((Double)((Number)b).doubleValue()))));
		jep.reinitializeComponents();
		expr1 += 
				"[1..10] . first();\n"
				+ "[1..10] . firstOr(-1);\n"
				+ "[] . firstOr(-1);\n"
				+ "[1..10] . last();\n"
				+ "[1..10] . count();\n"
				+ "[3,2,7,6,8] . max();\n"
				+ "[3,2,7,6,8] . min();\n"
				;
		expected1 += 
				"1.0\n"
				+ "1.0\n"
				+ "-1.0\n"
				+ "10.0\n"
				+ "10.0\n"
				+ "8.0\n"
				+ "2.0\n"
				;
		
		
		
		// Here the predicate checks for one child. `apply` passes the whole list to the lambda, so
		// `avg` of 1..10 gives 5.5.
		jep.addFunction("apply", new ChainableGeneralFunction(
				new ChainedNaryFunction(new StreamApply()), 
				new StreamApply(),
				node->node.jjtGetNumChildren()==1 ));
		jep.reinitializeComponents();
		expr1 = expr1+ "[1..10] . apply(v=>avg(v));\n";
		expected1 +=  "5.5\n";
		
		Object rval = null;
		String[] expected = expected1.split("\\n");
		int count = 0;
		jep.initMultiParse(expr1);
		Node stmt1 = null;
		// Each result is compared with the expected line at the same position; `count` walks
		// through `expected`.
		while( (stmt1=jep.continueParsing())!=null) {
			if(PRINT_RESULTS) jep.println(stmt1);
			rval = jep.evaluate(stmt1);
			if(PRINT_RESULTS) System.out.println("\t"+rval);
			assertEquals(expected[count++], rval.toString());
		}
		
	}
	
}
