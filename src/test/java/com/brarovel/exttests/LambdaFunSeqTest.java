/*
 * Rebuilds the Jep instance that the inherited lambda-function tests run against, so the same
 * tests exercise a parser where comma is a real operator rather than only an argument separator.
 * setUp replaces the parent's setup and assigns the inherited lambdaOp, lp and jep fields, which
 * those tests then use. The operator table, parser and list processor are built first and handed
 * to Jep together. The function table is then filled before the components are reinitialized.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.BracketedRangeSequenceGrammarMatcher;
import com.brarovel.extensions.lambda.Define;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.Iterate;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.Merge;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.SendTo;
import com.brarovel.extensions.lambda.Sort;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.configurableparser.matchers.FunctionSequenceGrammarMatcher;
import com.brarovel.jep.misc.javaops.TernaryConditional;
import com.brarovel.jep.standard.StandardOperatorTable2;

import org.junit.jupiter.api.BeforeEach;

public class LambdaFunSeqTest extends LambdaFunTest {

	@Override
	@BeforeEach
	public void setUp() {
		OperatorTable2 ot = new StandardOperatorTable2();

		// Stored in the inherited field so the inherited tests can refer to this same lambda
		// operator instance.
		lambdaOp = new Operator("=>", new LambdaFunGenerator(), Operator.BINARY);
		Operator rangeOp = new RangeOperator("..", "[", "]", new LambdaRange(), Operator.BINARY);
		// The comma gets no evaluating function here; it is passed to both grammar matchers below,
		// which use it to split bracketed sequences.
		Operator seqOp = new Operator(",", null, 10);

		// Every new operator is positioned relative to the assignment operator, which fixes its
		// place in the precedence table.
		ot.insertOperator(OperatorTable2.SpecialOperators.RANGE, rangeOp, ot.getAssign());
		TernaryOperator ternOp = new TernaryOperator("cond", "?", ":", new TernaryConditional(), 0x8007);
		ot.insertOperator(new EmptyOperatorTable.OperatorKey() {}, ternOp, ot.getAssign());
		EmptyOperatorTable.OperatorKey key = new EmptyOperatorTable.OperatorKey() {};
		ot.insertOperator(key, lambdaOp,ot.getAssign());
		// Unlike the other new operators, the comma is appended rather than inserted.
		ot.appendOperator(new EmptyOperatorTable.OperatorKey() {}, seqOp, ot.getAssign());
		ot.insertOperator(new EmptyOperatorTable.OperatorKey() {}, new Operator("->", new SendTo(), 6), ot.getAssign());

		ConfigurableParser cp = new ConfigurableParser();
		cp.addHashComments();
		cp.addSlashComments();
		cp.addSingleQuoteStrings();
		cp.addDoubleQuoteStrings();
		cp.addWhiteSpace();
		cp.addExponentNumbers();
		cp.addSymbols("(",")","[","]");
		cp.setImplicitMultiplicationSymbols("(", "[");
		cp.addOperatorTokenMatcher();
		cp.addIdentifiers();
		cp.addSemiColonTerminator();
		cp.addWhiteSpaceCommentFilter();
		cp.addBracketMatcher("(", ")");
		// Comma sequences in round brackets are grouped by this matcher, and square-bracket
		// sequences that use the range operator by the next one.
		cp.addGrammarMatcher(new FunctionSequenceGrammarMatcher(cp.getSymbolToken("("),cp.getSymbolToken(")"), seqOp));
		cp.addGrammarMatcher(new BracketedRangeSequenceGrammarMatcher(cp.getSymbolToken("["),cp.getSymbolToken("]"), rangeOp, seqOp));
		cp.addArrayAccessMatcher("[", "]");

		lp = new StandardListProcessor();
		// The other list functions of the inherited tests come from the function set.
		jep = new Jep(ot, cp, lp, new LambdaFunctionSet());
		jep.getFunctionTable().addFunction("map", new LambdaMap());
		jep.getFunctionTable().addFunction("fold", new Fold());
		jep.getFunctionTable().addFunction("filter", new Filter());
		jep.getFunctionTable().addFunction("reduce", new Reduce());
		jep.getFunctionTable().addFunction("sort", new Sort());
		jep.getFunctionTable().addFunction("apply", new Apply());
		jep.getFunctionTable().addFunction("merge", new Merge());
		jep.getFunctionTable().addFunction("define", new Define());
		jep.getFunctionTable().addFunction("iterate", new Iterate());
		// Called after every function is added, so the components are reinitialized with the
		// finished function table.
		jep.reinitializeComponents();
	}
}
